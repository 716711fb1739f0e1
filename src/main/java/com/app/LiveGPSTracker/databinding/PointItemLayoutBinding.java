/*
 * Gives typed access to the views of the point_item_layout resource, whose root is a CardView:
 * name, date and status texts, a preview card and image, a more button, a GridLayout, and five
 * prefixed groups (app, fb, ins/instagram, tg, vk), each with an icon, a status icon and a
 * RelativeLayout. The inflate methods create the tree and pass it to bind, which resolves each
 * child by ID in declaration order and throws a NullPointerException naming the first missing ID.
 * Unlike the other fields, pointCardview is not looked up; it is the root itself, so the binding
 * holds that view in two places.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class PointItemLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final RelativeLayout appScLayout;

  @NonNull
  public final ImageView appStatusIcon;

  @NonNull
  public final ImageView fbIcon;

  @NonNull
  public final RelativeLayout fbScLayout;

  @NonNull
  public final ImageView fbStatusIcon;

  @NonNull
  public final GridLayout gridLayout;

  @NonNull
  public final ImageView insIcon;

  @NonNull
  public final ImageView insStatusIcon;

  @NonNull
  public final RelativeLayout instagramScLayout;

  @NonNull
  public final ImageView moreButton;

  /**
   * Refers to the same object as the private rootView, so this field and getRoot return the same
   * CardView.
   */
  @NonNull
  public final CardView pointCardview;

  @NonNull
  public final TextView pointDateText;

  @NonNull
  public final TextView pointNameText;

  @NonNull
  public final TextView pointStatusText;

  @NonNull
  public final CardView previewCard;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final ImageView tgIcon;

  @NonNull
  public final RelativeLayout tgScLayout;

  @NonNull
  public final ImageView tgStatusIcon;

  @NonNull
  public final ImageView vkIcon;

  @NonNull
  public final RelativeLayout vkScLayout;

  @NonNull
  public final ImageView vkStatusIcon;

  /**
   * Receives the root twice, as rootView and as pointCardview; bind passes the same reference for
   * both.
   */
  private PointItemLayoutBinding(@NonNull CardView rootView, @NonNull ImageView appIcon,
      @NonNull RelativeLayout appScLayout, @NonNull ImageView appStatusIcon,
      @NonNull ImageView fbIcon, @NonNull RelativeLayout fbScLayout,
      @NonNull ImageView fbStatusIcon, @NonNull GridLayout gridLayout, @NonNull ImageView insIcon,
      @NonNull ImageView insStatusIcon, @NonNull RelativeLayout instagramScLayout,
      @NonNull ImageView moreButton, @NonNull CardView pointCardview,
      @NonNull TextView pointDateText, @NonNull TextView pointNameText,
      @NonNull TextView pointStatusText, @NonNull CardView previewCard,
      @NonNull ImageView previewImage, @NonNull ImageView tgIcon,
      @NonNull RelativeLayout tgScLayout, @NonNull ImageView tgStatusIcon,
      @NonNull ImageView vkIcon, @NonNull RelativeLayout vkScLayout,
      @NonNull ImageView vkStatusIcon) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appScLayout = appScLayout;
    this.appStatusIcon = appStatusIcon;
    this.fbIcon = fbIcon;
    this.fbScLayout = fbScLayout;
    this.fbStatusIcon = fbStatusIcon;
    this.gridLayout = gridLayout;
    this.insIcon = insIcon;
    this.insStatusIcon = insStatusIcon;
    this.instagramScLayout = instagramScLayout;
    this.moreButton = moreButton;
    this.pointCardview = pointCardview;
    this.pointDateText = pointDateText;
    this.pointNameText = pointNameText;
    this.pointStatusText = pointStatusText;
    this.previewCard = previewCard;
    this.previewImage = previewImage;
    this.tgIcon = tgIcon;
    this.tgScLayout = tgScLayout;
    this.tgStatusIcon = tgStatusIcon;
    this.vkIcon = vkIcon;
    this.vkScLayout = vkScLayout;
    this.vkStatusIcon = vkStatusIcon;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the returned root is detached and has no layout params from a
   * container.
   */
  @NonNull
  public static PointItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here so that the inflated root, not parent, is what bind receives;
    // attaching, if asked, is done by hand below.
    View root = inflater.inflate(R.layout.point_item_layout, parent, false);
    // With attachToParent true, parent must be non-null or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointItemLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to the exception below.
    int id;
    // id is set before each lookup so that, after a break, it holds the ID of the first view not
    // found; no later view is checked.
    missingId: {
      id = R.id.app_icon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.app_sc_layout;
      RelativeLayout appScLayout = ViewBindings.findChildViewById(rootView, id);
      if (appScLayout == null) {
        break missingId;
      }

      id = R.id.app_status_icon;
      ImageView appStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (appStatusIcon == null) {
        break missingId;
      }

      id = R.id.fb_icon;
      ImageView fbIcon = ViewBindings.findChildViewById(rootView, id);
      if (fbIcon == null) {
        break missingId;
      }

      id = R.id.fb_sc_layout;
      RelativeLayout fbScLayout = ViewBindings.findChildViewById(rootView, id);
      if (fbScLayout == null) {
        break missingId;
      }

      id = R.id.fb_status_icon;
      ImageView fbStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (fbStatusIcon == null) {
        break missingId;
      }

      id = R.id.grid_layout;
      GridLayout gridLayout = ViewBindings.findChildViewById(rootView, id);
      if (gridLayout == null) {
        break missingId;
      }

      id = R.id.ins_icon;
      ImageView insIcon = ViewBindings.findChildViewById(rootView, id);
      if (insIcon == null) {
        break missingId;
      }

      id = R.id.ins_status_icon;
      ImageView insStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (insStatusIcon == null) {
        break missingId;
      }

      id = R.id.instagram_sc_layout;
      RelativeLayout instagramScLayout = ViewBindings.findChildViewById(rootView, id);
      if (instagramScLayout == null) {
        break missingId;
      }

      id = R.id.more_button;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      // No lookup and no null check here, and id is not updated. The cast runs after the first
      // eleven lookups, app_icon through more_button, so a root that is not a CardView fails here
      // with ClassCastException before any later ID is checked.
      CardView pointCardview = (CardView) rootView;

      id = R.id.point_date_text;
      TextView pointDateText = ViewBindings.findChildViewById(rootView, id);
      if (pointDateText == null) {
        break missingId;
      }

      id = R.id.point_name_text;
      TextView pointNameText = ViewBindings.findChildViewById(rootView, id);
      if (pointNameText == null) {
        break missingId;
      }

      id = R.id.point_status_text;
      TextView pointStatusText = ViewBindings.findChildViewById(rootView, id);
      if (pointStatusText == null) {
        break missingId;
      }

      // A second CardView distinct from the root; the lookup searches below the root, so the root
      // itself cannot satisfy this ID.
      id = R.id.preview_card;
      CardView previewCard = ViewBindings.findChildViewById(rootView, id);
      if (previewCard == null) {
        break missingId;
      }

      id = R.id.preview_image;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.tg_icon;
      ImageView tgIcon = ViewBindings.findChildViewById(rootView, id);
      if (tgIcon == null) {
        break missingId;
      }

      id = R.id.tg_sc_layout;
      RelativeLayout tgScLayout = ViewBindings.findChildViewById(rootView, id);
      if (tgScLayout == null) {
        break missingId;
      }

      id = R.id.tg_status_icon;
      ImageView tgStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (tgStatusIcon == null) {
        break missingId;
      }

      id = R.id.vk_icon;
      ImageView vkIcon = ViewBindings.findChildViewById(rootView, id);
      if (vkIcon == null) {
        break missingId;
      }

      id = R.id.vk_sc_layout;
      RelativeLayout vkScLayout = ViewBindings.findChildViewById(rootView, id);
      if (vkScLayout == null) {
        break missingId;
      }

      id = R.id.vk_status_icon;
      ImageView vkStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (vkStatusIcon == null) {
        break missingId;
      }

      // Casts the root again; by this point the same cast for pointCardview has already succeeded,
      // so this one cannot fail.
      return new PointItemLayoutBinding((CardView) rootView, appIcon, appScLayout, appStatusIcon,
          fbIcon, fbScLayout, fbStatusIcon, gridLayout, insIcon, insStatusIcon, instagramScLayout,
          moreButton, pointCardview, pointDateText, pointNameText, pointStatusText, previewCard,
          previewImage, tgIcon, tgScLayout, tgStatusIcon, vkIcon, vkScLayout, vkStatusIcon);
    }
    // Reached only through a break. For example, if vk_icon is absent, the message ends with the
    // full resource name in package:id/vk_icon form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
