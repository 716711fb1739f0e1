package com.app.LiveGPSTracker.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.Calendar;

/**
 * Watchdog of the tracker: Commons.start_tracker arms its alarm, every minute it arms the next one
 * and starts GPSService again if the service is gone. Commons.stop_tracker sets not_restart and stops it.
 */
public class Receiver_ServiceChecker extends BroadcastReceiver {
	private static final String Tag = "LGTA_ServiceChecker";

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Returning here without arming a new alarm ends the chain of checks until start_tracker
		// arms it again.
		if (settings.getBoolean("not_restart", false)) {
			Logger.i(Tag, "Tracker is stopped. Service check off", true);
			return;
		}

		// The next check is armed before the service test, so the chain goes on whether or not the
		// restart below succeeds.
		CustomTools.start_alarm(context, new Intent(context, Receiver_ServiceChecker.class), Tag, Calendar.SECOND, 60);

		// Package and class are plain strings and must follow any rename or move of GPSService.
		if (!ServiceManagerImpl.isServiceRunning(context, "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
			Logger.i(Tag, "GPSService is not running. Restart", true);
			CustomTools.start_service(context, new Intent(context, GPSService.class), 1);
		}
	}
}
