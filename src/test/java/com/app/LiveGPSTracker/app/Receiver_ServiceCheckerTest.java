/*
 * Runs Receiver_ServiceChecker.onReceive under Robolectric twice, once with the "not_restart"
 * preference false and once with it true. With it false, exact alarms for the receiver itself and
 * for GPSService are expected. With it true, no alarm may be scheduled and no service started.
 * Each test writes the preference with commit, so the value is on disk before onReceive runs, and
 * allows exact alarms through ShadowAlarmManager first.
 */
package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Receiver_ServiceCheckerTest {

    @Test
    public void restartsAStoppedGPSServiceAndArmsTheNextCheck() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("not_restart", false).commit();
        // The shadow then reports that exact alarms may be scheduled, so the receiver is not held
        // back by that check.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);

        new Receiver_ServiceChecker().onReceive(app, new Intent(app, Receiver_ServiceChecker.class));

        // A set of target class names, so neither the order of the scheduled alarms nor a repeated
        // target changes the checks below.
        Set<String> targets = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Each alarm's PendingIntent is unwrapped to the Intent it was built from, and that
            // Intent's component class is recorded.
            targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(targets.contains(Receiver_ServiceChecker.class.getName()));
        assertTrue(targets.contains(GPSService.class.getName()));
    }

    @Test
    public void staysQuietAfterTheTrackerWasStopped() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("not_restart", true).commit();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);

        new Receiver_ServiceChecker().onReceive(app, new Intent(app, Receiver_ServiceChecker.class));

        assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // Null means the receiver asked for no service start at all.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
