package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;

import com.app.LiveGPSTracker.R;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The travel parameters screen as the launcher opens it: a new travel made on the platform and shown as the
 * current one; a finished travel that must be continued before it records again.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelParamsActivityTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Taken from the application instance and read after the screens act, so the assertions see
     * the travels the screens stored there.
     */
    private TravelManager travelManager;

    @BeforeClass
    public static void forgetEarlierApp() throws Exception {
        // Runs once before the class and, through leaveApp, after every test, so no test starts
        // from the application statics an earlier test left behind.
        SandboxStatics.forgetEarlierApp();
    }

    @After
    public void leaveApp() throws Exception {
        forgetEarlierApp();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Creates the androidx startup provider under its usual authority so its initializers run
        // before any activity is built.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, unlike apply, so the values are stored before the launcher
        // reads them.
        prefs.edit().putBoolean("first_dlg_run", false).putString("pref_country", "en")
                .putBoolean("privacy_policy", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION);
        travelManager = App_Application.getInstance().getTravelManager();
        TravelManager.Travel alps = new TravelManager.Travel();
        alps.setTravelName("Alps");
        alps.setSiteId(-1);
        alps.setIsCurrent(TravelManager.TRIP_CURRENT);
        travelManager.addLocalTravel(alps);
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds and runs every posted task that
        // falls due in that window; launcher() uses one second so work the launcher posts after
        // setup has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private LiveGPSTracker launcher() {
        LiveGPSTracker launcher = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        idle(1);
        return launcher;
    }

    /** the parameters screen the launcher asked for, with the launcher's intent */
    private TravelParamsActivity open(ShadowActivity.IntentForResult asked) {
        // Fails at once if the launcher started some other activity; otherwise the screen is built
        // with the launcher's own intent, so it sees the same extras.
        assertEquals(TravelParamsActivity.class.getName(), asked.intent.getComponent().getClassName());
        return Robolectric.buildActivity(TravelParamsActivity.class, asked.intent).setup().get();
    }

    @Test
    public void newTravelIsMadeOnThePlatformAndBecomesCurrent() throws Exception {
        PlatformStandIn.awaitUp();
        String login = "params" + System.nanoTime();
        PlatformStandIn.confirmedAccount(app, login, "secret1");
        prefs.edit().putString("pref_lgt_login", login).putString("pref_lgt_passwd", "secret1").commit();
        LiveGPSTracker launcher = launcher();

        launcher.findViewById(R.id.create_travel_button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(launcher).getNextStartedActivityForResult();
        TravelParamsActivity params = open(asked);
        params.findViewById(R.id.name_travel_layout).performClick();
        ((TextView) params.findViewById(R.id.name_edit)).setText("Lakes");
        params.findViewById(R.id.apply_bottom_button).performClick();
        params.findViewById(R.id.current_mode_layout).performClick();
        // Confirms the dialog the current-mode row opens, so the new travel is saved as the
        // current one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        params.findViewById(R.id.save_btn).performClick();

        // Saving goes through the platform, so the looper is idled until the screen finishes
        // itself instead of for a fixed time.
        PlatformStandIn.idleUntil(params::isFinishing);
        assertEquals(app.getString(R.string.travel_created), ShadowToast.getTextOfLatestToast());
        TravelManager.Travel lakes = travelManager.getCurrentTravel();
        assertEquals("Lakes", lakes.getTravelName());
        assertTrue(lakes.getSiteId() > 100);

        // Robolectric does not pass results between activities built on their own, so the screen's
        // result code and intent are delivered to the launcher by hand.
        shadowOf(launcher).receiveResult(asked.intent, shadowOf(params).getResultCode(), shadowOf(params).getResultIntent());
        idle(1);
        assertEquals("Lakes", ((TextView) launcher.findViewById(R.id.group_title)).getText().toString());
    }

    @Test
    public void finishedTravelIsContinuedBeforeItGoes() throws Exception {
        LiveGPSTracker launcher = launcher();

        // the launcher's menu: finish
        launcher.findViewById(R.id.btn_share).performClick();
        launcher.findViewById(R.id.sub_finish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.apply_btn_dlg).performClick();
        idle(1);
        // The current travel's active value is 1 after finishing and must be 2 after it is
        // continued below.
        assertEquals(1, travelManager.getCurrentTravel().getActive());

        // then edit and "Go": the finished travel asks to be continued
        launcher.findViewById(R.id.btn_share).performClick();
        launcher.findViewById(R.id.sub_edit).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(launcher).getNextStartedActivityForResult();
        TravelParamsActivity params = open(asked);
        params.findViewById(R.id.go_travel_btn).performClick();
        // Confirms the dialog that Go opens on the finished travel.
        ShadowDialog.getLatestDialog().findViewById(R.id.apply_btn_dlg).performClick();

        PlatformStandIn.idleUntil(params::isFinishing);
        assertEquals(2, travelManager.getCurrentTravel().getActive());
        assertTrue(shadowOf(params).getResultIntent().getBooleanExtra("isgo", false));
        // Two seconds let posted work send its broadcasts; the loop then checks every intent the
        // application broadcast, and |= keeps the flag true once any of them has the
        // "starttracker" action, whatever its position.
        idle(2);
        boolean started = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            started |= "starttracker".equals(sent.getAction());
        assertTrue(started);
    }
}
