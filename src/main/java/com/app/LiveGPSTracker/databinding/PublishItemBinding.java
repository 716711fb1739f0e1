/*
 * Binds the six views of a publish item card to typed fields, with a RelativeLayout as the root.
 * inflate builds the publish_item layout and passes its root to bind. bind looks each view up by
 * id in a fixed order and stops at the first one it cannot find. It builds the binding only after
 * all six lookups succeed, so a returned instance never holds a null field.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class PublishItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RelativeLayout iconLayout;

  @NonNull
  public final RelativeLayout sclLayout;

  @NonNull
  public final TextView title;

  /**
   * Private, so the only way to get an instance is through bind, after its null checks.
   */
  private PublishItemBinding(@NonNull final RelativeLayout rootView,
      @NonNull final CardView cardView, @NonNull final TextView date, @NonNull final ImageView icon,
      @NonNull final RelativeLayout iconLayout, @NonNull final RelativeLayout sclLayout,
      @NonNull final TextView title) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.date = date;
    this.icon = icon;
    this.iconLayout = iconLayout;
    this.sclLayout = sclLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PublishItemBinding inflate(@NonNull final LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PublishItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params. Attaching is done
    // separately below, and that step needs a non-null parent when the flag is true.
    final View root = inflater.inflate(R.layout.publish_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublishItemBinding bind(@NonNull final View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // ViewBindings.findChildViewById searches below the root and returns null when nothing
      // matches. The order of these checks decides which id a failure reports. For example, if
      // both date and title are absent, the message names date, because its check runs first.
      id = R.id.card_view;
      final CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.date;
      final TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.icon;
      final ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_layout;
      final RelativeLayout iconLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconLayout == null) {
        break missingId;
      }

      id = R.id.scl_layout;
      final RelativeLayout sclLayout = ViewBindings.findChildViewById(rootView, id);
      if (sclLayout == null) {
        break missingId;
      }

      id = R.id.title;
      final TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a RelativeLayout; otherwise a
      // ClassCastException is thrown instead of the missing-view error.
      return new PublishItemBinding((RelativeLayout) rootView, cardView, date, icon, iconLayout,
          sclLayout, title);
    }
    // id still holds the value set just before the failing lookup, and getResourceName turns it
    // into a readable name for the exception text.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
