/*
 * Full-screen photo slider for one travel's points. onCreate loads the points for the "id" extra,
 * drops those without an existing image file, sorts them by the saved "sort_type" choice, and
 * pages through them with one PhotoFragment each, opening at the point given by "pointid". A
 * 5-second timer hides the position and name labels, and each touch on the pager shows them again
 * and restarts the timer. Back returns the id of the point on screen.
 */
package com.app.LiveGPSTracker.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.app.LiveGPSTracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class SliderActivity extends FragmentActivity {

    private final String Tag = getClass().getName();

    private ViewPager viewPager;
    private MyFragmentPagerAdapter pagerAdapter;
    private TextView positionText;
    private TextView nameText;

    private TravelManager travelManager;
    private ArrayList<TravelManager.TravelPoint> travelPoints;

    private Timer mTimer;

    private int id = 0;
    private int pointId = 0;

    @Override
    protected void attachBaseContext(Context newBase) {

        Logger.v(Tag, "OnAttach", false);

        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Commons.initLocale(this);

        setContentView(R.layout.photo_slide_layout);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        positionText = (TextView)findViewById(R.id.position_text);
        nameText = (TextView)findViewById(R.id.name_text);

        Intent intent = getIntent();
        if (intent != null) {

            // id selects the travel; pointId picks the photo shown first and is also returned on
            // back when no photos remain.
            id = intent.getExtras().getInt("id");
            pointId = intent.getExtras().getInt("pointid");

        }

        travelManager = App_Application.getInstance().getTravelManager();

        travelPoints = travelManager.getPointsById(id);

        if(travelPoints != null) {

            // Iterating from the end lets remove(i) drop entries without shifting those still to
            // be checked. Example: with 3 points where index 1 has no image, i=2 keeps, i=1
            // removes, and i=0 is still the original first point.
            for (int i = travelPoints.size() - 1; i >= 0; i--) {
                // Points with an empty image name are dropped first; the rest are kept only if the
                // manager resolves an existing file for them.
                if (travelPoints.get(i).getImageFile().equals("")) {
                    travelPoints.remove(i);
                } else {
                    TravelManager.TravelPoint point = travelPoints.get(i);
                    TravelManager.Travel currentTravel = travelManager.getTravelById(id);
                    File file = travelManager.getImageFile(currentTravel, point);
                    if (file == null || !file.exists()) {
                        travelPoints.remove(i);
                    }
                }
            }

        }

        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The stored value is a button id, and R.id.b1 (ascending date) is the default. Only the
        // five known ids sort, and any other value keeps the filtered order.
        int sortype = mSharedPrefs.getInt("sort_type", R.id.b1);
        if (sortype == R.id.b1) {
            Collections.sort(travelPoints, new PointFragment.DateUpComp());
        }
        if (sortype == R.id.b2) {
            Collections.sort(travelPoints, new PointFragment.DateDownComp());
        }
        if (sortype == R.id.b3) {
            Collections.sort(travelPoints, new PointFragment.TypeComp());
        }
        if (sortype == R.id.b4) {
            Collections.sort(travelPoints, new PointFragment.NameUpComp());
        }
        if (sortype == R.id.b5) {
            Collections.sort(travelPoints, new PointFragment.NameDownComp());
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The position is shown 1-based, so page 0 of 4 reads "1/4"; an empty point name
                // shows the placeholder string.
                positionText.setText(String.valueOf(position+1)+"/"+travelPoints.size());
                nameText.setText(travelPoints.get(position).getNamePoint().equals("")?getString(R.string.noname_point):travelPoints.get(position).getNamePoint());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // The adapter is set before the loop below, because setCurrentItem has no effect while the
        // pager has no adapter.
        viewPager.setAdapter(pagerAdapter);

        for(int i=0;i< travelPoints.size();i++){

            if(travelPoints.get(i).getId() == pointId){

                // The labels are also set directly here, because selecting the page already
                // current, such as index 0, does not trigger onPageSelected; if no point matches,
                // the labels keep their layout text.
                viewPager.setCurrentItem(i);
                positionText.setText(String.valueOf(i+1)+"/"+travelPoints.size());
                nameText.setText(travelPoints.get(i).getNamePoint().equals("")?getString(R.string.noname_point):travelPoints.get(i).getNamePoint());

                break;
            }

        }

        // Returning false leaves the event to the pager so swiping still works. The previous timer
        // is cancelled first, so only the latest 5-second countdown can hide the labels.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(mTimer != null){
                    mTimer.cancel();
                }

                nameText.setVisibility(View.VISIBLE);
                positionText.setVisibility(View.VISIBLE);

                mTimer = new Timer();
                mTimer.schedule(new MyTimerTask(), 5000);

                return false;
            }
        });

        // Starts the first countdown, so the labels hide 5 seconds after opening even without a
        // touch.
        mTimer = new Timer();
        mTimer.schedule(new MyTimerTask(), 5000);

    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        // Returns the id of the photo on screen, or the requested pointId when filtering left no
        // photos.
        intent.putExtra("pointid",travelPoints.isEmpty() ? pointId : travelPoints.get(viewPager.getCurrentItem()).getId());
        setResult(RESULT_OK,intent);
        finish();

        super.onBackPressed();
    }

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public PhotoFragment getItem(int pos) {

            // Each page is built from the point at pos. It gets the absolute image path, or an
            // empty string if the file is gone, plus the 1-based position and the total.
            TravelManager.TravelPoint point = travelPoints.get(pos);
            TravelManager.Travel currentTravel = travelManager.getTravelById(id);

            File filePhoto = travelManager.getImageFile(currentTravel,point);

            return PhotoFragment.newInstance(filePhoto != null && filePhoto.exists()?filePhoto.getAbsolutePath():"",pos+1,travelPoints.size());
        }

        @Override
        public int getCount() {
            return travelPoints.size();
        }
    }

    /**
     * Timer threads may not touch views, so hiding is posted to the UI thread and skipped once the
     * activity is finishing.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                public void run() {

                    if(!isFinishing()) {

                        nameText.setVisibility(View.INVISIBLE);
                        positionText.setVisibility(View.INVISIBLE);

                    }

                }
            });

        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

}
