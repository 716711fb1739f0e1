/*
 * Static helpers run inserts, deletes, counts and raw SQL against an SQLite database. Methods that
 * touch the database themselves get it from the shared SQL_DataBaseManager instance with
 * openDatabase and hand it back with closeDatabase before returning. GetValues and GetRawValues
 * instead use a database the caller has already opened and return a live cursor, which
 * GetLastIndex or ShowValues can then walk.
 */
package com.app.sqlwrapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SQL_DataBaseWrapper {

    public static boolean isBaseOpen() 
    {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        // isOpen is read before closeDatabase, so the result describes the handle while it was
        // held.
        boolean result = db.isOpen();
        SQL_DataBaseManager.getInstance().closeDatabase();
        return result;
    }

    public static void AddNewValue(String value,String column_name,String table_name)
    {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put(column_name, value);
        db.insert(table_name, null, values);
        SQL_DataBaseManager.getInstance().closeDatabase();
    }

    public static Cursor GetValues(SQLiteDatabase db,String[] columns,String order,String table_name)
    {
        return db.query(table_name,columns,null,null,null,null,order);
    }

    public static Cursor GetRawValues(SQLiteDatabase db,String query)
    {
        return db.rawQuery(query, null);
    }

    public static void DeleteValues(String column,String value,String condition,String table_name)
    {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            // Both column and value null deletes every row; if only one of them is null, the
            // filtered branch runs instead.
            if((column==null)&&(value==null)) db.delete(table_name, null, null);
            else
            {
                // condition is the comparison operator, e.g. column "id" and condition "=" build
                // the clause "id=?" with value bound to the placeholder.
                db.delete(table_name, column+condition+"?", new String[]{value});
            }
            // Without this mark, endTransaction rolls the delete back, which is what happens when
            // delete throws SQLException.
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            //if transaction is successful before close then it commited in database
        } finally {
            db.endTransaction();
        }
        SQL_DataBaseManager.getInstance().closeDatabase();
    }

    public static void ExecuteQuery(String query)
    {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        try {
            db.execSQL(query);
        }catch (NullPointerException e){
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        SQL_DataBaseManager.getInstance().closeDatabase();
    }

    public static void ShowValues(Cursor cursor)
    {
        while (cursor.moveToNext())
        {
            // Expects integers in columns 0 and 1 and text in column 2.
            long time = cursor.getLong(0);
            long id = cursor.getLong(1);
            String value = cursor.getString(2);
            String output = time+": "+id+": "+value+"\n";
        }
    }
    public static int GetLastIndex(Cursor cur)
    {
        // Starts at 1, so an empty cursor yields 1; otherwise the last row that parses as an int
        // wins, and unparsable rows keep the previous result.
        int result = 1;
        while (cur.moveToNext())
        {
            String s_result = cur.getString(0);
            try {
                result = Integer.parseInt(s_result.replace("", ""));
            }
            catch (NumberFormatException ex ){
            }

        }
        cur.close();
        return result;
    }

    //"SELECT COUNT(*) FROM TABLE"
    public static long GetCount(String table_name)
    {
        long result = 0;
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        try {
            Cursor mCount= db.rawQuery("SELECT COUNT(*) FROM "+table_name+" WHERE 1", null);
            if (mCount.getCount() > 0) {
                mCount.moveToFirst();
                result = mCount.getInt(0);
            }
            else result = -1;
            mCount.close();
        }catch (NullPointerException ex){}
        SQL_DataBaseManager.getInstance().closeDatabase();
        return result;
    }
}
