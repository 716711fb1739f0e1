/*
 * Shows a plain list with one line for the installed version and, when an update has been
 * recorded, a second line for it. No layout is set, so ListActivity supplies its default list
 * view.
 */
package com.app.lgt.settings;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

import java.util.ArrayList;

/**
 * The app versions known on the device (Activity_Settings_UpdatePO → pref_changes_list): the installed one and the new one
 * that the last update check stored (prefs update_available, update_params = "versionName|apkUrl|size|versionCode").
 */
public class Activity_VersionsList extends ListActivity {

    private static final String Tag = "LGTA_Activity_VersionsList";

    @Override
    protected void attachBaseContext(Context base) {
        Logger.v(Tag, "OnAttach", false);
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        // install 'split' for context
        SplitCompat.installActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);

        ArrayList<String> versions = new ArrayList<>();
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Shows the name followed by the integer versionCode in brackets; this line is missing
            // if the package lookup fails.
            versions.add(getString(R.string.version_cap) + " " + pInfo.versionName + " (" + pInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(Tag, "", e, false);
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The pipe is escaped because split takes a regex; an unset pref gives a single empty
        // element, which fails the length check below.
        String[] update = settings.getString("update_params", "").split("\\|");
        // Only a four-part value is shown: "2.1|x|y|210" lists name 2.1 with code 210, while the
        // URL and size parts are not used here.
        if (settings.getBoolean("update_available", false) && update.length == 4) {
            versions.add(getString(R.string.new_version1) + " " + update[0] + " (" + update[3] + ")");
        }

        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, versions));
    }
}
