/*
 * Checks that SliderActivity, opened on a photo point's id, pages exactly one photo and finally
 * shows that photo's pixels. The test registers a current travel, writes a red JPEG into the
 * travel's album with a point of type 3 naming it, then polls the ImageView until the image loaded
 * in the background replaces the placeholder and its centre pixel reads as red.
 */
package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.app.LiveGPSTracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode gives real bitmap encoding and decoding, so the JPEG written here decodes
 * back to red pixels that the final check can read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFragmentTest {

    @Test
    public void theSliderShowsThePhotoOfThePoint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TravelManager travelManager = App_Application.getInstance().getTravelManager();
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName("Photo test");
        travel.setIsCurrent(TravelManager.TRIP_CURRENT);
        travelManager.addTravel(travel);
        travelManager.invalidate();

        // a red 40x30 photo in the travel's album, and its photo point
        File album = new File(TravelManager.getPhotoAlbumPath(app, travel));
        album.mkdirs();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(album, "p1.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        TravelManager.TravelPoint point = new TravelManager.TravelPoint();
        point.setChildCode(1);
        point.setPointType(3);
        point.setImageFile("p1.jpg");
        point.setUnixtime(System.currentTimeMillis() / 1000);
        point.setmDate(TravelManager.getDateFieldFormat(System.currentTimeMillis()));
        travelManager.writePoint(point);
        // The point just written is taken as the first of the travel's points, and its stored id,
        // rather than anything on the TravelPoint built above, goes into the intent as pointid.
        int pointId = travelManager.getPointsById(travel.getId()).get(0).getId();

        // PointActivity opens the slider on the point
        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class,
                new Intent(app, SliderActivity.class).putExtra("id", travel.getId()).putExtra("pointid", pointId)).setup().get();
        ViewPager pager = slider.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());

        ImageView image = pager.findViewById(R.id.image);
        // Glide loads the file in the background; the placeholder shows until then
        int centre = 0;
        // Polls up to 100 times, sleeping 100 ms and then draining the main looper each time, so
        // the wait is capped at about 10 seconds of real time.
        for (int i = 0; i < 100 && !isRed(centre); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = image.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
                // Only the centre pixel is sampled, for example (20, 15) in a 40x30 bitmap, or the
                // centre of whatever size the shown bitmap has.
                centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            }
        }
        assertTrue(isRed(centre));
    }

    /**
     * Thresholds allow for JPEG drift: a decoded pixel of (254, 0, 2) still counts as red, while
     * black (0, 0, 0) does not.
     */
    private static boolean isRed(int color) {
        return Color.red(color) > 200 && Color.green(color) < 50 && Color.blue(color) < 50;
    }
}
