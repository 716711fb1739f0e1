/*
 * Settings screen for the idle wake-up feature, built from the api23_settings XML. Its toolbar is
 * hosted through an AppCompatDelegate on top of the plain PreferenceActivity. onCreate adds the
 * toolbar, pads the list so it starts below it, loads the preferences and wires each one by key.
 * Each preference lookup sits in its own NullPointerException catch, so a missing key is logged
 * and the others still get wired. onPreferenceChange accepts every change, so each new value is
 * saved.
 */
package com.app.lgt.idle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.app.lgt.settings.Activity_Instructions;
import com.app.lgt.views.SeekbarPreference;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

@SuppressLint({ "NewApi" })
public class Activity_Settings_API23 extends PreferenceActivity implements
		OnPreferenceChangeListener {
	private static final String Tag = "RTT_Activity_Settings_API23";
	private SharedPreferences settings;
	private TextView brightness_val;
	// Created lazily by getDelegate on first use and reused after that.
	private AppCompatDelegate mDelegate;
	private void setSupportActionBar(@Nullable Toolbar toolbar) {
		getDelegate().setSupportActionBar(toolbar);
	}
	
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle aSavedState) {
		super.onCreate(aSavedState);
		Commons.initLocale(this);
		// The toolbar layout is inflated into the content view, so it sits over the preference
		// list rather than replacing it.
		getLayoutInflater().inflate(R.layout.toolbar,(ViewGroup) findViewById(android.R.id.content));
        Toolbar toolbar = (Toolbar) findViewById(com.lorvito.updater.R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.pref_item_api23_title));
        toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
        // All three paddings start at 2 dp converted to pixels; only the top one is replaced
        // below.
        int sidePaddings = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics());
        int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics());
        int bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics());
        // Fallback for the top padding when the theme gives no action bar size.
        int default_val = (int)getResources().getDimension(R.dimen.app_toolbar_dimen);
        default_val = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, default_val, getResources().getDisplayMetrics());
        // When the theme defines actionBarSize, its dimension in pixels becomes the top padding,
        // so the first row is not hidden under the toolbar.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, new TypedValue(), true)) {
            getTheme().resolveAttribute(android.R.attr.actionBarSize, new TypedValue(), true);
            TypedValue typedValue = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
                topPadding = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            else
                topPadding = default_val;

        } else {
            topPadding = default_val;
        }
		getListView().setPadding(sidePaddings, topPadding, sidePaddings, bottomPadding);
		addPreferencesFromResource(R.xml.api23_settings);
		settings = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext());
		final CheckBoxPreference wake_up = (CheckBoxPreference) findPreference("pref_wakeup_device");
		try {
			// Waking the device is offered only on API 23 exactly. On any other version the box is
			// forced off, and a tap shows a warning naming the running release and unchecks it
			// again.
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M)
			{
				wake_up.setChecked(false);
				wake_up.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Commons.showAlertDialog(Activity_Settings_API23.this, getString(R.string.api_warinig,Build.VERSION.RELEASE));
						wake_up.setChecked(false);
						return true;
					}
				});
			}
			else
			{
				wake_up.setOnPreferenceChangeListener(this);
			}
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		Preference send_ss = findPreference("pref_write_settings_permission");
		try {
			send_ss.setOnPreferenceClickListener(new OnPreferenceClickListener() {
	
				@Override
				public boolean onPreferenceClick(Preference preference) {
                    // The manage-write-settings screen is opened only from API 23; below that only
                    // a toast is shown. The grant lets Activity_EmptyScreen write the system
                    // screen-off timeout without hitting its SecurityException path.
                    if (Build.VERSION.SDK_INT < 23)
					{
						CustomTools.ShowToast(Activity_Settings_API23.this, getString(R.string.pref_not_api23));
					}
					else {
						Intent intent = new Intent(
								Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:" + getPackageName()));
						startActivity(intent);
					}
					return true;
				}
			});
		}
		catch(NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		EditTextPreference time_screenon = (EditTextPreference) findPreference("pref_time_screenon");
		try {
			// The summary mirrors the stored seconds text, and onPreferenceChange keeps it current
			// after edits.
			time_screenon.setSummary(time_screenon.getText());
			time_screenon.setOnPreferenceChangeListener(this);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		SeekbarPreference brightness = (SeekbarPreference) findPreference("pref_brightness");
		try {
			// Same key and 0.1 default that Activity_EmptyScreen reads, so the slider starts at
			// the brightness the idle screen will use.
			float brightnessSet = settings.getFloat("pref_brightness", 0.1f);
			brightness.setBrightness(brightnessSet);
			brightness.setText(String.valueOf(brightnessSet));
			brightness.setOnPreferenceChangeListener(this);
			brightness.set_activity(Activity_Settings_API23.this);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
		Preference doze_info = findPreference("pref_doze_info");
		try {
			doze_info.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent myIntent = new Intent(Activity_Settings_API23.this,
							Activity_Instructions.class);
					// Activity_Instructions gets a file URL into the app's assets folder, with the
					// file name taken from a string resource.
					myIntent.putExtra("page", "file:///android_asset/"
							+ getString(R.string.intstr_a6_file));
					startActivity(myIntent);
					return true;
				}
			});
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, true);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object o) {

		// Returning true lets each change be saved. Only the screen-on time changes what is shown,
		// by setting its summary to the new text.
		if (preference.getKey().equals("pref_time_screenon")) {
			preference.setSummary((CharSequence) o);
		} else if (preference.getKey().equals("pref_brightness")) {

		} else if (preference.getKey().equals("pref_wakeup_device")) {
			boolean new_value = Boolean.valueOf(o.toString());
			
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
