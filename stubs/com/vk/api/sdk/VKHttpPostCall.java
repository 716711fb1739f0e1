// Stand-in for com.vk.api.sdk.VKHttpPostCall (VK Android SDK): a multipart POST of files to an upload URL
// that a VK API method gave.
package com.vk.api.sdk;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class VKHttpPostCall {

    private final String url;
    private final Map<String, String> args;
    private final Map<String, Uri> files;
    private final Map<String, String> fileNames;

    private VKHttpPostCall(Builder builder) {
        this.url = builder.url;
        this.args = new LinkedHashMap<>(builder.args);
        this.files = new LinkedHashMap<>(builder.files);
        this.fileNames = new LinkedHashMap<>(builder.fileNames);
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getArgs() {
        return args;
    }

    public Map<String, Uri> getFiles() {
        return files;
    }

    public Map<String, String> getFileNames() {
        return fileNames;
    }

    public static class Builder {
        private String url = "";
        private final Map<String, String> args = new LinkedHashMap<>();
        private final Map<String, Uri> files = new LinkedHashMap<>();
        private final Map<String, String> fileNames = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder args(String key, Uri fileUri, String fileName) {
            files.put(key, fileUri);
            fileNames.put(key, fileName);
            return this;
        }

        public Builder args(String key, String value) {
            args.put(key, value);
            return this;
        }

        // the stand-in answers at once: no time-out and no retries to keep
        public Builder timeout(long timeoutMs) {
            return this;
        }

        public Builder retryCount(int retryCount) {
            return this;
        }

        public VKHttpPostCall build() {
            return new VKHttpPostCall(this);
        }
    }
}
