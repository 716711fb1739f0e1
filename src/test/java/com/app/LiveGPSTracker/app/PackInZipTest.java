/*
 * Packs a track folder's files into the next numbered zip in its ToSend subfolder through
 * FileManagerImpl.PackInZip, run under Robolectric for an application context. Each test lays out
 * files in a fresh temporary folder, calls PackInZip once and reads the resulting archive's entry
 * names back. The first test also checks that the packed files leave the folder.
 */
package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
    /**
     * Gives each test its own empty root folder, removed afterwards, so a zip numbered by one test
     * never affects the other.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void packsTheTrackFolderIntoTheNextZipToSend() throws IOException {
        File dir = tmp.getRoot();
        new File(dir, "ToSend").mkdir();
        write(dir, "ToSend/track1.zip", "sent before");
        write(dir, "day.kml", "<kml><Placemark><LineString><coordinates>\n30.31,59.93,12.0\n</coordinates></LineString></Placemark></kml>");
        write(dir, "group.txt", "1");
        write(dir, "points.wpt", "wpt");
        write(dir, "photo.jpg", "jpg");
        write(dir, "photo.txt", "description");

        // ToSend already holds track1.zip, so the next archive is track2.zip, and day.kml is
        // stored in it as track.kml.
        boolean packed = new FileManagerImpl(RuntimeEnvironment.getApplication(), dir.getAbsolutePath() + "/").PackInZip();

        assertTrue(packed);
        assertEquals(new HashSet<>(Arrays.asList("track.kml", "group.txt", "points.wpt", "photo.jpg", "photo.txt")),
                namesIn(new File(dir, "ToSend/track2.zip")));
        // the packed files leave the folder
        assertEquals(Arrays.asList("ToSend"), Arrays.asList(dir.list()));
    }

    @Test
    public void photosOfAFolderWithoutWaypointsGoIntoTheZipBeforeTheyLeave() throws IOException {
        File dir = tmp.getRoot();
        new File(dir, "ToSend").mkdir();
        write(dir, "day.kml", "<kml><Placemark><LineString><coordinates>\n30.31,59.93,12.0\n</coordinates></LineString></Placemark></kml>");
        write(dir, "photo.jpg", "jpg");
        write(dir, "photo.txt", "description");

        assertTrue(new FileManagerImpl(RuntimeEnvironment.getApplication(), dir.getAbsolutePath() + "/").PackInZip());

        // With no earlier zip in ToSend the numbering starts at track1.zip, and the photo and its
        // text are packed even though no .wpt file exists.
        assertEquals(new HashSet<>(Arrays.asList("track.kml", "photo.jpg", "photo.txt")), namesIn(new File(dir, "ToSend/track1.zip")));
    }

    /**
     * Collecting entry names into a set makes the assertions ignore the order of entries in the
     * archive.
     */
    private static Set<String> namesIn(File zipFile) throws IOException {
        Set<String> names = new HashSet<>();
        try (ZipFile zip = new ZipFile(zipFile)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) names.add(entry.getName());
        }
        return names;
    }

    /**
     * Files.write creates or truncates the file but not its parent, which is why ToSend is made
     * before track1.zip is written into it.
     */
    private static void write(File dir, String name, String text) throws IOException {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
