package com.app.lgtlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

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

@RunWith(RobolectricTestRunner.class)
public class Activity_LoginFormTest {

    private String login;
    private Activity_LoginForm activity;

    @Before
    public void confirmedAccountAndLoginForm() throws Exception {
        PlatformStandIn.awaitUp();
        login = "user" + System.nanoTime();
        PlatformStandIn.confirmedAccount(RuntimeEnvironment.getApplication(), login, "secret1");
        // as MainFragment's log-in button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_LoginForm.class)
                .putExtra("reg_not_confirm", false).putExtra("start_from_settings", true).putExtra("app_version", "1.0")
                .putExtra("app_prefix", "lgt").putExtra("device_reg", false).putExtra("reg_hosting", false)
                .putExtra("login_caption", "");
        activity = Robolectric.buildActivity(Activity_LoginForm.class, intent).setup().get();
    }

    private void signIn(String password) {
        ((EditText) activity.findViewById(R.id.name_edit)).setText(login);
        ((EditText) activity.findViewById(R.id.password_edit)).setText(password);
        ((CheckBox) activity.findViewById(R.id.policy_check)).setChecked(true);
        activity.findViewById(R.id.signin_button).performClick();
    }

    @Test
    public void logsInWithTheConfirmedAccount() throws Exception {
        signIn("secret1");
        PlatformStandIn.idleUntil(activity::isFinishing);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(10004, shadowOf(activity).getResultCode());
        assertEquals(login, prefs.getString("pref_lgt_login", ""));
        assertEquals("secret1", prefs.getString("pref_lgt_passwd", ""));
        assertEquals("platform.example", prefs.getString("m_platform", ""));
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        signIn("wrong");
        TextInputLayout passwordLayout = activity.findViewById(R.id.password_layout);
        PlatformStandIn.idleUntil(() -> passwordLayout.getError() != null && passwordLayout.getError().length() != 0);

        assertEquals(Connection.TranslateConfirmLoginCode(activity, "1002"), passwordLayout.getError().toString());
        assertFalse(activity.isFinishing());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_lgt_login", ""));
    }
}
