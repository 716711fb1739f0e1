/*
 * Changes the app folder in the settings screen and checks that ConvertWorker moves the data into
 * the new folder. A log file is written under the current prefs_app_folder, and a new folder under
 * the app's files directory is chosen as FileActivity's result. After the move is confirmed, the
 * test waits on preference keys and on the moved file to know that each stage has ended. A
 * WorkManager made for the test runs the work.
 */
package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.filemanager.FileActivity;
import com.app.lgt.settings.SettingsScreen;
import com.lib.customtools.PlatformStandIn;
import com.lib.customtools.SandboxStatics;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The app folder changed in the settings: ConvertWorker moves the data from the old folder into the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertWorkerTest {

    @BeforeClass
    public static void forgetEarlierApp() throws Exception {
        // The same reset that leaveApp runs after each test.
        SandboxStatics.forgetEarlierApp();
    }

    @After
    public void leaveApp() throws Exception {
        forgetEarlierApp();
    }

    @Test
    public void newFolderChosenInSettingsGetsTheData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set up before the settings screen exists, so the work started by the confirmation goes
        // to this WorkManager.
        SandboxStatics.newWorkManager(app);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The folder the data is in now; the file below is the one that must be moved.
        String old = prefs.getString("prefs_app_folder", "");
        File log = new File(old, "Log/tech.txt");
        log.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("day one".getBytes(StandardCharsets.UTF_8));
        }
        // The target folder exists before it is picked.
        File moved = new File(app.getFilesDir(), "tracker");
        moved.mkdirs();

        SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        // One second of main-looper time lets the settings fragment attach before it is looked up
        // by id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PreferenceFragmentCompat main = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        main.findPreference("prefs_app_folder").performClick();
        // Clicking the folder preference asks FileActivity for a result instead of changing the
        // folder directly.
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FileActivity.class.getName(), asked.intent.getComponent().getClassName());
        // the folder picker's answer
        shadowOf(settings).receiveResult(asked.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("folder", moved.getAbsolutePath()));
        // Confirming the move in the dialog that follows the picked folder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        File arrived = new File(moved, "Log/tech.txt");
        // The move's first stage is over when old_app_folder has been removed and the file exists
        // in the new place.
        PlatformStandIn.idleUntil(() -> !prefs.contains("old_app_folder") && arrived.exists());
        assertEquals("day one", new String(Files.readAllBytes(arrived.toPath()), StandardCharsets.UTF_8));
        // The file was moved, not copied: nothing is left in the old folder.
        assertFalse(log.exists());
        assertEquals(moved.getAbsolutePath(), prefs.getString("prefs_app_folder", ""));
        // convert.log in the new folder records the old and new path of every moved file.
        assertTrue(new String(Files.readAllBytes(new File(moved, "convert.log").toPath()), StandardCharsets.UTF_8)
                .contains("File " + log.getAbsolutePath() + " was moved to " + arrived.getAbsolutePath()));
        PlatformStandIn.idleUntil(() -> !prefs.contains("convert_data_process"));
        // The notification with id 1111 carries the completion text once convert_data_process is
        // gone.
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1111);
        assertEquals(app.getString(R.string.notify_load_track_complete), shadowOf(done).getContentText().toString());
    }
}
