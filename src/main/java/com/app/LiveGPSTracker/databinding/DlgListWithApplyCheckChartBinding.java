/*
 * Binds the dlg_list_with_apply_check_chart layout to typed final fields. inflate builds the view
 * tree and passes its root to bind. bind looks up each required child by id and either builds the
 * binding or throws, naming the first child it could not find. The root must be a PanelDlgsLn, and
 * that same object is exposed both through getRoot and through the dialogLayout field. The
 * constructor is private, so a binding can only be obtained through inflate or bind.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.lib.panels.PanelDlgsLn;

public final class DlgListWithApplyCheckChartBinding implements ViewBinding {
    /**
     * Kept private and returned by getRoot, which keeps its PanelDlgsLn type, so callers need no
     * cast.
     */
    @NonNull
    private final PanelDlgsLn rootView;

    @NonNull
    public final Button applyBtnDlg;

    /**
     * Holds the same object as rootView, because bind assigns it from the root instead of
     * searching the children.
     */
    @NonNull
    public final PanelDlgsLn dialogLayout;

    @NonNull
    public final AppCompatCheckBox heightCheck;

    @NonNull
    public final AppCompatCheckBox speedCheck;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final View viewDevider;

    private DlgListWithApplyCheckChartBinding(@NonNull PanelDlgsLn rootView, @NonNull Button applyBtnDlg,
            @NonNull PanelDlgsLn dialogLayout, @NonNull AppCompatCheckBox heightCheck,
            @NonNull AppCompatCheckBox speedCheck, @NonNull TextView titleText, @NonNull View viewDevider) {
        this.rootView = rootView;
        this.applyBtnDlg = applyBtnDlg;
        this.dialogLayout = dialogLayout;
        this.heightCheck = heightCheck;
        this.speedCheck = speedCheck;
        this.titleText = titleText;
        this.viewDevider = viewDevider;
    }

    @NonNull
    @Override
    public PanelDlgsLn getRoot() {
        return rootView;
    }

    @NonNull
    public static DlgListWithApplyCheckChartBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root is left unattached and gets no layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DlgListWithApplyCheckChartBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so that the call returns the layout's own root rather
        // than the parent; any attaching is done by hand afterwards. When attachToParent is true,
        // parent must be non-null because addView is called on it.
        View root = inflater.inflate(R.layout.dlg_list_with_apply_check_chart, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DlgListWithApplyCheckChartBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            id = R.id.apply_btn_dlg;
            Button applyBtnDlg = ViewBindings.findChildViewById(rootView, id);
            if (applyBtnDlg == null) {
                break missingId;
            }

            // The root itself fills this field, so it needs no lookup and no null check; a root of
            // another type fails here with ClassCastException.
            PanelDlgsLn dialogLayout = (PanelDlgsLn) rootView;

            id = R.id.height_check;
            AppCompatCheckBox heightCheck = ViewBindings.findChildViewById(rootView, id);
            if (heightCheck == null) {
                break missingId;
            }

            id = R.id.speed_check;
            AppCompatCheckBox speedCheck = ViewBindings.findChildViewById(rootView, id);
            if (speedCheck == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.view_devider;
            View viewDevider = ViewBindings.findChildViewById(rootView, id);
            if (viewDevider == null) {
                break missingId;
            }

            return new DlgListWithApplyCheckChartBinding((PanelDlgsLn) rootView, applyBtnDlg, dialogLayout,
                    heightCheck, speedCheck, titleText, viewDevider);
        }
        // Turns the int id into its full resource name so the message names the view. For example,
        // if only the speed checkbox is absent, the name ends in id/speed_check.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
