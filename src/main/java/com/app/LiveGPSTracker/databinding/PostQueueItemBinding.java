/*
 * Wraps the post_queue_item tree: a RelativeLayout root with a CardView, four text views, two
 * image views, a HorizontalScrollView, a LinearLayout and three RelativeLayouts below the root,
 * twelve views in all. inflate builds the tree and hands it to bind, and bind can also wrap an
 * existing tree. bind checks all twelve IDs in a fixed order and builds the instance only if none
 * is missing, so callers can read any field without a null check. The fields are final, so a
 * binding stays tied to the tree it was built from.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class PostQueueItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView dataText;

  @NonNull
  public final TextView description;

  @NonNull
  public final HorizontalScrollView horizontalScroll;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout linear;

  /**
   * mainPhotoLayout, sclLayout and trLayout are typed as RelativeLayout. If any of those views
   * changes to another layout class in the XML, the type here and in bind must change too, or bind
   * throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout mainPhotoLayout;

  @NonNull
  public final RelativeLayout sclLayout;

  @NonNull
  public final ImageView sendButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout trLayout;

  @NonNull
  public final TextView travelName;

  /**
   * Arguments are matched by position. Four TextView and three RelativeLayout parameters share a
   * type, so a swap among them compiles silently and binds the wrong view.
   */
  private PostQueueItemBinding(@NonNull RelativeLayout rootView, @NonNull CardView cardView,
      @NonNull TextView dataText, @NonNull TextView description,
      @NonNull HorizontalScrollView horizontalScroll, @NonNull ImageView icon,
      @NonNull LinearLayout linear, @NonNull RelativeLayout mainPhotoLayout,
      @NonNull RelativeLayout sclLayout, @NonNull ImageView sendButton, @NonNull TextView title,
      @NonNull RelativeLayout trLayout, @NonNull TextView travelName) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.dataText = dataText;
    this.description = description;
    this.horizontalScroll = horizontalScroll;
    this.icon = icon;
    this.linear = linear;
    this.mainPhotoLayout = mainPhotoLayout;
    this.sclLayout = sclLayout;
    this.sendButton = sendButton;
    this.title = title;
    this.trLayout = trLayout;
    this.travelName = travelName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PostQueueItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaches through addView only when attachToParent is true, which requires a non-null parent.
   * Otherwise parent, if given, only shapes the root's layout params.
   */
  @NonNull
  public static PostQueueItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.post_queue_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PostQueueItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    // Lookups run card_view, data_text, description, horizontal_scroll, icon, linear,
    // main_photo_layout, scl_layout, send_button, title, tr_layout, travel_name. If icon and title
    // are both absent, id last holds R.id.icon, so only icon is named.
    missingId: {
      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.data_text;
      TextView dataText = ViewBindings.findChildViewById(rootView, id);
      if (dataText == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.horizontal_scroll;
      HorizontalScrollView horizontalScroll = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScroll == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.linear;
      LinearLayout linear = ViewBindings.findChildViewById(rootView, id);
      if (linear == null) {
        break missingId;
      }

      id = R.id.main_photo_layout;
      RelativeLayout mainPhotoLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainPhotoLayout == null) {
        break missingId;
      }

      id = R.id.scl_layout;
      RelativeLayout sclLayout = ViewBindings.findChildViewById(rootView, id);
      if (sclLayout == null) {
        break missingId;
      }

      id = R.id.send_button;
      ImageView sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tr_layout;
      RelativeLayout trLayout = ViewBindings.findChildViewById(rootView, id);
      if (trLayout == null) {
        break missingId;
      }

      id = R.id.travel_name;
      TextView travelName = ViewBindings.findChildViewById(rootView, id);
      if (travelName == null) {
        break missingId;
      }

      // Reached only when all twelve views were found. The root still has to be a RelativeLayout,
      // or this cast throws ClassCastException.
      return new PostQueueItemBinding((RelativeLayout) rootView, cardView, dataText, description,
          horizontalScroll, icon, linear, mainPhotoLayout, sclLayout, sendButton, title, trLayout,
          travelName);
    }
    // getResourceName turns the failing ID into its readable package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
