/*
 * Binds dlg_list_with_apply_check, which has the same ids as dlg_list_with_apply plus two more
 * buttons, select and unselect. bind finds five children by id in a fixed order and uses the root
 * itself as dialogLayout, so dialogLayout and getRoot() are the same PanelDlgsLn. The inflate
 * overloads build the tree and pass it to bind. Any missing id ends in a NullPointerException
 * naming it.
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

public final class DlgListWithApplyCheckBinding implements ViewBinding {
  @NonNull
  private final PanelDlgsLn rootView;

  @NonNull
  public final Button applyBtnDlg;

  /**
   * The root cast to PanelDlgsLn, not a separate child; it duplicates rootView as a public field.
   */
  @NonNull
  public final PanelDlgsLn dialogLayout;

  @NonNull
  public final ListView listDlg;

  /**
   * select and unselect are plain Buttons found by id; the binding attaches no listeners, so
   * callers wire them up.
   */
  @NonNull
  public final Button select;

  @NonNull
  public final Button unselect;

  @NonNull
  public final View viewDevider;

  private DlgListWithApplyCheckBinding(@NonNull PanelDlgsLn rootView, @NonNull Button applyBtnDlg,
      @NonNull PanelDlgsLn dialogLayout, @NonNull ListView listDlg, @NonNull Button select,
      @NonNull Button unselect, @NonNull View viewDevider) {
    this.rootView = rootView;
    this.applyBtnDlg = applyBtnDlg;
    this.dialogLayout = dialogLayout;
    this.listDlg = listDlg;
    this.select = select;
    this.unselect = unselect;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgListWithApplyCheckBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching; the caller adds getRoot() to a container where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgListWithApplyCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent serves only for layout params; the check below performs any attaching and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dlg_list_with_apply_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgListWithApplyCheckBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.apply_btn_dlg;
      Button applyBtnDlg = ViewBindings.findChildViewById(rootView, id);
      if (applyBtnDlg == null) {
        break missingId;
      }

      // The root is taken as dialogLayout by a direct cast between the first and second lookups,
      // so a wrong root type throws ClassCastException before list_dlg is checked.
      PanelDlgsLn dialogLayout = (PanelDlgsLn) rootView;

      id = R.id.list_dlg;
      ListView listDlg = ViewBindings.findChildViewById(rootView, id);
      if (listDlg == null) {
        break missingId;
      }

      // The order apply_btn_dlg, list_dlg, select, unselect, view_devider decides which id is
      // reported when several are absent: the earliest in that order.
      id = R.id.select;
      Button select = ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }

      id = R.id.unselect;
      Button unselect = ViewBindings.findChildViewById(rootView, id);
      if (unselect == null) {
        break missingId;
      }

      id = R.id.view_devider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      return new DlgListWithApplyCheckBinding((PanelDlgsLn) rootView, applyBtnDlg, dialogLayout,
          listDlg, select, unselect, viewDevider);
    }
    // The failing id is mapped to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
