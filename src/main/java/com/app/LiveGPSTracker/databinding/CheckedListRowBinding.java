/*
 * Gives typed access to a row whose LinearLayout root holds a checkbox and a caption text. Both
 * inflate overloads end in bind. bind looks up each child by id and creates an instance only when
 * every lookup succeeds, so every public field is non-null on any object that exists.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class CheckedListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout baseLayout;

  @NonNull
  public final AppCompatCheckBox chekboxSelected;

  @NonNull
  public final TextView textviewCaption;

  private CheckedListRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout baseLayout,
      @NonNull AppCompatCheckBox chekboxSelected, @NonNull TextView textviewCaption) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.chekboxSelected = chekboxSelected;
    this.textviewCaption = textviewCaption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckedListRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckedListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here, so the parent only supplies layout params and the view is
    // added by hand below. If attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.checked_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckedListRowBinding bind(@NonNull View rootView) {
    // The root itself serves as baseLayout, so baseLayout and getRoot() return the same object. A
    // root that is not a LinearLayout fails here with ClassCastException, before any child lookup
    // runs.
    LinearLayout baseLayout = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.chekbox_selected;
      AppCompatCheckBox chekboxSelected = ViewBindings.findChildViewById(rootView, id);
      if (chekboxSelected == null) {
        break missingId;
      }

      id = R.id.textview_caption;
      TextView textviewCaption = ViewBindings.findChildViewById(rootView, id);
      if (textviewCaption == null) {
        break missingId;
      }

      return new CheckedListRowBinding((LinearLayout) rootView, baseLayout, chekboxSelected,
          textviewCaption);
    }
    // id still holds the id whose lookup returned null, so the message names that missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
