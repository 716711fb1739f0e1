/*
 * Reacts to DownloadManager broadcasts. A click on a download notification is forwarded, with the
 * clicked ids under "dm_ids", either to a listening screen by broadcast or by launching the main
 * activity. A completed download starts a pass over the comma-separated id queue kept in the
 * "download_ids" preference: each queued download that finished successfully is moved into the map
 * folder, and the queue is rewritten without the id just reported. If any file was moved, a
 * "CompletedDownload" broadcast and a notification follow. isForeground chooses which click path
 * runs.
 */
package com.app.LiveGPSTracker.app;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;

import java.io.File;
import java.util.List;

public class DownloadStatusReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
			// differs on different APIs
			if (Build.VERSION.SDK_INT < 24) {
				// Several downloads can share one notification, so this holds every clicked id.
				long[] references = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
				DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				if (isForeground(context, context.getPackageName())) {
					// if the app is on the foreground we have the Activity or
					// Dialog listening so it will handle the action
					Intent intent_e = new Intent("com.app.lgt.canceldownload");
					intent_e.putExtra("dm_ids", references);
					context.sendBroadcast(intent_e);
				} else {
					// If the app is in background we start it and present the
					// dialog asking for canceling the download
					context.getPackageManager();
					Intent dialogIntent = new Intent(context, LiveGPSTracker.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					dialogIntent.putExtra("dm_ids", references);
					context.startActivity(dialogIntent);
				}
			}
		}
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			SharedPreferences settingsPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			String download_ids = settingsPreferences.getString("download_ids", "");
			// REF collects every stored id except the one this broadcast reports, so the finished
			// download leaves the queue; e.g. stored "5,7,9" with EXTRA_DOWNLOAD_ID 7 gives "5,9".
			String REF = "";
			// Set once any file is moved; it alone gates the broadcast and the notification below.
			boolean download_count = false;
			// An empty queue means nothing is rewritten, broadcast or notified.
			if (!download_ids.equals("")) {
				String[] ids = download_ids.split(",");
				for (int i = 0; i < ids.length; i++) {
					// When the extra is absent the default -1 matches no stored id, so every id
					// stays queued.
					if (Long.valueOf(ids[i]) != intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {
						if (REF.equals("")) {
							REF = ids[i];
						} else {
							REF += "," + ids[i];
						}
					}
					try {
						// Every queued id is queried, not only the reported one, so any successful
						// download still in the queue is moved on this pass.
						query.setFilterById(Long.valueOf(ids[i]).longValue());
						Cursor cursor = downloadManager.query(query);

						// A download no longer known to DownloadManager gives no row and is
						// skipped.
						if (cursor != null && cursor.moveToFirst()) {

							// column for status
							int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
							int status = cursor.getInt(columnIndex);

							// 8 = STATUS_SUCCESSFUL;
							// 16 = STATUS_FAILED;
							switch (status) {
								case DownloadManager.STATUS_SUCCESSFUL:
									String f = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
									if (f == null) {
										for (int k = 0; k < ids.length; k++) {
										}
										break;
									}
									File downloadedFile = new File(f.subSequence(7, f.length()).toString());
									SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
									// Target folder: "pref_mapsforge_folder" if set, else
									// "prefs_app_folder", else "rtt" under external storage.
									String app_folder = pref.getString("prefs_app_folder", Environment.getExternalStorageDirectory().getAbsolutePath() + "/rtt");
									app_folder = pref.getString("pref_mapsforge_folder", app_folder);
									// The moved file keeps its downloaded name.
									File moved = new File(app_folder + "/" + downloadedFile.getName());
									try {
										if (downloadedFile.exists()) {
											// download_count is set whenever the file exists,
											// whatever renameTo returns.
											downloadedFile.renameTo(moved);
											download_count = true;
										}
									} catch(NumberFormatException e) {
									}
									break;
								default:
									break;
							}
						}
					} catch(NumberFormatException e) {
					}
				}
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				// commit writes synchronously, so the trimmed queue is stored before anyone reacts
				// to the broadcast.
				settings.edit().putString("download_ids", REF).commit();
				if (download_count) {

					Intent intent_e = new Intent("com.app.lgt.CompletedDownload");
					context.sendBroadcast(intent_e);
					String title = context.getString(R.string.map_loaded_title);
					String CHANNEl_ID = "Download";
					// Channels are required from Android O on; creating an existing channel again
					// leaves it in place.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						int importance = NotificationManager.IMPORTANCE_LOW;
						NotificationChannel notificationChannel = new NotificationChannel(CHANNEl_ID, title, importance);
						NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.createNotificationChannel(notificationChannel);
					}
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEl_ID)
							.setCategory(NotificationCompat.CATEGORY_SERVICE)
							.setSmallIcon(R.drawable.ic_downloaded)
							.setContentText(context.getString(R.string.map_loaded_notif_title))
							.setAutoCancel(true)
							.setWhen(System.currentTimeMillis())
							.setContentTitle(context.getText(R.string.app_name));

					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// Using the current time as the id gives each completion its own notification
					// instead of replacing the previous one.
					int REQ_ID = (int) System.currentTimeMillis();
					notificationManager.notify(REQ_ID, builder.build());
				}
			}
		}
	}

	/**
	 * True only when a running process named exactly myPackage has foreground importance; a null
	 * process list gives false.
	 */
	public static boolean isForeground(Context ctx, String myPackage) {
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// the importance of our own process tells whether our app is in front
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && myPackage.equals(process.processName)) {
				return true;
			}
		}
		return false;
	}
}
