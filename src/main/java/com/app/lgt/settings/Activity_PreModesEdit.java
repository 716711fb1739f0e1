/*
 * Edits the fields of one preset mode through an XML preference screen. Each field shows its
 * current text as its summary, and the summary is refreshed whenever a new value is accepted. The
 * starting intent's "premode_isdefault" flag decides whether the name may be edited. Leaving with
 * the back key is refused while the name is empty; otherwise the activity reports result code
 * 10006 to its caller before closing.
 */
package com.app.lgt.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

@SuppressWarnings("deprecation")
public class Activity_PreModesEdit extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

	private static final String Tag = "LGTA_Activity_PreModesEdit";

	@Override
	protected void attachBaseContext(Context base) {
        Logger.v(Tag, "OnAttach", false);
	    super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        // install 'split' for context
        SplitCompat.installActivity(this);
	}

    @SuppressWarnings("unused")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        addPreferencesFromResource(R.xml.premodes_fields);

		// Every field follows the same pattern: seed the summary from the stored text, then
		// register this activity so later edits update it. If a preference is not found, the
		// NullPointerException is only logged.
		EditTextPreference name = (EditTextPreference) findPreference("pref_premode_name");
		try {
            name.setSummary(name.getText());
            name.setOnPreferenceChangeListener(this);
		} catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
		}
		if (getIntent() != null) {
			// "0" allows the name to be edited, and any other value disables the name field.
			if (getIntent().getStringExtra("premode_isdefault").equals("0")) {
				name.setEnabled(true);
			} else {
				name.setEnabled(false);
			}
		}
		
		EditTextPreference angle = (EditTextPreference) findPreference("pref_premode_angle");
		try {
			angle.setSummary(angle.getText());
			angle.setOnPreferenceChangeListener(this);
		} catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
		}
		
		EditTextPreference acceleration = (EditTextPreference) findPreference("pref_premode_acceleration");
		try {
			acceleration.setSummary(acceleration.getText());
			acceleration.setOnPreferenceChangeListener(this);
		} catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
		}
		
		EditTextPreference speed = (EditTextPreference) findPreference("pref_premode_speed");
		try {
			speed.setSummary(speed.getText());
			speed.setOnPreferenceChangeListener(this);
		} catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
		}
		
		EditTextPreference time = (EditTextPreference) findPreference("pref_premode_time");
		try {
			time.setSummary(time.getText());
			time.setOnPreferenceChangeListener(this);
		} catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
		}
		
		EditTextPreference length = (EditTextPreference) findPreference("pref_premode_length");
		try {
			length.setSummary(length.getText());
			length.setOnPreferenceChangeListener(this);
		} catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// EditTextPreference passes the new text as a String, which is shown directly as the
		// summary; returning true lets the preference store it.
		preference.setSummary((CharSequence) newValue);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.v(Tag, "onKeyDown", false);
        // On back, an empty name shows an error toast and returns false without calling super, so
        // the activity stays open. A non-empty name sets result code 10006 and lets the default
        // handling finish the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            EditTextPreference name = (EditTextPreference) findPreference("pref_premode_name");
            if (name.getText().equals("")) {
                CustomTools.ShowToast(getApplicationContext(), getString(R.string.prefs_premodes_error));
                return false;
            } else {
                setResult(10006, new Intent());
            }
        }
	    return super.onKeyDown(keyCode, event);
	}


}
