/*
 * Binds one row of a radio list: a LinearLayout root holding a RadioButton and a caption TextView.
 * inflate builds the radio_list_row layout and passes its root to bind. bind checks the two child
 * ids and throws at the first absent one. The root is also exposed as baseLayout.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class RadioListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout baseLayout;

  @NonNull
  public final RadioButton radioSelected;

  @NonNull
  public final TextView textviewCaption;

  /**
   * Private, so rows are created through bind, which has checked both child views for null.
   */
  private RadioListRowBinding(@NonNull final LinearLayout rootView,
      @NonNull final LinearLayout baseLayout, @NonNull final RadioButton radioSelected,
      @NonNull final TextView textviewCaption) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.radioSelected = radioSelected;
    this.textviewCaption = textviewCaption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioListRowBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadioListRowBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent is used only for layout params here; the row is attached by hand below, so a true
    // flag needs a non-null parent.
    final View root = inflater.inflate(R.layout.radio_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioListRowBinding bind(@NonNull final View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // baseLayout is the root itself rather than a lookup, so it cannot trigger the missing
      // branch. It refers to the same object as rootView. If the root is not a LinearLayout, this
      // cast throws ClassCastException before any id check.
      final LinearLayout baseLayout = (LinearLayout) rootView;

      // With both children absent, the message names radio_selected, because it is checked first.
      id = R.id.radio_selected;
      final RadioButton radioSelected = ViewBindings.findChildViewById(rootView, id);
      if (radioSelected == null) {
        break missingId;
      }

      id = R.id.textview_caption;
      final TextView textviewCaption = ViewBindings.findChildViewById(rootView, id);
      if (textviewCaption == null) {
        break missingId;
      }

      return new RadioListRowBinding((LinearLayout) rootView, baseLayout, radioSelected,
          textviewCaption);
    }
    // id holds the child id whose lookup returned null, and it is turned into a resource name for
    // the exception text.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
