/*
 * Drives the login screen against the platform that PlatformStandIn reaches over HTTPS. Before
 * each test, a fresh account is registered and confirmed through real requests, and the form is
 * opened with the extras the log-in button passes. A correct password finishes the screen and
 * stores the login, password and platform host in default preferences. A wrong one leaves the
 * screen open with an error under the password. A third path goes through registration, whose
 * result is faked, into the add-device screen. There it checks the tariff text and the refusal
 * dialog. Every wait runs the main looper until a condition holds, because the app's network
 * answers are delivered there.
 */
package com.app.lgtlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lgtregistration.R;
import com.google.android.material.textfield.TextInputLayout;
import com.lib.constants.Connection;
import com.lib.customtools.PlatformStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Activity_LoginFormTest {

    private String login;
    private Activity_LoginForm activity;

    @Before
    public void confirmedAccountAndLoginForm() throws Exception {
        // Blocks for up to 30 seconds until the proxy port from https.proxyPort accepts a socket,
        // so the first request does not fail on a cold start.
        PlatformStandIn.awaitUp();
        // A nanoTime suffix gives each test its own login, so accounts registered by earlier tests
        // never collide with this one.
        login = "user" + System.nanoTime();
        // Posts the registration, then posts the confirmation with the code read from the platform
        // log; either refusal fails the setup.
        PlatformStandIn.confirmedAccount(RuntimeEnvironment.getApplication(), login, "secret1");
        // as MainFragment's log-in button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_LoginForm.class)
                .putExtra("reg_not_confirm", false).putExtra("start_from_settings", true).putExtra("app_version", "1.0")
                .putExtra("app_prefix", "lgt").putExtra("device_reg", false).putExtra("reg_hosting", false)
                .putExtra("login_caption", "");
        // setup() runs the activity through create, start, resume and visible, so its views exist
        // for findViewById.
        activity = Robolectric.buildActivity(Activity_LoginForm.class, intent).setup().get();
    }

    /**
     * Fills the form and ticks the policy box before clicking, so the only thing left to decide
     * the outcome is the password.
     */
    private void signIn(String password) {
        ((EditText) activity.findViewById(R.id.name_edit)).setText(login);
        ((EditText) activity.findViewById(R.id.password_edit)).setText(password);
        ((CheckBox) activity.findViewById(R.id.policy_check)).setChecked(true);
        activity.findViewById(R.id.signin_button).performClick();
    }

    @Test
    public void logsInWithTheConfirmedAccount() throws Exception {
        signIn("secret1");
        // Polls every 50 ms while idling the main looper, and fails after 20 seconds if the screen
        // never finishes.
        PlatformStandIn.idleUntil(activity::isFinishing);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The result code the login screen hands back to its caller on success.
        assertEquals(10004, shadowOf(activity).getResultCode());
        assertEquals(login, prefs.getString("pref_lgt_login", ""));
        assertEquals("secret1", prefs.getString("pref_lgt_passwd", ""));
        assertEquals("platform.example", prefs.getString("m_platform", ""));
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        signIn("wrong");
        TextInputLayout passwordLayout = activity.findViewById(R.id.password_layout);
        // getError() stays null until the answer arrives, so the null check must come before the
        // length check.
        PlatformStandIn.idleUntil(() -> passwordLayout.getError() != null && passwordLayout.getError().length() != 0);

        // The expected text is whatever Connection maps the answer code "1002" to, so the test
        // follows the app's own wording.
        assertEquals(Connection.TranslateConfirmLoginCode(activity, "1002"), passwordLayout.getError().toString());
        assertFalse(activity.isFinishing());
        // A refused login writes nothing: the stored login keeps its empty default.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_lgt_login", ""));
    }

    @Test
    public void deviceScreenAfterTheRegistrationShowsTheTariffAndIsRefusedTheTracker() throws Exception {
        ((EditText) activity.findViewById(R.id.name_edit)).setText(login);
        ((EditText) activity.findViewById(R.id.password_edit)).setText("secret1");
        // Sign-up starts the registration screen; the next line takes that started intent and
        // answers it as if registration ended.
        activity.findViewById(R.id.signup_button).performClick();
        // the registration screen finishes as it does when its check answers checkimei 1104
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("finish_state", 0).putExtra("checkimei", 1104));
        // Handling that result starts AddDeviceActivity, and its intent carries whatever the
        // device screen needs.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), intent.getComponent().getClassName());
        AddDeviceActivity device = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();

        TextView message = device.findViewById(R.id.message);
        // The message the device screen should show once the tariff answer arrives, with an empty
        // first argument and zero prices.
        String tariff = device.getString(R.string.add_tracker_message1, "", "0.0 ", "0.0 ", "0.00 ", "0.0 ");
        // Waits for the tariff request to come back and fill the message, not just for the layout
        // to be drawn.
        PlatformStandIn.idleUntil(() -> message.getText().toString().equals(tariff));
        assertEquals("Example Platform", ((TextView) device.findViewById(R.id.server_spinner)).getText().toString());

        ((EditText) device.findViewById(R.id.name_edit)).setText("My phone");
        ((CheckBox) device.findViewById(R.id.law_check)).setChecked(true);
        // Sends the add-tracker request with a name and the law box ticked; the answer comes back
        // as a dialog.
        device.findViewById(R.id.add_button).performClick();
        PlatformStandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog refused = ShadowDialog.getLatestDialog();
        // The dialog text must equal Connection's text for parameter error 1018, and the screen
        // must stay open after the refusal.
        assertEquals(Connection.getTparamError(device, 1018),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertFalse(device.isFinishing());
    }
}
