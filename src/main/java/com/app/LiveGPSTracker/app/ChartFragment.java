package com.app.LiveGPSTracker.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.app.LiveGPSTracker.R;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Speed and/or altitude chart of the days of a travel selected on the map. MapFragment puts it into R.id.chart_view with the
 * arguments "id" (travel id), "days" (JSON set of the selected day positions, 0 = the last day), "speed" and "height".
 */
public class ChartFragment extends Fragment {

    private static final String Tag = "LGT_ChartFragment";

    private LineChart chart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart_layout, container, false);
        chart = view.findViewById(R.id.chart);
        ImageButton closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(v -> close());

        Bundle b = requireArguments();
        final int id = b.getInt("id");
        // The "days" argument must be present: Gson returns null for a null string, and loadChart
        // would then fail.
        final Set<Integer> days = new Gson().fromJson(b.getString("days"), new TypeToken<HashSet<Integer>>() {}.getType());

        final TravelManager travelManager = App_Application.getInstance().getTravelManager();
        // Reading the tracks runs on TravelManager's executor, off the UI thread.
        travelManager.getExecutorService().execute(() -> loadChart(travelManager, id, days));
        return view;
    }

    public boolean isSpeed() {
        return requireArguments().getBoolean("speed");
    }

    public boolean isHeight() {
        return requireArguments().getBoolean("height");
    }

    private void loadChart(TravelManager travelManager, int id, Set<Integer> days) {
        Logger.v(Tag, "Load chart of travel " + id, false);
        // the day dialog lists the days from the last one: position i is day (childCode - i)
        int childCode = travelManager.getChildCodeById(id);
        ArrayList<TravelManager.TravelPoint> points = new ArrayList<>();
        // Days are numbered 1..childCode. With childCode 3 and positions {0, 2}, days 3 and 1 are
        // loaded.
        for (int day = 1; day <= childCode; day++) {
            if (days.contains(childCode - day)) {
                // the track points only: time, text and photo points carry no speed or altitude
                for (TravelManager.TravelPoint point : travelManager.getTrackById(id, day))
                    if (point.getPointType() == 0)
                        points.add(point);
            }
        }

        // x: hours from the first point; speed in km/h, altitude in m
        final float[] x = new float[points.size()];
        final float[] speed = new float[points.size()];
        final float[] height = new float[points.size()];
        for (int i = 0; i < points.size(); i++) {
            TravelManager.TravelPoint point = points.get(i);
            // Offset from the first point divided by 3600; a point 5400 later gives x = 1.5. With
            // no points, the loop does not run and the chart stays empty.
            x[i] = (point.getUnixtime() - points.get(0).getUnixtime()) / 3600f;
            // m/s × 3.6 = km/h; 10 m/s gives 36.
            speed[i] = (float) (point.getSpeed() * 3.6);
            height[i] = (float) point.getAltitude();
        }

        // The fragment may have been removed while loading. The check is repeated on the UI
        // thread, because it can also be removed before the posted code runs.
        if (!isAdded()) return;
        requireActivity().runOnUiThread(() -> {
            if (!isAdded()) return;
            chart.clear();
            if (isSpeed()) {
                chart.addSeries(getString(R.string.speed_label) + ", " + getString(R.string.speed_vlt_text),
                        ContextCompat.getColor(requireContext(), R.color.colorAccent), x, speed);
            }
            if (isHeight()) {
                chart.addSeries(getString(R.string.alt_label) + ", " + getString(R.string.alt_vlt_text),
                        ContextCompat.getColor(requireContext(), R.color.colorPrimary), x, height);
            }
            chart.invalidate();
        });
    }

    private void close() {
        // Closing goes through MapFragment, which owns the chart's container and its marker.
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment) {
                ((MapFragment) fragment).hideMarker();
                ((MapFragment) fragment).closeChart();
            }
        }
    }
}
