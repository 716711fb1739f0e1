/*
 * Drives PointActivity end to end against PlatformStandIn. An account is confirmed and its login
 * stored in preferences, then the current travel is sent so it gains a site id, and a text point
 * is recorded. That point is sent with the activity's send button and then shared. Both server ids
 * are read back from TravelManager and expected inside the shared link.
 */
package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;

import com.app.LiveGPSTracker.R;
import com.google.gson.Gson;
import com.lib.customtools.PlatformStandIn;
import com.lib.customtools.SandboxStatics;
import com.lib.customtools.WebApi;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A point's details (PointActivity): the point is sent to the platform (its stand-in) and then shared as text
 * with its link.
 */
@RunWith(RobolectricTestRunner.class)
public class PointActivityTest {

    @BeforeClass
    public static void forgetEarlierApp() throws Exception {
        SandboxStatics.forgetEarlierApp();
    }

    @After
    public void leaveApp() throws Exception {
        forgetEarlierApp();
    }

    @Test
    public void sentPointIsSharedAsTextWithItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers androidx startup's InitializationProvider under the authority built from the
        // app's package, so its initializers run before any activity is built.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PlatformStandIn.awaitUp();
        // System.nanoTime gives every run a fresh login for confirmedAccount.
        String login = "point" + System.nanoTime();
        PlatformStandIn.confirmedAccount(app, login, "secret1");
        // commit writes synchronously, so the login and password are in preferences before
        // anything reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_lgt_login", login).putString("pref_lgt_passwd", "secret1").commit();
        // the current travel, on the platform, with a text point recorded
        TravelManager travelManager = App_Application.getInstance().getTravelManager();
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName("Alps");
        travel.setSiteId(travelManager.getLastSiteId());
        travel.setIsCurrent(TravelManager.TRIP_CURRENT);
        travelManager.addLocalTravel(travel);
        // A one-element array lets the listener lambda, which can only capture effectively final
        // locals, flag that the add finished.
        int[] added = {0};
        travelManager.addOnAddTravelListener((code, values) -> added[0] = 1);
        travelManager.sendTravelToServer(new ArrayList<>(Collections.singletonList(travelManager.getCurrentTravel())));
        // Waits on the listener's flag rather than a fixed time.
        PlatformStandIn.idleUntil(() -> added[0] == 1);
        int tripId = travelManager.getTravelById(travel.getId()).getSiteId();
        // Rereading the travel gives the site id stored after the reply; it must exceed 100, and
        // it later appears as trip= in the shared link.
        assertTrue(tripId > 100);
        long now = System.currentTimeMillis();
        TravelManager.TravelPoint text = new TravelManager.TravelPoint();
        text.setChildCode(1);
        text.setLatitude(46.5);
        text.setLongitude(8.25);
        text.setmDate(TravelManager.getDateFieldFormat(now));
        text.setmTime(TravelManager.getTimeFieldFormat(now));
        text.setUnixtime(now / 1000);
        // Type 2 marks a text point.
        text.setPointType(2);
        text.setImageFile("");
        text.setNamePoint("Hut");
        text.setDescPoint("");
        travelManager.writePoint(text);

        // as the points tab opens it
        TravelManager.TravelPoint stored = travelManager.getPointsById(travel.getId()).get(0);
        Intent intent = new Intent(app, PointActivity.class)
                .putExtra("point", new Gson().toJson(stored)).putExtra("id", travel.getId());
        PointActivity activity = Robolectric.buildActivity(PointActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        activity.findViewById(R.id.send_btn).performClick();
        // The send counts as done once the map_loaded_notif_desc toast appears, and only then is
        // the point's site id read back from storage.
        PlatformStandIn.idleUntil(() -> app.getString(R.string.map_loaded_notif_desc).equals(ShadowToast.getTextOfLatestToast()));
        int pointId = travelManager.getPointsById(travel.getId()).get(0).getSiteid();
        // A positive site id shows the server's id for the point was stored; it becomes point= in
        // the link, for example point=7&trip=101.
        assertTrue(pointId > 0);

        activity.findViewById(R.id.share_button).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sharing first asks for confirmation; the chooser is looked for only after the positive
        // button is clicked and the looper drained.
        assertEquals(app.getString(R.string.share_alert_point), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(app.getString(R.string.share_subject_point), send.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        // Coordinates appear in the doubles' plain form, 46.5 and 8.25, unlike the six-decimal
        // form PointActivity shows on screen.
        assertTrue(body, body.startsWith("Point: Hut\nCoordinates: 46.5, 8.25\nTravel: Alps\n"));
        // The link joins WebApi's https domain path with point.php and both server ids; passing
        // body as the message prints it when the check fails.
        assertTrue(body, body.contains(WebApi.getHttpsDomainPath(app) + "/point.php?point=" + pointId + "&trip=" + tripId));
    }
}
