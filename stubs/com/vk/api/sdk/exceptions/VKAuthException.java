// Stand-in for com.vk.api.sdk.exceptions.VKAuthException (VK Android SDK): a failed or cancelled sign-in.
package com.vk.api.sdk.exceptions;

public class VKAuthException extends Exception {

    private final boolean canceled;

    public VKAuthException(boolean canceled, String detailMessage) {
        super(detailMessage);
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
