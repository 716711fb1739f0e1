/*
 * Sets up the process-wide state of the tracking app when it starts and migrates stored settings
 * between app versions. onCreate applies the saved language, builds the Room publish-history
 * database, the Facebook CallbackManager and the export-progress LiveData, configures Logger,
 * fills in missing folder preferences and initializes the lgtabase SQL tables. It then calls
 * UpdateVersions, which seeds defaults on first run and walks the "old_version" preference forward
 * step by step until it reaches the installed versionCode. The static setNew*Folder helpers move a
 * user folder's contents into the path Commons supplies and repoint the matching preference. Other
 * components reach the single instance through getInstance.
 */
package com.app.LiveGPSTracker.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;

import androidx.lifecycle.MutableLiveData;
import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;
import androidx.room.Room;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.dao.PublishDatabase;
import com.app.lgt.settings.DefaultSettings;
import com.app.lgt.settings.SettingsImport;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.facebook.CallbackManager;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.ExceptionHandler;
import com.lib.logger.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Application subclass holding singletons shared by the rest of the app; every getter returns what
 * onCreate stored, so callers must not use them before onCreate has run.
 */
public class App_Application extends Application {
    private static final String Tag = "LGTA_App";

    /**
     * Assigned in onCreate and never cleared, so getInstance returns null only before the
     * application object has been created.
     */
    private static App_Application instance;
    CallbackManager callbackManager;

    /**
     * Created in onCreate or lazily in getTravelManager, but only when
     * Commons.checkWritePermission reports true; stays null otherwise.
     */
    private TravelManager travelManager;

    /**
     * Shared LiveData that ExportService progress is published through; created in onCreate, so
     * observers must subscribe after startup.
     */
    private MutableLiveData<ExportService.ExportProgress> exportProgress;

    /**
     * Room database file named "publish_history", built once in onCreate and handed out by
     * getPublishDatabase.
     */
    private PublishDatabase database;

    /**
     * Applies the stored "pref_language" choice and returns its numeric code, or 0 when the key is
     * absent or its value is not a number, in which case the locale is left unchanged.
     */
    public int initLocale(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        int code = 0;
        if (prefs.contains("pref_language")) {
            try {
                // The default (first entry of language_int_values) is only used if the stored
                // value is null, because contains() was already checked above.
                String sysLang = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                        .getString("pref_language", context.getResources().getStringArray(R.array.language_int_values)[0]);
                // Integer.valueOf throws NumberFormatException for non-numeric text; the catch
                // below swallows it and code keeps the value it had, normally 0.
                code = Integer.valueOf(sysLang);
                // Codes of 0 or less mean "keep the system language"; for example a stored "2"
                // gives code 2 and switches resources to Russian.
                if (code > 0) setLocale(context, code);
            } catch (NumberFormatException ignore) {
            }
        }
        return code;
    }

