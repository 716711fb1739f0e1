/*
 * Binds the list_row_travel layout: a RelativeLayout root, exposed also as baseLayout, with a more
 * ImageView and four TextViews for caption, created, error and path. inflate inflates the layout
 * and passes the root to bind. bind casts the root first, then finds the five children in order,
 * throwing a NullPointerException naming the first id not found. The fields are final and set only
 * by the private constructor, so a binding refers to one view tree.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class ListRowTravelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView, exposed under a public name.
   */
  @NonNull
  public final RelativeLayout baseLayout;

  @NonNull
  public final ImageView moreButton;

  @NonNull
  public final TextView textviewCaption;

  @NonNull
  public final TextView textviewCreated;

  @NonNull
  public final TextView textviewError;

  @NonNull
  public final TextView travelPath;

  private ListRowTravelBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout baseLayout, @NonNull ImageView moreButton,
      @NonNull TextView textviewCaption, @NonNull TextView textviewCreated,
      @NonNull TextView textviewError, @NonNull TextView travelPath) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.moreButton = moreButton;
    this.textviewCaption = textviewCaption;
    this.textviewCreated = textviewCreated;
    this.textviewError = textviewError;
    this.travelPath = travelPath;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRowTravelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRowTravelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the row root itself; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.list_row_travel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRowTravelBinding bind(@NonNull View rootView) {
    // The first view not found breaks out with its id for the error message.
    RelativeLayout baseLayout = (RelativeLayout) rootView;

    // The cast above runs before this block, so a wrong root type throws ClassCastException before
    // any child is checked.
    int id;
    missingId: {
      id = R.id.more_button;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.textview_caption;
      TextView textviewCaption = ViewBindings.findChildViewById(rootView, id);
      if (textviewCaption == null) {
        break missingId;
      }

      id = R.id.textview_created;
      TextView textviewCreated = ViewBindings.findChildViewById(rootView, id);
      if (textviewCreated == null) {
        break missingId;
      }

      // Example: with textview_error and travel_path both absent, the block breaks at
      // textview_error and the message names only that id.
      id = R.id.textview_error;
      TextView textviewError = ViewBindings.findChildViewById(rootView, id);
      if (textviewError == null) {
        break missingId;
      }

      id = R.id.travel_path;
      TextView travelPath = ViewBindings.findChildViewById(rootView, id);
      if (travelPath == null) {
        break missingId;
      }

      return new ListRowTravelBinding((RelativeLayout) rootView, baseLayout, moreButton,
          textviewCaption, textviewCreated, textviewError, travelPath);
    }
    // getResourceName yields a name of the form package:id/entry for the message, and throws
    // Resources.NotFoundException for an id with no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
