/*
 * Binds the publish settings bottom-sheet layout to typed fields. Its CardView root holds a drag
 * handle header, a title, a close control and a RadioGroup with three RadioButtons. inflate builds
 * the tree from publish_settings_bottom_dialog_layout and passes the root to bind. bind checks
 * seven ids in a fixed order and throws at the first one it cannot find. The layout's own root
 * needs no lookup and is bound to its own field as well.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

public final class PublishSettingsBottomDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RadioButton b1;

  @NonNull
  public final RadioButton b2;

  @NonNull
  public final RadioButton b3;

  @NonNull
  public final TextView closeSettingsDialogButton;

  @NonNull
  public final BottomSheetDragHandleView header;

  @NonNull
  public final RadioGroup publishMethodGroup;

  @NonNull
  public final CardView publishSettingsLayout;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances come from bind alone, which hands in views that have passed its null
   * checks.
   */
  private PublishSettingsBottomDialogLayoutBinding(@NonNull final CardView rootView,
      @NonNull final RadioButton b1, @NonNull final RadioButton b2, @NonNull final RadioButton b3,
      @NonNull final TextView closeSettingsDialogButton,
      @NonNull final BottomSheetDragHandleView header,
      @NonNull final RadioGroup publishMethodGroup,
      @NonNull final CardView publishSettingsLayout, @NonNull final TextView title) {
    this.rootView = rootView;
    this.b1 = b1;
    this.b2 = b2;
    this.b3 = b3;
    this.closeSettingsDialogButton = closeSettingsDialogButton;
    this.header = header;
    this.publishMethodGroup = publishMethodGroup;
    this.publishSettingsLayout = publishSettingsLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PublishSettingsBottomDialogLayoutBinding inflate(
      @NonNull final LayoutInflater inflater) {
    // No parent is given, so the CardView root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PublishSettingsBottomDialogLayoutBinding inflate(
      @NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent,
      final boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens below, and a true flag with a null
    // parent cannot work there.
    final View root = inflater.inflate(R.layout.publish_settings_bottom_dialog_layout, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublishSettingsBottomDialogLayoutBinding bind(@NonNull final View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // b1, b2 and b3 are looked up directly under the root, not through publishMethodGroup. The
      // binding therefore does not itself check that the buttons sit inside the group. If b2 and
      // title are both absent, the message names b2 because it is checked first.
      id = R.id.b1;
      final RadioButton b1 = ViewBindings.findChildViewById(rootView, id);
      if (b1 == null) {
        break missingId;
      }

      id = R.id.b2;
      final RadioButton b2 = ViewBindings.findChildViewById(rootView, id);
      if (b2 == null) {
        break missingId;
      }

      id = R.id.b3;
      final RadioButton b3 = ViewBindings.findChildViewById(rootView, id);
      if (b3 == null) {
        break missingId;
      }

      id = R.id.close_settings_dialog_button;
      final TextView closeSettingsDialogButton = ViewBindings.findChildViewById(rootView, id);
      if (closeSettingsDialogButton == null) {
        break missingId;
      }

      id = R.id.header;
      final BottomSheetDragHandleView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.publish_method_group;
      final RadioGroup publishMethodGroup = ViewBindings.findChildViewById(rootView, id);
      if (publishMethodGroup == null) {
        break missingId;
      }

      // This field is the root view itself rather than a lookup result, so it can never be null or
      // trigger the missing branch. It and rootView refer to the same object. id is not updated
      // here, which does not matter because no break follows.
      final CardView publishSettingsLayout = (CardView) rootView;

      id = R.id.title;
      final TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CardView; any other root type throws
      // ClassCastException here instead.
      return new PublishSettingsBottomDialogLayoutBinding((CardView) rootView, b1, b2, b3,
          closeSettingsDialogButton, header, publishMethodGroup, publishSettingsLayout, title);
    }
    // id still holds the last id assigned before the failing check, and getResourceName turns it
    // into a readable name for the exception text.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
