/*
 * Imports a JSON export of the app's settings into the default shared preferences and, for
 * tracking presets, into an SQLite table. load_from_file reads a file into a string and hands it
 * to importSettings, which parses it once and then passes the matching sub-object to a private
 * loader for each section whose flag is true. All loaders write through one editor created in the
 * constructor and commit after each key, so every value that parses is kept even when a
 * neighbouring key or section fails. JSON and parse errors are logged rather than returned to the
 * caller.
 */
package com.app.lgt.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.app.Commons;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsImport {
    private static final String Tag = "LGTA_SettingsImport";

    private Context context;
    private SharedPreferences settings;
    /**
     * One editor is shared by every loader; each put is followed by commit, which writes
     * synchronously, so a later failure never rolls back earlier keys.
     */
    private SharedPreferences.Editor editor;

    public SettingsImport(Context c) {
        this.context = c;
        settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = settings.edit();
    }

    /**
     * Each flag selects one top-level key: authorization, commons, appfolder, a6settings,
     * gpssettings, update_po and premodes, handled in that order. A section that is missing or is
     * not an object is logged and skipped, and the others still run.
     */
    public void importSettings(String settings_array, boolean isAuthorization, boolean isCommons, boolean isAppFolder, boolean isA6Settings, boolean isGPSSettings, boolean isUpdatePO, boolean isPreModes) {

        JSONObject json = null;
        try {
            json = new JSONObject(settings_array);
        } catch (JSONException e) {
            Logger.e(Tag, "", e, true);
            // Malformed JSON stops the import here, before any preference or table has been
            // touched.
            return;
        }

        if (isAuthorization) {
            try {
                loadAuthorization(json.getJSONObject("authorization"));
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }
        }

        if (isCommons) {
            try {
                loadCommons(json.getJSONObject("commons"));
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }
        }

        if (isAppFolder) {
            String appfolder = "";
            try {
                appfolder = json.getString("appfolder");
            } catch (JSONException e) {
                Logger.e(Tag, "appfolder", e, true);
            }

            // A missing appfolder key leaves the empty string, so either a missing or an empty
            // value falls back to Commons.getAppPath. Whenever the flag is set, prefs_app_folder
            // is therefore rewritten.
            if (appfolder == null || appfolder.equals(""))
                appfolder = Commons.getAppPath(context);

            editor.putString("prefs_app_folder", appfolder);
            editor.commit();
        }

        if (isA6Settings) {
            try {
                loadA6Settings(json.getJSONObject("a6settings"));
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }
        }

        if (isGPSSettings) {
            try {
                loadGPSSettings(json.getJSONObject("gpssettings"));
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }
        }

        if (isUpdatePO) {
            try {
                loadUpdatePO(json.getJSONObject("update_po"));
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }
        }

        if (isPreModes) {
            try {
                loadPremodes(json.getJSONObject("premodes"));
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }
        }
    }

    /**
     * Login and password are stored independently. If the password key is absent, the login that
     * was already committed still stays.
     */
    private void loadAuthorization(JSONObject jsonObject) {
        try {
            editor.putString("pref_lgt_login", jsonObject.getString("login"));//login
            editor.commit();
        } catch (JSONException e) {
            Logger.e(Tag, "", e, true);
        }

        try {
            editor.putString("pref_lgt_passwd", jsonObject.getString("password"));//password
            editor.commit();
        } catch (JSONException e) {
            Logger.e(Tag, "", e, true);
        }
    }

    /**
     * Each of the four keys has its own try block, so an absent key leaves that preference as it
     * was. Autostart is stored as a string, not a boolean.
     */
    private void loadCommons(JSONObject jsonObject) {
        try {
            editor.putString("prefs_setings_password", jsonObject.getString("settings_password"));//Пароль для сброса настроек
            editor.commit();
        } catch (JSONException e) {
            Logger.e(Tag, "settings_password", e, true);
        }

        try {
            editor.putBoolean("pref_notification_icon", jsonObject.getBoolean("notification"));//Пиктограмма в строке состояния
            editor.commit();
        } catch (JSONException e) {
            Logger.e(Tag, "notification", e, true);
        }

        try {
            editor.putBoolean("pref_log_mode", jsonObject.getBoolean("techlog"));//Технический лог
            editor.commit();
        } catch (JSONException e) {
            Logger.e(Tag, "techlog", e, true);
        }

        try {
                editor.putString("pref_autostart_new", jsonObject.getString("autostart"));//Запускать при включении
                editor.commit();

        } catch (JSONException e) {
            Logger.e(Tag, "autostart", e, true);
        }
    }

    private void loadA6Settings(JSONObject jsonObject) {
        // The whole section is ignored below API level 23 (Build.VERSION_CODES.M), and on those
        // devices the existing wake-up preferences stay unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                editor.putBoolean("pref_wakeup_device", jsonObject.getBoolean("wakeup"));
                editor.commit();
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }catch (NullPointerException e) {
                Logger.e(Tag, "", e, true);
            }

            try {
                // Brightness is read as a string, parsed, and then clamped to the range 0.01 to 1.
                // For example, "0" becomes 0.01, "1.5" becomes 1 and "0.4" stays 0.4. Text that is
                // not a number raises NumberFormatException, which leaves pref_brightness
                // untouched.
                float new_brightness = Float.valueOf(jsonObject.getString("brightness"));

                if(((double)new_brightness)<=0.0f){
                    new_brightness = 0.01f;
                }

                 if (new_brightness > 1f) {
                new_brightness = 1f;
                }

                editor.putFloat("pref_brightness", new_brightness);
                editor.commit();
            } catch (NumberFormatException e) {
                Logger.e(Tag, "", e, true);
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }catch (NullPointerException e) {
                Logger.e(Tag, "", e, true);
            }

            try {
                editor.putString("pref_time_screenon", jsonObject.getString("screen_on_time"));
                editor.commit();
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }catch (NullPointerException e) {
                Logger.e(Tag, "", e, true);
            }

            try {
                editor.putString("pref_wakeup_mode", jsonObject.getString("modes"));
                editor.commit();
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }catch (NullPointerException e) {
                Logger.e(Tag, "", e, true);
            }
        }
    }

    /**
     * Foreground, external GPS and photo-copy flags are stored as booleans, while fixfotopoint is
     * stored as a string. Each key succeeds or fails on its own.
     */
    private void loadGPSSettings(JSONObject jsonObject) {
        try {
            editor.putBoolean("is_foreground", jsonObject.getBoolean("foreground"));
            editor.commit();
        } catch (JSONException e) {
            Logger.e(Tag, "", e, true);
        }

        try {
            editor.putBoolean("pref_external_gps", jsonObject.getBoolean("extgps"));//" Использовать внешний GPS-модуль"
            editor.commit();
        } catch (JSONException e) {
            Logger.e(Tag, "extgps", e, true);
        }

        try {
            editor.putString("pref_fixpoints", jsonObject.getString("fixfotopoint"));//"Фиксация ключевых точек"
            editor.commit();
        } catch (JSONException e) {
            Logger.e(Tag, "", e, true);
        }

        try {
            editor.putBoolean("pref_copy_foto", jsonObject.getBoolean("dublefoto"));//"Делать копию каждого фото в SDCARD"
            editor.commit();
        } catch (JSONException e) {
            Logger.e(Tag, "dublefoto", e, true);
        }
    }

    /**
     * Reads two boolean flags: periodic update checks and the on-screen update indicator.
     */
    private void loadUpdatePO(JSONObject jsonObject) {
        try {
            editor.putBoolean("pref_auto_check_updates", jsonObject.getBoolean("check_updates"));//Периодически проверять на обновления
            editor.commit();
        } catch (JSONException e) {
            Logger.e(Tag, "", e, true);
        }catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        }

        try {
            editor.putBoolean("pref_update_notification", jsonObject.getBoolean("indicator"));//Индикатор на экране
            editor.commit();
        } catch (JSONException e) {
            Logger.e(Tag, "", e, true);
        }catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        }
    }

    private void loadPremodes(JSONObject jsonObject) {
        JSONArray array = new JSONArray();

        try {
            // If premodes_array is missing, the method returns before the table is dropped, so the
            // presets already stored survive a section that lacks the array.
            array = jsonObject.getJSONArray("premodes_array");
        } catch (JSONException e) {
            Logger.e(Tag, "", e, true);
            return;
        }

        // Dropping and recreating the table makes the import replace all stored presets rather
        // than merge with them. An empty array therefore leaves an empty table.
        SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS table_premodes");

        SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS table_premodes(" + " _id integer primary key autoincrement, "
                + "premode_name text not null," + "premode_angle integer not null," + "premode_acceleration integer not null," + "premode_speed integer not null,"
                + "premode_time integer not null," + "premode_length integer not null);");


        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject_i = null;
            try {
                jsonObject_i = array.getJSONObject(i);
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }

            String name = "";
            try {
                name = jsonObject_i.getString("name");
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }

            // Each numeric field starts at -1, so a missing or non-integer value fails the
            // positive check below and the entry is skipped.
            int angle = -1;
            try {
                angle = jsonObject_i.getInt("angle");
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }

            int acceleration = -1;
            try {
                acceleration = jsonObject_i.getInt("acceleration");
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }

            int speed = -1;
            try {
                speed = jsonObject_i.getInt("speed");
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }

            int premode_time = -1;
            try {
                premode_time = jsonObject_i.getInt("time");
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }

            int length = -1;
            try {
                length = jsonObject_i.getInt("length");
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }

            // only fully specified premodes are stored
            if(!name.equals("") &&  angle > 0 && acceleration > 0 && speed > 0 && premode_time > 0 && length > 0) {
                // Single quotes are doubled so that the name fits inside the quoted SQL literal;
                // for example, Bob's becomes Bob''s.
                String safe_name = name.replace("'", "''");
                // The numbers are written as quoted literals into integer columns. Because of
                // SQLite's type affinity, a value such as '30' is stored as the integer 30.
                SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO table_premodes (premode_name,premode_angle,premode_acceleration,premode_speed,premode_time,premode_length) VALUES ('" + safe_name + "','" + angle + "','" + acceleration + "','" + speed + "','" + premode_time + "','" + length + "')");
            }
        }
    }


    /**
     * Reads the whole file into a string and then imports it with the same section flags. If the
     * file cannot be read, the IOException is logged and nothing is imported.
     */
    public void load_from_file(String file_path, boolean isAuthorization, boolean isCommons, boolean isAppFolder, boolean isA6Settings, boolean isGPSSettings, boolean isUpdatePO, boolean isPreModes) {
        try {
            String settings_array = TrackTools.read_file_as_string(file_path);
            importSettings(settings_array, isAuthorization, isCommons, isAppFolder, isA6Settings, isGPSSettings, isUpdatePO, isPreModes);
        } catch (IOException e) {
            Logger.e(Tag, "", e, true);
        }
    }
}
