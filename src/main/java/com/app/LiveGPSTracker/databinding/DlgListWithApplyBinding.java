/*
 * Binds dlg_list_with_apply, a PanelDlgsLn root holding an apply button, a ListView and a view
 * named viewDevider. bind resolves three children by id and takes the root itself as dialogLayout,
 * so dialogLayout and getRoot() refer to the same object. Either inflate overload builds the tree
 * and delegates to bind, which throws naming the first id it cannot find.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.lib.panels.PanelDlgsLn;

public final class DlgListWithApplyBinding implements ViewBinding {
  @NonNull
  private final PanelDlgsLn rootView;

  @NonNull
  public final Button applyBtnDlg;

  /**
   * Same object as rootView, exposed as a public field while rootView stays private behind
   * getRoot.
   */
  @NonNull
  public final PanelDlgsLn dialogLayout;

  @NonNull
  public final ListView listDlg;

  @NonNull
  public final View viewDevider;

  private DlgListWithApplyBinding(@NonNull PanelDlgsLn rootView, @NonNull Button applyBtnDlg,
      @NonNull PanelDlgsLn dialogLayout, @NonNull ListView listDlg, @NonNull View viewDevider) {
    this.rootView = rootView;
    this.applyBtnDlg = applyBtnDlg;
    this.dialogLayout = dialogLayout;
    this.listDlg = listDlg;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgListWithApplyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgListWithApplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the explicit addView, so the view joins parent only when attachToParent
    // is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.dlg_list_with_apply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgListWithApplyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.apply_btn_dlg;
      Button applyBtnDlg = ViewBindings.findChildViewById(rootView, id);
      if (applyBtnDlg == null) {
        break missingId;
      }

      // Not a lookup: the root is cast directly, so this line throws ClassCastException for a root
      // of another type, after apply_btn_dlg has already been found.
      PanelDlgsLn dialogLayout = (PanelDlgsLn) rootView;

      // Checked after the root cast; if both the list and viewDevider are missing, the message
      // names list_dlg.
      id = R.id.list_dlg;
      ListView listDlg = ViewBindings.findChildViewById(rootView, id);
      if (listDlg == null) {
        break missingId;
      }

      id = R.id.view_devider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      return new DlgListWithApplyBinding((PanelDlgsLn) rootView, applyBtnDlg, dialogLayout,
          listDlg, viewDevider);
    }
    // id holds the last id assigned before the break, which is the one whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
