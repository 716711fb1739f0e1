/*
 * Gives typed access to the five required children of the point_item layout, whose root is a
 * LinearLayoutCompat. The inflate methods build the view tree and hand it to bind, which finds
 * each child by ID and throws a NullPointerException naming the first one missing.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class PointItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView coords;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView name;

  /**
   * Private; reached only from bind after all five lookups have succeeded.
   */
  private PointItemBinding(@NonNull LinearLayoutCompat rootView, @NonNull CardView cardView,
      @NonNull TextView coords, @NonNull TextView date, @NonNull ImageView icon,
      @NonNull TextView name) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.coords = coords;
    this.date = date;
    this.icon = icon;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PointItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so that the layout root, not the parent, is returned and
    // bound; parent only contributes layout params here.
    View root = inflater.inflate(R.layout.point_item, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to the exception below.
    int id;
    // Lookups run in the order card_view, coords, date, icon, name, and id keeps the last
    // attempted ID, so the exception names the first absent one in that order.
    missingId: {
      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.coords;
      TextView coords = ViewBindings.findChildViewById(rootView, id);
      if (coords == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a LinearLayoutCompat, even when all
      // five children were found.
      return new PointItemBinding((LinearLayoutCompat) rootView, cardView, coords, date, icon,
          name);
    }
    // getResourceName gives a name in package:id/coords form for the message, or throws
    // Resources.NotFoundException if the ID is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
