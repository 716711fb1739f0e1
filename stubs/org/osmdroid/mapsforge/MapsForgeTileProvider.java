// Stand-in for org.osmdroid.mapsforge.MapsForgeTileProvider (osmdroid-mapsforge), dropped from the build with
// MapsForgeTileSource. An osmdroid tile provider whose one module renders the tiles of a MapsForgeTileSource on
// osmdroid's tile threads. The callers pass no filesystem cache (null): rendered tiles stay in the memory cache.
package org.osmdroid.mapsforge;

import android.graphics.drawable.Drawable;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.MapTileIndex;

public class MapsForgeTileProvider extends MapTileProviderArray {

    public MapsForgeTileProvider(IRegisterReceiver pRegisterReceiver, MapsForgeTileSource pTileSource,
                                 IFilesystemCache cacheWriter) {
        super(pTileSource, pRegisterReceiver, new MapTileModuleProviderBase[]{new RenderingModule(pTileSource)});
        pTileSource.addTileRefresher(tile ->
                expireInMemoryCache(MapTileIndex.getTileIndex(tile.zoomLevel, tile.tileX, tile.tileY)));
    }

    private static class RenderingModule extends MapTileModuleProviderBase {

        private MapsForgeTileSource tileSource;

        RenderingModule(MapsForgeTileSource tileSource) {
            super(Configuration.getInstance().getTileFileSystemThreads(),
                    Configuration.getInstance().getTileFileSystemMaxQueueSize());
            this.tileSource = tileSource;
        }

        @Override
        protected String getName() {
            return "MapsforgeTiles Provider";
        }

        @Override
        protected String getThreadGroupName() {
            return "mapsforgetilesprovider";
        }

        @Override
        public TileLoader getTileLoader() {
            return new TileLoader() {
                @Override
                public Drawable loadTile(long pMapTileIndex) {
                    return tileSource.renderTile(pMapTileIndex);
                }
            };
        }

        @Override
        public boolean getUsesDataConnection() {
            return false;
        }

        @Override
        public int getMinimumZoomLevel() {
            return tileSource.getMinimumZoomLevel();
        }

        @Override
        public int getMaximumZoomLevel() {
            return tileSource.getMaximumZoomLevel();
        }

        // the map files go with their tile source: another kind of source has no tiles here
        @Override
        public void setTileSource(ITileSource pTileSource) {
            if (pTileSource instanceof MapsForgeTileSource) {
                tileSource = (MapsForgeTileSource) pTileSource;
            }
        }
    }
}
