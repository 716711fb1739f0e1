/*
 * Drives Activity_PreModesList against the premodes stored in the database. It checks that the
 * four defaults are listed in order, and that opening one hands its values to
 * Activity_PreModesEdit through the default SharedPreferences. It also checks that the edit result
 * saves and reloads them. Other tests cover creating a user mode, deleting only the user's own
 * modes, and an import whose premodes object is empty.
 */
package com.app.lgt.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Activity_PreModesListTest {

    private static final int EDIT_RESULT = 10006; // Activity_PreModesEdit on back

    @Test
    public void listsTheDefaultPremodesAndSavesTheEditedOne() {
        // App_Application seeded table_premodes on the first run; Settings → "Predefined modes" opens the list
        Activity_PreModesList activity = Robolectric.buildActivity(Activity_PreModesList.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_PreModesList.class)).setup().get();
        ListView list = activity.getListView();
        assertEquals(Arrays.asList("Car", "Bicycle", "Walking", "Running"), names(list));

        // "Walking" opens in Activity_PreModesEdit as a default mode, its values in the prefs
        list.performItemClick(null, 3, list.getItemIdAtPosition(3));
        // names() skips one header row, so position 3 is Walking, the third name, as the prefs
        // check confirms.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_PreModesEdit.class.getName(), edit.getComponent().getClassName());
        // The flag arrives as the string "1" for a default mode.
        assertEquals("1", edit.getStringExtra("premode_isdefault"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("Walking", prefs.getString("pref_premode_name", ""));
        assertEquals("3", prefs.getString("pref_premode_speed", ""));

        // Acts as the edit screen changing the speed before it returns. The second click reads 4
        // back only if the result saved it to the table, since the click loads the prefs from the
        // row again.
        prefs.edit().putString("pref_premode_speed", "4").commit();
        shadowOf(activity).receiveResult(edit, EDIT_RESULT, new Intent());
        list.performItemClick(null, 3, list.getItemIdAtPosition(3));
        assertEquals("4", prefs.getString("pref_premode_speed", ""));
    }

    @Test
    public void createsAModeAndDeletesOnlyTheCreatedOnes() {
        Activity_PreModesList activity = Robolectric.buildActivity(Activity_PreModesList.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_PreModesList.class)).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        // with no modes of the user's own, "delete" has nothing to delete
        activity.findViewById(R.id.delete_all).performClick();
        // With only default rows, delete shows the empty toast and no dialog.
        assertEquals(activity.getString(R.string.premodes_deleteall_empty), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_premode_crate).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // A new mode is flagged "0", and its name pref is written as "". The "x" default shows the
        // key is present, not missing.
        assertEquals("0", edit.getStringExtra("premode_isdefault"));
        assertEquals("", prefs.getString("pref_premode_name", "x"));
        prefs.edit().putString("pref_premode_name", "Skiing").commit();
        // Returning the result appends Skiing after the four defaults.
        shadowOf(activity).receiveResult(edit, EDIT_RESULT, new Intent());
        assertEquals(Arrays.asList("Car", "Bicycle", "Walking", "Running", "Skiing"), names(activity.getListView()));

        activity.findViewById(R.id.delete_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm button posted to the main thread before the list is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Car", "Bicycle", "Walking", "Running"), names(activity.getListView()));
    }

    @Test
    public void anImportWithoutPremodesKeepsTheSavedOnes() {
        // An empty premodes object must leave the table as it was, so the four defaults are still
        // listed below.
        new SettingsImport(RuntimeEnvironment.getApplication()).importSettings("{\"premodes\":{}}",
                false, false, false, false, false, false, true);

        Activity_PreModesList activity = Robolectric.buildActivity(Activity_PreModesList.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_PreModesList.class)).setup().get();
        assertEquals(Arrays.asList("Car", "Bicycle", "Walking", "Running"), names(activity.getListView()));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Starts after the header rows, and reads each row's text from android.R.id.text1.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        return names;
    }
}
