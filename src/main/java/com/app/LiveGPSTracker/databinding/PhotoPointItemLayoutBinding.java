/*
 * Binds the photo_point_item_layout tree, a CardView root holding icons, text fields and a
 * preview, to typed final fields. The inflate overloads build the tree and delegate to bind. bind
 * looks up each required child in a fixed order and throws on the first one that is absent.
 * pointCardview is not looked up: it is the root itself. Every public field is non-null on a
 * constructed instance.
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

public final class PhotoPointItemLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final RelativeLayout appScLayout;

  /**
   * The same object as rootView and getRoot(), taken by casting the root in bind.
   */
  @NonNull
  public final CardView pointCardview;

  @NonNull
  public final TextView pointDateText;

  @NonNull
  public final TextView pointNameText;

  @NonNull
  public final TextView pointStatusText;

  /**
   * A CardView found by ID inside the tree, so it is distinct from the root CardView.
   */
  @NonNull
  public final CardView previewCard;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final ImageView tgIcon;

  @NonNull
  public final RelativeLayout tgScLayout;

  @NonNull
  public final ImageView vkIcon;

  @NonNull
  public final RelativeLayout vkScLayout;

  /**
   * Reached only from bind once every required view is found, so no argument is null.
   */
  private PhotoPointItemLayoutBinding(@NonNull CardView rootView, @NonNull ImageView appIcon,
      @NonNull RelativeLayout appScLayout, @NonNull CardView pointCardview,
      @NonNull TextView pointDateText, @NonNull TextView pointNameText,
      @NonNull TextView pointStatusText, @NonNull CardView previewCard,
      @NonNull ImageView previewImage, @NonNull ImageView tgIcon,
      @NonNull RelativeLayout tgScLayout, @NonNull ImageView vkIcon,
      @NonNull RelativeLayout vkScLayout) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appScLayout = appScLayout;
    this.pointCardview = pointCardview;
    this.pointDateText = pointDateText;
    this.pointNameText = pointNameText;
    this.pointStatusText = pointStatusText;
    this.previewCard = previewCard;
    this.previewImage = previewImage;
    this.tgIcon = tgIcon;
    this.tgScLayout = tgScLayout;
    this.vkIcon = vkIcon;
    this.vkScLayout = vkScLayout;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoPointItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoPointItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params; attachment happens only through the addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.photo_point_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoPointItemLayoutBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so that, after a break, it names the view that was not found.
    int id;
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

      // The root itself is this view, so it is cast rather than looked up. A root that is not a
      // CardView throws ClassCastException here, after app_icon and app_sc_layout have already
      // been checked.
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

      // Casting rootView to CardView again yields the same object as pointCardview.
      return new PhotoPointItemLayoutBinding((CardView) rootView, appIcon, appScLayout,
          pointCardview, pointDateText, pointNameText, pointStatusText, previewCard, previewImage,
          tgIcon, tgScLayout, vkIcon, vkScLayout);
    }
    // Example: if every view through preview_image is present but tg_icon is missing, id holds
    // R.id.tg_icon, and its full resource name ends the exception message; the views after it are
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
