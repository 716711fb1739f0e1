/*
 * Opens the About screen directly and checks its version text and the intent each row or icon
 * starts, read from the Robolectric shadow instead of followed.
 */
package com.app.lgt.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.LiveGPSTracker.R;
import com.lib.customtools.WebApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensChangesPolicyAndSocialPages() {
        // Settings → "About" (SettingsScreenFragment, prefs_about)
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).setup().get();
        // App name and version joined by a newline, as this build reports them.
        assertEquals("LiveGPSTracker\nVersion 2.8", ((TextView) activity.findViewById(R.id.about_center)).getText().toString());

        activity.findViewById(R.id.change_layout).performClick();
        // The changes row opens the versions list inside the app.
        assertEquals(Activity_VersionsList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.policy_layout).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        // The policy row starts an external ACTION_VIEW whose data is whatever
        // WebApi.getPrivacyPolicyPath returns for this context.
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(WebApi.getPrivacyPolicyPath(activity), policy.getDataString());

        // English: the VK page exists only in Russian, so its icon is hidden
        assertEquals(View.GONE, activity.findViewById(R.id.vk).getVisibility());
        activity.findViewById(R.id.facebook).performClick();
        // Under the default English locale the facebook view opens the English page constant.
        assertEquals(WebApi.FACEBOOK_EN, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
