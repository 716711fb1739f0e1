/*
 * Robolectric tests of the launcher activity with no recording running: its tabs and travel list,
 * the refused point button, the drawer and account buttons, and the no-GPS event passed in the
 * start intent. setUp marks the first-run screens and the policy as done and grants notification
 * and fine-location permissions; each test adds its own travels through addTravel, then start
 * builds the activity and runs the main looper for a second. tearDown empties table_trips and
 * invalidates TravelManager, because that table lives in the app-wide database and outlasts a
 * single test.
 */
package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.search.SearchActivity;
import com.app.lgtlogin.Activity_LoginForm;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveGPSTrackerTest {

    private Application app;
    private TravelManager travelManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // past the first-run screens, the policy and the app folder
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("first_dlg_run", false)
                .putString("pref_country", "en")
                .putBoolean("privacy_policy", true)
                .commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION);
        // The same app-wide TravelManager the activity reads, so travels added here appear in its
        // list.
        travelManager = App_Application.getInstance().getTravelManager();
    }

    @After
    public void tearDown() {
        // the travel table lives in the app-wide database, which outlasts a test
        SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM table_trips");
        travelManager.invalidate();
    }

    /**
     * Adds a local travel, site id -1, as current or not by the flag; the same object is returned
     * and its id is what the export intent must carry.
     */
    private TravelManager.Travel addTravel(String name, int current) {
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName(name);
        travel.setSiteId(-1);
        travel.setIsCurrent(current);
        travelManager.addLocalTravel(travel);
        return travel;
    }

    private LiveGPSTracker start(Intent intent) {
        // setup takes the activity to visible; the one-second idle runs what it posted, such as
        // the list load and the toolbar title.
        ActivityController<LiveGPSTracker> controller = Robolectric.buildActivity(LiveGPSTracker.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller.get();
    }

    /**
     * Depth first, records the text of the view itself and of every TextView below it.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void launcherShowsTravelListAndTabs() {
        addTravel("Baltic", 0);
        addTravel("Dolomites", TravelManager.TRIP_CURRENT);
        // The package's launch intent must resolve to LiveGPSTracker.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LiveGPSTracker.class.getName(), launch.getComponent().getClassName());

        LiveGPSTracker activity = start(launch);

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals(app.getString(R.string.travel_current_mode), tabs.getTabAt(0).getText().toString());
        assertEquals(app.getString(R.string.map_layout), tabs.getTabAt(1).getText().toString());
        assertEquals(app.getString(R.string.point_layout), tabs.getTabAt(2).getText().toString());
        assertEquals(app.getString(R.string.stat_layout), tabs.getTabAt(3).getText().toString());

        RecyclerView list = activity.findViewById(R.id.travel_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One row per stored travel.
        assertEquals(travelManager.getTravelsList().size(), adapter.getItemCount());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created and bound by hand so its texts are read whether or not the
            // RecyclerView laid it out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            collectTexts(holder.itemView, texts);
        }
        // The collected texts are the failure message, to show what the rows held.
        assertTrue(texts.toString(), texts.contains("Dolomites"));
        assertTrue(texts.toString(), texts.contains("Baltic"));
        // the toolbar names the current travel
        assertEquals("Dolomites", ((TextView) activity.findViewById(R.id.group_title)).getText().toString());
        // nothing recorded yet: the main tab's today figures of the current travel start at 0
        assertEquals("0.0 00:00", ((TextView) activity.findViewById(R.id.tbl_way_local)).getText() + " "
                + ((TextView) activity.findViewById(R.id.tbl_time_local)).getText());
    }

    @Test
    public void pointButtonRefusedWhileNotRecording() {
        addTravel("Alps", TravelManager.TRIP_CURRENT);
        LiveGPSTracker activity = start(new Intent(app, LiveGPSTracker.class));

        // With no service recording, the time-point button only shows a toast.
        activity.findViewById(R.id.btn_crpoint).performClick();

        // The toast joins the error text and the stopped status with a space.
        assertEquals(app.getString(R.string.tracker_point_created_error) + " " + app.getString(R.string.status_gps_stop),
                ShadowToast.getTextOfLatestToast());
        // No point request goes out as a broadcast.
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            assertFalse("create_point_intent".equals(sent.getAction()));
    }

    @Test
    public void drawerOpensSearchNewTravelAndExport() {
        TravelManager.Travel travel = addTravel("Alps", TravelManager.TRIP_CURRENT);
        LiveGPSTracker activity = start(new Intent(app, LiveGPSTracker.class));

        activity.findViewById(R.id.ext_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.create_travel_button).performClick();
        assertEquals(TravelParamsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Sharing takes two clicks: btn_share and then sub_share, which starts ExportActivity.
        activity.findViewById(R.id.btn_share).performClick();
        activity.findViewById(R.id.sub_share).performClick();
        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
        // The export intent carries the current travel's id and name as extras.
        assertEquals(travel.getId(), export.getIntExtra("id", -1));
        assertEquals("Alps", export.getStringExtra("name"));
    }

    @Test
    public void signedInTheAccountButtonOpensTheAccountWithItsDeletionRequest() {
        addTravel("Alps", TravelManager.TRIP_CURRENT);
        // A stored login and password are what make the app treat the user as signed in.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_lgt_login", "walker").putString("pref_lgt_passwd", "secret1").commit();
        LiveGPSTracker activity = start(new Intent(app, LiveGPSTracker.class));

        activity.findViewById(R.id.account_button).performClick();

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_LoginForm.class.getName(), login.getComponent().getClassName());
        // The login form built from that intent offers quit_account on its sign-in button and
        // shows the deletion button.
        Activity_LoginForm form = Robolectric.buildActivity(Activity_LoginForm.class, login).setup().get();
        assertEquals(app.getString(R.string.quit_account), ((TextView) form.findViewById(R.id.signin_button)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.delete_account_button).getVisibility());
    }

    @Test
    public void noGpsEventTellsTheMainTabAndOffersSettings() {
        addTravel("Alps", TravelManager.TRIP_CURRENT);
        // Location mode off, so the device has no GPS on while the activity handles the event.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        Intent intent = new Intent(app, LiveGPSTracker.class).putExtra("event", "no_gps_intent");

        start(intent);

        // Any checkgps broadcast among those sent counts.
        boolean told = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            told |= "com.app.LiveGPSTracker.checkgps".equals(sent.getAction());
        assertTrue(told);
        // Some alert dialog was shown for the missing GPS.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
