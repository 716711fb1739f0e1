/*
 * Gives typed access to the views of the travel_name_bottom_dialog_layout layout: a bottom sheet
 * drag handle, a Material text input for a name, and several text views and relative layouts.
 * inflate loads the layout and passes its root to bind. bind finds every required child by id and
 * builds an instance holding them in final public fields, or throws a NullPointerException naming
 * the first absent one. The root must be a CardView and is stored twice, as rootView for getRoot
 * and as nameBottomDialogLayout.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class TravelNameBottomDialogLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view as nameBottomDialogLayout.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView applyBottomButton;

  @NonNull
  public final RelativeLayout btns;

  @NonNull
  public final TextView cancelBottomButton;

  @NonNull
  public final TextView generateBottomButton;

  @NonNull
  public final TextView groupTitleText;

  @NonNull
  public final BottomSheetDragHandleView header;

  @NonNull
  public final CardView nameBottomDialogLayout;

  /**
   * The editable field itself. Its TextInputLayout container is bound separately as nameLayout, so
   * text is read here while hint and error display go through the container.
   */
  @NonNull
  public final TextInputEditText nameEdit;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final TextView noSocialText;

  @NonNull
  public final RelativeLayout vkGroupsLayout;

  /**
   * Private so that instances come only from bind, after every lookup has succeeded.
   */
  private TravelNameBottomDialogLayoutBinding(@NonNull CardView rootView,
      @NonNull TextView applyBottomButton, @NonNull RelativeLayout btns,
      @NonNull TextView cancelBottomButton, @NonNull TextView generateBottomButton,
      @NonNull TextView groupTitleText, @NonNull BottomSheetDragHandleView header,
      @NonNull CardView nameBottomDialogLayout, @NonNull TextInputEditText nameEdit,
      @NonNull TextInputLayout nameLayout, @NonNull TextView noSocialText,
      @NonNull RelativeLayout vkGroupsLayout) {
    this.rootView = rootView;
    this.applyBottomButton = applyBottomButton;
    this.btns = btns;
    this.cancelBottomButton = cancelBottomButton;
    this.generateBottomButton = generateBottomButton;
    this.groupTitleText = groupTitleText;
    this.header = header;
    this.nameBottomDialogLayout = nameBottomDialogLayout;
    this.nameEdit = nameEdit;
    this.nameLayout = nameLayout;
    this.noSocialText = noSocialText;
    this.vkGroupsLayout = vkGroupsLayout;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TravelNameBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TravelNameBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and attaches afterward by hand. If attachToParent is true, parent
    // must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.travel_name_bottom_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TravelNameBottomDialogLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Each failed lookup leaves its id in id and jumps past the return to the throw below. For
    // example, if apply_bottom_button and btns are found but cancel_bottom_button is not, the
    // message names cancel_bottom_button and later views are never looked up.
    missingId: {
      id = R.id.apply_bottom_button;
      TextView applyBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (applyBottomButton == null) {
        break missingId;
      }

      id = R.id.btns;
      RelativeLayout btns = ViewBindings.findChildViewById(rootView, id);
      if (btns == null) {
        break missingId;
      }

      id = R.id.cancel_bottom_button;
      TextView cancelBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelBottomButton == null) {
        break missingId;
      }

      id = R.id.generate_bottom_button;
      TextView generateBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (generateBottomButton == null) {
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

      // The root is taken by cast instead of by id lookup; if the layout's root is not a CardView,
      // this throws ClassCastException before the remaining lookups run.
      CardView nameBottomDialogLayout = (CardView) rootView;

      id = R.id.name_edit;
      TextInputEditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.name_layout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.no_social_text;
      TextView noSocialText = ViewBindings.findChildViewById(rootView, id);
      if (noSocialText == null) {
        break missingId;
      }

      id = R.id.vk_groups_layout;
      RelativeLayout vkGroupsLayout = ViewBindings.findChildViewById(rootView, id);
      if (vkGroupsLayout == null) {
        break missingId;
      }

      // Reached only when every lookup found its view, so every field matches its NonNull
      // annotation.
      return new TravelNameBottomDialogLayoutBinding((CardView) rootView, applyBottomButton, btns,
          cancelBottomButton, generateBottomButton, groupTitleText, header, nameBottomDialogLayout,
          nameEdit, nameLayout, noSocialText, vkGroupsLayout);
    }
    // Converts the last attempted id into its resource name so the error identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
