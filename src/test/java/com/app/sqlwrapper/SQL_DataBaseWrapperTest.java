/*
 * Checks the database the application builds on its first run, and two SQL_DataBaseWrapper
 * helpers: counting and inserting into table_trips, and deleting by a value that holds an
 * apostrophe.
 */
package com.app.sqlwrapper;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.App_Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQL_DataBaseWrapperTest {

    /** App_Application creates lgtabase on its first run: the four default premodes, named from the resources, and table_trips. */
    @Test
    public void firstRunCreatesLgtabaseWithDefaultPremodes() {
        // With no @Config application, Robolectric starts the manifest's application, and this
        // cast depends on that being App_Application.
        App_Application app = (App_Application) RuntimeEnvironment.getApplication();

        // openDatabase is paired with closeDatabase below, after the cursor is closed.
        Cursor cursor = SQL_DataBaseManager.getInstance().openDatabase()
                .rawQuery("SELECT premode_name, premode_isdefault FROM table_premodes ORDER BY _id", null);
        assertEquals(4, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(app.getString(R.string.premode_auto), cursor.getString(0));
        assertEquals(1, cursor.getInt(1));
        cursor.close();
        SQL_DataBaseManager.getInstance().closeDatabase();

        // The count is checked relative to its start, so rows already in table_trips do not
        // matter.
        long trips = SQL_DataBaseWrapper.GetCount("table_trips");
        SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO table_trips (trip_siteid,trip_name,trip_premode,trip_send_type) VALUES (0,'Alps',1,0)");
        assertEquals(trips + 1, SQL_DataBaseWrapper.GetCount("table_trips"));
    }

    @Test
    public void deletesTheRowsOfANameWithAnApostrophe() {
        // The doubled quote is the SQL escape, so the stored name is Tom's walk.
        SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO table_premodes (premode_name,premode_angle,premode_acceleration,"
                + "premode_speed,premode_time,premode_length,premode_isdefault) VALUES ('Tom''s walk',3,1,3,10,50,0)");

        SQL_DataBaseWrapper.DeleteValues("premode_name", "Tom's walk", "=", "table_premodes");

        // A count back at four means DeleteValues matched the value with the quote in it and
        // removed the row.
        assertEquals(4, SQL_DataBaseWrapper.GetCount("table_premodes"));
    }
}
