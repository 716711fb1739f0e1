/*
 * Builds one of three preference screens, chosen by the integer "mode" in the fragment arguments:
 * the main settings, a background-operation screen with one entry per Android version range, or an
 * Android 5 screen with a foreground-service switch. onCreatePreferences loads the matching XML
 * and runs the matching init method, which looks preferences up by key, fills their summaries from
 * the default SharedPreferences and attaches listeners. Many listeners are inline lambdas; the
 * rest route to onPreferenceChange, which dispatches on the key. Permission and folder-chooser
 * results come back through onActivityResult, which may queue a ConvertWorker job.
 */
package com.app.lgt.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.app.LiveGPSTracker.app.ConvertWorker;
import com.app.LiveGPSTracker.app.filemanager.FileActivity;
import com.app.LiveGPSTracker.app.socials.SocialsActivity;
import com.app.lgt.idle.Activity_Permissions_List;
import com.app.lgt.idle.Activity_Settings_API23;
import com.app.lgt.permissions.PermissionActivity;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

/**
 * Serves as the shared change listener for every preference that passes this to
 * setOnPreferenceChangeListener; onPreferenceChange then tells them apart by key, while other
 * preferences get their own inline lambdas.
 */
public class SettingsScreenFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    /**
     * onActivityResult tells the permission reply and the folder-chooser reply apart only by these
     * two codes, so they must stay distinct.
     */
    private static final int WRITE_REQUEST = 5000;
    private static final int CHOOSE_FOLDER_REQUEST = 5001;
    /**
     * Cached preference handles filled by the init methods; each stays null on screens whose XML
     * is not loaded for the current mode.
     */
    private ListPreference sendparam, fixMode, track_mode, point_mode, pointCreate, fix_point;
    private CheckBoxPreference check_external_gps, notification_icon, extMode, foreground_serv, log_mode;
    private Preference prefAndroid5, prefAndroid6, prefAndroid7, prefAndroid8, premodes, about, app_folder;
    /**
     * Default SharedPreferences and one editor made from it in onCreatePreferences;
     * SetNetworkEntries and the external GPS dialog write through this same editor, and their
     * changes are stored only on commit.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private EditTextPreference tracksname, in_passwd;
    private Preference permissions, mapSettingsPreference, volumePref;
    private Preference update_PO, instruction, api23_Settings;
    /**
     * Stays 0 when the fragment has no arguments; it is compared with the SettingsScreen.MODE_*
     * constants and handed to the host in onResume to set the title.
     */
    private int mode = 0;
    private ListPreference boot_up_start;
    private int LOGIN_REQUEST = 1001;
    private String login = "";
    /**
     * Log tag passed to every Logger.e call in this class.
     */
    private final static String Tag = "LGTA_SettingsScreenFragment";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Runs before any resource string is read below, so the summaries and dialogs built
        // afterwards use the strings of the locale it sets up.
        Commons.initLocale(getContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A single editor is kept for the whole fragment so later handlers can queue changes and
        // commit them together.
        editor = preferences.edit();
        Bundle args = getArguments();
        if (args != null)
            mode = args.getInt("mode");
        login = preferences.getString("pref_lgt_login", "");
        // Three independent checks; a mode value matching none of them leaves the screen without
        // any preferences.
        if (mode == SettingsScreen.MODE_MAIN) { // Главные настройки программы
            setPreferencesFromResource(R.xml.preferences, rootKey);
            StartLoadActivity();
        }
        if (mode == SettingsScreen.MODE_BACKGROUND) { // настройка режима работы в фоновом режиме
            setPreferencesFromResource(R.xml.background_preferences, rootKey);
            initBackgroundMode();
        }
        if (mode == SettingsScreen.MODE_A5) {  // Особые настройки для Android 5
            setPreferencesFromResource(R.xml.android5_preferences, rootKey);
            initA5Prefs();
        }
    }

    /**
     * Настройка предпочтений главного экрана настроек.
     */
    private void StartLoadActivity() {
        /* ============Имя треков=============== */
        tracksname = findPreference(getString(R.string.pref_tracksname));
        // findPreference returns null when the loaded XML has no such key, so each lookup below is
        // guarded before use.
        if (tracksname != null) {
            try {
                // The summary shows the current track-name text; later edits reach
                // onPreferenceChange, which copies the new text into the summary.
                tracksname.setSummary(tracksname.getText());
                tracksname.setOnPreferenceChangeListener(this);
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, false);
            }
        }
        /********* Настройка парольного входа ***********/
        in_passwd = findPreference("prefs_setings_password");
        if (in_passwd != null) {
            try {
                in_passwd.setSummary(getString(R.string.pref_passwd_message));
                in_passwd.setOnPreferenceChangeListener(this);
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, false);
            }
        }
        // Автозапуск при загрузке системы
        boot_up_start = findPreference("pref_autostart_new");
        try {
            // The list stores its value as a string, with "1" as the default when nothing is
            // saved; a non-numeric value throws NumberFormatException, which is caught below and
            // leaves the summary unset.
            int start = Integer.valueOf(preferences.getString("pref_autostart_new", "1"));
            if (boot_up_start != null) {
                // For example, a stored "2" becomes translateAutostart(2), which is the third
                // entry of the boot_up_start array.
                boot_up_start.setSummary(translateAutostart(start));
                boot_up_start.setOnPreferenceChangeListener(this);
            }
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        } catch (NumberFormatException e) {
            Logger.e(Tag, "", e, false);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.e(Tag, "", e, false);
        }

        // Управление внешним GPS
        check_external_gps = findPreference("pref_external_gps");
        if (check_external_gps != null) {
            try {
                check_external_gps.setOnPreferenceChangeListener(this);
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, false);
            }
        }

        // Управление иконкой в нотификации
        notification_icon = findPreference("pref_notification_icon");
        if (notification_icon != null) {
            try {
                // On API 26 and above the checkbox is forced on and hidden, so the user cannot
                // turn the notification icon off there; setChecked also writes true into the
                // stored value.
                if (Build.VERSION.SDK_INT >= 26) {
                    notification_icon.setChecked(true);
                    notification_icon.setVisible(false);
                }
                notification_icon.setOnPreferenceChangeListener(this);
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, false);
            }
        }

        // Получение фиксированных точек
        fix_point = findPreference("pref_fixpoints");
        if (fix_point != null) {
            try {
                // getEntry gives the display label that matches the stored value, not the value
                // itself.
                fix_point.setSummary(fix_point.getEntry());
                fix_point.setOnPreferenceChangeListener((preference, newValue) -> {
                    // The new value is parsed as an index into fixvariants, so the list's entry
                    // values must be 0-based positions in that array; for example "1" shows
                    // fixvariants[1].
                    preference.setSummary(getResources().getStringArray(R.array.fixvariants)[Integer.valueOf(newValue.toString())]);
                    return true;
                });
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, false);
            }
        }

        // Выбор папки приложения
        app_folder = findPreference("prefs_app_folder");
        if (app_folder != null) {
            try {
                app_folder.setSummary(preferences.getString("prefs_app_folder", ""));
                app_folder.setOnPreferenceClickListener(preference -> {
                    // The callback receives whether write permission is held; when
                    // FileUtils.isNewApiRequired is true the chooser opens without looking at that
                    // flag.
                    Commons.checkWritePermission(requireContext(), (requestCode, result) -> {
                        if (FileUtils.isNewApiRequired()) {
                            FileActivity.start(SettingsScreenFragment.this, preferences.getString("prefs_app_folder", ""), CHOOSE_FOLDER_REQUEST, false);
                            return;
                        }
                        // Without permission, PermissionActivity is started for a result; its
                        // reply arrives in onActivityResult under WRITE_REQUEST, which then opens
                        // the chooser if the permission was granted.
                        if (!result) {
                            PermissionActivity.startForResult(SettingsScreenFragment.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST);
                        } else {
                            FileActivity.start(SettingsScreenFragment.this, preferences.getString("prefs_app_folder", ""), CHOOSE_FOLDER_REQUEST, false);
                        }
                    });
                    return true;
                });
            } catch (Exception e) {
                Logger.e(Tag, "", e, false);
            }
        }
        // запись логов приложения.
        log_mode = findPreference("pref_log_mode");
        // The hint text is formatted with the support mail address from WebApi.getSupportMail.
        String text = getString(R.string.pref_pref_log_mode_hint, WebApi.getSupportMail(requireContext()));
        log_mode.setSummary(text);
        try {
            if (log_mode != null) {
                log_mode.setOnPreferenceChangeListener(this);
            }
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }
        // Обновление ПО
        update_PO = findPreference("prefs_update_po");
        if (update_PO != null) {
            try {
                update_PO.setOnPreferenceClickListener(preference -> {
                    // Opens the update screen; nothing here waits for or reads its result.
                    startActivity(new Intent(requireContext(), Activity_Settings_UpdatePO.class));
                    return true;
                });
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, true);
            }
        }
        /* Добавление инструкции */
        instruction = findPreference("prefs_instruction");
        if (instruction != null) {
            try {
                instruction.setOnPreferenceClickListener(preference -> {
                    Intent instructions = new Intent(requireContext(), Activity_Instructions.class);
                    if (!preferences.getString("pref_country", "ru").equalsIgnoreCase("ru") &&
                            !preferences.getString("pref_country", "ru").equalsIgnoreCase("by")) {
                        instructions.putExtra("page", "file:///android_asset/" + getString(R.string.intstr_manual));
                    } else {
                        instructions.putExtra("page", "file:///android_asset/" + getString(R.string.intstr_manual_ru));
                    }
                    startActivity(instructions);
                    return true;
                });
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, true);
            }
        }
        about = findPreference("prefs_about");
        if (about != null) {
            try {
                about.setOnPreferenceClickListener(preference -> {
                    startActivity(new Intent(requireContext(), AboutActivity.class));
                    return true;
                });
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, true);
            }
        }
        // Особые настройки для 6.0 уровня API
        api23_Settings = findPreference("prefs_api23");
        if (api23_Settings != null) {
            try {
                api23_Settings.setOnPreferenceClickListener(preference -> {
                    // The host must be a SettingsScreen; it swaps in this fragment again with
                    // MODE_BACKGROUND, so the back-stack handling is done by the activity.
                    SettingsScreen activity = (SettingsScreen) getActivity();
                    if (activity != null)
                        activity.startLoadActivity(SettingsScreen.MODE_BACKGROUND);
                    return true;
                });
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, true);
            }
        }
        // Предопределенные режимы работы для обычного пользователя
        premodes = findPreference("pref_premodes");
        if (premodes != null) {
            try {
                premodes.setOnPreferenceClickListener(preference -> {
                    startActivity(new Intent(requireContext(), Activity_PreModesList.class));
                    return true;
                });
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, true);
            }
        }
        // The premodes entry is visible only while extended mode is checked; this sets the
        // starting state and the listener below keeps it in step.
        extMode = findPreference("pref_extended_mode");
        if (!extMode.isChecked())
            premodes.setVisible(false);

        // The listener returns true at once, so turning extended mode on is stored before the
        // dialog answers; Yes then reveals premodes, while No calls setChecked(false) to undo the
        // stored value. The dialog cannot be cancelled, so one of the two buttons must be pressed.
        extMode.setOnPreferenceChangeListener((preference, newValue) -> {
            if (!(boolean) newValue) {
                premodes.setVisible(false);
            } else {
                AlertDialog.Builder warning = new AlertDialog.Builder(requireActivity())
                        .setMessage(getString(R.string.warning_dialog_text))
                        .setCancelable(false)
                        .setPositiveButton(getString(com.lorvito.updater.R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                premodes.setVisible(true);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                extMode.setChecked(false);
                                dialogInterface.dismiss();
                            }
                        });
                warning.create().show();
            }
            return true;
        });
        // Выбор способа отметки точек
        point_mode = (ListPreference) findPreference("prefs_point");
        // The summary starts as the label of the stored value; the listener maps a new value to
        // the same array by index, for example "2" gives point_modes[2].
        point_mode.setSummary(point_mode.getEntry().toString());
        point_mode.setOnPreferenceChangeListener((preference, newValue) -> {
            String[] point = getResources().getStringArray(R.array.point_modes);
            point_mode.setSummary(point[Integer.valueOf(newValue.toString())]);
            return true;
        });
        // Выбор способа создания фото
        pointCreate = (ListPreference) findPreference("pref_photo_create");
        // Same index-to-label scheme as above, using the photo_values array.
        pointCreate.setSummary(pointCreate.getEntry().toString());
        pointCreate.setOnPreferenceChangeListener((preference, newValue) -> {
            String[] point = getResources().getStringArray(R.array.photo_values);
            pointCreate.setSummary(point[Integer.valueOf(newValue.toString())]);
            if (volumePref != null) {
                // Photo mode "0" disables the volume-key preference and any other value enables
                // it; initPhoto applies the same rule at startup.
                if (newValue.toString().equals("0")) {
                    volumePref.setEnabled(false);
                } else {
                    volumePref.setEnabled(true);
                }
            }
            return true;
        });
        // Выбор способа создания треков
        track_mode = (ListPreference) findPreference("prefs_track");
        // Same index-to-label scheme, using the track_modes array.
        track_mode.setSummary(track_mode.getEntry().toString());
        track_mode.setOnPreferenceChangeListener((preference, newValue) -> {
            String[] point = getResources().getStringArray(R.array.track_modes);
            track_mode.setSummary(point[Integer.valueOf(newValue.toString())]);
            return true;
        });
        // Отключение ведение фиксированных точек
        fixMode = (ListPreference) findPreference("pref_fix_type_dlg");
        int id = preferences.getInt("pref_fix_type", 1);
        // Read once here and captured by the listener, so the summary labels stay in the language
        // that was active when the screen was built.
        String[] fixPointMode = getResources().getStringArray(R.array.fixpoints_dlg_pref);
        fixMode.setSummary(fixMode.getEntry().toString());
        fixMode.setOnPreferenceChangeListener((preference, newValue) -> {
            // Choices 0 to 2 store their index in pref_fix_type and switch pref_fix_save on;
            // choice 3 only switches pref_fix_save off and leaves pref_fix_type at its previous
            // value. Any other number matches no case and writes nothing.
            switch (Integer.valueOf(newValue.toString())) {
                case 0:
                    // Each edit is a separate synchronous commit, so both keys are written before
                    // the listener returns.
                    preferences.edit().putInt("pref_fix_type", 0).commit();
                    preferences.edit().putBoolean("pref_fix_save", true).commit();
                    break;
                case 1:
                    preferences.edit().putInt("pref_fix_type", 1).commit();
                    preferences.edit().putBoolean("pref_fix_save", true).commit();
                    break;
                case 2:
                    preferences.edit().putInt("pref_fix_type", 2).commit();
                    preferences.edit().putBoolean("pref_fix_save", true).commit();
                    break;
                case 3:
                    preferences.edit().putBoolean("pref_fix_save", false).commit();
                    break;
            }
            // For example, choosing "3" shows fixpoints_dlg_pref[3] and stores pref_fix_save =
            // false.
            preference.setSummary(fixPointMode[Integer.valueOf(newValue.toString())]);
            return true;
        });
        // Выбор языка программы
        init_lang();
        // Настройка карт
        initMap();
        // Настройка фотографирования
        initPhoto();

        // Opens the social networks screen; the lookup is null-checked because the key may be
        // missing from the XML.
        Preference socNetworks = findPreference("pref_socials");
        if (socNetworks != null) {
            socNetworks.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(requireContext(), SocialsActivity.class));
                return true;
            });
        }

    }

    /**
     * Must run after pointCreate is looked up in StartLoadActivity, because it reads that list's
     * current value; it also fills volumePref, which the pointCreate listener checks for null
     * before using it.
     */
    private void initPhoto() {
        volumePref = findPreference("pref_volume_make_photo");
        if (pointCreate != null) {
            // A stored photo mode of "0" starts the volume-key preference disabled; any other
            // value starts it enabled.
            if (pointCreate.getValue().equals("0")) {
                volumePref.setEnabled(false);
            } else {
                volumePref.setEnabled(true);
            }
        }
    }

    private void initMap() {
        mapSettingsPreference = findPreference("pref_map_settings");
        // The map settings open in their own activity; nothing here reads a result back.
        mapSettingsPreference.setOnPreferenceClickListener(preference -> {
            Intent map = new Intent(getContext(), Activity_Settings_Map.class);
            startActivity(map);
            return true;
        });
    }

    /**
     * Перевод номеров автозагрузок в нормальные значения
     *
     * @param pref значение предпочтения
     */
    private String translateAutostart(int pref) {
        // Returns an empty string for any value other than 0, 1 or 2 (for example 5 gives ""), and
        // also when the array has fewer entries than the index, because the exception is caught
        // and the empty default is kept.
        String autostart = "";
        String[] autostarts = getResources().getStringArray(R.array.boot_up_start);
        try {
            if (pref == 0) {
                autostart = autostarts[0];
            } else if (pref == 1) {
                autostart = autostarts[1];
            } else if (pref == 2) {
                autostart = autostarts[2];
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.e(Tag, "", e,true);
        }
        return autostart;
    }

    /**
     * Установка языка из настроек
     */
    private void init_lang() {
        // The summary starts as the label of the saved language; a change rewrites the saved
        // status message, renames the premodes and recreates the activity.
        ListPreference listpreferance = (ListPreference) findPreference("pref_language");
        listpreferance.setSummary(listpreferance.getEntry());
        listpreferance.setOnPreferenceChangeListener((preference, newValue) -> {
            // The new list value is parsed as the numeric language id given to Commons.setLocale.
            int id = Integer.valueOf(String.valueOf(newValue));
            // Сохранённое сообщение об отправке переводится на новый язык
            int r_id = R.string.no_send_travel;
            // These checks run before the locale switch, so they compare send_msg with the
            // old-language texts to find which known message is saved. r_id starts as
            // no_send_travel, is cleared to 0 if send_msg is not that text, and is then replaced
            // by any later match. For example, a saved stop text ends with r_id =
            // stop_send_travel, while unknown text ends with 0 and is left unchanged.
            if (!preferences.getString("send_msg", "").equals(getString(R.string.no_send_travel)))
                r_id = 0;
            if (preferences.getString("send_msg", "").equals(getString(R.string.nodata_send_travel)))
                r_id = R.string.nodata_send_travel;
            if (preferences.getString("send_msg", "").equals(getString(R.string.stop_send_travel)))
                r_id = R.string.stop_send_travel;
            if (preferences.getString("send_msg", "").equals(getString(R.string.error_send_travel)))
                r_id = R.string.error_send_travel;
            // getString(r_id) on the next lines is read after this call, so the same message is
            // stored again in the newly chosen language.
            Commons.setLocale(requireContext(), id);
            if (r_id != 0)
                preferences.edit().putString("send_msg", getString(r_id)).commit();
            preference.setSummary(newValue.toString());
            // Premode names are rewritten before the activity is recreated, so the rebuilt screens
            // read renamed rows.
            load_screens();
            requireActivity().recreate();
            return true;
        });
    }

    /**
     * Обновление названий предопределенных режимов на текущем языке
     */
    private void load_screens() {
        // Renames the first four premode rows, in cursor order, to the car, bike, walking and
        // running names of the current language. An empty table makes moveToFirst false, so
        // nothing is updated.
        SQL_DataBaseManager db = SQL_DataBaseManager.getInstance();
        Cursor cursor = db.openDatabase().rawQuery("SELECT * FROM table_premodes LIMIT 5", null);
        if (cursor.moveToFirst()) {
            // АВТОМОБИЛЬ
            String id = cursor.getInt(0) + "";
            // Single quotes are doubled to escape them inside the SQL string literal; for example
            // l'auto becomes l''auto.
            SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_premodes SET premode_name = '" + getString(R.string.premode_auto).replace("'", "''") + "' WHERE _id='" + id + "'");
            cursor.moveToNext();
            // ВЕЛОСИПЕД
            id = cursor.getInt(0) + "";
            SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_premodes SET premode_name = '" + getString(R.string.premode_bike).replace("'", "''") + "' WHERE _id='" + id + "'");
            // ПОШЕЛ
            cursor.moveToNext();
            id = cursor.getInt(0) + "";
            SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_premodes SET premode_name = '" + getString(R.string.premode_man).replace("'", "''") + "' WHERE _id='" + id + "'");
            // ПОБЕЖАЛ
            cursor.moveToNext();
            id = cursor.getInt(0) + "";
            SQL_DataBaseWrapper.ExecuteQuery("UPDATE table_premodes SET premode_name = '" + getString(R.string.premode_manrun).replace("'", "''") + "' WHERE _id='" + id + "'");
        }
    }

    //*********ТИП ОТПРАВКИ ТРАКА==================================//
    private void SetNetworkEntries(String id, boolean need_reload) {
        sendparam = (ListPreference) findPreference(getString(R.string.pref_sendparam));
        if (id.equals(getString(R.string.pref_sndtype_time))) {
            sendparam.setEntries(R.array.timeinterval);
            sendparam.setEntryValues(R.array.timeinterval_val);
            if (!need_reload && sendparam.getEntry() != "") {
                // For time intervals the stored value is the entry label converted by
                // Commons.ConvertTimeIntervalSI, not the raw list value.
                editor.putString(getString(R.string.pref_sendparam),
                  Commons.ConvertTimeIntervalSI(requireContext(), sendparam.getEntry().toString()));
                editor.commit();
                sendparam.setSummary(sendparam.getEntry().toString());
            } else {
                editor.putString(getString(R.string.pref_sendparam), getString(R.string.pref_default_time_value));
                editor.commit();
                sendparam.setSummary(getResources().getStringArray(R.array.timeinterval)[0]);
            }
            sendparam.setEnabled(true);
        } else if (id.equals(getString(R.string.pref_sndtype_length))) {
            sendparam.setEntries(R.array.lengthinterval);
            // Entries and values are the same array, so the stored value equals the label shown.
            sendparam.setEntryValues(R.array.lengthinterval);
            if (!need_reload && sendparam.getEntry() != "") {
                editor.putString(getString(R.string.pref_sendparam), sendparam.getEntry().toString());
                sendparam.setSummary(sendparam.getEntry());
            } else {
                sendparam.setSummary("10000");
                editor.putString(getString(R.string.pref_sendparam), "10000");
            }
            editor.commit();
            sendparam.setEnabled(true);
        } else if (id.equals(getString(R.string.pref_sndtype_filesize))) {
            sendparam.setEntries(R.array.filesizeinterval);
            sendparam.setEntryValues(R.array.filesizeinterval);
            if (!need_reload && sendparam.getEntry() != "") {
                editor.putString(getString(R.string.pref_sendparam), sendparam.getEntry().toString());
                sendparam.setSummary(sendparam.getEntry());
            } else {
                sendparam.setSummary("30");
                editor.putString(getString(R.string.pref_sendparam), "30");
            }
            editor.commit();
            sendparam.setEnabled(true);
        } else if (id.equals(getString(R.string.pref_sndtype_byhands))) {
            sendparam.setEnabled(false);
        }
    }

    /**
     * Изменение значений предпочтений и вывод их значений в <b>Summary</b> параметров
     */

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The one listener for several preferences: it decides what to do from the preference key
        // and always accepts the change.
        String text = "";
        // Every key not excluded here gets the raw new value as its summary through a CharSequence
        // cast, so only string-valued preferences may reach that step. The excluded keys are
        // booleans or get their own summary text below.
        if (!preference.getKey().equals("pref_autostart_new") && !(preference.getKey().equals(getString(R.string.pref_in_passwd)))
                && !preference.getKey().equals("pref_external_gps") && !preference.getKey().equals("pref_notification_icon") &&
                !preference.getKey().equals("pref_log_mode") && !preference.getKey().equals("is_foreground")) {
            preference.setSummary((CharSequence) newValue);
        }
        // Changing the send type calls SetNetworkEntries with need_reload true, so the send
        // parameter is reset to that type's default.
        if (preference.getKey().equals(getString(R.string.pref_sendtype))) {
            SetNetworkEntries(newValue.toString(), true);
        }
        if (preference.getKey().equals(getString(R.string.pref_sendparam))) {
            // With time-based sending, the summary set above is replaced by the value converted
            // through Commons.ConvertTimeIntervalIS; other send types keep the raw value as
            // summary.
            if (preferences.getString(getString(R.string.pref_sendtype), "").equals(getString(R.string.pref_sndtype_time))) {
                text = newValue.toString();
                preference.setSummary(Commons.ConvertTimeIntervalIS(requireContext(), text));
            }
        }
        if (preference.getKey().equals("pref_autostart_new")) {
            // Same mapping as at startup; for example "0" shows the first boot_up_start entry.
            int start = Integer.valueOf(newValue.toString());
            text = translateAutostart(start);
            preference.setSummary(text);
        }
        if (preference.getKey().equals("pref_external_gps")) {
            // Only switching external GPS on shows the dialog. Because this method returns true,
            // the true value is stored first; Cancel then writes false through the shared editor
            // and unchecks the box, while the positive button just closes the dialog.
            if ((Boolean) newValue) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setTitle(getText(R.string.external_gps_alert_title).toString())
                        .setMessage(getText(R.string.external_gps_alert_message).toString())
                        .setCancelable(false)
                        .setNegativeButton(getString(com.lorvito.updater.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                editor.putBoolean("pref_external_gps", false);
                                editor.commit();
                                CheckBoxPreference check = (CheckBoxPreference) findPreference("pref_external_gps");
                                check.setChecked(false);
                                dialogInterface.cancel();
                            }
                        })
                        .setPositiveButton(getString(R.string.extermal_gps_on_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });

                builder.create().show();
            }
        }
        if (preference.getKey().equals("pref_log_mode")) {
            // Boolean.valueOf on the string form gives true only for "true", case ignored.
            Logger.setFileLogging(Boolean.valueOf(newValue.toString()));
        }
        if (preference.getKey().equals("is_foreground")) {
            // The new foreground setting is sent as a broadcast with action frgrnd_mode_intent and
            // boolean extra new_value; the value is stored because the method returns true.
            boolean is_foreground = Boolean.valueOf(newValue.toString());
            Intent intent = new Intent();
            intent.setAction("frgrnd_mode_intent");
            intent.putExtra("new_value", is_foreground);
            requireContext().sendBroadcast(intent);
        }
        // Returning true lets the preference store every new value, including the ones the GPS
        // dialog and extended-mode dialog later undo.
        return true;
    }

    /**
     * Marks the entry that matches the running API level by adding the my_version_os text to its
     * summary, and greys the others with #868686 on title, summary and icon. The ranges are:
     * Android 5 entry below 23, API 23 entry at exactly 23, Android 7 entry for 24–25, and Android
     * 8 entry for 26 and above. All four entries and their icons must exist in the XML, since they
     * are used without null checks.
     */
    @SuppressWarnings("deprecation")
    private void initBackgroundMode() {
        prefAndroid5 = findPreference("pref_api5");
        prefAndroid6 = findPreference("pref_api23");
        prefAndroid7 = findPreference("pref_a7_info");
        prefAndroid8 = findPreference("pref_a8_info");
        permissions = findPreference("pref_permissions");

        try {
            // Below API 23 the permissions entry is hidden; the click handler still checks the
            // version and shows a toast instead of opening the list.
            if (Build.VERSION.SDK_INT < 23) {
                permissions.setVisible(false);
            }
            permissions.setOnPreferenceClickListener(preference -> {
                if (Build.VERSION.SDK_INT >= 23) {
                    startActivity(new Intent(requireContext(), Activity_Permissions_List.class));
                } else {
                    CustomTools.ShowToast(requireContext(), getString(R.string.pref_not_api23));
                }
                return true;
            });
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        }

        if (Build.VERSION.SDK_INT >= 23) {
            // The colour span covers the whole text, from 0 to its length.
            SpannableString titile = new SpannableString(prefAndroid5.getTitle());
            titile.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, titile.length(), 0);
            prefAndroid5.setTitle(titile);
            // Unlike the Android 7 and 8 entries, the greyed summary here is replaced by a fixed
            // resource string instead of the current summary.
            SpannableString label = new SpannableString(getString(R.string.pref_api5_summary) + " ");
            label.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, label.length(), 0);
            prefAndroid5.setSummary(label);
            // SRC_ATOP tints the icon's drawable with the grey colour while keeping its shape.
            prefAndroid5.getIcon().setColorFilter(Color.parseColor("#868686"), PorterDuff.Mode.SRC_ATOP);
        } else {
            prefAndroid5.setSummary(getString(R.string.my_version_os) + "\n\n" + prefAndroid5.getSummary());
        }

        if (Build.VERSION.SDK_INT == 23) {
            prefAndroid6.setSummary(getString(R.string.my_version_os) + "\n\n" + prefAndroid6.getSummary());
        } else {
            SpannableString title = new SpannableString(prefAndroid6.getTitle());
            title.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, title.length(), 0);
            prefAndroid6.setTitle(title);
            // A greyed API 23 entry also gets its summary replaced by the fixed pref_api23_summary
            // string.
            SpannableString label = new SpannableString(getString(R.string.pref_api23_summary) + " ");
            label.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, label.length(), 0);
            prefAndroid6.setSummary(label);
            prefAndroid6.getIcon().setColorFilter(Color.parseColor("#868686"), PorterDuff.Mode.SRC_ATOP);
        }

        if (Build.VERSION.SDK_INT < 24 || Build.VERSION.SDK_INT >= 26) {
            SpannableString title = new SpannableString(prefAndroid7.getTitle());
            title.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, title.length(), 0);
            prefAndroid7.setTitle(title);
            // The Android 7 entry keeps its current summary text, only greyed, with a space
            // appended.
            SpannableString label = new SpannableString(prefAndroid7.getSummary() + " ");
            label.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, label.length(), 0);
            prefAndroid7.setSummary(label);
            prefAndroid7.getIcon().setColorFilter(Color.parseColor("#868686"), PorterDuff.Mode.SRC_ATOP);
        } else {
            prefAndroid7.setSummary(getString(R.string.my_version_os) + "\n\n" + prefAndroid7.getSummary());
        }

        prefAndroid8 = findPreference("pref_a8_info");
        if (Build.VERSION.SDK_INT < 26) {
            SpannableString title = new SpannableString(prefAndroid8.getTitle());
            title.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, title.length(), 0);
            prefAndroid8.setTitle(title);
            // As with Android 7, the existing summary is kept and only greyed.
            SpannableString label = new SpannableString(prefAndroid8.getSummary() + " ");
            label.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, label.length(), 0);
            prefAndroid8.setSummary(label);
            prefAndroid8.getIcon().setColorFilter(Color.parseColor("#868686"), PorterDuff.Mode.SRC_ATOP);
        } else {
            prefAndroid8.setSummary(getString(R.string.my_version_os) + "\n\n" + prefAndroid8.getSummary());
        }

        // The Android 5 entry switches the host to the MODE_A5 screen on any API level; on 23 and
        // above that screen shows its switch greyed and locked.
        prefAndroid5.setOnPreferenceClickListener(preference -> {
            SettingsScreen activity = (SettingsScreen) getActivity();
            if (activity != null)
                activity.startLoadActivity(SettingsScreen.MODE_A5);
            return true;
        });


        // The API 23 entry opens a separate activity instead of a screen inside this fragment.
        prefAndroid6.setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(requireContext(), Activity_Settings_API23.class));
            return true;
        });

        prefAndroid7.setOnPreferenceClickListener(preference -> {
            Intent inst = new Intent(requireContext(), Activity_Instructions.class);
            // The Android 7 and 8 entries open instruction pages from the app's assets, chosen by
            // the intstr_a7_file and intstr_a8_file strings.
            inst.putExtra("page", "file:///android_asset/" + getString(R.string.intstr_a7_file));
            startActivity(inst);
            return true;
        });

        prefAndroid8.setOnPreferenceClickListener(preference -> {
            Intent inst = new Intent(requireContext(), Activity_Instructions.class);
            inst.putExtra("page", "file:///android_asset/" + getString(R.string.intstr_a8_file));
            startActivity(inst);
            return true;
        });
    }


    /**
     * On API 23 and above the foreground switch is forced off, greyed, and given a click handler
     * instead of the change listener, so onPreferenceChange and its broadcast never run there.
     * Below 23, changes go through onPreferenceChange, which sends the broadcast.
     */
    private void initA5Prefs() {
        foreground_serv = (CheckBoxPreference) findPreference("is_foreground");
        if (Build.VERSION.SDK_INT >= 23) {
            foreground_serv.setChecked(false);
            SpannableString title = new SpannableString(foreground_serv.getTitle());
            title.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, title.length(), 0);
            foreground_serv.setTitle(title);
            SpannableString label = new SpannableString(getString(R.string.pref_is_foreground_hint) + " ");
            label.setSpan(new ForegroundColorSpan(Color.parseColor("#868686")), 0, label.length(), 0);
            foreground_serv.setSummary(label);
            foreground_serv.getIcon().setColorFilter(Color.parseColor("#868686"), PorterDuff.Mode.SRC_ATOP);
            foreground_serv.setOnPreferenceClickListener(preference -> {
                // The alert text includes the running Android release string.
                Commons.showAlertDialog(getActivity(), getString(R.string.api_warinig, Build.VERSION.RELEASE));
                // A click on a checkbox has already toggled it before this listener runs, so this
                // sets it back off.
                foreground_serv.setChecked(false);
                return true;
            });
        } else {
            try {
                foreground_serv.setOnPreferenceChangeListener(this);
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e,true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume, so it matches this fragment's mode when the user
        // comes back to it from another screen.
        SettingsScreen activity = (SettingsScreen) getActivity();
        if (activity != null)
            activity.setTitile(mode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The write permission is checked on every result, before the request code is looked at.
        boolean result = CustomTools.check_permission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the permission screen returns, the chooser opens only if write permission is now
        // held; otherwise a toast reports the error.
        if (requestCode == WRITE_REQUEST) {
            if (!result)
                CustomTools.ShowToast(requireContext(), getString(R.string.request_permission_write_map_error));
            else
                FileActivity.start(this, preferences.getString("prefs_app_folder", ""), CHOOSE_FOLDER_REQUEST, false);
        }
        // The chooser returns the picked path in the "folder" extra; a cancelled chooser or
        // missing extras are ignored.
        if (requestCode == CHOOSE_FOLDER_REQUEST && resultCode == Activity.RESULT_OK
                && data != null && data.getExtras() != null) {
            String oldAppFolder = preferences.getString("prefs_app_folder", "");
            String newAppFolder = data.getExtras().getString("folder");

            // Picking the same folder again changes nothing and shows no dialog.
            if (!oldAppFolder.equals(newAppFolder)) {
                new AlertDialog.Builder(requireActivity())
                        .setTitle(com.lorvito.updater.R.string.warning_title)
                        .setMessage(getString(R.string.app_folder_convert_message, newAppFolder))
                        .setPositiveButton(com.lorvito.updater.R.string.yes, (dialog, which) -> {
                            // Yes keeps the previous path under old_app_folder before saving the
                            // new one.
                            preferences.edit().putString("old_app_folder", oldAppFolder).commit();
                            preferences.edit().putString("prefs_app_folder", newAppFolder).commit();
                            app_folder.setSummary(preferences.getString("prefs_app_folder", ""));

                            Data.Builder builder = new Data.Builder();
                            // Input type 1 is the only data handed to ConvertWorker.
                            builder.putInt("type", 1);
                            // NOT_REQUIRED lets the job run without any network connection.
                            Constraints constraints = new Constraints.Builder()
                                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                                    .build();

                            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(ConvertWorker.class)
                                    .setConstraints(constraints)
                                    .setInputData(builder.build())
                                    .build();

                            // cancelAllWork cancels every request in the app's WorkManager, not
                            // only earlier conversions; it runs before enqueue, so the new request
                            // is not among those cancelled.
                            WorkManager.getInstance(requireContext())
                                    .cancelAllWork();
                            WorkManager.getInstance(requireContext())
                                    .enqueue(workRequest);
                        })
                        .setNegativeButton(R.string.no, null)
                        .setNeutralButton(R.string.cancel_and_create_button, (dialog, which) -> {
                            // The neutral button only saves the new folder: old_app_folder is not
                            // written and no ConvertWorker job is queued. No closes the dialog and
                            // changes nothing.
                            preferences.edit().putString("prefs_app_folder", newAppFolder).commit();
                            app_folder.setSummary(preferences.getString("prefs_app_folder", ""));
                        })
                        .show();
            }
        }
    }
}
