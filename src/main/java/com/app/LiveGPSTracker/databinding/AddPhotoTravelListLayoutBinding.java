/*
 * Wraps a CardView layout holding an icon and four text views, giving typed access to each of
 * them. Callers either inflate the layout through one of the two inflate methods or pass an
 * existing root to bind. Both paths end in bind, which looks up every child by ID and throws a
 * NullPointerException naming the first one it cannot find. Every reference is final, so the
 * binding describes the view tree as it stood when bind ran.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

/**
 * A view binding class for the layout `R.layout.add_photo_travel_list_layout`.
 */
public final class AddPhotoTravelListLayoutBinding implements ViewBinding {
  /**
   * Same object as cardView, because bind casts the one root view to CardView and passes it in for
   * both.
   */
  @NonNull
  private final CardView rootView;

  /** The background card view for this layout. */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView textviewCaption;

  @NonNull
  public final TextView textviewCreated;

  @NonNull
  public final TextView textviewError;

  @NonNull
  public final TextView travelPath;

  private AddPhotoTravelListLayoutBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull ImageView icon, @NonNull TextView textviewCaption,
      @NonNull TextView textviewCreated, @NonNull TextView textviewError,
      @NonNull TextView travelPath) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.icon = icon;
    this.textviewCaption = textviewCaption;
    this.textviewCreated = textviewCreated;
    this.textviewError = textviewError;
    this.travelPath = travelPath;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AddPhotoTravelListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddPhotoTravelListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the method returns the layout's own root rather than the
    // parent, and bind gets the right view. The parent only supplies layout params. Attaching is
    // done by hand below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.add_photo_travel_list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddPhotoTravelListLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching. A break out of this block therefore leaves
    // id holding the first ID not found. Lookups run in field order and stop at the first miss.
    missingId: {
      // A root that is not a CardView throws ClassCastException here, before any child is looked
      // up.
      CardView cardView = (CardView) rootView;

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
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

      return new AddPhotoTravelListLayoutBinding((CardView) rootView, cardView, icon,
          textviewCaption, textviewCreated, textviewError, travelPath);
    }
    // Turns the stored numeric ID into its resource name so the exception message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
