package com.lib.customtools;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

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
        // The fields are found by name; a renamed field makes getDeclaredField throw
        // NoSuchFieldException.
        for (Field field : new Field[]{SQL_DataBaseManager.class.getDeclaredField("instance"),
                ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance")}) {
            field.setAccessible(true);
            // For a static field set ignores the object argument, so null clears the shared
            // instance.
            field.set(null, null);
        }
    }

    /**
     * WorkManager as the app's start makes it, in the app's process: Android names that process after the package
     * when the manifest names none (WorkManager schedules only there; Robolectric leaves it null). Its singleton
     * outlives the test's application, so a test sets a new one (as work-testing, which no registry here serves,
     * does) over an in-memory database.
     */
    public static void newWorkManager(Application app) {
        // processName is set first, so WorkManager sees itself in the app's main process.
        app.getApplicationInfo().processName = app.getPackageName();
        Configuration configuration = new Configuration.Builder().build();
        // The final true asks WorkManagerImpl for a test database, and setDelegate replaces the
        // singleton the earlier application left.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }
}
