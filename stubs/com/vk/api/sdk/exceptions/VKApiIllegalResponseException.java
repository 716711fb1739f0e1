// Stand-in for com.vk.api.sdk.exceptions.VKApiIllegalResponseException (VK Android SDK): an answer that does not parse.
package com.vk.api.sdk.exceptions;

public class VKApiIllegalResponseException extends VKApiException {

    public VKApiIllegalResponseException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
