/*
 * Tests the settings password as the launcher's menu reaches it. setUp stores a finished first run
 * and grants both permissions so the launcher shows its main screen, openSettings follows the
 * menu's intent into SettingsScreen, and enterPassword fills the dialog SettingsScreen raises when
 * a password is stored. shown() returns the preference fragment in R.id.settings, which stays null
 * until the password is accepted.
 */
package com.app.lgt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.LiveGPSTracker;
import com.lib.customtools.SandboxStatics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The settings as the launcher's menu opens them: a settings password set there guards the next visit,
 * and a wrong one closes the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Rebuilt in setUp, so each test starts from its own launcher.
     */
    private LiveGPSTracker launcher;

    @BeforeClass
    public static void forgetEarlierApp() throws Exception {
        SandboxStatics.forgetEarlierApp();
    }

    @After
    public void leaveApp() throws Exception {
        forgetEarlierApp();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Creates and registers the androidx startup provider before the launcher is built.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // First run done with country and policy set, so the launcher goes straight to its main
        // screen.
        prefs.edit().putBoolean("first_dlg_run", false).putString("pref_country", "en")
                .putBoolean("privacy_policy", true).commit();
        // Granting notifications and fine location keeps the launcher from asking for a permission
        // screen first.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION);
        launcher = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** the settings the launcher's menu opens */
    private SettingsScreen openSettings() {
        // Clicks the launcher's settings menu item; the intent it starts must name SettingsScreen.
        shadowOf(launcher).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsScreen.class.getName(), intent.getComponent().getClassName());
        SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class, intent).setup().get();
        // Lets the settings screen raise its password dialog or add its fragment.
        idle();
        return settings;
    }

    private static PreferenceFragmentCompat shown(SettingsScreen settings) {
        // Null when no fragment sits in R.id.settings, as when a password has not been accepted.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** the password dialog: typed and confirmed */
    private static void enterPassword(String password) {
        // The most recent AlertDialog is the password prompt SettingsScreen raised.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
        dialog.findViewById(R.id.passwd_sett_button).performClick();
        // The answer is handled through the main looper, so results are checked after idling.
        idle();
    }

    @Test
    public void passwordSetInSettingsGuardsTheNextVisit() {
        SettingsScreen settings = openSettings();
        EditTextPreference password = shown(settings).findPreference("prefs_setings_password");
        // Stores the text only if the change listener accepts it, as a preference dialog's OK
        // does.
        if (password.callChangeListener("1234"))
            password.setText("1234");
        // Finishing lets the next openSettings start a fresh SettingsScreen that reads the stored
        // password.
        settings.finish();

        SettingsScreen again = openSettings();
        // The password now guards the screen: no fragment until the dialog is answered.
        assertNull(shown(again));
        enterPassword("1234");
        // Default false, so only a stored true passes.
        assertTrue(prefs.getBoolean("pwd_enabled", false));
        // The right password brings up the settings with the password entry in them.
        assertNotNull(shown(again).findPreference("prefs_setings_password"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void wrongPasswordClosesTheSettings() {
        // Stored before opening, so the first visit is already guarded.
        prefs.edit().putString("prefs_setings_password", "1234").commit();
        SettingsScreen settings = openSettings();

        enterPassword("4321");

        assertEquals(settings.getString(R.string.enter_passwd_error), ShadowToast.getTextOfLatestToast());
        // Default true, so only a stored false passes, not an unset key.
        assertFalse(prefs.getBoolean("pwd_enabled", true));
        assertNull(shown(settings));
        // The wrong answer closes the settings without ever adding the fragment.
        assertTrue(settings.isFinishing());
    }
}
