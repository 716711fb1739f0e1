/*
 * Background WorkManager job that loads tracks queued as a JSON list of TravelManager.Travel under
 * the "download_tracks" preference. doWork parses the queue, posts an ongoing progress
 * notification, starts a TravelManager.LoadTrackTask, then blocks on a one-shot latch until the
 * task's listener reports completion. The listener updates the notification and broadcasts a
 * reload of travels. It then either clears the queue or, when offline with tracks missed, stores
 * those tracks back and makes the worker ask for a retry.
 */
package com.app.LiveGPSTracker.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.app.LiveGPSTracker.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class DownloadTrackService extends Worker {
	/**
	 * Counted down once by onLoadComplete; doWork waits on it so the worker does not return before
	 * loading ends.
	 */
	private final CountDownLatch syncLatch = new CountDownLatch(1);
	private String CHANNEL_ID = "Service_LGT";
	private String CHANNEL_NAME = "Main channel";
	/**
	 * One id, so the start, progress and final states replace a single notification.
	 */
	private final int NOTIFY_ID = 1000;
	private TravelManager travelManager;
	private SharedPreferences preferences;
	private ArrayList<TravelManager.Travel> travelsList;
	private TravelManager.LoadTrackTask loadTrackTask;

	public DownloadTrackService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		travelManager = App_Application.getInstance().getTravelManager();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@NonNull
	@Override
	public Result doWork() {
		String trackToDownload = preferences.getString("download_tracks", "");
		// A one-element array lets the anonymous listener replace the result; it stays success
		// when the queue is empty or parses to nothing.
		Result[] resultService = {Result.success()};
		// An empty queue leaves loadTrackTask null, so doWork returns success without waiting.
		if (trackToDownload.length() != 0) {
			travelsList = new Gson().fromJson(trackToDownload, new TypeToken<ArrayList<TravelManager.Travel>>() {
			}.getType());
			if (travelsList != null && travelsList.size() != 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					int importance = NotificationManager.IMPORTANCE_DEFAULT;
					NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
					NotificationManager notificationManager = getApplicationContext().getSystemService(NotificationManager.class);
					notificationManager.createNotificationChannel(channel);
				}
				NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
				NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);

				builder.setContentTitle(getApplicationContext().getString(R.string.notify_load_track_message))
						.setContentText(getApplicationContext().getString(R.string.notify_load_track_progress))
						.setSmallIcon(R.drawable.icon)
						.setAutoCancel(false)
						.setOngoing(true)
						.setPriority(NotificationCompat.PRIORITY_LOW);

				// Arrays let the listener update values captured here; the bar starts at the queue
				// length, e.g. 3 tracks shows 0 of 3.
				int[] PROGRESS_MAX = {travelsList.size()};
				int[] PROGRESS_CURRENT = {0};
				builder.setProgress(PROGRESS_MAX[0], PROGRESS_CURRENT[0], false);
				notificationManager.notify(NOTIFY_ID, builder.build());
				loadTrackTask = new TravelManager.LoadTrackTask(getApplicationContext(), travelsList, travelManager,
						new TravelManager.OnLoadTrackListener() {
							@Override
							public void onLoadComplete(ArrayList<TravelManager.Travel> missedTravel) {
								// For a non-empty missed list, names are joined with newlines into
								// the error text, shown expanded via BigTextStyle, and the bar is
								// removed so the notification can be dismissed.
								if (missedTravel == null || missedTravel.size() != 0) {
									String travelTitle = "";
									for (int i = 0; i < missedTravel.size(); i++) {
										if (i > 0) travelTitle += "\n";
										travelTitle += missedTravel.get(i).getTravelName();
									}
									builder.setContentText(getApplicationContext().getString(R.string.notify_load_track_error, travelTitle))
											.setProgress(0, 0, false)
											.setOngoing(false)
											.setStyle(new NotificationCompat.BigTextStyle().
													bigText(getApplicationContext().getString(R.string.notify_load_track_error, travelTitle)));
									notificationManager.notify(NOTIFY_ID, builder.build());
								} else {
									builder.setContentText(getApplicationContext().getString(R.string.notify_load_track_complete))
											.setProgress(0, 0, false)
											.setOngoing(false);
									notificationManager.notify(NOTIFY_ID, builder.build());
								}
								// Sent in both outcomes so screens reload the travel list.
								getApplicationContext().sendBroadcast(new Intent("com.app.LiveGPSTracker.app.reload_travels"));
								boolean connected = CustomTools.haveNetworkConnection(getApplicationContext(), "DownloadTrackService");
								// Offline with misses: the missed tracks become the new queue, the
								// notification is removed and the result becomes retry. When
								// connected, the queue is cleared even if some tracks were missed.
								if (!connected) {
									if (missedTravel != null && missedTravel.size() != 0) {
										preferences.edit().
												putString("download_tracks", new Gson().toJson(missedTravel)).
												commit();
										notificationManager.cancel(NOTIFY_ID);
										resultService[0] = Result.retry();
									}
								} else {
									preferences.edit().putString("download_tracks", "").commit();
								}
								// Must stay last so resultService is final before doWork reads it.
								syncLatch.countDown();
							}

							@Override
							public void onProgressUpdate(int progress, int total) {
								// The total reported by the task replaces the initial count.
								PROGRESS_MAX[0] = total;
								PROGRESS_CURRENT[0] = progress;
								builder.setProgress(PROGRESS_MAX[0], progress, false);
								notificationManager.notify(NOTIFY_ID, builder.build());
							}
						}, false);
				loadTrackTask.start();
			}
		}
		try {
			// Waits only when a task was created; otherwise nothing would count the latch down and
			// this would block forever.
			if (loadTrackTask != null) syncLatch.await();
		} catch (InterruptedException e) {
			// On interrupt, whatever result is currently set is returned.
			e.printStackTrace();
		}
		return resultService[0];
	}

	/**
	 * Only defers to the base class; it neither stops the load task nor releases the latch.
	 */
	@Override
	public void onStopped() {
		super.onStopped();
	}
}
