/*
 * Checks the track colour setting end to end: the map settings open Activity_Color, a touch on the
 * colour wheel plus two seek bars give a colour and width that Save writes to track_color and
 * track_width, and a MapFragment then draws a travel's track with them. The travel and its points
 * go through the app's TravelManager, and the fragment loads them on that manager's executor, so
 * the test alternates waiting on the executor with idling the main looper until a polyline shows
 * up.
 */
package com.app.lgt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.App_Application;
import com.app.LiveGPSTracker.app.TravelManager;
import com.app.LiveGPSTracker.app.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Activity_ColorTest {

    @Test
    public void chosenColourAndWidthAreStoredAndTheMapDrawsWithThem() throws Exception {
        // Settings → Map → "Track colour", as Activity_Settings_Map opens it
        Activity_Settings_Map mapSettings = Robolectric.buildActivity(Activity_Settings_Map.class).setup().get();
        @SuppressWarnings("deprecation")
        Preference colorView = mapSettings.findPreference("pref_color_view");
        // Calls the preference's click listener directly, as a tap would; the started intent
        // carries code "view", which Activity_Color receives unchanged.
        colorView.getOnPreferenceClickListener().onPreferenceClick(colorView);
        Intent intent = shadowOf(mapSettings).getNextStartedActivity();
        assertEquals("view", intent.getStringExtra("code"));

        Activity_Color activity = Robolectric.buildActivity(Activity_Color.class, intent).setup().get();
        // the user touches the right edge of the wheel (red, full saturation), sets half brightness and width 20
        View picker = activity.findViewById(R.id.colorPicker);
        long now = SystemClock.uptimeMillis();
        // A down and up pair at the wheel's right edge, halfway down, with the same timestamps so
        // it counts as a tap.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth() - 1, picker.getHeight() / 2f, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, picker.getWidth() - 1, picker.getHeight() / 2f, 0));
        ((SeekBar) activity.findViewById(R.id.color_seekbar)).setProgress(50);
        ((SeekBar) activity.findViewById(R.id.widthSeekBar)).setProgress(20);
        // Save stores both values and finishes the activity.
        activity.findViewById(R.id.saveButton).performClick();

        // Hue 0, saturation 1, value 0.5, the value matching the brightness seek bar at 50.
        int darkRed = Color.HSVToColor(new float[]{0f, 1f, 0.5f});
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Default 0 stands for nothing stored; the exact ARGB value saved must match.
        assertEquals(darkRed, prefs.getInt("track_color", 0));
        assertEquals(20, prefs.getInt("track_width", 0));
        assertTrue(activity.isFinishing());

        // the map of a travel draws its track in that colour and width
        TravelManager travelManager = App_Application.getInstance().getTravelManager();
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName("Colour test");
        travel.setIsCurrent(TravelManager.TRIP_CURRENT);
        // The travel's id is read later as the fragment argument, so it is added before the
        // fragment exists.
        travelManager.addTravel(travel);
        travelManager.invalidate();
        long time = System.currentTimeMillis() / 1000;
        // Three points one minute apart, each 0.001 degrees further north, so the track has more
        // than one point and findPolyline accepts it.
        for (int i = 0; i < 3; i++) {
            TravelManager.TravelPoint point = new TravelManager.TravelPoint();
            point.setChildCode(1);
            point.setLatitude(59.43 + i * 0.001);
            point.setLongitude(24.74);
            point.setUnixtime(time + i * 60);
            point.setmDate(TravelManager.getDateFieldFormat(System.currentTimeMillis()));
            travelManager.writePoint(point);
        }
        // Writes the points collected above to the database before the map reads them.
        travelManager.writeCacheToDB();

        // MapFragment with the travel id, as TravelStatActivity and LiveGPSTracker add it
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle args = new Bundle();
        // The fragment picks its travel by this "id" argument.
        args.putInt("id", travel.getId());
        MapFragment mapFragment = new MapFragment();
        mapFragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so requireView works in the loop below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment, "mapfragment").commitNow();
        Polyline track = null;
        // Up to 50 rounds of: wait up to 100 ms on the manager's executor, run main-looper tasks,
        // look for the track; roughly five seconds at most before track stays null and the next
        // line throws.
        for (int i = 0; i < 50 && track == null; i++) {
            travelManager.getExecutorService().awaitTermination(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            track = findPolyline(mapFragment.requireView().findViewById(R.id.map_view));
        }
        assertEquals(darkRed, track.getOutlinePaint().getColor());
        // The width is compared with zero tolerance, since 20 should be stored and applied
        // exactly.
        assertEquals(20f, track.getOutlinePaint().getStrokeWidth(), 0f);
    }

    /**
     * Returns the first overlay that is a polyline with at least two points, or null if the map
     * view or such an overlay is not there yet.
     */
    private static Polyline findPolyline(View mapFrame) {
        // Takes the map view as the first child of the map_view container; getChildAt gives null
        // while the container is still empty.
        MapView mapView = (MapView) ((android.view.ViewGroup) mapFrame).getChildAt(0);
        if (mapView == null) return null;
        // Iterates over a copy so overlays added while the map loads do not disturb the loop.
        for (Overlay overlay : new ArrayList<>(mapView.getOverlays())) {
            if (overlay instanceof Polyline && ((Polyline) overlay).getActualPoints().size() > 1) return (Polyline) overlay;
        }
        return null;
    }
}
