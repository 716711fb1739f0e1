/*
 * Binds the edit_track_bottom_dialog_layout to fourteen typed view fields under a LinearLayout
 * root. The views include checkboxes, clickable TextViews, images, nested layouts and a
 * RecyclerView. inflate creates the tree and passes its root to bind. bind looks up the children
 * one by one in a fixed order, fills editBottomSheet from the root itself, and builds the binding
 * only when all lookups succeed. The first missing id stops the search and is reported by name in
 * a thrown exception. All fields are final and set once through the private constructor.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class EditTrackBottomDialogLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as LinearLayout. It is the same object as editBottomSheet.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatCheckBox assignedCheck;

  @NonNull
  public final TextView closeSheetButton;

  @NonNull
  public final TextView deleteSheetButton;

  /**
   * Not searched for: bind fills it by casting the root, so it and getRoot always return the same
   * view.
   */
  @NonNull
  public final LinearLayout editBottomSheet;

  @NonNull
  public final ImageView expandSheetButton;

  @NonNull
  public final LinearLayout extPointsLayout;

  @NonNull
  public final AppCompatCheckBox joinCheck;

  @NonNull
  public final LinearLayout pointsLayout;

  /**
   * Only the view is bound here; nothing in this class sets an adapter or a layout manager on it.
   */
  @NonNull
  public final RecyclerView pointsRecycle;

  @NonNull
  public final TextView selectEndButton;

  @NonNull
  public final TextView selectStartButton;

  @NonNull
  public final TextView trackSheetCoords;

  @NonNull
  public final TextView trackSheetDate;

  @NonNull
  public final ImageView trackSheetIcon;

  private EditTrackBottomDialogLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatCheckBox assignedCheck, @NonNull TextView closeSheetButton,
      @NonNull TextView deleteSheetButton, @NonNull LinearLayout editBottomSheet,
      @NonNull ImageView expandSheetButton, @NonNull LinearLayout extPointsLayout,
      @NonNull AppCompatCheckBox joinCheck, @NonNull LinearLayout pointsLayout,
      @NonNull RecyclerView pointsRecycle, @NonNull TextView selectEndButton,
      @NonNull TextView selectStartButton, @NonNull TextView trackSheetCoords,
      @NonNull TextView trackSheetDate, @NonNull ImageView trackSheetIcon) {
    this.rootView = rootView;
    this.assignedCheck = assignedCheck;
    this.closeSheetButton = closeSheetButton;
    this.deleteSheetButton = deleteSheetButton;
    this.editBottomSheet = editBottomSheet;
    this.expandSheetButton = expandSheetButton;
    this.extPointsLayout = extPointsLayout;
    this.joinCheck = joinCheck;
    this.pointsLayout = pointsLayout;
    this.pointsRecycle = pointsRecycle;
    this.selectEndButton = selectEndButton;
    this.selectStartButton = selectStartButton;
    this.trackSheetCoords = trackSheetCoords;
    this.trackSheetDate = trackSheetDate;
    this.trackSheetIcon = trackSheetIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTrackBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and carries only its own layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditTrackBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root, which bind requires. If
    // attachToParent is true, the root is then added to parent, which must be non-null.
    View root = inflater.inflate(R.layout.edit_track_bottom_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTrackBottomDialogLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in this order, and a miss at any step skips every later one. The reported id
      // is therefore the earliest absent view in this sequence.
      id = R.id.assigned_check;
      AppCompatCheckBox assignedCheck = ViewBindings.findChildViewById(rootView, id);
      if (assignedCheck == null) {
        break missingId;
      }

      id = R.id.close_sheet_button;
      TextView closeSheetButton = ViewBindings.findChildViewById(rootView, id);
      if (closeSheetButton == null) {
        break missingId;
      }

      id = R.id.delete_sheet_button;
      TextView deleteSheetButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteSheetButton == null) {
        break missingId;
      }

      // Placed between the third and fourth lookups. A root that is not a LinearLayout throws
      // ClassCastException here, but only once assigned_check, close_sheet_button and
      // delete_sheet_button have all been found. If one of those three is absent, the missing-view
      // error is thrown instead.
      LinearLayout editBottomSheet = (LinearLayout) rootView;

      id = R.id.expand_sheet_button;
      // Lookups search all descendants of the root, so views nested inside points_layout or
      // ext_points_layout are found the same way as top-level ones.
      ImageView expandSheetButton = ViewBindings.findChildViewById(rootView, id);
      if (expandSheetButton == null) {
        break missingId;
      }

      id = R.id.ext_points_layout;
      LinearLayout extPointsLayout = ViewBindings.findChildViewById(rootView, id);
      if (extPointsLayout == null) {
        break missingId;
      }

      id = R.id.join_check;
      AppCompatCheckBox joinCheck = ViewBindings.findChildViewById(rootView, id);
      if (joinCheck == null) {
        break missingId;
      }

      id = R.id.points_layout;
      LinearLayout pointsLayout = ViewBindings.findChildViewById(rootView, id);
      if (pointsLayout == null) {
        break missingId;
      }

      id = R.id.points_recycle;
      RecyclerView pointsRecycle = ViewBindings.findChildViewById(rootView, id);
      if (pointsRecycle == null) {
        break missingId;
      }

      id = R.id.select_end_button;
      TextView selectEndButton = ViewBindings.findChildViewById(rootView, id);
      if (selectEndButton == null) {
        break missingId;
      }

      id = R.id.select_start_button;
      TextView selectStartButton = ViewBindings.findChildViewById(rootView, id);
      if (selectStartButton == null) {
        break missingId;
      }

      id = R.id.track_sheet_coords;
      TextView trackSheetCoords = ViewBindings.findChildViewById(rootView, id);
      if (trackSheetCoords == null) {
        break missingId;
      }

      id = R.id.track_sheet_date;
      TextView trackSheetDate = ViewBindings.findChildViewById(rootView, id);
      if (trackSheetDate == null) {
        break missingId;
      }

      id = R.id.track_sheet_icon;
      // Last lookup. Worked case: with the other twelve searched views present and
      // track_sheet_icon absent, the block is left holding R.id.track_sheet_icon, and the message
      // ends in id/track_sheet_icon.
      ImageView trackSheetIcon = ViewBindings.findChildViewById(rootView, id);
      if (trackSheetIcon == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Both checkboxes share the
      // AppCompatCheckBox type, and several arguments share TextView, so a swap among same-typed
      // arguments would still compile but bind the wrong views.
      return new EditTrackBottomDialogLayoutBinding((LinearLayout) rootView, assignedCheck,
          closeSheetButton, deleteSheetButton, editBottomSheet, expandSheetButton, extPointsLayout,
          joinCheck, pointsLayout, pointsRecycle, selectEndButton, selectStartButton,
          trackSheetCoords, trackSheetDate, trackSheetIcon);
    }
    // Reached only by a break. getResourceName maps the int id to its package:type/entry name for
    // the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
