package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.app.LiveGPSTracker.R;
import com.lib.customtools.PlatformStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SendTravelServiceTest {

    /**
     * A point of day (child code) 1. unixtime is in seconds and the date and time fields are built
     * from milliseconds: unixtime 1000 gives 1000000 ms.
     */
    private static TravelManager.TravelPoint point(int type, double lat, double lon, long unixtime) {
        TravelManager.TravelPoint p = new TravelManager.TravelPoint();
        p.setPointType(type);
        p.setLatitude(lat);
        p.setLongitude(lon);
        p.setUnixtime(unixtime);
        p.setChildCode(1);
        p.setmDate(TravelManager.getDateFieldFormat(unixtime * 1000L));
        p.setmTime(TravelManager.getTimeFieldFormat(unixtime * 1000L));
        return p;
    }

    @Test
    public void recordedTravelIsSentAndLoadedBack() throws Exception {
        PlatformStandIn.awaitUp();
        Context context = RuntimeEnvironment.getApplication();
        // the host's part, as in a new process: Android names the app's process after its package (WorkManager runs
        // work only there), and WorkManager starts with the app (not an instance left by an earlier test in this JVM)
        context.getApplicationInfo().processName = context.getPackageName();
        Configuration configuration = new Configuration.Builder().build();
        // Replaces any WorkManager instance left by an earlier test, so this one uses the
        // configuration built here.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        String login = "trip" + System.nanoTime();
        PlatformStandIn.confirmedAccount(context, login, "secret1");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("pref_lgt_login", login).putString("pref_lgt_passwd", "secret1").commit();

        // a travel recorded as GPSService records it: the current travel, its track points and a text point
        TravelManager travelManager = App_Application.getInstance().getTravelManager();
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName("Alps");
        // A local site id; after the send it is replaced by the server's, which is above 100.
        travel.setSiteId(travelManager.getLastSiteId());
        travel.setIsCurrent(TravelManager.TRIP_CURRENT);
        travelManager.addLocalTravel(travel);
        travelManager.startTravel();
        // Five track points 60 s apart from 600 s ago (start to start+240), and a text point at
        // start+200 among them.
        long start = System.currentTimeMillis() / 1000 - 600;
        for (int i = 0; i < 5; i++)
            travelManager.writePoint(point(0, 46.5 + i * 0.001, 8.0 + i * 0.001, start + i * 60));
        TravelManager.TravelPoint text = point(2, 46.503, 8.003, start + 200);
        text.setNamePoint("Hut");
        text.setDescPoint("lunch");
        travelManager.writePoint(text);
        travelManager.stopTravel();

        // the main tab's last-point card: the text point, not sent; it follows the send
        prefs.edit().putBoolean("first_dlg_run", false).putString("pref_country", "en").putBoolean("privacy_policy", true).commit();
        LiveGPSTracker launcher = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        TextView card = launcher.findViewById(R.id.point_status_text);
        // The card is filled by background work, so the test idles until the expected text shows.
        PlatformStandIn.idleUntil(() -> card.getText().toString().equals("Hut\n" + context.getString(R.string.nosend_point)));

        // Start flags 0, start id 1.
        Robolectric.buildService(SendTravelService.class).create().startCommand(0, 1);
        // "send_msg" is written once the send ends; its value is checked below.
        PlatformStandIn.idleUntil(() -> prefs.contains("send_msg"));
        PlatformStandIn.idleUntil(() -> card.getText().toString().equals("Hut\n" + context.getString(R.string.send_point)));

        assertEquals(context.getString(R.string.stop_send_travel), prefs.getString("send_msg", ""));
        // One text point was sent: the "Hut" point.
        assertEquals(1, prefs.getInt("send_textcount", 0));
        // the service wrote the server's id with a manager of its own; the app's manager sees it
        TravelManager.Travel sent = travelManager.getCurrentTravel();
        assertTrue(sent.getSiteId() > 100);

        // renamed here only; the sync after signing in brings back the platform's travel
        sent.setTravelName("Renamed");
        travelManager.updateLocalTravel(sent, false);
        syncAfterSignIn(context);

        assertEquals(context.getString(R.string.travel_send_caption), ShadowToast.getTextOfLatestToast());
        // Drops what the manager holds so the travel is read back from the database.
        travelManager.invalidate();
        assertEquals("Alps", travelManager.getTravelById(sent.getId()).getTravelName());

        // on a phone without travels, loading the list brings it back with its track and point through DownloadTrackService,
        // as the current travel, which the launcher shows
        travelManager.deleteNotSyncedTravels(new ArrayList<>(Collections.singletonList(sent)), true);
        assertEquals(0, travelManager.getTravelsCount());
        travelManager.loadTravelsFromServer(answer -> { });
        PlatformStandIn.idleUntil(() -> {
            TravelManager.Travel current = travelManager.getCurrentTravel();
            // Six points: the five track points and the text point.
            return current != null && current.getSiteId() == sent.getSiteId() && travelManager.getTrackById(current.getId(), 1).size() == 6;
        });
        launcher = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        assertEquals("Alps", ((TextView) launcher.findViewById(R.id.group_title)).getText().toString());

        // an older and then a newer travel made here are synced in one run, oldest first: a fresh phone that loads
        // the list makes the newer one current
        for (String name : new String[]{"Early", "Late"}) {
            TravelManager.Travel local = new TravelManager.Travel();
            local.setTravelName(name);
            local.setSiteId(travelManager.getLastSiteId());
            travelManager.addLocalTravel(local);
        }
        syncAfterSignIn(context);
        // Every local travel is removed, so the load below acts as on a fresh phone.
        travelManager.deleteNotSyncedTravels(travelManager.getTravelsList(), true);
        travelManager.loadTravelsFromServer(answer -> { });
        PlatformStandIn.idleUntil(() -> travelManager.getCurrentTravel() != null);
        assertEquals("Late", travelManager.getCurrentTravel().getTravelName());
    }

    private static void syncAfterSignIn(Context context) throws InterruptedException {
        // The input the worker is given after signing in.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FirstSyncWorker.class)
                .setInputData(new Data.Builder().putBoolean("isSync", true).putString("login", "").build()).build();
        WorkManager.getInstance(context).enqueue(request);
        PlatformStandIn.idleUntil(() -> {
            try {
                // get() blocks until the work info is read; any failure becomes an AssertionError,
                // since the condition cannot throw a checked exception.
                return WorkManager.getInstance(context).getWorkInfoById(request.getId()).get().getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
