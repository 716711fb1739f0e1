/*
 * Binds the views of the photo_desc_bottom_dialog_layout layout, whose root is a CardView, to
 * typed final fields. The inflate overloads create the tree and delegate to bind. bind looks up
 * each child by ID in a fixed order and stops at the first one that is absent, throwing an
 * exception that names it. All twelve public fields are non-null on a constructed instance.
 * bottomDialogLayout and the private root refer to the same CardView.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class PhotoDescBottomDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView applyBottomButton;

  /**
   * The same object as rootView: bind takes it by casting the root, not from a child lookup.
   */
  @NonNull
  public final CardView bottomDialogLayout;

  @NonNull
  public final RelativeLayout btns;

  @NonNull
  public final TextInputLayout desc;

  @NonNull
  public final TextInputEditText descText;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RelativeLayout noDataLayout;

  @NonNull
  public final TextView noSocialText;

  /**
   * This is a CardView found by ID inside the tree, which makes it a separate view from the root
   * CardView.
   */
  @NonNull
  public final CardView settingsButton;

  @NonNull
  public final RecyclerView socialRecyclerView;

  @NonNull
  public final TextView txtLabel;

  @NonNull
  public final RelativeLayout vkGroupsLayout;

  private PhotoDescBottomDialogLayoutBinding(@NonNull CardView rootView,
      @NonNull TextView applyBottomButton, @NonNull CardView bottomDialogLayout,
      @NonNull RelativeLayout btns, @NonNull TextInputLayout desc,
      @NonNull TextInputEditText descText, @NonNull ImageView icon,
      @NonNull RelativeLayout noDataLayout, @NonNull TextView noSocialText,
      @NonNull CardView settingsButton, @NonNull RecyclerView socialRecyclerView,
      @NonNull TextView txtLabel, @NonNull RelativeLayout vkGroupsLayout) {
    this.rootView = rootView;
    this.applyBottomButton = applyBottomButton;
    this.bottomDialogLayout = bottomDialogLayout;
    this.btns = btns;
    this.desc = desc;
    this.descText = descText;
    this.icon = icon;
    this.noDataLayout = noDataLayout;
    this.noSocialText = noSocialText;
    this.settingsButton = settingsButton;
    this.socialRecyclerView = socialRecyclerView;
    this.txtLabel = txtLabel;
    this.vkGroupsLayout = vkGroupsLayout;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoDescBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the returned root is neither attached nor given container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoDescBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attaching happens in the addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.photo_desc_bottom_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoDescBottomDialogLayoutBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so a break leaves the failing ID here for the error
    // message.
    int id;
    missingId: {
      id = R.id.apply_bottom_button;
      TextView applyBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (applyBottomButton == null) {
        break missingId;
      }

      // The root itself is this view, so it is cast rather than searched for and needs no
      // missing-ID check. A root that is not a CardView throws ClassCastException here, before any
      // later lookup runs.
      CardView bottomDialogLayout = (CardView) rootView;

      id = R.id.btns;
      RelativeLayout btns = ViewBindings.findChildViewById(rootView, id);
      if (btns == null) {
        break missingId;
      }

      id = R.id.desc;
      TextInputLayout desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.desc_text;
      TextInputEditText descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.no_data_layout;
      RelativeLayout noDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (noDataLayout == null) {
        break missingId;
      }

      id = R.id.no_social_text;
      TextView noSocialText = ViewBindings.findChildViewById(rootView, id);
      if (noSocialText == null) {
        break missingId;
      }

      id = R.id.settings_button;
      CardView settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.social_recycler_view;
      RecyclerView socialRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (socialRecyclerView == null) {
        break missingId;
      }

      id = R.id.txt_label;
      TextView txtLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtLabel == null) {
        break missingId;
      }

      id = R.id.vk_groups_layout;
      RelativeLayout vkGroupsLayout = ViewBindings.findChildViewById(rootView, id);
      if (vkGroupsLayout == null) {
        break missingId;
      }

      // rootView is cast to CardView again, giving the same object as bottomDialogLayout, so
      // getRoot() and bottomDialogLayout are identical.
      return new PhotoDescBottomDialogLayoutBinding((CardView) rootView, applyBottomButton,
          bottomDialogLayout, btns, desc, descText, icon, noDataLayout, noSocialText, settingsButton,
          socialRecyclerView, txtLabel, vkGroupsLayout);
    }
    // Example: if desc is found but desc_text is not, id holds R.id.desc_text and its full
    // resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
