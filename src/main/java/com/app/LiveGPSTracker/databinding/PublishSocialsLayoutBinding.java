/*
 * Binds the publish socials panel to typed fields. Its RelativeLayout root holds save and undo
 * buttons, an icon, a title, a label, a CardView used as a settings button, a button row and a
 * RecyclerView. inflate builds the tree from publish_socials_layout and passes the root to bind.
 * bind looks up eight views by id in a fixed order and throws at the first one it cannot find. The
 * root is bound twice, once as the binding root and once as socialsLayout.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class PublishSocialsLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnPointSave;

  @NonNull
  public final Button btnPointUndo;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView scTitle;

  @NonNull
  public final CardView settingsButton;

  @NonNull
  public final LinearLayoutCompat socialsButtons;

  @NonNull
  public final RelativeLayout socialsLayout;

  @NonNull
  public final RecyclerView socialsRecyclerView;

  @NonNull
  public final TextView txtLabel;

  /**
   * Private; bind is the sole caller and supplies only views that passed its null checks, plus the
   * root for socialsLayout.
   */
  private PublishSocialsLayoutBinding(@NonNull final RelativeLayout rootView,
      @NonNull final Button btnPointSave, @NonNull final Button btnPointUndo,
      @NonNull final ImageView icon, @NonNull final TextView scTitle,
      @NonNull final CardView settingsButton, @NonNull final LinearLayoutCompat socialsButtons,
      @NonNull final RelativeLayout socialsLayout, @NonNull final RecyclerView socialsRecyclerView,
      @NonNull final TextView txtLabel) {
    this.rootView = rootView;
    this.btnPointSave = btnPointSave;
    this.btnPointUndo = btnPointUndo;
    this.icon = icon;
    this.scTitle = scTitle;
    this.settingsButton = settingsButton;
    this.socialsButtons = socialsButtons;
    this.socialsLayout = socialsLayout;
    this.socialsRecyclerView = socialsRecyclerView;
    this.txtLabel = txtLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PublishSocialsLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from a container and is left detached for
    // the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PublishSocialsLayoutBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToParent is not forwarded to the inflater, so the parent only shapes layout params.
    // Attaching is done below, and a true flag therefore needs a non-null parent.
    final View root = inflater.inflate(R.layout.publish_socials_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublishSocialsLayoutBinding bind(@NonNull final View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Each lookup searches under the root independently of the others, so nesting inside
      // socialsButtons does not matter here. The check order decides the reported id: with
      // btn_point_undo and txt_label both absent, the message names btn_point_undo.
      id = R.id.btn_point_save;
      final Button btnPointSave = ViewBindings.findChildViewById(rootView, id);
      if (btnPointSave == null) {
        break missingId;
      }

      id = R.id.btn_point_undo;
      final Button btnPointUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnPointUndo == null) {
        break missingId;
      }

      id = R.id.icon;
      final ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.sc_title;
      final TextView scTitle = ViewBindings.findChildViewById(rootView, id);
      if (scTitle == null) {
        break missingId;
      }

      id = R.id.settings_button;
      // settings_button is typed as a CardView, so its layout element must be a CardView or a
      // subclass. A view of another type under that id would fail the assignment with
      // ClassCastException.
      final CardView settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.socials_buttons;
      final LinearLayoutCompat socialsButtons = ViewBindings.findChildViewById(rootView, id);
      if (socialsButtons == null) {
        break missingId;
      }

      // socialsLayout is the root itself, not a lookup, so this step cannot fail on a missing
      // view. It refers to the same object that getRoot returns.
      final RelativeLayout socialsLayout = (RelativeLayout) rootView;

      id = R.id.socials_recycler_view;
      final RecyclerView socialsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (socialsRecyclerView == null) {
        break missingId;
      }

      id = R.id.txt_label;
      final TextView txtLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtLabel == null) {
        break missingId;
      }

      // The cast assumes a RelativeLayout root; another root type throws ClassCastException here
      // rather than the missing-view message.
      return new PublishSocialsLayoutBinding((RelativeLayout) rootView, btnPointSave, btnPointUndo,
          icon, scTitle, settingsButton, socialsButtons, socialsLayout, socialsRecyclerView,
          txtLabel);
    }
    // id holds the value assigned just before the failed lookup, and getResourceName turns it into
    // the readable name used in the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
