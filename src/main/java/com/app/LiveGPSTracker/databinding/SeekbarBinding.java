/*
 * Binds the seekbar layout, taking three children by app ids and one by the platform id
 * android.R.id.title, while the LinearLayout root doubles as seekbarLayout. A missing child ends
 * bind with a NullPointerException naming its id.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class SeekbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView brightnessTest;

  @NonNull
  public final TextView brightnessVal;

  @NonNull
  public final SeekBar seekbar;

  /**
   * Same object as rootView, taken by casting the root rather than by id lookup.
   */
  @NonNull
  public final LinearLayout seekbarLayout;

  @NonNull
  public final TextView title;

  private SeekbarBinding(@NonNull LinearLayout rootView, @NonNull TextView brightnessTest,
      @NonNull TextView brightnessVal, @NonNull SeekBar seekbar, @NonNull LinearLayout seekbarLayout,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.brightnessTest = brightnessTest;
    this.brightnessVal = brightnessVal;
    this.seekbar = seekbar;
    this.seekbarLayout = seekbarLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeekbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SeekbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.seekbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the three app-defined children, casts the root for seekbarLayout, then looks up the
   * title through the platform id. A root that is not a LinearLayout throws ClassCastException at
   * that cast, but only after the first three lookups succeed.
   */
  @NonNull
  public static SeekbarBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.brightness_test;
      TextView brightnessTest = ViewBindings.findChildViewById(rootView, id);
      if (brightnessTest == null) {
        break missingId;
      }

      id = R.id.brightness_val;
      TextView brightnessVal = ViewBindings.findChildViewById(rootView, id);
      if (brightnessVal == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      LinearLayout seekbarLayout = (LinearLayout) rootView;

      // Uses the framework's android.R.id.title, not an app id, so the layout must declare the
      // title with @android:id/title; if it is absent, getResourceName below yields a name in the
      // android package, such as android:id/title.
      id = android.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new SeekbarBinding((LinearLayout) rootView, brightnessTest, brightnessVal, seekbar,
          seekbarLayout, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
