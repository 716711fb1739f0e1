/*
 * Builds a context whose resources use the app's chosen language. setLocale reads a numeric
 * language code from the default shared preferences. When that code is 0 or absent, it detects the
 * language from the system locale and stores the detected code. It then asks Play Core to fetch
 * that language's split and applies the locale to a configuration, returning the result wrapped in
 * ContextUtils.
 */
package com.lib.constants;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.lib.logger.Logger;

import java.util.Locale;

public class ContextUtils extends ContextWrapper
{
	public ContextUtils(Context base)
	{
		super(base);
	}
	
	/**
	 * Example: with no stored code and a system language of "uk", Lang becomes 2 and "2" is
	 * stored. The returned context then uses the "ru" locale.
	 */
	public static ContextWrapper setLocale(Context context)
	{
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// 0 = auto, 1 = English, 2 = Russian, 3 = Spanish, 4 = Estonian
		int Lang = 0;
		String AppLocale = "";

		if (preferences.contains(Constants.PREF_LANG))
		{
			try
			{
				// The stored value is a string. A non-numeric value is caught and treated as 0,
				// which runs detection below and overwrites the stored value.
				Lang = Integer.valueOf(preferences.getString(Constants.PREF_LANG, "1"));
			} catch (NumberFormatException e)
			{
				e.printStackTrace();
				Lang = 0;
			}
		}

		if (Lang == 0)
		{
			String locale;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				locale = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
			}
			else
			{
				locale = Resources.getSystem().getConfiguration().locale.getLanguage();
			}

			if (locale.equals("ru") || locale.equals("be") || locale.equals("uk")) {
				Logger.v("SetDefaultLocale", "Value rus", false);
				AppLocale = "ru";
				Lang = 2;
			}
			else if (locale.equals("es"))
			{
				Lang = 3;
				AppLocale = "es";
				Logger.v("SetDefaultLocale", "Value spain", false);

			}
			else if (locale.equals("et"))
			{
				AppLocale = "et";
				Lang = 4;
				Logger.v("SetDefaultLocale", "Value estonian", false);
			}
			else {
				AppLocale = "en";
				Lang = 1;
				Logger.v("SetDefaultLocale", "Value en", false);
			}
			// commit writes synchronously, so the next call finds a valid code and skips
			// detection.
			preferences.edit().putString(Constants.PREF_LANG, String.valueOf(Lang)).commit();
		} else {
			switch (Lang) {
				case 2: {
					AppLocale = "ru";
					break;
				}
				case 3: {
					AppLocale = "es";
					break;
				}
				case 4: {
					AppLocale = "et";
					break;
				}
				case 1:
				// Codes outside 2 to 4, including unknown ones, fall back to English.
				default: {
					AppLocale = "en";
					break;
				}
			}

		}
		Locale newLocale = new Locale(AppLocale);

		SplitInstallRequest request = SplitInstallRequest.newBuilder()
					.addLanguage(Locale.forLanguageTag(AppLocale))
					.build();

		SplitInstallManager manager = SplitInstallManagerFactory.create(context);

		if (request != null) {
			// The install is started without waiting for or listening to its outcome; the locale
			// is applied below either way.
			manager.startInstall(request);
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			LocaleList newLocales = new LocaleList(newLocale);
			LocaleList.setDefault(newLocales);
			configuration.setLocales(newLocales);
		}
		else
		{
			configuration.locale=newLocale;
		}

		Context ctx;
		// From API 25 a separate configuration context is created. On older versions the shared
		// resources are updated in place and the original context is wrapped.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
		{
			ctx = context.createConfigurationContext(configuration);
		}
		else
		{
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
			ctx = context;
		}

		return  new ContextUtils(ctx);
	}
}
