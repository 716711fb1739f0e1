/*
 * Runs an update check off the main thread. It fetches a version string over HTTPS when the
 * network is up, then posts the rest of the work to the main looper, where preferences are read,
 * the saved language is reapplied and the response is compared with the installed version code.
 * Depending on check_type, two stored preferences and update_notification, a newer version leads
 * to a prompt through Updater, a stored flag plus a notification, or nothing; an equal or older
 * one may show a "no update" message. Empty, malformed or unparsable responses go to
 * updateErrorDialog. setParams should be called before start so that app_name is in place for the
 * network check and the URL.
 */
package com.lorvito.updater;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CheckVersionThread extends Thread {

    private static final String Tag = "CheckVersionTask";
    private final Context context;
    /**
     * When true, or when app_name contains "ertt", the value passed to Updater in the btn_count
     * position is 2 instead of 3.
     */
    private final boolean is_hosting;
    /**
     * Only the value 0 allows the interactive dialogs; any other value sends a newer version to
     * the stored-flag and notification path.
     */
    private final int check_type;
    /**
     * Installed version code; 0 is treated as unknown and ends the check in updateErrorDialog.
     */
    private int version_code = 0;
    /**
     * Stays null with the Context constructor; when set, the "no update" result is shown as a
     * Material dialog on it instead of through Updater.
     */
    private Activity activity = null;
    private String app_folder = "";
    private boolean update_notification = false;
    private int color_theme = 0;
    /**
     * Set by setParams and used both for the connectivity check and for building the version URL,
     * so it must be set before start().
     */
    String app_name = "";

    /**
     * Bound to the main looper so the result handling in run() executes on the UI thread, where
     * dialogs can be shown and activities started.
     */
    private Handler mainHandler;

    /**
     * Keeps the given context as it is; activity stays null, so a "no update" result goes through
     * Updater.
     */
    public CheckVersionThread(Context _context, int _version_code, int _check_type,
                         boolean _is_hosting, String _app_folder, boolean _update_notification,
                         int _color_theme) {
        context = _context;
        version_code =_version_code;
        check_type = _check_type;
        is_hosting = _is_hosting;
        app_folder = _app_folder;
        update_notification = _update_notification;
        color_theme = _color_theme;
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Keeps the application context for resources, preferences and starting activities, and keeps
     * the activity only for the Material dialog.
     */
    public CheckVersionThread(Activity _activity, int _version_code, int _check_type,
                         boolean _is_hosting, String _app_folder, boolean _update_notification,
                         int _color_theme) {
        context = _activity.getApplicationContext();
        version_code =_version_code;
        check_type = _check_type;
        is_hosting = _is_hosting;
        app_folder = _app_folder;
        update_notification = _update_notification;
        color_theme = _color_theme;
        activity = _activity;
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Only the first argument is used; a null or empty call leaves app_name unchanged.
     */
    public void setParams(String... params) {
        if (params != null && params.length > 0) {
            try {
                app_name = params[0];
            } catch (IndexOutOfBoundsException e) {
                app_name = "";
            }
        }
    }

    @Override
    public void run() {

        super.run();

        Logger.d(Tag, "Update task start.", false);

        String server_ans;
        // Without a connection the response is treated as empty, which leads to the error path
        // below.
        if (CustomTools.haveNetworkConnection(context, app_name)) {
            // Blocking HTTPS request, made here on the worker thread before anything touches the
            // UI.
            server_ans = HttpTools.HttpsGetRequest(WebApi.getVersionAppPhpPath(
                    context.getApplicationContext(), app_name)
            );
        } else {
            server_ans = "";
        }

        if (mainHandler != null) {
            // Copied into an effectively final local so the lambda can capture it.
            final String result = server_ans;
            mainHandler.post(() -> {
                SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
                // update_activity defaults to false, so without it the check_type 0 branches show
                // no prompt and no error dialog.
                boolean show_dlg = shared.getBoolean("update_activity", false);
                // check_first defaults to true and is cleared after the one-time prompt below, so
                // that prompt appears only once.
                boolean check_first = shared.getBoolean("check_first", true);

                // Reapplies the saved language to this context's resources so the strings fetched
                // below use it; a missing preference skips this and leaves the current locale.
                if (PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                            .contains("pref_language")) {

                    int pos = 0;
                    try {
                        // An unparsable value leaves pos at 0, which, like any value below 1,
                        // skips the locale change.
                        pos = Integer.valueOf(PreferenceManager
                                .getDefaultSharedPreferences(context.getApplicationContext())
                                .getString("pref_language", "1")
                        );
                    } catch (NumberFormatException ignored) {

                    }

                    if (pos > 0) {

                        String locale = "en";
                        // Values 1 to 4 map to en, ru, es and et, and any larger value keeps the
                        // default en; for example "3" gives Locale("es").
                        switch (pos) {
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
                        Locale.setDefault(newLocale);
                        Configuration config = new Configuration();
                        config.locale = newLocale;
                        // updateConfiguration changes these resources in place, and
                        // Locale.setDefault above also changes the process-wide default.
                        context.getResources().updateConfiguration(
                                config,
                                context.getResources().getDisplayMetrics()
                        );

                    }
                }

                // Null or empty covers both no network and a failed request.
                if (result == null || result.equals("")) {
                    updateErrorDialog(show_dlg);
                    Logger.d(Tag, "Update task finish.", false);
                    return;
                }

                Logger.i("", result, false);

                int hosting_type;
                // This value is passed to Updater in the btn_count position of the prompt and the
                // notification intent.
                if (is_hosting || app_name.contains("ertt")) {
                    hosting_type = 2;
                } else {
                    hosting_type = 3;
                }

                // The response must split into exactly four fields on "|": text appended to the
                // new-version message, apk_url, file size and version code. For example
                // "2.1|x.apk|524288|21" gives version code 21 and size 524288.
                String[] vst = result.split("\\|");

                if (vst == null || vst.length != 4) {
                    updateErrorDialog(show_dlg);
                    Logger.d(Tag, "Update task finish.", false);
                    return;
                }

                try {
                    // A non-numeric code is logged and leaves 0, which the next check turns into
                    // the error dialog.
                    int version_code_new = 0;
                    try {
                        version_code_new = Integer.valueOf(vst[3]);
                    } catch (NumberFormatException ex) {
                        Logger.e(Tag, "", ex, true);
                    }

                    Logger.i(Tag, "Current version code = "
                            + version_code + ". New version code = " + version_code_new, true);

                    // Either code being 0 means one side is unknown, so no comparison is made.
                    if (version_code == 0 || version_code_new == 0) {
                        updateErrorDialog(show_dlg);
                    } else if (version_code_new > version_code) {
                        //Новая версия
                        if (check_type == 0 && show_dlg) {
                            // Long.valueOf throws NumberFormatException on a bad size field; the
                            // outer catch logs it and no dialog appears.
                            Updater.create_ask_dlg(
                                    context,
                                    hosting_type,
                                    context.getString(R.string.new_version) + " " + vst[0],
                                    context.getPackageName(),
                                    app_folder,
                                    vst[1],
                                    Long.valueOf(vst[2]),
                                    false, color_theme
                            );
                        } else if (check_type == 0 && check_first) {
                            Updater.create_ask_dlg(
                                    context,
                                    hosting_type,
                                    context.getString(R.string.new_version1) + " " + vst[0],
                                    context.getPackageName(),
                                    app_folder,
                                    vst[1],
                                    Long.valueOf(vst[2]),
                                    false, color_theme
                            );
                            // Cleared with a synchronous commit so the check_first prompt is not
                            // repeated on later checks.
                            shared.edit()
                                    .putBoolean("check_first", false)
                                    .commit();
                        } else {
                            // Reached for any check_type other than 0, and for check_type 0 when
                            // neither preference asks for a prompt; the raw response is stored as
                            // is under UPDATE_PARAMS.
                            SharedPreferences preferences = PreferenceManager
                                    .getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(Constants.UPDATE_AVAILABLE, true);
                            editor.putString(Constants.UPDATE_PARAMS, result);
                            editor.commit();

                            if (update_notification) {
                                // Seven days in milliseconds: 1000*60*60*24*7 = 604,800,000, which
                                // still fits in an int before it is added to the long current
                                // time.
                                long next_check = System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 7;
                                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

                                Logger.i(Tag, "next update check: " + sdf.format(next_check), true);
                                editor.putLong(Constants.UPDATE_TIMESTAMP, next_check);
                                editor.commit();

                                NotificationManager mNotifyMgr =
                                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                // Same extras as the dialog prompt but with save_timestamp true,
                                // and without FLAG_ACTIVITY_NEW_TASK because the intent is only
                                // handed to the notification helpers.
                                Intent intent = Updater.create_ask_dlg_intent(
                                        context,
                                        hosting_type,
                                        context.getString(R.string.new_version) + " " + vst[0],
                                        context.getPackageName(),
                                        app_folder,
                                        vst[1],
                                        Long.valueOf(vst[2]),
                                        true, color_theme
                                );

                                // From Android O a notification needs a channel; creating one that
                                // already exists has no further effect, so this runs on every such
                                // check.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    String CHANNEL_ID = "Service_FakeChecker";
                                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                                            context.getString(R.string.notification_ext_service_channel),
                                            NotificationManager.IMPORTANCE_LOW);

                                    ((NotificationManager) context.getSystemService(
                                            Context.NOTIFICATION_SERVICE))
                                            .createNotificationChannel(channel);

                                    Notification n = CustomTools.get_chanel_notification(context, CHANNEL_ID,
                                            intent,
                                            android.R.drawable.ic_menu_upload,
                                            0,
                                            context.getText(R.string.notification_update_text).toString(),
                                            "",
                                            true, false);
                                    // A fixed id means a later update notification replaces the
                                    // earlier one instead of stacking.
                                    mNotifyMgr.notify(Constants.NOTIFICATION_FOR_UPDATE, n);
                                } else {
                                    CustomTools.ShowNotification(context,
                                            intent,
                                            mNotifyMgr,
                                            android.R.drawable.ic_menu_upload,
                                            0,
                                            context.getText(R.string.notification_update_text).toString(),
                                            "",
                                            Constants.NOTIFICATION_FOR_UPDATE,
                                            true, false);
                                }
                            }
                        }
                    } else if (check_type == 0 && show_dlg) {
                        // Reached when the server version is not newer; only a check_type 0 run
                        // with update_activity set reports that to the user.
                        if (activity != null) {
                            new MaterialAlertDialogBuilder(activity)
                                    .setTitle(R.string.progress_caption)
                                    .setMessage(context.getString(R.string.no_update))
                                    .setPositiveButton(R.string.close, null)
                                    .show();
                        } else {
                            // Without an activity the message goes through Ask_Dlg with btn_count
                            // 1, no URL and size 0.
                            Updater.create_ask_dlg(
                                    context,
                                    1,
                                    context.getString(R.string.no_update),
                                    context.getPackageName(), "", "", 0, false,
                                    color_theme
                            );
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException ex) {
                    // Catches a bad array index or a bad size from Long.valueOf; the failure is
                    // only logged and nothing is shown to the user.
                    Logger.e(Tag, "", ex, true);
                }

                Logger.d(Tag, "Update task finish.", false);
            });
        }
    }

    /**
     * Shows a one-button error prompt with no URL and size 0, but only for check_type 0 when
     * update_activity is set; otherwise a failure leaves only the log.
     */
    private void updateErrorDialog(boolean show_dlg) {
        if (check_type == 0 && show_dlg) {
            Updater.create_ask_dlg(
                    context,
                    1,
                    context.getString(R.string.update_error),
                    context.getPackageName(), "", "", 0, false,
                    color_theme
            );
        }
    }
}
