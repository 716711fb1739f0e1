/*
 * Binds the search screen's view tree to typed references. inflate loads search_activity_layout
 * and hands its root to bind, which looks up thirty-five child views by id and passes them, with
 * the root, to the private constructor. bind checks each lookup in turn and stops at the first
 * view that is absent, throwing a NullPointerException that names its resource id, so a built
 * instance holds no null field. The root must be a RelativeLayout and is exposed both through
 * getRoot and as baseMapLayout.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.search.CustomPaintingSurface;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class SearchActivityLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated tree; the same object is also stored in baseMapLayout, so getRoot and
   * that field refer to one view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final Button applyZoneButton;

  /**
   * Not looked up by id: bind fills it with the root view cast to RelativeLayout, so it is
   * identical to rootView.
   */
  @NonNull
  public final RelativeLayout baseMapLayout;

  @NonNull
  public final Button cancelZoneButton;

  @NonNull
  public final LinearLayout checkLayout;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView deleteZoneButton;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final ImageView fromButton;

  @NonNull
  public final TextInputEditText fromEdit;

  @NonNull
  public final TextInputLayout fromLayout;

  @NonNull
  public final FloatingActionButton layerButton;

  @NonNull
  public final CardView listCard;

  @NonNull
  public final RelativeLayout listLayout;

  @NonNull
  public final RecyclerView listRecycle;

  @NonNull
  public final FloatingActionButton locationFab;

  @NonNull
  public final FrameLayout mapView;

  @NonNull
  public final TextInputEditText nameEdit;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final RelativeLayout paramCard;

  @NonNull
  public final CardView paramsCard;

  @NonNull
  public final LinearLayout periodLayout;

  @NonNull
  public final CheckBox pointCheck;

  @NonNull
  public final CustomPaintingSurface searchSurface;

  @NonNull
  public final TextView selectButton;

  @NonNull
  public final TextView selectLabel;

  @NonNull
  public final LinearLayout selectLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout titleLayout;

  @NonNull
  public final TextView titleList;

  @NonNull
  public final ImageView toButton;

  @NonNull
  public final TextInputEditText toEdit;

  @NonNull
  public final TextInputLayout toLayout;

  @NonNull
  public final CheckBox wayCheck;

  @NonNull
  public final LinearLayout zoneButtonsLayout;

  @NonNull
  public final ZoomControls zoomcontrols;

  /**
   * Private, so instances come only from bind, which has already rejected any null view; the
   * constructor just stores the references and does no checks of its own.
   */
  private SearchActivityLayoutBinding(@NonNull RelativeLayout rootView, @NonNull Button applyButton,
      @NonNull Button applyZoneButton, @NonNull RelativeLayout baseMapLayout,
      @NonNull Button cancelZoneButton, @NonNull LinearLayout checkLayout,
      @NonNull ImageView closeButton, @NonNull ImageView deleteZoneButton,
      @NonNull FloatingActionButton fab, @NonNull ImageView fromButton,
      @NonNull TextInputEditText fromEdit, @NonNull TextInputLayout fromLayout,
      @NonNull FloatingActionButton layerButton, @NonNull CardView listCard,
      @NonNull RelativeLayout listLayout, @NonNull RecyclerView listRecycle,
      @NonNull FloatingActionButton locationFab, @NonNull FrameLayout mapView,
      @NonNull TextInputEditText nameEdit, @NonNull TextInputLayout nameLayout,
      @NonNull RelativeLayout paramCard, @NonNull CardView paramsCard,
      @NonNull LinearLayout periodLayout, @NonNull CheckBox pointCheck,
      @NonNull CustomPaintingSurface searchSurface, @NonNull TextView selectButton,
      @NonNull TextView selectLabel, @NonNull LinearLayout selectLayout, @NonNull TextView title,
      @NonNull RelativeLayout titleLayout, @NonNull TextView titleList, @NonNull ImageView toButton,
      @NonNull TextInputEditText toEdit, @NonNull TextInputLayout toLayout,
      @NonNull CheckBox wayCheck, @NonNull LinearLayout zoneButtonsLayout,
      @NonNull ZoomControls zoomcontrols) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.applyZoneButton = applyZoneButton;
    this.baseMapLayout = baseMapLayout;
    this.cancelZoneButton = cancelZoneButton;
    this.checkLayout = checkLayout;
    this.closeButton = closeButton;
    this.deleteZoneButton = deleteZoneButton;
    this.fab = fab;
    this.fromButton = fromButton;
    this.fromEdit = fromEdit;
    this.fromLayout = fromLayout;
    this.layerButton = layerButton;
    this.listCard = listCard;
    this.listLayout = listLayout;
    this.listRecycle = listRecycle;
    this.locationFab = locationFab;
    this.mapView = mapView;
    this.nameEdit = nameEdit;
    this.nameLayout = nameLayout;
    this.paramCard = paramCard;
    this.paramsCard = paramsCard;
    this.periodLayout = periodLayout;
    this.pointCheck = pointCheck;
    this.searchSurface = searchSurface;
    this.selectButton = selectButton;
    this.selectLabel = selectLabel;
    this.selectLayout = selectLayout;
    this.title = title;
    this.titleLayout = titleLayout;
    this.titleList = titleList;
    this.toButton = toButton;
    this.toEdit = toEdit;
    this.toLayout = toLayout;
    this.wayCheck = wayCheck;
    this.zoneButtonsLayout = zoneButtonsLayout;
    this.zoomcontrols = zoomcontrols;
  }

  /**
   * Returns the root with its concrete RelativeLayout type, narrowing the View type that the
   * ViewBinding interface declares.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root is left detached and the layout_
   * attributes on its root element are not applied until it is placed in a parent.
   */
  @NonNull
  public static SearchActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it directly.
   */
  @NonNull
  public static SearchActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the root gets layout parameters suited to it, but always with attach set to
    // false. Attaching is done by hand below so that the returned View is the layout's own root
    // and not the parent, which bind needs in order to cast it to RelativeLayout.
    View root = inflater.inflate(R.layout.search_activity_layout, parent, false);
    if (attachToParent) {
      // Adds the root as the parent's last child, keeping the layout parameters produced by the
      // inflate call above.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up every required child beneath rootView in a fixed order and builds the binding. The
   * view passed in must be the root of search_activity_layout or an equivalent tree, else a lookup
   * fails or the RelativeLayout cast throws ClassCastException.
   */
  @NonNull
  public static SearchActivityLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // The labelled block lets any failed lookup jump straight to the error report after it;
    // reaching the return inside the block means all thirty-five lookups succeeded. The label and
    // the String declared after the block share a name without conflict, since Java keeps labels
    // and variables apart.
    missingId: {
      // Each step stores its id in id before the lookup, so when a lookup returns null and breaks
      // out, id still holds the id of the missing view. For example, if apply_button exists but
      // apply_zone_button does not, id is R.id.apply_zone_button at the break and no later lookup
      // runs.
      id = R.id.apply_button;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.apply_zone_button;
      Button applyZoneButton = ViewBindings.findChildViewById(rootView, id);
      if (applyZoneButton == null) {
        break missingId;
      }

      // The root itself is used as baseMapLayout instead of a child lookup. This cast runs after
      // the two apply-button checks, so a missing button is reported first as a
      // NullPointerException, and a root of the wrong type is only detected once those buttons are
      // found.
      RelativeLayout baseMapLayout = (RelativeLayout) rootView;

      id = R.id.cancel_zone_button;
      Button cancelZoneButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelZoneButton == null) {
        break missingId;
      }

      id = R.id.check_layout;
      LinearLayout checkLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkLayout == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.delete_zone_button;
      ImageView deleteZoneButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteZoneButton == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.from_button;
      ImageView fromButton = ViewBindings.findChildViewById(rootView, id);
      if (fromButton == null) {
        break missingId;
      }

      id = R.id.from_edit;
      TextInputEditText fromEdit = ViewBindings.findChildViewById(rootView, id);
      if (fromEdit == null) {
        break missingId;
      }

      id = R.id.from_layout;
      TextInputLayout fromLayout = ViewBindings.findChildViewById(rootView, id);
      if (fromLayout == null) {
        break missingId;
      }

      id = R.id.layer_button;
      FloatingActionButton layerButton = ViewBindings.findChildViewById(rootView, id);
      if (layerButton == null) {
        break missingId;
      }

      id = R.id.list_card;
      CardView listCard = ViewBindings.findChildViewById(rootView, id);
      if (listCard == null) {
        break missingId;
      }

      id = R.id.list_layout;
      RelativeLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.list_recycle;
      RecyclerView listRecycle = ViewBindings.findChildViewById(rootView, id);
      if (listRecycle == null) {
        break missingId;
      }

      id = R.id.location_fab;
      FloatingActionButton locationFab = ViewBindings.findChildViewById(rootView, id);
      if (locationFab == null) {
        break missingId;
      }

      id = R.id.map_view;
      FrameLayout mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.name_edit;
      TextInputEditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.name_layout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.param_card;
      RelativeLayout paramCard = ViewBindings.findChildViewById(rootView, id);
      if (paramCard == null) {
        break missingId;
      }

      id = R.id.params_card;
      CardView paramsCard = ViewBindings.findChildViewById(rootView, id);
      if (paramsCard == null) {
        break missingId;
      }

      id = R.id.period_layout;
      LinearLayout periodLayout = ViewBindings.findChildViewById(rootView, id);
      if (periodLayout == null) {
        break missingId;
      }

      id = R.id.point_check;
      CheckBox pointCheck = ViewBindings.findChildViewById(rootView, id);
      if (pointCheck == null) {
        break missingId;
      }

      id = R.id.search_surface;
      // The view with id search_surface must be a CustomPaintingSurface; findChildViewById returns
      // it through an unchecked generic cast, so a different view type at this id fails with
      // ClassCastException at this assignment, not with the missing-view error.
      CustomPaintingSurface searchSurface = ViewBindings.findChildViewById(rootView, id);
      if (searchSurface == null) {
        break missingId;
      }

      id = R.id.select_button;
      TextView selectButton = ViewBindings.findChildViewById(rootView, id);
      if (selectButton == null) {
        break missingId;
      }

      id = R.id.select_label;
      TextView selectLabel = ViewBindings.findChildViewById(rootView, id);
      if (selectLabel == null) {
        break missingId;
      }

      id = R.id.select_layout;
      LinearLayout selectLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_layout;
      RelativeLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.title_list;
      TextView titleList = ViewBindings.findChildViewById(rootView, id);
      if (titleList == null) {
        break missingId;
      }

      id = R.id.to_button;
      ImageView toButton = ViewBindings.findChildViewById(rootView, id);
      if (toButton == null) {
        break missingId;
      }

      id = R.id.to_edit;
      TextInputEditText toEdit = ViewBindings.findChildViewById(rootView, id);
      if (toEdit == null) {
        break missingId;
      }

      id = R.id.to_layout;
      TextInputLayout toLayout = ViewBindings.findChildViewById(rootView, id);
      if (toLayout == null) {
        break missingId;
      }

      id = R.id.way_check;
      CheckBox wayCheck = ViewBindings.findChildViewById(rootView, id);
      if (wayCheck == null) {
        break missingId;
      }

      id = R.id.zone_buttons_layout;
      LinearLayout zoneButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (zoneButtonsLayout == null) {
        break missingId;
      }

      // Last lookup; only after it succeeds is every local known to be non-null.
      id = R.id.zoomcontrols;
      ZoomControls zoomcontrols = ViewBindings.findChildViewById(rootView, id);
      if (zoomcontrols == null) {
        break missingId;
      }

      // Every argument has passed its null check by here, which is what lets the constructor and
      // fields carry @NonNull; the root is cast again, the same cast already done for
      // baseMapLayout.
      return new SearchActivityLayoutBinding((RelativeLayout) rootView, applyButton, applyZoneButton,
          baseMapLayout, cancelZoneButton, checkLayout, closeButton, deleteZoneButton, fab,
          fromButton, fromEdit, fromLayout, layerButton, listCard, listLayout, listRecycle,
          locationFab, mapView, nameEdit, nameLayout, paramCard, paramsCard, periodLayout,
          pointCheck, searchSurface, selectButton, selectLabel, selectLayout, title, titleLayout,
          titleList, toButton, toEdit, toLayout, wayCheck, zoneButtonsLayout, zoomcontrols);
    }
    // Reached only through a break. getResourceName turns the numeric id into a readable name of
    // the form package:type/entry, such as com.app.LiveGPSTracker:id/zoomcontrols, so the message
    // points at the layout entry rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is reported, even if several are absent, because the checks stop
    // at the first null. NullPointerException is unchecked, so callers need no throws clause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
