/*
 * Binds the views of the travel_params_layout resource to typed, non-null fields, so callers can
 * reach each widget without repeated id lookups. A caller can inflate the layout through either
 * inflate method, and both end in bind. A caller can also pass an already inflated root straight
 * to bind. bind looks up every required child in a fixed order. It either builds the holder from
 * all of them or throws, naming the first id it could not find. The fields never change after
 * construction, and getRoot hands back the CoordinatorLayout that the lookups started from.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

import eightbitlab.com.blurview.BlurView;

/**
 * Holds one reference per looked-up view. The constructor is private, so instances come only from
 * bind.
 */
public final class TravelParamsLayoutBinding implements ViewBinding {
  /**
   * Top of the inflated tree. bind casts the view it is given to CoordinatorLayout, so a layout
   * with a different root class fails there with ClassCastException instead of producing a
   * binding.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView accessMode;

  @NonNull
  public final LinearLayout accessTravelLayout;

  /**
   * Typed as the BlurView widget from the blurview library. If a view of another class carries
   * this id, the typed assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final BlurView blurView;

  /**
   * Kept as a plain View, so only View methods are available without a cast. Any widget class
   * under this id satisfies bind.
   */
  @NonNull
  public final View bottomBtnLayout;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final RelativeLayout changeModeLayout;

  @NonNull
  public final CheckBox chatCheckbox;

  @NonNull
  public final RelativeLayout chatLayout;

  @NonNull
  public final TextView commentMode;

  @NonNull
  public final LinearLayout commentTravelLayout;

  @NonNull
  public final RelativeLayout currentModeLayout;

  @NonNull
  public final TextView currentText;

  @NonNull
  public final CheckBox emailCheckbox;

  @NonNull
  public final Button extButton;

  @NonNull
  public final ScrollView extLayout;

  @NonNull
  public final Button goTravelBtn;

  @NonNull
  public final TextView intervalMode;

  @NonNull
  public final TextView intervalTitle;

  @NonNull
  public final LinearLayout intervalTravelLayout;

  @NonNull
  public final CheckBox joinCheckbox;

  @NonNull
  public final RelativeLayout joinModeLayout;

  @NonNull
  public final LinearLayout modeTravelLayout;

  @NonNull
  public final LinearLayout nameTravelLayout;

  @NonNull
  public final ScrollView primaryLayout;

  @NonNull
  public final Button saveBtn;

  @NonNull
  public final Button sendBtn;

  @NonNull
  public final RelativeLayout sendEmailLayout;

  @NonNull
  public final LinearLayout sendTravelLayout;

  @NonNull
  public final TextView sendType;

  @NonNull
  public final CheckBox switchCurrentCheckbox;

  @NonNull
  public final TextView switchLabel;

  @NonNull
  public final CheckBox switchModeCheckbox;

  @NonNull
  public final RelativeLayout topBtnLayout;

  @NonNull
  public final TextView travelMode;

  @NonNull
  public final TextView travelName;

  @NonNull
  public final TextView travelPathFolder;

  @NonNull
  public final TextView travelPathTitle;

  @NonNull
  public final CheckBox viewCheckbox;

  /**
   * Also a plain View. bind checks only that a view with this id exists, not its class.
   */
  @NonNull
  public final View viewDevider;

  @NonNull
  public final RelativeLayout viewLayout;

