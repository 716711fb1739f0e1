/*
 * Shows a preferences screen for checking program updates and opening a version history, with a
 * toolbar added through an AppCompat delegate. While the screen is in the foreground, the default
 * shared preference "update_activity" is true: onCreate and later onResume calls set it, and
 * onPause clears it. The is_oncreate flag keeps the first onResume from writing the value a second
 * time. A click on the check-update entry starts a CheckVersionThread with the installed version
 * code and two stored preferences, and a click on the changes entry opens Activity_VersionsList.
 */
package com.app.lgt.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lorvito.updater.CheckVersionThread;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class Activity_Settings_UpdatePO extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private static final String Tag = "LGTA_Activity_Settings_Update";

    private SharedPreferences settings;
    private SharedPreferences.Editor settings_editor;

    /**
     * True between onCreate and the first onResume; onResume reads it to skip one commit, since
     * onCreate has just written the same value.
     */
    private boolean is_oncreate = false;
    private AppCompatDelegate mDelegate;
    private void setSupportActionBar(Toolbar toolbar){
        getDelegate().setSupportActionBar(toolbar);
    }

    /**
     * PreferenceActivity has no AppCompat support, so a delegate is created on first use, with no
     * callback, and then reused; setSupportActionBar goes through it.
     */
    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }

    protected void attachBaseContext(Context base) {
        Logger.v(Tag, "OnAttach", false);

        // The base context is replaced by a locale-adjusted one before super is called, so
        // resources looked up later resolve in the chosen language.
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        // SplitCompat makes code and resources from installed split modules reachable from this
        // activity.
        SplitCompat.installActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Commons.initLocale(this);

        // The toolbar is inflated straight into the content frame, because a PreferenceActivity
        // sets no layout of its own; the list padding below keeps rows clear of it.
        getLayoutInflater().inflate(R.layout.toolbar, (ViewGroup) findViewById(android.R.id.content));

        Toolbar toolbar = (Toolbar) findViewById(com.lorvito.updater.R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(com.app.LiveGPSTracker.R.string.prefs_update_po_title));
        toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Side and bottom padding are 2dp each. The top padding falls back to the
        // app_toolbar_dimen value and is replaced by the theme's actionBarSize whenever the theme
        // defines one.
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        int padding_bot = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        int padding_top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int)getResources().getDimension(com.app.LiveGPSTracker.R.dimen.app_toolbar_dimen), getResources().getDisplayMetrics());
        final TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            padding_top = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        getListView().setPadding(padding, padding_top, padding, padding_bot);
        addPreferencesFromResource(com.app.LiveGPSTracker.R.xml.update_po);



        is_oncreate = true;
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // settings_editor is created only here, so onResume and onPause depend on onCreate having
        // run first, which the activity lifecycle ensures.
        settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        settings_editor.putBoolean("update_activity", true);
        settings_editor.commit();

        // If the key is absent from the XML, findPreference returns null; the NullPointerException
        // is caught and logged, and the screen is left without that action.
        Preference checkupdate = findPreference("pref_check_update");
        try {
            checkupdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Each click builds and starts a new thread. When unset, the folder defaults
                    // to an empty string and the notification flag defaults to false.
                    int v = CustomTools.get_version_code(Activity_Settings_UpdatePO.this);
                    String po_path = settings.getString("prefs_app_folder", "");
                    boolean po_indicator = settings.getBoolean("pref_update_notification", false);;

                    CheckVersionThread check_thread = new CheckVersionThread(getApplicationContext(), v, 0, false, po_path, po_indicator, 0);
                    check_thread.setParams("lgta");
                    check_thread.start();

                    return true;
                }
            });
        }
        catch(NullPointerException e){
            Logger.e(Tag, "", e, false);
        }

        // The same null handling applies here: a missing key only logs an error.
        Preference changes_list = findPreference("pref_changes_list");
        try {
            changes_list.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent changes_list_intent = new Intent(Activity_Settings_UpdatePO.this, Activity_VersionsList.class);
                    startActivity(changes_list_intent);

                    return true;
                }
            });
        }
        catch(NullPointerException e){
            Logger.e(Tag, "", e, false);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Always call the superclass so it can restore the view hierarchy state
        super.onRestoreInstanceState(savedInstanceState);

    }


    public void onResume(){
        super.onResume();
        Logger.i(Tag, "resume", false);

        // On any resume after the first, the flag is set back to true, undoing the false written
        // by onPause.
        if(!is_oncreate){
            settings_editor.putBoolean("update_activity", true);
            settings_editor.commit();
        }
        else{
            is_oncreate = false;
        }

    }

    public void onPause() {
        super.onPause();
        Logger.i(Tag, "pause", false);

        // commit writes synchronously, so the cleared flag is stored before the activity goes to
        // the background.
        settings_editor.putBoolean("update_activity", false);
        settings_editor.commit();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

}
