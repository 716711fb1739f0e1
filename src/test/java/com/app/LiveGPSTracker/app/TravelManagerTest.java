package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.models.TravelParamsViewModel;
import com.lib.customtools.PlatformStandIn;
import com.lib.customtools.SandboxStatics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polygon;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * TravelManager as the app (App_Application, the manifest's application) joins it: recording and exporting,
 * creating, sending and loading travels against the platform stand-in, photo points, search, and its rules.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelManagerTest {

    /**
     * All three fields are set anew for each test in appWithTravelManager.
     */
    private Application app;
    private SharedPreferences prefs;
    private TravelManager travelManager;

    @BeforeClass
    public static void forgetEarlierApp() throws Exception {
        SandboxStatics.forgetEarlierApp();
    }

    @After
    public void leaveApp() throws Exception {
        forgetEarlierApp();
    }

    @Before
    public void appWithTravelManager() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        travelManager = App_Application.getInstance().getTravelManager();
        // The application must have created its TravelManager by the time a test starts.
        assertNotNull(travelManager);
    }

    private TravelManager.Travel currentTravel(String name) {
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName(name);
        // The next site id comes from the manager.
        travel.setSiteId(travelManager.getLastSiteId());
        travel.setIsCurrent(TravelManager.TRIP_CURRENT);
        // Creation time in milliseconds.
        travel.setCreated(System.currentTimeMillis());
        travelManager.addLocalTravel(travel);
        // Returns the manager's current travel, not the object built here, so callers hold what
        // the manager keeps.
        return travelManager.getCurrentTravel();
    }

    /** a point of the current travel as GPSService.onLocationChanged fills it (time in ms) */
    private TravelManager.TravelPoint gpsPoint(double lat, double lon, long time, int type) {
        TravelManager.TravelPoint point = new TravelManager.TravelPoint();
        // The day number is taken from the manager at call time. After a point of day 31 written
        // yesterday, this gives 32.
        point.setChildCode(travelManager.getChildCode());
        point.setSendId(0);
        point.setBeginSection(0);
        point.setLatitude(lat);
        point.setLongitude(lon);
        point.setAzimuth(90);
        point.setSpeed(1.5f);
        point.setAltitude(120);
        point.setCharge(80);
        point.setmDate(TravelManager.getDateFieldFormat(time));
        point.setmTime(TravelManager.getTimeFieldFormat(time));
        point.setUtc(0);
        // unixtime is in seconds, while mDate and mTime are formatted from the millisecond time.
        point.setUnixtime(time / 1000);
        point.setSatCount(7);
        point.setAccuracy(4f);
        point.setHdop(0.5f);
        point.setPointType(type);
        point.setImageFile("");
        point.setIconPoint(0);
        // Track points (type 0) are nameless; other types are named "Pass".
        point.setNamePoint(type == 0 ? "" : "Pass");
        point.setDescPoint("");
        return point;
    }

    /** track points every 10 s going north; day 0: the day GPSService would give them now */
    private void recordTrack(double lat, long start, int count, int day) {
        for (int i = 0; i < count; i++) {
            // Point i lies 0.001° further north and 10 s later. For a count of 3 from 59.0, the
            // points are 59.000, 59.001 and 59.002 at 0, 10 and 20 s.
            TravelManager.TravelPoint point = gpsPoint(lat + i * 0.001, 24.0, start + i * 10000L, 0);
            // Day 0 keeps the day from gpsPoint; any other value overrides it.
            if (day != 0)
                point.setChildCode(day);
            travelManager.writePoint(point);
        }
    }

    private void signIn() throws Exception {
        PlatformStandIn.awaitUp();
        String login = "trip" + System.nanoTime();
        PlatformStandIn.confirmedAccount(app, login, "secret1");
        // The credentials are committed, so later work reads them at once.
        prefs.edit().putString("pref_lgt_login", login).putString("pref_lgt_passwd", "secret1").commit();
    }

    @Test
    public void recordedTravelIsExportedToGpx() throws Exception {
        TravelManager.Travel travel = currentTravel("Alps");
        // startTravel must report success before points are written.
        assertTrue(travelManager.startTravel());
        recordTrack(59.0, System.currentTimeMillis() - 30000, 3, 0);
        travelManager.stopTravel();

        assertEquals(3, travelManager.getTrackById(travel.getId(), 1).size());
        // All points were written with the current day, which is day 1.
        assertEquals(1, travelManager.getChildCodeById(travel.getId()));
        // 2 x 0.001 degrees of latitude, about 111 m each, in 20 s
        TravelManager.TravelStatInfo info = travelManager.getTravelInfoById(travel.getId());
        // Worked figure: 2 × 0.001° of latitude is about 2 × 111 m, or 222 m, covered in the 20 s
        // between the first and last point.
        assertEquals(222, info.getDistanceWay(), 2);
        assertEquals(20, info.getTimeWay());
        // The odometer values are published through the main looper, so they are read only after
        // it idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(222, travelManager.getTravelOdometers().getValue().distance, 2);
        assertEquals(20, travelManager.getLocalTravelOdometers().getValue().time);

        // ExportActivity's request: GPX, day 1 (its list counts from the last day: index 0), into a folder
        File dir = new File(app.getFilesDir(), "export");
        dir.mkdirs();
        // Type 0 is GPX. "selected" holds day indexes counted from the last day, so "[0]" is the
        // only day, day 1. The output goes to alps.gpx in the export folder.
        Intent intent = new Intent(app, ExportService.class).putExtra("type", 0).putExtra("utc_type", 0)
                .putExtra("id", travel.getId()).putExtra("selected", "[0]").putExtra("file", "alps")
                .putExtra("dir", dir.getAbsolutePath()).putExtra("waypoints", false);
        Robolectric.buildService(ExportService.class, intent).create().startCommand(0, 1);
        File gpx = new File(dir, "alps.gpx");
        // The file can exist before it is fully written, so the wait also requires the closing
        // tag.
        PlatformStandIn.idleUntil(() -> gpx.exists() && read(gpx).endsWith("</gpx>"));
        String text = read(gpx);
        assertTrue(text.contains("<name>Alps</name>"));
        // Splitting on "<trkpt " gives one more piece than there are occurrences. Three points
        // make four pieces, hence the minus one.
        assertEquals(3, text.split("<trkpt ").length - 1);
        assertTrue(text.contains("<trkpt lat=\"59.0\" lon=\"24.0\">"));
    }

    private static String read(File file) {
        try {
            // Any read failure yields "", so idleUntil keeps polling while the file is missing.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void travelIsCreatedOnServerWithItsResultCodes() throws Exception {
        TravelParamsViewModel viewModel = new TravelParamsViewModel(app);
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName("Lakes");
        travel.setSiteId(travelManager.getLastSiteId());
        travel.setIsCurrent(TravelManager.TRIP_CURRENT);

        // not signed in: saved here only, -1
        viewModel.addTravel(travelManager, travel, false, false);
        PlatformStandIn.idleUntil(() -> viewModel.getAddTravelResult().getValue() != null);
        assertEquals("-1", viewModel.getAddTravelResult().getValue().map.get(String.valueOf(travel.getSiteId())));
        // setCreated got ms from the view model: kept in seconds
        assertTrue(travelManager.getTravelById(travel.getId()).getCreated() <= System.currentTimeMillis() / 1000);

        signIn();
        TravelManager.Travel second = new TravelManager.Travel();
        second.setTravelName("Lakes");
        second.setSiteId(travelManager.getLastSiteId());
        // The LiveData is reset to null so the wait below sees only the new result, not the
        // previous one.
        viewModel.getAddTravelResult().setValue(null);
        viewModel.addTravel(travelManager, second, false, false);
        PlatformStandIn.idleUntil(() -> viewModel.getAddTravelResult().getValue() != null);
        TravelParamsViewModel.AddTravelResult result = viewModel.getAddTravelResult().getValue();
        assertEquals(0, result.resultCode);
        int siteId = Integer.parseInt(result.map.get(String.valueOf(second.getSiteId())));
        // The server's id replaces the local site id in the result map, and it must be stored on
        // the travel too.
        assertTrue(siteId > 100);
        assertEquals(siteId, travelManager.getTravelById(second.getId()).getSiteId());

        // the same name again: 2
        TravelManager.Travel third = new TravelManager.Travel();
        third.setTravelName("Lakes");
        third.setSiteId(travelManager.getLastSiteId());
        viewModel.getAddTravelResult().setValue(null);
        viewModel.addTravel(travelManager, third, false, false);
        PlatformStandIn.idleUntil(() -> viewModel.getAddTravelResult().getValue() != null);
        // A second travel with the same name is answered with "2".
        assertEquals("2", viewModel.getAddTravelResult().getValue().map.get(String.valueOf(third.getSiteId())));

        // a travel the server does not have any more: 5
        TravelManager.Travel gone = travelManager.getTravelById(third.getId());
        // An id the server does not have. The last argument to addTravel is true here.
        gone.setSiteId(987654);
        viewModel.getAddTravelResult().setValue(null);
        viewModel.addTravel(travelManager, gone, false, true);
        PlatformStandIn.idleUntil(() -> viewModel.getAddTravelResult().getValue() != null);
        // The result is keyed by the travel's site id at send time, "987654", and the value "5"
        // marks a travel missing on the server.
        assertEquals("5", viewModel.getAddTravelResult().getValue().map.get("987654"));
    }

    @Test
    public void sendServiceSendsTrackAndPoints() throws Exception {
        signIn();
        TravelManager.Travel travel = currentTravel("Coast");
        long start = System.currentTimeMillis() - 120000;
        recordTrack(58.0, start, 4, 1);
        TravelManager.TravelPoint text = gpsPoint(58.004, 24.0, start + 50000, 2);
        text.setChildCode(1);
        travelManager.writePoint(text);
        travelManager.writeCacheToDB();
        // Four track points plus one text point, all of day 1, make five unsent items.
        assertEquals(5, travelManager.getNoSendData(travel.getId()));

        // what SendTravelReceiver starts; its own TravelManager creates the travel, sends the track, then the points
        Intent intent = new Intent(app, SendTravelService.class).putExtra("handmode", true);
        Robolectric.buildService(SendTravelService.class, intent).create().startCommand(0, 1);
        // Done once the app's manager reports nothing unsent for the travel.
        PlatformStandIn.idleUntil(() -> travelManager.getNoSendData(travel.getId()) == 0);

        // Called before reading back what the service stored.
        travelManager.invalidate();
        assertTrue(travelManager.getCurrentTravel().getSiteId() > 100);
        TravelManager.SendInfo info = travelManager.getSendInfo(travel.getId());
        assertEquals(4, info.getSendPoint());
        assertEquals(1, info.getSendTextPoint());
        // One send of four track points and one text point. The first stored point must carry a
        // server id.
        assertEquals(1, info.getSendCount());
        assertEquals(4, travelManager.getCountlastSendedPoints());
        assertTrue(travelManager.getPointsById(travel.getId()).get(0).getSiteid() > 0);
    }

    @Test
    public void travelAndItsTrackAreLoadedFromServer() throws Exception {
        signIn();
        TravelManager.Travel travel = currentTravel("Forest");
        recordTrack(57.0, System.currentTimeMillis() - 60000, 3, 1);
        // One-element arrays hold values the callback lambdas write: 1 once the travel was added,
        // then the track callback's code.
        int[] status = {0};
        travelManager.addOnAddTravelListener((code, values) -> status[0] = 1);
        ArrayList<TravelManager.Travel> list = new ArrayList<>();
        list.add(travel);
        travelManager.sendTravelToServer(list);
        PlatformStandIn.idleUntil(() -> status[0] == 1);
        TravelManager.Travel synced = travelManager.getTravelById(travel.getId());
        travelManager.sendTrackToServer(synced, System.currentTimeMillis() / 1000, code -> status[0] = code, true);
        // 1000 is the code the test awaits from sendTrackToServer's callback.
        PlatformStandIn.idleUntil(() -> status[0] == 1000);

        // the phone loses it; the travel list and the track come back from the server
        travelManager.deleteNotSyncedTravels(new ArrayList<>(Arrays.asList(synced)), true);
        // Deleting removes the travel from the local database.
        assertNull(travelManager.getTravelById(synced.getId()));
        String[] json = {null};
        travelManager.loadTravelsFromServer(result -> json[0] = result);
        PlatformStandIn.idleUntil(() -> json[0] != null);
        // The message shows the whole JSON if the check fails.
        assertTrue(json[0], json[0].contains("\"name\":\"Forest\""));

        TravelManager.Travel remote = new TravelManager.Travel();
        // The remote travel carries only the server id and name; the local id comes from the load.
        remote.setSiteId(synced.getSiteId());
        remote.setTravelName("Forest");
        TravelParamsViewModel viewModel = new TravelParamsViewModel(app);
        viewModel.loadTrack(new ArrayList<>(Arrays.asList(remote)), travelManager);
        PlatformStandIn.idleUntil(() -> viewModel.getTrackData().getValue() != null);
        // The view model's track data is expected to be an empty list.
        assertEquals(0, viewModel.getTrackData().getValue().size());
        TravelManager.Travel loaded = null;
        // The reloaded travel is found by its server id, because its local id can differ from the
        // deleted one.
        for (TravelManager.Travel t : travelManager.getTravelsList())
            if (t.getSiteId() == synced.getSiteId())
                loaded = t;
        assertNotNull(loaded);
        ArrayList<TravelManager.TravelPoint> track = travelManager.getTrackById(loaded.getId(), 1);
        assertEquals(3, track.size());
        // The third point: 57.0 + 2 × 0.001 = 57.002.
        assertEquals(57.002, track.get(2).getLatitude(), 1e-9);
        // Points loaded from the server count as sent.
        assertEquals(0, travelManager.getNoSendData(loaded.getId()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoPointKeepsItsExifAndThumbnail() throws Exception {
        TravelManager.Travel travel = currentTravel("Photos");
        long now = System.currentTimeMillis();
        // Two track points of day 1, three days before now.
        recordTrack(59.4, now - 3 * 86400000L - 60000, 2, 1);
        travelManager.writeCacheToDB();

        // the camera's file in the album, its copy to send, with the EXIF GPSService writes
        File album = new File(TravelManager.getPhotoAlbumPath(app, travel));
        album.mkdirs();
        File photo = new File(album, "photo_1.jpg");
        // A 1200 × 800 image; the ToSend copy below is resized to 600 wide.
        Bitmap bitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, TravelManager.GPS.convert(-33.8568));
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, TravelManager.GPS.latitudeRef(-33.8568));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, TravelManager.GPS.convert(151.2153));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, TravelManager.GPS.longitudeRef(151.2153));
        // Orientation is set to a 90° rotation, so the image is to be shown turned.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        File toSend = new File(travelManager.getTravelPath(travel.getId()) + "/ToSend", photo.getName());
        toSend.getParentFile().mkdirs();
        // The copy to send is expected to keep the album photo's EXIF, both the position and the
        // rotation, at width 600.
        TravelManager.resizeImageFileMainThread(app, photo, toSend, 600);
        // PhotoActivity's copy for posting is turned upright and has no EXIF of its own
        File post = new File(app.getFilesDir(), "post.jpg");
        try (FileOutputStream out = new FileOutputStream(post)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The false argument leaves out the orientation, while the position is still copied, as
        // the checks below show.
        TravelManager.copyExif(photo.getAbsolutePath(), post.getAbsolutePath(), false);

        double[] latLong = new ExifInterface(toSend.getAbsolutePath()).getLatLong();
        assertEquals(-33.8568, latLong[0], 1e-4);
        assertEquals(151.2153, latLong[1], 1e-4);
        try (FileInputStream in = new FileInputStream(toSend)) {
            assertEquals(600, BitmapFactory.decodeStream(in).getWidth());
        }
        assertEquals(90, new ExifInterface(toSend.getAbsolutePath()).getRotationDegrees());
        // the post copy is already upright: no orientation copied
        assertEquals(0, new ExifInterface(post.getAbsolutePath()).getRotationDegrees());
        assertEquals(-33.8568, new ExifInterface(post.getAbsolutePath()).getLatLong()[0], 1e-4);

        // an imported photo taken after the track, on another day: a new day, ending the travel
        TravelManager.TravelPoint point = new TravelManager.TravelPoint();
        point.setLatitude(-33.8568);
        point.setLongitude(151.2153);
        point.setUnixtime(now / 1000);
        point.setImageFile(photo.getName());
        // The thumbnail is built from the 600 × 400 copy to send.
        point.setThumbnail(TravelManager.bitmapToString(TravelManager.getBitmap(app, toSend.getAbsolutePath())));
        point.setPointType(3);
        // The photo's time, three days after the track, is placed in a new day 2 with endDay set.
        TravelManager.PointPosition position = travelManager.findChildCode(point.getUnixtime(), travel.getId());
        assertEquals(2, position.childCode);
        assertTrue(position.endDay);
        point.setChildCode(position.childCode);
        travelManager.createPointFromPhoto(point, travel.getId(), position.endDay);

        assertEquals(2, travelManager.getTrackById(travel.getId(), 2).size());
        TravelManager.TravelPoint stored = travelManager.getPointsById(travel.getId()).get(0);
        assertEquals(photo, travelManager.getImageFile(travel, stored));
        assertEquals(TravelManager.getDateFieldFormat(now), stored.getmDate());
        Bitmap thumb = BitmapFactory.decodeByteArray(stored.getThumbnail(), 0, stored.getThumbnail().length);
        // 600x400 turned upright and made a thumbnail
        assertEquals(256, thumb.getHeight());
        assertEquals(171, thumb.getWidth());
        // the same photo imported again is known by its time
        assertEquals(1, travelManager.checkPoint(new ArrayList<>(Arrays.asList(now / 1000, now / 1000 - 5)), travel.getId()).size());
    }

    @Test
    public void searchFindsTheDayInTheZone() throws Exception {
        TravelManager.Travel travel = currentTravel("Islands");
        long now = System.currentTimeMillis();
        // Day 1 lies two days back at latitude 58.0, and day 2 is a minute back at latitude 60.0.
        recordTrack(58.0, now - 2 * 86400000L, 3, 1);
        travelManager.writeCacheToDB();
        recordTrack(60.0, now - 60000, 3, 2);
        travelManager.writeCacheToDB();
        assertEquals(2, travelManager.getChildCodeById(travel.getId()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Polygon zone = new Polygon();
        // The zone spans latitudes 59.9 to 60.1 and longitudes 23.9 to 24.1. It holds day 2's
        // points (60.000 to 60.002 at 24.0) but not day 1's.
        zone.setPoints(Arrays.asList(new GeoPoint(59.9, 23.9), new GeoPoint(59.9, 24.1), new GeoPoint(60.1, 24.1),
                new GeoPoint(60.1, 23.9)));
        // One days map is added per completed search, so the size counts the searches finished.
        List<HashMap<Integer, ArrayList<Integer>>> found = new ArrayList<>();
        TravelManager.OnSearchListener listener = new TravelManager.OnSearchListener() {
            @Override
            public void OnProgress(int n, int total) {
            }

            @Override
            public void OnSearchComplete(ArrayList<TravelManager.Travel> travels, HashMap<Integer, ArrayList<Integer>> days) {
                found.add(days);
            }
        };
        // With the flags true and false, day 2 is found in the zone.
        travelManager.searchTravel(activity, zone, "", "", "", true, false, listener);
        PlatformStandIn.idleUntil(() -> found.size() == 1);
        assertEquals(Arrays.asList(2), found.get(0).get(travel.getId()));

        // only the points, and there are none there; then by name alone, both days
        travelManager.searchTravel(activity, zone, "", "", "", false, true, listener);
        PlatformStandIn.idleUntil(() -> found.size() == 2);
        assertTrue(found.get(1).isEmpty());
        // An empty polygon with the text "isl", which matches "Islands", returns both days.
        travelManager.searchTravel(activity, new Polygon(), "isl", "", "", true, false, listener);
        PlatformStandIn.idleUntil(() -> found.size() == 3);
        assertEquals(Arrays.asList(1, 2), found.get(2).get(travel.getId()));
    }

    @Test
    public void dayOverflowPastTheLimit() {
        TravelManager.Travel travel = currentTravel("Long");
        List<TravelManager.Travel> overflow = new ArrayList<>();
        travelManager.setOnTravelDaysOverflowListener(overflow::add);
        // day 31 recorded yesterday: today is day 32
        TravelManager.TravelPoint point = gpsPoint(59.0, 24.0, System.currentTimeMillis() - 86400000L, 0);
        point.setChildCode(31);
        travelManager.writePoint(point);
        travelManager.writeCacheToDB();
        assertEquals(32, travelManager.getTodayById(travel.getId()));
        travelManager.checkTravelOnDayOverflow();
        // The listener is called once, with the current travel.
        assertEquals(1, overflow.size());
        assertEquals(travel.getId(), overflow.get(0).getId());

        // day 31 today: still within the limit
        TravelManager.TravelPoint today = gpsPoint(59.0, 24.0, System.currentTimeMillis(), 0);
        // gpsPoint assigns today's day, 32; it is forced back to 31.
        assertEquals(32, today.getChildCode());
        today.setChildCode(31);
        travelManager.writePoint(today);
        travelManager.writeCacheToDB();
        travelManager.checkTravelOnDayOverflow();
        // With day 31 today, no second overflow is reported, so the count stays at 1.
        assertEquals(1, overflow.size());
    }

    @Test
    public void premodesAreTheRowsOfTablePremodes() {
        // App_Application's first run seeds four
        ArrayList<TravelManager.Premode> premodes = travelManager.getPremodes();
        // Four premodes are present.
        assertEquals(4, premodes.size());
        // The third premode is looked up again by its id and must be the walking mode, with angle
        // 3, speed 3.0, time 10 and length 50.
        TravelManager.Premode walking = travelManager.getPremodeById(premodes.get(2).getId());
        assertEquals(app.getString(R.string.premode_man), walking.getName());
        assertEquals(3, walking.getAngle());
        assertEquals(3.0, walking.getSpeed(), 0);
        assertEquals(10, walking.getTime());
        assertEquals(50, walking.getLength());
        // an id not in the table: none, GPSService then takes premode 3
        assertNull(travelManager.getPremodeById(999));
        assertFalse(premodes.get(0).getParams().isEmpty());
    }
}
