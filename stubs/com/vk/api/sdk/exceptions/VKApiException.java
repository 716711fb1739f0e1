// Stand-in for com.vk.api.sdk.exceptions.VKApiException (VK Android SDK), which no registry here serves.
package com.vk.api.sdk.exceptions;

public class VKApiException extends Exception {

    public VKApiException(String detailMessage) {
        super(detailMessage);
    }

    public VKApiException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
