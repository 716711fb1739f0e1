/*
 * Exports a travel through ExportActivity and ExportService and reads the written files back. The
 * activity is built with the id and name extras and set up by clicks. Its export button only
 * starts ExportService; Robolectric records a started service without running it. Each export
 * therefore builds the service from the recorded intent and waits until it has stopped itself. The
 * first test exports the last day to KML, then both days to KML and to extended KML, each later
 * export getting a numbered name beside the first. The second test checks GPX escaping and an
 * export of a travel without points.
 */
package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.DefaultTaskExecutor;

import com.app.LiveGPSTracker.R;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.lib.customtools.PlatformStandIn;
import com.lib.customtools.SandboxStatics;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/** ExportActivity as the launcher's drawer opens it (extras id, name) starts ExportService, which writes the file */
@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {

    @BeforeClass
    public static void forgetEarlierApp() throws Exception {
        // The same reset that leaveApp runs after each test.
        SandboxStatics.forgetEarlierApp();
    }

    @After
    public void leaveApp() throws Exception {
        forgetEarlierApp();
    }

    private static String read(File file) {
        // A missing or unreadable file gives "", so the assertions that follow fail on the text
        // instead of on an exception.
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void lastDayIsExportedToKmlAndBothDaysToExtendedKml() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TravelManager travelManager = App_Application.getInstance().getTravelManager();
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName("Islands");
        travel.setSiteId(travelManager.getLastSiteId());
        travel.setIsCurrent(TravelManager.TRIP_CURRENT);
        travelManager.addLocalTravel(travel);
        // day 1 two days ago around 58 N, day 2 today around 60 N
        long start = System.currentTimeMillis() / 1000 - 2 * 86400;
        for (int day = 1; day <= 2; day++) {
            for (int i = 0; i < 3; i++) {
                TravelManager.TravelPoint point = new TravelManager.TravelPoint();
                // Day 1 is start − 600 + i·60. Day 2 is start + 172800 − 600 + i·60, that is, from
                // ten minutes ago to eight minutes ago.
                long time = start + (day - 1) * 2 * 86400 - 600 + i * 60;
                // The day number is the child code, which is what separates the two days in the
                // export.
                point.setChildCode(day);
                // 56 + 2·day gives 58.000 to 58.002 for day 1 and 60.000 to 60.002 for day 2.
                // "24.0,60.0" therefore matches all three day-2 coordinates, since 60.001 also
                // starts with 60.0.
                point.setLatitude(56.0 + day * 2 + i * 0.001);
                point.setLongitude(24.0);
                point.setAltitude(15);
                point.setUnixtime(time);
                point.setmDate(TravelManager.getDateFieldFormat(time * 1000L));
                point.setmTime(TravelManager.getTimeFieldFormat(time * 1000L));
                travelManager.writePoint(point);
            }
            // Flushed per day, so each day's points are in the database before the next day's are
            // written.
            travelManager.writeCacheToDB();
        }

        Intent open = new Intent(app, ExportActivity.class).putExtra("id", travel.getId()).putExtra("name", "Islands");
        ExportActivity activity = Robolectric.buildActivity(ExportActivity.class, open).setup().get();

        // the defaults: the last day, file travel_<id> in the travel's folder
        assertEquals(app.getString(R.string.days_select_text) + " 1", ((TextView) activity.findViewById(R.id.day_text)).getText().toString());
        assertEquals("travel_" + travel.getId(), ((TextView) activity.findViewById(R.id.name_edit)).getText().toString());
        // the user picks KML: no waypoints in it
        MaterialAutoCompleteTextView type = activity.findViewById(R.id.type_spinner);
        // The popup must be showing before a list position can be picked; position 1 is KML.
        type.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(type.isPopupShowing());
        type.setListSelection(1);
        type.performCompletion();
        assertEquals("KML", type.getText().toString());
        MaterialCheckBox waypoints = activity.findViewById(R.id.way_point_export_check);
        // KML carries no waypoints, so the waypoint option is disabled.
        assertFalse(waypoints.isEnabled());
        activity.findViewById(R.id.export_button).performClick();

        Intent export = shadowOf(app).getNextStartedService();
        assertEquals(ExportService.class.getName(), export.getComponent().getClassName());
        // Builds the service from the intent the activity recorded and delivers it once with start
        // id 1.
        ServiceController<ExportService> service = Robolectric.buildService(ExportService.class, export).create().startCommand(0, 1);
        // the service writes the file, ends and tells where the file is
        PlatformStandIn.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        File kml = new File(travelManager.getTravelPath(travel.getId()), "travel_" + travel.getId() + ".kml");
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(ExportService.NOTIFY_ID);
        assertEquals(app.getString(R.string.export_track_process_completed_hint, kml.getAbsolutePath()),
                notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The finished notification is no longer ongoing, so it can be dismissed.
        assertEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
        String text = read(kml);
        assertTrue(text, text.contains("<name>Islands</name>"));
        assertTrue(text, text.contains("<LineString>"));
        assertTrue(text, text.contains("24.0,60.0,15.0"));
        // Exactly the three day-2 points, with none counted twice.
        assertEquals(text, 3, text.split("24\\.0,60\\.0").length - 1);
        // Day 1 is left out because only the last day was selected.
        assertFalse(text, text.contains(",58.0"));

        // then both days to KML, a copy beside the first: the export dialog reports it complete
        activity.findViewById(R.id.day_text).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        ((MaterialCheckBox) days.findViewById(R.id.select_check)).setChecked(true);
        days.findViewById(R.id.apply_button).performClick();
        // as on a phone the screen gets each step of the progress: a post from the export waits until the main looper ran it
        ArchTaskExecutor.getInstance().setDelegate(new DefaultTaskExecutor() {
            @Override
            public void postToMainThread(Runnable runnable) {
                CountDownLatch ran = new CountDownLatch(1);
                super.postToMainThread(() -> {
                    runnable.run();
                    ran.countDown();
                });
                // On the main thread, waiting would block the only looper that could run the post,
                // so the post is just queued.
                if (!isMainThread())
                    try {
                        ran.await();
                    } catch (InterruptedException ignored) {
                    }
            }
        });
        activity.findViewById(R.id.export_button).performClick();
        ServiceController<ExportService> both = Robolectric.buildService(ExportService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        PlatformStandIn.idleUntil(() -> shadowOf(both.get()).isStoppedBySelf());
        // Runs any posts still queued after the service stopped, including the final dialog
        // update.
        shadowOf(Looper.getMainLooper()).idle();
        // Restores the default executor, so later code is not held up by waits.
        ArchTaskExecutor.getInstance().setDelegate(null);
        // The first file already exists, so this export is written as _1 beside it.
        assertEquals(app.getString(R.string.export_track_process_completed_hint, new File(kml.getParent(), "travel_" + travel.getId() + "_1.kml").getAbsolutePath()),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.group_title_text)).getText().toString());

        // and to extended KML, a third copy: one gx:Track a day
        type.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 is extended KML; the day selection from before still covers both days.
        type.setListSelection(2);
        type.performCompletion();
        activity.findViewById(R.id.export_button).performClick();
        ServiceController<ExportService> eKml = Robolectric.buildService(ExportService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        PlatformStandIn.idleUntil(() -> shadowOf(eKml.get()).isStoppedBySelf());
        text = read(new File(kml.getParent(), "travel_" + travel.getId() + "_2.kml"));
        // The first day's track closes and the second day's Placemark opens right after it.
        assertTrue(text, text.contains("</gx:coord>\n</gx:Track>\n</Placemark>\n<Placemark>\n<gx:Track>\n<when>"));
        // One gx:Track for each of the two days.
        assertEquals(text, 2, text.split("<gx:Track>").length - 1);
    }

    /** ExportService as ExportActivity starts it: a travel name with markup stays text in the GPX file; a travel with no track ends the export */
    @Test
    public void gpxKeepsMarkupInNamesAsTextAndAnEmptyExportEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TravelManager travelManager = App_Application.getInstance().getTravelManager();
        TravelManager.Travel travel = new TravelManager.Travel();
        // The & and < must be escaped in the file, or the DOM parse below fails or reads back
        // different text.
        travel.setTravelName("Tom & Jerry <2>");
        travel.setSiteId(travelManager.getLastSiteId());
        travel.setIsCurrent(TravelManager.TRIP_CURRENT);
        travelManager.addLocalTravel(travel);
        long time = System.currentTimeMillis() / 1000;
        TravelManager.TravelPoint point = new TravelManager.TravelPoint();
        point.setChildCode(1);
        point.setLatitude(58.0);
        point.setLongitude(24.0);
        point.setUnixtime(time);
        point.setmDate(TravelManager.getDateFieldFormat(time * 1000L));
        point.setmTime(TravelManager.getTimeFieldFormat(time * 1000L));
        travelManager.writePoint(point);
        travelManager.writeCacheToDB();
        String dir = travelManager.getTravelPath(travel.getId());

        // Started directly with exportIntent's extras rather than through the activity.
        ServiceController<ExportService> gpx = Robolectric.buildService(ExportService.class, exportIntent(app, travel.getId(), dir)).create().startCommand(0, 1);
        PlatformStandIn.idleUntil(() -> shadowOf(gpx.get()).isStoppedBySelf());
        org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, "track.gpx"));
        // The first name element reads back exactly the travel name, markup included, as text.
        assertEquals("Tom & Jerry <2>", document.getElementsByTagName("name").item(0).getTextContent());

        TravelManager.Travel empty = new TravelManager.Travel();
        empty.setTravelName("Empty");
        empty.setSiteId(travelManager.getLastSiteId());
        // A travel with no points that is not marked current.
        travelManager.addLocalTravel(empty);
        ServiceController<ExportService> none = Robolectric.buildService(ExportService.class, exportIntent(app, empty.getId(), dir)).create().startCommand(0, 1);
        // The only check is that the service stops itself after finding nothing to export.
        PlatformStandIn.idleUntil(() -> shadowOf(none.get()).isStoppedBySelf());
    }

    private static Intent exportIntent(Context context, int id, String dir) {
        // The extras ExportActivity sends. File "track" in dir is what produces the track.gpx read
        // above, and waypoints are off.
        return new Intent(context, ExportService.class).putExtra("type", 0).putExtra("utc_type", 0).putExtra("selected", "[0]")
                .putExtra("id", id).putExtra("file", "track").putExtra("dir", dir).putExtra("waypoints", false);
    }
}
