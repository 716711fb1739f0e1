/*
 * Binds a small LinearLayout row holding a checkbox and a caption, exposing both plus the row
 * itself. inflate creates the row and hands it to bind, which finds the two children by ID. bind
 * throws a NullPointerException naming whichever child is missing first.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

/**
 * A view binding class for the layout `R.layout.check_list_row`.
 */
public final class CheckListRowBinding implements ViewBinding {
  /**
   * Same object as baseLayout, since bind casts the root once and passes it for both.
   */
  @NonNull
  private final LinearLayout rootView;

  /** The parent container for this item. */
  @NonNull
  public final LinearLayout baseLayout;

  /** Checkbox indicator for this item. */
  @NonNull
  public final CheckBox radioSelected;

  @NonNull
  public final TextView textviewCaption;

  private CheckListRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout baseLayout,
      @NonNull CheckBox radioSelected, @NonNull TextView textviewCaption) {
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
  public static CheckListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the row itself. A true attachToParent requires a
    // non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.check_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckListRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup. If radio_selected is missing, the caption lookup never runs
    // and the message names radio_selected.
    missingId: {
      LinearLayout baseLayout = (LinearLayout) rootView;

      id = R.id.radio_selected;
      CheckBox radioSelected = ViewBindings.findChildViewById(rootView, id);
      if (radioSelected == null) {
        break missingId;
      }

      id = R.id.textview_caption;
      TextView textviewCaption = ViewBindings.findChildViewById(rootView, id);
      if (textviewCaption == null) {
        break missingId;
      }

      return new CheckListRowBinding((LinearLayout) rootView, baseLayout, radioSelected,
          textviewCaption);
    }
    // Converts the failing ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
