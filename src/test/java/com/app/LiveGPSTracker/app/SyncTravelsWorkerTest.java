package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.lib.customtools.PlatformStandIn;
import com.lib.customtools.SandboxStatics;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A travel the server did not take waits in not_sync_travels: SyncTravelsWorker sends it again.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTravelsWorkerTest {

    @BeforeClass
    public static void forgetEarlierApp() throws Exception {
        // Clears statics left by an earlier app in the JVM, before the class and after each test.
        SandboxStatics.forgetEarlierApp();
    }

    @After
    public void leaveApp() throws Exception {
        forgetEarlierApp();
    }

    @Test
    public void syncThatTheServerRefusesEndsAndWaitsForTheNextTry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh WorkManager for this application, so no work from an earlier test is queued.
        SandboxStatics.newWorkManager(app);
        TravelManager travelManager = App_Application.getInstance().getTravelManager();
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName("Coast");
        travel.setSiteId(-1);
        travelManager.addLocalTravel(travel);
        // an account that the platform does not know
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("pref_lgt_login", "nobody").putString("pref_lgt_passwd", "secret")
                .putString("not_sync_travels", "[" + travel.getId() + "]").commit();

        OneTimeWorkRequest sync = new OneTimeWorkRequest.Builder(SyncTravelsWorker.class).build();
        WorkManager.getInstance(app).enqueue(sync);

        PlatformStandIn.idleUntil(() -> {
            WorkInfo info = workInfo(app, sync);
            // Under WorkManager's rules, one run attempt together with the ENQUEUED state means
            // the worker returned a retry: it neither succeeded nor failed outright.
            return info.getRunAttemptCount() == 1 && info.getState() == WorkInfo.State.ENQUEUED;
        });
        // The refused travel must stay listed for the next attempt.
        assertEquals("[" + travel.getId() + "]", prefs.getString("not_sync_travels", ""));
    }

    private static WorkInfo workInfo(Application app, OneTimeWorkRequest request) {
        try {
            // Blocks on the future until the work info is available.
            return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
        } catch (Exception e) {
            // Any checked exception from the future fails the test as an AssertionError, which
            // also works inside the idleUntil lambda.
            throw new AssertionError(e);
        }
    }
}
