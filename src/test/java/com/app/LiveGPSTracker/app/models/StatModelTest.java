package com.app.LiveGPSTracker.app.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.startup.InitializationProvider;

import com.app.LiveGPSTracker.app.LiveGPSTracker;
import com.lib.customtools.PlatformStandIn;
import com.lib.customtools.SandboxStatics;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The payment token of the launcher's StatModel: the platform (its stand-in, whose accounts are unpaid)
 * refuses settoken, and the token the app reports is the refusal, -1.
 */
@RunWith(RobolectricTestRunner.class)
public class StatModelTest {

    @BeforeClass
    public static void forgetEarlierApp() throws Exception {
        // Clears application statics before the class and, through leaveApp, after the test.
        SandboxStatics.forgetEarlierApp();
    }

    @After
    public void leaveApp() throws Exception {
        forgetEarlierApp();
    }

    @Test
    public void paymentTokenRefusedByThePlatformIsReportedAsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the androidx startup initializers, which Robolectric does not start by itself.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        PlatformStandIn.awaitUp();
        String login = "payer" + System.nanoTime();
        PlatformStandIn.confirmedAccount(app, login, "secret1");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("first_dlg_run", false).putString("pref_country", "en").putBoolean("privacy_policy", true)
                .putString("pref_lgt_login", login).putString("pref_lgt_passwd", "secret1").commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION);
        LiveGPSTracker launcher = Robolectric.buildActivity(LiveGPSTracker.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the launcher as owner, the provider returns the StatModel the activity already
        // holds, or creates one tied to it.
        StatModel statModel = new ViewModelProvider(launcher).get(StatModel.class);

        // The token arrives later; until then getToken() holds null, which the wait below relies
        // on.
        statModel.generateToken();

        PlatformStandIn.idleUntil(() -> statModel.getToken().getValue() != null);
        // The cast unboxes the Integer so assertEquals compares plain numbers with -1.
        assertEquals(-1, (int) statModel.getToken().getValue());
        // The log's path comes from the platform.stub.log system property; the whole file is read
        // as UTF-8.
        String log = new String(Files.readAllBytes(Paths.get(System.getProperty("platform.stub.log"))), StandardCharsets.UTF_8);
        // Each part is searched for anywhere in the log, not within a single request.
        assertTrue(log.contains("act=settoken") && log.contains("username=" + login));
    }
}
