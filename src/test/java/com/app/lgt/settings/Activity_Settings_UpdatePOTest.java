package com.app.lgt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.app.LiveGPSTracker.R;
import com.lib.customtools.PlatformStandIn;
import com.lorvito.updater.Ask_Dlg;
import com.lib.customtools.SandboxStatics;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The update check as the settings start it: the platform's ver.php names the version Maven started it with,
 * which is the manifest's own version, so the user is told the app is up to date.
 */
@RunWith(RobolectricTestRunner.class)
public class Activity_Settings_UpdatePOTest {

    @BeforeClass
    public static void forgetEarlierApp() throws Exception {
        SandboxStatics.forgetEarlierApp();
    }

    @After
    public void leaveApp() throws Exception {
        forgetEarlierApp();
    }

    @Test
    public void sameVersionOnThePlatformIsReportedAsLatest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformStandIn.awaitUp();
        SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PreferenceFragmentCompat main = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        main.findPreference("prefs_update_po").performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Activity_Settings_UpdatePO.class.getName(), intent.getComponent().getClassName());

        Activity_Settings_UpdatePO update = Robolectric.buildActivity(Activity_Settings_UpdatePO.class, intent).setup().get();
        Preference check = update.findPreference("pref_check_update");
        check.getOnPreferenceClickListener().onPreferenceClick(check);

        PlatformStandIn.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(Ask_Dlg.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(Ask_Dlg.class, answer).setup();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(com.lorvito.updater.R.string.no_update),
                ((TextView) dialog.findViewById(com.lorvito.updater.R.id.dlg_text)).getText().toString());
        // nothing to download: only "close"
        assertEquals(View.INVISIBLE, dialog.findViewById(com.lorvito.updater.R.id.update_from_apk).getVisibility());
        assertTrue(dialog.isShowing());
    }
}
