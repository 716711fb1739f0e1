/*
 * Binds the social_publish_dialog_layout, a card whose children include a drag handle, several
 * icon and status-text pairs, a no-socials text and bottom buttons, to typed final fields. inflate
 * inflates the layout without attaching it, optionally adds it to a parent, and then passes the
 * root to bind. bind looks up each child in a fixed order and stops at the first absent one,
 * throwing an exception that names it. On success, one binding object gives access to every view
 * the dialog needs.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

public final class SocialPublishDialogLayoutBinding implements ViewBinding {
  /**
   * Root card of the layout. It is the same object as socialPublishBottomDialogLayout, so the two
   * names can be used interchangeably.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appStatusIcon;

  @NonNull
  public final RelativeLayout btns;

  @NonNull
  public final TextView detailsBottomButton;

  @NonNull
  public final BottomSheetDragHandleView dragHandle;

  @NonNull
  public final ImageView fbIcon;

  @NonNull
  public final TextView fbStatusIcon;

  @NonNull
  public final ImageView iIcon;

  @NonNull
  public final TextView iStatusIcon;

  @NonNull
  public final TextView noSocialText;

  @NonNull
  public final TextView publishCloseBottomButton;

  @NonNull
  public final TextView publishTitleText;

  /**
   * Not looked up among the children: bind casts the root itself to fill this field.
   */
  @NonNull
  public final CardView socialPublishBottomDialogLayout;

  @NonNull
  public final ImageView tgIcon;

  @NonNull
  public final TextView tgStatusIcon;

  @NonNull
  public final RelativeLayout vkGroupsLayout;

  @NonNull
  public final ImageView vkIcon;

  @NonNull
  public final TextView vkStatusIcon;

  private SocialPublishDialogLayoutBinding(@NonNull CardView rootView, @NonNull ImageView appIcon,
      @NonNull TextView appStatusIcon, @NonNull RelativeLayout btns,
      @NonNull TextView detailsBottomButton, @NonNull BottomSheetDragHandleView dragHandle,
      @NonNull ImageView fbIcon, @NonNull TextView fbStatusIcon, @NonNull ImageView iIcon,
      @NonNull TextView iStatusIcon, @NonNull TextView noSocialText,
      @NonNull TextView publishCloseBottomButton, @NonNull TextView publishTitleText,
      @NonNull CardView socialPublishBottomDialogLayout, @NonNull ImageView tgIcon,
      @NonNull TextView tgStatusIcon, @NonNull RelativeLayout vkGroupsLayout,
      @NonNull ImageView vkIcon, @NonNull TextView vkStatusIcon) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appStatusIcon = appStatusIcon;
    this.btns = btns;
    this.detailsBottomButton = detailsBottomButton;
    this.dragHandle = dragHandle;
    this.fbIcon = fbIcon;
    this.fbStatusIcon = fbStatusIcon;
    this.iIcon = iIcon;
    this.iStatusIcon = iStatusIcon;
    this.noSocialText = noSocialText;
    this.publishCloseBottomButton = publishCloseBottomButton;
    this.publishTitleText = publishTitleText;
    this.socialPublishBottomDialogLayout = socialPublishBottomDialogLayout;
    this.tgIcon = tgIcon;
    this.tgStatusIcon = tgStatusIcon;
    this.vkGroupsLayout = vkGroupsLayout;
    this.vkIcon = vkIcon;
    this.vkStatusIcon = vkStatusIcon;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SocialPublishDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root has no layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SocialPublishDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout's root and not the parent;
    // attaching, if asked for, is done by hand below.
    View root = inflater.inflate(R.layout.social_publish_dialog_layout, parent, false);
    // Requires a non-null parent when true, since addView is invoked on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SocialPublishDialogLayoutBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block to the error below.
    int id;
    // Each step sets id before its lookup, so when the block is left early id names the view that
    // was not found. Because the order is fixed, the first missing view in this sequence is the
    // one reported, even if later ones are also missing.
    missingId: {
      id = R.id.app_icon;
      // findChildViewById only searches the root's descendants, which is why the root itself is
      // handled separately further down.
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.app_status_icon;
      TextView appStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (appStatusIcon == null) {
        break missingId;
      }

      id = R.id.btns;
      RelativeLayout btns = ViewBindings.findChildViewById(rootView, id);
      if (btns == null) {
        break missingId;
      }

      id = R.id.details_bottom_button;
      TextView detailsBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (detailsBottomButton == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      BottomSheetDragHandleView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.fb_icon;
      ImageView fbIcon = ViewBindings.findChildViewById(rootView, id);
      if (fbIcon == null) {
        break missingId;
      }

      id = R.id.fb_status_icon;
      TextView fbStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (fbStatusIcon == null) {
        break missingId;
      }

      id = R.id.i_icon;
      ImageView iIcon = ViewBindings.findChildViewById(rootView, id);
      if (iIcon == null) {
        break missingId;
      }

      id = R.id.i_status_icon;
      TextView iStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (iStatusIcon == null) {
        break missingId;
      }

      id = R.id.no_social_text;
      TextView noSocialText = ViewBindings.findChildViewById(rootView, id);
      if (noSocialText == null) {
        break missingId;
      }

      id = R.id.publish_close_bottom_button;
      TextView publishCloseBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (publishCloseBottomButton == null) {
        break missingId;
      }

      id = R.id.publish_title_text;
      TextView publishTitleText = ViewBindings.findChildViewById(rootView, id);
      if (publishTitleText == null) {
        break missingId;
      }

      // The layout's root carries this field's id, and a search of descendants would not find it,
      // so the root is cast directly. If the root were not a CardView, this cast would throw
      // ClassCastException before tg_icon and the views after it are checked, so a missing view
      // among them would go unreported.
      CardView socialPublishBottomDialogLayout = (CardView) rootView;

      id = R.id.tg_icon;
      ImageView tgIcon = ViewBindings.findChildViewById(rootView, id);
      if (tgIcon == null) {
        break missingId;
      }

      id = R.id.tg_status_icon;
      TextView tgStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (tgStatusIcon == null) {
        break missingId;
      }

      id = R.id.vk_groups_layout;
      RelativeLayout vkGroupsLayout = ViewBindings.findChildViewById(rootView, id);
      if (vkGroupsLayout == null) {
        break missingId;
      }

      id = R.id.vk_icon;
      ImageView vkIcon = ViewBindings.findChildViewById(rootView, id);
      if (vkIcon == null) {
        break missingId;
      }

      id = R.id.vk_status_icon;
      TextView vkStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (vkStatusIcon == null) {
        break missingId;
      }

      // Reached only once every child was found; the root is passed twice, once as the root and
      // once as socialPublishBottomDialogLayout.
      return new SocialPublishDialogLayoutBinding((CardView) rootView, appIcon, appStatusIcon, btns,
          detailsBottomButton, dragHandle, fbIcon, fbStatusIcon, iIcon, iStatusIcon, noSocialText,
          publishCloseBottomButton, publishTitleText, socialPublishBottomDialogLayout, tgIcon,
          tgStatusIcon, vkGroupsLayout, vkIcon, vkStatusIcon);
    }
    // getResourceName turns the numeric id into its full package, type and entry name, so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
