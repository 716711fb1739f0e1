/*
 * Runs FileManagerImpl.PackInZip on a temporary track folder, and then the send of the packed zip
 * through HTTPThreadImpl. The first two tests check which files go into the next ToSend zip, how
 * it is named, and that the packed files leave the folder. The third confirms an account through
 * PlatformStandIn and chooses sending by length with an empty length. It then checks that the zip
 * moves from ToSend into Sended/Unsorted.
 */
package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.lib.customtools.PlatformStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackInZipTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void packsTheTrackFolderIntoTheNextZipToSend() throws IOException {
        File dir = tmp.getRoot();
        new File(dir, "ToSend").mkdir();
        // An existing track1.zip makes track2.zip the next name, as asserted below.
        write(dir, "ToSend/track1.zip", "sent before");
        // A minimal one-point track. The assertion shows it is stored in the zip as track.kml, not
        // under its own name.
        write(dir, "day.kml", "<kml><Placemark><LineString><coordinates>\n30.31,59.93,12.0\n</coordinates></LineString></Placemark></kml>");
        write(dir, "group.txt", "1");
        write(dir, "points.wpt", "wpt");
        write(dir, "photo.jpg", "jpg");
        write(dir, "photo.txt", "description");

        // The folder path is passed with a trailing separator.
        boolean packed = new FileManagerImpl(RuntimeEnvironment.getApplication(), dir.getAbsolutePath() + "/").PackInZip();

        assertTrue(packed);
        assertEquals(new HashSet<>(Arrays.asList("track.kml", "group.txt", "points.wpt", "photo.jpg", "photo.txt")),
                namesIn(new File(dir, "ToSend/track2.zip")));
        // the packed files leave the folder
        assertEquals(Arrays.asList("ToSend"), Arrays.asList(dir.list()));
    }

    @Test
    public void photosOfAFolderWithoutWaypointsGoIntoTheZipBeforeTheyLeave() throws IOException {
        // With nothing in ToSend yet, the zip is named track1.zip, and it has no .wpt entry.
        File dir = tmp.getRoot();
        new File(dir, "ToSend").mkdir();
        write(dir, "day.kml", "<kml><Placemark><LineString><coordinates>\n30.31,59.93,12.0\n</coordinates></LineString></Placemark></kml>");
        write(dir, "photo.jpg", "jpg");
        write(dir, "photo.txt", "description");

        assertTrue(new FileManagerImpl(RuntimeEnvironment.getApplication(), dir.getAbsolutePath() + "/").PackInZip());

        assertEquals(new HashSet<>(Arrays.asList("track.kml", "photo.jpg", "photo.txt")), namesIn(new File(dir, "ToSend/track1.zip")));
    }

    @Test
    public void theZipIsSentWhenSendingByLengthHasNoLengthSet() throws Exception {
        PlatformStandIn.awaitUp();
        Application app = RuntimeEnvironment.getApplication();
        // The nanoTime suffix gives each run a fresh login, so confirmedAccount never meets an
        // account from an earlier run.
        String login = "zip" + System.nanoTime();
        PlatformStandIn.confirmedAccount(app, login, "secret1");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The case under test: the send type is by length, but the length parameter is an empty
        // string.
        prefs.edit().putString("pref_lgt_login", login).putString("pref_lgt_passwd", "secret1")
                .putString("prefs_app_folder", tmp.getRoot().getAbsolutePath())
                .putString(app.getString(R.string.pref_sendtype), app.getString(R.string.pref_sndtype_length))
                .putString(app.getString(R.string.pref_sendparam), "")
                .commit();
        // the battery state a device always has
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        // Tracks is created inside the folder that prefs_app_folder points to.
        File dir = tmp.newFolder("Tracks");
        new File(dir, "ToSend").mkdir();
        write(dir, "day.kml", "<kml><Placemark><LineString><coordinates>\n30.31,59.93,12.0\n</coordinates></LineString></Placemark></kml>");
        FileManagerImpl filemanager = new FileManagerImpl(app, dir.getAbsolutePath() + "/");
        // Leaves ToSend/track1.zip for the send thread. The result is not checked here, because
        // the first test covers it.
        filemanager.PackInZip();

        // MainFragment's send thread
        new HTTPThreadImpl(prefs, app.getResources(), dir.getAbsolutePath() + "/", filemanager, app, 2).run();

        // run() was called directly on the test thread, so the send has finished by now: ToSend is
        // empty and exactly one file is in Sended/Unsorted.
        assertEquals(Arrays.asList(), Arrays.asList(new File(dir, "ToSend").list()));
        assertEquals(1, new File(dir, "Sended/Unsorted").list().length);
    }

    /**
     * Entry names go into a set, so the assertions ignore the order of entries in the zip.
     */
    private static Set<String> namesIn(File zipFile) throws IOException {
        Set<String> names = new HashSet<>();
        try (ZipFile zip = new ZipFile(zipFile)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) names.add(entry.getName());
        }
        return names;
    }

    /**
     * Writes UTF-8 text, replacing any existing file. The parent folder must exist, which is why
     * ToSend is made first.
     */
    private static void write(File dir, String name, String text) throws IOException {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