    /**
     * Maps the language code to a locale and pushes it into both the JVM default and the given
     * context's resources; code 2 gives "ru", while 1 and every other value give "en".
     */
    public void setLocale(final Context context, final int code) {
        String language = "en";
        if (code == 1) language = "en";
        else if (code == 2) language = "ru";
        Locale locale = new Locale(language);
        // Setting the JVM default too keeps Locale-dependent formatting in step with the resource
        // locale chosen here.
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        // Only the resources of the passed context are updated; other contexts keep their
        // configuration until they are updated themselves.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the shared TravelManager, creating it on first use, and may return null when write
     * permission is missing.
     */
    public TravelManager getTravelManager() {
        if (travelManager == null) {
            // Without write permission no manager is created, so callers must handle a null
            // result.
            if (Commons.checkWritePermission(getApplicationContext())) {
                travelManager = new TravelManager(this);
                travelManager.setTag("SingletonTravelManager");
                Logger.v(Tag, "App travel manager is created on getTravelManager", false);
            }
        }
        // Re-checked on every call: if the main travel database has gone missing, travel data is
        // rebuilt and the manager invalidated before it is returned.
        if ((travelManager != null) && (!travelManager.isMainDbPresent())) {
            travelManager.initTravelData();
            travelManager.invalidate();
        }
        return travelManager;
    }

    /**
     * Replaces the shared TravelManager unconditionally, without the permission check that
     * getTravelManager and onCreate apply, so the previous instance is dropped for all later
     * callers.
     */
    public TravelManager newTravelManager() {
        travelManager = new TravelManager(this);
        travelManager.setTag("SingletonTravelManager");
        return travelManager;
    }

    /**
     * Startup sequence; the order matters because the locale is applied before anything reads
     * strings, and Logger is configured before UpdateVersions logs the migration steps.
     */
    @Override
    public void onCreate() {
        // Default preferences shared by onCreate and UpdateVersions; the single editor below
        // collects the folder defaults written during startup.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = preferences.edit();
        // Runs before any resource strings are read so later getString calls already use the
        // chosen language.
        initLocale(this);

        // Published early so code invoked from the rest of onCreate can already reach the
        // application through getInstance.
        instance = this;

        // Room builds the database object here; its tables come from the PublishDatabase
        // definition.
        database = Room.databaseBuilder(this, PublishDatabase.class, "publish_history").build();

        callbackManager = CallbackManager.Factory.create();

        exportProgress = new MutableLiveData<>();

        // File logging is off unless the user turned on "pref_log_mode"; the same flag later
        // decides whether the crash handler is installed.
        boolean make_log = preferences.getBoolean("pref_log_mode", false);

        Logger.setFileLogging(make_log);
        Logger.setFileName("tech");
        // Debug logging follows the manifest's debuggable flag, so release builds without that
        // flag do not get debug output.
        Logger.setDebugLogging((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Falls back to "n/a" if the package cannot be found, so Logger always gets a non-empty
        // version label.
        String versionName = ""; // initialize String
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("Create string", "", e, false);
            versionName = "n/a";
        }
        Logger.setAppVersion(versionName);

        Logger.setContext(getApplicationContext());

        // When no app folder is stored yet, the path from Commons.getAppPath is saved so later
        // code and the log path fallback below have a value.
        String log_folder = preferences.getString("prefs_app_folder","");
        if ((log_folder == null) || (log_folder.equals(""))) {
            log_folder = Commons.getAppPath(getApplicationContext());
            editor.putString("prefs_app_folder", log_folder);
            editor.commit();
        }
        // Same defaulting for the osmdroid map folder, using Commons.getMapPath instead.
        String mapPath = preferences.getString("pref_map_folder","");

        if ((mapPath == null) || (mapPath.equals("")) ) {
            mapPath = Commons.getMapPath(getApplicationContext());
            editor.putString("pref_map_folder", mapPath);
            editor.commit();            
        }

        // The mapsforge folder defaults to the app folder, not the map folder; unlike the two
        // blocks above it is written back even when a value already existed.
        String mapsforgePath = preferences.getString("pref_mapsforge_folder","");
        if ((mapsforgePath == null) || (mapsforgePath.equals("")) ) mapsforgePath = Commons.getAppPath(getApplicationContext());

        editor.putString("pref_mapsforge_folder", mapsforgePath);
        editor.commit();


        // Table definitions for lgtabase keyed by table name, each value being the column list
        // that follows the table name in a CREATE statement; the premode columns match the ones
        // UpdateVersions recreates.
        Map<String, String> dbInitMap = new HashMap<String, String>();
        dbInitMap.put("table_trips", "( _id integer primary key autoincrement, " +
                "trip_siteid integer not null," +
                "trip_name text not null," +
                "trip_premode tinyint not null," +
                "trip_send_type tinyint not null);");

        dbInitMap.put("table_premodes", "( _id integer primary key autoincrement, " +
                "premode_name text not null," +
                "premode_angle integer not null," +
                "premode_acceleration integer not null," +
                "premode_speed integer not null," +
                "premode_time integer not null," +
                "premode_length integer not null," +
                "premode_isdefault integer not null);");

        // Opens or creates the "lgtabase" database at schema version 1 with the two tables above;
        // this runs before UpdateVersions, whose premode queries go through SQL_DataBaseWrapper.
        SQL_DataBaseManager.initialize(getApplicationContext(), "lgtabase", dbInitMap, 1);

        // With write permission the log goes to the current travel's log file when one exists,
        // otherwise Logger keeps its previous path; without permission it goes to the "Log"
        // subfolder of the app folder.
        if (Commons.checkWritePermission(getApplicationContext())) {
            String log_path = TravelManager.getCurrentTravelLog(getApplicationContext());
            if ((log_path != null) && (!log_path.equals(""))) Logger.setFilePath(log_path);
        }else Logger.setFilePath(log_folder+"/Log");

        // The crash handler is installed only when file logging is on, so uncaught exceptions are
        // recorded only in that mode.
        if( make_log ) Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler.inContext(this));

        // Migration runs before the TravelManager is created, so the manager sees settings already
        // brought up to date.
        UpdateVersions(preferences);

        // Eager creation of the shared manager; if permission is missing here, getTravelManager
        // will try again later.
        if (Commons.checkWritePermission(getApplicationContext())) {
            travelManager = new TravelManager(this);
            travelManager.setTag("SingletonTravelManager");
            Logger.v(Tag, "App travel manager is created on create method", false);
        }

        // super.onCreate is called last, after all of the app's own setup.
        super.onCreate();
    }

    /**
     * Seeds defaults on first run, then upgrades stored settings step by step from the
     * "old_version" preference up to the installed versionCode. Each step checks the version
     * written by the previous one, so the steps must stay in ascending order.
     */
    private void UpdateVersions(final SharedPreferences preferences) {
        Logger.i(Tag, "UpdateVersions", true);
        SharedPreferences.Editor editor = preferences.edit();
        SettingsImport settingsImport = new SettingsImport(this);
        // Stays -1 if the package lookup fails, which makes the oldVersion < appVersion check
        // below false and skips every migration step.
        int appVersion = -1;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(Tag, "", e, false);
        }

        // "first_run" is true until first-run seeding finishes; "old_version" records the version
        // the stored settings were last migrated to.
        final String FIRST_RUN_PREF = "first_run";
        final String OLD_VERSION_PREF = "old_version";

        // First-run branch: records the current version, imports default settings, writes fixed
        // preference defaults and rebuilds the premode table with four built-in rows.
        if (preferences.getBoolean(FIRST_RUN_PREF, true)) {
            Logger.i(Tag, "first_run", true);
            int oldVersion = preferences.getInt(OLD_VERSION_PREF, 0);
            // The pending put is only committed at the end of this branch; because it stores
            // appVersion, the upgrade chain below sees oldVersion equal to appVersion on a fresh
            // install and does nothing.
            if (oldVersion == 0) {
                editor.putInt(OLD_VERSION_PREF, appVersion);
                Logger.i(Tag, "save app_version = " + String.valueOf(appVersion), false);
            }

            // Default settings text from DefaultSettings is imported with all seven flags true, so
            // every category SettingsImport handles is applied.
            String filteredSettings = DefaultSettings.getDefaultSettings(App_Application.this);

            settingsImport.importSettings(filteredSettings, true,true,true,true,true,true,true);


            // These are written through the same editor after the import, so they are committed at
            // the end of the branch and replace any values the import gave these keys.
            editor.putString(getString(R.string.pref_prorezhivanie), "20");
            editor.putString(getString(R.string.pref_access), getString(R.string.access_for_friends));


            editor.putString(getString(R.string.pref_sendtype), getString(R.string.pref_sndtype_byhands));
            editor.putBoolean("pref_copy_foto", true);


            String manName = "";
            String manAcc = "";
            String manSpeed = "";
            String manTime = "";
            String manLength = "";

            //init db with default params
            SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS table_premodes");
            // Drops and recreates table_premodes so the first-run defaults start from an empty
            // table with the same columns as in onCreate's table definitions.
            SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS " +
                    "table_premodes" +
                    "( _id integer primary key autoincrement, " +
                    "premode_name text not null," +
                    "premode_angle integer not null," +
                    "premode_acceleration integer not null," +
                    "premode_speed integer not null," +
                    "premode_time integer not null," +
                    "premode_length integer not null," +
                    "premode_isdefault integer not null);");
            // k is the value written into the premode_angle column: 5 for the first row and 3 for
            // the other three.
            int k = 0;
            // Builds one default premode per iteration, four in total; for example i = 0 inserts
            // premode_auto with angle 5, acceleration 1, speed 15, time 40, length 1000 and
            // isdefault 1.
            for (int i = 0; i < 4; ++i) {
                switch (i) {
                    case 0:
                        manName = getString(R.string.premode_auto);
                        manAcc = "1";
                        manSpeed = "15";
                        manTime = "40";
                        manLength = "1000";
                        k = 5;
                        break;
                    case 1:
                        manName = getString(R.string.premode_bike);
                        manAcc = "1";
                        manSpeed = "5";
                        manTime = "20";
                        manLength = "500";
                        k = 3;
                        break;
                    case 2:
                        manName = getString(R.string.premode_man);
                        manAcc = "1";
                        manSpeed = "3";
                        manTime = "10";
                        manLength = "50";
                        k = 3;
                        break;
                    case 3:
                        manName = getString(R.string.premode_manrun);
                        manAcc = "1";
                        manSpeed = "200";
                        manTime = "120";
                        manLength = "50000";
                        k = 3;
                        break;
                    default:
                        break;
                }

                // Values are concatenated into the SQL text as quoted literals, with
                // premode_isdefault set to 1 for every built-in row.
                SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO table_premodes" +
                        " (premode_name," +
                        "premode_angle," +
                        "premode_acceleration," +
                        "premode_speed," +
                        "premode_time," +
                        "premode_length," +
                        "premode_isdefault)" +
                        " VALUES ('" + manName + "','" + String.valueOf(k) + "','" + manAcc + "','" + manSpeed + "','" + manTime + "','" + manLength + "','1');");
            }

