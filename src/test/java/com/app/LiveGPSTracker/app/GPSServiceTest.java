/*
 * Robolectric tests of recording a travel, from the main tab's play button or from a started
 * GPSService down to the points stored in TravelManager. Each setUp marks the first-run screens as
 * done, grants notification and fine-location permissions, allows exact alarms, posts a sticky
 * battery broadcast and adds one current local travel. The tests feed GNSS status and fixes
 * through ShadowLocationManager, run the main looper after each step, and then read the stored
 * track and points back by the travel's id. Because ActivityManager's shadow lists no services on
 * its own, serviceRunning must report GPSService as running or stopped in step with each test.
 */
package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;

import com.app.LiveGPSTracker.R;
import com.lib.customtools.SandboxStatics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Recording a travel as the launcher's main tab starts it: Commons.start_tracker arms GPSService, the service
 * gets its fixes from the LocationManager and writes the points into the current travel.
 */
@RunWith(RobolectricTestRunner.class)
public class GPSServiceTest {

    /**
     * Set in setUp before any test runs; its shadow grants and denies the permissions the code
     * checks.
     */
    private Application app;
    private TravelManager travelManager;
    /**
     * The current travel as read back from TravelManager after adding it, so it carries the id
     * used to read tracks and points.
     */
    private TravelManager.Travel travel;

