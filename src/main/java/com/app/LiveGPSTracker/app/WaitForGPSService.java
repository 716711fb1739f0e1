/*
 * Waits for a single location update from the system location service and stores it as the app's
 * last known coordinates. Updates are requested in onCreate only when the GPS provider is enabled.
 * The first non-null location is rounded to four decimals, written to the default shared
 * preferences and announced in a notification if the SMS sender is marked paused; then the service
 * stops itself. A receiver for pause and resume broadcasts keeps that flag current, and onDestroy
 * removes the location listener and the receiver.
 */
package com.app.LiveGPSTracker.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class WaitForGPSService extends Service implements LocationListener {  
	
	private LocationManager lm;

	private Criteria locationCriteria;
	/**
	 * Taken from the base context that attachBaseContext passed through
	 * Commons.ContextUtils.setLocale, and used for the notification strings.
	 */
	private Resources res;
	private IntentFilter filter;
	private boolean isSMSSenderActive;
	
	public static final String SMSSENDER_PAUSED = "smssender_paused_intent";
	public static final String SMSSENDER_RESUME = "smssender_resume_intent";
	public static final int GET_COORDINATES_NOTIFICATION = 1010;
	static final String GET_COORDINATES_CHANNEL = "wait_for_gps_channel";
	
	private static final String Tag = "LiveGPSTracker_WaitForGPSService";
	
	@Override
	protected void attachBaseContext(Context newBase) {
		Logger.v(Tag, "OnAttach", false);
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();        
		Logger.i(Tag, "onCreate", false);
		isSMSSenderActive = true;
		res = getBaseContext().getResources();
		filter = new IntentFilter();
		filter.addAction(SMSSENDER_PAUSED);
		filter.addAction(SMSSENDER_RESUME);
		ContextCompat.registerReceiver(this, brReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, no updates are requested and locationCriteria stays null, so the service
		// does nothing further on its own.
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {                      
			locationCriteria = new Criteria();
			locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
			startService();
		}
	}
	
	private void startService() {
		// Only enabled providers are considered, and the best match for fine accuracy need not be
		// GPS itself; zero minimum time and distance ask for every update the provider produces.
		lm.requestLocationUpdates(lm.getBestProvider(locationCriteria, true), 0L, 0.0f, this);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i(Tag, "Destroy", false);
		lm.removeUpdates(this);
		try {
			unregisterReceiver(brReceiver);
		}
		catch
		(RuntimeException e) {			
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onLocationChanged(Location location) {		
		if (location != null) {
			double latD = location.getLatitude();                
			BigDecimal bigLat = new BigDecimal(latD);
			// UP rounds away from zero at the fourth decimal: 55.75581 becomes 55.7559 and
			// -37.81361 becomes -37.8137. BigDecimal(double) keeps the double's exact binary
			// value, so a value that prints with exactly four decimals may still round up by
			// 0.0001.
			bigLat = bigLat.setScale(4, RoundingMode.UP);
			double lat = bigLat.doubleValue();
			double lon = location.getLongitude();                
			BigDecimal bigLon = new BigDecimal(lon);
			bigLon = bigLon.setScale(4, RoundingMode.UP);
			lon = bigLon.doubleValue();
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            editor.putString("lat", String.valueOf(lat));
            editor.putString("lon", String.valueOf(lon));
            // Same keys as WaitForCoordsService writes, with both pairs holding the rounded values
            // plus the current time in milliseconds; commit is synchronous.
            editor.putString("lostlat", String.valueOf(lat));
            editor.putString("lostlon", String.valueOf(lon));
            editor.putLong("lostsignaltime", System.currentTimeMillis());
            editor.commit();
	        Logger.i(Tag, "coords:" + String.valueOf(lat) + " " + String.valueOf(lon), false);
			if (!isSMSSenderActive) {
				Logger.i(Tag, "Create notification", false);
				CharSequence contentTitle = res.getString(R.string.wtcoordsrv_notification_title);
				CharSequence contentText = res.getString(R.string.wtcoordsrv_notification_message) + " "+String.valueOf(lat)+"; "+String.valueOf(lon);
				
				Intent hidenActivity = new Intent(this, SMSSender.class);
				// Reopens an existing SMSSender rather than stacking another.
				hidenActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent mapPending = PendingIntent.getActivity(this, 0, hidenActivity, PendingIntent.FLAG_IMMUTABLE);

				NotificationManager mNotificationManager =
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Notification.Builder notifyBuilder = new Notification.Builder(this)
				.setContentIntent(mapPending)
				.setSmallIcon(R.drawable.icon_yellow)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setVibrate(new long[]{0, 100, 200, 300})
				.setOngoing(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Channel id and notification id 1010 match WaitForCoordsService, so a later
					// post from either replaces the earlier notification.
					mNotificationManager.createNotificationChannel(new NotificationChannel(GET_COORDINATES_CHANNEL, contentTitle, NotificationManager.IMPORTANCE_DEFAULT));
					notifyBuilder.setChannelId(GET_COORDINATES_CHANNEL);
				}
				mNotificationManager.notify(GET_COORDINATES_NOTIFICATION, notifyBuilder.build());
			}
			// Any non-null location ends the service, with or without a notification; onDestroy
			// then stops the updates.
			stopSelf();
        }
    }
	
	/**
	 * Required by LocationListener; provider changes are ignored, so disabling GPS after start
	 * leaves the service waiting.
	 */
	@Override
	public void onProviderDisabled(String arg0) {}

	@Override
	public void onProviderEnabled(String arg0) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	BroadcastReceiver brReceiver = new BroadcastReceiver () {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SMSSENDER_PAUSED)) {
				isSMSSenderActive = false;
			}
			else if (intent.getAction().equals(SMSSENDER_RESUME)) {
				isSMSSenderActive = true;
			}
		}
	};
}
