/*
 * Binds the dlg_list_with_check layout, which holds a button, a checkbox, a list and a divider
 * under a PanelDlgsLn root, to final public fields. inflate builds the views and calls bind. bind
 * resolves the children in a fixed order and throws on the first one it cannot find, so every
 * field of a returned binding refers to a found view.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.lib.panels.PanelDlgsLn;

public final class DlgListWithCheckBinding implements ViewBinding {
    @NonNull
    private final PanelDlgsLn rootView;

    @NonNull
    public final Button applyBtnDlg;

    @NonNull
    public final CheckBox checkItem;

    @NonNull
    public final PanelDlgsLn dialogLayout;

    @NonNull
    public final ListView listDlg;

    @NonNull
    public final View viewDevider;

    private DlgListWithCheckBinding(@NonNull PanelDlgsLn rootView, @NonNull Button applyBtnDlg,
            @NonNull CheckBox checkItem, @NonNull PanelDlgsLn dialogLayout, @NonNull ListView listDlg,
            @NonNull View viewDevider) {
        this.rootView = rootView;
        this.applyBtnDlg = applyBtnDlg;
        this.checkItem = checkItem;
        this.dialogLayout = dialogLayout;
        this.listDlg = listDlg;
        this.viewDevider = viewDevider;
    }

    @NonNull
    @Override
    public PanelDlgsLn getRoot() {
        return rootView;
    }

    @NonNull
    public static DlgListWithCheckBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form with no parent; the result is unattached and its root keeps only its
        // own layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DlgListWithCheckBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the inflater returns the layout root and not the parent,
        // which bind needs as its argument. A true attachToParent requires a non-null parent.
        View root = inflater.inflate(R.layout.dlg_list_with_check, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DlgListWithCheckBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.apply_btn_dlg;
            Button applyBtnDlg = ViewBindings.findChildViewById(rootView, id);
            if (applyBtnDlg == null) {
                break missingId;
            }

            // Worked case: if the button is found but check_item is not, id still holds
            // R.id.check_item when the block is left. The exception then names check_item, and
            // list_dlg is never searched.
            id = R.id.check_item;
            CheckBox checkItem = ViewBindings.findChildViewById(rootView, id);
            if (checkItem == null) {
                break missingId;
            }

            // The root doubles as dialogLayout. This cast throws ClassCastException if the
            // layout's root is not a PanelDlgsLn, and it only runs after the first two lookups
            // succeed.
            PanelDlgsLn dialogLayout = (PanelDlgsLn) rootView;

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

            return new DlgListWithCheckBinding((PanelDlgsLn) rootView, applyBtnDlg, checkItem, dialogLayout, listDlg,
                    viewDevider);
        }
        // Reached only by a break, so id always refers to a view that was searched for and not
        // found; the failure is reported as a NullPointerException rather than as a null result.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
