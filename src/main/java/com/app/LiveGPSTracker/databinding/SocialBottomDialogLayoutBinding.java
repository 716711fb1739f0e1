/*
 * Binds the social_bottom_dialog_layout tree, whose CardView root holds a ScrollView, four
 * CardView buttons and eight ImageViews, all exposed as final fields. inflate inflates the layout
 * unattached, optionally adds it to a parent, and hands the root to bind. bind looks up each child
 * by id in a fixed order, and any miss ends it with a NullPointerException naming that id.
 * socialBottomDialogLayout is taken from the root itself rather than looked up, so it and rootView
 * hold the same CardView.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class SocialBottomDialogLayoutBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot; it is the same object as socialBottomDialogLayout.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ScrollView buttonsLayout;

  @NonNull
  public final CardView fbBottomButton;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final ImageView icon3;

  @NonNull
  public final ImageView icon4;

  @NonNull
  public final CardView inBottomButton;

  @NonNull
  public final ImageView logout1;

  @NonNull
  public final ImageView logout2;

  @NonNull
  public final ImageView logout3;

  @NonNull
  public final ImageView logout4;

  /**
   * Set to the root view in bind rather than found by a child lookup, so it is never a separate
   * view.
   */
  @NonNull
  public final CardView socialBottomDialogLayout;

  @NonNull
  public final CardView tgBottomButton;

  @NonNull
  public final CardView vkBottomButton;

  /**
   * Private; only bind calls it, passing views it has already checked for null.
   */
  private SocialBottomDialogLayoutBinding(@NonNull CardView rootView,
      @NonNull ScrollView buttonsLayout, @NonNull CardView fbBottomButton, @NonNull ImageView icon1,
      @NonNull ImageView icon2, @NonNull ImageView icon3, @NonNull ImageView icon4,
      @NonNull CardView inBottomButton, @NonNull ImageView logout1, @NonNull ImageView logout2,
      @NonNull ImageView logout3, @NonNull ImageView logout4,
      @NonNull CardView socialBottomDialogLayout, @NonNull CardView tgBottomButton,
      @NonNull CardView vkBottomButton) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.fbBottomButton = fbBottomButton;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.icon4 = icon4;
    this.inBottomButton = inBottomButton;
    this.logout1 = logout1;
    this.logout2 = logout2;
    this.logout3 = logout3;
    this.logout4 = logout4;
    this.socialBottomDialogLayout = socialBottomDialogLayout;
    this.tgBottomButton = tgBottomButton;
    this.vkBottomButton = vkBottomButton;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SocialBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SocialBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the inflater returns the CardView root for bind; when attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.social_bottom_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SocialBottomDialogLayoutBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so the throw reports the id whose lookup failed.
    int id;
    // Lookups run top to bottom and stop at the first miss; with both icon2 and logout3 absent,
    // only icon2 is named.
    missingId: {
      id = R.id.buttons_layout;
      ScrollView buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.fb_bottom_button;
      CardView fbBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (fbBottomButton == null) {
        break missingId;
      }

      id = R.id.icon1;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.icon2;
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.icon3;
      ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.icon4;
      ImageView icon4 = ViewBindings.findChildViewById(rootView, id);
      if (icon4 == null) {
        break missingId;
      }

      id = R.id.in_bottom_button;
      CardView inBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (inBottomButton == null) {
        break missingId;
      }

      id = R.id.logout1;
      ImageView logout1 = ViewBindings.findChildViewById(rootView, id);
      if (logout1 == null) {
        break missingId;
      }

      id = R.id.logout2;
      ImageView logout2 = ViewBindings.findChildViewById(rootView, id);
      if (logout2 == null) {
        break missingId;
      }

      id = R.id.logout3;
      ImageView logout3 = ViewBindings.findChildViewById(rootView, id);
      if (logout3 == null) {
        break missingId;
      }

      id = R.id.logout4;
      ImageView logout4 = ViewBindings.findChildViewById(rootView, id);
      if (logout4 == null) {
        break missingId;
      }

      // Uses the root directly, so it needs no null check and leaves id unchanged; this cast, like
      // the one in the return, throws ClassCastException if the root is not a CardView.
      CardView socialBottomDialogLayout = (CardView) rootView;

      id = R.id.tg_bottom_button;
      CardView tgBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (tgBottomButton == null) {
        break missingId;
      }

      id = R.id.vk_bottom_button;
      CardView vkBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (vkBottomButton == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the root is passed twice, once as
      // rootView and once as socialBottomDialogLayout.
      return new SocialBottomDialogLayoutBinding((CardView) rootView, buttonsLayout, fbBottomButton,
          icon1, icon2, icon3, icon4, inBottomButton, logout1, logout2, logout3, logout4,
          socialBottomDialogLayout, tgBottomButton, vkBottomButton);
    }
    // id still holds the failing lookup's id, and getResourceName turns it into the full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
