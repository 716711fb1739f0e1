/*
 * Binds a cursor of preset modes to a list. Each row shows its "premode_name" and is coloured by a
 * selection map shared with the caller.
 */
package com.app.lgt.settings;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.app.LiveGPSTracker.R;
import com.lib.logger.Logger;

public class Adapter_PreModes extends SimpleCursorAdapter {
    private static final String Tag = "LGTA_Adapter_PreModes";

    private Context context;
    private Cursor c;
    /**
     * Replaced by the caller's array in the constructor, so selections the caller makes appear on
     * the next getView.
     */
    private SparseBooleanArray selected = new SparseBooleanArray();
    private int[] colors = new int[] {Color.parseColor("#000000"), Color.parseColor("#0B0B0B")};
    public Adapter_PreModes(Context context, int layout, Cursor c, String[] from, int[] to, int flags, SparseBooleanArray selected){
        super(context, layout, c, from, to, flags);
        this.context = context;
        this.c = c;
        this.selected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.i(Tag, "getView " + position, false);
        View row = convertView;
        if (row == null) {
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflator.inflate(R.layout.simple_list_text_row, null);
        }
        // The cursor must have a "premode_name" column; otherwise getColumnIndex returns -1 and
        // reading the value fails.
        c.moveToPosition(position);

        String title = c.getString(c.getColumnIndex("premode_name"));

        TextView txtTitle = ((TextView) row.findViewById(android.R.id.text1));

        txtTitle.setText(title);

        // Selected rows get a lighter grey. Other rows alternate by position, so position 3 takes
        // colors[1].
        if (selected.get(position))
            row.setBackgroundColor(Color.parseColor("#474646"));
        else
            row.setBackgroundColor(colors[position % colors.length]);

        return row;
    }

    @Override
    public void changeCursor (Cursor cursor){
        super.changeCursor(cursor);
        c = cursor;
    }
}
