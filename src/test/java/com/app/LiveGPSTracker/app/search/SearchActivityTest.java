/*
 * Drives the search screen through the launcher. openSearch starts the launcher, clicks its
 * extended-search control, builds SearchActivity from the intent that click started, and returns
 * once the first_coords_index preference reads false. The first test writes a travel of three
 * points, searches by part of its name, binds the single result row by hand, then clicks the row
 * and looks for the track's Polyline on the map. The second test applies an empty search and
 * expects a toast and an empty list. findMap locates the MapView inside whatever view holds the
 * map_view id.
 */
package com.app.LiveGPSTracker.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.App_Application;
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
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The extended search as the launcher's drawer opens it: the travels are indexed on the first visit, a search
 * by name lists the travel's day, and the day's track is drawn on the search map.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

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
        // Creates androidx.startup's InitializationProvider under the app's startup authority, so
        // the initializers it runs when a real app starts also run here before any activity is
        // built.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // commit writes synchronously, so these values are stored before setUp returns and before
        // any activity below reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_dlg_run", false)
                .putString("pref_country", "en").putBoolean("privacy_policy", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** the search screen the launcher's drawer opens */
    private SearchActivity openSearch() throws Exception {
        LiveGPSTracker launcher = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        // Advances the main looper's clock by one second, so work the launcher posted during setup
        // runs before its search control is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        launcher.findViewById(R.id.ext_search).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Fails early if the click started anything other than SearchActivity; the same intent
        // then builds the screen, so it carries whatever extras the launcher set.
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // A missing first_coords_index reads as true, so the condition holds only once the screen
        // has stored the flag as false; the caller gets the screen after that point.
        PlatformStandIn.idleUntil(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("first_coords_index", true));
        return search;
    }

    private static MapView findMap(View view) {
        // Depth-first search: the view itself if it is a MapView, otherwise its children in order,
        // returning the first match; null when no MapView is found, and also when view is null,
        // since instanceof is false for null.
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

    @Test
    public void searchByNameListsTheDayAndDrawsItsTrack() throws Exception {
        TravelManager travelManager = App_Application.getInstance().getTravelManager();
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName("Islands");
        travel.setSiteId(-1);
        travel.setIsCurrent(TravelManager.TRIP_CURRENT);
        travelManager.addLocalTravel(travel);
        // Points start a minute back and are 10 s apart, so they fall 0, 10 and 20 s after start
        // and all lie in the past.
        long start = System.currentTimeMillis() - 60000;
        for (int i = 0; i < 3; i++) {
            TravelManager.TravelPoint point = new TravelManager.TravelPoint();
            point.setChildCode(1);
            // Latitudes come out as 60.000, 60.001 and 60.002 at a fixed longitude of 24.0; the
            // last one is what the map assertion checks.
            point.setLatitude(60.0 + i * 0.001);
            point.setLongitude(24.0);
            point.setmDate(TravelManager.getDateFieldFormat(start + i * 10000L));
            point.setmTime(TravelManager.getTimeFieldFormat(start + i * 10000L));
            // unixtime is in seconds, hence the division of the millisecond time by 1000.
            point.setUnixtime((start + i * 10000L) / 1000);
            point.setSatCount(7);
            point.setImageFile("");
            point.setNamePoint("");
            point.setDescPoint("");
            travelManager.writePoint(point);
        }
        // Comes after the three writePoint calls and before openSearch, so the points are written
        // before the search screen first indexes the travels.
        travelManager.writeCacheToDB();
        SearchActivity search = openSearch();

        search.findViewById(R.id.fab).performClick();
        ((TextView) search.findViewById(R.id.name_edit)).setText("isl");
        search.findViewById(R.id.apply_button).performClick();
        RecyclerView list = search.findViewById(R.id.list_recycle);
        PlatformStandIn.idleUntil(() -> list.getAdapter().getItemCount() == 1);

        // The row is created with view type 0 and bound at position 0 through the adapter
        // directly, so the text checks do not depend on the RecyclerView having laid out a child.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(search.getString(R.string.search_name_label, "Islands"),
                ((TextView) row.itemView.findViewById(R.id.name_text)).getText().toString());
        // All three points share one date, so the single row is expected to name day 1.
        assertEquals(search.getString(R.string.search_day_label, "1"),
                ((TextView) row.itemView.findViewById(R.id.day_text)).getText().toString());

        // the day picked from the list: its track on the map
        row.itemView.findViewById(R.id.list_card).performClick();
        MapView map = findMap(search.findViewById(R.id.map_view));
        assertNotNull(map);
        // A one-element array lets the lambda store the Polyline it finds; if several are present,
        // the loop keeps the last one.
        Polyline[] track = {null};
        PlatformStandIn.idleUntil(() -> {
            for (Overlay overlay : map.getOverlays())
                if (overlay instanceof Polyline)
                    track[0] = (Polyline) overlay;
            return track[0] != null;
        });
        // Three points written, three drawn; index 2 is the last, at 60.0 + 2 × 0.001 = 60.002,
        // compared within 1e-9.
        assertEquals(3, track[0].getActualPoints().size());
        assertEquals(60.002, track[0].getActualPoints().get(2).getLatitude(), 1e-9);
    }

    @Test
    public void searchWithoutAnyConditionIsRefused() throws Exception {
        SearchActivity search = openSearch();

        search.findViewById(R.id.fab).performClick();
        // Nothing is entered in the form before applying.
        search.findViewById(R.id.apply_button).performClick();

        // Checked right after the click with no idling, so the refusal toast must already be shown
        // by the time the click returns.
        assertEquals(search.getString(R.string.search_not_start), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.list_recycle)).getAdapter().getItemCount());
    }
}
