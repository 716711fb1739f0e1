package com.app.LiveGPSTracker.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.App_Application;
import com.app.LiveGPSTracker.app.LiveGPSTracker;
import com.app.LiveGPSTracker.app.TravelManager;
import com.lib.customtools.PlatformStandIn;
import com.lib.customtools.SandboxStatics;
import com.lib.customtools.WebApi;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Sharing the current coordinates from the launcher's main tab (MainFragment's coordinates card): copied to
 * the clipboard or sent as text.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private Application app;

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
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // Stored with commit so the launcher reads these values when it is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("first_dlg_run", false)
                .putString("pref_country", "en")
                .putBoolean("privacy_policy", true)
                .commit();
        // Granted up front so no permission request opens while the tests click.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION);
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName("Alps");
        travel.setSiteId(-1);
        // Marked current so getCurrentTravel returns it in the finish test.
        travel.setIsCurrent(TravelManager.TRIP_CURRENT);
        App_Application.getInstance().getTravelManager().addLocalTravel(travel);
    }

    private static LiveGPSTracker launcher() {
        LiveGPSTracker activity = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        // One second of looper time lets the launcher's posted start-up work run before the test
        // clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void lastFixIsCopiedOrSharedAsText() {
        // the last fix GPSService stored
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("lostlat", "59.437").putString("lostlon", "24.7536").commit();
        // Built after the fix is stored, so the launcher can read it.
        LiveGPSTracker activity = launcher();
        // Each value is formatted with six decimals and joined by a newline, for example 59.437
        // gives "59.437000" and 24.7536 gives "24.753600".
        String coords = String.format("%.6f", 59.437) + "\n" + String.format("%.6f", 24.7536);

        activity.findViewById(R.id.coords_share_button).performClick();
        // Item 0 of the choice dialog is the copy to the clipboard.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(coords, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.coords_share_button).performClick();
        // The second click opens a new dialog; item 1 there is the text send.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the my_location label, a colon, the coordinates and a blank line;
        // passing text as the message shows the whole text when it fails.
        assertTrue(text, text.startsWith(app.getString(R.string.my_location) + ": " + coords + "\n\n"));
        // The text must also hold the platform's https address and the store link.
        assertTrue(text, text.contains(WebApi.getHttpsDomainPath(app)));
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=com.app.LiveGPSTracker"));
    }

    @Test
    public void unknownLocationIsNotShared() {
        LiveGPSTracker activity = launcher();
        // The dialog shown before the click, possibly null; assertSame below proves the click
        // opened no new one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();

        activity.findViewById(R.id.coords_share_button).performClick();

        // No lostlat or lostlon is stored in this test, so the click only shows the
        // loc_share_error toast.
        assertEquals(app.getString(R.string.loc_share_error), ShadowToast.getTextOfLatestToast());
        // no choice of copying or sharing
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /** the launcher's menu: finish, on a finished travel: continuing it with an account that the platform refuses tells why */
    @Test
    public void continuingAFinishedTravelTellsWhyThePlatformRefused() throws Exception {
        PlatformStandIn.awaitUp();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_lgt_login", "nobody")
                .putString("pref_lgt_passwd", "secret")
                .commit();
        TravelManager travelManager = App_Application.getInstance().getTravelManager();
        TravelManager.Travel travel = travelManager.getCurrentTravel();
        // Site id 101 and active value 1 give the travel a platform id and the same active value
        // the finish step sets in TravelParamsActivityTest; updateLocalTravel saves both before
        // the launcher reads them.
        travel.setSiteId(101);
        travel.setActive(1);
        travelManager.updateLocalTravel(travel, true);
        LiveGPSTracker activity = launcher();

        activity.findViewById(R.id.btn_share).performClick();
        activity.findViewById(R.id.sub_finish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.apply_btn_dlg).performClick();

        // The toast joins the travel_recreated text and the travel_error_1001 text with one space.
        String refused = app.getString(R.string.travel_recreated) + " " + app.getString(R.string.travel_error_1001);
        // The wait ends once the latest toast equals that text.
        PlatformStandIn.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
    }
}
