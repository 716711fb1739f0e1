/*
 * Binds the publish log screen layout to typed fields. This layout is a RelativeLayout holding an
 * app bar and toolbar, a delete button, a RecyclerView for entries, a no-data label and a progress
 * bar. inflate creates the tree from publish_log_activity_layout and passes the root to bind. bind
 * looks up the six views one after another and throws at the first absent one. So a returned
 * binding has all six fields set and can be used without null checks.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public final class PublishLogActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final RecyclerView logRecyclerView;

  @NonNull
  public final TextView noData;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; bind is the sole caller and passes only views it has already checked for null.
   */
  private PublishLogActivityLayoutBinding(@NonNull final RelativeLayout rootView,
      @NonNull final AppBarLayout appbar, @NonNull final ImageView deleteButton,
      @NonNull final RecyclerView logRecyclerView, @NonNull final TextView noData,
      @NonNull final ProgressBar progress, @NonNull final Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.deleteButton = deleteButton;
    this.logRecyclerView = logRecyclerView;
    this.noData = noData;
    this.progress = progress;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PublishLogActivityLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
    // Uses a null parent, so the root has no parent-derived layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PublishLogActivityLayoutBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. The view is added by hand on the next
    // lines, so true requires a non-null parent.
    final View root = inflater.inflate(R.layout.publish_log_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublishLogActivityLayoutBinding bind(@NonNull final View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Each view is searched for separately under the root, so toolbar is found even if it sits
      // inside appbar. The check order fixes which id is reported: with appbar and progress both
      // absent, the message names appbar.
      id = R.id.appbar;
      final AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.delete_button;
      final ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.log_recycler_view;
      final RecyclerView logRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (logRecyclerView == null) {
        break missingId;
      }

      id = R.id.no_data;
      final TextView noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }

      id = R.id.progress;
      final ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      final Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; a different root type fails here with
      // ClassCastException rather than the missing-view message.
      return new PublishLogActivityLayoutBinding((RelativeLayout) rootView, appbar, deleteButton,
          logRecyclerView, noData, progress, toolbar);
    }
    // Converts the id of the first failed lookup, still held in id, into its resource name for the
    // NullPointerException text.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
