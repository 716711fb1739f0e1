/*
 * Reports whether a service with the given package and class name appears in the system's
 * running-service list, logging the check and its outcome.
 */
package com.app.LiveGPSTracker.app;

import android.app.ActivityManager;
import android.content.Context;

import com.lib.logger.Logger;

import java.util.List;

public class ServiceManagerImpl {
	
	private static final String Tag = "LiveGPSTracker_ServiceManager";

	public static boolean isServiceRunning(Context context,
			String packageName, String serviceName) {

		boolean finded = false;

		Logger.i(Tag, "Checking if service is running", false);

		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every entry. A match needs both the package and the class
		// name equal, and the loop stops at the first match.
		List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < runningServices.size(); i++) {
			if (packageName.equals(runningServices.get(i).service
					.getPackageName())
					&& serviceName.equals(runningServices.get(i).service.getClassName())) {
				finded = true;
				break;
			}
		} 
		
		Logger.i(Tag, "Service was" + (finded ? "" : " not") + " running", false);

		return finded;
	}

}
