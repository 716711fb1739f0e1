/*
 * Holds typed references to the views of the map_activity layout so callers reach them without
 * repeated lookups. A caller either passes a LayoutInflater to inflate, which builds the layout
 * and hands the new root to bind, or passes an already inflated root straight to bind. bind looks
 * up each required child by id and constructs the binding only once every lookup has succeeded.
 * Otherwise it throws, naming the first id that is absent. After construction the instance does
 * not change, and getRoot returns the layout's RelativeLayout root.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.TransparentPanelBtns;

/**
 * Every public field is final and is non-null once bind returns, so callers can read the fields
 * without null checks.
 */
@SuppressWarnings("ALL")
public final class MapActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout applyPoint;

  @NonNull
  public final TextView applyPointText;

  @NonNull
  public final RelativeLayout baseMapLayout;

  @NonNull
  public final TransparentPanelBtns bottomPanel;

  @NonNull
  public final LinearLayout cancelPoint;

  @NonNull
  public final TextView cancelPointText;

  @NonNull
  public final TextView makePointHint;

  @NonNull
  public final FrameLayout mapView;

  @NonNull
  public final ZoomControls zoomcontrols;

  /**
   * The constructor is private so that instances come only from bind, which has already found each
   * argument in the layout.
   */
  private MapActivityBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout applyPoint,
      @NonNull TextView applyPointText, @NonNull RelativeLayout baseMapLayout,
      @NonNull TransparentPanelBtns bottomPanel, @NonNull LinearLayout cancelPoint,
      @NonNull TextView cancelPointText, @NonNull TextView makePointHint,
      @NonNull FrameLayout mapView, @NonNull ZoomControls zoomcontrols) {
    this.rootView = rootView;
    this.applyPoint = applyPoint;
    this.applyPointText = applyPointText;
    this.baseMapLayout = baseMapLayout;
    this.bottomPanel = bottomPanel;
    this.cancelPoint = cancelPoint;
    this.cancelPointText = cancelPointText;
    this.makePointHint = makePointHint;
    this.mapView = mapView;
    this.zoomcontrols = zoomcontrols;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout attributes on the XML root cannot be turned into LayoutParams, so a
   * caller adding this root somewhere must set them itself.
   */
  @NonNull
  public static MapActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the parent only supplies layout parameters. With attach
    // true, inflate would return the parent instead of the layout root, and bind would then search
    // the wrong view.
    View root = inflater.inflate(R.layout.map_activity, parent, false);
    // When attachToParent is true, parent must be non-null, because it is dereferenced on the next
    // line.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapActivityBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below while id
    // still holds the id that was not found. Lookups run in field order, so when several views are
    // absent, only the first one checked is reported.
    missingId: {
      id = R.id.apply_point;
      LinearLayout applyPoint = ViewBindings.findChildViewById(rootView, id);
      if (applyPoint == null) {
        break missingId;
      }

      id = R.id.apply_point_text;
      TextView applyPointText = ViewBindings.findChildViewById(rootView, id);
      if (applyPointText == null) {
        break missingId;
      }

      // The base map layout is the root view itself, taken by cast rather than looked up, because
      // findChildViewById searches below the root. baseMapLayout and rootView are therefore the
      // same object, and a root that is not a RelativeLayout fails here with ClassCastException.
      RelativeLayout baseMapLayout = (RelativeLayout) rootView;

      id = R.id.bottom_panel;
      // The found view is cast to TransparentPanelBtns when it is assigned, so a bottom_panel of
      // another type raises ClassCastException instead of returning null.
      TransparentPanelBtns bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.cancel_point;
      LinearLayout cancelPoint = ViewBindings.findChildViewById(rootView, id);
      if (cancelPoint == null) {
        break missingId;
      }

      id = R.id.cancel_point_text;
      TextView cancelPointText = ViewBindings.findChildViewById(rootView, id);
      if (cancelPointText == null) {
        break missingId;
      }

      id = R.id.make_point_hint;
      TextView makePointHint = ViewBindings.findChildViewById(rootView, id);
      if (makePointHint == null) {
        break missingId;
      }

      id = R.id.map_view;
      FrameLayout mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.zoomcontrols;
      ZoomControls zoomcontrols = ViewBindings.findChildViewById(rootView, id);
      if (zoomcontrols == null) {
        break missingId;
      }

      return new MapActivityBinding((RelativeLayout) rootView, applyPoint, applyPointText,
          baseMapLayout, bottomPanel, cancelPoint, cancelPointText, makePointHint, mapView,
          zoomcontrols);
    }
    // This line is reached only through a break. For example, a missing map_view gives a message
    // ending in com.app.LiveGPSTracker:id/map_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
