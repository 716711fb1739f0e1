// Stand-in for com.vk.api.sdk.VK (VK Android SDK), which no registry here serves. VK's sign-in is a service of its
// own and is not rebuilt: the launcher VK.login gives answers Success as VK's sign-in does once the user has signed
// in, VK.logout forgets it, isLoggedIn tells which. Calls run against the stand-in VKApiManager.
package com.vk.api.sdk;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;

import com.vk.api.sdk.auth.VKAuthenticationResult;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;
import java.util.Collection;

public class VK {

    private static final VKApiManager apiManager = new VKApiManager();
    private static volatile boolean loggedIn = false;

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static ActivityResultLauncher<Collection<VKScope>> login(ComponentActivity activity, ActivityResultCallback<VKAuthenticationResult> callback) {
        return new ActivityResultLauncher<Collection<VKScope>>() {
            @Override
            public void launch(Collection<VKScope> scopes, ActivityOptionsCompat options) {
                // Signs in at once and always answers Success, unlike VK, whose launcher opens its
                // sign-in screen and can answer Failed.
                loggedIn = true;
                callback.onActivityResult(new VKAuthenticationResult.Success());
            }

            @Override
            public void unregister() {
            }

            @Override
            public ActivityResultContract<Collection<VKScope>, ?> getContract() {
                return null;
            }
        };
    }

    public static void logout() {
        loggedIn = false;
    }

    public static VKApiManager getApiManager() {
        return apiManager;
    }

    public static <T> T executeSync(ApiCommand<T> command) throws InterruptedException, IOException, VKApiException {
        return command.execute(apiManager);
    }
}
