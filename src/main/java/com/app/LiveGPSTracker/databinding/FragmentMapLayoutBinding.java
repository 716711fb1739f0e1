/*
 * Binds the map layout, whose root is a CoordinatorLayout, to eleven typed references: four
 * floating action buttons, three LinearLayouts, two FrameLayouts, a TextView and a ZoomControls.
 * inflate builds the tree from fragment_map_layout and passes its root to bind. bind looks up each
 * child by id in the order the fields are declared, and either returns a fully populated binding
 * or throws naming the first id it could not find. The fields are final and set once, so a binding
 * always refers to the one view tree it was built from.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

@SuppressWarnings("unused")
public final class FragmentMapLayoutBinding implements ViewBinding {
  /**
   * getRoot returns this typed as CoordinatorLayout, so callers need no cast of their own.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton centerFab;

  @NonNull
  public final LinearLayout chartLayout;

  /**
   * chartView and mapView are plain FrameLayout containers; nothing in this class adds content to
   * them.
   */
  @NonNull
  public final FrameLayout chartView;

  @NonNull
  public final LinearLayout dayLayout;

  @NonNull
  public final FloatingActionButton editTrackFab;

  @NonNull
  public final FloatingActionButton layerButton;

  @NonNull
  public final FrameLayout mapView;

  @NonNull
  public final LinearLayout navigation;

  @NonNull
  public final TextView nodataText;

  @NonNull
  public final FloatingActionButton pointFab;

  @NonNull
  public final ZoomControls zoomcontrols;

  private FragmentMapLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton centerFab, @NonNull LinearLayout chartLayout,
      @NonNull FrameLayout chartView, @NonNull LinearLayout dayLayout,
      @NonNull FloatingActionButton editTrackFab, @NonNull FloatingActionButton layerButton,
      @NonNull FrameLayout mapView, @NonNull LinearLayout navigation, @NonNull TextView nodataText,
      @NonNull FloatingActionButton pointFab, @NonNull ZoomControls zoomcontrols) {
    this.rootView = rootView;
    this.centerFab = centerFab;
    this.chartLayout = chartLayout;
    this.chartView = chartView;
    this.dayLayout = dayLayout;
    this.editTrackFab = editTrackFab;
    this.layerButton = layerButton;
    this.mapView = mapView;
    this.navigation = navigation;
    this.nodataText = nodataText;
    this.pointFab = pointFab;
    this.zoomcontrols = zoomcontrols;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes get no LayoutParams from a container, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is not passed here, so the call returns the inflated root itself; attaching
    // follows separately and needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_map_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapLayoutBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labeled block while id still holds that lookup's id, so
    // the code after the block knows which view was absent.
    missingId: {
      id = R.id.center_fab;
      FloatingActionButton centerFab = ViewBindings.findChildViewById(rootView, id);
      if (centerFab == null) {
        break missingId;
      }

      id = R.id.chart_layout;
      LinearLayout chartLayout = ViewBindings.findChildViewById(rootView, id);
      if (chartLayout == null) {
        break missingId;
      }

      id = R.id.chart_view;
      FrameLayout chartView = ViewBindings.findChildViewById(rootView, id);
      if (chartView == null) {
        break missingId;
      }

      id = R.id.day_layout;
      LinearLayout dayLayout = ViewBindings.findChildViewById(rootView, id);
      if (dayLayout == null) {
        break missingId;
      }

      id = R.id.edit_track_fab;
      FloatingActionButton editTrackFab = ViewBindings.findChildViewById(rootView, id);
      if (editTrackFab == null) {
        break missingId;
      }

      id = R.id.layer_button;
      FloatingActionButton layerButton = ViewBindings.findChildViewById(rootView, id);
      if (layerButton == null) {
        break missingId;
      }

      id = R.id.map_view;
      FrameLayout mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.navigation;
      LinearLayout navigation = ViewBindings.findChildViewById(rootView, id);
      if (navigation == null) {
        break missingId;
      }

      id = R.id.nodata_text;
      TextView nodataText = ViewBindings.findChildViewById(rootView, id);
      if (nodataText == null) {
        break missingId;
      }

      id = R.id.point_fab;
      FloatingActionButton pointFab = ViewBindings.findChildViewById(rootView, id);
      if (pointFab == null) {
        break missingId;
      }

      id = R.id.zoomcontrols;
      ZoomControls zoomcontrols = ViewBindings.findChildViewById(rootView, id);
      if (zoomcontrols == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a CoordinatorLayout, for example
      // when bind is handed a child view instead of the layout root.
      return new FragmentMapLayoutBinding((CoordinatorLayout) rootView, centerFab, chartLayout,
          chartView, dayLayout, editTrackFab, layerButton, mapView, navigation, nodataText,
          pointFab, zoomcontrols);
    }
    // getResourceName turns the int into a name of the form package:id/zoomcontrols. If
    // zoomcontrols were the only absent view, all ten earlier lookups would pass and the message
    // would name that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
