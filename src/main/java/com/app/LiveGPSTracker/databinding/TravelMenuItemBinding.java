/*
 * Gives typed access to the views of the travel_menu_item layout. inflate loads the layout and
 * hands its root to bind. bind looks up each required child by id and stores it in a final field
 * of a new instance, or throws if one is absent. The root must be a CardView and is held both
 * privately for getRoot and publicly as itemCard, so both refer to one view. Callers either
 * inflate a fresh layout or bind a view they already inflated, then read the fields directly.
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

public final class TravelMenuItemBinding implements ViewBinding {
  /**
   * Same object as itemCard, since bind passes the cast root for both.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView caption;

  @NonNull
  public final TextView created;

  @NonNull
  public final TextView data;

  @NonNull
  public final RelativeLayout desc;

  @NonNull
  public final View devider;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final CardView itemCard;

  @NonNull
  public final RelativeLayout itemLayout;

  @NonNull
  public final ImageView play;

  @NonNull
  public final RelativeLayout playLayout;

  @NonNull
  public final ImageView stop;

  /**
   * Private so that instances come only from bind, after every view has been found.
   */
  private TravelMenuItemBinding(@NonNull CardView rootView, @NonNull TextView caption,
      @NonNull TextView created, @NonNull TextView data, @NonNull RelativeLayout desc,
      @NonNull View devider, @NonNull ImageView icon, @NonNull CardView itemCard,
      @NonNull RelativeLayout itemLayout, @NonNull ImageView play,
      @NonNull RelativeLayout playLayout, @NonNull ImageView stop) {
    this.rootView = rootView;
    this.caption = caption;
    this.created = created;
    this.data = data;
    this.desc = desc;
    this.devider = devider;
    this.icon = icon;
    this.itemCard = itemCard;
    this.itemLayout = itemLayout;
    this.play = play;
    this.playLayout = playLayout;
    this.stop = stop;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TravelMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TravelMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and then attaches by hand. When attachToParent is true, parent must
    // be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.travel_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TravelMenuItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A null lookup breaks out of this block with id still holding that view's id. For example, if
    // caption and created are found but data is not, the exception names the data id. Because
    // lookups run in this order, only the first missing view is reported.
    missingId: {
      id = R.id.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.created;
      TextView created = ViewBindings.findChildViewById(rootView, id);
      if (created == null) {
        break missingId;
      }

      id = R.id.data;
      TextView data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }

      id = R.id.desc;
      RelativeLayout desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.devider;
      View devider = ViewBindings.findChildViewById(rootView, id);
      if (devider == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The root is cast directly instead of being looked up by id; a root that is not a CardView
      // throws ClassCastException here.
      CardView itemCard = (CardView) rootView;

      id = R.id.item_layout;
      RelativeLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.play;
      ImageView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.play_layout;
      RelativeLayout playLayout = ViewBindings.findChildViewById(rootView, id);
      if (playLayout == null) {
        break missingId;
      }

      id = R.id.stop;
      ImageView stop = ViewBindings.findChildViewById(rootView, id);
      if (stop == null) {
        break missingId;
      }

      return new TravelMenuItemBinding((CardView) rootView, caption, created, data, desc, devider,
          icon, itemCard, itemLayout, play, playLayout, stop);
    }
    // Turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
