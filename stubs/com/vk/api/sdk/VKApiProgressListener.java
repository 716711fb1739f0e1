// Stand-in for com.vk.api.sdk.VKApiProgressListener (VK Android SDK): upload progress; the app passes none.
package com.vk.api.sdk;

public interface VKApiProgressListener {
}
