/*
 * Builds the database schema from a map of table names to column-definition strings, running one
 * CREATE TABLE IF NOT EXISTS per entry when SQLite creates the file. An upgrade reruns the same
 * statements, so tables that already exist keep their rows and only entries new to the map get
 * created.
 */
package com.app.sqlwrapper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lib.logger.Logger;

import java.util.Map;

public class SQL_DataBaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "SQL_DataBaseHelper";
    Map<String,String> tables;

    public SQL_DataBaseHelper(Context context, 
                              String name, 
                              Map<String,String> m, 
                              int db_version) {
        super(context, name, null, db_version);
        tables = m;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Map.Entry<String,String> entry: tables.entrySet())
        {
            Logger.i("","CREATE TABLE IF NOT EXISTS " + entry.getKey()+entry.getValue(),false);
            // Key and value are joined with no space, so each value must start with its
            // parenthesised column list; for example, key "log" and value "(time INTEGER, v TEXT)"
            // give CREATE TABLE IF NOT EXISTS log(time INTEGER, v TEXT).
            db.execSQL("CREATE TABLE IF NOT EXISTS " + entry.getKey()+entry.getValue());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.w(TAG,"Upgrading database from version " + oldVersion + " to " + newVersion + ", " +
                "which will destroy all old data",false);
        onCreate(db);
    }
}
