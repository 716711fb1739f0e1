package org.osmdroid.mapsforge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsForgeTileProviderTest {

    private static final byte ZOOM = 14;
    // the zoom-14 tile around Tallinn, MapFragment's default centre
    private static final int TILE_X = MercatorProjection.longitudeToTileX(24.74539, ZOOM);
    private static final int TILE_Y = MercatorProjection.latitudeToTileY(59.43739, ZOOM);

    @Test
    public void rendersATileOfAnOfflineMapAsMapFragmentLoadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "tiny.map");
        Files.write(file.toPath(), tinyMap());

        // MapFragment.initMap, MAP_OFFLINE with a SAF folder: the .map files opened as streams. Its theme,
        // AssetsRenderTheme(assets, "mapsforge/", "osmarender.xml"), is mapsforge's osmarender, which the app's
        // assets do not hold yet: here the same theme as mapsforge-themes ships it.
        AndroidGraphicFactory.createInstance(app);
        XmlRenderTheme renderTheme = InternalRenderTheme.OSMARENDER;
        ArrayList<MapFile> mapFiles = new ArrayList<>();
        mapFiles.add(new MapFile((FileInputStream) app.getContentResolver().openInputStream(Uri.fromFile(file))));
        MapsForgeTileSource tileSource = MapsForgeTileSource.createFromFiles(mapFiles.toArray(new MapFile[mapFiles.size()]), renderTheme, "osmarender.xml");
        MapsForgeTileProvider forgeTileProvider = new MapsForgeTileProvider(new SimpleRegisterReceiver(app), tileSource, null);
        forgeTileProvider.clearTileCache();
        MapView mapView = new MapView(app);
        mapView.setTileProvider(forgeTileProvider);

        // the map view asks for the tile; the provider renders it on its own thread into its cache
        long index = MapTileIndex.getTileIndex(ZOOM, TILE_X, TILE_Y);
        Drawable tile = forgeTileProvider.getMapTile(index);
        for (int i = 0; tile == null && i < 300; i++) {
            Thread.sleep(100);
            tile = forgeTileProvider.getMapTile(index);
        }
        assertNotNull(tile);
        Bitmap bitmap = ((BitmapDrawable) tile).getBitmap();
        assertEquals(256, bitmap.getWidth());
        assertColor(0xB5D6F1, bitmap.getPixel(128, 128)); // the lake: osmarender's natural=water
        assertColor(0xF8F8F8, bitmap.getPixel(16, 16));   // the land around it: osmarender's map background

        // a tile no map file covers has nothing to draw
        assertNull(tileSource.renderTile(MapTileIndex.getTileIndex(ZOOM, TILE_X + 5, TILE_Y)));
    }

    // mapsforge draws opaque tiles in RGB 565: each channel within a step of it
    private static void assertColor(int expected, int pixel) {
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
        writeUnsigned(subFile, way.size());
        way.writeTo(subFile);

        int headerLength = 24 + header(0, 0, north, south, west, east).length;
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
        out.writeInt(micro(south) + 1);        // bounding box, just inside the tile
        out.writeInt(micro(west) + 1);
        out.writeInt(micro(north) - 1);
        out.writeInt(micro(east) - 1);
        out.writeShort(256);                   // tile size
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
        out.writeLong(fileSize - subFileStart);
        return bytes.toByteArray();
    }

    private static int micro(double degrees) {
        return (int) Math.round(degrees * 1000000);
    }

    // variable byte encoding: 7 bits a byte, low bits first, the high bit set on all bytes but the last
    private static void writeUnsigned(ByteArrayOutputStream out, int value) {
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
        writeUnsigned(out, utf8.length);
        out.write(utf8, 0, utf8.length);
    }
}
