/*
 * Wraps the social_link_item row layout and exposes each required child view as a final field, so
 * callers reach them without repeated lookups. An instance comes either from inflate, which
 * inflates the layout and then hands its root to bind, or from calling bind on a row that is
 * already inflated. bind resolves every child before the constructor runs and throws if any is
 * absent, so a finished binding never holds a null view.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class SocialLinkItemBinding implements ViewBinding {
  /**
   * Root of the row, cast from the view given to bind; getRoot() returns this same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView moreButton;

  @NonNull
  public final SwitchCompat onOffButton;

  @NonNull
  public final TextView owner;

  @NonNull
  public final TextView queueText;

  @NonNull
  public final RelativeLayout sclLayout;

  @NonNull
  public final TextView title;

  private SocialLinkItemBinding(@NonNull RelativeLayout rootView, @NonNull CardView cardView,
      @NonNull ImageView icon, @NonNull ImageView moreButton, @NonNull SwitchCompat onOffButton,
      @NonNull TextView owner, @NonNull TextView queueText, @NonNull RelativeLayout sclLayout,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.icon = icon;
    this.moreButton = moreButton;
    this.onOffButton = onOffButton;
    this.owner = owner;
    this.queueText = queueText;
    this.sclLayout = sclLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SocialLinkItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to derive layout parameters from, so the
    // root carries none until something adds it to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SocialLinkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here: the parent only supplies layout parameters, and the inflater
    // then returns the layout's own root rather than the parent, which is what bind expects.
    View root = inflater.inflate(R.layout.social_link_item, parent, false);
    // Passing true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SocialLinkItemBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block to the error below.
    int id;
    // id always holds the resource id of the latest lookup, so a failed lookup leaves behind the
    // id the error must name. Lookups run in a fixed order, so only the first missing view is
    // reported; if both icon and title were absent, the message would name icon.
    missingId: {
      id = R.id.card_view;
      // findChildViewById searches the root's descendants, not the root itself.
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.more_button;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.on_off_button;
      SwitchCompat onOffButton = ViewBindings.findChildViewById(rootView, id);
      if (onOffButton == null) {
        break missingId;
      }

      id = R.id.owner;
      TextView owner = ViewBindings.findChildViewById(rootView, id);
      if (owner == null) {
        break missingId;
      }

      id = R.id.queue_text;
      TextView queueText = ViewBindings.findChildViewById(rootView, id);
      if (queueText == null) {
        break missingId;
      }

      id = R.id.scl_layout;
      RelativeLayout sclLayout = ViewBindings.findChildViewById(rootView, id);
      if (sclLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast assumes the layout's root is a
      // RelativeLayout and throws ClassCastException otherwise.
      return new SocialLinkItemBinding((RelativeLayout) rootView, cardView, icon, moreButton,
          onOffButton, owner, queueText, sclLayout, title);
    }
    // Turns the failing id into its full resource name (package, type and entry) for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
