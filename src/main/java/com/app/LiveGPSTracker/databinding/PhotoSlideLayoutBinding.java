/*
 * Binds the photo_slide_layout tree, a RelativeLayout root holding two TextViews and a ViewPager,
 * to typed final fields. The inflate overloads build the tree and call bind. bind resolves
 * nameText, positionText and viewpager in that order. It throws on the first one missing, so all
 * three are non-null on any instance.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.app.LiveGPSTracker.R;

public final class PhotoSlideLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView positionText;

  @NonNull
  public final ViewPager viewpager;

  private PhotoSlideLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView nameText,
      @NonNull TextView positionText, @NonNull ViewPager viewpager) {
    this.rootView = rootView;
    this.nameText = nameText;
    this.positionText = positionText;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoSlideLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root unattached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoSlideLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout params only; the addView below performs attachment and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.photo_slide_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoSlideLayoutBinding bind(@NonNull View rootView) {
    // Set before each lookup, so a break leaves the ID of the first missing view here.
    int id;
    missingId: {
      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.position_text;
      TextView positionText = ViewBindings.findChildViewById(rootView, id);
      if (positionText == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all three lookups succeed; any other root
      // type throws ClassCastException.
      return new PhotoSlideLayoutBinding((RelativeLayout) rootView, nameText, positionText,
          viewpager);
    }
    // Example: if the viewpager view is absent, id holds R.id.viewpager, and the message is
    // "Missing required view with ID: " plus that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
