/*
 * Shows a blank full-screen window that wakes the display at a stored brightness for a set time
 * and then forces it off. onCreate saves the window brightness and the system screen-off timeout,
 * then applies the preference brightness. It also posts a delayed task that drops the keep-on flag
 * and writes a 100 ms system timeout. When the screen goes off, the receiver puts both saved
 * values back and finishes, and onDestroy cancels the pending task and unregisters the receiver.
 */
package com.app.lgt.idle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.lib.logger.Logger;

public class Activity_EmptyScreen extends Activity {
	private static final String Tag = "RTT_EmptyScreen";
	private SharedPreferences settings;
	/**
	 * Window brightness from before the preference override; it is put back on screen-off, or when
	 * writing the system timeout is refused.
	 */
	private float base_screenBrightness;
	/**
	 * System screen-off timeout in ms, read before the delayed task overwrites it with 100, so the
	 * receiver can restore the earlier value.
	 */
	private int base_screen_lock_timeout;
	private final Handler mHandler = new Handler();
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only for ACTION_SCREEN_OFF in onCreate, so this is the
			// branch that runs. It undoes both the brightness and the timeout change before
			// finishing.
			if (intent.getAction().equals(
					Intent.ACTION_SCREEN_OFF)) {
				Logger.i(Tag, "Screen is off", true);
				WindowManager.LayoutParams wm_settings = getWindow().getAttributes();
				wm_settings.screenBrightness = base_screenBrightness;
				getWindow().setAttributes(wm_settings);
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT, base_screen_lock_timeout);
				finish();
			} else if (intent.getAction().equals(
					Intent.ACTION_SCREEN_ON)) {

			}
		}

	};
	
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Logger.i(Tag, "EmptyScreen starts", true);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter);
		WindowManager.LayoutParams wm_settings = getWindow().getAttributes();
		base_screenBrightness = wm_settings.screenBrightness;
		wm_settings.screenBrightness = settings.getFloat("pref_brightness", 0.1f);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().setAttributes(wm_settings);
		// This must run before the delayed task writes 100, or the value restored on screen-off
		// would be 100 ms. With no stored setting it falls back to 120000 ms (2 × 60000).
		base_screen_lock_timeout = get_screen_lock_timeout();
		int time_screen_on = 2000;
		try {
			// The preference holds seconds as text: "2" gives 2000 ms and "1.5" gives 1500 ms.
			// Text that is not a number is logged and the 2000 ms default stays.
			time_screen_on = (int) (1000 * Double.valueOf(settings.getString("pref_time_screenon","2")));
		}catch (NumberFormatException e) {
			Logger.e(Tag, "", e, true);
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Logger.i(Tag, "Set screen off", true);
				getWindow()
						.clearFlags(
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				// Writing the system timeout needs the write-settings grant. When it is refused
				// the screen would stay on, so brightness is restored and the activity closes
				// itself instead of waiting for screen-off.
				try {
					Settings.System.putInt(
							getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT,
							100);
				}
				catch (SecurityException exc)
				{	
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.screenBrightness = base_screenBrightness;
					getWindow().setAttributes(lp);
					finish();
				}
			}
		}, time_screen_on);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(Tag, "stop self", true);
		// Drops the pending screen-off task so it cannot touch the window after destroy.
		// unregisterReceiver throws if the receiver is not registered, hence the catch.
		mHandler.removeCallbacksAndMessages(null);
		try {
			unregisterReceiver(mReceiver);
		} catch (RuntimeException e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private int get_screen_lock_timeout() {
		return Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, 2 * 60000);
	}
}
