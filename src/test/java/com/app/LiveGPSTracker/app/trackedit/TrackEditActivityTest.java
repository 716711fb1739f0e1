/*
 * Exercises track editing as the launcher's map tab starts it. setUp makes a current travel with
 * five points of today. editFromMapTab opens the launcher, switches its ViewPager to page 1,
 * clicks the edit button and returns the intent that started TrackEditActivity. The first test
 * builds the editor from that intent, waits for the marker with id point_1_2, taps it through
 * osmdroid's overlay manager, deletes and saves, then reads the track back. The second test marks
 * GPSService as running first and expects an error dialog that finishes the editor with the track
 * unchanged.
 */
package com.app.LiveGPSTracker.app.trackedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.App_Application;
import com.app.LiveGPSTracker.app.GPSService;
import com.app.LiveGPSTracker.app.LiveGPSTracker;
import com.app.LiveGPSTracker.app.TravelManager;
import com.lib.customtools.PlatformStandIn;
import com.lib.customtools.SandboxStatics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Editing a track as the map tab starts it: TrackEditActivity shows the day's points, one is tapped and
 * deleted, and the saved track is the travel's track.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackEditActivityTest {

    private Application app;
    private TravelManager travelManager;
    private TravelManager.Travel travel;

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
        // Creates androidx.startup's InitializationProvider under the app's startup authority, so
        // its initializers run before the travel manager and activities are used.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // commit stores these synchronously, before the travel is written and any activity is
        // built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("first_dlg_run", false)
                .putString("pref_country", "en")
                .putBoolean("privacy_policy", true)
                .commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION);
        travelManager = App_Application.getInstance().getTravelManager();
        TravelManager.Travel current = new TravelManager.Travel();
        current.setTravelName("Alps");
        current.setSiteId(-1);
        current.setIsCurrent(TravelManager.TRIP_CURRENT);
        travelManager.addLocalTravel(current);
        // The field is read back from getCurrentTravel rather than taken from the local object, so
        // later getTrackById calls use the id the manager holds for the current travel.
        travel = travelManager.getCurrentTravel();
        // five track points of today, going north-east, as GPSService writes them
        long start = System.currentTimeMillis() - 60000;
        for (int i = 0; i < 5; i++) {
            TravelManager.TravelPoint point = new TravelManager.TravelPoint();
            point.setChildCode(travelManager.getChildCode());
            // Latitude and longitude each rise by 0.002 per point, from 46.500 to 46.508 and from
            // 8.000 to 8.008; every latitude differs, which the final check relies on.
            point.setLatitude(46.50 + i * 0.002);
            point.setLongitude(8.00 + i * 0.002);
            point.setmDate(TravelManager.getDateFieldFormat(start + i * 10000L));
            point.setmTime(TravelManager.getTimeFieldFormat(start + i * 10000L));
            point.setUnixtime((start + i * 10000L) / 1000);
            point.setSatCount(7);
            point.setImageFile("");
            point.setNamePoint("");
            point.setDescPoint("");
            travelManager.writePoint(point);
        }
        // Writes the points out before the launcher opens or any test reads the track.
        travelManager.writeCacheToDB();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next second of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void gpsServiceRunning() {
        // Registers one running-service entry for GPSService with the shadow ActivityManager,
        // replacing any list set before; running-service queries then report it.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app.getPackageName(), GPSService.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    /** the intent the map tab's edit button starts */
    private Intent editFromMapTab() {
        LiveGPSTracker launcher = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        idle();
        ((androidx.viewpager.widget.ViewPager) launcher.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        launcher.findViewById(R.id.edit_track_fab).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Fails unless the button started TrackEditActivity.
        assertEquals(TrackEditActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static MapView findMap(View view) {
        if (view instanceof MapView)
            return (MapView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapView map = findMap(((ViewGroup) view).getChildAt(i));
                if (map != null)
                    return map;
            }
        return null;
    }

    private static Marker marker(MapView map, String id) {
        // Returns the first Marker overlay with exactly this id, or null when none has it yet; the
        // test's wait polls on that null.
        for (Overlay overlay : map.getOverlays())
            if (overlay instanceof Marker && id.equals(((Marker) overlay).getId()))
                return (Marker) overlay;
        return null;
    }

    /** a finger on the marker, as osmdroid hands a confirmed single tap to the overlays */
    private static void tap(MapView map, Marker marker) {
        // Drawing once onto an offscreen bitmap of the map's size brings the projection up to date
        // before it is used; createBitmap throws if the map has zero width or height.
        map.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(map.getWidth(), map.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        // Converts the marker's geographic position to screen pixels on the current projection.
        Point p = map.getProjection().toPixels(marker.getPosition(), null);
        long now = SystemClock.uptimeMillis();
        // Only the up event is built, at the marker's pixel; onSingleTapConfirmed receives it
        // directly, so no gesture detection is involved.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0);
        // True means an overlay consumed the tap; false fails the test here.
        assertTrue(map.getOverlayManager().onSingleTapConfirmed(event, map));
    }

    @Test
    public void pointTappedOnTheMapIsDeletedAndTheTrackSaved() throws Exception {
        Intent intent = editFromMapTab();
        // Read before the editor opens, so index 2 keeps the untouched third point, at latitude
        // 46.504, for the last check.
        ArrayList<TravelManager.TravelPoint> before = travelManager.getTrackById(travel.getId(), 1);
        TrackEditActivity activity = Robolectric.buildActivity(TrackEditActivity.class, intent).setup().get();
        MapView map = findMap(activity.findViewById(R.id.map_view));
        // The final check expects the point removed through this marker to be the track's point at
        // index 2.
        PlatformStandIn.idleUntil(() -> marker(map, "point_1_2") != null);
        // One more second of idling after the marker appears, before tap draws and projects the
        // map.
        idle();

        tap(map, marker(map, "point_1_2"));
        idle();
        activity.findViewById(R.id.delete_sheet_button).performClick();
        // The save button turning visible shows that the deletion registered.
        PlatformStandIn.idleUntil(() -> activity.findViewById(R.id.save_track_button).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.save_track_button).performClick();
        // The save is done once ready_button's text is the latest toast and the save button has
        // hidden again.
        PlatformStandIn.idleUntil(() -> app.getString(R.string.ready_button).equals(ShadowToast.getTextOfLatestToast())
                && activity.findViewById(R.id.save_track_button).getVisibility() != View.VISIBLE);

        ArrayList<TravelManager.TravelPoint> after = travelManager.getTrackById(travel.getId(), 1);
        // Five points minus the deleted one leaves 4.
        assertEquals(4, after.size());
        // Each latitude is unique, so no remaining point within 1e-9 of 46.504 shows that the
        // third point is the one removed.
        for (TravelManager.TravelPoint point : after)
            assertFalse(Math.abs(point.getLatitude() - before.get(2).getLatitude()) < 1e-9);
    }

    @Test
    public void currentTravelIsNotEditedWhileItIsRecorded() {
        Intent intent = editFromMapTab();
        // Set after the launcher has run but before the editor is built, so the editor starts with
        // GPSService already reported as running.
        gpsServiceRunning();

        TrackEditActivity activity = Robolectric.buildActivity(TrackEditActivity.class, intent).setup().get();

        // The latest dialog is expected to be the editor's refusal; the cast throws if it is not a
        // platform AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.track_edit_current_travel_running_error),
                shadowOf(dialog).getMessage().toString());
        // Confirming the dialog should finish the editor; idling lets the click's work run before
        // the check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // All five points remain, so nothing was deleted or saved.
        assertEquals(5, travelManager.getTrackById(travel.getId(), 1).size());
    }
}
