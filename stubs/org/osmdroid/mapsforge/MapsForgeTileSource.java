// Stand-in for org.osmdroid.mapsforge.MapsForgeTileSource (osmdroid-mapsforge), dropped from the build: no served
// version has createFromFiles(MapFile[], XmlRenderTheme, String), which MapFragment, SearchActivity and
// TrackEditActivity call with MapFile objects opened from SAF streams. As in osmdroid-mapsforge 6.1.18, it renders
// each osmdroid tile from the given map files with mapsforge's DirectRenderer, AndroidGraphicFactory and the render
// theme (osmarender when the caller has none). Callers call AndroidGraphicFactory.createInstance first.
package org.osmdroid.mapsforge;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.core.model.Tile;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.renderer.DirectRenderer;
import org.mapsforge.map.layer.renderer.RendererJob;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.rendertheme.rule.RenderThemeFuture;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.MapTileIndex;

import java.io.File;

public class MapsForgeTileSource extends BitmapTileSourceBase {

    private static final int MIN_ZOOM = 3;
    private static final int MAX_ZOOM = 29;
    private static final int TILE_SIZE_PIXELS = 256;

    private final DisplayModel model = new DisplayModel();
    private final MultiMapDataStore mapDatabase = new MultiMapDataStore(MultiMapDataStore.DataPolicy.RETURN_ALL);
    private final RenderThemeFuture theme;
    private final DirectRenderer renderer;

    protected MapsForgeTileSource(String name, MapFile[] mapFiles, XmlRenderTheme xmlRenderTheme) {
        super(name, MIN_ZOOM, MAX_ZOOM, TILE_SIZE_PIXELS, ".png", "© OpenStreetMap contributors");
        for (MapFile mapFile : mapFiles) {
            mapDatabase.addMapDataStore(mapFile, false, false);
        }
        renderer = new DirectRenderer(mapDatabase, AndroidGraphicFactory.INSTANCE, true, null);
        model.setFixedTileSize(TILE_SIZE_PIXELS);
        theme = new RenderThemeFuture(AndroidGraphicFactory.INSTANCE,
                xmlRenderTheme != null ? xmlRenderTheme : InternalRenderTheme.OSMARENDER, model);
        new Thread(theme).start();
    }

    public static MapsForgeTileSource createFromFiles(MapFile[] mapFiles, XmlRenderTheme theme, String themeName) {
        return new MapsForgeTileSource(themeName, mapFiles, theme);
    }

    // a file that is no map file throws MapFileException (a RuntimeException), which the callers catch
    public static MapsForgeTileSource createFromFiles(File[] files, XmlRenderTheme theme, String themeName) {
        MapFile[] mapFiles = new MapFile[files.length];
        for (int i = 0; i < files.length; i++) {
            mapFiles[i] = new MapFile(files[i]);
        }
        return createFromFiles(mapFiles, theme, themeName);
    }

    // null where no map file covers the tile
    public synchronized Drawable renderTile(long pMapTileIndex) {
        Tile tile = new Tile(MapTileIndex.getX(pMapTileIndex), MapTileIndex.getY(pMapTileIndex),
                (byte) MapTileIndex.getZoom(pMapTileIndex), TILE_SIZE_PIXELS);
        RendererJob job = new RendererJob(tile, mapDatabase, theme, model,
                DisplayModel.getDefaultUserScaleFactor(), false, false);
        TileBitmap bitmap = renderer.executeJob(job);
        return bitmap == null ? null : new BitmapDrawable(AndroidGraphicFactory.getBitmap(bitmap));
    }

    // told when labels drawn on a tile reach into a neighbour already drawn, which must then be drawn again
    public void addTileRefresher(DirectRenderer.TileRefresher tileRefresher) {
        renderer.addTileRefresher(tileRefresher);
    }
}
