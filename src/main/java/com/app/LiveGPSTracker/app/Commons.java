/*
 * Shared static helpers for the tracker app: they choose and apply the UI language from the
 * "pref_language" setting or the system language, start and stop the GPS service along with its
 * checker alarm and status notification, check location, camera and storage write access, resolve
 * and create the app, map and Mapsforge folders, fix photo rotation through EXIF data, and run the
 * circular reveal menu animations. Nearly all shared state lives in the default SharedPreferences,
 * mostly written with commit. A value such as "not_restart", "work_before_reboot" or
 * "prefs_app_folder" set here is what the service and later calls read. start_tracker depends on
 * check_app_permissions, which depends on checkWritePermission and getAppPath. restartService
 * chains stop_tracker and, three seconds later, start_tracker.
 */
package com.app.LiveGPSTracker.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.PowerManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.lgt.idle.Activity_EmptyScreen;
import com.app.lgt.permissions.FirstRunActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.lorvito.updater.CheckVersionThread;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no fields; every method works only from its arguments, the default SharedPreferences and
 * platform services.
 */
public class Commons {	
	
	/**
	 * Returns the language number now in force. A stored positive "pref_language" value is applied
	 * as is. A missing, zero, negative or non-numeric value falls back to setDefaultLocale, which
	 * also stores its choice. Example: stored "2" calls setLocale(context, 2) and returns 2;
	 * stored "x" throws NumberFormatException inside the try and ends in the system language.
	 */
	public static int initLocale(Activity context)	{	
		int lang = 0;
		int value = 0;
		boolean flag = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).contains("pref_language");
		if (flag)
		{
			try {
				// The default here is the first entry of the language value array; it only matters
				// if the key disappears between the contains check and this read.
				String svalue = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("pref_language", context.getResources().getStringArray(R.array.language_int_values)[0]);
				value = Integer.valueOf(svalue);			
				if (value > 0)
				{					
					lang = value;
					setLocale(context, value);
				}
				else
				{
					lang = setDefaultLocale(context);
				}
			} catch (NumberFormatException e) {
				lang = setDefaultLocale(context);
			} 
		}
		else 		
		{
			lang = setDefaultLocale(context);
		}
		return lang;
	}

	/**
	 * Same flow as the Activity overload, but the locale is applied to the passed context's own
	 * resources instead of the activity's base context.
	 */
	public static int initLocale(Context context)	{
		int lang = 0;
		int value = 0;
		boolean flag = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).contains("pref_language");
		if (flag)
		{
			try {
				String svalue = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("pref_language", context.getResources().getStringArray(R.array.language_int_values)[0]);
				value = Integer.valueOf(svalue);
				if (value > 0)
				{
					lang = value;
					setLocale(context, value);
				}
				else
				{
					lang = setDefaultLocale(context);
				}
			} catch (NumberFormatException e) {
				lang = setDefaultLocale(context);
			}
		}
		else
		{
			lang = setDefaultLocale(context);
		}
		return lang;
	}
		
	/**
	 * Maps 1 to English and 2 to Russian; any other number, including 0, also gives English. It
	 * changes both the JVM default locale and the base context resources, so strings loaded
	 * afterwards through that context follow the new language.
	 */
	public static void setLocale(Activity context, int lang) 
	{
		String localeCode = "en";		
		switch (lang)
		{
		case 1: localeCode = "en";
			break;
		case 2: localeCode = "ru";
			break;
		default: localeCode = "en";
			break;
		}
		Locale locale = new Locale(localeCode);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getBaseContext().getResources().updateConfiguration(config, context.getBaseContext().getResources().getDisplayMetrics());

	}

	/**
	 * Context variant with the same 1/2 mapping; it updates the resources of the passed context
	 * itself rather than those of a base context.
	 */
	public static void setLocale(Context context, int lang)
	{
		String localeCode = "en";
		switch (lang)
		{
			case 1: localeCode = "en";
				break;
			case 2: localeCode = "ru";
				break;
			default: localeCode = "en";
				break;
		}
		Locale locale = new Locale(localeCode);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

	}

	/**
	 * Chooses the language from the first system locale, stores it in "pref_language" and applies
	 * it. Russian, Belarusian and Ukrainian ("ru", "be", "uk") select the second entry of the
	 * language value array and the Russian locale; every other language selects the first entry
	 * and English. The returned number is that array entry parsed as an integer.
	 */
	public static int setDefaultLocale(Activity context)
	{
		SharedPreferences qpref = PreferenceManager.getDefaultSharedPreferences(context);
		String deflang;
		// From Android N the system holds a list of locales and only the first, the user's top
		// choice, is read; older versions expose a single locale field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			deflang= Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
		}
		else
		{
			deflang=Resources.getSystem().getConfiguration().locale.getLanguage();
		}

		int lang;
		
		String localeCode = "en";
		
		if (deflang.equals("ru") || deflang.equals("be") || deflang.equals("uk"))
		{
			lang = Integer.valueOf(context.getResources().getStringArray(R.array.language_int_values)[1]);
			localeCode = "ru";
		}
		else
		{
			lang = Integer.valueOf(context.getResources().getStringArray(R.array.language_int_values)[0]);
			localeCode = "en";
		}
		
		if (localeCode.equals("en"))
		{
			// commit writes synchronously, so a later read of "pref_language", for example by
			// initLocale, sees the stored value at once.
			qpref.edit().putString("pref_language", context.getResources().getStringArray(R.array.language_int_values)[0]).commit();
		}
		else
		{
			if (localeCode.equals("ru"))
			{
				qpref.edit().putString("pref_language", context.getResources().getStringArray(R.array.language_int_values)[1]).commit();
			}
		}
		
		Locale locale = new Locale(localeCode);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getBaseContext().getResources().updateConfiguration(config, context.getBaseContext().getResources().getDisplayMetrics());
		return lang;
	}

	/**
	 * Context variant of setDefaultLocale: the same choice and stored value, applied to the passed
	 * context's resources.
	 */
	public static int setDefaultLocale(Context context)
	{
		SharedPreferences qpref = PreferenceManager.getDefaultSharedPreferences(context);
		String deflang;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			deflang= Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
		}
		else
		{
			deflang=Resources.getSystem().getConfiguration().locale.getLanguage();
		}

		int lang;

		String localeCode = "en";

		if (deflang.equals("ru") || deflang.equals("be") || deflang.equals("uk"))
		{
			lang = Integer.valueOf(context.getResources().getStringArray(R.array.language_int_values)[1]);
			localeCode = "ru";
		}
		else
		{
			lang = Integer.valueOf(context.getResources().getStringArray(R.array.language_int_values)[0]);
			localeCode = "en";
		}

		if (localeCode.equals("en"))
		{
			qpref.edit().putString("pref_language", context.getResources().getStringArray(R.array.language_int_values)[0]).commit();
		}
		else
		{
			if (localeCode.equals("ru"))
			{
				qpref.edit().putString("pref_language", context.getResources().getStringArray(R.array.language_int_values)[1]).commit();
			}
		}

		Locale locale = new Locale(localeCode);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		return lang;
	}

	/**
	 * Makes the same language choice as setDefaultLocale and also stores it in "pref_language",
	 * but leaves the JVM default locale and the resources unchanged; it only reports the number.
	 */
	public static int getDefaultLocale(Context context)
	{
		SharedPreferences qpref = PreferenceManager.getDefaultSharedPreferences(context);
		String deflang;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			deflang= Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
		}
		else
		{
			deflang=Resources.getSystem().getConfiguration().locale.getLanguage();
		}

		int lang;

		String localeCode = "en";

		if (deflang.equals("ru") || deflang.equals("be") || deflang.equals("uk"))
		{
			lang = Integer.valueOf(context.getResources().getStringArray(R.array.language_int_values)[1]);
			localeCode = "ru";
		}
		else
		{
			lang = Integer.valueOf(context.getResources().getStringArray(R.array.language_int_values)[0]);
			localeCode = "en";
		}

		if (localeCode.equals("en"))
		{
			qpref.edit().putString("pref_language", context.getResources().getStringArray(R.array.language_int_values)[0]).commit();
		}
		else
		{
			if (localeCode.equals("ru"))
			{
				qpref.edit().putString("pref_language", context.getResources().getStringArray(R.array.language_int_values)[1]).commit();
			}
		}

		return lang;
	}

	/**
	 * Turns the stored "pref_language" number into a language code: 1 gives "en", 2 gives "ru",
	 * and any other number gives an empty string. A missing key reads as "1", and a non-numeric
	 * value leaves lang at 1, so both of those cases give "en".
	 */
	public static String getCurrentLocale(Context context)
	{
		String language = "";
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int lang = 1;
		try
		{
			lang = Integer.valueOf(pref.getString("pref_language", "1"));
		} catch (NumberFormatException e) {	}
		switch (lang)
		{
			case 1:
				language = "en";
				break;
			case 2:
				language = "ru";
				break;
		}
				
		return language;
				
	}


	
	/**
	 * Starts tracking and returns true when check_app_permissions reports 0, or reports only a
	 * missing camera with location confirmed. Otherwise it stops the tracker and returns false.
	 * Either way it may then launch a background update check. start_from 1 marks a start from an
	 * activity: the service gets the "isActivityStarted" extra, and a refused start shows a toast
	 * naming the missing permission.
	 */
	public static boolean start_tracker(Context atx, String Tag, int start_from)
	{
		Logger.i(Tag, "Start Tracker", true);		
				
		boolean flag_tracker = false;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(atx);

		SharedPreferences.Editor settingsEdit = PreferenceManager.getDefaultSharedPreferences(atx).edit();
		// Set before the permission check; a refused start goes through stop_tracker, which sets
		// it back to false, so it stays true only after a successful start.
		settingsEdit.putBoolean("work_before_reboot", true);										
		settingsEdit.commit();		
				
		int res = check_app_permissions(atx);
		
		// check_app_permissions reports only the last failed check, so code 2 (camera) can hide
		// missing location access. This extra check turns that case back into 1, so tracking does
		// not start without location.
		if (res == 2 && !CustomTools.check_permission(atx, android.Manifest.permission.ACCESS_FINE_LOCATION))
		{
			res = 1;
		}
		
		// tracking may run when everything is granted or only the camera is missing
		if (res == 0 || res == 2)
		{
			// Cleared here and set to true by stop_tracker, so the two methods keep this flag in
			// opposite states.
			settingsEdit.putBoolean("not_restart", false);
			settingsEdit.commit();
					
			Intent intent1 = new Intent(atx, Receiver_ServiceChecker.class);
			// Schedules Receiver_ServiceChecker through CustomTools.start_alarm; stop_tracker
			// cancels an intent for the same receiver with stop_alarm.
			CustomTools.start_alarm(atx, intent1, Tag, 13, 60);
					
			// The service is started only when the running check by package and class name says it
			// is absent; repeated calls otherwise just log that it is already running.
			if (!ServiceManagerImpl.isServiceRunning(atx,"com.app.LiveGPSTracker","com.app.LiveGPSTracker.app.GPSService"))
			{
				Logger.i(Tag, "service no started. start", true);
						
				Intent gpsintent = new Intent(atx, GPSService.class);
						
				if (start_from == 1)
				{
					gpsintent.putExtra("isActivityStarted", true);					
				}
								
				CustomTools.start_service(atx, gpsintent, 1);
			}
			else
			{
				Logger.i(Tag, "service is already started.", true);
			}
					
			// Before Android O the app posts its own waiting notification with id 100002, but only
			// when the icon setting is on and "is_foreground" is false; stop_tracker cancels that
			// same id.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
			{
				if (settings.getBoolean("pref_notification_icon", false))
				{		
					if (!settings.getBoolean("is_foreground", false))
					{	
					
						NotificationManager mNotificationManager =
								(NotificationManager) atx.getSystemService(Context.NOTIFICATION_SERVICE);
			
						CustomTools.ShowNotification(atx, new Intent(atx,LiveGPSTracker.class), mNotificationManager, R.drawable.icon_yellow, R.drawable.gps_indicator_large_yellow, atx.getText(R.string.notification_gps_wait).toString(), "", 100002, false, true);
					}
				}		
			}
					
			flag_tracker = true;
		}
		else
		{
			String res_name = "";
			
			// Only codes 1 and 3 have a named permission; any other code leaves the toast with
			// just the general message.
			switch (res)
			{
				case 1:
				{
					Logger.i(Tag, "Not GPS permittion. Stop tracker", true);
					res_name = atx.getString(R.string.permission_off_gps);
					break;
				}
				case 3:
				{
					Logger.i(Tag, "Not Storage permittion. Stop tracker", true);
					res_name = atx.getString(R.string.permission_off_storage);
					break;
				}
								
				default:
					res_name = "";
			}
			
			if (start_from==1)
			{
				CustomTools.ShowToast(atx, atx.getString(R.string.permission_off) + " "+res_name);
			}
					
			Commons.stop_tracker(atx, Tag);					
		}
				
		// check for update
		boolean flagUpdate = settings.getBoolean("pref_auto_check_updates", true);	
				
		// Runs whether or not tracking started. "update_timestamp" holds the earliest time for the
		// next check in milliseconds: 0 or a past time starts CheckVersionThread at once, while a
		// future time only logs that date.
		if (flagUpdate)
		{
			Logger.i(Tag, "check for updates true", true);
			long timestamp = settings.getLong("update_timestamp", 0);
					
			if (timestamp == 0 || timestamp <= System.currentTimeMillis())
			{
				Logger.i(Tag, "start update check", true);								
							
				int version_code = CustomTools.get_version_code(atx);
				String root_path = settings.getString("prefs_app_folder", "");
				boolean notify = settings.getBoolean("pref_update_notification", false);
						
				CheckVersionThread version_thread = new CheckVersionThread(atx, version_code, 1, false, root_path, notify, 0);
				version_thread.setParams("lgta");
				version_thread.start();										
			}
			else
			{				
				SimpleDateFormat format2=new SimpleDateFormat("dd.MM.yyyy");
				Logger.i(Tag, "next update check: "+format2.format(timestamp), true);
			}
		}
		else
		{
			Logger.i(Tag, "check for updates false", true);
		}
				
		return flag_tracker;
	}	

	/**
	 * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the last
	 * stored battery intent without subscribing to it. The result is the raw EXTRA_LEVEL value as
	 * a string, not divided by EXTRA_SCALE, and "-1" when the extra is absent.
	 */
	public static String getBatteryLevel(Context context)
	{
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent intent = context.getApplicationContext().registerReceiver(null, intentFilter);
		int percent = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		return String.valueOf(percent);
	}
	
	
	/**
	 * Stops tracking in a fixed order. It marks "not_restart" true, cancels the checker alarm,
	 * stops GPSService, removes the notification if the icon setting is on, and finally sets
	 * "work_before_reboot" to false.
	 */
	public static void stop_tracker(Context atx, String Tag)
	{		
		Logger.i(Tag, "Stop Tracker", true);		
				
		SharedPreferences settingsPref = PreferenceManager.getDefaultSharedPreferences(atx);
		
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(atx).edit();
		settings.putBoolean("not_restart", true);
		settings.commit();
				
		Intent intent1 = new Intent(atx, Receiver_ServiceChecker.class);
		CustomTools.stop_alarm(atx, intent1, Tag);
		
		Intent intentService = new Intent(atx, GPSService.class);		
									
		atx.stopService(intentService);
				
		if (settingsPref.getBoolean("pref_notification_icon", false))
		{
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) atx.getSystemService(ns);
			// Id 100002 is the notification that start_tracker posts before Android O.
			mNotificationManager.cancel(100002);
		}
				
		settings.putBoolean("work_before_reboot", false);
		settings.commit();		
	}

	
	/**
	 * Overwrites photo_file with its pixels rotated by param degrees and re-encoded as JPEG at
	 * quality 100. It then adds param to the orientation in the file's EXIF data through
	 * saveExifOrientation. Errors are only printed; nothing is returned to report them.
	 */
	public static void rotateImage(File photo_file, int param, String Tag)
	{		
		Logger.v(Tag, "Rotate image on "+param, true);
				
		// The bitmap is decoded before the output stream opens, because opening a FileOutputStream
		// on the same path truncates the file.
		Bitmap bmp =	BitmapFactory.decodeFile(photo_file.getAbsolutePath());
		
		try
		{
			FileOutputStream fos = new FileOutputStream(photo_file);
			TravelManager.rotateBitmap(bmp, param).compress(Bitmap.CompressFormat.JPEG, 100, fos);
		
			fos.flush();
			fos.close();

			saveExifOrientation(photo_file, param);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}

	/**
	 * Adds param to the rotation read from the file's EXIF tag and writes the matching orientation
	 * constant back. A negative sum is wrapped once by adding 360: current 0 with param -90 gives
	 * 270, stored as ORIENTATION_ROTATE_270. Sums other than 0, 90, 180 and 270, such as 270 + 180
	 * = 450, keep the string "0". Returns the ExifInterface used, or null if opening it threw.
	 */
	public static ExifInterface saveExifOrientation (File photo_file, int param)
	{
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(photo_file.getAbsolutePath());

			// Read from the file before saveAttributes runs, so the sum starts from the tag as it
			// was before this call.
			int current_orientation = getCameraPhotoOrientation(photo_file);

			current_orientation = current_orientation+param;

			if (current_orientation < 0)
			{
				current_orientation = 360+current_orientation;
			}

			String orientation_str = "0";


			if (current_orientation == 270)
			{
				orientation_str = String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);
			}
			else
			{
				if (current_orientation == 180)
				{
					orientation_str = String.valueOf(ExifInterface.ORIENTATION_ROTATE_180);
				}
				else
				{
					if (current_orientation == 90)
					{
						orientation_str = String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
					}
					else
					{
						if (current_orientation == 0)
						{
							orientation_str = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
						}
					}
				}
			}

			exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation_str);
			exif.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return exif;
	}
	
	/**
	 * Writes a rotated JPEG copy of photo_file into the app folder and leaves the source file
	 * untouched. The copy is named with the prefix followed by the original name, and its EXIF
	 * orientation is set to normal. The temp path is returned in every case, including when an
	 * exception was caught.
	 */
	public static File rotateImage(Context atx, File photo_file, int param, String Tag, String preffix)
	{
		// A null or empty prefix adds nothing; prefix "r_" with "img.jpg" gives "r_img.jpg" under
		// getAppPath.
		File temp_file = new File(Commons.getAppPath(atx), ((preffix == null || preffix.isEmpty()) ? "" : preffix)+photo_file.getName());		
		Logger.v(Tag, "Rotate image on "+param+ "Create temp file "+temp_file.getAbsolutePath(), true);
				
		Bitmap bmp =	BitmapFactory.decodeFile(photo_file.getAbsolutePath());
		
		try
		{
			FileOutputStream fos = new FileOutputStream(temp_file);
			TravelManager.rotateBitmap(bmp, param).compress(Bitmap.CompressFormat.JPEG, 100, fos);
		
			fos.flush();
			fos.close();

			try {
				ExifInterface exif = new ExifInterface(temp_file.getAbsolutePath());
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
				exif.saveAttributes();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		return temp_file;
	}

	/**
	 * Creates ToSend, Sended, BadTracks and Sended/<tracks_name> under absulutPath, each only
	 * where missing. Names are appended without a separator, so absulutPath must already end with
	 * one: "/x/" gives "/x/ToSend".
	 */
	public static void set_directories(String Tag, String absulutPath, String tracks_name)
	{		
		File newDir = new File(absulutPath+"ToSend");
		
		if (!newDir.exists())	newDir.mkdirs();
		
		newDir = new File(absulutPath+"Sended");
		if (!newDir.exists()) newDir.mkdirs();
		
		newDir = new File(absulutPath+"BadTracks");
		if (!newDir.exists())	newDir.mkdirs();

		try
		{
			// A null tracks_name becomes the text "null" through string concatenation rather than
			// raising an exception; mkdirs also creates Sended here if it is still missing.
			newDir = new File(absulutPath+"Sended/"+tracks_name);
			if (!newDir.exists())
			{
				newDir.mkdirs();
			}
		}
		catch(NullPointerException e)
		{
			Logger.e(Tag, "", e, true);		
		}		
	}	
		
	/**
	 * Maps an interval setting "0" to "8" to minutes: 10, 15, 20, 30, 45, 60, 120, 240, 360. With
	 * ms_val the minutes become milliseconds, so "4" gives 45 and then 45 * 60 * 1000 = 2,700,000.
	 * Any other string, null included, keeps the starting value 600000.
	 */
	public static int GetTimerValue(String param_value, boolean ms_val)
	{
		int minuts = 600000;
		
		if ("0".equalsIgnoreCase(param_value))
		{
			minuts = 10;
		}
		
		if ("1".equalsIgnoreCase(param_value))
		{
			minuts = 15;
		}
		
		if ("2".equalsIgnoreCase(param_value))
		{
			minuts = 20;
		}
		
		if ("3".equalsIgnoreCase(param_value))
		{
			minuts = 30;
		}
		
		if ("4".equalsIgnoreCase(param_value))
		{
			minuts = 45;
		}
		
		if ("5".equalsIgnoreCase(param_value))
		{
			minuts = 60;
		}
		
		if ("6".equalsIgnoreCase(param_value))
		{
			minuts = 120;
		}
		
		if ("7".equalsIgnoreCase(param_value))
		{
			minuts = 240;
		}
		
		if ("8".equalsIgnoreCase(param_value))
		{
			minuts = 360;
		}
		
		if (ms_val)
		{
			minuts = minuts*60*1000;
		}
		
		return minuts;
	}	
		
	/**
	 * Turns a stored index into its display label from the timeinterval array. A non-numeric value
	 * is logged and read as index 0, the first label. An index outside the array, negative
	 * included, is logged and gives an empty string.
	 */
	public static String ConvertTimeIntervalIS(Context context, String param_value)
	{
		String[] timea;
		
		timea = context.getResources().getStringArray(R.array.timeinterval); // пихаем в наш массив значения интервалов времени
		
		String result_value = "";
		
		int value = 0;
		
		try
		{
			value = Integer.valueOf(param_value);
		}
		catch(NumberFormatException e)
		{
			Logger.e("TranslateTimeInterval", "", e, false);
		}
		
		try
		{
			result_value = timea[value];
		}
		catch(IndexOutOfBoundsException e)
		{
			Logger.e("TranslateTimeInterval", "", e, false);
		}				
		
		return result_value;
		
	}
	
	/**
	 * Reverse of ConvertTimeIntervalIS: finds the first label in timeinterval equal to
	 * param_value, ignoring case, and returns the entry at that position in timeinterval_val. No
	 * match gives an empty string, and so does a value array shorter than the label array.
	 */
	public static String ConvertTimeIntervalSI(Context context, String param_value)
	{
		String[] timea = context.getResources().getStringArray(R.array.timeinterval_val);
		
		String[] timeInterval = context.getResources().getStringArray(R.array.timeinterval);

		int position = -1;
		
		for (int i=0; i<timeInterval.length; i++)
		{
			if (timeInterval[i].equalsIgnoreCase(param_value))
			{
				position = i;
				break;
			}
		}
		
		String result_value = "";
		
		if (position >= 0)
		{
			try
			{
				result_value = timea[position];
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
				Logger.e("TranslateTimeInterval", "", e, false);
			}
		}		
		
		return result_value;

	}
		
	/**
	 * Shows the manual in a window-filling dialog with the non-dialog device default theme. Its
	 * texts are filled with the service domain and its https path from WebApi. Back closes it; a
	 * touch outside does not.
	 */
	public static void ShowManual(Context context)
	{
		View alertView = View.inflate(context, R.layout.manual, null);
		
		((TextView) alertView.findViewById(R.id.manual_text)).setText(context.getString(R.string.manual_text_what, WebApi.getHttpsDomainPath(context)));
		((TextView) alertView.findViewById(R.id.begin_text)).setText(context.getString(R.string.manual_text_begin, WebApi.getDomain(context), WebApi.getHttpsDomainPath(context)));
		((TextView) alertView.findViewById(R.id.common_case_text)).setText(context.getString(R.string.manual_text_common_case, WebApi.getHttpsDomainPath(context)));	
		((TextView) alertView.findViewById(R.id.share_button_text)).setText(context.getString(R.string.manual_btn_share, WebApi.getDomain(context)));	
		
		final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault);
		dialog.setTitle(context.getString(R.string.menu_manual_title));
		dialog.setContentView(alertView);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);		
		dialog.show();
		
		
	}
		
	/**
	 * Opens Activity_EmptyScreen only when is_wakeup_screen allows it. FLAG_ACTIVITY_NEW_TASK is
	 * required because the context may be a service or receiver rather than an activity.
	 */
	public static void wake_up_from_idle(Context context)
	{
		if (Commons.is_wakeup_screen(context))
		{
			Logger.i("Wake up mode", "Wake up from idle", true);
			
			Intent I = new Intent(context, Activity_EmptyScreen.class);
			I.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(I);
		}
	}
		
	/**
	 * True only on Android M or later, with the device in Doze idle mode and "pref_wakeup_device"
	 * on; each other case logs its reason and returns false.
	 */
	public static boolean is_wakeup_screen(Context context)
	{
		boolean is_wake_up = false;
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
		{
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);			
			
			if (powerManager.isDeviceIdleMode())
			{
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				
				if (settings.getBoolean("pref_wakeup_device", false))
				{
					is_wake_up = true;										
				}
				else
				{
					Logger.i("Wake up check", "Wake up setting off", true);					
				}										
			}
			else
			{
				Logger.i("Wake up check", "Device is not in idle mode", true);	
			}
		}
		else
		{
			Logger.i("Wake up check", "Android version < 23", true);	
		}
		
		return is_wake_up;
		
	}
	
	// 0 - all granted, 1 - no location, 2 - no camera, 3 - no storage; the last failed check wins
	public static int check_app_permissions(Context context)
	{
		// Below Android M there are no runtime permissions, so res stays 0. From M on, the checks
		// run in the order location, camera, storage, and each failure overwrites res; missing
		// location and storage together give 3.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		int res = 0;
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
		{			
			if (!CustomTools.check_permission(context, android.Manifest.permission.ACCESS_FINE_LOCATION))
			{
				res = 1;
			}
			
			if (!CustomTools.check_permission(context, android.Manifest.permission.CAMERA))
			{
				res = 2;
			}
			
			// Storage goes through checkWritePermission, which on Android 11+ tests the chosen
			// folder tree rather than a manifest permission.
			if (!checkWritePermission(context))
			{
				res = 3;
			}
		}
		
		return res;
	}
	
	public static void hideKeyboard(Activity activity)
	{
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		//Find the currently focused view, so we can grab the correct window token from it.
		View view = activity.getCurrentFocus();
		//If no view currently has focus, create a new one, just so we can grab a window token from it
		if (view == null) {
		    view = new View(activity);
		}
		// HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}
	
	
	
	/**
	 * Shows a plain alert with a fixed title and the given message; the OK handler can stay empty
	 * because AlertDialog buttons dismiss the dialog on their own.
	 */
	public static void showAlertDialog(Activity atx, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(atx);
		builder.setTitle(atx.getString(R.string.external_gps_alert_title));
		builder.setMessage(message);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	
		      }
		    });

		Dialog d = builder.create();
		d.show();		
	}

	/**
	 * Returns whether "privacy_policy" was accepted. If it was not, the method also opens
	 * FirstRunActivity in policy mode through startForResult, passing requstResult.
	 */
	public static boolean checkPolicy(Activity context, int requstResult)
	{
		boolean accepted = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("privacy_policy", false);
		if (!accepted)
		{
			FirstRunActivity.startForResult(context, FirstRunActivity.FLAG_POLICY, requstResult);
		}
		return accepted;
	}

	/**
	 * Fragment variant; the preference lookup uses getContext(), so the fragment must be attached.
	 */
	public static boolean checkPolicy(Fragment context, int requstResult)
	{
		boolean accepted = PreferenceManager.getDefaultSharedPreferences(context.getContext()).getBoolean("privacy_policy", false);
		if (!accepted)
		{
			FirstRunActivity.startForResult(context, FirstRunActivity.FLAG_POLICY, requstResult);
		}
		return accepted;
	}

	/**
	 * Reads the same "privacy_policy" flag without opening anything.
	 */
	public static boolean isPolicy(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("privacy_policy", false);
	}
		
	/**
	 * Orders travels newest first, so a larger getCreated() sorts earlier. Example: created times
	 * 200 and 100 compare to -1, so 200 comes before 100; equal times give 0.
	 */
	public static class TravelComp implements Comparator<TravelManager.Travel>
	{
		public int compare(TravelManager.Travel object1, TravelManager.Travel object2)
		{
			int result = 0;
			
			if (object1.getCreated() < object2.getCreated())
			{
				result = 1;
			}
			else
			{ 
				if (object1.getCreated() > object2.getCreated())
				{
					result = -1;
				}
			}
			
			return result;
		}
	}	
		
	 /**
	  * Saves a user-picked folder tree as the app folder. FileUtils.writeStorageFolder stores the
	  * tree under "app_folder_tree"; if that fails, a toast is shown and false is returned with no
	  * other setting changed. On success the readable path goes to "prefs_app_folder", and on API
	  * 30+ the logger is pointed at the tree. A null Uri returns false.
	  */
	 public static boolean setAppFolder(Context context, Uri pathTree)
	 {
		 boolean flag = false;
		 
		 SharedPreferences qpref = PreferenceManager.getDefaultSharedPreferences(context);
		 SharedPreferences.Editor prefEdit = qpref.edit();
		  
		 if (pathTree != null)
			{
				String  path  = FileUtils.getFullPathFromTreeUri(context, pathTree);

				boolean isSAFWrite = FileUtils.writeStorageFolder(context,pathTree, "app_folder_tree");
				if (!isSAFWrite)
				{
					CustomTools.ShowToast(context, context.getString(R.string.param_save_error));
					return false;
				}
								
				prefEdit.putString("prefs_app_folder", path).commit();

				if (Build.VERSION.SDK_INT >= 30)
				{
					Logger.setLogFolder(pathTree);
				}

				// map folders pointing to the same place reuse the granted tree
				if (qpref.getString("pref_map_folder", "").equals(path) && qpref.getString("map_folder_tree", "").isEmpty())
				{
					prefEdit.putString("map_folder_tree", pathTree.toString()).commit();
				}

				// Same reuse for the Mapsforge folder; a tree already stored under either key is
				// never replaced here.
				if (qpref.getString("pref_mapsforge_folder", "").equals(path) && qpref.getString("mapsforge_folder_tree", "").isEmpty())
				{
					prefEdit.putString("mapsforge_folder_tree", pathTree.toString()).commit();
				}

				flag = true;
			}
		 
		 return flag;
	 }

	/**
	 * Mapsforge counterpart of setAppFolder: it stores the tree under "mapsforge_folder_tree" and
	 * the path under "pref_mapsforge_folder". A failed write shows the same toast and returns
	 * false, and a null Uri also returns false.
	 */
	static public boolean setMapsForgeFolder(Context context, Uri pathTree)
	{		
		boolean flag = false;
		 
		 SharedPreferences qpref = PreferenceManager.getDefaultSharedPreferences(context);
		 SharedPreferences.Editor prefEdit = qpref.edit();
		  
		 if (pathTree != null)
			{
				String  path  = FileUtils.getFullPathFromTreeUri(context, pathTree);

				boolean isSAFWrite = FileUtils.writeStorageFolder(context,pathTree, "mapsforge_folder_tree");
				if (!isSAFWrite)
				{
					CustomTools.ShowToast(context, context.getString(R.string.param_save_error));
					return false;
				}
								
				prefEdit.putString("pref_mapsforge_folder", path).commit();

				flag = true;
			}
		 return flag;		 
	 }

	/**
	 * Handles the folder picker result from an ActivityResultLauncher. Only RESULT_OK with a data
	 * Uri reaches setAppFolder; anything else, such as a cancel, returns false.
	 */
	static public boolean writeAppFolderOnGrantPermission(Context context, ActivityResult result, String Tag)
	{
		boolean flag = false;

		if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null)
		{
			Uri authUri = result.getData().getData();

			if (authUri != null)
			{
				flag = setAppFolder(context, authUri);
				Logger.v(Tag, "Save app folder "+authUri.getPath()+" to "+"app_folder_tree", false);
			}
		}

		return flag;
	}

	/**
	 * Variant for results delivered as a result code and a Uri, with the same checks.
	 */
	static public boolean writeAppFolderOnGrantPermission(Context context, int resultCode, Uri authUri, String Tag)
	{
		boolean flag = false;

		if (resultCode == Activity.RESULT_OK && authUri != null)
		{
			flag = setAppFolder(context, authUri);
			Logger.v(Tag, "Save app folder "+authUri.getPath()+" to "+"app_folder_tree", false);
		}

		return flag;
	}

	/**
	 * Mapsforge version; it passes the Uri to setMapsForgeFolder instead.
	 */
	static public boolean writeMapsforgeFolderOnGrantPermission(Context context, int resultCode, Uri authUri, String Tag)
	{
		boolean flag = false;

		if (resultCode == Activity.RESULT_OK && authUri != null)
		{
			flag = setMapsForgeFolder(context, authUri);
			Logger.v(Tag, "Save Mapsforge folder "+authUri.getPath()+" to "+"mapsforge_folder_tree", false);
		}

		return flag;
	}

	/**
	 * Offers the folder picker dialog only when checkWritePermission fails, and returns what
	 * CustomTools.setAppFoldersDialog reports. When access is already in place it returns false
	 * and shows nothing.
	 */
	static public boolean showAppFolderDialog(Activity context, String prefkey, String warningMessage, ActivityResultLauncher<Intent> activityResultLauncher, CustomTools.OnFolderSelectListener listener)
	{
		boolean isDialogShowed = false;

		if (!Commons.checkWritePermission(context))
		{
			isDialogShowed = CustomTools.setAppFoldersDialog(context, prefkey,warningMessage,
					com.app.LiveGPSTracker.R.drawable.ic_warning_dialog,activityResultLauncher,listener);
		}

		return isDialogShowed;
	}

	/**
	 * Same as the launcher variant, but passes registerCode to CustomTools instead of a launcher.
	 */
	static public boolean showAppFolderDialog(Activity context, String prefkey, String warningMessage, int registerCode, CustomTools.OnFolderSelectListener listener)
	{
		boolean isDialogShowed = false;

		if (!Commons.checkWritePermission(context))
		{
			isDialogShowed = CustomTools.setAppFoldersDialog(context, prefkey,warningMessage,
					com.app.LiveGPSTracker.R.drawable.ic_warning_dialog,registerCode,listener);
		}

		return isDialogShowed;
	}

	/**
	 * Shows errorMessage in a Material warning dialog whose only button just closes it.
	 */
	static public void showAppFolderError(Activity context, int errorMessage)
	{
		new MaterialAlertDialogBuilder(context)
				.setTitle(R.string.warning_title)
				.setIcon(R.drawable.ic_warning_dialog_material)
				.setMessage(errorMessage)
				.setPositiveButton(R.string.i_agree_button,
						(dialog, which) -> {
						})
				.show();
	}

	/**
	 * Callback that receives the SDK level and the outcome of a write check; it is called before
	 * the check method returns.
	 */
	public interface OnWritePermissionCheckListener
	{
		void isPermissionGranted(int sdkVersion, boolean granted);
	}

	public static boolean checkWritePermission(Context context)
	{
		return checkWritePermission(context, null);
	}

	/**
	 * Decides write access in one of three ways. When FileUtils.isNewApiRequired() is false, the
	 * WRITE_EXTERNAL_STORAGE permission decides. Otherwise a "prefs_app_folder" equal to
	 * getAppPath counts as granted, since, as the log states, no permission is needed there.
	 * Failing that, the stored tree string from FileUtils.getAppStorage must be non-empty, resolve
	 * to a DocumentFile and be writable; a null or empty string gives false.
	 */
	public static boolean checkWritePermission(Context context, OnWritePermissionCheckListener checkListener)
	{
		boolean grantSuccess = false;

		String logTag = "CheckWritePermission";

		if (!FileUtils.isNewApiRequired())
		{
			Logger.v(logTag, "Android < 11", false);

			grantSuccess = CustomTools.check_permission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		else
		{
			String addStorageTreeFolder = FileUtils.getAppStorage(context);
			String appPath = getAppPath(context);
			String appFolderPreferences = PreferenceManager.getDefaultSharedPreferences(context).getString("prefs_app_folder", "");

			Logger.v(logTag, "Android 11+", false);

			if (appPath.equals(appFolderPreferences))
			{
				Logger.v(logTag, "App path is internal app path. Permission is not required.", false);
				grantSuccess = true;
			}
			else
			{
				if (addStorageTreeFolder==null || addStorageTreeFolder.isEmpty())
				{
					grantSuccess = false;
				}
				else
				{
					// fromTreeUri only wraps the Uri, and canWrite then tests whether the app can
					// still write to that tree.
					DocumentFile pickedFrom = DocumentFile.fromTreeUri(context, Uri.parse(addStorageTreeFolder));

					if (pickedFrom != null)
					{
						if (pickedFrom.canWrite())
						{
							grantSuccess = true;
						}
						else
						{
							grantSuccess = false;
						}
					}
					else
					{
						grantSuccess = false;
					}
				}
			}
		}

		if (checkListener != null)
		{
			checkListener.isPermissionGranted(Build.VERSION.SDK_INT ,grantSuccess);
		}
		Logger.v(logTag, "Write permission granted is " + grantSuccess, false);

		return grantSuccess;
	}

	public static boolean checkWriteMapsForgePermission(Context context)
	{
		return checkWriteMapsForgePermission(context, null);
	}

	/**
	 * Same three-way decision for the Mapsforge folder: it compares "pref_mapsforge_folder" with
	 * getAppPath and tests the tree from FileUtils.getMapsForgeStorage, logging under the same
	 * tag.
	 */
	public static boolean checkWriteMapsForgePermission(Context context, OnWritePermissionCheckListener checkListener)
	{
		boolean grantSuccess = false;

		String logTag = "CheckWritePermission";

		if (!FileUtils.isNewApiRequired())
		{
			Logger.v(logTag, "Android < 11", false);

			grantSuccess = CustomTools.check_permission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		else
		{
			String rootMapsforgeFolder = FileUtils.getMapsForgeStorage(context);

			Logger.v(logTag, "Android 11+", false);

			String appPath = getAppPath(context);
			String mapsforgeFolderPreferences = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_mapsforge_folder", "");

			if (appPath.equals(mapsforgeFolderPreferences))
			{
				Logger.v(logTag, "Map path is internal app path. Permission is not required.", false);
				grantSuccess = true;
			}
			else
			{
				if (rootMapsforgeFolder==null || rootMapsforgeFolder.isEmpty())
				{
					grantSuccess = false;
				}
				else
				{
					DocumentFile pickedFrom = DocumentFile.fromTreeUri(context, Uri.parse(rootMapsforgeFolder));

					if (pickedFrom != null)
					{
						if (pickedFrom.canWrite())
						{
							grantSuccess = true;
						}
						else
						{
							grantSuccess = false;
						}
					}
					else
					{
						grantSuccess = false;
					}
				}
			}
		}

		if (checkListener != null)
		{
			checkListener.isPermissionGranted(Build.VERSION.SDK_INT ,grantSuccess);
		}
		Logger.v(logTag, "Write permission granted is " + grantSuccess, false);

		return grantSuccess;
	}

	/**
	 * Convenience form that wraps the path in a File.
	 */
	public static int getCameraPhotoOrientation(String imagePath)
	{
		return getCameraPhotoOrientation(new File(imagePath));
	}

	/**
	 * Returns the clockwise rotation in degrees (0, 90, 180 or 270) that the EXIF orientation tag
	 * calls for. Both raw degree numbers and the ExifInterface ROTATE_90, ROTATE_180 and
	 * ROTATE_270 constants are accepted. Flip values, a missing tag, a null or missing file and a
	 * read error all give 0.
	 */
	public static int getCameraPhotoOrientation(File imageFile)
	{
		int rotate = 0;
		if (imageFile != null && imageFile.exists())
		{
			try
			{
				ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				if (orientation == 270 || orientation == ExifInterface.ORIENTATION_ROTATE_270)
				{
					rotate = 270;
				}

				if (orientation == 180 || orientation == ExifInterface.ORIENTATION_ROTATE_180)
				{
					rotate = 180;
				}

				if (orientation == 90 || orientation == ExifInterface.ORIENTATION_ROTATE_90)
				{
					rotate = 90;
				}


				Logger.i("RotateImage", "Image: " + imageFile.getAbsolutePath() + " Exif orientation: " + orientation, false);

				Logger.i("RotateImage", "Rotate value: " + rotate, false);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return rotate;
	}

	/**
	 * Same mapping for an ExifInterface that is already open, so the file is not read again; null
	 * gives 0.
	 */
	public static int getCameraPhotoOrientation(ExifInterface exif)
	{
		int rotate = 0;
		if (exif != null)
		{
			try
			{
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				if (orientation == 270 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					rotate = 270;
				}

				if (orientation == 180 || orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					rotate = 180;
				}

				if (orientation == 90 || orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					rotate = 90;
				}

				Logger.i("RotateImage", "Rotate value: " + rotate, false);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return rotate;
	}

	/**
	 * Builds and creates the Mapsforge base folder. On API 30+ the path of the first external
	 * files dir is cut just before "Android" to reach the storage root, so
	 * "/storage/emulated/0/Android/data/pkg/files" becomes "/storage/emulated/0/". If that root
	 * has a Documents folder, the result is Documents/LiveGPSTravelTracker; otherwise it is the
	 * app's own external files dir. Older versions use LiveGPSTravelTracker on the external
	 * storage root.
	 */
	static public String getMapsforgePath(Context context)
	{
		String path = "";
		if (android.os.Build.VERSION.SDK_INT > 29)
		{
			File []externalFilesDirs = context.getExternalFilesDirs(null);

			if (externalFilesDirs == null || externalFilesDirs.length == 0)
			{
				path = "";
			}
			else
			{
				path = externalFilesDirs[0].getAbsolutePath();
				int androidDirectory = path.indexOf("Android");
				path = path.substring(0, androidDirectory);
				path = path+"Documents";
				File documentsFolder = new File(path);

				if (documentsFolder.exists())
				{
					path = documentsFolder.getAbsolutePath()+"/LiveGPSTravelTracker";
				}
				else
				{
					path = context.getExternalFilesDir(null).getAbsolutePath();
				}

			}

		} else
		{
			path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/LiveGPSTravelTracker";
		}

		// mkdir creates only the last path element, so the parent must already exist.
		File filePath = new File(path);
		if (!filePath.exists())
		{
			filePath.mkdir();
		}
		return path;
	}

	/**
	 * Returns the app's working folder. On API 30+ this is the app-specific external files dir, or
	 * an empty string when shared storage is unavailable. Earlier versions use
	 * LiveGPSTravelTracker on the external storage root, created if missing. checkWritePermission
	 * compares the stored folder with this value.
	 */
	static public String getAppPath(Context context)
	{
		String path = "";
		if (android.os.Build.VERSION.SDK_INT > 29)
		{
			File externalFilesDir = context.getExternalFilesDir(null);


			if (externalFilesDir == null)
			{
				path = "";
			}
			else
			{
				path = externalFilesDir.getAbsolutePath();
			}
		}
		else
		{
			path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/LiveGPSTravelTracker";

			File filePath = new File(path);
			if (!filePath.exists())
			{
				filePath.mkdir();
			}

		}

		Logger.d("GetAppPath", "App path is " + path, false);

		return path;
	}

	/**
	 * Same root search as getMapsforgePath, but for the osmdroid folder. It is Documents/osmdroid
	 * under the storage root when Documents exists, otherwise osmdroid inside the app's external
	 * files dir; older versions use osmdroid on the external storage root.
	 */
	static public String getMapPath(Context context)
	{
		String path = "";
		if (android.os.Build.VERSION.SDK_INT > 29)
		{
			File []externalFilesDirs = context.getExternalFilesDirs(null);

			if (externalFilesDirs == null || externalFilesDirs.length == 0)
			{
				path = "";
			}
			else
			{
				path = externalFilesDirs[0].getAbsolutePath();
				int androidDirectory = path.indexOf("Android");
				path = path.substring(0, androidDirectory);
				String path1 = path+Environment.DIRECTORY_DOCUMENTS;

				File folderPath = new File(path1);

				if (folderPath.exists())
				{
					path = folderPath.getAbsolutePath()+"/osmdroid";
				}
				else
				{
					path = context.getExternalFilesDir(null).getAbsolutePath()+"/osmdroid";
				}
			}
		}
		else
		{
			path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/osmdroid";
		}

		File filePath = new File(path);
		if (!filePath.exists())
		{
			filePath.mkdir();
		}

		return path;
	}

	/**
	 * Parses text in the form SparseBooleanArray.toString produces, so "{1=true, 3=false}" yields
	 * key 1 set to true and key 3 set to false. Entries without exactly one "=" or with a
	 * non-numeric key are skipped, as is key -1, which doubles as the parse-failure mark. Any
	 * value other than "true" reads as false, and text not wrapped in braces gives an empty array.
	 */
	public static SparseBooleanArray sparseBooleanArrayfromString(String value)
	{
		SparseBooleanArray result = new SparseBooleanArray();

		if (value != null && value.length() != 0 && value.startsWith("{") && value.endsWith("}"))
		{
			value = value.replace("{", "");
			value = value.replace("}", "");
			String params [] = value.split(",");

			if (params != null && params.length != 0)
			{
				for (String param:params)
				{
					String paramsSplit [] = param.split("=");

					if (paramsSplit != null && paramsSplit.length == 2)
					{
						int mapsource = -1;

						try {
							mapsource = Integer.parseInt(paramsSplit[0].trim());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						if (mapsource != -1)
						{
							boolean visible = (paramsSplit[1].trim().equals("true")) ? true:false;
							result.append(mapsource, visible);
						}

					}

				}
			}

		}

		return  result;
	}

	/**
	 * Posts a "settoken" request to the WebApi param path and returns the raw response text from
	 * HttpTools. The request carries the stored login, the MD5 of the stored password, the old
	 * token number and version "1".
	 */
	public static String getToken(Context context, int oldtoken)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		final String c_username = settings.getString("pref_lgt_login", "");
		final String c_password = settings.getString("pref_lgt_passwd", "");
		
		String passmd = CustomTools.getMD5String(c_password);
		
		Map<String,String> lparams = new HashMap<String, String>();
		lparams.put("username", c_username);
		lparams.put("passmd", passmd);
		lparams.put("v", "1");
		lparams.put("act", "settoken");
		lparams.put("apptoken", String.valueOf(oldtoken));
		
		return HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), lparams);										
	}
		
	/**
	 * Restarts GPSService only if it is running; a service that is not running is left alone. It
	 * broadcasts "restart_service_stop" and runs stop_tracker. After 3000 ms it broadcasts
	 * "restart_service_start", sets "nozero" and calls start_tracker with start_from 1.
	 */
	public static void restartService(final Context context, final String Tag)
	{					
		if (ServiceManagerImpl.isServiceRunning(context,"com.app.LiveGPSTracker","com.app.LiveGPSTracker.app.GPSService"))
		{
			context.sendBroadcast(new Intent("restart_service_stop"));

			stop_tracker(context, "Restart GPSService");


			// new Handler() binds to the calling thread's Looper, so this method must run on a
			// thread that has one, such as the main thread; start_tracker's running check happens
			// only after the delay.
			Handler startServiceHandler = new Handler();
			Runnable startServiceTask = new Runnable()
			{
				public void run()
				{
					context.sendBroadcast(new Intent("restart_service_start"));


					SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
					settings.putBoolean("nozero", true);
					settings.commit();
					start_tracker(context, Tag, 1);
				}
			};

			startServiceHandler.postDelayed(startServiceTask, 3000);
		}
	}
	
	/**
	 * The publish mode is an int stored under "publish_mode", and 0 when it was never set.
	 */
	public static int getPublishMode(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("publish_mode", 0);
	}
	
	/**
	 * apply saves to disk asynchronously, unlike the commit calls elsewhere in this class; the
	 * in-memory value is visible to readers at once.
	 */
	public static void setPublishMode(Context context, int modev)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("publish_mode", modev).apply();
	}	
		
	/**
	 * Открытие меню
	 */
	public static void menuOpenReveal(final Activity context, View FAB, final View parent, final BlurView target, String Tag)
	{
		// Reveals parent with a circular animation tied to the FAB's on-screen position. A
		// RelativeLayout parent is first moved so that its top sits at the FAB's y if the screen
		// height leaves room for its full height; otherwise its bottom sits there. It then grows
		// from its own top-left corner over 200 ms. Any other parent grows from the FAB
		// coordinates, with a radius taken from the BlurView's size, over 100 ms.
		int[] coordinates = new int[2];
		int buttonCenterX;
		int buttonCenterY;

		FAB.getLocationOnScreen(coordinates);
		buttonCenterX = coordinates[0];
		buttonCenterY = coordinates[1];

		Logger.v(Tag, "Button Location x = " + buttonCenterX + " y = " + buttonCenterY, false);
		int cx = buttonCenterX;
		int cy = buttonCenterY;

		Animator revealAnimator = null;


		boolean isTracks = parent instanceof RelativeLayout;

		if (isTracks)
		{
			int top = cy;
			int height = parent.getHeight();

			// Example: screen height 1920, FAB y 1500, layout height 600. Since 1920 - 1500 = 420
			// is less than 600, the layout spans 900 to 1500, above the button.
			if (context.getWindowManager().getDefaultDisplay().getHeight() - top >= height)
			{
				parent.setTop(top);
				parent.setBottom(top+height);
			}
			else
			{
				parent.setBottom(top);
				parent.setTop(top-height);
			}

			// the moved layout is revealed from its own corner
			cx = 0;
			cy = 0;
		}

		// Made visible before the reveal starts; the animator's growing clip is what makes it
		// appear gradually.
		parent.setVisibility(View.VISIBLE);

		int dimen;
		if (isTracks)
		{
			// The end radius is the larger side of the view being revealed, or of the blur target
			// for other parents.
			dimen = Math.max(parent.getWidth(), parent.getHeight());
		}
		else
		{
			dimen = Math.max(target.getWidth(), target.getHeight());				
		}

		revealAnimator = ViewAnimationUtils.createCircularReveal(
				parent,
				cx,
				cy,
				0,
				dimen);

		if (isTracks)
		{
			revealAnimator.setDuration(200);
		}
		else
		{
			revealAnimator.setDuration(100);
		}

		revealAnimator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animator)
			{

				// Only a CardView parent brings the blur layer in, fading it over 100 ms as the
				// reveal begins; for any other parent type, target stays as it is.
				if (parent instanceof CardView)
				{
					target.setVisibility(View.VISIBLE);

					Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
					fadeIn.setDuration(100);
					target.startAnimation(fadeIn);
				}
			}

			@Override
			public void onAnimationEnd(Animator animator)
			{

			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});

		revealAnimator.start();
	}	
	
	/**
	 * Hides parent with a circular reveal that shrinks from parent's width to 0 over 200 ms, then
	 * sets it INVISIBLE so it keeps its layout space. A RelativeLayout shrinks toward its top-left
	 * corner; other parents shrink toward target's on-screen position.
	 */
	public static void menuExitReveal(View target, final View parent)
	{		
		int[] coordinates = new int[2];
		int buttonSizeX;
		int buttonSizeY;
		
		target.getLocationOnScreen(coordinates);
		buttonSizeX = coordinates[0];
		buttonSizeY = coordinates[1];
		
		int cx = 0;
		int cy = 0;		
		
		if (parent instanceof RelativeLayout)
		{
			cy = 0;
			cx = 0;						
						
		}
		else
		{			
			cx =  buttonSizeX;
			cy =  buttonSizeY;
		}		
		
		Animator anim = ViewAnimationUtils.createCircularReveal(parent, cx, cy, parent.getWidth(), 0);

		anim.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
			    super.onAnimationEnd(animation);
			    // Without this the view would show fully again once the animation's clip is
			    // removed.
			    parent.setVisibility(View.INVISIBLE);
			}
		});

		anim.setDuration(200);			
		anim.start();
	}

	/**
	 * ContextWrapper whose static setLocale builds a context carrying the chosen language.
	 */
	public static class ContextUtils extends ContextWrapper
	{
		public ContextUtils(Context base)
		{
			super(base);
		}

		/**
		 * Picks the language from "pref_language", or from the system language when that gives 0,
		 * stores that choice, and returns a wrapped context carrying it. Numbers 1 and 2 give "en"
		 * and "ru", and any other non-zero number gives "en". It also asks Play Core's
		 * SplitInstallManager to install resources for that language.
		 */
		public static ContextWrapper setLocale(Context context)
		{
			Resources res = context.getResources();
			Configuration configuration = res.getConfiguration();

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

			String language = "";
			int lang = 0;
			if (preferences.contains("pref_language"))
			{
				try
				{
					lang = Integer.valueOf(preferences.getString("pref_language", context.getResources().getStringArray(R.array.language_int_values)[0]));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}

			// lang is 0 when the key is missing, when the value is not numeric, or when the stored
			// value itself is 0. All three cases take the system language, and this branch writes
			// the resulting number back.
			if (lang == 0)
			{
				String deflang;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
					deflang= Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
				}
				else
				{
					deflang=Resources.getSystem().getConfiguration().locale.getLanguage();
				}

				if (deflang.equals("ru") || deflang.equals("be") || deflang.equals("uk"))
				{
					Logger.v("SetDefaultLocale", "Value rus", false);
					lang = Integer.valueOf(context.getResources().getStringArray(R.array.language_int_values)[1]);
					language = "ru";
				}
				else
				{
					Logger.v("SetDefaultLocale", "Value en", false);
					lang = Integer.valueOf(context.getResources().getStringArray(R.array.language_int_values)[0]);
					language = "en";
				}
				preferences.edit().putString("pref_language", String.valueOf(lang)).commit();
			}
			else
			{
				switch (lang)
				{
					case 1:
						language = "en";
						break;
					case 2:
						language = "ru";
						break;
					default:
						language = "en";
						break;
				}
			}

			Locale locale = new Locale(language);
			SplitInstallRequest restohRequest =
					SplitInstallRequest
							.newBuilder()
							.addLanguage(Locale.forLanguageTag(language))
							.build();
			SplitInstallManager splitInstallManager = SplitInstallManagerFactory.create(context);

			if (restohRequest != null)
			{
				splitInstallManager.startInstall(restohRequest);
			}

			// From N the locale is set as a LocaleList, and the process default list is replaced
			// as well.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				LocaleList localeList = new LocaleList(locale);
				LocaleList.setDefault(localeList);
				configuration.setLocales(localeList);
			}
			else
			{
				configuration.locale = locale;
			}
			// From N_MR1 a new configuration context is created and wrapped, leaving the original
			// resources alone; earlier versions update the given resources in place and wrap the
			// original context.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
			{
				context = context.createConfigurationContext(configuration);
			}
			else
			{
				res.updateConfiguration(configuration,res.getDisplayMetrics());
			}

			return new ContextUtils(context);
		}
	}
}
