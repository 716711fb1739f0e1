/*
 * Binds the export track bottom dialog layout, whose root is a CardView, to typed fields for its
 * drag handle header, progress indicator, title text, button row, and close and stop buttons. The
 * inflate overloads inflate the layout and pass the root to bind. bind looks up each child in a
 * fixed order and throws on the first one missing. Both getRoot and vkGroupsBottomDialogLayout
 * refer to the same root view.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Fields are final and set once by bind, so a new root needs a new bind call.
 */
public final class ExportTrackDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RelativeLayout btns;

  @NonNull
  public final TextView closeBottomButton;

  @NonNull
  public final TextView groupTitleText;

  @NonNull
  public final BottomSheetDragHandleView header;

  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final TextView stopBottomButton;

  @NonNull
  public final CardView vkGroupsBottomDialogLayout;

  @NonNull
  public final RelativeLayout vkGroupsLayout;

  private ExportTrackDialogLayoutBinding(@NonNull CardView rootView,
      @NonNull RelativeLayout btns, @NonNull TextView closeBottomButton,
      @NonNull TextView groupTitleText, @NonNull BottomSheetDragHandleView header,
      @NonNull LinearProgressIndicator progress, @NonNull TextView stopBottomButton,
      @NonNull CardView vkGroupsBottomDialogLayout, @NonNull RelativeLayout vkGroupsLayout) {
    this.rootView = rootView;
    this.btns = btns;
    this.closeBottomButton = closeBottomButton;
    this.groupTitleText = groupTitleText;
    this.header = header;
    this.progress = progress;
    this.stopBottomButton = stopBottomButton;
    this.vkGroupsBottomDialogLayout = vkGroupsBottomDialogLayout;
    this.vkGroupsLayout = vkGroupsLayout;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExportTrackDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExportTrackDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens in the next step, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.export_track_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExportTrackDialogLayoutBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // A failed lookup leaves id on that view. For example, a missing progress indicator stops
      // the search before stop_bottom_button is checked, and the error names progress.
      id = R.id.btns;
      RelativeLayout btns = ViewBindings.findChildViewById(rootView, id);
      if (btns == null) {
        break missingId;
      }

      id = R.id.close_bottom_button;
      TextView closeBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (closeBottomButton == null) {
        break missingId;
      }

      id = R.id.group_title_text;
      TextView groupTitleText = ViewBindings.findChildViewById(rootView, id);
      if (groupTitleText == null) {
        break missingId;
      }

      id = R.id.header;
      BottomSheetDragHandleView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.stop_bottom_button;
      TextView stopBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (stopBottomButton == null) {
        break missingId;
      }

      // This view is the root, and findChildViewById only searches descendants, so it is taken by
      // cast instead of a lookup and id is left unchanged. A root that is not a CardView throws
      // ClassCastException.
      CardView vkGroupsBottomDialogLayout = (CardView) rootView;

      id = R.id.vk_groups_layout;
      RelativeLayout vkGroupsLayout = ViewBindings.findChildViewById(rootView, id);
      if (vkGroupsLayout == null) {
        break missingId;
      }

      return new ExportTrackDialogLayoutBinding((CardView) rootView, btns, closeBottomButton,
          groupTitleText, header, progress, stopBottomButton, vkGroupsBottomDialogLayout,
          vkGroupsLayout);
    }
    // getResourceName gives the full resource name of the missing id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
