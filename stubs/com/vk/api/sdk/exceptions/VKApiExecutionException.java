// Stand-in for com.vk.api.sdk.exceptions.VKApiExecutionException (VK Android SDK): an error answered by the VK API,
// with its error code (5 = authorization failed, 214 = access to adding post denied).
package com.vk.api.sdk.exceptions;

public class VKApiExecutionException extends VKApiException {

    private final int code;

    public VKApiExecutionException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
