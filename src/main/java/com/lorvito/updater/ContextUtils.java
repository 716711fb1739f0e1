/*
 * Builds a context whose resources use the app's chosen language, read from the pref_language
 * preference. A missing, unparsable or 0 value means follow the system language, which is then
 * mapped and written back so later calls take a fixed branch. From API 25 the locale goes into a
 * new configuration context; on older versions the existing resources are updated in place. The
 * result is wrapped in ContextUtils, which adds nothing over ContextWrapper.
 */
package com.lorvito.updater;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import com.lib.logger.Logger;

import java.util.Locale;

public class ContextUtils extends ContextWrapper {

    public ContextUtils(Context base) {
        super(base);
    }

    public static ContextWrapper setLocale(Context context) {

        Resources res = context.getResources();
        Configuration configuration = res.getConfiguration();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int pos = 0;
        String locale = "en";

        if (preferences.contains("pref_language")) {
            try {
                pos = Integer.valueOf(preferences.getString("pref_language", "1"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Example: pref 0 with system language "uk" gives locale "ru" and stores "2"; "ru" and
        // "be" map the same way, unknown languages fall back to "en" stored as "1", and values
        // outside 0 to 4 keep "en" without saving.
        switch (pos) {
            case 0:

                String loc = "en";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    loc = Resources.getSystem().getConfiguration()
                            .getLocales().get(0).getLanguage();
                } else {
                    loc = Resources.getSystem().getConfiguration().locale.getLanguage();
                }

                if (loc.equals("ru") || loc.equals("be") || loc.equals("uk")) {
                    Logger.v("SetDefaultLocale", "Value rus", false);
                    locale = "ru";
                    pos = 2;

                } else if (loc.equals("es")) {
                    Logger.v("SetDefaultLocale", "Value spain", false);
                    locale = "es";
                    pos = 3;
                } else if (loc.equals("et")) {
                    Logger.v("SetDefaultLocale", "Value estonian", false);
                    locale = "et";
                    pos = 4;
                } else {
                    Logger.v("SetDefaultLocale", "Value en", false);
                    locale = "en";
                    pos = 1;
                }

                // Written with commit so the choice holds for later calls and for
                // CheckVersionThread, which reads the same key.
                preferences.edit()
                        .putString("pref_language", String.valueOf(pos))
                        .commit();

                break;
            case 1:
                locale = "en";
                break;
            case 2:
                locale = "ru";
                break;
            case 3:
                locale = "es";
                break;
            case 4:
                locale = "et";
                break;
        }

        Locale newLocale = new Locale(locale);
        // API 24 and up set a LocaleList, which also replaces the process default list; older
        // versions set only the single configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            configuration.locale = newLocale;
        }

        Context new_context = context;
        // createConfigurationContext leaves the passed context's resources unchanged, so callers
        // must use the returned wrapper for the new language to apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            new_context = context.createConfigurationContext(configuration);
        } else {
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return new ContextUtils(new_context);
    }
}
