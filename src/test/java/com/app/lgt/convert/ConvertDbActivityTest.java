/*
 * Checks the launcher's data-folder question from start to end. The preferences point
 * prefs_app_folder at MyTracks under external storage and set map_folder_update_dialog. The
 * launcher must start ConvertDbActivity for a result, and pressing cancel there moves the folder
 * to the app's external files directory and returns DATA_NEW_DB. Handing that result back to the
 * launcher must clear the dialog flag and leave it with a TravelManager.
 */
package com.app.lgt.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.LiveGPSTracker;
import com.lib.customtools.SandboxStatics;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

/**
 * The data folder question the launcher asks after an update left the data outside the app's storage
 * (map_folder_update_dialog): the user starts anew in the app's own folder and the launcher gets its travels.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertDbActivityTest {

    @BeforeClass
    public static void forgetEarlierApp() throws Exception {
        SandboxStatics.forgetEarlierApp();
    }

    @After
    public void leaveApp() throws Exception {
        forgetEarlierApp();
    }

    @Test
    public void newDataInTheAppFolderGivesTheLauncherItsTravels() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates androidx.startup's InitializationProvider under the app's startup authority, so
        // its initializers run before the launcher is built.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A folder outside the app's own storage, stored below as the current data folder.
        String old = new File(Environment.getExternalStorageDirectory(), "MyTracks").getAbsolutePath();
        prefs.edit().putBoolean("first_dlg_run", false).putString("pref_country", "en").putBoolean("privacy_policy", true)
                .putString("prefs_app_folder", old).putBoolean("map_folder_update_dialog", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION);
        LiveGPSTracker launcher = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        // Lets the launcher's posted startup work run, including the request for
        // ConvertDbActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ShadowActivity.IntentForResult asked = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(ConvertDbActivity.class.getName(), asked.intent.getComponent().getClassName());
        ConvertDbActivity convert = Robolectric.buildActivity(ConvertDbActivity.class, asked.intent).setup().get();
        // The message names getExternalFilesDir(null) as the target folder, and cancel stores this
        // same path.
        String internal = app.getExternalFilesDir(null).getAbsolutePath();
        assertEquals(convert.getString(R.string.move_db_message, old, internal),
                ((TextView) convert.findViewById(R.id.description)).getText().toString());

        convert.findViewById(R.id.cancel_button).performClick();
        assertTrue(convert.isFinishing());
        // The "data" extra defaults to -1 here, so a missing extra fails as well.
        assertEquals(ConvertDbActivity.DATA_NEW_DB, shadowOf(convert).getResultIntent().getIntExtra("data", -1));
        assertEquals(internal, prefs.getString("prefs_app_folder", ""));

        // Delivers the convert screen's result code and data to the launcher with the intent it
        // sent, as a real return from ConvertDbActivity would.
        shadowOf(launcher).receiveResult(asked.intent, shadowOf(convert).getResultCode(), shadowOf(convert).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // contains being false means the key was removed, not merely set to false.
        assertFalse(prefs.contains("map_folder_update_dialog"));
        assertNotNull(launcher.getTravelManager());
    }
}
