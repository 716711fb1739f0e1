/*
 * Opens the speed chart from the map for a current travel and checks what it draws. The travel has
 * four fixes of known speed and altitude and one text point between them. MapFragment is hosted in
 * a bare AppCompatActivity, and the chart dialog is set to speed only. The chart view is drawn
 * into a 400×200 bitmap, and pixels are counted in the accent and primary colours to tell which
 * lines appear. idle alternates waiting on the manager's executor with draining the main looper,
 * because work may run on that executor and post back.
 */
package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.app.LiveGPSTracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartFragmentTest {

    @Test
    public void theMapOpensTheSpeedChartOfTheDayAndClosesIt() throws Exception {
        TravelManager travelManager = App_Application.getInstance().getTravelManager();
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName("Chart test");
        travel.setIsCurrent(TravelManager.TRIP_CURRENT);
        travelManager.addTravel(travel);
        travelManager.invalidate();
        long time = System.currentTimeMillis() / 1000;
        // Speeds 2, 10, 5 and 12, with altitudes 30 to 33: the lowest speed, 2, belongs to the
        // first fix.
        double[] speeds = {2, 10, 5, 12};
        for (int i = 0; i < speeds.length; i++) {
            TravelManager.TravelPoint point = new TravelManager.TravelPoint();
            point.setChildCode(1);
            point.setLatitude(59.43 + i * 0.001);
            point.setLongitude(24.74);
            point.setSpeed(speeds[i]);
            point.setAltitude(30 + i);
            point.setUnixtime(time + i * 60);
            // Every point is dated now, so all of them belong to the same day.
            point.setmDate(TravelManager.getDateFieldFormat(System.currentTimeMillis()));
            travelManager.writePoint(point);
        }
        // a text point between the second and third fix: no speed, no altitude
        TravelManager.TravelPoint text = new TravelManager.TravelPoint();
        text.setChildCode(1);
        // Type 2 at time + 90, between the fixes at time + 60 and time + 120, with no speed or
        // altitude set.
        text.setPointType(2);
        text.setLatitude(59.4315);
        text.setLongitude(24.74);
        text.setUnixtime(time + 90);
        text.setmDate(TravelManager.getDateFieldFormat(System.currentTimeMillis()));
        travelManager.writePoint(text);
        // Flushes the points before the map is built, so the map and chart find them in the
        // database.
        travelManager.writeCacheToDB();

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("id", travel.getId());
        MapFragment mapFragment = new MapFragment();
        mapFragment.setArguments(args);
        // commitNow attaches the map at once, so requireView works right after the idle.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment, "mapfragment").commitNow();
        idle(travelManager);

        // chart button → the dialog: speed only → apply
        mapFragment.requireView().findViewById(R.id.chart_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.height_check)).setChecked(false);
        dialog.findViewById(R.id.apply_btn_dlg).performClick();
        // Runs the transaction that adds the chart, so findFragmentByTag finds it.
        host.getSupportFragmentManager().executePendingTransactions();
        idle(travelManager);

        ChartFragment chart = (ChartFragment) host.getSupportFragmentManager().findFragmentByTag("chartfragment");
        assertTrue(chart.isSpeed());
        assertFalse(chart.isHeight());
        View chartView = chart.requireView().findViewById(R.id.chart);
        // Measures and lays out the chart at an exact 400×200, the size of the bitmap, so the
        // pixel checks below have fixed coordinates.
        chartView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chartView.layout(0, 0, 400, 200);
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        chartView.draw(new Canvas(bitmap));
        // below the label line: the speed line of the day, in the speed colour; no altitude line
        assertTrue(countPixels(bitmap, ContextCompat.getColor(host, R.color.colorAccent)) > 0);
        // No primary-colour pixels, so no altitude line was drawn.
        assertEquals(0, countPixels(bitmap, ContextCompat.getColor(host, R.color.colorPrimary)));
        // the lowest speed is the first fix's: the line does not dip to the bottom at the text point
        for (int x = 100; x < 300; x++)
            for (int y = 190; y < 200; y++)
                assertNotEquals(ContextCompat.getColor(host, R.color.colorAccent), bitmap.getPixel(x, y));

        chart.requireView().findViewById(R.id.close_button).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        // Closing removes the fragment and hides the map's chart container.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("chartfragment"));
        assertEquals(View.GONE, mapFragment.requireView().findViewById(R.id.chart_view).getVisibility());
    }

    /**
     * Ten rounds, each waiting up to 100 ms on the executor and then running the posted
     * main-looper work, about one second at most. awaitTermination returns early only if the
     * executor has terminated, so each round is usually a timed pause.
     */
    private static void idle(TravelManager travelManager) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            travelManager.getExecutorService().awaitTermination(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int countPixels(Bitmap bitmap, int color) {
        // Rows from y = 40 down are counted, which skips the label line at the top. Only exact
        // colour matches count.
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 40; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == color) count++;
        return count;
    }
}
