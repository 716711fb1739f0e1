/*
 * Array adapter that draws each permission row with its title, summary and a checkbox for the
 * granted state. It keeps the same list the activity passed in, so UpdateData writes straight into
 * that list, and the activity then calls notifyDataSetChanged to redraw.
 */
package com.app.lgt.idle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.LiveGPSTracker.R;

import java.util.ArrayList;

public class Adapter_Permissions_List extends ArrayAdapter<Activity_Permissions_List.permission_info> {

    private ArrayList<Activity_Permissions_List.permission_info> items;
    private Context context;

    public Adapter_Permissions_List(Context context, int textViewResourceId,
            ArrayList<Activity_Permissions_List.permission_info> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the old row view when one is given; otherwise it inflates checked_list_row_hint,
        // whatever layout id was passed to the constructor.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.checked_list_row_hint, null);
        }
        Activity_Permissions_List.permission_info o = items.get(position);
        if (o != null) {
            TextView pemission_title = (TextView) v
                    .findViewById(R.id.permission_title);
            pemission_title.setText(o.get_title());
            TextView permission_summary = (TextView) v
                    .findViewById(R.id.permission_summary);
            permission_summary.setText(o.get_summary());
            CheckBox permission_checkbox = (CheckBox) v
            		.findViewById(R.id.permission_checkbox);
            // The checkbox is set from the row's state each time a non-null row is bound, so a
            // recycled view shows the current state.
            permission_checkbox.setChecked(o.get_checked());
        }
        return v;
    }
    
    
    public void UpdateData(int position, Activity_Permissions_List.permission_info new_data)
    {
    	// Replaces the entry in the shared list. The position must lie within the list, or set
    	// throws IndexOutOfBoundsException.
    	items.set(position, new_data);
    }
}
