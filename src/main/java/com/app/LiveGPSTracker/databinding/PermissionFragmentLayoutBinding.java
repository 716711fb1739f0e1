/*
 * Binds the permission_fragment_layout views under a LinearLayout root: two ImageViews and two
 * TextViews. Either inflate overload builds the layout and passes its root to bind, or bind is
 * called on a root inflated elsewhere. bind resolves four ids in order and returns a full binding
 * only when every one is present. Otherwise it throws, naming the first id it did not find.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

/**
 * Each field is final and non-null once bind returns, so a caller can fill in the header,
 * description and icons without checks.
 */
@SuppressWarnings("ALL")
public final class PermissionFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bigIcon;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView header;

  @NonNull
  public final ImageView headerIcon;

  private PermissionFragmentLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView bigIcon, @NonNull TextView description, @NonNull TextView header,
      @NonNull ImageView headerIcon) {
    this.rootView = rootView;
    this.bigIcon = bigIcon;
    this.description = description;
    this.header = header;
    this.headerIcon = headerIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The root returned here has no parent and no LayoutParams taken from the XML.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false even when a parent is given, so the parent only shapes the root's
    // LayoutParams and bind receives the layout root, not the parent.
    View root = inflater.inflate(R.layout.permission_fragment_layout, parent, false);
    // A null parent combined with a true flag throws NullPointerException on the next line.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionFragmentLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this block with id still set to that lookup's id, which skips
    // construction entirely.
    missingId: {
      id = R.id.big_icon;
      ImageView bigIcon = ViewBindings.findChildViewById(rootView, id);
      if (bigIcon == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // header is a TextView in this layout, although nav_header_main uses the same id name for a
      // RelativeLayout. Each binding searches only its own tree, so the two never collide.
      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header_icon;
      ImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerIcon == null) {
        break missingId;
      }

      // The root is cast to LinearLayout. Another root type throws ClassCastException even after
      // all four lookups have passed.
      return new PermissionFragmentLayoutBinding((LinearLayout) rootView, bigIcon, description,
          header, headerIcon);
    }
    // For example, a missing header_icon produces a message ending in
    // com.app.LiveGPSTracker:id/header_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
