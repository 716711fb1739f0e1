/*
 * Shows a list preference in a custom dialog instead of the stock one. showDialog builds a
 * transparent, panel-themed Dialog and sizes it from the visible display frame. It fills the
 * dialog's list with the entry labels through an inner adapter, which checks the row matching the
 * current value. The dialog has two exits. Tapping a row offers the matching entry value to the
 * change listener, stores it if accepted and closes the dialog. The bottom button only closes it.
 * onPrepareDialogBuilder empties the framework builder of title, buttons, view and adapter.
 */
package com.app.lgt.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.app.LiveGPSTracker.R;
import com.lib.logger.Logger;

import java.util.ArrayList;

public class LangListPreference extends ListPreference {
    /**
     * Context from the constructor, used to inflate layouts, build the dialog and read resources
     * and strings; the inner adapter's inflater also uses it.
     */
    private Context context;

    public LangListPreference(Context context) {
        super(context);
        this.context = context;
    }

    public LangListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Nothing is left on the stock builder; the visible list is built by showDialog below,
        // which does not call the superclass.
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        builder.setTitle(null);
        builder.setView(null);
        builder.setAdapter(null, null);
    }

    /**
     * Builds and shows its own Dialog without calling super, so the saved state bundle is not
     * used.
     */
    @Override
    protected void showDialog(Bundle state) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View contactListView = li.inflate(R.layout.dlg_list_with_apply, null, false);
        final Dialog dlg = new Dialog(context, android.R.style.Theme_Panel);
        Rect rectangle = new Rect();

        // The new dialog window's visible frame is measured before sizing, and its width alone
        // sets both dimensions. A 1080 px wide portrait frame gives 972 x 972, and a 1920 px
        // landscape frame gives 1344 x 960. Any other orientation keeps the default layout.
        dlg.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(contactListView);
        dlg.setCancelable(true);
        // The back key closes the dialog, but a touch outside it does not.
        dlg.setCanceledOnTouchOutside(false);

        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (rectangle.width() * 0.7f), (int) (rectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (rectangle.width() * 0.9f), (int) (rectangle.width() * 0.9f));
        }

        ArrayList<String> entries = new ArrayList<>();

        for (int i = 0; i < getEntries().length; i++) {
            entries.add(getEntries()[i].toString());
        }

        CustomListAdapter adapter = new CustomListAdapter(context, R.layout.radio_list_row, entries);
        ListView list_locations = dlg.findViewById(R.id.list_dlg);
        list_locations.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // findIndexOfValue returns -1 when the stored value is null or not among the entry values,
        // and then no row is checked.
        adapter.setSelectedIndex(findIndexOfValue(getValue()));
        list_locations.setAdapter(adapter);

        list_locations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the entry values, so entries and entry values must have the
                // same length and order. If the change listener rejects the value, nothing is
                // stored, yet the dialog still closes.
                String new_value = getEntryValues()[position].toString();
                if (callChangeListener(new_value)) {
                    setValue(new_value);
                }
                dlg.dismiss();
            }
        });

        Button btn_apply = dlg.findViewById(R.id.apply_btn_dlg);
        // The apply button is relabeled as close and only dismisses, leaving the value as it was.
        btn_apply.setText(context.getString(R.string.close));
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        Logger.i("", "onDialogClosed", false);
    }

    /**
     * Renders each entry label with a check box that is on only for the row at selectedIndex.
     */
    private class CustomListAdapter extends ArrayAdapter<String> {
        public CustomListAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        /**
         * -1 means no row is checked.
         */
        private int selectedIndex = -1;

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            View v = row;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.check_list_row, parent, false);
            }

            // rows share the list height evenly, but never shrink below 60px
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Example: a 600 px list with 4 entries gives 150, so each row is set to 150 px. With
            // 20 entries the share is 30, which is not over 60, so the row keeps the height it
            // already has.
            int  height = parent.getHeight() / getEntries().length;
            if(60 < height)
                params.height = height;
            v.setLayoutParams(params);

            TextView e1 = (TextView) v.findViewById(R.id.textview_caption);

            e1.setText(this.items.get(position));

            CheckBox selected = (CheckBox) v.findViewById(R.id.radio_selected);
            // The check box is set both ways because rows are recycled; a reused row would
            // otherwise keep another row's check.
            if (selectedIndex == position) {
                selected.setChecked(true);
            }else{
                selected.setChecked(false);
            }

            return v;
        }

        /**
         * The same list handed to the superclass; captions are read from it by position.
         */
        private ArrayList<String> items;

    }
}
