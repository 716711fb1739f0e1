/*
 * Gives typed access to the views of the name_edit_dlg_layout layout under a PanelDlgsLn root:
 * apply and cancel buttons, btnLayout, a caption, an EditText and a divider. Callers inflate
 * through either inflate overload or call bind on an existing root. bind checks six ids in order
 * and either returns a complete binding or throws, naming the first id it did not find.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.lib.panels.PanelDlgsLn;

/**
 * edittext is the live view, so text the user types is read from it at the time of the call.
 * Nothing in this class copies or stores that text.
 */
@SuppressWarnings("ALL")
public final class NameEditDlgLayoutBinding implements ViewBinding {
  @NonNull
  private final PanelDlgsLn rootView;

  @NonNull
  public final Button applyBtnDlg;

  @NonNull
  public final LinearLayout btnLayout;

  @NonNull
  public final Button cancelBtnDlg;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final EditText edittext;

  @NonNull
  public final View viewDevider;

  /**
   * The constructor only stores its arguments. bind has already verified that none of them is
   * null.
   */
  private NameEditDlgLayoutBinding(@NonNull PanelDlgsLn rootView, @NonNull Button applyBtnDlg,
      @NonNull LinearLayout btnLayout, @NonNull Button cancelBtnDlg,
      @NonNull TextView captionText, @NonNull EditText edittext, @NonNull View viewDevider) {
    this.rootView = rootView;
    this.applyBtnDlg = applyBtnDlg;
    this.btnLayout = btnLayout;
    this.cancelBtnDlg = cancelBtnDlg;
    this.captionText = captionText;
    this.edittext = edittext;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static NameEditDlgLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NameEditDlgLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the value passed on to bind is the layout root, whatever parent
    // is given.
    View root = inflater.inflate(R.layout.name_edit_dlg_layout, parent, false);
    // Attaching is done by hand, and a null parent with attachToParent true throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NameEditDlgLayoutBinding bind(@NonNull View rootView) {
    int id;
    // If any lookup returns null, the break leaves this block with id set to that lookup's id, so
    // construction never sees a null view.
    missingId: {
      id = R.id.apply_btn_dlg;
      Button applyBtnDlg = ViewBindings.findChildViewById(rootView, id);
      if (applyBtnDlg == null) {
        break missingId;
      }

      id = R.id.btn_layout;
      LinearLayout btnLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnLayout == null) {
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

      id = R.id.edittext;
      EditText edittext = ViewBindings.findChildViewById(rootView, id);
      if (edittext == null) {
        break missingId;
      }

      id = R.id.view_devider;
      // viewDevider is typed as View, so a view of any class with this id is accepted.
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      // The root is cast to PanelDlgsLn only here. No other field exposes it, so getRoot is the
      // only way to reach it, and a root of another type throws ClassCastException.
      return new NameEditDlgLayoutBinding((PanelDlgsLn) rootView, applyBtnDlg, btnLayout,
          cancelBtnDlg, captionText, edittext, viewDevider);
    }
    // For example, if edittext is absent, the thrown message ends in
    // com.app.LiveGPSTracker:id/edittext.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
