/*
 * Logs the current connection type whenever this receiver gets a broadcast. NetworkUtil derives
 * that type from the active network through ConnectivityManager.
 */
package com.app.LiveGPSTracker.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lib.logger.Logger;

public class NetworkChangeReceiver extends BroadcastReceiver {
	private static final String Tag = "LGTA_NetworkChange";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.i(Tag, "Connectivity status = " + NetworkUtil.getConnectivityStatus(context), true);
	}

	public static class NetworkUtil {
		private static final int TYPE_NOT_CONNECTED = 0;
		private static final int TYPE_WIFI = 1;
		private static final int TYPE_MOBILE = 2;

		/**
		 * @return TYPE_WIFI (1), TYPE_MOBILE (2) or TYPE_NOT_CONNECTED (0)
		 */
		public static int getConnectivityStatus(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// A network that exists but is not connected counts as not connected.
			if (activeNetwork != null && activeNetwork.isConnected()) {
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
					return TYPE_WIFI;
				}
				if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
					return TYPE_MOBILE;
				}
			}
			// Also reached for connected types other than Wi-Fi or mobile, such as ethernet, so
			// those also give 0.
			return TYPE_NOT_CONNECTED;
		}
	}
}
