/*
 * Starts the launcher with first run already done and its two permissions granted, then opens its
 * help and manual entries and checks the page each loads. The help page is read back from the
 * assets through the WebView's last loaded URL; the manual comes from PlatformStandIn and is shown
 * with loadDataWithBaseURL, so that test waits for the platform and polls until the page has data.
 * SandboxStatics is reset before the class and after each test, since every test builds its own
 * launcher.
 */
package com.app.lgt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.LiveGPSTracker;
import com.lib.customtools.PlatformStandIn;
import com.lib.instructions.ManualAppCompatActivity;
import com.lib.customtools.SandboxStatics;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The help the launcher's drawer opens: the manual page from the assets for the user's country; and its manual,
 * the platform's forum topic.
 */
@RunWith(RobolectricTestRunner.class)
public class Activity_InstructionsTest {

    @BeforeClass
    public static void forgetEarlierApp() throws Exception {
        SandboxStatics.forgetEarlierApp();
    }

    @After
    public void leaveApp() throws Exception {
        forgetEarlierApp();
    }

    /**
     * Builds the launcher in the state both tests need: startup initializers run, first run stored
     * as done with country "ee" and the policy accepted, notifications and fine location granted,
     * so no first-run or permission screen comes ahead of the drawer's own activity.
     */
    private LiveGPSTracker launcher(Application app) {
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_dlg_run", false)
                .putString("pref_country", "ee").putBoolean("privacy_policy", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION);
        LiveGPSTracker launcher = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        // One second of main-looper time for the launcher's posted startup work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return launcher;
    }

    @Test
    public void drawerHelpShowsTheManualFromTheAssets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveGPSTracker launcher = launcher(app);

        // The help row starts Activity_Instructions with a plain start; the test builds it from
        // that intent.
        launcher.findViewById(R.id.help_layout).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Activity_Instructions.class.getName(), intent.getComponent().getClassName());
        Activity_Instructions help = Robolectric.buildActivity(Activity_Instructions.class, intent).setup().get();

        // The toolbar id comes from the updater library's R, the title from the app's strings.
        assertEquals(help.getString(R.string.prefs_instruction_title),
                ((Toolbar) help.findViewById(com.lorvito.updater.R.id.toolbar)).getTitle().toString());
        WebView page = help.findViewById(R.id.webview_instr);
        String url = shadowOf(page).getLastLoadedUrl();
        // With country "ee" stored and an English locale, the page loaded is manual_en.html.
        assertEquals("file:///android_asset/manual_en.html", url);
        // Strips the asset URL prefix to get the asset name and reads the file, so a missing asset
        // or other content fails the test; try-with-resources closes the stream.
        try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>LiveGPSTracker: manual</h2>"));
        }
    }

    @Test
    public void drawerManualShowsThePlatformsTopic() throws Exception {
        // The manual is fetched from PlatformStandIn, so it must be up before the launcher exists.
        PlatformStandIn.awaitUp();
        LiveGPSTracker launcher = launcher(RuntimeEnvironment.getApplication());

        launcher.findViewById(R.id.manual_layout).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ManualAppCompatActivity.class.getName(), intent.getComponent().getClassName());
        WebView page = Robolectric.buildActivity(ManualAppCompatActivity.class, intent).setup().get()
                .findViewById(com.lib.customtools.R.id.webview);
        // The page gets its data only after the fetch returns, so a single idle is not enough and
        // this polls.
        PlatformStandIn.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);

        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
        // The base URL is the topic address; relative links in the loaded data resolve against it.
        assertEquals("https://platform.example/phpb/viewtopic.php?t=0", loaded.baseUrl);
        assertTrue(loaded.data, loaded.data.contains("<h3>LiveGPSTracker: first steps</h3>"));
    }
}
