/*
 * Seeds the preferences with an update the check found, opens the changes list through the update
 * settings, and checks that it shows the installed version followed by the new one.
 */
package com.app.lgt.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Activity_VersionsListTest {

    @Test
    public void showsTheInstalledVersionAndTheOneTheUpdateCheckFound() {
        // what CheckVersionThread stores when the server has a newer version
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("update_available", true)
                .putString("update_params", "2.9|https://example.org/lgt.apk|1000|29")
                .commit();

        // Settings → App update → "List of changes"
        Activity_Settings_UpdatePO updateSettings = Robolectric.buildActivity(Activity_Settings_UpdatePO.class).setup().get();
        @SuppressWarnings("deprecation")
        Preference changes = updateSettings.findPreference("pref_changes_list");
        // The listener starts Activity_VersionsList; its intent is taken from the shadow.
        changes.getOnPreferenceClickListener().onPreferenceClick(changes);
        Intent intent = shadowOf(updateSettings).getNextStartedActivity();

        Activity_VersionsList activity = Robolectric.buildActivity(Activity_VersionsList.class, intent).setup().get();
        ListAdapter versions = activity.getListAdapter();
        // Two entries: the installed version, then the one from update_params.
        assertEquals(2, versions.getCount());
        assertEquals("Version 2.8 (28)", versions.getItem(0));
        // Built from the first field "2.9" and the last field "29" of the pipe-separated
        // update_params.
        assertEquals("New version: 2.9 (29)", versions.getItem(1));
    }
}
