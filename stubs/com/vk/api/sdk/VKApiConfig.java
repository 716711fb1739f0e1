// Stand-in for com.vk.api.sdk.VKApiConfig (VK Android SDK): the API version the calls name.
package com.vk.api.sdk;

public class VKApiConfig {

    public String getVersion() {
        return "5.131";
    }
}
