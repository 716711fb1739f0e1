/*
 * Retained fragment holding one TravelManager.TravelPoint; setRetainInstance keeps the instance,
 * so the field survives while the activity is recreated.
 */
package com.app.LiveGPSTracker.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class DataFragment extends Fragment {
// data object we want to retain
    private TravelManager.TravelPoint data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    public TravelManager.TravelPoint getData() {
        return data;
    }

    public void setData(TravelManager.TravelPoint data) {
        this.data = data;
    }
}
