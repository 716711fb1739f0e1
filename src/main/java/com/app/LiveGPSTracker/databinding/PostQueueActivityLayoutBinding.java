/*
 * Binds the post_queue_activity_layout tree, whose RelativeLayout root holds an app bar, a
 * toolbar, a RecyclerView, the no_data text view and two image views. inflate creates the tree and
 * passes it to bind, and bind can also wrap a tree a caller already holds. bind resolves all six
 * views before it builds the instance, so every public field is non-null once an instance exists.
 * The first view that cannot be found stops binding with a NullPointerException that names its ID.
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.appbar.AppBarLayout;

public final class PostQueueActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ImageView delButton;

  @NonNull
  public final TextView noData;

  @NonNull
  public final RecyclerView postRecyclerView;

  @NonNull
  public final ImageView sendAllButton;

  /**
   * Typed as the AndroidX Toolbar. If the layout held a platform android.widget.Toolbar under this
   * ID, the typed lookup in bind would throw ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  private PostQueueActivityLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull ImageView delButton, @NonNull TextView noData,
      @NonNull RecyclerView postRecyclerView, @NonNull ImageView sendAllButton,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.delButton = delButton;
    this.noData = noData;
    this.postRecyclerView = postRecyclerView;
    this.sendAllButton = sendAllButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PostQueueActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true and parent is null, addView throws NullPointerException. When
   * parent is non-null and attachToParent is false, the root takes layout params from parent but
   * stays detached.
   */
  @NonNull
  public static PostQueueActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.post_queue_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PostQueueActivityLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    // IDs are checked in the order appbar, del_button, no_data, post_recycler_view,
    // send_all_button, toolbar. If del_button and toolbar are both absent, only del_button is
    // named.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.del_button;
      ImageView delButton = ViewBindings.findChildViewById(rootView, id);
      if (delButton == null) {
        break missingId;
      }

      id = R.id.no_data;
      TextView noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }

      id = R.id.post_recycler_view;
      RecyclerView postRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (postRecyclerView == null) {
        break missingId;
      }

      id = R.id.send_all_button;
      ImageView sendAllButton = ViewBindings.findChildViewById(rootView, id);
      if (sendAllButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; another root type throws ClassCastException here even
      // after every child was found.
      return new PostQueueActivityLayoutBinding((RelativeLayout) rootView, appbar, delButton,
          noData, postRecyclerView, sendAllButton, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
