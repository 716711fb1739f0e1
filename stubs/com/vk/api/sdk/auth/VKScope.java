// Stand-in for com.vk.api.sdk.auth.VKScope (VK Android SDK): the access rights asked for at sign-in.
package com.vk.api.sdk.auth;

public enum VKScope {
    /**
     * Only these five of the SDK's scopes are here.
     */
    WALL, PHOTOS, GROUPS, NOTES, OFFLINE
}
