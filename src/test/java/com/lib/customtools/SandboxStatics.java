package com.lib.customtools;

import androidx.lifecycle.ViewModelProvider;

import com.app.sqlwrapper.SQL_DataBaseManager;

import java.lang.reflect.Field;

/**
 * Statics that outlive a test's application in Robolectric's sandbox: SQL_DataBaseManager keeps the first
 * lgtabase it gets, lifecycle's AndroidViewModelFactory hands view models the first application. A test class
 * whose tests need their own application's database and view models forgets them before its first test
 * (@BeforeClass, before that test's application is made) and after each test.
 */
public class SandboxStatics {

    public static void forgetEarlierApp() throws Exception {
        for (Field field : new Field[]{SQL_DataBaseManager.class.getDeclaredField("instance"),
                ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