    /**
     * Runs once before any test of the class and, through leaveApp, again after each test.
     */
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
        // Creates androidx.startup's InitializationProvider under the authority that library
        // registers, the package name plus .androidx-startup, so its initializers run before any
        // activity is built.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // past the first-run screens; the travel was begun before, so the main tab shows play/pause/stop
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("first_dlg_run", false)
                .putString("pref_country", "en")
                .putBoolean("privacy_policy", true)
                .putBoolean("new_travel", false)
                .commit();
        // trackerDoesNotStartWithoutTheLocationPermission takes fine location back after this
        // grant.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION);
        // start_tracker schedules exact alarms, and alarmFor reads their intents, so the shadow
        // must allow scheduling them.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // the system's sticky battery state, read for every point
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        // The travel goes into the app-wide TravelManager, the same instance the activity and the
        // service read.
        travelManager = App_Application.getInstance().getTravelManager();
        TravelManager.Travel current = new TravelManager.Travel();
        current.setTravelName("Alps");
        // A site id of -1 with TRIP_CURRENT makes this the local current travel that
        // getCurrentTravel returns next.
        current.setSiteId(-1);
        current.setIsCurrent(TravelManager.TRIP_CURRENT);
        travelManager.addLocalTravel(current);
        travel = travelManager.getCurrentTravel();
    }

    /**
     * Moves the main looper's clock on by one second and runs each task that falls due, so posted
     * UI updates and point writes finish before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** runs the main looper 100 ms at a time, task by task, until the condition holds; fails when the looper stays busy (a layout without end) */
    private static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline uses real time because the Robolectric clock is pushed forward inside the
        // loop.
        long end = System.currentTimeMillis() + 20000;
        do {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the shadow clock by 100 ms so delayed tasks become due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            // At most 10000 tasks a round; if the looper is still busy after that, the next
            // assertion fails instead of looping forever.
            for (int i = 0; i < 10000 && !looper.isIdle(); i++)
                looper.runOneTask();
            assertTrue("the main looper never idles", looper.isIdle());
            // Real sleep so work on other threads can finish and post back to the main looper
            // before the condition is checked.
            Thread.sleep(50);
        } while (!condition.getAsBoolean());
    }

    /** what the system reports while the service runs */
    private void serviceRunning(boolean running) {
        // setServices replaces the list the shadow ActivityManager reports: one entry naming
        // GPSService in this package when running, an empty list otherwise.
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), GPSService.class.getName());
            services.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    private static Intent alarmFor(Context context, Class<?> target) {
        // Goes through every alarm on the shadow AlarmManager and returns the intent saved in the
        // first PendingIntent whose component class is target; alarms with no component are
        // skipped, and null means none matched.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName()))
                return intent;
        }
        return null;
    }

    private static GnssStatus satellites(int count) {
        // Every satellite is GPS with svid 1 to count, the same signal, elevation and azimuth, and
        // flagged as used in the fix; satellites(7) is why each stored point later has 7
        // satellites.
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 1; i <= count; i++)
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 35f, 45f, 90f, true, true, true, false, 0f, false, 0f);
        return builder.build();
    }

    private static Location fix(double lat, double lon, long time) {
        // Altitude, speed and accuracy are fixed; only position and time vary between fixes.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(300);
        location.setSpeed(5f);
        location.setAccuracy(4f);
        location.setTime(time);
        // Stamps the fix with the shadow clock's current elapsed realtime.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** the restarts (GPSService's, the travel screen's) call start_tracker with no screen that asks first */
    @Test
    public void trackerDoesNotStartWithoutTheLocationPermission() {
        // neither location nor camera: the location is what tracking needs
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // With fine location denied, start_tracker returns false and schedules no alarm that would
        // start GPSService.
        assertFalse(Commons.start_tracker(app, "Test", 2));
        assertNull(alarmFor(app, GPSService.class));
    }

    @Test
    public void playOnTheMainTabRecordsTheFixesIntoTheCurrentTravel() {
        // setup takes the launcher through create, start, resume and visible.
        LiveGPSTracker activity = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        idle();

        // The travel already exists (new_travel is false), so this click is play.
        activity.findViewById(R.id.start_travel).performClick();

        // start_tracker arms the watchdog and starts GPSService through an exact alarm
        assertNotNull(alarmFor(activity, Receiver_ServiceChecker.class));
        Intent start = alarmFor(activity, GPSService.class);
        assertNotNull(start);
        // The service is built from the alarm's own intent; startCommand passes flags 0 and start
        // id 1.
        ServiceController<GPSService> service = Robolectric.buildService(GPSService.class, start).create().startCommand(0, 1);
        serviceRunning(true);
        ShadowLocationManager gps = shadowOf((LocationManager) service.get().getSystemService(Context.LOCATION_SERVICE));
        // GNSS start, seven satellites and a first fix after 2000 ms come before any location, the
        // order the platform reports them in.
        gps.simulateGnssStatusStarted();
        gps.simulateGnssStatus(satellites(7));
        gps.simulateGnssStatusFirstFix(2000);
        long t0 = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            // Three fixes 0.01° of latitude and 15 s apart: 46.50, 46.51 and 46.52, about 1.1 km
            // between neighbours.
            gps.simulateLocation(fix(46.50 + i * 0.01, 8.00, t0 + i * 15000L));
            idle();
        }

        // the main tab shows the last fix
        assertEquals(String.format("%.6f", 46.52) + "\n" + String.format("%.6f", 8.0),
                ((TextView) activity.findViewById(R.id.coords_text)).getText().toString());

        // pause: confirmed, the tracker stops the service, which writes its last fix on the way out
        activity.findViewById(R.id.start_travel).performClick();
        // The second click on start_travel while recording opens the pause confirmation, the
        // latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The activity stopped GPSService; the test then tells the shadow ActivityManager it is
        // gone and destroys the controller, which runs onDestroy.
        assertEquals(GPSService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        serviceRunning(false);
        service.destroy();

        ArrayList<TravelManager.TravelPoint> track = travelManager.getTrackById(travel.getId(), 1);
        // Three fixes plus the one written on stop make 4 points.
        assertEquals(4, track.size());
        List<Double> lats = new ArrayList<>();
        for (TravelManager.TravelPoint point : track) {
            assertEquals(0, point.getPointType());
            assertEquals(7, point.getSatCount());
            lats.add(point.getLatitude());
        }
        // The order of the stored points is not asserted, so latitudes are sorted before checking
        // the lowest and the highest.
        Collections.sort(lats);
        assertEquals(46.50, lats.get(0), 1e-9);
        assertEquals(46.52, lats.get(3), 1e-9);
        // The last position is kept in preferences as the string 46.52.
        assertEquals("46.52", PreferenceManager.getDefaultSharedPreferences(app).getString("lostlat", ""));
        // 46.50 to 46.52 is 0.02° of latitude, about 2224 m, so the travel's distance must pass
        // 2000 m.
        assertTrue(travelManager.getTravelInfoById(travel.getId()).getDistanceWay() > 2000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pointButtonsOfTheLauncherAddPointsWhileRecording() throws Exception {
        LiveGPSTracker activity = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        idle();
        // recording, as start_tracker starts it from the main tab, with a fix
        Intent start = new Intent(app, GPSService.class).putExtra("isActivityStarted", true);
        ServiceController<GPSService> service = Robolectric.buildService(GPSService.class, start).create().startCommand(0, 1);
        serviceRunning(true);
        ShadowLocationManager gps = shadowOf((LocationManager) service.get().getSystemService(Context.LOCATION_SERVICE));
        gps.simulateGnssStatusStarted();
        gps.simulateGnssStatus(satellites(5));
        gps.simulateGnssStatusFirstFix(2000);
        // One fix at 46.5, 8.0, which every point made below takes as its position.
        gps.simulateLocation(fix(46.5, 8.0, System.currentTimeMillis()));
        idle();

        // text point: a long name, a description and an icon in the point dialog
        String name = "Viewpoint above the old stone bridge, with a bench and a long view across the valley to the glacier";
        activity.findViewById(R.id.btn_textpoint).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text_point_edit_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.text_point_edit_description)).setText("lunch");
        // The second icon button is stored as icon 2 on the text point.
        dialog.findViewById(R.id.btn_icon2).performClick();
        dialog.findViewById(R.id.btn_text_point_confirm).performClick();
        idle();
        // time point
        activity.findViewById(R.id.btn_crpoint).performClick();
        idle();

        List<TravelManager.TravelPoint> points = travelManager.getPointsById(travel.getId());
        assertEquals(2, points.size());
        // The two points come back in no asserted order, so each is picked by type: 2 for the text
        // point, 1 for the time point.
        TravelManager.TravelPoint text = points.get(0).getPointType() == 2 ? points.get(0) : points.get(1);
        TravelManager.TravelPoint time = points.get(0).getPointType() == 1 ? points.get(0) : points.get(1);
        assertEquals(name, text.getNamePoint());
        assertEquals("lunch", text.getDescPoint());
        assertEquals(2, text.getIconPoint());
        assertEquals(46.5, text.getLatitude(), 1e-9);
        assertEquals(1, time.getPointType());
        assertEquals(46.5, time.getLatitude(), 1e-9);
        // the main tab's last-point card follows, the long name shortened before no longer
        assertTrue(((TextView) activity.findViewById(R.id.point_status_text)).getText().toString()
                .startsWith(time.getNamePoint() + "\n"));

        // two photo points, each taken in PhotoActivity into the album: the card shows the second, and the screen settles
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        for (int i = 1; i <= 2; i++) {
            activity.findViewById(R.id.btn_photopoint).performClick();
            // PhotoActivity's intent names the file to fill; the test writes a 40×30 JPEG there in
            // place of a camera picture.
            Intent photoActivity = shadowOf(activity).getNextStartedActivity();
            try (FileOutputStream out = new FileOutputStream(photoActivity.getStringExtra("file"))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Hands the photo activity's OK result back to the launcher, which then adds the photo
            // point.
            shadowOf(activity).receiveResult(photoActivity, Activity.RESULT_OK, null);
            // The travel already holds 2 points, so the first photo makes 3 and the second 4.
            int count = 2 + i;
            settleUntil(() -> travelManager.getPointsById(travel.getId()).size() == count);
        }
        TravelManager.TravelPoint photo = travelManager.getLastPointsById(travel.getId());
        // The newest point is the second photo, type 3.
        assertEquals(3, photo.getPointType());
        // The card must still show the photo's name once two more seconds have passed, so a change
        // that reverts it shortly after fails.
        long calm = System.currentTimeMillis() + 2000;
        settleUntil(() -> System.currentTimeMillis() > calm && ((TextView) activity.findViewById(R.id.point_status_text))
                .getText().toString().startsWith(photo.getNamePoint() + "\n"));
        // Ends the service so its location listening does not outlive the test.
        service.destroy();
    }
}
