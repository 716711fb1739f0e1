package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.lib.customtools.FolderProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.util.MercatorProjection;
import org.osmdroid.bonuspack.clustering.StaticCluster;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapFragmentTest {

    private static final byte ZOOM = 14;
    // the zoom-14 tile around Tallinn, MapFragment's default centre
    private static final int TILE_X = MercatorProjection.longitudeToTileX(24.74539, ZOOM);
    private static final int TILE_Y = MercatorProjection.latitudeToTileY(59.43739, ZOOM);

    @Test
    public void offlineMapFromTheMapsforgeFolderIsRendered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "maps");
        folder.mkdirs();
        Files.write(new File(folder, "tallinn.map").toPath(), tinyMap());

        // Settings → Map, Android 11+: the folder the user picked is a SAF tree, kept as Activity_Settings_Map keeps it;
        // the map layer chosen is the offline one
        Robolectric.setupContentProvider(FolderProvider.class, FolderProvider.AUTHORITY).root = app.getFilesDir();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("map_layer_type", MapFragment.MAP_OFFLINE)
                .putString("mapsforge_folder_tree", DocumentsContract.buildTreeDocumentUri(FolderProvider.AUTHORITY, "maps").toString())
                .putString("pref_mapsforge_folder", folder.getAbsolutePath())
                .commit();

        MapView mapView = openMap(new Bundle());

        // the map view asks for the tile; the provider MapFragment gave it renders it on its own thread
        long index = MapTileIndex.getTileIndex(ZOOM, TILE_X, TILE_Y);
        Drawable tile = mapView.getTileProvider().getMapTile(index);
        // Polls for up to 30 s (300 × 100 ms) while the tile renders off the main thread.
        for (int i = 0; tile == null && i < 300; i++) {
            Thread.sleep(100);
            tile = mapView.getTileProvider().getMapTile(index);
        }
        assertNotNull(tile);
        Bitmap bitmap = ((BitmapDrawable) tile).getBitmap();
        // 128,128 is the tile's centre, inside the lake that spans 64 to 192 of the 256 px. 16,16
        // lies outside it.
        assertColor(0xB5D6F1, bitmap.getPixel(128, 128)); // the lake: osmarender's natural=water
        assertColor(0xF8F8F8, bitmap.getPixel(16, 16));   // the land around it: osmarender's map background
    }

    @Test
    public void pointsCloseTogetherShowAsOneGroup() throws Exception {
        // a travel with a track and three text points as GPSService writes them: two 30 px apart at zoom 16, one 400 px away
        TravelManager travelManager = App_Application.getInstance().getTravelManager();
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName("Cluster test");
        travel.setIsCurrent(TravelManager.TRIP_CURRENT);
        travelManager.addTravel(travel);
        travelManager.invalidate();
        // 360 / (256 × 2^16) ≈ 0.0000215°, so 30 px is about 0.00064° of longitude.
        double px = 360.0 / (256 * Math.pow(2, 16)); // degrees of longitude a pixel at zoom 16
        double[] offsets = {0, 200, 400, 0, 30, 400}; // the track, then the text points
        long time = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 6; i++) {
            TravelManager.TravelPoint point = new TravelManager.TravelPoint();
            point.setChildCode(1);
            point.setPointType(i < 3 ? 0 : 1);
            point.setLatitude(59.43);
            point.setLongitude(24.74 + offsets[i] * px);
            point.setNamePoint(i < 3 ? "" : i < 5 ? "Near" : "Far");
            point.setImageFile("");
            // Unix time in seconds, one minute apart, track first.
            point.setUnixtime(time + i * 60);
            point.setmDate(TravelManager.getDateFieldFormat(System.currentTimeMillis()));
            travelManager.writePoint(point);
        }
        // The points are written to the database before the map opens and loads the travel.
        travelManager.writeCacheToDB();

        // MapFragment with the travel id, as TravelStatActivity and LiveGPSTracker add it
        Bundle args = new Bundle();
        args.putInt("id", travel.getId());
        MapView mapView = openMap(args);
        MapFragment.MyRadiusMarkerClusterer clusterer = null;
        // Up to 50 rounds of 100 ms on the executor and 100 ms on the looper, until the clusterer
        // overlay exists and holds all three points.
        for (int i = 0; i < 50 && (clusterer == null || clusterer.getItems().size() < 3); i++) {
            travelManager.getExecutorService().awaitTermination(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Overlay overlay : mapView.getOverlays())
                if (overlay instanceof MapFragment.MyRadiusMarkerClusterer) clusterer = (MapFragment.MyRadiusMarkerClusterer) overlay;
        }
        assertEquals(3, clusterer.getItems().size());

        // when its zoom to the track has ended, at the zoom MapFragment opens with
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        mapView.getController().setZoom(16.0);
        // Clusters at the current zoom: the points 30 px apart fall together, the one 400 px away
        // stays alone.
        List<StaticCluster> clusters = clusterer.clusterer(mapView);
        assertEquals(2, clusters.size());
        StaticCluster pair = clusters.get(0).getSize() == 2 ? clusters.get(0) : clusters.get(1);
        StaticCluster far = clusters.get(0).getSize() == 2 ? clusters.get(1) : clusters.get(0);
        assertEquals(2, pair.getSize());
        assertEquals(1, far.getSize());
        assertEquals("Far", far.getItem(0).getTitle());

        // a tap on the pair zooms in two steps, where its points show apart
        Point group = mapView.getProjection().toPixels(pair.getItem(0).getPosition(), null);
        // The tap is placed at the pair's pixel position so it hits the group.
        clusterer.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, group.x, group.y, 0), mapView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 16 plus two steps. At zoom 18 the 30 px gap becomes 120 px.
        assertEquals(18.0, mapView.getZoomLevelDouble(), 0.01);
        assertEquals(3, clusterer.clusterer(mapView).size());
    }

    private static MapView openMap(Bundle args) {
        // A plain host activity. commitNow makes the fragment's view exist before it is read
        // below.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MapFragment mapFragment = new MapFragment();
        mapFragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment, "mapfragment").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // map_view is a container, and the MapView is its first child.
        return (MapView) ((ViewGroup) mapFragment.requireView().findViewById(R.id.map_view)).getChildAt(0);
    }

    // mapsforge draws opaque tiles in RGB 565: each channel within a step of it
    private static void assertColor(int expected, int pixel) {
        // Checks blue, green and red only and ignores alpha. 565 keeps 5 or 6 bits a channel, so a
        // channel can be off by up to 7.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(pixel), (expected >> shift) & 0xFF, (pixel >> shift) & 0xFF, 8);
        }
    }

    // A mapsforge binary map (version 3, one sub-file at base zoom 14) covering the tile TILE_X/TILE_Y
    // with one way: a closed rectangle tagged natural=water over the middle half of the tile.
    private static byte[] tinyMap() throws IOException {
        double north = MercatorProjection.tileYToLatitude(TILE_Y, ZOOM);
        double south = MercatorProjection.tileYToLatitude(TILE_Y + 1, ZOOM);
        double west = MercatorProjection.tileXToLongitude(TILE_X, ZOOM);
        double east = MercatorProjection.tileXToLongitude(TILE_X + 1, ZOOM);

        // the way, coordinates in microdegrees: the first relative to the tile's top left corner, the rest to the one before
        int[][] nodes = {
                {micro(north - (north - south) / 4), micro(west + (east - west) / 4)},
                {micro(north - (north - south) / 4), micro(east - (east - west) / 4)},
                {micro(south + (north - south) / 4), micro(east - (east - west) / 4)},
                {micro(south + (north - south) / 4), micro(west + (east - west) / 4)},
                {micro(north - (north - south) / 4), micro(west + (east - west) / 4)}};
        ByteArrayOutputStream way = new ByteArrayOutputStream();
        way.write(0xFF);
        way.write(0xFF);                       // sub-tile bitmask: all
        way.write(0x51);                       // layer 5, one tag
        writeUnsigned(way, 0);                 // tag 0: natural=water
        way.write(0);                          // no name, one data block, single-delta coordinates
        writeUnsigned(way, 1);                 // one coordinate block
        writeUnsigned(way, nodes.length);
        // Latitude comes before longitude. The first delta is negative because the node lies south
        // of the tile's top.
        writeSigned(way, nodes[0][0] - micro(north));
        writeSigned(way, nodes[0][1] - micro(west));
        for (int i = 1; i < nodes.length; i++) {
            writeSigned(way, nodes[i][0] - nodes[i - 1][0]);
            writeSigned(way, nodes[i][1] - nodes[i - 1][1]);
        }

        ByteArrayOutputStream subFile = new ByteArrayOutputStream();
        subFile.write(new byte[]{0, 0, 0, 0, 5}); // the one block's index entry: it starts after the 5 index bytes
        writeUnsigned(subFile, 0);             // zoom table, zoom 14: no POIs,
        writeUnsigned(subFile, 1);             // one way
        writeUnsigned(subFile, 0);             // the first way follows at once
        // The way's byte length goes before the way itself.
        writeUnsigned(subFile, way.size());
        way.writeTo(subFile);

        // Measured with placeholder sizes. The two size fields are fixed-width longs, so the
        // length does not depend on their values. The 24 are the 20 bytes of the magic text and
        // the 4-byte length.
        int headerLength = 24 + header(0, 0, north, south, west, east).length;
        // The file is the 24 bytes, the header and the sub-file, and the sub-file starts right
        // after the header.
        byte[] header = header(headerLength + subFile.size(), headerLength, north, south, west, east);
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(map);
        out.write("mapsforge binary OSM".getBytes(StandardCharsets.UTF_8));
        out.writeInt(header.length);
        out.write(header);
        subFile.writeTo(out);
        return map.toByteArray();
    }

    private static byte[] header(long fileSize, long subFileStart, double north, double south, double west, double east) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(3);                       // file version
        out.writeLong(fileSize);
        out.writeLong(1600000000000L);         // map date
        // Stored as south, west, north, east in microdegrees.
        out.writeInt(micro(south) + 1);        // bounding box, just inside the tile
        out.writeInt(micro(west) + 1);
        out.writeInt(micro(north) - 1);
        out.writeInt(micro(east) - 1);
        out.writeShort(256);                   // tile size
        // Written to bytes past the DataOutputStream. That stream does not buffer, so the order
        // stays as written.
        writeString(bytes, "Mercator");
        out.writeByte(0);                      // no optional fields
        out.writeShort(0);                     // POI tags
        out.writeShort(1);                     // way tags
        writeString(bytes, "natural=water");
        out.writeByte(1);                      // one sub-file:
        out.writeByte(ZOOM);                   // base zoom
        out.writeByte(ZOOM);                   // minimum and maximum zoom
        out.writeByte(ZOOM);
        out.writeLong(subFileStart);
        // The sub-file runs to the end of the file.
        out.writeLong(fileSize - subFileStart);
        return bytes.toByteArray();
    }

    private static int micro(double degrees) {
        // Rounded to the nearest microdegree, e.g. 24.7453915 gives 24745392.
        return (int) Math.round(degrees * 1000000);
    }

    // variable byte encoding: 7 bits a byte, low bits first, the high bit set on all bytes but the last
    private static void writeUnsigned(ByteArrayOutputStream out, int value) {
        // Example: 300 is written as 0xAC 0x02. Only values of 0 and up are passed.
        while (value > 0x7F) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    // the same, with 6 bits and the sign (0x40) in the last byte
    private static void writeSigned(ByteArrayOutputStream out, int value) {
        int magnitude = Math.abs(value);
        while (magnitude > 0x3F) {
            out.write((magnitude & 0x7F) | 0x80);
            magnitude >>>= 7;
        }
        out.write(magnitude | (value < 0 ? 0x40 : 0));
    }

    private static void writeString(ByteArrayOutputStream out, String s) {
        byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
        // The byte length goes first, then the UTF-8 bytes.
        writeUnsigned(out, utf8.length);
        out.write(utf8, 0, utf8.length);
    }
}
