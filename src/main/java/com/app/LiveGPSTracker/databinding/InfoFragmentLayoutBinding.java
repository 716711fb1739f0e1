/*
 * Binds the info_fragment_layout layout's RelativeLayout root and its eight TextViews to typed
 * final fields, paired as label and text for access, date, name and status. Either inflate
 * overload inflates the layout and hands the root to bind. bind looks each child up by id in a
 * fixed order and builds the binding only when all eight are found; otherwise it throws, naming
 * the first absent id. The private constructor sets every field once.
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

import com.app.LiveGPSTracker.R;

public final class InfoFragmentLayoutBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, as the ViewBinding interface requires, while the
   * child views are public fields.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView accessLabel;

  @NonNull
  public final TextView accessText;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView statusLabel;

  @NonNull
  public final TextView statusText;

  private InfoFragmentLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView accessLabel,
      @NonNull TextView accessText, @NonNull TextView dateLabel, @NonNull TextView dateText,
      @NonNull TextView nameLabel, @NonNull TextView nameText, @NonNull TextView statusLabel,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.accessLabel = accessLabel;
    this.accessText = accessText;
    this.dateLabel = dateLabel;
    this.dateText = dateText;
    this.nameLabel = nameLabel;
    this.nameText = nameText;
    this.statusLabel = statusLabel;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_* attributes on the root are not resolved against any container,
    // and the view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so bind receives the inflated root itself;
    // passing true would make inflate return the parent instead. When attachToParent is true,
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.info_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoFragmentLayoutBinding bind(@NonNull View rootView) {
    // The first view not found breaks out with its id for the error message.
    int id;
    // Example: if date_label is absent, id keeps R.id.date_label and the break skips the
    // constructor, so the code after the block reports that id. Later ids such as date_text are
    // never checked.
    missingId: {
      id = R.id.access_label;
      TextView accessLabel = ViewBindings.findChildViewById(rootView, id);
      if (accessLabel == null) {
        break missingId;
      }

      id = R.id.access_text;
      TextView accessText = ViewBindings.findChildViewById(rootView, id);
      if (accessText == null) {
        break missingId;
      }

      id = R.id.date_label;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.name_label;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.status_label;
      TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root isn't a RelativeLayout, and this happens
      // only after all eight children were found.
      return new InfoFragmentLayoutBinding((RelativeLayout) rootView, accessLabel, accessText,
          dateLabel, dateText, nameLabel, nameText, statusLabel, statusText);
    }
    // getResourceName turns the int id into a readable name of the form package:id/entry. It
    // throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
