// Stand-in for com.vk.api.sdk.auth.VKAuthenticationResult (VK Android SDK): what VK.login's launcher answers.
package com.vk.api.sdk.auth;

import com.vk.api.sdk.exceptions.VKAuthException;

public abstract class VKAuthenticationResult {

    /**
     * Holds no access token, unlike the SDK's Success, which carries one.
     */
    public static final class Success extends VKAuthenticationResult {
    }

    public static final class Failed extends VKAuthenticationResult {
        private final VKAuthException exception;

        public Failed(VKAuthException exception) {
            this.exception = exception;
        }

        public VKAuthException getException() {
            return exception;
        }
    }
}
