/*
 * Shows a screen whose header, message and button text can be overridden by intent extras. The
 * button opens the alarm settings through a launcher. When that returns, the activity finishes
 * with RESULT_OK and a "set_alarm" extra telling whether alarms are enabled at that moment. start
 * is the entry point and passes the three texts through a caller-supplied launcher.
 */
package com.lib.customtools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.lib.logger.Logger;

public class AlarmActivity extends AppCompatActivity {
    private final String Tag = this.getClass().getName();
    private TextView headerText, messageText;

    private Button nextButton;

    /**
     * The launcher is registered in a field initializer, so registration happens before the
     * activity starts, as the result API requires. The callback ignores the settings screen's
     * result code and asks CustomTools.isAlarmEnabled instead.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Intent newIntent = new Intent();
        newIntent.setPackage(this.getPackageName());
        newIntent.putExtra("set_alarm", CustomTools.isAlarmEnabled(this));
        this.setResult(RESULT_OK, newIntent);
        this.finish();
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(Tag, "onCreate", false);
        this.setContentView(R.layout.alarm_activity_layout);

        headerText = (TextView) this.findViewById(R.id.header);
        messageText = (TextView) this.findViewById(R.id.text);
        nextButton = (Button) this.findViewById(R.id.next_button);

        // Missing or empty extras leave the layout's default texts in place.
        if ((this.getIntent() != null) && (this.getIntent().getExtras() != null)) {
            if (this.getIntent().getExtras().containsKey("header")) {
                String string = this.getIntent().getExtras().getString("header", "");
                if (!string.isEmpty()) {
                    headerText.setText(string);
                }
            }

            if (this.getIntent().getExtras().containsKey("message")) {
                String string = this.getIntent().getExtras().getString("message", "");
                if (!string.isEmpty()) {
                    messageText.setText(string);
                }
            }
            if (this.getIntent().getExtras().containsKey("button")) {
                String string = this.getIntent().getExtras().getString("button", "");
                if (!string.isEmpty()) {
                    nextButton.setText(string);
                }
            }
        }
        nextButton.setOnClickListener(view -> CustomTools.startAlarmSettings(this, launcher));
        // 0 is RESULT_CANCELED, so leaving before the settings round-trip reports cancellation to
        // the caller.
        this.setResult(0);
    }

    public static void start(Context context, String title, String message, String button, ActivityResultLauncher<Intent> launcher) {
        // With a null launcher nothing is launched and no error is raised.
        if(launcher != null) {
            Intent resultIntent = new Intent(context, AlarmActivity.class);
            resultIntent.setPackage(context.getPackageName());
            resultIntent.putExtra("header",title);
            resultIntent.putExtra("message", message);
            resultIntent.putExtra("button", button);
            launcher.launch(resultIntent);
        }
    }
}
