/*
 * Binds the dlg_two_buttons layout: two buttons, a caption text and a divider under a PanelDlgsLn
 * root. inflate creates the views and calls bind. bind returns a binding only when all four
 * children are found by id; otherwise it throws, naming the first one missing.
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

public final class DlgTwoButtonsBinding implements ViewBinding {
    @NonNull
    private final PanelDlgsLn rootView;

    @NonNull
    public final Button applyBtnDlg;

    @NonNull
    public final Button cancelBtnDlg;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final View viewDevider;

    private DlgTwoButtonsBinding(@NonNull PanelDlgsLn rootView, @NonNull Button applyBtnDlg,
            @NonNull Button cancelBtnDlg, @NonNull TextView captionText, @NonNull View viewDevider) {
        this.rootView = rootView;
        this.applyBtnDlg = applyBtnDlg;
        this.cancelBtnDlg = cancelBtnDlg;
        this.captionText = captionText;
        this.viewDevider = viewDevider;
    }

    @NonNull
    @Override
    public PanelDlgsLn getRoot() {
        return rootView;
    }

    @NonNull
    public static DlgTwoButtonsBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root receives no parent layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DlgTwoButtonsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout root itself; attaching, if
        // requested, happens next and needs a non-null parent.
        View root = inflater.inflate(R.layout.dlg_two_buttons, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DlgTwoButtonsBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // Checked first, so a layout missing both buttons reports apply_btn_dlg, not
            // cancel_btn_dlg.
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

            id = R.id.view_devider;
            View viewDevider = ViewBindings.findChildViewById(rootView, id);
            if (viewDevider == null) {
                break missingId;
            }

            // The root is cast only after every lookup has succeeded; a root of another type
            // throws ClassCastException instead of the missing-view error.
            return new DlgTwoButtonsBinding((PanelDlgsLn) rootView, applyBtnDlg, cancelBtnDlg, captionText,
                    viewDevider);
        }
        // Converts the failing id to its resource name so the exception text says which view was
        // absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
