/*
 * Keeps one process-wide manager that owns the schema helper and hands out a shared writable
 * database with reference counting. initialize must run before getInstance, which otherwise
 * throws, and later initialize calls are ignored. Each openDatabase must be paired with one
 * closeDatabase, and the connection really closes only when the count falls back to zero.
 */
package com.app.sqlwrapper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SQL_DataBaseManager {
    private static SQL_DataBaseManager instance;
    private static SQL_DataBaseHelper helperData;
    /**
     * Counts the callers currently holding the database; for example, two opens followed by one
     * close leave 1, and the connection stays open.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    SQLiteDatabase db = null;

    public SQL_DataBaseManager(Context context, 
                               String db_name, 
                               Map<String,String> m,
                               int db_version) {

        helperData = new SQL_DataBaseHelper(context, db_name,m,db_version);
    }

    public static synchronized void initialize(Context context, 
                                               String db_name, 
                                               Map<String,String> m, 
                                               int db_version) 
    {
        if (instance == null) {
            instance = new SQL_DataBaseManager(context, db_name,m, db_version);
        }
    }

    public static synchronized SQL_DataBaseManager getInstance()
    {
        if (instance == null) {
            throw new IllegalStateException("SQL_DataBaseWrapper" +
                    " is not initialized, call initialize(..) method first.");
        }
        
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase()
    {
        if(mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            db = helperData.getWritableDatabase();
        }
        return db;
    }

    public synchronized void closeDatabase() 
    {
        if(mOpenCounter.decrementAndGet() == 0) { db.close();  }
    }
}
