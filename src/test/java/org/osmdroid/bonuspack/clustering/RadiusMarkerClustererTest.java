package org.osmdroid.bonuspack.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadiusMarkerClustererTest {

    private static final double ZOOM = 10;

    // a marker on the equator, px screen pixels east of longitude 0 at ZOOM
    private static Marker markerAt(MapView mapView, int px) {
        Marker marker = new Marker(mapView);
        marker.setPosition(new GeoPoint(0.0, px * 360.0 / (256 * Math.pow(2, ZOOM))));
        return marker;
    }

    @Test
    public void groupsMarkersWithinTheRadiusOfTheFirstNotYetGroupedOne() {
        MapView mapView = new MapView(RuntimeEnvironment.getApplication());
        mapView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 600, 600);
        mapView.getController().setZoom(ZOOM);
        mapView.getController().setCenter(new GeoPoint(0.0, 0.0));

        Marker a = markerAt(mapView, 0);
        Marker b = markerAt(mapView, 70);
        Marker c = markerAt(mapView, 140);
        Marker far = markerAt(mapView, 400);

        // as MapFragment sets it up (radius 80): c is within 80 px of b but not of a, which starts the group
        RadiusMarkerClusterer clusterer = new RadiusMarkerClusterer(RuntimeEnvironment.getApplication());
        clusterer.setRadius(80);
        clusterer.add(a);
        clusterer.add(b);
        clusterer.add(c);
        clusterer.add(far);
        List<StaticCluster> clusters = clusterer.clusterer(mapView);
        assertEquals(3, clusters.size());
        assertEquals(2, clusters.get(0).getSize());
        assertSame(a, clusters.get(0).getItem(0));
        assertSame(b, clusters.get(0).getItem(1));
        assertSame(c, clusters.get(1).getItem(0));
        assertEquals(1, clusters.get(1).getSize());
        assertSame(far, clusters.get(2).getItem(0));

        // added first, b starts the group and takes both neighbours
        clusterer.getItems().clear();
        clusterer.add(b);
        clusterer.add(a);
        clusterer.add(c);
        clusters = clusterer.clusterer(mapView);
        assertEquals(1, clusters.size());
        assertEquals(3, clusters.get(0).getSize());
    }
}
