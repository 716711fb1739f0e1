/*
 * Binds widget_foto_layout, a FrameLayout root with one ImageButton, to typed fields. Both inflate
 * overloads funnel into bind, which resolves the button by id; the private constructor runs only
 * when that lookup succeeds, so widgetBtnFoto is never null on a built binding, and a missing
 * button raises a NullPointerException with its resource name.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class WidgetFotoLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton widgetBtnFoto;

  private WidgetFotoLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton widgetBtnFoto) {
    this.rootView = rootView;
    this.widgetBtnFoto = widgetBtnFoto;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetFotoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetFotoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own FrameLayout, which bind casts;
    // a given parent only supplies layout params.
    View root = inflater.inflate(R.layout.widget_foto_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetFotoLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // id is set before the lookup so the exception below can name it.
      id = R.id.widget_btn_foto;
      ImageButton widgetBtnFoto = ViewBindings.findChildViewById(rootView, id);
      if (widgetBtnFoto == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails with ClassCastException here rather than with the
      // missing-view message.
      return new WidgetFotoLayoutBinding((FrameLayout) rootView, widgetBtnFoto);
    }
    // Reached only when the button lookup returned null; the id becomes its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
