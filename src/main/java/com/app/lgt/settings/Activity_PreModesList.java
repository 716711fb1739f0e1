/*
 * Lists the rows of table_premodes through Adapter_PreModes and passes a mode to the editor only
 * through shared preferences. Before starting Activity_PreModesEdit it copies the name and the
 * five values into pref_premode_*. When the editor returns EDIT_RESULT, it reads them back and
 * inserts or updates a row. editId links these two steps, with -1 meaning a new mode, and it is
 * saved in the instance state so the result reaches the right row after the activity is recreated.
 * The database comes from the shared SQL_DataBaseManager: it is opened in onCreate and released in
 * onDestroy.
 */
package com.app.lgt.settings;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

/**
 * The predefined modes (table_premodes). A click opens the mode in Activity_PreModesEdit through the prefs pref_premode_*,
 * "create" opens an empty one, "delete" removes the modes the user created (the default ones stay).
 */
public class Activity_PreModesList extends ListActivity {

    private static final String Tag = "LGTA_Activity_PreModesList";
    private static final int EDIT_REQUEST = 10005;
    private static final int EDIT_RESULT = 10006; // set by Activity_PreModesEdit on back
    /**
     * FIELDS and PREFS are parallel arrays: column i maps to preference i, and values[0..4] in
     * onActivityResult follow the same order as the INSERT and UPDATE columns.
     */
    private static final String[] FIELDS = {"premode_angle", "premode_acceleration", "premode_speed", "premode_time", "premode_length"};
    private static final String[] PREFS = {"pref_premode_angle", "pref_premode_acceleration", "pref_premode_speed", "pref_premode_time", "pref_premode_length"};

    private SQLiteDatabase db;
    private Adapter_PreModes adapter;
    private SharedPreferences settings;
    /**
     * -1 while a new mode is being created; otherwise the _id of the row being edited.
     */
    private long editId = -1;

    @Override
    protected void attachBaseContext(Context base) {
        Logger.v(Tag, "OnAttach", false);
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        // install 'split' for context
        SplitCompat.installActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.premode_layout);

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Restores the row being edited if the activity was destroyed while the editor was open.
        if (savedInstanceState != null) editId = savedInstanceState.getLong("edit_id", -1);

        View header = getLayoutInflater().inflate(R.layout.premode_header_layout, getListView(), false);
        header.findViewById(R.id.btn_premode_crate).setOnClickListener(v -> createPremode());
        header.findViewById(R.id.delete_all).setOnClickListener(v -> deleteAll());
        header.findViewById(R.id.delete_text).setOnClickListener(v -> deleteAll());
        // The header is not selectable and takes list position 0; onListItemClick uses the row id,
        // not the position, so the offset does not matter.
        getListView().addHeaderView(header, null, false);

        db = SQL_DataBaseManager.getInstance().openDatabase();
        // Shows the premode_name column of each row in android.R.id.text1.
        adapter = new Adapter_PreModes(this, R.layout.simple_list_text_row, queryPremodes(),
                new String[]{"premode_name"}, new int[]{android.R.id.text1}, 0, new SparseBooleanArray());
        setListAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("edit_id", editId);
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter's cursor before the shared database is closed below.
        adapter.changeCursor(null);
        // Pairs with the openDatabase call in onCreate.
        SQL_DataBaseManager.getInstance().closeDatabase();
        super.onDestroy();
    }

    private Cursor queryPremodes() {
        return db.rawQuery("SELECT * FROM table_premodes", null);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // id is the row's _id supplied by the cursor adapter, a long, so the concatenated
        // condition is always numeric.
        Cursor cursor = db.rawQuery("SELECT * FROM table_premodes WHERE _id=" + id, null);
        if (cursor.moveToFirst()) {
            SharedPreferences.Editor editor = settings.edit();
            // All values go to the prefs as strings whatever the column type, since the editor
            // reads them as string prefs.
            editor.putString("pref_premode_name", cursor.getString(cursor.getColumnIndex("premode_name")));
            for (int i = 0; i < FIELDS.length; i++) {
                editor.putString(PREFS[i], cursor.getString(cursor.getColumnIndex(FIELDS[i])));
            }
            editor.commit();
            editId = id;
            // Passes the row's premode_isdefault text on to the editor as an extra.
            startEdit(cursor.getString(cursor.getColumnIndex("premode_isdefault")));
        }
        cursor.close();
    }

    // a new mode starts with an empty name and the values of the first mode
    private void createPremode() {
        // LIMIT 1 without ORDER BY takes whichever row SQLite returns first; on an empty table
        // only the name is reset, and the value prefs keep what they last held.
        Cursor cursor = db.rawQuery("SELECT * FROM table_premodes LIMIT 1", null);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("pref_premode_name", "");
        if (cursor.moveToFirst()) {
            for (int i = 0; i < FIELDS.length; i++) {
                editor.putString(PREFS[i], cursor.getString(cursor.getColumnIndex(FIELDS[i])));
            }
        }
        cursor.close();
        editor.commit();
        editId = -1;
        // "0" is the same premode_isdefault value that the INSERT in onActivityResult writes for a
        // new mode.
        startEdit("0");
    }

    private void startEdit(String isDefault) {
        Intent intent = new Intent(this, Activity_PreModesEdit.class);
        intent.putExtra("premode_isdefault", isDefault);
        startActivityForResult(intent, EDIT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as leaving the editor some other way, leaves the table unchanged.
        if (requestCode != EDIT_REQUEST || resultCode != EDIT_RESULT) return;

        // Each single quote is doubled so the value stays inside its quoted SQL literal: it's
        // becomes it''s. Missing value prefs read as "0".
        String name = settings.getString("pref_premode_name", "").replace("'", "''");
        String[] values = new String[PREFS.length];
        for (int i = 0; i < PREFS.length; i++) {
            values[i] = settings.getString(PREFS[i], "0").replace("'", "''");
        }
        // -1 means createPremode started the editor; any other value is the _id of the row clicked
        // in onListItemClick.
        if (editId == -1) {
            SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO table_premodes (premode_name,premode_angle,premode_acceleration,"
                    + "premode_speed,premode_time,premode_length,premode_isdefault) VALUES ('" + name + "','" + values[0] + "','"
                    + values[1] + "','" + values[2] + "','" + values[3] + "','" + values[4] + "','0')");
        } else {
            SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_premodes SET premode_name='" + name + "',premode_angle='" + values[0]
                    + "',premode_acceleration='" + values[1] + "',premode_speed='" + values[2] + "',premode_time='" + values[3]
                    + "',premode_length='" + values[4] + "' WHERE _id='" + editId + "'");
        }
        Logger.i(Tag, "Premode saved: " + name, false);
        // Requeries so the list shows the saved row.
        adapter.changeCursor(queryPremodes());
    }

    private void deleteAll() {
        // Counts only user-created rows; when there are none, a toast replaces the confirmation
        // dialog.
        if (DatabaseUtils.queryNumEntries(db, "table_premodes", "premode_isdefault=0") == 0) {
            CustomTools.ShowToast(this, getString(R.string.premodes_deleteall_empty));
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.premodes_deleteall_message)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    // Deletes only the rows whose premode_isdefault is 0, so the default modes
                    // remain.
                    SQL_DataBaseWrapper.DeleteValues("premode_isdefault", "0", "=", "table_premodes");
                    adapter.changeCursor(queryPremodes());
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
