/*
 * Builds the default settings as a single JSON text by string concatenation, filling in the app
 * folder and the localized preset names from the given context.
 */
package com.app.lgt.settings;

import android.content.Context;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;

public class DefaultSettings {

    /**
     * Values are inserted without escaping, so the text parses as JSON only while the app path and
     * the four preset names contain no double quote or backslash.
     */
    public static String getDefaultSettings(Context context){
        // Types differ by key. autostart, brightness, screen_on_time and modes are JSON strings;
        // notification, techlog, wakeup and the gpssettings and update_po flags are booleans;
        // fixfotopoint and every preset field except name are numbers. Readers must use getters
        // that match these types. Credentials and settings_password start empty. premodes_array
        // holds four presets in a fixed order, named by premode_auto, premode_man, premode_manrun
        // and premode_bike.
        String result = "{" +
                "\"authorization\":{" +
                    "\"login\":\"" + "" + "\"," +
                    "\"password\":\"" + "" + "\"" +
                "}," +
                "\"commons\":{" +
                    "\"settings_password\":\"" + "" + "\"," +
                    "\"notification\":" + String.valueOf(true) + "," +
                    "\"techlog\":" + String.valueOf(false) + "," +
                    "\"autostart\":\"" + "1" + "\"" +
                "}," +
                "\"appfolder\":\"" + Commons.getAppPath(context) + "\"," +
                "\"a6settings\":{" +
                    "\"wakeup\":" + String.valueOf(false) + "," +
                    "\"brightness\":\"" + "0.1" + "\"," +
                    "\"screen_on_time\":\"" + "0.5" + "\"," +
                    "\"modes\":\"0\"" +
                "}," +
                "\"gpssettings\":{" +
                    "\"foreground\":" + String.valueOf(false) + "," +
                    "\"extgps\":" + String.valueOf(false) + "," +
                    "\"fixfotopoint\":" + "2" + "," +
                    "\"dublefoto\":" + String.valueOf(false) +
                "}," +
                "\"update_po\": {" +
                    "\"indicator\": " + String.valueOf(true) + "," +
                    "\"check_updates\": " + String.valueOf(true) +
                "}," +
                "\"premodes\":{" +
                    "\"premodes_array\":[{" +
                        "\"name\":\"" + context.getString(R.string.premode_auto) + "\"," +
                        "\"angle\":" + "5" + "," +
                        "\"acceleration\":" + "1" + "," +
                        "\"speed\":" + "15" + "," +
                        "\"time\":" + "40" + "," +
                        "\"length\": " + "1000" +
                    "},{" +
                        "\"name\":\"" + context.getString(R.string.premode_man) + "\"," +
                        "\"angle\":" + "3" + "," +
                        "\"acceleration\":" + "1" + "," +
                        "\"speed\":" + "3" + "," +
                        "\"time\":" + "10" + "," +
                        "\"length\": " + "50" +
                    "},{" +
                        "\"name\":\"" + context.getString(R.string.premode_manrun) + "\"," +
                        "\"angle\":" + "3" + "," +
                        "\"acceleration\":" + "1" + "," +
                        "\"speed\":" + "200" + "," +
                        "\"time\":" + "120" + "," +
                        "\"length\": " + "50000" +
                    "},{" +
                        "\"name\":\"" + context.getString(R.string.premode_bike) + "\"," +
                        "\"angle\":" + "3" + "," +
                        "\"acceleration\":" + "1" + "," +
                        "\"speed\":" + "5" + "," +
                        "\"time\":" + "20" + "," +
                        "\"length\": " + "500" +
                    "}]" +
                "}" +
            "}";

        // A new string is built on each call, so the preset names follow the current locale of the
        // context passed in.
        return result;

    }

}
