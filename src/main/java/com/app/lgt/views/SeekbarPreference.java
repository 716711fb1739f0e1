/*
 * Slider preference that turns a 0..100 SeekBar into a brightness value from 0.01 to 1, stores it
 * as a float and previews it on the host activity's window while the finger is down. setBrightness
 * and setText hold the value and label, and onBindView copies them into the views each time the
 * row is bound. Slider moves update the value, label and stored float together. set_activity must
 * be called before the user can touch the slider, because every preview goes through that
 * activity's window.
 */
package com.app.lgt.views;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.LiveGPSTracker.R;
import com.lib.logger.Logger;

/**
 * Screen brightness for the wake-up screen (pref_brightness, float 0.01..1, read by Activity_EmptyScreen), shown in
 * Activity_Settings_API23. While the slider moves, the settings screen itself shows the brightness.
 */
@SuppressWarnings("deprecation")
public class SeekbarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private static final String Tag = "LGTA_SeekbarPreference";

    /**
     * Default until setBrightness is called; it binds as progress 10.
     */
    private float brightness = 0.1f;
    private String text = "";
    private Activity activity;
    /**
     * Kept from the last bind so onProgressChanged can update the label without another view
     * lookup.
     */
    private TextView brightnessVal;

    public SeekbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.seekbar);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        // notifyChanged makes the list rebind the row, so onBindView shows the new value.
        notifyChanged();
    }

    public void setText(String text) {
        this.text = text;
        notifyChanged();
    }

    public void set_activity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = view.findViewById(R.id.seekbar);
        brightnessVal = view.findViewById(R.id.brightness_val);
        ((TextView) view.findViewById(R.id.brightness_test)).setText(R.string.pref_brightness_test);

        // The listener is detached while the stored value is pushed into the slider, so the
        // rebuild never reaches onProgressChanged.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(100);
        // For example, 0.35 becomes progress 35.
        seekBar.setProgress(Math.round(brightness * 100));
        seekBar.setOnSeekBarChangeListener(this);
        brightnessVal.setText(text);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled, so progress set by code neither stores nor previews
        // anything.
        if (!fromUser) return;
        // Progress 0 is raised to 1, so the lowest stored value is 0.01, and 100 gives 1.0.
        float value = Math.max(1, progress) / 100f;
        // A change listener can refuse the value, and then nothing is stored, shown or previewed.
        if (callChangeListener(value)) {
            brightness = value;
            text = String.valueOf(value);
            persistFloat(value);
            brightnessVal.setText(text);
            setWindowBrightness(value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        setWindowBrightness(brightness);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Logger.v(Tag, "pref_brightness = " + brightness, false);
        // BRIGHTNESS_OVERRIDE_NONE gives the window back to the system brightness once the finger
        // lifts.
        setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    /**
     * Changes only the host activity's window, not the system setting.
     */
    private void setWindowBrightness(float value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = value;
        activity.getWindow().setAttributes(lp);
    }
}