  /**
   * Receives views that bind has already checked for null. Several neighbouring parameters share a
   * type, so the argument order at the call in bind must match this order exactly, because a swap
   * would still compile.
   */
  private TravelParamsLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView accessMode, @NonNull LinearLayout accessTravelLayout,
      @NonNull BlurView blurView, @NonNull View bottomBtnLayout, @NonNull Button cancelBtn,
      @NonNull RelativeLayout changeModeLayout, @NonNull CheckBox chatCheckbox,
      @NonNull RelativeLayout chatLayout, @NonNull TextView commentMode,
      @NonNull LinearLayout commentTravelLayout, @NonNull RelativeLayout currentModeLayout,
      @NonNull TextView currentText, @NonNull CheckBox emailCheckbox, @NonNull Button extButton,
      @NonNull ScrollView extLayout, @NonNull Button goTravelBtn, @NonNull TextView intervalMode,
      @NonNull TextView intervalTitle, @NonNull LinearLayout intervalTravelLayout,
      @NonNull CheckBox joinCheckbox, @NonNull RelativeLayout joinModeLayout,
      @NonNull LinearLayout modeTravelLayout, @NonNull LinearLayout nameTravelLayout,
      @NonNull ScrollView primaryLayout, @NonNull Button saveBtn, @NonNull Button sendBtn,
      @NonNull RelativeLayout sendEmailLayout, @NonNull LinearLayout sendTravelLayout,
      @NonNull TextView sendType, @NonNull CheckBox switchCurrentCheckbox,
      @NonNull TextView switchLabel, @NonNull CheckBox switchModeCheckbox,
      @NonNull RelativeLayout topBtnLayout, @NonNull TextView travelMode,
      @NonNull TextView travelName, @NonNull TextView travelPathFolder,
      @NonNull TextView travelPathTitle, @NonNull CheckBox viewCheckbox,
      @NonNull View viewDevider, @NonNull RelativeLayout viewLayout) {
    this.rootView = rootView;
    this.accessMode = accessMode;
    this.accessTravelLayout = accessTravelLayout;
    this.blurView = blurView;
    this.bottomBtnLayout = bottomBtnLayout;
    this.cancelBtn = cancelBtn;
    this.changeModeLayout = changeModeLayout;
    this.chatCheckbox = chatCheckbox;
    this.chatLayout = chatLayout;
    this.commentMode = commentMode;
    this.commentTravelLayout = commentTravelLayout;
    this.currentModeLayout = currentModeLayout;
    this.currentText = currentText;
    this.emailCheckbox = emailCheckbox;
    this.extButton = extButton;
    this.extLayout = extLayout;
    this.goTravelBtn = goTravelBtn;
    this.intervalMode = intervalMode;
    this.intervalTitle = intervalTitle;
    this.intervalTravelLayout = intervalTravelLayout;
    this.joinCheckbox = joinCheckbox;
    this.joinModeLayout = joinModeLayout;
    this.modeTravelLayout = modeTravelLayout;
    this.nameTravelLayout = nameTravelLayout;
    this.primaryLayout = primaryLayout;
    this.saveBtn = saveBtn;
    this.sendBtn = sendBtn;
    this.sendEmailLayout = sendEmailLayout;
    this.sendTravelLayout = sendTravelLayout;
    this.sendType = sendType;
    this.switchCurrentCheckbox = switchCurrentCheckbox;
    this.switchLabel = switchLabel;
    this.switchModeCheckbox = switchModeCheckbox;
    this.topBtnLayout = topBtnLayout;
    this.travelMode = travelMode;
    this.travelName = travelName;
    this.travelPathFolder = travelPathFolder;
    this.travelPathTitle = travelPathTitle;
    this.viewCheckbox = viewCheckbox;
    this.viewDevider = viewDevider;
    this.viewLayout = viewLayout;
  }

  /**
   * Returns the same CoordinatorLayout that was passed to bind, narrowed from View by the
   * covariant return type.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays
   * detached. The caller must add getRoot() to a view tree itself.
   */
  @NonNull
  public static TravelParamsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToParent false and adds the root by hand afterwards. This way bind
   * receives the layout's own root, not the parent that LayoutInflater returns when it attaches.
   * When a parent is given, it still supplies layout params for the root during inflation.
   */
  @NonNull
  public static TravelParamsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.travel_params_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TravelParamsLayoutBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. It is assigned before each lookup, so when control
    // breaks out of the block it still names the view that was not found.
    int id;
    // Labelled block that gives one exit for any missing view: each null check breaks here, skips
    // the return, and falls through to the throw below. The lookups run in this fixed order, so
    // when several views are absent only the first one is reported.
    missingId: {
      id = R.id.access_mode;
      // findChildViewById returns null when rootView holds no view with this id. The result is
      // assigned to a typed local, so a view of the wrong class under this id raises
      // ClassCastException instead of breaking out.
      TextView accessMode = ViewBindings.findChildViewById(rootView, id);
      if (accessMode == null) {
        break missingId;
      }

      id = R.id.access_travel_layout;
      LinearLayout accessTravelLayout = ViewBindings.findChildViewById(rootView, id);
      if (accessTravelLayout == null) {
        break missingId;
      }

      id = R.id.blurView;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.bottom_btn_layout;
      // Fetched as a plain View, so this lookup fails only when the id is absent, never because of
      // the view's class.
      View bottomBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomBtnLayout == null) {
        break missingId;
      }

      id = R.id.cancel_btn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.change_mode_layout;
      RelativeLayout changeModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (changeModeLayout == null) {
        break missingId;
      }

      id = R.id.chat_checkbox;
      CheckBox chatCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (chatCheckbox == null) {
        break missingId;
      }

      id = R.id.chat_layout;
      RelativeLayout chatLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatLayout == null) {
        break missingId;
      }

      id = R.id.comment_mode;
      TextView commentMode = ViewBindings.findChildViewById(rootView, id);
      if (commentMode == null) {
        break missingId;
      }

      id = R.id.comment_travel_layout;
      LinearLayout commentTravelLayout = ViewBindings.findChildViewById(rootView, id);
      if (commentTravelLayout == null) {
        break missingId;
      }

      id = R.id.current_mode_layout;
      RelativeLayout currentModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (currentModeLayout == null) {
        break missingId;
      }

      id = R.id.current_text;
      TextView currentText = ViewBindings.findChildViewById(rootView, id);
      if (currentText == null) {
        break missingId;
      }

      id = R.id.email_checkbox;
      CheckBox emailCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (emailCheckbox == null) {
        break missingId;
      }

      id = R.id.ext_button;
      Button extButton = ViewBindings.findChildViewById(rootView, id);
      if (extButton == null) {
        break missingId;
      }

      id = R.id.ext_layout;
      ScrollView extLayout = ViewBindings.findChildViewById(rootView, id);
      if (extLayout == null) {
        break missingId;
      }

      id = R.id.go_travel_btn;
      Button goTravelBtn = ViewBindings.findChildViewById(rootView, id);
      if (goTravelBtn == null) {
        break missingId;
      }

      id = R.id.interval_mode;
      TextView intervalMode = ViewBindings.findChildViewById(rootView, id);
      if (intervalMode == null) {
        break missingId;
      }

      id = R.id.interval_title;
      TextView intervalTitle = ViewBindings.findChildViewById(rootView, id);
      if (intervalTitle == null) {
        break missingId;
      }

      id = R.id.interval_travel_layout;
      LinearLayout intervalTravelLayout = ViewBindings.findChildViewById(rootView, id);
      if (intervalTravelLayout == null) {
        break missingId;
      }

      id = R.id.join_checkbox;
      CheckBox joinCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (joinCheckbox == null) {
        break missingId;
      }

      id = R.id.join_mode_layout;
      RelativeLayout joinModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (joinModeLayout == null) {
        break missingId;
      }

      id = R.id.mode_travel_layout;
      LinearLayout modeTravelLayout = ViewBindings.findChildViewById(rootView, id);
      if (modeTravelLayout == null) {
        break missingId;
      }

      id = R.id.name_travel_layout;
      LinearLayout nameTravelLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameTravelLayout == null) {
        break missingId;
      }

      id = R.id.primary_layout;
      ScrollView primaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (primaryLayout == null) {
        break missingId;
      }

      id = R.id.save_btn;
      Button saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.send_btn;
      Button sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.send_email_layout;
      RelativeLayout sendEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (sendEmailLayout == null) {
        break missingId;
      }

      id = R.id.send_travel_layout;
      LinearLayout sendTravelLayout = ViewBindings.findChildViewById(rootView, id);
      if (sendTravelLayout == null) {
        break missingId;
      }

      id = R.id.send_type;
      TextView sendType = ViewBindings.findChildViewById(rootView, id);
      if (sendType == null) {
        break missingId;
      }

      id = R.id.switch_current_checkbox;
      CheckBox switchCurrentCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (switchCurrentCheckbox == null) {
        break missingId;
      }

      id = R.id.switch_label;
      TextView switchLabel = ViewBindings.findChildViewById(rootView, id);
      if (switchLabel == null) {
        break missingId;
      }

      id = R.id.switch_mode_checkbox;
      CheckBox switchModeCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (switchModeCheckbox == null) {
        break missingId;
      }

      id = R.id.top_btn_layout;
      RelativeLayout topBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (topBtnLayout == null) {
        break missingId;
      }

      id = R.id.travel_mode;
      TextView travelMode = ViewBindings.findChildViewById(rootView, id);
      if (travelMode == null) {
        break missingId;
      }

      id = R.id.travel_name;
      TextView travelName = ViewBindings.findChildViewById(rootView, id);
      if (travelName == null) {
        break missingId;
      }

      id = R.id.travel_path_folder;
      TextView travelPathFolder = ViewBindings.findChildViewById(rootView, id);
      if (travelPathFolder == null) {
        break missingId;
      }

      id = R.id.travel_path_title;
      TextView travelPathTitle = ViewBindings.findChildViewById(rootView, id);
      if (travelPathTitle == null) {
        break missingId;
      }

      id = R.id.view_checkbox;
      CheckBox viewCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (viewCheckbox == null) {
        break missingId;
      }

      id = R.id.view_devider;
      // Like bottomBtnLayout, this lookup accepts any View subclass under the id.
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      id = R.id.view_layout;
      // Last lookup. Once it succeeds, every local above is known to be non-null.
      RelativeLayout viewLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewLayout == null) {
        break missingId;
      }

      // Reached only when all forty lookups succeeded. The unchecked cast of rootView is the final
      // point where this method can fail.
      return new TravelParamsLayoutBinding((CoordinatorLayout) rootView, accessMode,
          accessTravelLayout, blurView, bottomBtnLayout, cancelBtn, changeModeLayout, chatCheckbox,
          chatLayout, commentMode, commentTravelLayout, currentModeLayout, currentText,
          emailCheckbox, extButton, extLayout, goTravelBtn, intervalMode, intervalTitle,
          intervalTravelLayout, joinCheckbox, joinModeLayout, modeTravelLayout, nameTravelLayout,
          primaryLayout, saveBtn, sendBtn, sendEmailLayout, sendTravelLayout, sendType,
          switchCurrentCheckbox, switchLabel, switchModeCheckbox, topBtnLayout, travelMode,
          travelName, travelPathFolder, travelPathTitle, viewCheckbox, viewDevider, viewLayout);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, if
    // access_mode is found but access_travel_layout is not, id still holds
    // R.id.access_travel_layout and the message ends in id/access_travel_layout. The local reuses
    // the label's name, which Java allows because labels and variables live in separate
    // namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required view fails here at bind time with a named id, rather than
    // later at first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
