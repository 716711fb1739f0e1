/*
 * Binds the nav_header_main layout: its RelativeLayout root together with a header RelativeLayout,
 * a logo ImageView and two TextViews. inflate creates the layout and forwards the root to bind.
 * bind looks up four ids in turn and either builds the binding or throws with the resource name of
 * the first id it could not find.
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

/**
 * The fields are final and are set once by bind. Changing what a view shows goes through the views
 * themselves, not through this object.
 */
@SuppressWarnings("ALL")
public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView serverText;

  @NonNull
  public final TextView textView;

  private NavHeaderMainBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout header,
      @NonNull ImageView logo, @NonNull TextView serverText, @NonNull TextView textView) {
    this.rootView = rootView;
    this.header = header;
    this.logo = logo;
    this.serverText = serverText;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so bind receives the header root itself. Attaching follows only
    // when requested, and in that case parent must not be null.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    int id;
    // A break from any check below skips construction and leaves id holding the id that failed.
    missingId: {
      // header here is a RelativeLayout below the root, not the root itself. The same id name is a
      // TextView in the permission fragment layout, and each binding searches only its own
      // inflated tree.
      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.server_text;
      TextView serverText = ViewBindings.findChildViewById(rootView, id);
      if (serverText == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout. A root of any other type throws ClassCastException
      // here, after all four lookups have succeeded.
      return new NavHeaderMainBinding((RelativeLayout) rootView, header, logo, serverText,
          textView);
    }
    // For example, a missing server_text produces a message ending in
    // com.app.LiveGPSTracker:id/server_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
