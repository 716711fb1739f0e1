/*
 * Gives typed access to each view required by the add-photo dialog layout, whose top element is a
 * CardView. Either inflate method ends in bind, and bind can also wrap a view inflated elsewhere.
 * Lookups run one id at a time in a fixed order, and the first id not found stops the search and
 * raises a NullPointerException naming it, so a binding exists only when all views were found.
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class AddPhotoDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView applyButton;

  @NonNull
  public final RelativeLayout bottomButtons;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView groupTitleText;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView message;

  @NonNull
  public final RelativeLayout noDataLayout;

  @NonNull
  public final TextView noSocialText;

  @NonNull
  public final TextInputEditText pnameEdit;

  @NonNull
  public final TextInputLayout pnameLayout;

  @NonNull
  public final RelativeLayout publishGroupLayout;

  @NonNull
  public final RelativeLayout publishNameLayout;

  @NonNull
  public final AppCompatCheckBox sendCheck;

  @NonNull
  public final CardView settingsButton;

  @NonNull
  public final RecyclerView socialsRecyclerView;

  @NonNull
  public final CardView title;

  @NonNull
  public final TextView ttl;

  @NonNull
  public final TextView txtLabel;

  /**
   * Private: instances come only from bind, after every lookup has returned a non-null view.
   */
  private AddPhotoDialogLayoutBinding(@NonNull CardView rootView, @NonNull TextView applyButton,
      @NonNull RelativeLayout bottomButtons, @NonNull TextView cancelButton,
      @NonNull TextView groupTitleText, @NonNull ImageView icon, @NonNull TextView message,
      @NonNull RelativeLayout noDataLayout, @NonNull TextView noSocialText,
      @NonNull TextInputEditText pnameEdit, @NonNull TextInputLayout pnameLayout,
      @NonNull RelativeLayout publishGroupLayout, @NonNull RelativeLayout publishNameLayout,
      @NonNull AppCompatCheckBox sendCheck, @NonNull CardView settingsButton,
      @NonNull RecyclerView socialsRecyclerView, @NonNull CardView title, @NonNull TextView ttl,
      @NonNull TextView txtLabel) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.bottomButtons = bottomButtons;
    this.cancelButton = cancelButton;
    this.groupTitleText = groupTitleText;
    this.icon = icon;
    this.message = message;
    this.noDataLayout = noDataLayout;
    this.noSocialText = noSocialText;
    this.pnameEdit = pnameEdit;
    this.pnameLayout = pnameLayout;
    this.publishGroupLayout = publishGroupLayout;
    this.publishNameLayout = publishNameLayout;
    this.sendCheck = sendCheck;
    this.settingsButton = settingsButton;
    this.socialsRecyclerView = socialsRecyclerView;
    this.title = title;
    this.ttl = ttl;
    this.txtLabel = txtLabel;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    // Returns the CardView the layout starts with, not a parent it may have been added to.
    return rootView;
  }

  @NonNull
  public static AddPhotoDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddPhotoDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachment off keeps the returned view as the dialog's own CardView; when
    // attachToParent is true the view is added to parent right after, which then must not be null.
    View root = inflater.inflate(R.layout.add_photo_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddPhotoDialogLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each break leaves id set to the lookup that failed, which the lines after this block use to
    // build the error; success returns from inside and skips them.
    missingId: {
      // Because of the fixed order, a layout missing both apply_button and txt_label reports
      // apply_button.
      id = R.id.apply_button;
      TextView applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.bottom_buttons;
      RelativeLayout bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.group_title_text;
      TextView groupTitleText = ViewBindings.findChildViewById(rootView, id);
      if (groupTitleText == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.no_data_layout;
      RelativeLayout noDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (noDataLayout == null) {
        break missingId;
      }

      id = R.id.no_social_text;
      TextView noSocialText = ViewBindings.findChildViewById(rootView, id);
      if (noSocialText == null) {
        break missingId;
      }

      // The assignment casts the found view to TextInputEditText, so a different widget under
      // pname_edit throws ClassCastException instead of reaching the null check.
      id = R.id.pname_edit;
      TextInputEditText pnameEdit = ViewBindings.findChildViewById(rootView, id);
      if (pnameEdit == null) {
        break missingId;
      }

      id = R.id.pname_layout;
      TextInputLayout pnameLayout = ViewBindings.findChildViewById(rootView, id);
      if (pnameLayout == null) {
        break missingId;
      }

      id = R.id.publish_group_layout;
      RelativeLayout publishGroupLayout = ViewBindings.findChildViewById(rootView, id);
      if (publishGroupLayout == null) {
        break missingId;
      }

      id = R.id.publish_name_layout;
      RelativeLayout publishNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (publishNameLayout == null) {
        break missingId;
      }

      id = R.id.send_check;
      // Typed as the AppCompat checkbox, so a view under send_check must be that class or a
      // subclass.
      AppCompatCheckBox sendCheck = ViewBindings.findChildViewById(rootView, id);
      if (sendCheck == null) {
        break missingId;
      }

      id = R.id.settings_button;
      CardView settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.socials_recycler_view;
      // The RecyclerView is returned as found; no adapter or layout manager is set here, so
      // callers supply both.
      RecyclerView socialsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (socialsRecyclerView == null) {
        break missingId;
      }

      // In this layout title is a CardView, unlike the TextView title in AboutBinding, so the same
      // field name has a different type per binding.
      id = R.id.title;
      CardView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.ttl;
      TextView ttl = ViewBindings.findChildViewById(rootView, id);
      if (ttl == null) {
        break missingId;
      }

      id = R.id.txt_label;
      TextView txtLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtLabel == null) {
        break missingId;
      }

      // Casting the root to CardView means bind also fails with ClassCastException if the layout's
      // top element is another class.
      return new AddPhotoDialogLayoutBinding((CardView) rootView, applyButton, bottomButtons,
          cancelButton, groupTitleText, icon, message, noDataLayout, noSocialText, pnameEdit,
          pnameLayout, publishGroupLayout, publishNameLayout, sendCheck, settingsButton,
          socialsRecyclerView, title, ttl, txtLabel);
    }
    // Resolves the failed id to its resource name for the message; only a break reaches this line.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface at bind time as a NullPointerException instead of as nulls in the
    // public fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
