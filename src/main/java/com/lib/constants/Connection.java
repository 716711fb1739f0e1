/*
 * Static helpers and worker threads for the app's login, account and device-registration requests
 * to its web server. The Translate methods and getTparamError turn server result codes into
 * localized strings. The locale methods keep a numeric language choice in the default
 * SharedPreferences key pref_language and apply it to an activity's resources: 1 is English, 2
 * Russian, 3 Spanish and 4 Estonian. Each Task thread is set up through setParams, started, posts
 * form parameters to a WebApi path through HttpTools on its own thread, and returns the raw reply
 * on the main thread, either to a toast or to a delegate. getDeviceId supplies the appid sent with
 * the login check, and Account holds account fields and decodes permission flags from the digits
 * of its apppass string.
 */
package com.lib.constants;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.app.lgtlogin.CheckLoginTaskComplete;
import com.app.lgtregistration.R;
import com.app.lgtregistration.ThreadComplete;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Connection {

	/**
	 * Only IMEI_CHECK is ever compared, in TaskAddDeviceThread.setParams; any other fifth
	 * parameter, including IMEI_NO_CHECK, leaves the IMEI check off.
	 */
	public static final String IMEI_CHECK = "check";
	public static final String IMEI_NO_CHECK = "nocheck";

	/**
	 * Maps a registration result code to a localized message, comparing case-insensitively. The
	 * code must be non-null, and a code with no branch, such as "1009", yields the empty string.
	 * An empty code gets its own message, taken from the confirm-answer resource set.
	 */
	public static String TranslateRegistrationCode(Context context, String code){
		String answer = "";
		if(code.equalsIgnoreCase("1000"))
			answer = context.getString(R.string.registration_answ_1000);
		else if(code.equalsIgnoreCase("1001"))
			answer = context.getString(R.string.registration_answ_1001);
		else if(code.equalsIgnoreCase("1002"))
			answer = context.getString(R.string.registration_answ_1002);
		else if(code.equalsIgnoreCase("1003"))
			answer = context.getString(R.string.registration_answ_1003);
		else if(code.equalsIgnoreCase("1004"))
			answer = context.getString(R.string.registration_answ_1004);
		else if(code.equalsIgnoreCase("1005"))
			answer = context.getString(R.string.registration_answ_1005);
		else if(code.equalsIgnoreCase("1006"))
			answer = context.getString(R.string.registration_answ_1006);
		else if(code.equalsIgnoreCase("1007"))
			answer = context.getString(R.string.registration_answ_1007);
		else if(code.equalsIgnoreCase("1008"))
			answer = context.getString(R.string.registration_answ_1008);
		else if(code.equals(""))
			answer = context.getString(R.string.registration_confirm_answ_empty);

		return answer;
	}

	/**
	 * Same lookup for confirmation replies, covering 1000 to 1004; anything else, including "",
	 * returns "".
	 */
	public static String TranslateConfirmCode(Context context, String code){
		String answer = "";
		if(code.equalsIgnoreCase("1000"))
			answer = context.getString(R.string.registration_confirm_answ_1000);
		else if(code.equalsIgnoreCase("1001"))
			answer = context.getString(R.string.registration_confirm_answ_1001);
		else if(code.equalsIgnoreCase("1002"))
			answer = context.getString(R.string.registration_confirm_answ_1002);
		else if(code.equalsIgnoreCase("1003"))
			answer = context.getString(R.string.registration_confirm_answ_1003);
		else if(code.equalsIgnoreCase("1004"))
			answer = context.getString(R.string.registration_confirm_answ_1004);

		return answer;
	}
	/**
	 * Covers 1000 to 1003 for new-code replies; other codes return "".
	 */
	public static String TranslateConfirmNewCode(Context context, String code){
		String answer = "";
		if(code.equalsIgnoreCase("1000"))
			answer = context.getString(R.string.registration_confirm_new_code_answ_1000);
		else if(code.equalsIgnoreCase("1001"))
			answer = context.getString(R.string.registration_confirm_new_code_answ_1001);
		else if(code.equalsIgnoreCase("1002"))
			answer = context.getString(R.string.registration_confirm_new_code_answ_1002);
		else if(code.equalsIgnoreCase("1003"))
			answer = context.getString(R.string.registration_confirm_new_code_answ_1003);

		return answer;
	}
	/**
	 * Covers 1000 to 1004 for confirmation checks; unmatched codes return "".
	 */
	public static String TranslateCheckCodeConfirmation(Context context, String code){
		String answer = "";
		if(code.equalsIgnoreCase("1000"))
			answer = context.getString(R.string.registration_check_confirmation_answ_1000);
		else if(code.equalsIgnoreCase("1001"))
			answer = context.getString(R.string.registration_check_confirmation_answ_1001);
		else if(code.equalsIgnoreCase("1002"))
			answer = context.getString(R.string.registration_check_confirmation_answ_1002);
		else if(code.equalsIgnoreCase("1003"))
			answer = context.getString(R.string.registration_check_confirmation_answ_1003);
		else if(code.equalsIgnoreCase("1004"))
			answer = context.getString(R.string.registration_check_confirmation_answ_1004);

		return answer;
	}
	/**
	 * Exact matches are tried first, so "1000" to "1004" get resources. Any other reply containing
	 * "1005" is returned unchanged, which lets the server's own text through verbatim. Because
	 * that test uses contains and comes before the 1006 to 1010 checks, a reply such as "10050"
	 * also takes that branch. "1009" and other unmatched codes return "".
	 */
	public static String TranslateAddDeviceAnswer(Context context, String code){
		String answer = "";
		if(code.equalsIgnoreCase("1000"))
			answer = context.getString(R.string.adddevice_answ_1000);
		else if(code.equalsIgnoreCase("1001"))
			answer = context.getString(R.string.adddevice_answ_1001);
		else if(code.equalsIgnoreCase("1002"))
			answer = context.getString(R.string.adddevice_answ_1002);
		else if(code.equalsIgnoreCase("1003")){
			answer = context.getString(R.string.adddevice_answ_1003);
		}
		else if(code.equalsIgnoreCase("1004"))
			answer = context.getString(R.string.adddevice_answ_1004);
		else if(code.contains("1005"))
				answer = code;
		else if(code.equalsIgnoreCase("1006"))
			answer = context.getString(R.string.adddevice_answ_1006);
		else if(code.equalsIgnoreCase("1007"))
			answer = context.getString(R.string.adddevice_answ_1007);
		else if(code.equalsIgnoreCase("1008"))
			answer = context.getString(R.string.adddevice_answ_1008);
		else if(code.equalsIgnoreCase("1010"))
			answer = context.getString(R.string.adddevice_answ_1010);


		return answer;
	}

	/**
	 * Server-check codes 1000 to 1004; TaskConfirmServerThread passes the result to a toast, so an
	 * unmatched reply passes an empty string.
	 */
	public static String TranslateConfirmServerCode(Context context, String code){
		String answer = "";
		if(code.equalsIgnoreCase("1000"))
			answer = context.getString(R.string.server_confirm_answ_1000);
		else if(code.equalsIgnoreCase("1001"))
			answer = context.getString(R.string.server_confirm_answ_1001);
		else if(code.equalsIgnoreCase("1002"))
			answer = context.getString(R.string.server_confirm_answ_1002);
		else if(code.equalsIgnoreCase("1003"))
			answer = context.getString(R.string.server_confirm_answ_1003);
		else if(code.equalsIgnoreCase("1004"))
			answer = context.getString(R.string.server_confirm_answ_1004);

		return answer;
	}

	/**
	 * There is no branch for "1000", so that code returns "", while an empty code returns the
	 * empty-answer message. 1103 and 1105 map to the IMEI messages.
	 */
	public static String TranslateConfirmLoginCode(Context context, String code){
		String answer = "";
		if(code.equalsIgnoreCase("1001"))
			answer = context.getString(R.string.login_confirm_answ_1001);
		else if(code.equalsIgnoreCase("1002"))
			answer = context.getString(R.string.login_confirm_answ_1002);
		else if(code.equalsIgnoreCase("1003"))
			answer = context.getString(R.string.login_confirm_answ_1003);
		else if(code.equalsIgnoreCase("1004"))
			answer = context.getString(R.string.login_confirm_answ_1004);
		else if(code.equalsIgnoreCase("1103"))
			answer = context.getString(R.string.login_incorrect_imei);
		else if(code.equalsIgnoreCase("1105"))
			answer = context.getString(R.string.login_disabled_imei);
		else if(code.equals(""))
			answer = context.getString(R.string.login_confirm_answ_empty);

		return answer;
	}

	/**
	 * Returns the language number in effect. A stored positive number is applied as is. A missing
	 * key, a non-numeric value, or a number of zero or below falls to setDefaultLocale, which also
	 * rewrites the preference. Example: "3" applies Spanish and returns 3, while "abc" detects the
	 * system language and stores that instead.
	 */
	public static int initLocale(Activity context) {
		int value;
		if (PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).contains("pref_language")) {
			try {
				value = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("pref_language", "1"));
				if (value > 0)
					setLocale(context, value);
				else value = setDefaultLocale(context);
			} catch (NumberFormatException e) {
				value = setDefaultLocale(context);
			}
		} else value = setDefaultLocale(context);

		return value;
	}

	/**
	 * Numbers other than 2, 3 and 4 keep the "en" default, so both 1 and an out-of-range value
	 * such as 7 apply English. The locale is made the JVM default and is also pushed into the base
	 * context's resources, so later getString calls on that context use it.
	 */
	public static void setLocale(Activity context, int i) {
		String link = "en";
		switch (i) {
			case 2:
				link = "ru";
				break;
			case 3:
				link = "es";
				break;
			case 4:
				link = "et";
				break;
		}

		Locale locale = new Locale(link);
		Locale.setDefault(locale);
		Configuration conf = new Configuration();
		conf.locale = locale;
		context.getBaseContext().getResources().updateConfiguration(conf, context.getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Detects the system language and maps it to a number; Russian, Belarusian and Ukrainian all
	 * map to 2 and the ru locale. It stores that number as a string under pref_language, applies
	 * the locale the same way setLocale does, and returns the stored number.
	 */
	public static int setDefaultLocale(Activity context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		int value = 1;
		String link = "en";
		String currentLanguage;

		// From Android N the configuration holds a locale list, whose first entry is the primary
		// language; before that only the single locale field exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			currentLanguage = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
		} else {
			currentLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
		}

		if (currentLanguage.equals("ru") || currentLanguage.equals("be") || currentLanguage.equals("uk")) {
			value = 2;
			link = "ru";
			Logger.v("SetDefaultLocale", "Value rus", false);
		} else if (currentLanguage.equals("es")) {
			Logger.v("SetDefaultLocale", "Value spain", false);
			value = 3;
			link = "es";
		} else if (currentLanguage.equals("et")) {
			Logger.v("SetDefaultLocale", "Value estonian", false);
			value = 4;
			link = "et";
		} else {
			value = 1;
			link = "en";
			Logger.v("SetDefaultLocale", "Value en", false);
		}

		// commit writes synchronously, so a read of pref_language right after this, for example by
		// getCurrentLocale, sees the new value.
		sharedPreferences.edit().putString("pref_language", String.valueOf(value)).commit();

		Locale locale = new Locale(link);
		Locale.setDefault(locale);
		Configuration conf = new Configuration();
		conf.locale = locale;
		context.getBaseContext().getResources().updateConfiguration(conf,
				context.getBaseContext().getResources().getDisplayMetrics());
		return value;
	}

	/**
	 * Reads the stored number and returns its language tag without applying anything. An
	 * unparsable value counts as 1 and gives "en". An out-of-range number such as 7 returns "",
	 * whereas setLocale would apply English for the same number.
	 */
	public static String getCurrentLocale(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		int cid = 1;
		try {
			cid = Integer.valueOf(sharedPreferences.getString("pref_language", "1"));
		} catch (NumberFormatException er) {
			cid = 1;
		}
		String link = "";
		switch (cid) {
			case 1:
				link = "en";
				break;
			case 2:
				link = "ru";
				break;
			case 3:
				link = "es";
				break;
			case 4:
				link = "et";
				break;
			default:
				link = "";
				break;
		}
		return link;
	}

	/**
	 * Maps tracker error numbers to messages. Gaps in the range, such as 1013, and any unknown
	 * value fall to the generic network-error message, so every input yields some message.
	 */
	public static String getTparamError(Context context, int error) {
		switch (error) {
			case 1001:
				return context.getString(R.string.tracker_error_1001);
			case 1002:
				return context.getString(R.string.tracker_error_1002);
			case 1003:
				return context.getString(R.string.tracker_error_1003);
			case 1004:
				return context.getString(R.string.tracker_error_1004);
			case 1005:
				return context.getString(R.string.tracker_error_1005);
			case 1006:
				return context.getString(R.string.tracker_error_1006);
			case 1007:
				return context.getString(R.string.tracker_error_1007);
			case 1008:
				return context.getString(R.string.tracker_error_1008);
			case 1009:
				return context.getString(R.string.tracker_error_1009);
			case 1010:
				return context.getString(R.string.tracker_error_1010);
			case 1011:
				return context.getString(R.string.tracker_error_1011);
			case 1012:
				return context.getString(R.string.tracker_error_1012);
			case 1016:
				return context.getString(R.string.tracker_error_1016);
			case 1017:
				return context.getString(R.string.tracker_error_1017);
			case 1018:
				return context.getString(R.string.tracker_error_1018);
			case 1019:
				return context.getString(R.string.tracker_error_1019);
			case 1033:
				return context.getString(R.string.tracker_error_1033);
			case 1034:
				return context.getString(R.string.tracker_error_1034);
			case 1035:
				return context.getString(R.string.tracker_error_1035);
			case 1036:
				return context.getString(R.string.tracker_error_1036);
			default:
				return context.getString(R.string.adddevice_network_error);
		}
	}

	/**
	 * Uses the telephony device ID when the device has telephony and READ_PHONE_STATE is granted.
	 * Otherwise, when Wi-Fi is on and associated, it uses the Wi-Fi MAC address with its colons
	 * stripped, so six colon-separated pairs become twelve characters. With neither source
	 * available the result stays "". A NullPointerException anywhere in the lookup is swallowed,
	 * and whatever imei held at that point is returned.
	 */
	public static String getImei(Context context) {
		String imei = "";
		try {
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && CustomTools.check_permission(context, Manifest.permission.READ_PHONE_STATE)) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				imei = telephonyManager.getDeviceId();
			} else {
				if (checkWifiOnAndConnected(context)) {
					WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInf = wifiMan.getConnectionInfo();
					String macAddr = wifiInf.getMacAddress();
					macAddr = macAddr.replaceAll(":", "");
					imei = macAddr;
				}
			}


		} catch (NullPointerException er) {

		}

		return imei;
	}


	/**
	 * getNetworkId returns -1 when no network is associated, so this is true only when Wi-Fi is
	 * enabled and connected.
	 */
	public static boolean checkWifiOnAndConnected(Context context) {
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (wifiMgr.isWifiEnabled()) { // Проверяем, включен ли wifi
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			return wifiInfo.getNetworkId() != -1;
		} else {
			return false; // Wi-Fi выключен
		}
	}

	/**
	 * Returns Settings.Secure.ANDROID_ID. When that is null or empty, it builds and logs the
	 * fallback "err_" + manufacturer + " " + model + "_Android " + release, so callers always get
	 * a non-empty string.
	 */
	public static String getDeviceId(Context context) {
		String id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		if (id == null || id.isEmpty()) {
			String model = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
			String version = "Android " + android.os.Build.VERSION.RELEASE;
			id = "err_" + model + "_" + version;
			Logger.d("DeviceID", "Device id is null. Set error id: "+id, true);
		}
		else Logger.d("DeviceID", "Device id is "+(id.isEmpty() ? "empty" : "valid"), true);
		return id;
	}

	/**
	 * Checks server credentials: call setParams(hostname, user, password) before start(), and the
	 * translated result appears as a toast.
	 */
	public static class TaskConfirmServerThread extends Thread {
		private final Context context;

		private String hostname;
		private String user;
		private String password;

		public TaskConfirmServerThread(Context context) {
			this.context = context;
		}


		/**
		 * Takes three values in order. With one or two, the array access throws, the exception is
		 * caught and printed, fields already assigned keep their values and the rest stay null. It
		 * returns this so setParams and start can be chained.
		 */
		public TaskConfirmServerThread setParams(String... params) {
			try {
				if (params.length > 0) {
					hostname = params[0];
					user = params[1];
					password = params[2];
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			return this;
		}

		@Override
		public void run() {
			super.run();
			// Only the digest from CustomTools.getMD5String is sent, under passmd.
			String pass_md5 = CustomTools.getMD5String(password);

			final Map<String, String> post_params2 = new HashMap<>();
			post_params2.put("hostname", hostname);
			post_params2.put("username", user);
			post_params2.put("passmd", pass_md5);
			// This is a blocking network call, which is why it runs on the worker thread rather
			// than the caller's.
			final String response = HttpTools.get_https_post_response(context, WebApi.getCheckServerPhpPath(context), post_params2);
			// Posting to the main looper puts the toast on the UI thread; a null response shows
			// nothing.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (response != null) {
						CustomTools.ShowToast(context, TranslateConfirmServerCode(context, response));
					}
				}
			});
		}
	}

	/**
	 * Registers a device. The activity constructor delivers the result on that activity's UI
	 * thread, while the context-only constructor marks a service run and posts to the main looper
	 * instead. delegate must be assigned before start, because run calls it directly.
	 */
	public static class TaskAddDeviceThread extends Thread {
		private final Context context;
		public ThreadComplete delegate = null;

		private String login;
		private String password;
		private String imei;
		private String pay_state;
		private boolean  isServiceRun = false;
		private boolean checkImei = false;
		/**
		 * Held weakly so a pending request does not keep a closed activity alive. If the activity
		 * is gone or finishing when the reply arrives, the result is dropped.
		 */
		private WeakReference<Activity> mainActivityWeakRef = null;

		public TaskAddDeviceThread(Context context, Activity activity) {
			this.context = context;
			mainActivityWeakRef = new WeakReference<Activity>(activity);
		}

		public TaskAddDeviceThread(Context context) {
			this.context = context;
			isServiceRun = true;
		}

		/**
		 * Expects login, password, imei and pay state. For package names containing the substring
		 * tested here, a fifth value sets the IMEI check, which is true only when it equals
		 * IMEI_CHECK. A missing fifth value is caught and logged after the first four are set,
		 * leaving checkImei false.
		 */
		public void setParams(String... params) {
			try {
				if (params.length > 0) {
					login = params[0];
					password = params[1];
					imei = params[2];
					pay_state = params[3];
					if (context.getPackageName().contains("realtimetracker")) {
						String check_imei = params[4];
						if (check_imei != null && check_imei.length() != 0) {
							checkImei = params[4].equals(IMEI_CHECK);
						}
					}
				}

			} catch (IndexOutOfBoundsException e) {
				Logger.v(getName(), "Error of load params with error " + e.getMessage(), false);
			}

		}

		@Override
		public void run() {
			super.run();

			String pass_md5 = CustomTools.getMD5String(password);
			Map<String, String> post_params = new HashMap<>();
			// For this package variant credentials are optional; the other variants always send
			// username and passmd.
			if (this.context.getPackageName().contains("realtimetracker")) {
				// an empty login sends no credentials
				if (login.length() != 0) {
					post_params.put("username", login);
					post_params.put("passmd", pass_md5);
				}
			} else {
				post_params.put("username", login);
				post_params.put("passmd", pass_md5);
			}

			// dev, imei, pay and v are sent on every request, with dev and v as constant values.
			post_params.put("dev", "6");
			post_params.put("imei", imei);
			post_params.put("pay", pay_state);
			if (this.context.getPackageName().contains("realtimetracker")) {
				// The checkimei action is added only when it was requested and an imei is present,
				// so IMEI_CHECK with an empty imei sends a plain request.
				if (checkImei && imei.length() != 0) {
					post_params.put("act", "checkimei");
				}
			}

			post_params.put("v", "2");

			String response = "";
			// The package also chooses the endpoint: the param path for this variant, and the
			// device-registration path otherwise.
			if (this.context.getPackageName().contains("realtimetracker")) {
				response = HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), post_params);
			} else {
				response = HttpTools.get_https_post_response(context, WebApi.getRegDevicePhpPath(context), post_params);
			}

			// At most one branch fires per instance, since each constructor sets either the
			// activity reference or isServiceRun. The response is copied into a final local so the
			// lambda can capture it.
			if (mainActivityWeakRef != null && mainActivityWeakRef.get() != null && !mainActivityWeakRef.get().isFinishing()) {
				final String finalResponse = response;
				mainActivityWeakRef.get().runOnUiThread(() -> delegate.processFinish(finalResponse));
			}
			if (isServiceRun) {
				final String finalResponse1 = response;
				new Handler(Looper.getMainLooper()).post(() -> delegate.processFinish(finalResponse1));
			}
		}
	}

	/**
	 * Verifies a login: call setParams(login, password), set delegate, then call start. The raw
	 * server reply goes to delegate.checkLoginProcessFinish on the main thread.
	 */
	public static class TaskLoginConfirmThread extends Thread {

		private final Context context;

		private String login;
		private String password;
		public CheckLoginTaskComplete delegate = null;
		private boolean firstLogin = false;
		/**
		 * Defaults to "" so gapass is omitted unless a non-empty value comes through the third
		 * constructor.
		 */
		private String gaPassword = "";

		public TaskLoginConfirmThread(Context context) {
			this.context = context;
		}

		public TaskLoginConfirmThread(Context context, boolean firstlogin) {
			this.context = context;
			this.firstLogin = firstlogin;
		}

		public TaskLoginConfirmThread(Context context, boolean firstlogin, String gaPassword) {
			this.context = context;
			this.firstLogin = firstlogin;
			this.gaPassword = gaPassword;
		}

		/**
		 * Takes two values in order; a short array is caught and printed, and this is returned for
		 * chaining.
		 */
		public TaskLoginConfirmThread setParams(String... params) {
			try {
				if (params.length > 0) {
					login = params[0];
					password = params[1];
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			return this;
		}

		@Override
		public void run() {
			super.run();
			Logger.d("TaskLoginConfirm", "Task start.", false);
			String pass_md5 = CustomTools.getMD5String(password);
			final Map<String, String> post_params2 = new HashMap<>();
			post_params2.put("login", login);
			post_params2.put("passmd", pass_md5);
			// Each package variant adds its own tgst tag. The checks are independent ifs, so if a
			// name matched more than one substring, the later put would overwrite tgst.
			if (this.context.getPackageName().contains("LiveGPSTracker")) {
				post_params2.put("tgst", "lgta");
				post_params2.put("tgsv", "12");
			}

			if (this.context.getPackageName().contains("rtt.viewer")) {
				post_params2.put("tgst", "mda");
				post_params2.put("tgsv", "12");
				// firstlogin and gapass are sent only for this variant, even though the
				// constructors accept them for any package.
				if(firstLogin)
					post_params2.put("firstlogin", "1");
				if(gaPassword.length() != 0)
					post_params2.put("gapass", gaPassword);
			}

			if (this.context.getPackageName().contains("realtimetracker")) {
				post_params2.put("tgst", "rtt");
				post_params2.put("tgsv", "12");
			}

			// appid comes from getDeviceId, so it is either the ANDROID_ID or its "err_" fallback.
			post_params2.put("appid", getDeviceId(this.context));

			final String response = HttpTools.get_https_post_response(context, WebApi.getCheckUserPhpPath(context), post_params2);

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// A null response skips the delegate but still logs the finish, so a caller
					// waiting on the delegate gets no callback in that case.
					if (response != null) {
						delegate.checkLoginProcessFinish(response);
					}
					Logger.d("TaskLoginConfirm", "Task finish.", false);
				}
			});
		}
	}

	/**
	 * Fetches account info in up to two sequential requests on one worker thread. For the tracker
	 * variant it may first confirm registration; it then posts the info request and hands the
	 * reply to delegate, if one is set, on the main thread.
	 */
	public static class TaskAccountInfoThread extends Thread {

		private final Context context;
		private String imei = "";
		public CheckLoginTaskComplete delegate = null;

		private String login;
		private String password;
		private String locale;

		public TaskAccountInfoThread(Context context) {
			this.context = context;
		}

		/**
		 * Needs login, password and a locale string; the tracker variant also reads imei as a
		 * fourth value. Short arrays are caught silently, and imei keeps its "" default when it is
		 * not given.
		 */
		public TaskAccountInfoThread setParams(String... params) {
			try {
				if (params.length > 0) {
					login = params[0];
					password = params[1];
					locale = params[2];
					if (this.context.getPackageName().contains("realtimetracker")) {
						imei = params[3];
					}

				}
			}  catch (IndexOutOfBoundsException ignored) {
			}
			return this;
		}

		@Override
		public void run() {
			String pass_md5 = CustomTools.getMD5String(password);

			if (this.context.getPackageName().contains("realtimetracker")) {
				Map<String, String> post_params_status = new HashMap<>();
				post_params_status.put("username", login);
				post_params_status.put("passmd", pass_md5);

				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
				// An absent reg_state reads as -1, so both an absent and a zero state trigger the
				// confirmation call. A "1001" reply stores 0, and other replies leave the
				// preference unchanged. This call finishes before the info request below starts.
				if (sharedPreferences.getInt("reg_state", -1) <= 0) {
					if (HttpTools.get_https_post_response(this.context, WebApi.getRegConfirmPhpPath(context), post_params_status).equalsIgnoreCase("1001")) {
						sharedPreferences.edit().putInt("reg_state", 0).commit();
					}

				}
			}

			final Map<String, String> post_params2 = new HashMap<>();
			post_params2.put("login", login);
			post_params2.put("passmd", pass_md5);
			post_params2.put("lang", locale);

			if (this.context.getPackageName().contains("rtt.viewer")) {
				post_params2.put("app", "mda");
			}
			if (this.context.getPackageName().contains("realtimetracker")) {
				post_params2.put("app", "rtt");
				// imei is sent only when setParams supplied a non-empty fourth value.
				if (!imei.isEmpty()) {
					post_params2.put("imei", imei);
				}

			}

			post_params2.put("v", "2");

			final String response = HttpTools.get_https_post_response(context, WebApi.getRttInfoPhpPath(context), post_params2);
			// Unlike the login task, the response reaches the delegate even when it is null; only
			// a missing delegate skips delivery.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (delegate != null) {
						delegate.checkLoginProcessFinish(response);
					}
				}
			});
		}

	}


	/**
	 * Holds account fields, all primitives or strings with non-null defaults. clone copies the
	 * object through Gson, and the flag methods read single digits of apppass.
	 */
	public static class Account {

		private int result = 0;
		private int tarfree = 0;
		private int tarid = 0;
		private double tarcost = 0;
		private String tarname = "";
		private double balance = 0;
		private String vlt = "";
		private String cc = "";
		private String rst = "";
		private int cdev = 0;
		private int checkimei = 0;
		private String apppass = "";
		private double tarpay = 0;

		// left-pads apppass with zeros to 9 characters
		public String getApppass(){
			// The padded value is written back into the field, so later reads return the
			// nine-character form; for example "101" becomes "000000101". Values of nine or more
			// characters are left unchanged.
			if(apppass.length() < 9)
			{
				int c = 9 - apppass.length();
				String tmp = "";
				for(int i=0; i < c; i++)
					tmp = tmp + "0";
				apppass = tmp + apppass;
			}
			return apppass;
		}

		/**
		 * Serializes to JSON and parses the result into a new Account, giving a separate copy of
		 * every field, including apppass in whatever form it last had.
		 */
		@Override
		public Account clone() {
			Gson gson = new Gson();
			return gson.fromJson(gson.toJson(this), Account.class);
		}

		/**
		 * Always gives two decimals and a '.' separator whatever the default locale; for example 5
		 * gives "5.00" and 3.456 gives "3.46".
		 */
		public static String format(double value) {
			DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance();
			otherSymbols.setDecimalSeparator('.');

			DecimalFormat df = new DecimalFormat("0.00", otherSymbols);
			return df.format(value);
		}

		/**
		 * Flags are read from the right end of the padded apppass, and this one uses the last
		 * character. Padding guarantees at least nine characters, so offsets up to five from the
		 * end stay in range. For "000000101" the last character is '1', so the PIN is enabled.
		 */
		public boolean isPinEnabled(){
			if(getApppass() != null && !getApppass().isEmpty()) {
				char [] pass = getApppass().toCharArray();
				if(pass != null && pass[pass.length-1] == '1') return true;
			}
			return false;
		}

		/**
		 * Second character from the end; for "000000101" that is '0', so this returns false.
		 */
		public boolean isAccountDenied(){
			if(getApppass() != null && !getApppass().isEmpty()) {
				char [] pass = getApppass().toCharArray();
				if(pass != null && pass[pass.length-2] == '1') return true;
			}
			return false;
		}

		/**
		 * Third character from the end: '1' means links are denied, while isLinksReadOnly tests
		 * the same position for '2', so the two cannot both be true. "000000101" gives denied.
		 */
		public boolean isLinksDenied(){
			if(getApppass() != null && !getApppass().isEmpty()) {
				char [] pass = getApppass().toCharArray();
				if(pass != null && pass[pass.length-3] == '1') return true;
			}
			return false;
		}
		public boolean isLinksReadOnly(){
			if(getApppass() != null && !getApppass().isEmpty()) {
				char [] pass = getApppass().toCharArray();
				if(pass != null && pass[pass.length-3] == '2') return true;
			}
			return false;
		}
		/**
		 * Fourth character from the end.
		 */
		public boolean isTrackerControlDenied(){
			if(getApppass() != null && !getApppass().isEmpty()) {
				char [] pass = getApppass().toCharArray();
				if(pass != null && pass[pass.length-4] == '1') return true;
			}
			return false;
		}

		/**
		 * Fifth character from the end. An empty apppass pads to nine zeros, so every flag reads
		 * false for it.
		 */
		public boolean isSettingsDenied(){
			if(getApppass() != null && !getApppass().isEmpty()) {
				char [] pass = getApppass().toCharArray();
				if(pass != null && pass[pass.length-5] == '1') return true;
			}
			return false;
		}



		public double getBalance() {
			return balance;
		}

		public int getCdev() {
			return cdev;
		}

		public int getCheckimei() {
			return checkimei;
		}

		/**
		 * getCountry and setCountry read and write the cc field.
		 */
		public String getCountry() {
			return cc;
		}

		public int getResult() {
			return result;
		}

		public String getRst() {
			return rst;
		}

		public double getTarcost() {
			return tarcost;
		}

		public int getTarfree() {
			return tarfree;
		}

		public int getTarid() {
			return tarid;
		}

		public String getTarname() {
			return tarname;
		}

		public double getTarpay() {
			return tarpay;
		}


		public String getVlt() {
			return vlt;
		}

		/**
		 * Stores the raw value; padding happens on the next getApppass call.
		 */
		public void setApppass(String apppass) {
			this.apppass = apppass;
		}

		public void setBalance(double balance) {
			this.balance = balance;
		}


		public void setCdev(int cdev) {
			this.cdev = cdev;
		}

		public void setCheckimei(int checkimei) {
			this.checkimei = checkimei;
		}

		public void setCountry(String cc) {
			this.cc = cc;
		}


		public void setResult(int result) {
			this.result = result;
		}

		public void setRst(String rst) {
			this.rst = rst;
		}

		public void setTarcost(double tarcost) {
			this.tarcost = tarcost;
		}

		public void setTarfree(int tarfree) {
			this.tarfree = tarfree;
		}

		public void setTarid(int tarid) {
			this.tarid = tarid;
		}

		public void setTarname(String tarname) {
			this.tarname = tarname;
		}

		public void setTarpay(double tarpay) {
			this.tarpay = tarpay;
		}

		public void setVlt(String vlt) {
			this.vlt = vlt;
		}


	}
}
