/*
 * Binds a LinearLayout row with a MaterialCheckBox and a caption, exposing both plus the row
 * itself. Callers inflate the row or bind an existing one. bind finds both children by ID and
 * throws a NullPointerException naming the first missing ID.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * A view binding class for the layout `R.layout.checked_list`.
 */
public final class CheckedListBinding implements ViewBinding {
  /**
   * Same object as baseLayout, from the single cast of the root in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /** The parent container for this item. */
  @NonNull
  public final LinearLayout baseLayout;

  /** Checkbox indicator for this item. */
  @NonNull
  public final MaterialCheckBox chekboxSelected;

  @NonNull
  public final TextView textviewCaption;

  private CheckedListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout baseLayout,
      @NonNull MaterialCheckBox chekboxSelected, @NonNull TextView textviewCaption) {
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
  public static CheckedListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates the row detached, with no parent and no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the row rather than the parent. A true attachToParent
    // needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.checked_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckedListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Throws ClassCastException at once if the root is not a LinearLayout.
    missingId: {
      LinearLayout baseLayout = (LinearLayout) rootView;

      id = R.id.chekbox_selected;
      // Typed as MaterialCheckBox, so a plain CheckBox at this ID fails the cast with
      // ClassCastException rather than returning null.
      MaterialCheckBox chekboxSelected = ViewBindings.findChildViewById(rootView, id);
      if (chekboxSelected == null) {
        break missingId;
      }

      // The search stays beneath this row's root, so only this row's caption is matched, even
      // though other row layouts use the same textview_caption ID.
      id = R.id.textview_caption;
      TextView textviewCaption = ViewBindings.findChildViewById(rootView, id);
      if (textviewCaption == null) {
        break missingId;
      }

      return new CheckedListBinding((LinearLayout) rootView, baseLayout, chekboxSelected,
          textviewCaption);
    }
    // Resolves the failing ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
