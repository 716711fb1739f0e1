/*
 * Polls for coordinates by broadcasting a request every 15 seconds and waits for a reply broadcast
 * carrying latitude and longitude. The first reply with usable coordinates is written to the
 * default shared preferences, optionally announced in a notification, and then the service stops
 * itself. Pause and resume broadcasts toggle the flag that decides the notification, which is
 * posted only while the SMS sender is marked paused. onCreate registers the receiver and starts
 * the timer; onDestroy cancels the timer and unregisters the receiver.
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
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class WaitForCoordsService extends Service {
		
	/**
	 * Static, so one timer is shared by all instances of this class; onCreate replaces it with a
	 * new one each time.
	 */
	private static Timer timer;
    /**
     * While true, arriving coordinates are stored without posting a notification; set to true on
     * each creation.
     */
    private boolean isSMSSenderActive;
    private IntentFilter filter;
    
    public static final String SMSSENDER_PAUSED = "smssender_paused_intent";
    public static final String COORDS_SMS_SERVICE_INTENT = "coords_sms_service_intent";    
    public static final String SMSSENDER_RESUME = "smssender_resume_intent";
    
    public static final int GET_COORDINATES_NOTIFICATION = 1010;
    
	private static final String Tag = "LiveGPSTracker_WaitForCoordsService";
	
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
		timer = new Timer();
		filter = new IntentFilter(COORDS_SMS_SERVICE_INTENT);
	    filter.addAction(SMSSENDER_PAUSED);
	    filter.addAction(SMSSENDER_RESUME);
		// Registered as not exported, so broadcasts from other apps do not reach this receiver.
		ContextCompat.registerReceiver(this, fromserviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		isSMSSenderActive = true;
		startService();
	}

	private void startService() {
		// First run is immediate (delay 0), then every 15000 ms; the task runs on the timer's own
		// thread.
		timer.scheduleAtFixedRate(new timerTask(), 0, 15000L);		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i(Tag, "Destroy", false);
		// Each try block lets teardown continue when its step throws, for example when the
		// receiver is not registered.
		try {
			timer.cancel();
		}
		catch (NullPointerException e) {			
		}
		try {
			unregisterReceiver(fromserviceReceiver);
		}
		catch
		(RuntimeException e) {		
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class timerTask extends TimerTask {

		@Override
		public void run() {
			Logger.i(Tag, "timerTask", false);
			// Asks for coordinates with action coords_for_sms_intent and extra ansverto set to 1;
			// replies handled below arrive under COORDS_SMS_SERVICE_INTENT.
			Intent intent = new Intent();
			intent.setAction("coords_for_sms_intent");
			intent.putExtra("ansverto", 1);
			sendBroadcast(intent);
		}		
	}
	
	BroadcastReceiver fromserviceReceiver = new BroadcastReceiver () {
		@Override
		public void onReceive(Context context, Intent intent) {			
			if (intent.getAction().equals(WaitForCoordsService.COORDS_SMS_SERVICE_INTENT)) {
				boolean coordAvailable = intent.getBooleanExtra("isavailable", false);
				double lat = intent.getDoubleExtra("lat", 0);
				double lon = intent.getDoubleExtra("lon", 0);
				// A missing extra reads as 0, so a reply with latitude or longitude exactly 0 is
				// treated like no reading and polling continues.
				if (coordAvailable && lat != 0 && lon != 0) {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                    editor.putString("lat", String.valueOf(lat));
                    editor.putString("lon", String.valueOf(lon));
                    // The same values go to both key pairs, with the current time in milliseconds
                    // under lostsignaltime; commit writes synchronously before the service stops.
                    editor.putString("lostlat", String.valueOf(lat));
                    editor.putString("lostlon", String.valueOf(lon));
                    editor.putLong("lostsignaltime", System.currentTimeMillis());
                    editor.commit();
                    Logger.i(Tag, "coords:" + String.valueOf(lat) + " " + String.valueOf(lon), false);                    
					
					if (!isSMSSenderActive) {
						Logger.i(Tag, "Create notification", false);
						CharSequence contentTitle = context.getText(R.string.wtcoordsrv_notification_title);
						CharSequence contentText = context.getText(R.string.wtcoordsrv_notification_message) + " "+String.valueOf(lat)+"; "+String.valueOf(lon);
						
						Intent hidenActivity = new Intent(context, SMSSender.class);
						// CLEAR_TOP with SINGLE_TOP brings an existing SMSSender to the front
						// instead of stacking a new one.
						hidenActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
						PendingIntent mapPending = PendingIntent.getActivity(context, 0, hidenActivity, PendingIntent.FLAG_IMMUTABLE);

						NotificationManager mNotificationManager =
							(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						Notification.Builder notifyBuilder = new Notification.Builder(context)
						.setContentIntent(mapPending)
						.setSmallIcon(R.drawable.icon_yellow)
						.setContentTitle(contentTitle)
						.setContentText(contentText)
						.setAutoCancel(true)
						.setDefaults(Notification.DEFAULT_SOUND)
						.setVibrate(new long[]{0, 100, 200, 300})
						.setOngoing(true);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							// Uses WaitForGPSService's channel id and the same notification id
							// 1010, so a notification from either service replaces the other's.
							mNotificationManager.createNotificationChannel(new NotificationChannel(WaitForGPSService.GET_COORDINATES_CHANNEL, contentTitle, NotificationManager.IMPORTANCE_DEFAULT));
							notifyBuilder.setChannelId(WaitForGPSService.GET_COORDINATES_CHANNEL);
						}
						mNotificationManager.notify(GET_COORDINATES_NOTIFICATION, notifyBuilder.build());
					}					
					// Stops after the first usable reading whether or not a notification was
					// posted; onDestroy then cancels the timer.
					stopSelf();
				}
			}
			else if (intent.getAction().equals(SMSSENDER_PAUSED)) {
				isSMSSenderActive = false;
			}
			else if (intent.getAction().equals(SMSSENDER_RESUME)) {
				isSMSSenderActive = true;
			}
		}
	};
}
