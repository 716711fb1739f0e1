/*
 * Drives the launcher activity under Robolectric through the first-run screens and through the
 * permission step before a notifying action, checking the stored preferences and started
 * activities at each stage. Each stage follows one pattern: take the intent the launcher started
 * for a result, build that screen from it, act on its views, then hand the launcher a cancelled
 * result and idle the main looper so it starts the next stage. SandboxStatics is reset before the
 * class and after each test, and setUp creates the androidx startup provider before any activity
 * is built.
 */
package com.app.lgt.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.App_Application;
import com.app.LiveGPSTracker.app.LiveGPSTracker;
import com.app.LiveGPSTracker.app.TravelManager;
import com.app.LiveGPSTracker.app.TravelParamsActivity;
import com.lib.customtools.PlatformStandIn;
import com.lib.customtools.SandboxStatics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The app's start as the launcher runs it: the first-run screens (language, country from the platform, privacy
 * policy), then the first travel; and the permission screen the launcher puts before a notifying action.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunActivityTest {

    /**
     * Robolectric application shared by every activity built in a test; reassigned in setUp.
     */
    private Application app;
    /**
     * Default shared preferences of that application; the first test reads the first-run choices
     * here and the second seeds it before the launcher starts.
     */
    private SharedPreferences prefs;

    @BeforeClass
    public static void forgetEarlierApp() throws Exception {
        // Runs before any test of this class; leaveApp repeats it after each test, so every test
        // starts from the same static state.
        SandboxStatics.forgetEarlierApp();
    }

    @After
    public void leaveApp() throws Exception {
        forgetEarlierApp();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Creates and registers the androidx startup InitializationProvider under the app's
        // authority, so its initializers have run before the launcher is built.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static void idle() {
        // Runs main-looper tasks due within one second of simulated time, so posted work and short
        // delays finish before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** the first-run screen the launcher asked for, opened with the launcher's intent */
    private ActivityController<FirstRunActivity> open(ShadowActivity.IntentForResult asked, int flag) {
        // The launcher must have asked for FirstRunActivity with the expected flag; the default of
        // -1 makes a missing extra fail instead of matching.
        assertEquals(FirstRunActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(flag, asked.intent.getIntExtra("flag", -1));
        // Built from the launcher's own intent so the screen sees the same flag; setup() takes it
        // through its lifecycle up to visible.
        return Robolectric.buildActivity(FirstRunActivity.class, asked.intent).setup();
    }

    @Test
    public void firstRunAsksLanguageCountryAndPolicyThenANewTravel() throws Exception {
        // Waits for PlatformStandIn before the launcher starts, since the country screen later
        // fills its list from it.
        PlatformStandIn.awaitUp();
        // Started with the package's launch intent; with nothing stored yet, the first thing it
        // asks for is the welcome screen.
        LiveGPSTracker launcher = Robolectric.buildActivity(LiveGPSTracker.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle();

        // welcome: the user switches to Russian, the screen comes back in Russian
        ShadowActivity.IntentForResult asked = shadowOf(launcher).getNextStartedActivityForResult();
        ActivityController<FirstRunActivity> welcome = open(asked, FirstRunActivity.FLAG_FIRST_SCREEN);
        ((Spinner) welcome.get().findViewById(R.id.lang1_spinner)).setSelection(1);
        // The screen's texts are rebuilt in the new language only once the looper runs.
        idle();
        // Spinner position 1 is stored as language code "2", not as the position itself.
        assertEquals("2", prefs.getString("pref_language", ""));
        TextView text = welcome.get().findViewById(R.id.description);
        // The failure message is the actual text, so a wrong language shows what appeared.
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("Добро пожаловать"));
        welcome.get().findViewById(R.id.agree_button).performClick();
        // Agreeing finishes the welcome screen; the launcher moves on only once it receives a
        // result, delivered next.
        assertTrue(welcome.get().isFinishing());
        shadowOf(launcher).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        idle();

        // country: the platform's list, the user takes Estonia
        asked = shadowOf(launcher).getNextStartedActivityForResult();
        // Same pattern as before: the launcher has now asked for the country screen.
        FirstRunActivity country = open(asked, FirstRunActivity.FLAG_COUNTRY_SCREEN).get();
        Spinner countries = country.findViewById(R.id.country_spinner);
        // Polls until the spinner's adapter holds six countries from the platform; selecting
        // before that would pick from an empty or partial list.
        PlatformStandIn.idleUntil(() -> countries.getAdapter() != null && countries.getAdapter().getCount() == 6);
        // Position 2 is the entry expected to be stored as "ee".
        countries.setSelection(2);
        country.findViewById(R.id.agree_button).performClick();
        assertEquals("ee", prefs.getString("pref_country", ""));
        // The country step leaves the language from the welcome screen unchanged.
        assertEquals("2", prefs.getString("pref_language", ""));
        shadowOf(launcher).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        idle();

        // policy for Russian speakers outside Russia; without the tick it warns and is not accepted
        asked = shadowOf(launcher).getNextStartedActivityForResult();
        FirstRunActivity policy = open(asked, FirstRunActivity.FLAG_POLICY).get();
        WebView page = policy.findViewById(R.id.webview);
        // Language "2" with country "ee" selects the ru_est policy page from the assets; opening
        // that asset next fails the test if the build lacks it.
        assertEquals("file:///android_asset/ru_est_policy.html", shadowOf(page).getLastLoadedUrl());
        app.getAssets().open("ru_est_policy.html").close();
        policy.findViewById(R.id.agree_button).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // Agree without the tick raises this warning instead of accepting.
        assertEquals(policy.getString(R.string.policy_dialog_message), shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Default true here, so only a stored false passes, not a key left unset.
        assertFalse(prefs.getBoolean("privacy_policy", true));
        assertFalse(policy.isFinishing());
        ((CheckBox) policy.findViewById(R.id.check_policy)).performClick();
        policy.findViewById(R.id.agree_button).performClick();
        // Default false for the opposite reason: only a stored true passes.
        assertTrue(prefs.getBoolean("privacy_policy", false));
        assertTrue(policy.isFinishing());
        shadowOf(launcher).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        idle();

        // no travel yet: the parameters of the first one open
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // No travel exists yet, so after the last first-run screen the launcher starts
        // TravelParamsActivity with a plain start, not for a result.
        assertEquals(TravelParamsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void notifyingButtonAsksForThePermissionThenGoesOn() {
        // Marks first run done with country and policy set so the launcher skips the first-run
        // screens; commit writes synchronously before the launcher reads them.
        prefs.edit().putBoolean("first_dlg_run", false).putString("pref_country", "en")
                .putBoolean("privacy_policy", true).commit();
        // One local travel marked current gives the launcher a travel for the button below to act
        // on.
        TravelManager travelManager = App_Application.getInstance().getTravelManager();
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName("Alps");
        travel.setSiteId(-1);
        travel.setIsCurrent(TravelManager.TRIP_CURRENT);
        travelManager.addLocalTravel(travel);
        LiveGPSTracker launcher = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        idle();

        // Notifications are not granted in this test, so the create-point button first asks for
        // PermissionActivity.
        launcher.findViewById(R.id.btn_crpoint).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), asked.intent.getComponent().getClassName());
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, asked.intent).setup().get();
        // next_button comes from the updater library's R; pressing it makes the activity request
        // the runtime permission.
        permission.findViewById(com.lorvito.updater.R.id.next_button).performClick();
        // Robolectric records the requestPermissions call instead of showing the system prompt;
        // the first requested permission must be POST_NOTIFICATIONS.
        String[] requested = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, requested[0]);

        // Android asks; the user allows
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The grant goes into the shadow application first and the callback follows, so any later
        // permission check agrees with the result passed here.
        permission.onRequestPermissionsResult(1001, requested, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted result finishes the screen, and the launcher again gets a cancelled result.
        assertTrue(permission.isFinishing());
        // The launcher continues with the original action once the permission step returns.
        shadowOf(launcher).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        idle();

        // the time point goes on, and is refused only because nothing is recording
        assertEquals(app.getString(R.string.tracker_point_created_error) + " " + app.getString(R.string.status_gps_stop),
                ShadowToast.getTextOfLatestToast());
    }
}
