/*
 * A screen that shows the stored coordinates and their time and opens the SMS app with them as the
 * message text. showCoords rebuilds the text, the table and the send button state from prefs. It
 * runs on create, on resume and, while the screen is in front, whenever lat or lon changes. The
 * WaitFor*Services are told about resume and pause by broadcasts.
 */
package com.app.LiveGPSTracker.app;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.lgt.permissions.PermissionActivity;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

import java.util.ArrayList;

/**
 * Sends the last coordinates (prefs lat/lon/lostsignaltime, written by WaitForGPSService and WaitForCoordsService) by SMS
 * through the SMS app. While it is in front the WaitFor*Services raise no notification (SMSSENDER_RESUME/SMSSENDER_PAUSED).
 */
public class SMSSender extends AppCompatActivity {

    private static final String Tag = "LGT_SMSSender";

    private SharedPreferences settings;
    private TextView paramsText;
    private ListView smsList;
    private Button sendBtn;

    /**
     * SharedPreferences holds its listeners weakly, so this field keeps the listener alive. It is
     * registered only between onResume and onPause.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener coordsListener = (prefs, key) -> {
        if ("lat".equals(key) || "lon".equals(key)) showCoords();
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        Logger.v(Tag, "OnAttach", false);
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.sms);

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        ((TextView) findViewById(R.id.tarif_text)).setText(R.string.sms_tarif_text);
        paramsText = findViewById(R.id.params_sms);
        smsList = findViewById(R.id.sms_listView);
        sendBtn = findViewById(R.id.btn_send);
        sendBtn.setText(R.string.sms_send_button);

        sendBtn.setOnClickListener(v -> {
            // An "smsto:" URI with no number lets the user pick the recipient in the SMS app, and
            // sms_body prefills the message.
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            sms.putExtra("sms_body", getSmsText());
            startActivity(sms);
        });

        ImageButton findGpsBtn = findViewById(R.id.btn_findgps);
        findGpsBtn.setOnClickListener(v -> {
            // WaitForGPSService is started only when PermissionActivity.start returns false.
            if (!PermissionActivity.start(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                startService(new Intent(this, WaitForGPSService.class));
            }
        });

        ImageButton helpBtn = findViewById(R.id.btn_help);
        helpBtn.setOnClickListener(v -> showHelp());

        showCoords();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendBroadcast(new Intent(WaitForCoordsService.SMSSENDER_RESUME));
        settings.registerOnSharedPreferenceChangeListener(coordsListener);
        // Prefs may have changed while the listener was unregistered during a pause, so the view
        // is refreshed here.
        showCoords();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so a paused screen is not
        // redrawn.
        settings.unregisterOnSharedPreferenceChangeListener(coordsListener);
        sendBroadcast(new Intent(WaitForCoordsService.SMSSENDER_PAUSED));
    }

    private String getSmsText() {
        return getString(R.string.wtcoordsrv_notification_message) + " "
                + settings.getString("lat", "") + "; " + settings.getString("lon", "");
    }

    private void showCoords() {
        // Only lat is checked, so an empty lat means no coordinates whatever lon holds.
        boolean isCoords = !settings.getString("lat", "").equals("");
        ArrayList<String[]> rows = new ArrayList<>();
        if (isCoords) {
            long time = settings.getLong("lostsignaltime", 0);
            rows.add(new String[]{getString(R.string.wtcoordsrv_notification_message),
                    settings.getString("lat", "") + "; " + settings.getString("lon", "")});
            rows.add(new String[]{getString(R.string.time_label),
                    TravelManager.getNormalDate(time / 1000) + " " + TravelManager.getTime(time)});
        }
        paramsText.setText(isCoords ? getSmsText() : "");
        // Without coordinates, the button cannot send a message with an empty lat and lon.
        sendBtn.setEnabled(isCoords);

        // Each row is a two-element array holding the label at 0 and the value at 1. super.getView
        // first writes the array's toString into R.id.label, and the two lines below overwrite it.
        smsList.setAdapter(new ArrayAdapter<String[]>(this, R.layout.smslistrow, R.id.label, rows) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.label)).setText(getItem(position)[0]);
                ((TextView) row.findViewById(R.id.value)).setText(getItem(position)[1]);
                return row;
            }
        });
    }

    private void showHelp() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.smshelp);
        ((TextView) dialog.findViewById(R.id.sms_help_basic_text)).setText(R.string.sms_help_text);
        // The back button only closes the dialog, and the activity stays as it was.
        dialog.findViewById(R.id.btn_back).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
