/*
 * Holds typed references into the select_days_bottom_dialog_layout tree, whose CardView root is
 * exposed both by getRoot and as selectDaysCard. inflate loads that layout and passes its root to
 * bind, which looks up eight child views in a fixed order. bind stops at the first absent view
 * with a NullPointerException that names its resource id, so a built instance has every field
 * non-null.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * A view binding used to set up the days selector bottom dialog.
 */
public final class SelectDaysBottomDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final RecyclerView daysRecyclerView;

  /**
   * Held as a plain View, so no widget-specific methods are available through this field.
   */
  @NonNull
  public final View devider;

  @NonNull
  public final TextView groupTitleText;

  /**
   * The dialog's header.
   */
  @NonNull
  public final BottomSheetDragHandleView header;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView noDaysText;

  @NonNull
  public final MaterialCheckBox selectCheck;

  /**
   * Not a child lookup: it is the root itself, so it equals getRoot().
   */
  @NonNull
  public final CardView selectDaysCard;

  /**
   * Private; only bind calls it, after each view argument has been checked for null.
   */
  private SelectDaysBottomDialogLayoutBinding(@NonNull CardView rootView,
      @NonNull Button applyButton, @NonNull RecyclerView daysRecyclerView, @NonNull View devider,
      @NonNull TextView groupTitleText, @NonNull BottomSheetDragHandleView header,
      @NonNull ImageView icon, @NonNull TextView noDaysText, @NonNull MaterialCheckBox selectCheck,
      @NonNull CardView selectDaysCard) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.daysRecyclerView = daysRecyclerView;
    this.devider = devider;
    this.groupTitleText = groupTitleText;
    this.header = header;
    this.icon = icon;
    this.noDaysText = noDaysText;
    this.selectCheck = selectCheck;
    this.selectDaysCard = selectDaysCard;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectDaysBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach forced to false so that bind receives the CardView root rather than the
   * parent; when attachToParent is true the root is then added to parent, which must be non-null.
   */
  @NonNull
  public static SelectDaysBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.select_days_bottom_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up eight children in a fixed order and uses the root as selectDaysCard; lookup failures
   * are reported before the CardView cast is reached.
   */
  @NonNull
  public static SelectDaysBottomDialogLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.apply_button;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.days_recycler_view;
      RecyclerView daysRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (daysRecyclerView == null) {
        break missingId;
      }

      id = R.id.devider;
      View devider = ViewBindings.findChildViewById(rootView, id);
      if (devider == null) {
        break missingId;
      }

      id = R.id.group_title_text;
      TextView groupTitleText = ViewBindings.findChildViewById(rootView, id);
      if (groupTitleText == null) {
        break missingId;
      }

      // The header must be a BottomSheetDragHandleView; a view of another type under this id fails
      // with ClassCastException here rather than being reported as missing.
      id = R.id.header;
      BottomSheetDragHandleView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.no_days_text;
      TextView noDaysText = ViewBindings.findChildViewById(rootView, id);
      if (noDaysText == null) {
        break missingId;
      }

      id = R.id.select_check;
      MaterialCheckBox selectCheck = ViewBindings.findChildViewById(rootView, id);
      if (selectCheck == null) {
        break missingId;
      }

      // Cast placed after all lookups, so a missing child is reported before a root of the wrong
      // type; a root that is not a CardView throws ClassCastException here.
      CardView selectDaysCard = (CardView) rootView;

      return new SelectDaysBottomDialogLayoutBinding((CardView) rootView, applyButton,
          daysRecyclerView, devider, groupTitleText, header, icon, noDaysText, selectCheck,
          selectDaysCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
