/*
 * Binds the photo_layout tree, a RelativeLayout root with an ImageView and a TextView, to typed
 * final fields. The inflate overloads build the tree and pass the root to bind. bind checks both
 * views in order and throws on the first one missing, so both fields are non-null on any instance.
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

public final class PhotoLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView nophotoText;

  private PhotoLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView image,
      @NonNull TextView nophotoText) {
    this.rootView = rootView;
    this.image = image;
    this.nophotoText = nophotoText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent feeds layout params only; the addView below attaches the root and requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.photo_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoLayoutBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that a break leaves the failing view's ID in place.
    int id;
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.nophoto_text;
      TextView nophotoText = ViewBindings.findChildViewById(rootView, id);
      if (nophotoText == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only after both lookups succeed; a different root type
      // throws ClassCastException.
      return new PhotoLayoutBinding((RelativeLayout) rootView, image, nophotoText);
    }
    // Example: if image is found but nophoto_text is not, id holds R.id.nophoto_text, and that
    // name is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
