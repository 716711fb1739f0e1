/*
 * Checks the doze-mode brightness slider end to end: it builds the settings screen, reads the
 * slider row's view, and drives a drag through the preference's own SeekBar listener calls. The
 * order matters: start tracking, a change, then stop. While the finger is down, the settings
 * window itself takes the chosen brightness. After release, the window goes back to system
 * brightness and the value stays in default shared preferences, where a freshly created wake-up
 * screen reads it.
 */
package com.app.lgt.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.lgt.idle.Activity_EmptyScreen;
import com.app.lgt.idle.Activity_Settings_API23;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeekbarPreferenceTest {

    @Test
    public void storesTheBrightnessTheWakeUpScreenUses() {
        // Settings → Background work → Doze mode: the brightness slider with the stored value (default 0.1)
        Activity_Settings_API23 activity = Robolectric.buildActivity(Activity_Settings_API23.class).setup().get();
        @SuppressWarnings("deprecation")
        SeekbarPreference brightness = (SeekbarPreference) activity.findPreference("pref_brightness");
        // Inflates the preference's row with no recycled view, so the seekbar and value label can
        // be looked up directly.
        View view = brightness.getView(null, activity.getListView());
        SeekBar seekBar = view.findViewById(R.id.seekbar);
        TextView value = view.findViewById(R.id.brightness_val);
        // The stored 0.1 shows as progress 10, so the slider counts hundredths: progress 50 later
        // maps to "0.5".
        assertEquals(10, seekBar.getProgress());
        assertEquals("0.1", value.getText().toString());

        // the user drags the slider to the middle: the screen shows that brightness until the finger is lifted
        brightness.onStartTrackingTouch(seekBar);
        brightness.onProgressChanged(seekBar, 50, true);
        assertEquals("0.5", value.getText().toString());
        // During the drag the window's brightness override follows the slider fraction, here 50 /
        // 100 = 0.5.
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0f);
        brightness.onStopTrackingTouch(seekBar);
        // Lifting the finger returns the window to BRIGHTNESS_OVERRIDE_NONE, so the system
        // brightness applies again.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0f);

        assertEquals(0.5f, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getFloat("pref_brightness", 0f), 0f);
        // Only create() runs, so the wake-up screen must apply the stored brightness to its window
        // by the end of onCreate.
        Activity_EmptyScreen wakeUp = Robolectric.buildActivity(Activity_EmptyScreen.class).create().get();
        assertEquals(0.5f, wakeUp.getWindow().getAttributes().screenBrightness, 0f);
    }
}
