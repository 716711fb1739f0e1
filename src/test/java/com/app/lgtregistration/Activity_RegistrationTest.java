/*
 * Registers a new account through the registration form and confirms it with the code the platform
 * mails, which PlatformStandIn reads back from the platform log. reg_state in default preferences
 * marks the progress. The test waits until it reaches 2, then fills the code dialog. After
 * confirmation it expects reg_state 0, a finished screen, and finish_state 0 in the result intent.
 */
package com.app.lgtregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lib.customtools.PlatformStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Activity_RegistrationTest {

    @Test
    public void registersAndConfirmsWithTheMailedCode() throws Exception {
        PlatformStandIn.awaitUp();
        // A nanoTime suffix keeps the login unused, so the registration is never refused as a
        // duplicate.
        String login = "reg" + System.nanoTime();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Registration.class)
                .putExtra("app_ver", "1.0").putExtra("reg_hosting", false).putExtra("logo_caption", "").putExtra("app_theme", 0);
        // setup() brings the activity to resumed, so the form's views can be filled and clicked.
        Activity_Registration activity = Robolectric.buildActivity(Activity_Registration.class, intent).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        ((EditText) activity.findViewById(R.id.name_edit)).setText(login);
        ((EditText) activity.findViewById(R.id.password_edit)).setText("secret1");
        ((EditText) activity.findViewById(R.id.email_edit)).setText(login + "@mail.example");
        ((CheckBox) activity.findViewById(R.id.policy_check)).setChecked(true);
        activity.findViewById(R.id.btn_registr).performClick();
        // reg_state becomes 2 once the registration answer is handled, with the login already
        // stored and the code dialog shown.
        PlatformStandIn.idleUntil(() -> prefs.getInt("reg_state", -1) == 2);
        assertEquals(login, prefs.getString("pref_lgt_login", ""));

        // The code dialog is taken as the latest dialog, so no other dialog may open between the
        // registration answer and here.
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.edit_reg_code)).setText(PlatformStandIn.mailedCode("registration code", login));
        codeDialog.findViewById(R.id.btn_confirm).performClick();
        // The confirmation is answered asynchronously, so the looper is idled until the screen
        // finishes itself.
        PlatformStandIn.idleUntil(activity::isFinishing);

        // Confirmation resets reg_state to 0 and returns the result code 10003 with finish_state
        // 0.
        assertEquals(0, prefs.getInt("reg_state", -1));
        assertEquals(10003, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("finish_state", -1));
    }
}
