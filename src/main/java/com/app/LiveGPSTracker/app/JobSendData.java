/*
 * A one-shot JobScheduler job that arms an alarm for SendTravelReceiver when it runs. It does so
 * if the "send_service" flag is set, or if "send_service_wifi" is set and the device is on Wi-Fi,
 * clearing each flag it acts on. start_job schedules that job, skipping it when no credentials are
 * saved or when GPSService is already running.
 */
package com.app.LiveGPSTracker.app;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class JobSendData extends JobService {

	@Override
	public boolean onStartJob(JobParameters params) {
		Logger.i("JobSender", "Send data to server", false);

		Context context = getApplicationContext();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);

		// The flag is cleared after arming the alarm so a later run does not arm it again until
		// something sets it anew.
		if (settings.getBoolean("send_service", false)) {
			CustomTools.start_alarm(
					context,
					new Intent(context,
							SendTravelReceiver.class),
					"Send track", 13, 5);
			settings.edit().putBoolean("send_service", false).commit();
		}

		// Checked independently of the first flag, so both branches can arm the alarm in the same
		// run.
		if (settings.getBoolean("send_service_wifi", false)) {
			int status = NetworkChangeReceiver.NetworkUtil.getConnectivityStatus(context);
			// 1 means the device is connected over Wi-Fi
			if (status == 1) {
				CustomTools.start_alarm(
						context,
						new Intent(context,
								SendTravelReceiver.class),
						"Send track", 13, 5);
				settings.edit().putBoolean("send_service_wifi", false)
						.commit();
			}
		}

		// false tells the system the work finished inside this call, so no jobFinished call is
		// expected.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// false asks the system not to reschedule a stopped job.
		return false;
	}

	/**
	 * Returns 0 without scheduling when the login or password preference is empty or GPSService is
	 * running; otherwise returns the result of schedule.
	 */
	public static int start_job(Context context, long time, String tag) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String login = settings.getString("pref_lgt_login", "");
		String password = settings.getString("pref_lgt_passwd", "");

		if (login.equals("") || password.equals("")) {
			return 0;
		}

		if (ServiceManagerImpl.isServiceRunning(context,
				"com.app.LiveGPSTracker",
				"com.app.LiveGPSTracker.app.GPSService"))
			return 0;

		int jobId = 0;
		JobScheduler mScheduler;

		mScheduler = (JobScheduler) context
				.getSystemService(JOB_SCHEDULER_SERVICE);

		Logger.i(tag, "Create new job ", true);

		// Cancels every job of this app first, so at most one send job is pending.
		mScheduler.cancelAll();

		ComponentName mServiceComponent = new ComponentName(context,
				JobSendData.class);

		Date date = new Date();
		long value = date.getTime();

		// The job id is the current time in milliseconds cast to int, which keeps only its low 32
		// bits.
		JobInfo.Builder builder = new JobInfo.Builder((int) value,
				mServiceComponent);

		// With equal latency and deadline the job runs about time milliseconds after scheduling;
		// the deadline lets it run then even if the network constraint is unmet.
		builder.setMinimumLatency(time); // wait at least
		builder.setOverrideDeadline(time); // maximum delay
		builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); // require any network
		builder.setRequiresDeviceIdle(false);
		builder.setRequiresCharging(false);
		builder.setBackoffCriteria(TimeUnit.SECONDS.toMillis(10),
				JobInfo.BACKOFF_POLICY_LINEAR);

		// schedule returns JobScheduler.RESULT_SUCCESS (1) or RESULT_FAILURE (0), not the id given
		// to the builder.
		jobId = mScheduler.schedule(builder.build());

		if (jobId > 0) {
			Logger.i("JobSender", "New job created", true);
		} else {
			Logger.i("JobSender", "New job dosn't created", true);
		}

		return jobId;
	}
}
