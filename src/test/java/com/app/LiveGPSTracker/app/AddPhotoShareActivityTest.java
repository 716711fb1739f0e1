/*
 * Hands photos from a fake gallery app to AddPhotoShareActivity and checks how they are imported
 * into travels. The Gallery provider serves green JPEGs that sharedPhoto writes into DCIM with a
 * chosen EXIF time and, optionally, GPS. Their content Uris are sent through an intent that is
 * resolved the way a share sheet would resolve it. recordedTravel first builds a current travel
 * with a five-point track, so each photo's time falls inside or just after it. Gallery.photos is
 * static and shared by the helper and the provider: a Uri's last path segment is the photo's index
 * in that list.
 */
package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.app.LiveGPSTracker.R;
import com.lib.customtools.PlatformStandIn;
import com.lib.customtools.SandboxStatics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Photos shared from another app (ACTION_SEND / ACTION_SEND_MULTIPLE) become photo points of a travel */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddPhotoShareActivityTest {

    /**
     * Authority that setUp registers Gallery under and that every Uri from sharedPhoto uses. The
     * activity therefore reads the photo through another app's provider rather than from a path it
     * was given.
     */
    private static final String GALLERY = "com.example.gallery";

    /** the sharing app's provider, a gallery with MediaStore's columns (others null) and the file's bytes */
    public static class Gallery extends ContentProvider {
        static final List<File> photos = new ArrayList<>();

        /**
         * Parses the last path segment as an index into photos. A segment that is not a number
         * throws NumberFormatException, and an index past the end throws
         * IndexOutOfBoundsException.
         */
        private File photo(Uri uri) {
            return photos.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            File photo = photo(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns.MIME_TYPE:
                        row[i] = "image/jpeg";
                        break;
                    case MediaStore.MediaColumns.DISPLAY_NAME:
                        row[i] = photo.getName();
                        break;
                    case MediaStore.Images.Media.DATA:
                        // The real absolute path in DCIM, so the file behind the Uri can also be
                        // reached by path.
                        row[i] = photo.getAbsolutePath();
                        break;
                    case MediaStore.MediaColumns.SIZE:
                        row[i] = photo.length();
                        break;
                    default:
                        row[i] = null;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Ignores the mode and opens the file read-only. The JPEG bytes and their EXIF reach
            // the activity through this descriptor.
            return ParcelFileDescriptor.open(photo(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports the same type as the MIME_TYPE column, so the type matches the
            // image/jpeg set on the shared intents.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The sharing app's provider is only ever read, so insert, delete and update store
            // nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    /**
     * The manager from App_Application's singleton, used both to build travels and to read back
     * what the import stored.
     */
    private TravelManager travelManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        travelManager = App_Application.getInstance().getTravelManager();
        // Clearing the list before any photo is added makes Uri indices start at 0 in every test.
        // The provider is then registered so that resolver calls for the GALLERY authority reach
        // it.
        Gallery.photos.clear();
        Robolectric.buildContentProvider(Gallery.class).create(GALLERY);
    }

    @BeforeClass
    public static void forgetEarlierApp() throws Exception {
        // The same reset leaveApp runs after each test, here also done once before the first test.
        SandboxStatics.forgetEarlierApp();
    }

    @After
    public void leaveApp() throws Exception {
        forgetEarlierApp();
    }

    /** a camera JPEG in DCIM shared as the gallery's Uri, taken at 35 m; lat/lon 0 means no GPS in its EXIF */
    private Uri sharedPhoto(String name, double lat, double lon, long takenSeconds) throws Exception {
        // The public DCIM folder, where a camera would put its photos; mkdirs lets the write below
        // succeed on a fresh storage.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File photo = new File(dcim, name);
        // A plain 800×600 bitmap compressed at quality 90, so the file is a real JPEG that can be
        // decoded and thumbnailed.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The EXIF time is written in UTC with an offset of +00:00, so it reads back as
        // takenSeconds whatever the default time zone is. For example, start + 150 is what the
        // imported point's unixtime is asserted to equal.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, format.format(new Date(takenSeconds * 1000L)));
        exif.setAttribute(ExifInterface.TAG_OFFSET_TIME, "+00:00");
        // A latitude of 0 is the flag for "no GPS": lon is then ignored and no position or
        // altitude is written. The Screenshot photo of the second test relies on this.
        if (lat != 0) {
            exif.setLatLong(lat, lon);
            exif.setAltitude(35);
        }
        // Rewrites the file with the tags before the provider can serve it.
        exif.saveAttributes();
        Gallery.photos.add(photo);
        // The index is that of the photo just added: the first photo of a test becomes /photos/0,
        // the second /photos/1.
        return Uri.parse("content://" + GALLERY + "/photos/" + (Gallery.photos.size() - 1));
    }

    /** the current travel with a track recorded every minute from the given time (s) */
    private TravelManager.Travel recordedTravel(String name, long start) {
        // A new travel marked as current and stored locally under the last site id, so the
        // activity lists it after the "new travel" entry.
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName(name);
        travel.setSiteId(travelManager.getLastSiteId());
        travel.setIsCurrent(TravelManager.TRIP_CURRENT);
        travelManager.addLocalTravel(travel);
        // Five fixes one minute apart, at start to start + 240 s, moving north from 59.430 to
        // 59.434. A photo at start + 150 falls between the third and the fourth fix.
        for (int i = 0; i < 5; i++) {
            TravelManager.TravelPoint point = new TravelManager.TravelPoint();
            // Child code 1, the value the first test also expects on the imported photo point.
            point.setChildCode(1);
            point.setLatitude(59.43 + i * 0.001);
            point.setLongitude(24.75);
            point.setUnixtime(start + i * 60);
            point.setmDate(TravelManager.getDateFieldFormat((start + i * 60) * 1000L));
            point.setmTime(TravelManager.getTimeFieldFormat((start + i * 60) * 1000L));
            travelManager.writePoint(point);
        }
        // Flushes the points just written so that they are in the database before the activity is
        // started.
        travelManager.writeCacheToDB();
        // Returns the travel as the manager now reports it; the tests read points by its getId.
        return travelManager.getCurrentTravel();
    }

    /** what the share sheet does: the app whose activity takes the intent gets it, with a read grant on the Uris */
    private AddPhotoShareActivity share(Intent intent) {
        // The read grant a share sheet adds. Gallery checks no permission, but the activity
        // receives the flag as it would on a device.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Resolving through the package manager tests the manifest's intent filter. Exactly one
        // activity, AddPhotoShareActivity, must accept this action and type; no match or a second
        // match fails here.
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, targets.size());
        assertEquals(AddPhotoShareActivity.class.getName(), targets.get(0).activityInfo.name);
        // The intent is made explicit only after it has been resolved, so Robolectric can build
        // that activity with it.
        intent.setClassName(app, targets.get(0).activityInfo.name);
        AddPhotoShareActivity activity = Robolectric.buildActivity(AddPhotoShareActivity.class, intent).setup().get();
        // Runs the work the activity posted while starting, so the list and any dialog exist
        // before the test looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String caption(Dialog dialog) {
        // Gives null when no dialog exists yet or the latest dialog has no caption_text. This lets
        // the wait conditions compare captions while other dialogs are on screen.
        TextView caption = dialog == null ? null : dialog.findViewById(R.id.caption_text);
        return caption == null ? null : caption.getText().toString();
    }

    @Test
    public void sharedPhotoBecomesPointOfChosenTravel() throws Exception {
        // The permission Android requires before an app can read GPS data from the EXIF of shared
        // media.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
        // The track starts ten minutes ago, so the track (start to start + 240) and both photo
        // times lie in the past.
        long start = System.currentTimeMillis() / 1000 - 600;
        TravelManager.Travel travel = recordedTravel("Old Town", start);
        Uri uri = sharedPhoto("IMG_0001.jpg", 59.4372, 24.7453, start + 150);

        AddPhotoShareActivity activity = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri));

        // the list: "new imported travel" first, then the current travel; the user picks the travel
        RecyclerView list = activity.findViewById(R.id.travel_recycle);
        // Position 0 is the "new imported travel" entry and position 1 is Old Town, the only
        // recorded travel.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder item = list.findViewHolderForAdapterPosition(1);
        assertEquals("Old Town", ((TextView) item.itemView.findViewById(R.id.textview_caption)).getText().toString());
        item.itemView.findViewById(R.id.card_view).performClick();
        // kept on the phone only: not sent to the server
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.send_check)).setChecked(false);
        // With sending unchecked, apply starts the import, which finishes after this click
        // returns.
        dialog.findViewById(R.id.apply_button).performClick();

        String done = app.getString(R.string.import_complete, "Old Town");
        // The condition holds only once the latest dialog's caption is the completion text naming
        // Old Town, which is the point at which the stored point can be read.
        PlatformStandIn.idleUntil(() -> done.equals(caption(ShadowDialog.getLatestDialog())));
        // The first point listed for the travel must be the photo's own point. It has type 3, its
        // position and 35 m altitude come from the EXIF, its time is the EXIF time start + 150,
        // and its child code is 1, the same as the track's fixes.
        TravelManager.TravelPoint point = travelManager.getPointsById(travel.getId()).get(0);
        assertEquals(3, point.getPointType());
        assertEquals(59.4372, point.getLatitude(), 1e-5);
        assertEquals(24.7453, point.getLongitude(), 1e-5);
        assertEquals(35, point.getAltitude(), 1e-5);
        assertEquals(start + 150, point.getUnixtime());
        assertEquals(1, point.getChildCode());
        // the photo is copied into the travel's album with its EXIF, its copy to send in ToSend
        File album = new File(TravelManager.getPhotoAlbumPath(app, travel), "IMG_0001.jpg");
        // The album copy keeps the shared file's name, and getImageFile resolves the point to
        // exactly that file.
        assertEquals(album, travelManager.getImageFile(travel, point));
        // The copy still carries the EXIF, so the latitude reads back from the album file.
        assertEquals(59.4372, new ExifInterface(album.getAbsolutePath()).getLatLong()[0], 1e-5);
        assertTrue(new File(travelManager.getTravelPath(travel.getId()) + "/ToSend", "IMG_0001.jpg").exists());
        assertTrue(point.getThumbnail().length > 0);

        // a second photo into "a new travel": the new travel becomes the current one and takes the photo
        Uri second = sharedPhoto("IMG_0002.jpg", 59.44, 24.75, start + 250);
        activity = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, second));
        // The completion dialog of the first import is still the latest one. Remembering it makes
        // the wait below require a newer dialog with a caption.
        Dialog before = ShadowDialog.getLatestDialog();
        ((RecyclerView) activity.findViewById(R.id.travel_recycle)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.card_view).performClick();
        PlatformStandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != before && caption(ShadowDialog.getLatestDialog()) != null);
        assertEquals(2, travelManager.getTravelsCount());
        TravelManager.Travel created = travelManager.getCurrentTravel();
        // The current travel is now the new one and not Old Town.
        assertNotEquals(travel.getId(), created.getId());
        assertEquals(59.44, travelManager.getPointsById(created.getId()).get(0).getLatitude(), 1e-5);
        // the completion names the new travel; with nothing to publish "Close" ends the screen
        Dialog complete = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.import_complete, created.getTravelName()), caption(complete));
        // The completion's button, here labelled Close because nothing is left to publish; the
        // click finishes the activity.
        complete.findViewById(R.id.apply_btn_dlg).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoWithoutGpsAndKnownPhotoAreNotImported() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
        long start = System.currentTimeMillis() / 1000 - 600;
        TravelManager.Travel travel = recordedTravel("Old Town", start);
        // the photo was imported before: its point has the photo's time and place
        TravelManager.TravelPoint known = new TravelManager.TravelPoint();
        known.setLatitude(59.4372);
        known.setLongitude(24.7453);
        known.setUnixtime(start + 150);
        known.setPointType(3);
        known.setChildCode(1);
        travelManager.createPointFromPhoto(known, travel.getId(), false);
        ArrayList<Uri> uris = new ArrayList<>();
        // Latitude 0, so this file has no GPS tags and cannot be placed.
        uris.add(sharedPhoto("Screenshot.jpg", 0, 0, start + 100));
        uris.add(sharedPhoto("IMG_0001.jpg", 59.4372, 24.7453, start + 150));

        // Both Uris go in one ACTION_SEND_MULTIPLE intent as an ArrayList extra.
        AddPhotoShareActivity activity = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));

        // the one without GPS is left out; the user goes on with the other
        Dialog partial = ShadowDialog.getLatestDialog();
        // The warning about the partly unusable selection is shown before any travel is picked.
        assertEquals(app.getString(R.string.bad_part_files_import), caption(partial));
        partial.findViewById(R.id.apply_btn_dlg).performClick();
        RecyclerView list = activity.findViewById(R.id.travel_recycle);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.send_check)).setChecked(false);
        dialog.findViewById(R.id.apply_button).performClick();
        // Unlike the first test, no wait for a caption is needed: one idle is enough for the
        // duplicate message to appear.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.double_point_message), caption(ShadowDialog.getLatestDialog()));
        // Still one point: the known one, with no second copy from the photo.
        assertEquals(1, travelManager.getPointsById(travel.getId()).size());
    }
}
