/*
 * Binds R.layout.track_edit_activity_layout, whose root is a CoordinatorLayout, to seven typed
 * child views, covering the app bar, toolbar, map container, bottom navigation, floating button,
 * save image and zoom controls. The inflate overloads feed the root to bind, which looks up every
 * child in a fixed order. It throws with the first missing id's resource name and otherwise
 * returns an instance whose fields are all non-null.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ZoomControls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class TrackEditActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Unlike ToolbarBinding, the AppBarLayout here is a child found by id, not the root.
   */
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FloatingActionButton centerFab;

  @NonNull
  public final FrameLayout mapView;

  @NonNull
  public final ImageView saveTrackButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ZoomControls zoomcontrols;

  /**
   * Only bind calls this, after every argument has passed its null check.
   */
  private TrackEditActivityLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull BottomNavigationView bottomNavigation,
      @NonNull FloatingActionButton centerFab, @NonNull FrameLayout mapView,
      @NonNull ImageView saveTrackButton, @NonNull Toolbar toolbar,
      @NonNull ZoomControls zoomcontrols) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.bottomNavigation = bottomNavigation;
    this.centerFab = centerFab;
    this.mapView = mapView;
    this.saveTrackButton = saveTrackButton;
    this.toolbar = toolbar;
    this.zoomcontrols = zoomcontrols;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackEditActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackEditActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching, then added by hand only when asked, so parent must
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.track_edit_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks children before the root: the CoordinatorLayout cast happens only at the return, so a
   * root of another class passes all seven lookups and then throws ClassCastException.
   */
  @NonNull
  public static TrackEditActivityLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // Example: when appbar and map_view are both absent, the break fires at appbar and only
    // R.id.appbar is reported.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.center_fab;
      FloatingActionButton centerFab = ViewBindings.findChildViewById(rootView, id);
      if (centerFab == null) {
        break missingId;
      }

      id = R.id.map_view;
      FrameLayout mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.save_track_button;
      ImageView saveTrackButton = ViewBindings.findChildViewById(rootView, id);
      if (saveTrackButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.zoomcontrols;
      ZoomControls zoomcontrols = ViewBindings.findChildViewById(rootView, id);
      if (zoomcontrols == null) {
        break missingId;
      }

      // Reached only when all seven lookups are non-null; the root is cast here, so this is where
      // a root of the wrong class fails.
      return new TrackEditActivityLayoutBinding((CoordinatorLayout) rootView, appbar,
          bottomNavigation, centerFab, mapView, saveTrackButton, toolbar, zoomcontrols);
    }
    // id still holds the lookup that broke out, which getResourceName turns into a qualified name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
