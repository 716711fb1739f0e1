// Stand-in for com.vk.api.sdk.VKMethodCall (VK Android SDK): one VK API method with its arguments.
package com.vk.api.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class VKMethodCall {

    private final String method;
    private final String version;
    private final Map<String, String> args;

    private VKMethodCall(Builder builder) {
        this.method = builder.method;
        this.version = builder.version;
        this.args = new LinkedHashMap<>(builder.args);
    }

    public String getMethod() {
        return method;
    }

    public String getVersion() {
        return version;
    }

    public Map<String, String> getArgs() {
        return args;
    }

    public static class Builder {
        private String method = "";
        private String version = "";
        private final Map<String, String> args = new LinkedHashMap<>();

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder args(String key, String value) {
            args.put(key, value);
            return this;
        }

        public Builder args(String key, int value) {
            return args(key, String.valueOf(value));
        }

        public Builder args(String key, long value) {
            return args(key, String.valueOf(value));
        }

        public VKMethodCall build() {
            return new VKMethodCall(this);
        }
    }
}
