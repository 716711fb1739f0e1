/*
 * A fragment that shows one image file scaled to fit its view. newInstance stores the path in the
 * arguments, and onCreateView reads it back and either loads the file with Glide or shows the
 * no-image picture.
 */
package com.app.LiveGPSTracker.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.app.LiveGPSTracker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/**
 * One photo page of SliderActivity: the photo file of a point, or the "no image" picture when the file is missing.
 */
public class PhotoFragment extends Fragment {

    private static final String ARG_PATH = "path";

    // page and total are shown by SliderActivity itself (position_text)
    public static PhotoFragment newInstance(String imagePath, int page, int total) {
        // Arguments survive the fragment being recreated, so onCreateView reads the path from them
        // rather than from a field.
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PATH, imagePath);

        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_fragment_layout, container, false);
        ImageView image = view.findViewById(R.id.image);

        // A missing key and an empty path both lead to the no-image picture.
        String path = requireArguments().getString(ARG_PATH, "");
        if (path.equals("")) {
            image.setImageResource(R.drawable.ic_noimage);
        } else {
            // Both caches are skipped, so the file is decoded again each time the page is created,
            // with the no-image picture showing while it loads.
            Glide.with(this).load(new File(path))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.ic_noimage)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .into(image);
        }
        return view;
    }
}
