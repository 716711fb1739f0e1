/*
 * Exercises the launcher's points tab against a fresh current travel. Each test writes points
 * straight into TravelManager, builds LiveGPSTracker on page 2 of its ViewPager and waits until
 * the RecyclerView rows, filled in the background, appear before clicking them. One test follows a
 * row into PointActivity and edits the description. The other selects two rows, confirms deletion
 * and checks both the toast's counts and what stays in storage.
 */
package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The points tab of the launcher (PointFragment): the list of the travel's time and text points, a point's
 * details in PointActivity, and deleting the selected points.
 */
@RunWith(RobolectricTestRunner.class)
public class PointFragmentTest {

    /**
     * Set anew in setUp before each test; travel is the current travel as TravelManager returns
     * it, so its id is the one stored.
     */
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
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // These preferences are committed before LiveGPSTracker is built in either test.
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
        // Tests use getCurrentTravel's result, not current, for the travel id that the list,
        // pointNames and the intent check compare against.
        travel = travelManager.getCurrentTravel();
    }

    /** a time (1) or text (2) point of the current travel as GPSService writes it */
    private void writePoint(int type, String name, String desc, long time, int sendId) {
        TravelManager.TravelPoint point = new TravelManager.TravelPoint();
        point.setChildCode(travelManager.getChildCode());
        point.setLatitude(46.5);
        point.setLongitude(8.25);
        point.setmDate(TravelManager.getDateFieldFormat(time));
        point.setmTime(TravelManager.getTimeFieldFormat(time));
        point.setUnixtime(time / 1000);
        point.setPointType(type);
        // sendId is stored as given; the deletion test passes 1 for a point marked sent whose
        // server id is still unset.
        point.setSendId(sendId);
        point.setImageFile("");
        point.setNamePoint(name);
        point.setDescPoint(desc);
        travelManager.writePoint(point);
    }

    /** runs the main looper, its clock included, until the app's background work shows */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s of real time, and each pass sleeps 50 ms so background threads can
        // work, then advances the looper's clock by 100 ms, so at most about 400 passes run before
        // "timed out" fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void idle() {
        // Advances the main looper's clock by one second, running whatever was posted or delayed
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private LiveGPSTracker pointsTab() {
        LiveGPSTracker activity = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        return activity;
    }

    /** the list row showing the point's name */
    private static View row(LiveGPSTracker activity, String name) {
        // Only attached children are scanned, so a row not yet bound returns null, which is what
        // waitFor polls on.
        RecyclerView list = activity.findViewById(R.id.points_recycle);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.point_name_text)).getText().toString().equals(name))
                return list.getChildAt(i).findViewById(R.id.point_cardview);
        return null;
    }

    /**
     * Reads names from TravelManager's storage rather than the list, so deletion results are
     * checked where points are kept.
     */
    private List<String> pointNames() {
        List<String> names = new ArrayList<>();
        for (TravelManager.TravelPoint point : travelManager.getPointsById(travel.getId()))
            names.add(point.getNamePoint());
        return names;
    }

    @Test
    public void pointChosenInTheListOpensItsDetails() throws Exception {
        long now = System.currentTimeMillis();
        writePoint(1, "10:00/01-01-2026", "", now - 60000, 0);
        writePoint(2, "Hut", "lunch", now - 30000, 0);
        LiveGPSTracker activity = pointsTab();
        // Once Hut's row exists, the time point's row is asserted without a wait of its own.
        waitFor(() -> row(activity, "Hut") != null);
        assertNotNull(row(activity, "10:00/01-01-2026"));

        row(activity, "Hut").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PointActivity.class.getName(), intent.getComponent().getClassName());
        // The test then builds PointActivity from this very intent, so its other extras are
        // whatever the tab put in.
        assertEquals(travel.getId(), intent.getIntExtra("id", -1));

        PointActivity details = Robolectric.buildActivity(PointActivity.class, intent).setup().get();
        idle();
        assertEquals("Hut", ((TextView) details.findViewById(R.id.name_text)).getText().toString());
        // The details screen shows coordinates with six decimals, 46.5 as 46.500000.
        assertEquals("46.500000, 8.250000", ((TextView) details.findViewById(R.id.location_text)).getText().toString());
        EditText desc = details.findViewById(R.id.desc_text);
        assertEquals("lunch", desc.getText().toString());

        // the description is edited and kept
        details.findViewById(R.id.edit_button).performClick();
        desc.setText("lunch at noon");
        details.findViewById(R.id.ok_button).performClick();
        // No looper runs between the ok click and this read, so the edited description must
        // already be in storage.
        TravelManager.TravelPoint stored = null;
        for (TravelManager.TravelPoint point : travelManager.getPointsById(travel.getId()))
            if (point.getNamePoint().equals("Hut"))
                stored = point;
        assertEquals("lunch at noon", stored.getDescPoint());
    }

    @Test
    public void selectedPointsAreDeletedButASentOneWithoutServerIdIsKept() throws Exception {
        long now = System.currentTimeMillis();
        writePoint(1, "10:00/01-01-2026", "", now - 90000, 0);
        writePoint(2, "Hut", "", now - 60000, 0);
        // sent, but the server's id for it never came back: it cannot be deleted there
        writePoint(2, "Bridge", "", now - 30000, 1);
        LiveGPSTracker activity = pointsTab();
        waitFor(() -> row(activity, "Bridge") != null);

        // Long clicks select the two text points and leave the time point unselected.
        row(activity, "Hut").performLongClick();
        row(activity, "Bridge").performLongClick();
        activity.findViewById(R.id.del_button_image).performClick();
        // The latest dialog is the confirmation the delete button opened, and apply_btn_dlg
        // confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.apply_btn_dlg).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // Of the 2 selected points, 1 (Hut) is deleted and 1 is kept because it was sent without a
        // server id, giving del_complete 1/2 and del_sync_fail 1.
        assertEquals(app.getString(R.string.del_complete) + " 1/2\n" + app.getString(R.string.del_sync_fail) + " 1",
                ShadowToast.getTextOfLatestToast());
        List<String> names = pointNames();
        // Storage keeps Bridge and the unselected time point.
        assertEquals(2, names.size());
        assertTrue(names.contains("Bridge"));
        assertTrue(names.contains("10:00/01-01-2026"));
        // Hut's row may still be shown when the toast appears, so its removal is polled for.
        waitFor(() -> row(activity, "Hut") == null);
    }
}
