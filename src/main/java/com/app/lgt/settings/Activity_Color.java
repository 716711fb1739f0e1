/*
 * Lets the user pick a track colour and a width, then commits both to the default preferences on
 * save. The colour is split into a hue and saturation taken from the wheel and a brightness from 0
 * to 100 taken from the seek bar. The wheel's listener stores wheelColor, and any change to either
 * control rebuilds the colour in getTrackColor and paints the preview. setValues works the other
 * way: it splits a stored colour into a seek bar brightness and a full-brightness colour for the
 * wheel. The width runs from 1 to 30.
 */
package com.app.lgt.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

import top.defaults.colorpicker.ColorPickerView;

/**
 * Colour and width of the track on the map (prefs track_color, track_width; read by MapFragment and TrackEditViewModel).
 * The wheel gives hue and saturation, color_seekbar the brightness.
 */
public class Activity_Color extends AppCompatActivity {

    private static final String Tag = "LGTA_Activity_Color";
    /**
     * Used both when no width is stored and by the reset button; MAX_WIDTH bounds the width seek
     * bar.
     */
    private static final int DEFAULT_WIDTH = 10;
    private static final int MAX_WIDTH = 30;

    private SharedPreferences settings;
    private ColorPickerView colorPicker;
    private SeekBar colorSeekBar;
    private SeekBar widthSeekBar;
    private View pickedColor;
    private TextView widthText;
    /**
     * The last colour reported by the wheel; only its hue and saturation are used, because
     * getTrackColor replaces its brightness with the seek bar value.
     */
    private int wheelColor;

    @Override
    protected void attachBaseContext(Context base) {
        Logger.v(Tag, "OnAttach", false);
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        // install 'split' for context
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.color_params_layout);

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        ((TextView) findViewById(R.id.textView)).setText(R.string.track_color_title);
        ((TextView) findViewById(R.id.hintLabel)).setText(R.string.track_color_hint);
        colorPicker = findViewById(R.id.colorPicker);
        colorSeekBar = findViewById(R.id.color_seekbar);
        widthSeekBar = findViewById(R.id.widthSeekBar);
        pickedColor = findViewById(R.id.pickedColor);
        widthText = findViewById(R.id.point_text);

        // Brightness is held as a percent, so progress p becomes an HSV value of p/100.
        colorSeekBar.setMax(100);
        // The bar can reach 0, but getTrackWidth raises that to 1.
        widthSeekBar.setMax(MAX_WIDTH);

        colorPicker.subscribe((color, fromUser, shouldPropagate) -> {
            wheelColor = color;
            showColor();
        });
        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                widthText.setText(getString(R.string.track_width_text, getTrackWidth()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Falls back to R.color.color1 and width 10 when the prefs have never been saved.
        setValues(settings.getInt("track_color", ContextCompat.getColor(this, R.color.color1)),
                settings.getInt("track_width", DEFAULT_WIDTH));

        Button resetButton = findViewById(R.id.resetButton);
        resetButton.setText(R.string.track_color_reset);
        resetButton.setOnClickListener(v -> setValues(ContextCompat.getColor(this, R.color.color1), DEFAULT_WIDTH));

        Button saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(v -> {
            settings.edit()
                    .putInt("track_color", getTrackColor())
                    .putInt("track_width", getTrackWidth())
                    .commit();
            Logger.v(Tag, "Track color " + Integer.toHexString(getTrackColor()) + ", width " + getTrackWidth(), false);
            finish();
        });
    }

    private void setValues(int color, int width) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Example: a stored colour with brightness 0.6 sets the bar to 60, and the wheel gets the
        // same hue and saturation at brightness 1.
        colorSeekBar.setProgress(Math.round(hsv[2] * 100));
        colorPicker.setInitialColor(Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f}));
        widthSeekBar.setProgress(width);
        widthText.setText(getString(R.string.track_width_text, getTrackWidth()));
    }

    // the wheel colour at the brightness of color_seekbar
    private int getTrackColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(wheelColor, hsv);
        // Example: a pure red wheel colour with progress 50 gives HSV (0, 1, 0.5), a dark red.
        hsv[2] = colorSeekBar.getProgress() / 100f;
        return Color.HSVToColor(hsv);
    }

    private int getTrackWidth() {
        // A width of 0 is never returned or stored: progress 0 yields 1.
        return Math.max(1, widthSeekBar.getProgress());
    }

    private void showColor() {
        pickedColor.setBackgroundColor(getTrackColor());
    }
}
