/*
 * Gives typed access to a settings dialog layout whose root is a PanelDlgsLn: an apply button, a
 * caption, three spinners each paired with a title label, a checkbox and a divider view. Instances
 * come from inflate, which builds the tree and can add it to a parent, or from bind on an existing
 * tree. bind resolves ten children by ID in a fixed order and throws a NullPointerException naming
 * the first absent one. No public field aliases the root here, so getRoot is the only route to it.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.lib.panels.PanelDlgsLn;

/**
 * A view binding class for the layout `R.layout.camera_settings_dialog_layout`.
 */
public final class CameraSettingsDialogLayoutBinding implements ViewBinding {
  /**
   * Only reachable through getRoot. bind casts the root to PanelDlgsLn when it calls the
   * constructor.
   */
  @NonNull
  private final PanelDlgsLn rootView;

  @NonNull
  public final Button applyBtnDlg;

  /** The dialog's caption-label. */
  @NonNull
  public final TextView captionText;

  @NonNull
  public final AppCompatSpinner sceneSpinner;

  @NonNull
  public final TextView sceneTitle;

  @NonNull
  public final CheckBox showDialogCheck;

  @NonNull
  public final AppCompatSpinner sizeSpinner;

  @NonNull
  public final TextView sizeTitle;

  /**
   * Typed as a plain View, so a view of any type at this ID satisfies the lookup.
   */
  @NonNull
  public final View viewDevider;

  @NonNull
  public final AppCompatSpinner whiteSpinner;

  @NonNull
  public final TextView whiteTitle;

  private CameraSettingsDialogLayoutBinding(@NonNull PanelDlgsLn rootView,
      @NonNull Button applyBtnDlg, @NonNull TextView captionText,
      @NonNull AppCompatSpinner sceneSpinner, @NonNull TextView sceneTitle,
      @NonNull CheckBox showDialogCheck, @NonNull AppCompatSpinner sizeSpinner,
      @NonNull TextView sizeTitle, @NonNull View viewDevider, @NonNull AppCompatSpinner whiteSpinner,
      @NonNull TextView whiteTitle) {
    this.rootView = rootView;
    this.applyBtnDlg = applyBtnDlg;
    this.captionText = captionText;
    this.sceneSpinner = sceneSpinner;
    this.sceneTitle = sceneTitle;
    this.showDialogCheck = showDialogCheck;
    this.sizeSpinner = sizeSpinner;
    this.sizeTitle = sizeTitle;
    this.viewDevider = viewDevider;
    this.whiteSpinner = whiteSpinner;
    this.whiteTitle = whiteTitle;
  }

  @Override
  @NonNull
  public PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraSettingsDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the dialog's root gets no container layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraSettingsDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so root is the dialog's own root view, which is what bind must
    // receive. A true attachToParent needs a non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.camera_settings_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraSettingsDialogLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup writes its ID to id first. When a lookup returns null, the break leaves id
    // naming that view for the error below.
    missingId: {
      // The root is not cast up front. Lookups start at once, and the PanelDlgsLn cast happens
      // only in the return, so a wrong root type surfaces after all ten children have been found.
      id = R.id.apply_btn_dlg;
      Button applyBtnDlg = ViewBindings.findChildViewById(rootView, id);
      if (applyBtnDlg == null) {
        break missingId;
      }

      id = R.id.caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      // The three spinners are typed AppCompatSpinner. A view at this ID of another type raises
      // ClassCastException at the assignment rather than a null.
      id = R.id.scene_spinner;
      AppCompatSpinner sceneSpinner = ViewBindings.findChildViewById(rootView, id);
      if (sceneSpinner == null) {
        break missingId;
      }

      id = R.id.scene_title;
      TextView sceneTitle = ViewBindings.findChildViewById(rootView, id);
      if (sceneTitle == null) {
        break missingId;
      }

      id = R.id.show_dialog_check;
      CheckBox showDialogCheck = ViewBindings.findChildViewById(rootView, id);
      if (showDialogCheck == null) {
        break missingId;
      }

      id = R.id.size_spinner;
      AppCompatSpinner sizeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (sizeSpinner == null) {
        break missingId;
      }

      id = R.id.size_title;
      TextView sizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (sizeTitle == null) {
        break missingId;
      }

      id = R.id.view_devider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      id = R.id.white_spinner;
      AppCompatSpinner whiteSpinner = ViewBindings.findChildViewById(rootView, id);
      if (whiteSpinner == null) {
        break missingId;
      }

      id = R.id.white_title;
      TextView whiteTitle = ViewBindings.findChildViewById(rootView, id);
      if (whiteTitle == null) {
        break missingId;
      }

      // If every child exists but the root is not a PanelDlgsLn, ClassCastException is thrown here
      // instead of the missing-view error.
      return new CameraSettingsDialogLayoutBinding((PanelDlgsLn) rootView, applyBtnDlg, captionText,
          sceneSpinner, sceneTitle, showDialogCheck, sizeSpinner, sizeTitle, viewDevider,
          whiteSpinner, whiteTitle);
    }
    // Resolves the failing numeric ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
