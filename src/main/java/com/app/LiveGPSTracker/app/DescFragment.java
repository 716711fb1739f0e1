/*
 * Shows a point's description in a text field that stays read-only until the edit button is
 * pressed. OK saves the text through the activity's TravelManager, and Cancel restores the stored
 * text. The point, the manager and the id all come from the hosting PointActivity. The edit state
 * is saved under "isedit" and restored when the view is rebuilt.
 */
package com.app.LiveGPSTracker.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.app.LiveGPSTracker.R;
import com.google.android.material.textfield.TextInputEditText;

public class DescFragment extends Fragment {

    private View mView;
    private Button editButton, okButton, cancelButton;
    private LinearLayout editLayout;
    private TextInputEditText descEdit;
    /**
     * True while the text field is enabled and the OK/Cancel layout is shown in place of the edit
     * button.
     */
    private boolean isEdit = false;
    private TravelManager travelManager;
    private TravelManager.TravelPoint point;

    public static DescFragment newInstance() {

        return new DescFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.desc_fragment_layout, container, false);
        // The saved edit state is restored before the views are enabled or shown from it below.
        if (savedInstanceState != null) isEdit = savedInstanceState.getBoolean("isedit");
        if (getActivity() != null) {
            // The casts require the host to be a PointActivity; any other host throws
            // ClassCastException.
            point = ((PointActivity) getActivity()).getPoint();
            travelManager = ((PointActivity) getActivity()).getTravelManager();
        }
        editButton = (Button) mView.findViewById(R.id.edit_button);
        okButton = (Button) mView.findViewById(R.id.ok_button);
        cancelButton = (Button) mView.findViewById(R.id.cancel_button);
        editLayout = (LinearLayout) mView.findViewById(R.id.edit_button_layout);
        descEdit = (TextInputEditText) mView.findViewById(R.id.desc_text);
        descEdit.setEnabled(isEdit);
        if (isEdit) {
            editLayout.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.INVISIBLE);
        } else {
            editLayout.setVisibility(View.INVISIBLE);
            editButton.setVisibility(View.VISIBLE);
        }

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases. If both ids are 0, editing starts and the keyboard is hidden. If
                // sendId is set and siteid is 0, the activity's resend dialog opens and no editing
                // starts. Otherwise, when siteid is set, editing starts without hiding the
                // keyboard.
                if (point.getSendId() == 0 && point.getSiteid() == 0) {
                    isEdit = true;
                    editLayout.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.INVISIBLE);
                    descEdit.setEnabled(isEdit);
                    descEdit.requestFocus();
                    // Puts the cursor at the end of the stored description text.
                    descEdit.setSelection(point.getDescPoint().length());
                    hideKeyboard(getActivity());
                } else if (point.getSendId() != 0 && point.getSiteid() == 0) {
                    ((PointActivity) getActivity()).resendDialog();
                } else {
                    isEdit = true;
                    editLayout.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.INVISIBLE);
                    descEdit.setEnabled(isEdit);
                    descEdit.requestFocus();
                    descEdit.setSelection(point.getDescPoint().length());
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The point is updated in memory first, then stored through the manager with the
                // activity's id.
                point.setDescPoint(descEdit.getText().toString());
                isEdit = false;
                descEdit.setEnabled(isEdit);
                editLayout.setVisibility(View.INVISIBLE);
                editButton.setVisibility(View.VISIBLE);
                travelManager.updateLocalPoint(point, ((PointActivity) getActivity()).getId());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the typed text by reloading the point's stored description.
                descEdit.setText(point.getDescPoint());
                isEdit = false;
                descEdit.setEnabled(isEdit);
                editLayout.setVisibility(View.INVISIBLE);
                editButton.setVisibility(View.VISIBLE);
            }
        });
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isedit", isEdit);
    }

    /**
     * Takes the point from the activity again before setting the text; descEdit is assigned in
     * onCreateView, so the view must exist first.
     */
    public void setDescEdit(String text) {
        if (getActivity() != null) {
            point = ((PointActivity) getActivity()).getPoint();
        }
        descEdit.setText(text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the text from the point on every resume, replacing whatever the field held.
        if (point!=null) descEdit.setText(point.getDescPoint());

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the fragment leaves the screen.
        hideKeyboard(getActivity());
    }

    /**
     * Uses the window token of the focused view. When nothing has focus, it uses a new view not
     * attached to any window; HIDE_NOT_ALWAYS leaves a keyboard that was opened explicitly by the
     * user.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