            // This commit also writes the old_version value and the preference defaults queued
            // earlier in this branch.
            editor.putBoolean(FIRST_RUN_PREF, false);
            editor.commit();
        } else {
            // On every later start "first_dlg_run" is forced to false; the version 25 step below
            // reads this flag.
            preferences.edit().putBoolean("first_dlg_run", false).commit();
        }

        // Defaults to 5 when no version was ever stored, so installs older than this key take the
        // full migration path starting at the version 5 step.
        int oldVersion = preferences.getInt(OLD_VERSION_PREF, 5);
        Logger.i(Tag, "old app_version = " + String.valueOf(oldVersion), true);

        // The steps below run only while the stored version is behind the installed one; each step
        // writes its target version so the next check can pick it up.
        if (oldVersion<appVersion) {
            // Version 5 stored the send type as literal Russian labels; each known label is
            // replaced by the matching resource value, and unknown values are left as they are.
            if (oldVersion == 5) {
                Logger.i(Tag, "version 5", false);
                String oldSendType = preferences.getString(getString(R.string.pref_sendtype), "");
                if (oldSendType.equals("По времени")) {
                    editor.putString(getString(R.string.pref_sendtype), getString(R.string.pref_sndtype_time));
                    editor.commit();
                } else if (oldSendType.equals("По расстоянию")) {
                    editor.putString(getString(R.string.pref_sendtype), getString(R.string.pref_sndtype_length));
                    editor.commit();
                } else if (oldSendType.equals("По размеру файла")) {
                    editor.putString(getString(R.string.pref_sendtype), getString(R.string.pref_sndtype_filesize));
                    editor.commit();
                } else if (oldSendType.equals("Вручную")) {
                    editor.putString(getString(R.string.pref_sendtype), getString(R.string.pref_sndtype_byhands));
                    editor.commit();
                }

                // Moves straight to 9; the re-read below makes the version 9 step run in this same
                // pass.
                editor.putInt(OLD_VERSION_PREF, 9);
                editor.commit();
            }

            // Re-read because the step above may have committed 9; reading the preferences again
            // returns the committed value.
            oldVersion = preferences.getInt(OLD_VERSION_PREF, 5);
            Logger.i(Tag, "old app_version = " + String.valueOf(oldVersion), true);

            // Version 9 step moves login and password from keys with Russian names to
            // "pref_lgt_login" and "pref_lgt_passwd", then converts the send parameter to its
            // newer encoding.
            if (oldVersion == 9) {
                Logger.i(Tag, "version 9", false);
                String oldLogin = preferences.getString("Логин", "");
                String oldPassword = preferences.getString("Пароль", "");

                Logger.i(Tag, "old_login = " + oldLogin, false);
                // Only whether a password exists is logged, as "***" or an empty string, never the
                // password itself.
                Logger.i(Tag, "old_password = " + (oldPassword.isEmpty() ? "" : "***"), false);

                editor.putString("pref_lgt_login", oldLogin);
                editor.putString("pref_lgt_passwd", oldPassword);
                editor.putInt(OLD_VERSION_PREF, 10);
                editor.commit();

                Logger.i(Tag, "new_login = " + preferences.getString("pref_lgt_login", ""), false);
                Logger.i(Tag, "new_password = " + (preferences.getString("pref_lgt_passwd", "").isEmpty() ? "" : "***"), false);

                // The old keys are removed only after the new keys and version 10 were committed,
                // so a crash between the two commits leaves both copies rather than neither.
                editor.remove("Логин");
                editor.remove("Пароль");
                editor.commit();

                // Compared against the resource values, which the version 5 step has already
                // converted from the old labels.
                String oldSendType = preferences.getString(getString(R.string.pref_sendtype), "");
                if (oldSendType.equals(getString(R.string.pref_sndtype_time))) {
                    String time_value = preferences.getString(getString(R.string.pref_sendparam), "");
                    Logger.i(Tag, "old time_value = " + time_value, false);

                    // Old time labels become index strings; for example "30 мин." becomes "3", the
                    // three shortest labels all become "0", and any unrecognized value also
                    // becomes "0".
                    if ("1 мин.".equalsIgnoreCase(time_value)){
                        time_value = "0";
                    } else if ("5 мин.".equalsIgnoreCase(time_value)){
                        time_value = "0";
                    } else if ("10 мин.".equalsIgnoreCase(time_value)) {
                        time_value = "0";
                    } else if ("15 мин.".equalsIgnoreCase(time_value)) {
                        time_value = "1";
                    } else if ("20 мин.".equalsIgnoreCase(time_value)) {
                        time_value = "2";
                    } else if ("30 мин.".equalsIgnoreCase(time_value)) {
                        time_value = "3";
                    } else if ("45 мин.".equalsIgnoreCase(time_value)) {
                        time_value = "5";
                    } else if ("1 час".equalsIgnoreCase(time_value)) {
                        time_value = "6";
                    } else if ("2 часа".equalsIgnoreCase(time_value)) {
                        time_value = "7";
                    } else if ("4 часа".equalsIgnoreCase(time_value)) {
                        time_value = "8";
                    } else if ("6 часов".equalsIgnoreCase(time_value)) {
                        time_value = "9";
                    } else {
                        time_value = "0";
                    }


                    editor.putString(getString(R.string.pref_sendparam), time_value);
                    editor.commit();
                    Logger.i(Tag, "new time_value = " + preferences.getString(getString(R.string.pref_sendparam), ""), false);
                } else if (oldSendType.equals(getString(R.string.pref_sndtype_length))) {
                    String length_value = preferences.getString(getString(R.string.pref_sendparam), "");
                    Logger.i(Tag, "old length_value = " + length_value, false);

                    // Only the listed old distance values are reset to "10000"; any other stored
                    // distance is kept unchanged.
                    if ( (length_value.equalsIgnoreCase("50")) ||
                            (length_value.equalsIgnoreCase("100")) ||
                            (length_value.equalsIgnoreCase("200")) ||
                            (length_value.equalsIgnoreCase("300")) ||
                            (length_value.equalsIgnoreCase("500")) ||
                            (length_value.equalsIgnoreCase("800")) ||
                            (length_value.equalsIgnoreCase("1000")) ||
                            (length_value.equalsIgnoreCase("1500")) ||
                            (length_value.equalsIgnoreCase("3000")) ||
                            (length_value.equalsIgnoreCase("5000")) ||
                            (length_value.equalsIgnoreCase("8000")) ){

                        //delete old value and set default
                        length_value = "10000";

                        editor.putString(getString(R.string.pref_sendparam), length_value);
                        editor.commit();
                        Logger.i(Tag, "new lenth_value = " + preferences.getString(getString(R.string.pref_sendparam), ""), false);
                    }
                }
            }

            // From here on each step reads the committed version directly, so one pass can chain
            // 10, 11, 12 and 14 in sequence.
            if (preferences.getInt(OLD_VERSION_PREF, 5) == 10) {
                Logger.i(Tag, "version 10", false);

                // Version 10 step sets "pref_autostart_new" to "1" and turns "is_foreground" off.
                editor.putString("pref_autostart_new", "1");
                editor.putBoolean("is_foreground", false);

                editor.putInt(OLD_VERSION_PREF, 11);
                editor.commit();
            }

            // Version 11 step changes no settings; it only moves the stored version to 12.
            if (preferences.getInt(OLD_VERSION_PREF, 5) == 11) {
                Logger.i(Tag, "version 11", false);

                editor.putInt(OLD_VERSION_PREF, 12);
                editor.commit();
            }

            // Version 12 step copies the settings password to "prefs_setings_password", re-imports
            // defaults for one category and rebuilds the default premodes.
            if (preferences.getInt(OLD_VERSION_PREF, 5) == 12) {
                Logger.i(Tag, "version 12", false);

                editor.putString("prefs_setings_password", preferences.getString(getString(R.string.pref_in_passwd), ""));
                editor.commit();
                // The removal is staged on the editor and takes effect with the commit that writes
                // version 14.
                editor.remove(getString(R.string.pref_in_passwd));

                String filteredSettings = DefaultSettings.getDefaultSettings(App_Application.this);

                // Only the last flag is true, so the re-import is limited to the single category
                // that flag controls.
                settingsImport.importSettings(filteredSettings, false,false,false,false,false,false,true);


                //recreate default premodes

                String manName = "";
                String manAcc = "";
                String manSpeed = "";
                String manTime = "";
                String manLength = "";

                //init db with default params
                SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS table_premodes");
                // Same drop, recreate and four-row fill as the first-run branch, so all
                // user-defined premodes are replaced by the built-in ones.
                SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS " +
                        "table_premodes" +
                        "( _id integer primary key autoincrement, " +
                        "premode_name text not null," +
                        "premode_angle integer not null," +
                        "premode_acceleration integer not null," +
                        "premode_speed integer not null," +
                        "premode_time integer not null," +
                        "premode_length integer not null," +
                        "premode_isdefault integer not null);");
                int k = 0;
                for (int i = 0; i < 4; ++i) {
                    switch (i) {
                        case 0:
                            manName = getString(R.string.premode_auto);
                            manAcc = "1";
                            manSpeed = "15";
                            manTime = "40";
                            manLength = "1000";
                            k = 5;
                            break;
                        case 1:
                            manName = getString(R.string.premode_bike);
                            manAcc = "1";
                            manSpeed = "5";
                            manTime = "20";
                            manLength = "500";
                            k = 3;
                            break;
                        case 2:
                            manName = getString(R.string.premode_man);
                            manAcc = "1";
                            manSpeed = "3";
                            manTime = "10";
                            manLength = "50";
                            k = 3;
                            break;
                        case 3:
                            manName = getString(R.string.premode_manrun);
                            manAcc = "1";
                            manSpeed = "200";
                            manTime = "120";
                            manLength = "50000";
                            k = 3;
                            break;
                        default:
                            break;
                    }

                    SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO table_premodes" +
                            " (premode_name," +
                            "premode_angle," +
                            "premode_acceleration," +
                            "premode_speed," +
                            "premode_time," +
                            "premode_length," +
                            "premode_isdefault)" +
                            " VALUES ('" + manName + "','" + String.valueOf(k) + "','" + manAcc + "','" + manSpeed + "','" + manTime + "','" + manLength + "','1');");
                }

                // Jumps from 12 to 14; stored versions 13 through 15 match none of the exact
                // checks and reach only the range checks further down.
                editor.putInt(OLD_VERSION_PREF, 14);
                editor.commit();
            }

            // Version 16 step: a stored layer index above 0 is shifted by 8 (for example 2 becomes
            // 10), while 0 is left unchanged.
            if (preferences.getInt(OLD_VERSION_PREF, 5) == 16) {
                int map_layer = preferences.getInt("map_layer_type", 0);

                if(map_layer>0) {
                    map_layer += 8;
                    editor.putInt("map_layer_type", map_layer).commit();
                }

                editor.putInt(OLD_VERSION_PREF, 17);
                editor.commit();
            }

            // Version 18 step turns off foreground mode from API level 23 and device wake-up only
            // above it, then marks the privacy policy as accepted.
            if (preferences.getInt(OLD_VERSION_PREF, 5) == 18) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    editor.putBoolean("is_foreground", false);
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    editor.putBoolean("pref_wakeup_device", false);
                }

                // Written with its own editor and committed at once, independently of the shared
                // editor's pending changes.
                preferences.edit().putBoolean("privacy_policy", true).commit();

                editor.putInt(OLD_VERSION_PREF, 19);
                editor.commit();

            }

            // Runs once for stored versions up to 20 on API levels above 29, moving folders out of
            // the legacy external storage locations.
            if ((preferences.getInt(OLD_VERSION_PREF, 5) <= 20) && (Build.VERSION.SDK_INT > 29)) { // 29 = VERSION_CODES.Q

                Logger.v(Tag, "Change app folders on Android 11", true);

                String app_folder = preferences.getString("prefs_app_folder", "");
                // Captured before any rename below updates "prefs_app_folder", so the mapsforge
                // comparison later uses the folder value from before this step.
                String old_app_folder = preferences.getString("prefs_app_folder", "");
                String old_map_folder = preferences.getString("pref_map_folder", "");
                String old_mapsforge_folder = preferences.getString("pref_mapsforge_folder", "");
                // The legacy locations that a folder must equal, ignoring case, before it is
                // renamed to the path Commons provides.
                String old_app_folder_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LiveGPSTravelTracker";
                String old_map_folder_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "osmdroid";
                String old_mapsforge_folder_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LiveGPSTravelTracker";

                String pubic_path = Environment.getExternalStorageDirectory().getAbsolutePath();

                // An empty or null app folder is skipped entirely; otherwise the folder is renamed
                // if it is the legacy one, a dialog flag is set if it lies outside the public
                // Documents folder, and nothing is done if it is already inside it.
                if ( (app_folder!=null) && (app_folder.trim().length()!=0) ) {
                    // check for old path
                    if (app_folder.equalsIgnoreCase(old_app_folder_path)) {
                        File old_app_dir = new File(app_folder);
                        File new_app_dir = new File(Commons.getAppPath(getApplicationContext()));
                        if ((old_app_dir.canRead()) && (old_app_dir.canWrite())) {
                            if (old_app_dir.renameTo(new_app_dir)) {
                                Logger.v(Tag, "Rename app folder to " + new_app_dir.getAbsolutePath(), true);
                                preferences.edit().putString("prefs_app_folder", new_app_dir.getAbsolutePath()).commit();
                            }
                        }
                    } else if (!app_folder.contains(pubic_path + File.separator + "Documents")) {
                        // Staged only, so the dialog flag is written by the commit that stores
                        // version 21.
                        editor.putBoolean("map_folder_update_dialog", true);
                    } else {
                        Logger.v(Tag, "App folder move skipped. Current path: " + app_folder, true);
                    }
                }

                // Same three-way handling for the osmdroid map folder, using Commons.getMapPath as
                // the target.
                if ( (old_map_folder!=null) && (old_map_folder.trim().length()!=0) ) {
                    // check for old path
                    if (old_map_folder.equalsIgnoreCase(old_map_folder_path)) {
                        File old_app_dir = new File(old_map_folder);
                        File new_app_dir = new File(Commons.getMapPath(getApplicationContext()));
                        if ((old_app_dir.canRead()) && (old_app_dir.canWrite())) {
                            if (old_app_dir.renameTo(new_app_dir)) {
                                Logger.v(Tag, "Rename osm map folder to " + new_app_dir.getAbsolutePath(), true);
                                preferences.edit().putString("pref_map_folder", new_app_dir.getAbsolutePath()).commit();
                            }
                        }
                    } else if (!old_map_folder.contains(pubic_path + File.separator + "Documents")) {
                        editor.putBoolean("map_folder_update_dialog", true);
                    } else {
                        Logger.v(Tag, "Osm map folder move skipped. Current path: " + old_map_folder, true);
                    }
                }

                // When mapsforge files shared the app folder, nothing is moved; the preference
                // just points at the new app path, created if missing.
                if (old_app_folder.equals(old_mapsforge_folder)) {
                    Logger.v(Tag, "MapsForge folder equals to app folder. Move skipped.", true);
                    String mapsforgePath = Commons.getAppPath(getApplicationContext());
                    File new_mapsforge_dir = new File(mapsforgePath);
                    if (!new_mapsforge_dir.exists()) {
                        new_mapsforge_dir.mkdir();
                    }
                    editor.putString("pref_mapsforge_folder", mapsforgePath);
                } else if ( (old_mapsforge_folder!=null) && (old_mapsforge_folder.trim().length()!=0) ) {
                    // A separate mapsforge folder is renamed only when it is the legacy app folder
                    // path; rename and dialog flag follow the same rules as the two blocks above.
                    if (old_mapsforge_folder.equalsIgnoreCase(old_mapsforge_folder_path)) {
                        File old_mapsforge_dir = new File(old_mapsforge_folder);
                        File new_mapsforge_dir = new File(Commons.getAppPath(getApplicationContext()));
                        if ((old_mapsforge_dir.canRead()) && (old_mapsforge_dir.canWrite())) {
                            if (old_mapsforge_dir.renameTo(new_mapsforge_dir)) {
                                Logger.v(Tag, "Rename mapsforge folder to " + new_mapsforge_dir.getAbsolutePath(), true);
                                preferences.edit().putString("pref_mapsforge_folder", new_mapsforge_dir.getAbsolutePath()).commit();
                            }
                        }
                    }
                    else if (!old_mapsforge_folder.contains(pubic_path+File.separator+"Documents")){
                        editor.putBoolean("map_folder_update_dialog", true);
                    }
                    else{
                        Logger.v(Tag, "MapsForge folder move skipped. Current path: "+old_mapsforge_folder, true);
                    }
                }

                // Writes 21 even when no folder was renamed, so this step does not run again on
                // later starts.
                editor.putInt(OLD_VERSION_PREF, 21);
                editor.commit();
            }



            // Range check rather than an exact match: any stored version below 25 gets here,
            // including ones that skipped earlier exact steps.
            if (preferences.getInt(OLD_VERSION_PREF, 5) < 25) {
                if (!preferences.getBoolean("first_dlg_run", true)) {
                    // Only when the first dialog has already been passed (the flag was set false
                    // on a later start) is the country preference forced to "en".
                    preferences.edit().putString("pref_country", "en").commit();
                }
                editor.putInt(OLD_VERSION_PREF, 25);
                editor.commit();
            }

            // Any stored version below 27 sets "set_no_sent_data" and moves to 27.
            if ( (preferences.getInt(OLD_VERSION_PREF, 5) < 27) ) {
                editor.putBoolean("set_no_sent_data", true);
                editor.putInt(OLD_VERSION_PREF, 27);
                editor.commit();
            }



            // Final step for every upgrade: clears pending update info, asks for the change notes
            // to be shown, and records the installed version so the chain does not run again.
            if (preferences.getInt(OLD_VERSION_PREF, 5) < appVersion) {
                reset_update(preferences, true);
                editor.putInt(OLD_VERSION_PREF, appVersion);
                editor.commit();
            }
        }
    }

    /**
     * Moves a mapsforge folder into the app path from Commons and updates "pref_mapsforge_folder";
     * if the old folder is not writable it only switches to a new empty folder and sets
     * "change_map".
     */
    public static void setNewMapForgeFolder(final Context context, final String oldMapsforgePath) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String mapsforgePath;
        // Write access to the old folder decides the path taken; the else branch repeats the
        // opposite test, so exactly one branch always runs.
        if (CustomTools.is_write_access(oldMapsforgePath)) {
            mapsforgePath = Commons.getAppPath(context);
            File mapsforge_folder = new File(mapsforgePath);
            if (!mapsforge_folder.exists()) {
                mapsforge_folder.mkdir();
            }

            Logger.v(Tag, "Move mapsforge folder from "+oldMapsforgePath+ " to "+mapsforgePath, true);
            prefs.edit().putString("pref_mapsforge_folder", mapsforgePath).commit();

            // Only the top-level entries are moved, each by renaming; listFiles returns null for a
            // missing or unreadable folder, and then nothing is moved.
            File[] tmFiles = new File(oldMapsforgePath).listFiles();
            if( (tmFiles!=null) && (tmFiles.length!=0) ){
                for (File mf : tmFiles) {
                    if(mf.canRead()) {
                        String oldFileName = mf.getAbsolutePath();
                        Logger.v(Tag, "Copy " + oldFileName, true);
                        // The new name swaps the old folder prefix for the new one; for example
                        // "/old/maps/a.map" with new path "/app" becomes "/app/a.map".
                        String newFileName = oldFileName.replace(oldMapsforgePath, mapsforgePath);
                        mf.renameTo(new File(newFileName));
                    }
                }
            }
        }
        else if(!CustomTools.is_write_access(oldMapsforgePath)){
            // The preference is repointed even though nothing is moved, and "change_map" is set so
            // other code can tell the map source changed.
            mapsforgePath = Commons.getAppPath(context);
            Logger.v(Tag, "MapsForge folder access denied. Create new folder "+mapsforgePath, true);
            prefs.edit().putString("pref_mapsforge_folder", mapsforgePath).commit();
            File mapsforge_folder = new File(mapsforgePath);
            if (!mapsforge_folder.exists()) {
                mapsforge_folder.mkdir();
            }
            prefs.edit().putBoolean("change_map", true).commit();
        }
    }

    /**
     * Moves osmdroid map files into the path from Commons.getMapPath and updates
     * "pref_map_folder", falling back to an empty new folder when the resulting path is not
     * writable.
     */
    public static void setNewMapFolder(final Context context, final String oldMapPath) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Starts as the old path so the check below tests the old folder when no move happened and
        // the new folder after a move.
        String mapPath = oldMapPath;
        if (CustomTools.is_write_access(oldMapPath)) {
            mapPath = Commons.getMapPath(context);
            File map_folder = new File(mapPath);
            if (!map_folder.exists()) {
                map_folder.mkdir();
            }

            Logger.v(Tag, "Move osmdroid folder from "+oldMapPath+ " to "+mapPath, true);
            prefs.edit().putString("pref_map_folder", mapPath).commit();

            File[] tmFiles = new File(oldMapPath).listFiles();
            if( (tmFiles!=null) && (tmFiles.length!=0) ){
                for (File mf : tmFiles) {
                    if(mf.canRead()) {
                        String oldFileName = mf.getAbsolutePath();
                        String newFileName = oldFileName.replace(oldMapPath, mapPath);
                        Logger.v(Tag, "Copy " + newFileName, true);
                        mf.renameTo(new File(newFileName));
                    }
                }
            }
        }
        // Independent of the branch above: if the old folder was not writable, or the new one
        // turned out not to be, the preference is reset to the Commons map path and that folder is
        // created.
        if(!CustomTools.is_write_access(mapPath)){
            mapPath = Commons.getMapPath(context);
            Logger.v(Tag, "Osmdroid folder access denied. Create new folder "+mapPath, true);
            prefs.edit().putString("pref_map_folder", mapPath).commit();
            File map_folder = new File(mapPath);
            if (!map_folder.exists()) {
                map_folder.mkdir();
            }
        }
    }


    /**
     * Moves the app folder's top-level files into the path from Commons.getAppPath and updates
     * "prefs_app_folder"; without write access to the old folder it only switches the preference
     * to the new path and creates it.
     */
    public static void setNewAppFolder(final Context context, final String oldLogPath) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String logPath = "";
        // Files are moved with the same prefix replacement used for the map folders, and only
        // readable entries are moved.
        if (CustomTools.is_write_access(oldLogPath)) {
            logPath = Commons.getAppPath(context);
            File log_folder = new File(logPath);
            if (!log_folder.exists()) {
                log_folder.mkdir();
            }

            Logger.v(Tag, "Move app folder from "+oldLogPath+ " to "+logPath, true);
            prefs.edit().putString("prefs_app_folder", logPath).commit();

            File[] tmFiles = new File(oldLogPath).listFiles();
            if( (tmFiles!=null) && (tmFiles.length!=0) ){
                for (File mf : tmFiles) {
                    if(mf.canRead()) {
                        String oldFileName = mf.getAbsolutePath();
                        String newFileName = oldFileName.replace(oldLogPath, logPath);
                        Logger.v(Tag, "Copy " + newFileName, true);
                        mf.renameTo(new File(newFileName));
                    }
                }
            }
        }
        else if(!CustomTools.is_write_access(oldLogPath)){
            // In this branch the old folder's contents stay where they are; only the stored path
            // changes.
            logPath = Commons.getAppPath(context);
            Logger.v(Tag, "App folder access denied. Create new folder "+logPath, true);
            prefs.edit().putString("prefs_app_folder", logPath).commit();
            File log_folder = new File(logPath);
            if (!log_folder.exists()) {
                log_folder.mkdir();
            }
        }
    }

    /**
     * Clears any pending update notice (flag, params, timestamp 0) and sets whether the update
     * changes should be shown, all in one commit.
     */
    private void reset_update(final SharedPreferences preferences, final boolean show) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("update_available", false);
        editor.putString("update_params", "");
        editor.putLong("update_timestamp", 0L);
        editor.putBoolean("show_update_changes", show);
        editor.commit();
    }


    /**
     * Applies the stored locale to the base context before it is attached, so resources the
     * application reads through it use that language from the start.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Commons.ContextUtils.setLocale(base);

        super.attachBaseContext(base);

        // SplitCompat and MultiDex are installed after super.attachBaseContext because both need
        // the attached base context.
        SplitCompat.install(this );

        MultiDex.install( this );
    }

    /**
     * Returns the instance assigned in onCreate; code running before that sees null.
     */
    public static App_Application getInstance() {
        return instance;
    }

    /**
     * Facebook callback manager created in onCreate; activities pass their login results through
     * this shared instance.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }


    /**
     * The single progress LiveData shared by the export service and its observers.
     */
    public MutableLiveData<ExportService.ExportProgress> getExportProgress() {
        return exportProgress;
    }

    /**
     * The Room database built in onCreate; every caller gets the same instance.
     */
    public PublishDatabase getPublishDatabase() {
        return database;
    }
}
