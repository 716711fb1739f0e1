/*
 * Gives typed access to a LinearLayout holding a single list view. inflate builds the layout and
 * hands it to bind. bind returns a binding only if the list is found, so listApps is never null on
 * a returned object.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class CustomChooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listApps;

  private CustomChooserBinding(@NonNull LinearLayout rootView, @NonNull ListView listApps) {
    this.rootView = rootView;
    this.listApps = listApps;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag stops the inflater from attaching; parent only lends layout params. A true
    // attachToParent with a null parent throws NullPointerException in addView.
    View root = inflater.inflate(R.layout.custom_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomChooserBinding bind(@NonNull View rootView) {
    int id;
    // Only one child is required, so any missing-view exception from here always names list_apps.
    missingId: {
      id = R.id.list_apps;
      ListView listApps = ViewBindings.findChildViewById(rootView, id);
      if (listApps == null) {
        break missingId;
      }

      // The LinearLayout cast runs after the lookup. A root of another type throws
      // ClassCastException even when the list exists.
      return new CustomChooserBinding((LinearLayout) rootView, listApps);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
