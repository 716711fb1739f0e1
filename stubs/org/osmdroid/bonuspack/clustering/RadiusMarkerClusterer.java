// Stand-in for org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer (osmdroid bonuspack), which no registry here
// serves. An osmdroid Overlay holding Markers. At each zoom it groups them (see clusterer) and draws a group of one
// as its own marker, a larger group as one marker at its first marker's place: the icon with the count on it.
// Members: those MapFragment.MyRadiusMarkerClusterer and SearchActivity use.
package org.osmdroid.bonuspack.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.Iterator;

public class RadiusMarkerClusterer extends Overlay {

    protected final ArrayList<Marker> mItems = new ArrayList<>();
    protected ArrayList<StaticCluster> mClusters = new ArrayList<>();
    protected int mRadiusInPixels = 100;
    protected Bitmap mClusterIcon;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double mLastZoomLevel = Double.NaN;

    public RadiusMarkerClusterer(Context ctx) {
        super();
        float density = ctx.getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(15 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // the icon until setIcon gives one: a plain circle, as the library has its own
        int size = (int) (40 * density);
        mClusterIcon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        circle.setColor(0xFF3F51B5);
        new Canvas(mClusterIcon).drawCircle(size / 2f, size / 2f, size / 2f, circle);
    }

    public void setRadius(int radius) {
        mRadiusInPixels = radius;
    }

    public void setIcon(Bitmap icon) {
        mClusterIcon = icon;
    }

    public void add(Marker marker) {
        mItems.add(marker);
    }

    public ArrayList<Marker> getItems() {
        return mItems;
    }

    // groups again at the next draw (after the items changed)
    public void invalidate() {
        mLastZoomLevel = Double.NaN;
    }

    // The grouping rule: in the order the markers were added, each group starts at the first marker not yet in a group
    // and takes every other such marker lying within the radius, in screen pixels at the map's current zoom, of it.
    public ArrayList<StaticCluster> clusterer(MapView mapView) {
        Projection projection = mapView.getProjection();
        ArrayList<StaticCluster> clusters = new ArrayList<>();
        ArrayList<Marker> rest = new ArrayList<>(mItems);
        while (!rest.isEmpty()) {
            Marker first = rest.remove(0);
            StaticCluster cluster = new StaticCluster(first.getPosition());
            cluster.add(first);
            long x = projection.getLongPixelXFromLongitude(first.getPosition().getLongitude());
            long y = projection.getLongPixelYFromLatitude(first.getPosition().getLatitude());
            Iterator<Marker> it = rest.iterator();
            while (it.hasNext()) {
                Marker marker = it.next();
                long dx = projection.getLongPixelXFromLongitude(marker.getPosition().getLongitude()) - x;
                long dy = projection.getLongPixelYFromLatitude(marker.getPosition().getLatitude()) - y;
                if (Math.hypot(dx, dy) <= mRadiusInPixels) {
                    cluster.add(marker);
                    it.remove();
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    private Marker buildClusterMarker(StaticCluster cluster, MapView mapView) {
        Bitmap icon = mClusterIcon.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(icon).drawText(String.valueOf(cluster.getSize()), icon.getWidth() / 2f,
                icon.getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        Marker marker = new Marker(mapView);
        marker.setPosition(cluster.getPosition());
        marker.setInfoWindow(null);
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
        marker.setIcon(new BitmapDrawable(mapView.getResources(), icon));
        return marker;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) return;
        if (mapView.getZoomLevelDouble() != mLastZoomLevel) {
            mClusters = clusterer(mapView);
            for (StaticCluster cluster : mClusters) {
                cluster.setMarker(cluster.getSize() == 1 ? cluster.getItem(0) : buildClusterMarker(cluster, mapView));
            }
            mLastZoomLevel = mapView.getZoomLevelDouble();
        }
        for (StaticCluster cluster : mClusters) {
            cluster.getMarker().draw(canvas, mapView.getProjection());
        }
    }

    // a tap goes to the topmost drawn marker under it: a single marker's own click listener, or a group's marker
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        for (int i = mClusters.size() - 1; i >= 0; i--) {
            if (mClusters.get(i).getMarker().onSingleTapConfirmed(event, mapView)) return true;
        }
        return false;
    }
}
