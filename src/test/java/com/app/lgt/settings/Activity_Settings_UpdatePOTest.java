/*
 * Runs the update check from the settings against PlatformStandIn in two cases: installed version
 * equal to the platform's, where Ask_Dlg reports no update and offers only close, and one version
 * older, where the download button saves the package into the app folder and an install intent
 * follows. The check answers by starting Ask_Dlg through the application, so the tests poll the
 * application's started activities, not the settings activity's, and build Ask_Dlg from that
 * intent to reach its dialog. SandboxStatics is reset before the class and after each test.
 */
package com.app.lgt.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.lib.customtools.FolderProvider;
import com.lib.customtools.PlatformStandIn;
import com.lorvito.updater.Ask_Dlg;
import com.lib.customtools.SandboxStatics;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The update check as the settings start it: the platform's ver.php names the version Maven started it with,
 * which is the manifest's own version, so the user is told the app is up to date.
 */
@RunWith(RobolectricTestRunner.class)
public class Activity_Settings_UpdatePOTest {

    @BeforeClass
    public static void forgetEarlierApp() throws Exception {
        SandboxStatics.forgetEarlierApp();
    }

    @After
    public void leaveApp() throws Exception {
        forgetEarlierApp();
    }

    @Test
    public void sameVersionOnThePlatformIsReportedAsLatest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformStandIn.awaitUp();
        SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        // Lets the settings screen add its preference fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PreferenceFragmentCompat main = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        // performClick on the androidx preference runs its click handling, which starts
        // Activity_Settings_UpdatePO.
        main.findPreference("prefs_update_po").performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Activity_Settings_UpdatePO.class.getName(), intent.getComponent().getClassName());

        Activity_Settings_UpdatePO update = Robolectric.buildActivity(Activity_Settings_UpdatePO.class, intent).setup().get();
        Preference check = update.findPreference("pref_check_update");
        // The android.preference click listener is called directly, as a tap would.
        check.getOnPreferenceClickListener().onPreferenceClick(check);

        // peek leaves the intent queued for the get on the next line; polling drives the looper
        // until the check's answer arrives.
        PlatformStandIn.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(Ask_Dlg.class.getName(), answer.getComponent().getClassName());
        // Building Ask_Dlg shows its dialog, which getLatestDialog then returns.
        Robolectric.buildActivity(Ask_Dlg.class, answer).setup();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(com.lorvito.updater.R.string.no_update),
                ((TextView) dialog.findViewById(com.lorvito.updater.R.id.dlg_text)).getText().toString());
        // nothing to download: only "close"
        assertEquals(View.INVISIBLE, dialog.findViewById(com.lorvito.updater.R.id.update_from_apk).getVisibility());
        // The dialog stays open for the user to close.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void olderInstallDownloadsTheNewVersionIntoTheAppFolderTree() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformStandIn.awaitUp();
        // an install one version behind the platform's; Android 11+, the app folder is a SAF tree the user picked
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode--;
        // Registers FolderProvider under its authority rooted at the files directory, so the tree
        // URI with document ID "LGT" and the plain path stored below name the same folder, as the
        // final read of lgta.apk requires.
        Robolectric.setupContentProvider(FolderProvider.class, FolderProvider.AUTHORITY).root = app.getFilesDir();
        File folder = new File(app.getFilesDir(), "LGT");
        folder.mkdirs();
        // Stores both the plain folder path and the tree URI; commit makes them visible before the
        // update activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("prefs_app_folder", folder.getAbsolutePath())
                .putString("app_folder_tree", DocumentsContract.buildTreeDocumentUri(FolderProvider.AUTHORITY, "LGT").toString())
                .commit();
        Activity_Settings_UpdatePO update = Robolectric.buildActivity(Activity_Settings_UpdatePO.class).setup().get();
        Preference check = update.findPreference("pref_check_update");
        check.getOnPreferenceClickListener().onPreferenceClick(check);
        PlatformStandIn.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Ask_Dlg ask = Robolectric.buildActivity(Ask_Dlg.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // update_from_apk, invisible in the same-version case, starts the download here.
        ShadowDialog.getLatestDialog().findViewById(com.lorvito.updater.R.id.update_from_apk).performClick();

        // the installer gets the file the platform serves, downloaded into the app folder
        PlatformStandIn.idleUntil(() -> shadowOf(ask).peekNextStartedActivity() != null);
        // Once downloaded, Ask_Dlg starts the package installer.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(ask).getNextStartedActivity().getAction());
        // Compares byte for byte the file the platform serves, read relative to the working
        // directory, with lgta.apk in the app folder.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/download-lgta.apk")), Files.readAllBytes(new File(folder, "lgta.apk").toPath()));
    }
}
