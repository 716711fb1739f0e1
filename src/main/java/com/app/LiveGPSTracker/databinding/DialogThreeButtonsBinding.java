/*
 * Binds dialog_three_buttons, whose root is a PanelDlgsLn holding a caption, three buttons and a
 * view named viewDevider. The inflate overloads produce the tree, and bind resolves the five
 * children in a fixed order. One call either yields an instance with every field set or throws for
 * the first absent id. getRoot returns the same PanelDlgsLn the binding was created from.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.lib.panels.PanelDlgsLn;

public final class DialogThreeButtonsBinding implements ViewBinding {
  /**
   * Typed as PanelDlgsLn, so getRoot hands callers that type without a cast; bind casts the
   * inflated root to it.
   */
  @NonNull
  private final PanelDlgsLn rootView;

  @NonNull
  public final Button applyBtnDlg;

  @NonNull
  public final Button cancelBtnDlg;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final Button createBtnDlg;

  /**
   * Typed only as View, so any view class with this id satisfies the lookup.
   */
  @NonNull
  public final View viewDevider;

  private DialogThreeButtonsBinding(@NonNull PanelDlgsLn rootView, @NonNull Button applyBtnDlg,
      @NonNull Button cancelBtnDlg, @NonNull TextView captionText, @NonNull Button createBtnDlg,
      @NonNull View viewDevider) {
    this.rootView = rootView;
    this.applyBtnDlg = applyBtnDlg;
    this.cancelBtnDlg = cancelBtnDlg;
    this.captionText = captionText;
    this.createBtnDlg = createBtnDlg;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogThreeButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogThreeButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params; attaching waits for the check below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_three_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogThreeButtonsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run apply, cancel, caption, create, then viewDevider; the first null ends the
      // block and later ids are not checked.
      id = R.id.apply_btn_dlg;
      Button applyBtnDlg = ViewBindings.findChildViewById(rootView, id);
      if (applyBtnDlg == null) {
        break missingId;
      }

      id = R.id.cancel_btn_dlg;
      Button cancelBtnDlg = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtnDlg == null) {
        break missingId;
      }

      id = R.id.caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.create_btn_dlg;
      Button createBtnDlg = ViewBindings.findChildViewById(rootView, id);
      if (createBtnDlg == null) {
        break missingId;
      }

      id = R.id.view_devider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      // Casting the root comes after the lookups, so a wrong root type surfaces as
      // ClassCastException, not as a missing view.
      return new DialogThreeButtonsBinding((PanelDlgsLn) rootView, applyBtnDlg, cancelBtnDlg,
          captionText, createBtnDlg, viewDevider);
    }
    // id still holds the last id assigned, which is the one whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
