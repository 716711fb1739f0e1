/*
 * Holds typed references to the views of a sheet whose root is a LinearLayout: two text buttons,
 * an expand image, a RecyclerView, and name, date and icon views. inflate builds the layout and
 * passes its root to bind, and bind can also be called directly on an existing tree. bind looks up
 * seven children by ID in turn and throws a NullPointerException naming the first missing ID, so
 * callers never receive a partly filled instance.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

/**
 * A view binding class for the layout `R.layout.bottom_sheet`.
 */
public final class BottomSheetBinding implements ViewBinding {
  /**
   * Same object as bottomSheet; both come from the single cast of the root in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final TextView closeSheetButton;

  @NonNull
  public final TextView editSheetButton;

  @NonNull
  public final ImageView expandSheetButton;

  @NonNull
  public final RecyclerView sheetRecyclerView;

  @NonNull
  public final TextView tracKSheetName;

  @NonNull
  public final TextView trackSheetDate;

  @NonNull
  public final ImageView trackSheetIcon;

  private BottomSheetBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bottomSheet,
      @NonNull TextView closeSheetButton, @NonNull TextView editSheetButton,
      @NonNull ImageView expandSheetButton, @NonNull RecyclerView sheetRecyclerView,
      @NonNull TextView tracKSheetName, @NonNull TextView trackSheetDate,
      @NonNull ImageView trackSheetIcon) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.closeSheetButton = closeSheetButton;
    this.editSheetButton = editSheetButton;
    this.expandSheetButton = expandSheetButton;
    this.sheetRecyclerView = sheetRecyclerView;
    this.tracKSheetName = tracKSheetName;
    this.trackSheetDate = trackSheetDate;
    this.trackSheetIcon = trackSheetIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates a detached sheet with no parent layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the sheet's root, which bind needs. The
    // optional attach happens through addView, which requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the ID of the lookup in progress, so a break leaves it naming the view that
    // was not found.
    missingId: {
      // Throws ClassCastException before any lookup if the root is not a LinearLayout.
      LinearLayout bottomSheet = (LinearLayout) rootView;

      id = R.id.close_sheet_button;
      TextView closeSheetButton = ViewBindings.findChildViewById(rootView, id);
      if (closeSheetButton == null) {
        break missingId;
      }

      id = R.id.edit_sheet_button;
      TextView editSheetButton = ViewBindings.findChildViewById(rootView, id);
      if (editSheetButton == null) {
        break missingId;
      }

      id = R.id.expand_sheet_button;
      ImageView expandSheetButton = ViewBindings.findChildViewById(rootView, id);
      if (expandSheetButton == null) {
        break missingId;
      }

      id = R.id.sheet_recycler_view;
      // The view type is taken from the assignment. If the view with this ID exists but is not a
      // RecyclerView, the assignment throws ClassCastException instead of yielding null.
      RecyclerView sheetRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (sheetRecyclerView == null) {
        break missingId;
      }

      // The ID keeps the capital K of tracK_sheet_name, and the field name tracKSheetName follows
      // it.
      id = R.id.tracK_sheet_name;
      TextView tracKSheetName = ViewBindings.findChildViewById(rootView, id);
      if (tracKSheetName == null) {
        break missingId;
      }

      id = R.id.track_sheet_date;
      TextView trackSheetDate = ViewBindings.findChildViewById(rootView, id);
      if (trackSheetDate == null) {
        break missingId;
      }

      id = R.id.track_sheet_icon;
      ImageView trackSheetIcon = ViewBindings.findChildViewById(rootView, id);
      if (trackSheetIcon == null) {
        break missingId;
      }

      return new BottomSheetBinding((LinearLayout) rootView, bottomSheet, closeSheetButton,
          editSheetButton, expandSheetButton, sheetRecyclerView, tracKSheetName, trackSheetDate,
          trackSheetIcon);
    }
    // Maps the failing numeric ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
