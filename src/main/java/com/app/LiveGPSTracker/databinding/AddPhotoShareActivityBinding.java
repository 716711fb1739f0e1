/*
 * Binds the add-photo share screen layout, a CoordinatorLayout root with a title TextView and a
 * RecyclerView. Both inflate methods end in bind, which finds the two required children in order,
 * title first, and throws a NullPointerException naming the first one missing; otherwise it
 * returns a binding around the cast root.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class AddPhotoShareActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final RecyclerView travelRecycle;

  private AddPhotoShareActivityBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView title,
      @NonNull RecyclerView travelRecycle) {
    this.rootView = rootView;
    this.title = title;
    this.travelRecycle = travelRecycle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddPhotoShareActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddPhotoShareActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is off during inflation so the inflated root, not the parent, is what bind
    // receives; a requested attach follows on a parent that must be non-null.
    View root = inflater.inflate(R.layout.add_photo_share_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddPhotoShareActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break exits with id on the failed lookup; a complete pass returns before the error lines
    // run.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.travel_recycle;
      RecyclerView travelRecycle = ViewBindings.findChildViewById(rootView, id);
      if (travelRecycle == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout or this cast throws ClassCastException.
      return new AddPhotoShareActivityBinding((CoordinatorLayout) rootView, title, travelRecycle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
