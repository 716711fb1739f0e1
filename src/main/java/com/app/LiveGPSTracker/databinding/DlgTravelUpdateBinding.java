/*
 * Binds the dlg_travel_update layout to nine typed view fields under a PanelDlgsLn root. The
 * fields cover two buttons, two checkboxes, two texts, two LinearLayout containers and a divider.
 * inflate creates the tree and hands its root to bind. bind searches for each view in a fixed
 * order and, on the first miss, throws an exception carrying that view's resource name. Unlike the
 * dialog bindings that expose a dialogLayout field, the root here is reachable only through
 * getRoot.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.lib.panels.PanelDlgsLn;

public final class DlgTravelUpdateBinding implements ViewBinding {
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
    public final LinearLayout chkLayout;

    @NonNull
    public final CheckBox trackCheck;

    @NonNull
    public final CheckBox travelCheck;

    @NonNull
    public final View viewDevider;

    @NonNull
    public final TextView warningText;

    private DlgTravelUpdateBinding(@NonNull PanelDlgsLn rootView, @NonNull Button applyBtnDlg,
            @NonNull LinearLayout btnLayout, @NonNull Button cancelBtnDlg, @NonNull TextView captionText,
            @NonNull LinearLayout chkLayout, @NonNull CheckBox trackCheck, @NonNull CheckBox travelCheck,
            @NonNull View viewDevider, @NonNull TextView warningText) {
        this.rootView = rootView;
        this.applyBtnDlg = applyBtnDlg;
        this.btnLayout = btnLayout;
        this.cancelBtnDlg = cancelBtnDlg;
        this.captionText = captionText;
        this.chkLayout = chkLayout;
        this.trackCheck = trackCheck;
        this.travelCheck = travelCheck;
        this.viewDevider = viewDevider;
        this.warningText = warningText;
    }

    @NonNull
    @Override
    public PanelDlgsLn getRoot() {
        return rootView;
    }

    @NonNull
    public static DlgTravelUpdateBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates the tree with no parent; the returned binding's root is not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DlgTravelUpdateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so that the returned view is the layout root. When attachToParent
        // is true, the root is added to parent afterwards, which then must not be null.
        View root = inflater.inflate(R.layout.dlg_travel_update, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DlgTravelUpdateBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        missingId: {
            // The order of these lookups decides which id is reported when several views are
            // missing: the earliest one in this sequence wins.
            id = R.id.apply_btn_dlg;
            Button applyBtnDlg = ViewBindings.findChildViewById(rootView, id);
            if (applyBtnDlg == null) {
                break missingId;
            }

            id = R.id.btn_layout;
            // Lookups search every descendant of the root, not only its direct children, so nested
            // containers such as this one are found the same way as top-level views.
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

            id = R.id.chk_layout;
            LinearLayout chkLayout = ViewBindings.findChildViewById(rootView, id);
            if (chkLayout == null) {
                break missingId;
            }

            id = R.id.track_check;
            CheckBox trackCheck = ViewBindings.findChildViewById(rootView, id);
            if (trackCheck == null) {
                break missingId;
            }

            id = R.id.travel_check;
            CheckBox travelCheck = ViewBindings.findChildViewById(rootView, id);
            if (travelCheck == null) {
                break missingId;
            }

            id = R.id.view_devider;
            View viewDevider = ViewBindings.findChildViewById(rootView, id);
            if (viewDevider == null) {
                break missingId;
            }

            id = R.id.warning_text;
            // Last lookup. Worked case: if all eight earlier views exist but warning_text does
            // not, the block is left with id equal to R.id.warning_text, and the message ends in
            // id/warning_text.
            TextView warningText = ViewBindings.findChildViewById(rootView, id);
            if (warningText == null) {
                break missingId;
            }

            // The root's type is checked only by this cast, after all nine lookups have succeeded;
            // a root that is not a PanelDlgsLn throws ClassCastException here.
            return new DlgTravelUpdateBinding((PanelDlgsLn) rootView, applyBtnDlg, btnLayout, cancelBtnDlg,
                    captionText, chkLayout, trackCheck, travelCheck, viewDevider, warningText);
        }
        // getResourceName resolves the int id to a readable package:type/entry name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
