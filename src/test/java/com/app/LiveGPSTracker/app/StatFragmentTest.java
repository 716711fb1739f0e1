/*
 * Drives the LiveGPSTracker launcher under Robolectric through four scenarios. It checks the
 * statistics tab for a travel chosen in the drawer, the travel's file manager refusing to delete
 * travel.db, making another travel current from the drawer, and deleting local travels from the
 * drawer. Before the class and after every test, SandboxStatics clears the statics of an earlier
 * app in the JVM, so each test starts from a fresh app. setUp runs the androidx.startup
 * initializers, commits the first-run preferences and grants permissions before any activity is
 * built. Travels and points are written through the application's TravelManager. Background work
 * is awaited with waitFor, which polls while advancing the main looper.
 */
package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import androidx.viewpager.widget.ViewPager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.filemanager.TravelFilesManager;
import com.lib.customtools.SandboxStatics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The statistics tab of the launcher (StatFragment with StatModel), its travel files, and deleting travels
 * and making one current from the launcher's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StatFragmentTest {

    /**
     * Both fields are set anew in setUp for each test.
     */
    private Application app;
    private TravelManager travelManager;

    @BeforeClass
    public static void forgetEarlierApp() throws Exception {
        // Runs once before the class and, through leaveApp, after every test, so a test never sees
        // the previous test's application state.
        SandboxStatics.forgetEarlierApp();
    }

    @After
    public void leaveApp() throws Exception {
        forgetEarlierApp();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs the initializers of the merged manifest, as the host does at process start.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // These preferences are committed before the launcher is built, so its first read already
        // sees them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("first_dlg_run", false)
                .putString("pref_country", "en")
                .putBoolean("privacy_policy", true)
                .commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION);
        // The application's own TravelManager, through which every travel and point in these tests
        // is written.
        travelManager = App_Application.getInstance().getTravelManager();
    }

    /** a new local travel, which becomes the current one */
    private TravelManager.Travel addTravel(String name, int siteId) {
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName(name);
        travel.setSiteId(siteId);
        // The site id is stored as passed in. The tests use negative ids for travels not yet on
        // the server and 150 for one that is.
        travelManager.addLocalTravel(travel);
        return travel;
    }

    /** points of the current travel as GPSService writes them: type 0 track, 2 text */
    private void writePoint(double lat, long time, int type) {
        TravelManager.TravelPoint point = new TravelManager.TravelPoint();
        // The point gets the day number the manager currently reports for the current travel.
        point.setChildCode(travelManager.getChildCode());
        point.setLatitude(lat);
        // Longitude is fixed at 24.0, so any distance between points comes from latitude alone.
        point.setLongitude(24.0);
        point.setmDate(TravelManager.getDateFieldFormat(time));
        point.setmTime(TravelManager.getTimeFieldFormat(time));
        // The time arrives in milliseconds and unixtime is stored in seconds, truncated. For
        // example, 1,700,000,000,999 ms becomes 1,700,000,000.
        point.setUnixtime(time / 1000);
        point.setPointType(type);
        point.setImageFile("");
        // Track points (type 0) are nameless; every other type is named "Pass".
        point.setNamePoint(type == 0 ? "" : "Pass");
        point.setDescPoint("");
        travelManager.writePoint(point);
    }

    private static void idle() {
        // Advances the looper's clock by one second, running every task posted to fall due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** runs the main looper, its clock included, until the app's background work shows */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, 20 s from now.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition is still false. A condition that
            // turns true in the last round passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep gives background threads time to work, and the idleFor then delivers
            // what they posted, including delayed tasks up to 100 ms.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String text(View root, int id) {
        // Throws a ClassCastException if the view with this id is not a TextView, and a
        // NullPointerException if it is missing.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T extends Fragment> T fragment(LiveGPSTracker activity, Class<T> type) {
        // Only top-level fragments of the activity's support fragment manager are searched. The
        // first one of the type is returned, or null if there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        return null;
    }

    @Test
    public void statTabShowsTheTravelAndItsFiles() throws Exception {
        // Added first; the later Baltic becomes current, so Alps has to be picked in the drawer.
        TravelManager.Travel travel = addTravel("Alps", -1);
        long start = System.currentTimeMillis() - 120000;
        // Three track points 30 s apart at latitudes 59.00, 59.01 and 59.02, followed by one text
        // point at +70 s.
        for (int i = 0; i < 3; i++)
            writePoint(59.0 + i * 0.01, start + i * 30000L, 0);
        writePoint(59.02, start + 70000L, 2);
        // Writes the cached points to the database before the launcher reads them.
        travelManager.writeCacheToDB();
        // a newer travel is the current one now; Alps is chosen in the drawer
        addTravel("Baltic", -2);

        LiveGPSTracker activity = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        // the drawer lists the newest first and lays out only the items it has room for: Alps is scrolled to
        RecyclerView travels = activity.findViewById(R.id.travel_list);
        // The loop scrolls to every position in turn, because only laid-out items have a view
        // holder. It keeps going after the click on Alps.
        for (int i = 0; i < travels.getAdapter().getItemCount(); i++) {
            travels.scrollToPosition(i);
            // The idle lets the RecyclerView lay out the scrolled-to item; otherwise
            // findViewHolderForAdapterPosition could return null.
            idle();
            View item = travels.findViewHolderForAdapterPosition(i).itemView;
            if (text(item, R.id.caption).equals("Alps"))
                item.findViewById(R.id.item_layout).performClick();
        }
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(3);
        idle();
        // The fragment is looked up again on every poll, because its view may not exist yet when
        // the page is first selected.
        waitFor(() -> text(fragment(activity, StatFragment.class).getView(), R.id.travel_point_total).equals("1"));
        View stat = fragment(activity, StatFragment.class).getView();

        assertEquals("1", text(stat, R.id.travel_point_simple));
        assertEquals("0", text(stat, R.id.travel_point_photo));
        assertEquals("3", text(stat, R.id.travel_nosend_point_total));
        assertEquals("1", text(stat, R.id.travel_nosend_point_simple));
        assertEquals("1", text(stat, R.id.travel_day));
        // 2 x 0.01 degrees of latitude, about 2.22 km
        assertEquals(2.22, Double.parseDouble(text(stat, R.id.travel_path)), 0.02);
        // The track points lie 0, 30 and 60 s after the start. The 60 s span is expected as
        // "00:01".
        assertEquals("00:01", text(stat, R.id.travel_time));
        // The folder shown must be the one named after the travel's local id.
        assertTrue(text(stat, R.id.travel_path_folder).endsWith(" travel_" + travel.getId()));
        assertEquals(View.VISIBLE, stat.findViewById(R.id.send_button).getVisibility());

        // the travel's files; its database is not deleted from here
        stat.findViewById(R.id.share_button).performClick();
        idle();
        // The file manager is found by its fragment tag "file", and it must open at the travel's
        // own folder.
        TravelFilesManager files = (TravelFilesManager) activity.getSupportFragmentManager().findFragmentByTag("file");
        assertEquals(travelManager.getTravelPath(travel.getId()), files.getCurrentDir());
        RecyclerView list = files.getView().findViewById(R.id.file_list);
        View db = null;
        // Only children the list has laid out are searched, so travel.db has to be visible without
        // scrolling.
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.item_name_textview).equals("travel.db"))
                db = list.getChildAt(i);
        assertNotNull(db);
        // A long click selects the file, and delete then works on that selection.
        db.performLongClick();
        files.getView().findViewById(R.id.delete_button).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete_fm_error), text(refused.getWindow().getDecorView(), android.R.id.message));
        // The refusal must leave the database file on disk.
        assertTrue(new File(travelManager.getTravelPath(travel.getId()), "travel.db").exists());
    }

    @Test
    public void drawerMakesAnotherTravelCurrentWhoseTodayStartsAtZero() throws Exception {
        // Baltic, the newest, heads the drawer; Alps, an older travel, is the current one and recorded today
        TravelManager.Travel baltic = addTravel("Baltic", -1);
        // Creation times order the drawer. Baltic is now, and Alps is one day earlier but added
        // later, so Alps is current.
        baltic.setCreated(System.currentTimeMillis());
        travelManager.updateLocalTravel(baltic, true);
        TravelManager.Travel alps = addTravel("Alps", -2);
        alps.setCreated(System.currentTimeMillis() - 86400000L);
        travelManager.updateLocalTravel(alps, true);
        long start = System.currentTimeMillis() - 600000;
        // Two track points 480 s apart and 0.01° of latitude apart, written today to Alps, the
        // current travel.
        writePoint(59.0, start, 0);
        writePoint(59.01, start + 480000, 0);
        travelManager.writeCacheToDB();
        LiveGPSTracker activity = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        idle();
        View screen = activity.getWindow().getDecorView();
        // The main tab's distance for today, from those two points.
        assertEquals("1.12", text(screen, R.id.tbl_way_local));

        RecyclerView travels = activity.findViewById(R.id.travel_list);
        // Child 0 is the first laid-out row, which must be Baltic because it was created most
        // recently.
        assertEquals("Baltic", text(travels.getChildAt(0), R.id.caption));
        travels.getChildAt(0).findViewById(R.id.item_layout).performClick();
        activity.findViewById(R.id.btn_share).performClick();
        activity.findViewById(R.id.sub_make_current).performClick();
        // Confirms the make-current dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the launcher reloads its travels and tabs when the travel manager reports the update
        waitFor(() -> text(screen, R.id.tbl_groupname).equals(app.getString(R.string.travel_current_text)));
        idle();

        // the main tab's today figures are Baltic's, which has none yet
        assertEquals(baltic.getId(), travelManager.getCurrentTravel().getId());
        // Baltic has no points, so today's distance and time start at zero.
        assertEquals("0.0", text(screen, R.id.tbl_way_local));
        assertEquals("00:00", text(screen, R.id.tbl_time_local));
    }

    @Test
    public void drawerDeletesOnlyOldTravelsNotOnTheServer() throws Exception {
        // Baltic has no server id and is neither newest nor current. Coast has server id 150.
        // Alps, added last, is current and gets a point.
        TravelManager.Travel baltic = addTravel("Baltic", -1);
        addTravel("Coast", 150);
        addTravel("Alps", -1);
        writePoint(59.0, System.currentTimeMillis(), 0);
        travelManager.writeCacheToDB();
        File balticFolder = new File(travelManager.getTravelPath(baltic.getId()));
        // The folder is created so the test can check that deleting the travel also removes its
        // files.
        balticFolder.mkdirs();
        LiveGPSTracker activity = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        idle();

        activity.findViewById(R.id.delete_loc_button).performClick();
        // Confirms the delete dialog with its apply button. Completion is seen through the
        // del_complete toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.apply_btn_dlg).performClick();
        waitFor(() -> app.getString(R.string.del_complete).equals(ShadowToast.getTextOfLatestToast()));

        List<String> names = new ArrayList<>();
        for (TravelManager.Travel travel : travelManager.getTravelsList())
            names.add(travel.getTravelName());
        // Only Baltic is removed: Coast is on the server and Alps is the current travel.
        assertEquals(2, names.size());
        assertTrue(names.contains("Alps"));
        assertTrue(names.contains("Coast"));
        assertFalse(balticFolder.exists());
        // The drawer's adapter must also shrink to the two remaining travels.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.travel_list)).getAdapter().getItemCount());
    }
}
