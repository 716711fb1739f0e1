package com.app.LiveGPSTracker.app;

import com.lib.customtools.SandboxStatics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Environment;

import androidx.preference.PreferenceManager;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * App_Application's start after an update (UpdateVersions): the preferences an old version left are migrated
 * step by step up to the installed version.
 */
@RunWith(RobolectricTestRunner.class)
public class App_ApplicationTest {

    @BeforeClass
    public static void forgetEarlierApp() throws Exception {
        SandboxStatics.forgetEarlierApp();
    }

    @After
    public void leaveApp() throws Exception {
        forgetEarlierApp();
    }

    @Test
    public void updateFromVersion9KeepsTheLoginAndAsksToMoveTheFolder() {
        App_Application app = (App_Application) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // what version 9 left: its login keys, its own data folder on the shared storage
        File folder = new File(Environment.getExternalStorageDirectory(), "MyTracks");
        // The old folder must exist on shared storage for the move offer to be made.
        folder.mkdirs();
        // "Логин" and "Пароль" are version 9's login keys. The migration renames them.
        prefs.edit().putInt("old_version", 9).putString("Логин", "walker").putString("Пароль", "secret1")
                .putString("prefs_app_folder", folder.getAbsolutePath()).commit();

        // the manifest's version 28 installed over it starts
        app.onCreate();

        // The old values move to the new keys, and the old keys are removed.
        assertEquals("walker", prefs.getString("pref_lgt_login", ""));
        assertEquals("secret1", prefs.getString("pref_lgt_passwd", ""));
        assertFalse(prefs.contains("Логин"));
        assertFalse(prefs.contains("Пароль"));
        // Settings version 9 did not have get their defaults while the migration steps through the
        // versions.
        assertEquals("1", prefs.getString("pref_autostart_new", ""));
        assertEquals("en", prefs.getString("pref_country", ""));
        assertTrue(prefs.getBoolean("set_no_sent_data", false));
        // a folder outside the app's storage on Android 11+: the launcher offers to move it
        assertTrue(prefs.getBoolean("map_folder_update_dialog", false));
        // old_version is raised to the installed 28, so the next start does not migrate again.
        assertEquals(28, prefs.getInt("old_version", 0));
        assertTrue(prefs.getBoolean("show_update_changes", false));
    }
}
