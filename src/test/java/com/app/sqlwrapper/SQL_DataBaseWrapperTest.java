package com.app.sqlwrapper;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;


import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SQL_DataBaseWrapperTest {

    @Test
    public void createsTablesAndStoresRows() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> tables = new HashMap<>();
        tables.put("table_trips", "( _id integer primary key autoincrement, trip_siteid integer not null,"
                + "trip_name text not null, trip_premode tinyint not null, trip_send_type tinyint not null);");
        SQL_DataBaseManager.initialize(context, "lgtabase", tables, 1);

        SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO table_trips (trip_siteid,trip_name,trip_premode,trip_send_type) VALUES (0,'Alps',1,0)");

        assertEquals(1, SQL_DataBaseWrapper.GetCount("table_trips"));
        Cursor cursor = SQL_DataBaseManager.getInstance().openDatabase().rawQuery("SELECT trip_name FROM table_trips", null);
        cursor.moveToFirst();
        assertEquals("Alps", cursor.getString(0));
        cursor.close();
        SQL_DataBaseManager.getInstance().closeDatabase();
    }
}
