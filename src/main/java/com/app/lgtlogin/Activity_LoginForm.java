/*
 * Runs the sign-in screen: it reads launch options from intent extras and builds either a fresh
 * login form or, when started from settings with saved credentials, a read-only account view with
 * logout and account-deletion actions. Sign-in goes through loginConfirm, which either asks
 * DeviceViewModel for account data (PIN mode) or calls fullLoginConfirm to start
 * Connection.TaskLoginConfirmThread. That thread reports back through checkLoginProcessFinish,
 * which stores credentials in default SharedPreferences, opens the extra-code dialog, or puts
 * error codes onto the matching field. For package names containing realtimetracker, a device-ID
 * field and a follow-up account-info request decide between finishing and
 * AddDeviceRegistrationStep. The caller is answered with result code 10004 and an exit extra.
 */
package com.app.lgtlogin;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;

import com.app.lgtregistration.Activity_Registration;
import com.app.lgtregistration.R;
import com.app.restorepass.RestorePasswordActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.constants.Connection;
import com.lib.constants.ContextUtils;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CheckLoginTaskComplete so that each login thread started here can hand its raw reply
 * string back to checkLoginProcessFinish.
 */
public class Activity_LoginForm extends AppCompatActivity implements CheckLoginTaskComplete {

    private static final String Tag = "LoginForm";

    /**
     * Values of loginMode. The radio group on the first step of the realtimetracker flow chooses
     * one; PIN mode routes loginConfirm through DeviceViewModel and lets AddDeviceRegistrationStep
     * prefer mainPass.
     */
    public static final int LOGIN_FULL_MODE = 0;
    public static final int LOGIN_PIN_MODE = 1;
    public static final int LOGIN_REG_MODE = 2;

    /**
     * RESTORE_PASSWORD_REQUEST and ADD_TRACKER_REQUEST come back through onActivityResult.
     * IMEI_REQUEST is the permission request code that selectImeiDialog passes and
     * onRequestPermissionsResult checks.
     */
    private static final int RESTORE_PASSWORD_REQUEST = 5000;
    private static final int ADD_TRACKER_REQUEST = 5001;
    private static final int IMEI_REQUEST = 5002;

    /**
     * Both settings and settings_editor point at the default SharedPreferences. One editor is
     * shared by every handler, so values put on one path stay pending until the next commit or
     * apply on any path writes them.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor settings_editor;

    /**
     * Set true in onCreate and reset by the first onResume after it.
     */
    private boolean is_oncreate = false;
    /**
     * A value of 1 switches the logo, caption and login caption text to color_text; it is also
     * forwarded to the registration screen.
     */
    private int app_theme = 0;
    private String app_version, app_prefix;
    private boolean reg_hosting, device_reg, login_required;

    /**
     * Current text of the extra-code field. onSaveInstanceState saves it while the dialog is
     * showing, and setGoogleAuthCode puts it back after recreation.
     */
    private String authPass = "";
    private AlertDialog auth2Dialog;

    private int loginMode = LOGIN_FULL_MODE;
    /**
     * AddDeviceRegistrationStep sends this instead of the password field only in PIN mode and only
     * when it is not empty.
     */
    private String mainPass = "";

    private Button saveButton;
    private TextView restoreButton;
    private Button nextButton;
    private Button regButton;

    private FrameLayout registration_frame;
    private LinearLayoutCompat firstLayout;
    private LinearLayoutCompat fullLayout;
    private RelativeLayout logoFrame;

    private RadioGroup modeGroup;
    private RadioButton fullButton;
    private RadioButton pinButton;
    private RadioButton rButton;

    private Button delAccountButton;
    private TextView login_caption_view;

    private TextInputLayout loginLayout;
    private TextInputLayout passwordLayout;
    private TextInputEditText loginEdit;
    private TextInputEditText passwordEdit;
    private RelativeLayout imeiMainLayout;
    private TextInputLayout imeiLayout;
    private TextInputEditText imeiEdit;
    private ImageView imeiEditButton;

    private CheckBox policyCheck;

    private TextView logoText, logoCaption;
    private String reg_logo_caption;
    private ProgressDialog progressDialog;

    /**
     * Server for a new tracker. It starts as intent extra server_id (default 1), is replaced by
     * defaultserver from the account-info reply, and is then passed to AddDeviceActivity.
     */
    private int serverId = 1;

    /**
     * Supplies account data for PIN-mode sign-in; its LiveData is observed at the end of onCreate.
     */
    private DeviceViewModel viewModel;

    @Override
    protected void attachBaseContext(Context newBase){
        // Wraps the incoming context with the app locale before the activity uses it. SplitCompat
        // then makes code and resources of installed splits reachable from this activity.
        super.attachBaseContext(ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.app_name));
        Logger.v(Tag, "Locale type = " + Connection.getCurrentLocale(this), false);
        Connection.initLocale(this);
        setContentView(R.layout.login_form);
        Logger.i(Tag, "onCreate", false);

        viewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        policyCheck = (CheckBox) findViewById(R.id.policy_check);
        regButton = (Button) findViewById(R.id.signup_button);
        restoreButton = (TextView) findViewById(R.id.lost_paswword_button);
        logoFrame = (RelativeLayout) findViewById(R.id.logo_frame);
        passwordLayout = (TextInputLayout) findViewById(R.id.password_layout);
        loginLayout = (TextInputLayout) findViewById(R.id.name_layout);
        imeiMainLayout = (RelativeLayout) findViewById(R.id.imei_main_layout);
        imeiLayout = (TextInputLayout) findViewById(R.id.imei_layout);
        imeiEdit = (TextInputEditText) findViewById(R.id.imei_edit);
        imeiEditButton = (ImageView) findViewById(R.id.edit_imei_button);
        firstLayout = (LinearLayoutCompat) findViewById(R.id.first);
        fullLayout = (LinearLayoutCompat) findViewById(R.id.full);
        modeGroup = (RadioGroup) findViewById(R.id.radio_group);
        fullButton = (RadioButton) findViewById(R.id.full_button);
        pinButton = (RadioButton) findViewById(R.id.pin_button);
        rButton = (RadioButton) findViewById(R.id.reg_button);
        nextButton = (Button) findViewById(R.id.next_button);

        is_oncreate = true;

        // authPass is refilled here after recreation; onResume reopens the dialog while the
        // auth2_show flag is still set, and setGoogleAuthCode copies authPass into its field.
        if (savedInstanceState != null) {
            authPass = savedInstanceState.getString("auth");
        }

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The checkbox starts from the privacy_policy value that loginConfirm saves on each
        // attempt.
        policyCheck.setChecked(settings.getBoolean("privacy_policy", false));

        reg_hosting = false;
        device_reg = false;
        app_version = "";
        app_prefix = "";

        // serverId defaults to 1 when the extra is absent.
        if (getIntent() != null){
            serverId = getIntent().getIntExtra("server_id", 1);
        }

        // When getExtras returns null, each read below throws NullPointerException, which is
        // caught, so the field keeps its default: false, 0, or the empty strings set above. With
        // extras present but a key absent, getString returns null and overwrites that empty
        // default.
        Bundle extras = null;
        try {
            extras = getIntent().getExtras();
        }
        catch (NullPointerException ex){

        }

        boolean start_from_settings = false;
        boolean reg_not_confirm = false;

        try {
            app_theme = extras.getInt("app_theme");
        }
        catch (NullPointerException ex){

        }

        try {
            start_from_settings = extras.getBoolean("start_from_settings");
        }
        catch (NullPointerException ex){

        }

        try {
            reg_not_confirm = extras.getBoolean("reg_not_confirm");
        }
        catch (NullPointerException ex){

        }

        try {
            app_version = extras.getString("app_version");
        }
        catch (NullPointerException ex){

        }

        try {
            app_prefix = extras.getString("app_prefix");
        }
        catch (NullPointerException ex){

        }

        try {
            device_reg = extras.getBoolean("device_reg");
        }
        catch (NullPointerException ex){

        }

        try {
            reg_hosting = extras.getBoolean("reg_hosting");
        }
        catch (NullPointerException ex){

        }

        String login_caption = "";
        try {
            login_caption = extras.getString("login_caption");
        }
        catch (NullPointerException ex){

        }

        // login_required decides, in onBackPressed and fullLoginConfirm, whether the caller
        // receives exit=true instead of having stored credentials cleared.
        try {
            login_required = extras.getBoolean("login_required");
        }
        catch (NullPointerException ex){
            login_required = false;
        }

        try {
            reg_logo_caption = extras.getString("reg_logo_caption");
        }
        catch (NullPointerException ex){
            reg_logo_caption = "";
        }

        // Runs only when the caller reports an unconfirmed registration. The stored login and the
        // MD5 of the stored password are checked against the registration-confirm endpoint before
        // the form is used.
        if (reg_not_confirm){
            // The HTTPS request runs on a background thread; only the reply string crosses back to
            // the UI thread through runOnUiThread.
            Thread background = new Thread(() -> {
                String user_name = settings.getString("pref_lgt_login", "");
                String pass_md = CustomTools.getMD5String(settings.getString("pref_lgt_passwd", ""));
                Map<String, String> params = new HashMap<>();
                params.put("username", user_name);
                params.put("passmd", pass_md);

                String reg_confirm_result = HttpTools.get_https_post_response(this, WebApi.getRegConfirmPhpPath(getApplicationContext()), params);

                runOnUiThread(() -> {
                    // A null reply leaves the screen unchanged and shows no message.
                    if (reg_confirm_result != null) {
                        // A 1000 reply reopens the registration screen with event 2 and the same
                        // app_ver, reg_hosting, logo_caption and app_theme extras as the sign-up
                        // button; regLauncher then handles its result.
                        if (reg_confirm_result.equalsIgnoreCase("1000")) {
                            Intent registration_form_intent = new Intent(Activity_LoginForm.this, Activity_Registration.class);
                            registration_form_intent.putExtra("event", 2);
                            registration_form_intent.putExtra("app_ver", app_prefix + "_" + app_version);
                            registration_form_intent.putExtra("reg_hosting", reg_hosting);
                            registration_form_intent.putExtra("logo_caption", reg_logo_caption);
                            registration_form_intent.putExtra("app_theme", app_theme);
                            regLauncher.launch(registration_form_intent);
                        } else if (reg_confirm_result.equalsIgnoreCase("1001")){
                            SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            settings_editor.putInt("reg_state", 0);
                            settings_editor.commit();
                            if (device_reg){
                                AddDeviceRegistrationStep();
                            }
                            else {
                                finish();
                            }
                        }
                        else{
                            // Any other reply is translated and shown in a dialog. Closing it
                            // wipes the stored login and password and sets reg_state to -1.
                            View layout = View.inflate(this, R.layout.alert_message, null);

                            TextView text = (TextView) layout.findViewById(R.id.text_alert);
                            text.setText(Connection.TranslateCheckCodeConfirmation(Activity_LoginForm.this, reg_confirm_result));

                            if (!isFinishing()) {
                                MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(this);
                                adb.setView(layout);
                                adb.setTitle(getString(R.string.registration_alert_title));
                                adb.setNegativeButton(getString(R.string.close), (dialog, id) -> {
                                    settings_editor.putInt("reg_state", -1);
                                    settings_editor.putString("pref_lgt_login", "");
                                    settings_editor.putString("pref_lgt_passwd", "");
                                    settings_editor.commit();
                                    dialog.dismiss();

                                    // Relaunches this activity with reg_not_confirm set to false,
                                    // so the check does not run again.
                                    // overridePendingTransition(0, 0) swaps the two instances
                                    // without an animation.
                                    startActivity(getIntent().putExtra("reg_not_confirm", false));
                                    finish();
                                    overridePendingTransition(0, 0);
                                });
                                // BadTokenException is thrown when the window is already gone by
                                // the time the reply arrives; it is only printed.
                                try {
                                    adb.show();
                                }
                                catch (WindowManager.BadTokenException ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                });
            });

            background.start();
        }

        logoText = (TextView) findViewById(R.id.logo_text);
        // Characters at indices 5 to 7 of the logo name are drawn red. The name must be at least 8
        // characters long, or setSpan throws IndexOutOfBoundsException.
        String logoName = WebApi.getLogoName(Activity_LoginForm.this);
        Spannable spannable = new SpannableString(logoName);
        spannable.setSpan(new ForegroundColorSpan(Color.RED), 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logoText.setText(spannable , TextView.BufferType.SPANNABLE);

        logoCaption = (TextView) findViewById(R.id.logo_caption);
        // The caption is shown only when reg_logo_caption is non-null and non-empty; otherwise it
        // takes no space.
        if (reg_logo_caption != null && !reg_logo_caption.isEmpty()){
            logoCaption.setText(reg_logo_caption);
        }
        else
            logoCaption.setVisibility(View.GONE);

        if (app_theme == 1){
            logoText.setTextColor(getResources().getColor(R.color.color_text));
            logoCaption.setTextColor(getResources().getColor(R.color.color_text));
        }

        // Hosted registration hides the logo block completely.
        if (reg_hosting) logoFrame.setVisibility(View.GONE);

        saveButton = (Button) findViewById(R.id.signin_button);
        delAccountButton = (Button) findViewById(R.id.delete_account_button);

        // Without hosted registration, sign-in is possible only after the policy box is ticked.
        // With it, the box is hidden and pre-ticked, so the policy checks in the handlers below
        // always pass.
        if (!reg_hosting) {
            if (!policyCheck.isChecked()){
                saveButton.setEnabled(false);}
            else{
                saveButton.setEnabled(true);}

            // While the button reads quit_account, it stays enabled whatever the checkbox says;
            // otherwise its enabled state follows the box.
            policyCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (!saveButton.getText().toString().equals(getString(R.string.quit_account))) {
                    if (!isChecked)
                        saveButton.setEnabled(false);
                    else
                        saveButton.setEnabled(true);
                }
            });
        } else {
            policyCheck.setVisibility(View.GONE);
            policyCheck.setChecked(true);
        }

        String policy = WebApi.getPrivacyPolicyPath(this);
        String ofert = WebApi.getTermsPath(this);
        // The checkbox text is HTML built from the privacy-policy and terms paths.
        // LinkMovementMethod makes the links in it clickable.
        policyCheck.setText(Html.fromHtml(getString(R.string.policy_and_ofert_check_text, policy, ofert)));
        policyCheck.setMovementMethod(new LinkMovementMethod());

        loginEdit = (TextInputEditText) findViewById(R.id.name_edit);
        passwordEdit = (TextInputEditText) findViewById(R.id.password_edit);
        // The add-device frame is hidden by default and shown only in the account view when
        // device_reg is false.
        registration_frame = (FrameLayout) findViewById(R.id.empty_layout_add_device);
        registration_frame.setVisibility(View.GONE);

        login_caption_view = (TextView) findViewById(R.id.login_caption_view);
        login_caption_view.setText(login_caption);

        String old_login = settings.getString("pref_lgt_login", "");
        String old_pass = settings.getString("pref_lgt_passwd", "");
        // When both the stored login and password are empty, the normal form is used even if
        // start_from_settings was requested, for example after a logout.
        if (old_login.equals("") && old_pass.equals("")){
            start_from_settings = false;
        }

        // Only packages containing realtimetracker use the device-ID field. It is prefilled from
        // pref_imei and hidden in the account view.
        if (getPackageName().contains("realtimetracker")) {
            if (!start_from_settings)
                imeiMainLayout.setVisibility(View.VISIBLE);
            else
                imeiMainLayout.setVisibility(View.GONE);

            imeiEdit.setText(settings.getString("pref_imei", ""));
        }
        else {
            imeiMainLayout.setVisibility(View.GONE);
        }
        // Account view: the stored credentials are shown read-only and the main button becomes a
        // logout button.
        if (start_from_settings) {
            loginEdit.setText(old_login);
            passwordEdit.setText(old_pass);

            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Pressing Done on the keyboard calls loginConfirm directly when the policy is ticked.
            // This skips the empty-field and device-ID checks of the sign-in button, and
            // fullLoginConfirm treats empty fields as a logout.
            passwordEdit.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (policyCheck.isChecked()) {
                        loginConfirm();
                    }

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                }
                return false;
            });

            regButton.setVisibility(View.GONE);
            delAccountButton.setVisibility(View.VISIBLE);
            // The delete-account button is hidden when either account_deny or pin_enabled is
            // passed as true.
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("account_deny")
                    && getIntent().getExtras().getBoolean("account_deny", false))
                delAccountButton.setVisibility(View.GONE);
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("pin_enabled")
                    && getIntent().getExtras().getBoolean("pin_enabled", false))
                delAccountButton.setVisibility(View.GONE);

            // With the fields disabled and the label set to quit_account, saveButton's handler
            // takes its logout branch; that label is the only state telling the two roles apart.
            passwordLayout.setPasswordVisibilityToggleEnabled(false);
            loginEdit.setEnabled(false);
            passwordEdit.setEnabled(false);
            restoreButton.setVisibility(View.GONE);
            saveButton.setText(R.string.quit_account);
            saveButton.setEnabled(true);

            // device_reg hides the add-device frame; otherwise it is offered in the account view.
            if (device_reg) {
                registration_frame.setVisibility(View.GONE);
            }
            else {
                registration_frame.setVisibility(View.VISIBLE);
            }

            // Opens a fully expanded bottom sheet listing deletion reasons from
            // delete_account_variants, then mails the request to the support address.
            delAccountButton.setOnClickListener(v -> {

                BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Activity_LoginForm.this);

                bottomSheetDialog.setContentView(R.layout.delete_account_bottom_dialog_layout);
                BottomSheetBehavior<FrameLayout> behavior = bottomSheetDialog.getBehavior();

                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                Button send_button = (Button) bottomSheetDialog.findViewById(R.id.send_request_button);
                RadioGroup dlgRGrp = (RadioGroup) bottomSheetDialog.findViewById(R.id.delete_variant_radio_group);

                final String[] var_array = getResources().getStringArray(R.array.delete_account_variants);

                // Each radio button's id equals its index in var_array, so the checked id can
                // index the array directly.
                int id = 0;
                for (String name : var_array){
                    RadioButton rb = new RadioButton(this);
                    rb.setPadding(10, 10, 10, 10);
                    rb.setId(id);
                    rb.setText(name);
                    dlgRGrp.addView(rb);
                    ++id;
                }

                send_button.setOnClickListener(v1 -> {

                    int selectedId = dlgRGrp.getCheckedRadioButtonId();

                    // getCheckedRadioButtonId returns -1 when nothing is picked; in that case only
                    // a toast asks for a choice.
                    if (selectedId != -1){

                        String var_name = var_array[selectedId];

                        bottomSheetDialog.dismiss();

                        // del_account_send_time is written by delAccauntLauncher when the mail app
                        // returns and removed on logout; 0 means no request yet. The limit
                        // 86400000*3 equals 259,200,000 ms, which still fits in int.
                        long last_time = settings.getLong("del_account_send_time", 0);

                        // a request sent within the last three days is only repeated on demand
                        if (last_time == 0 || (System.currentTimeMillis() - last_time) > 86400000*3){

                            // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail
                            // apps. The body carries the stored login and the chosen reason.
                            Intent sendTo = new Intent(Intent.ACTION_SENDTO);
                            sendTo.setData(Uri.parse("mailto:"));
                            sendTo.putExtra(Intent.EXTRA_EMAIL, new String[]{WebApi.getSupportMail(this)});
                            sendTo.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.delete_account_title));
                            sendTo.putExtra(Intent.EXTRA_TEXT, getString(R.string.delete_account_message) + " - " + old_login + "\n" + getString(R.string.del_variant_title, var_name));

                            delAccauntLauncher.launch(sendTo);
                        }
                        else{
                            // Within the three-day window a warning is shown instead. Agreeing
                            // just closes it, while repeat_now sends the same mail anyway and
                            // restarts the window.
                            new MaterialAlertDialogBuilder(this)
                                    .setTitle(R.string.warning_title)
                                    .setMessage(R.string.delete_message_send_error)
                                    .setPositiveButton(R.string.i_agree_button, null)
                                    .setNegativeButton(R.string.repeat_now, (dialog, which) -> {
                                        Intent sendTo = new Intent(Intent.ACTION_SENDTO);
                                        sendTo.setData(Uri.parse("mailto:"));
                                        sendTo.putExtra(Intent.EXTRA_EMAIL, new String[]{WebApi.getSupportMail(this)});
                                        sendTo.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.delete_account_title));
                                        sendTo.putExtra(Intent.EXTRA_TEXT, getString(R.string.delete_account_message) + " - " + old_login + "\n" + getString(R.string.del_variant_title, var_name));

                                        delAccauntLauncher.launch(sendTo);
                                    })
                                    .show();
                        }
                    }
                    else
                        CustomTools.ShowToast(this, getString(R.string.select_variant));

                });

                bottomSheetDialog.show();
            });
        }
        else
        {
            // Sign-up opens registration with the app prefix and version joined by an underscore;
            // regLauncher decides what happens when it returns.
            regButton.setOnClickListener(v -> {
                Intent registration_form_intent = new Intent(Activity_LoginForm.this, Activity_Registration.class);
                registration_form_intent.putExtra("app_ver", app_prefix + "_" + app_version);
                registration_form_intent.putExtra("reg_hosting", reg_hosting);
                registration_form_intent.putExtra("logo_caption", reg_logo_caption);
                registration_form_intent.putExtra("app_theme", app_theme);
                regLauncher.launch(registration_form_intent);
            });

            delAccountButton.setVisibility(View.GONE);

            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Same Done-key shortcut as in the account view: it calls loginConfirm without the
            // sign-in button's field checks.
            passwordEdit.setOnEditorActionListener((v, actionId, event) -> {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    if (policyCheck.isChecked()) {
                        loginConfirm();
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                }
                return false;
            });

            // Tracker packages first show a mode chooser (firstLayout) and reveal the form
            // (fullLayout) only after Next.
            if (getPackageName().contains("realtimetracker")) {
                firstLayout.setVisibility(View.VISIBLE);
                fullLayout.setVisibility(View.GONE);

                // Only these three ids change loginMode; if nothing is picked it stays
                // LOGIN_FULL_MODE.
                modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
                    if (checkedId == R.id.full_button){
                        loginMode = LOGIN_FULL_MODE;
                    }
                    if (checkedId == R.id.pin_button){
                        loginMode = LOGIN_PIN_MODE;
                    }
                    if (checkedId == R.id.reg_button){
                        loginMode = LOGIN_REG_MODE;
                    }
                });

                // Full mode shows the form as is. PIN mode relabels the password hint and hides
                // sign-up and restore.
                nextButton.setOnClickListener(v -> {

                    if (loginMode == LOGIN_FULL_MODE){
                        firstLayout.setVisibility(View.GONE);
                        fullLayout.setVisibility(View.VISIBLE);
                    }
                    if (loginMode == LOGIN_PIN_MODE){
                        firstLayout.setVisibility(View.GONE);
                        fullLayout.setVisibility(View.VISIBLE);
                        TextInputLayout pass_layout = findViewById(R.id.password_layout);
                        pass_layout.setHint(getString(R.string.pin_pass_hint));
                        regButton.setVisibility(View.GONE);
                        restoreButton.setVisibility(View.GONE);
                    }
                    if (loginMode == LOGIN_REG_MODE){
                        firstLayout.setVisibility(View.GONE);
                        // callOnClick runs the sign-up listener set above. With loginMode at
                        // LOGIN_REG_MODE, regLauncher finishes this screen if registration returns
                        // without data.
                        regButton.callOnClick();
                    }
                });
            }
        }

        // The popup offers automatic detection (item 0) or manual entry (item 1) of the device ID.
        imeiEditButton.setOnClickListener(v -> {

            PopupMenu popupmenu = new PopupMenu(this, imeiEditButton);

            popupmenu.getMenu().add(0, 0, 0, getString(R.string.auto_imei));
            popupmenu.getMenu().add(0, 1, 0, getString(R.string.hand_imei));

            popupmenu.setOnMenuItemClickListener(item -> {

                if (item.getItemId() == 0) {

                    String imei = "";
                    // Up to M, the IMEI is read when READ_PHONE_STATE is granted, with ANDROID_ID
                    // as the fallback. Above M up to P, the choice dialog decides. Above P,
                    // ANDROID_ID is always used.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        if (CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                            imei = Connection.getImei(Activity_LoginForm.this);
                        } else {
                            imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        }
                    }
                    else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
                        // The dialog writes pref_imei itself, so the listener copies it into the
                        // field. Returning here skips the empty check below.
                        selectImeiDialog(this, () -> {
                            imeiEdit.setText(settings.getString("pref_imei", ""));
                            imeiEdit.setEnabled(false);
                        });

                        return true;
                    }
                    else {
                        imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    }

                    // An empty or null ID shows an error and opens the field for typing, with the
                    // cursor at its end.
                    if (imei != null && !imei.equals("")) {
                        imeiEdit.setText(imei);
                        imeiEdit.setEnabled(false);
                    } else {
                        imeiLayout.setError(getString(R.string.pref_imei_not_exist));
                        imeiLayout.setErrorEnabled(true);
                        imeiEdit.setEnabled(true);
                        imeiEdit.requestFocus();
                        imeiEdit.setSelection(imeiEdit.getText().toString().length());
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(imeiEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                else {
                    // Manual entry: the keyboard request is posted 100 ms later instead of being
                    // made at once, after the enable and focus change above.
                    imeiEdit.setEnabled(true);
                    imeiEdit.requestFocus();
                    imeiEdit.setSelection(imeiEdit.getText().toString().length());
                    final Handler h = new Handler();
                    h.postDelayed(new Runnable(){
                        @Override
                        public void run(){
                            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.showSoftInput(imeiEdit, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 100);
                }
                return true;
            });
            popupmenu.show();
        });

        // Any edit clears the error shown under the matching field; the same holds for the
        // password and device-ID watchers below.
        loginEdit.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                loginLayout.setError("");
                loginLayout.setErrorEnabled(false);
            }});

        passwordEdit.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                passwordLayout.setError("");
                passwordLayout.setErrorEnabled(false);
            }});

        imeiEdit.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                imeiLayout.setError("");
                imeiLayout.setErrorEnabled(false);
            }});

        // Done on the device-ID field also calls loginConfirm directly, without the sign-in
        // button's empty-field checks and without saving pref_imei.
        imeiEdit.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                if (policyCheck.isChecked()) {
                    loginConfirm();
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(imeiEdit.getWindowToken(), 0);
            }
            return false;
        });

        // The keyboard is hidden first. The button's label then decides between the sign-in branch
        // and the logout branch.
        saveButton.setOnClickListener(v -> {

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);

            if (!saveButton.getText().toString().equals(getString(R.string.quit_account))) {
                boolean canLogin = true;
                // Both empty checks run, so both errors can show at once. canLogin records only
                // the login result.
                if (loginEdit.getText().toString().trim().length() == 0){
                    loginLayout.setError(getString(R.string.field_required));
                    loginLayout.setErrorEnabled(true);
                    canLogin = false;
                }
                if (passwordEdit.getText().toString().trim().length() == 0){
                    passwordLayout.setError(getString(R.string.field_required));
                    passwordLayout.setErrorEnabled(true);
                }
                else if (canLogin){
                    if (policyCheck.isChecked()) {
                        // Tracker packages need a device ID. It is saved to pref_imei here because
                        // the account-info request in checkLoginProcessFinish reads it from there.
                        if (getPackageName().contains("realtimetracker")) {
                            if (imeiEdit.getText().toString().length() == 0) {
                                imeiLayout.setError(getString(R.string.field_required));
                                imeiLayout.setErrorEnabled(true);
                                return;
                            } else {
                                settings_editor.putString("pref_imei", imeiEdit.getText().toString()).commit();
                            }
                        }
                        loginConfirm();
                    }
                }
            }
            else{
                // Logout: clearing the fields makes fullLoginConfirm take its empty-field path.
                // The box is unticked first so loginConfirm stores privacy_policy as false.
                // loginConfirm returns early without a network connection, in which case only the
                // fields are cleared.
                loginEdit.setText("");
                passwordEdit.setText("");
                policyCheck.setChecked(false);
                settings_editor.remove("del_account_send_time").apply();
                loginConfirm();
            }
        });

        if (app_theme == 1){
            login_caption_view.setTextColor(this.getResources().getColor(R.color.color_text));
        }

        // The "caption" extra carries the reg_hosting boolean. The restored user and password
        // arrive in onActivityResult.
        restoreButton.setOnClickListener(v -> {
            Intent restoreIntent = new Intent(Activity_LoginForm.this, RestorePasswordActivity.class);
            restoreIntent.putExtra("caption", reg_hosting);
            startActivityForResult(restoreIntent, RESTORE_PASSWORD_REQUEST);
        });

        // Handles the PIN-mode reply from DeviceViewModel. The progress dialog opened by
        // loginConfirm is closed first.
        viewModel.getAccountData().observe(this, accountData -> {

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (accountData != null){

                // A 1000 result goes on to the full login only when the account has a PIN enabled;
                // otherwise a dialog refocuses the password field.
                if (accountData.getResult() == 1000) {
                    if (accountData.isPinEnabled()) {
                        fullLoginConfirm();
                    } else {
                        new MaterialAlertDialogBuilder(Activity_LoginForm.this)
                                .setTitle(R.string.error)
                                .setMessage(R.string.pin_code_required)
                                .setPositiveButton(R.string.ok, (dialog, which) -> {
                                    passwordEdit.requestFocus();
                                    passwordEdit.setSelection(old_pass.length());
                                })
                                .setNegativeButton(R.string.create_app_password, (dialog, which) -> {

                                })
                                .show();
                    }
                }
                else {
                    // `&&` binds tighter than `||`: 1001 goes to the login field only when the
                    // login is empty and to the password field only when the password is empty,
                    // while 1004 and 1002 go there unconditionally. 1103 and 1105 mark the
                    // device-ID field, and anything else becomes a toast.
                    String code = String.valueOf(accountData.getResult());

                    if (code.equalsIgnoreCase("1001") && loginEdit.getText().toString().trim().isEmpty() || code.equalsIgnoreCase("1004")){
                        loginLayout.setErrorEnabled(true);
                        loginLayout.setError(Connection.TranslateConfirmLoginCode(this, code));
                    }
                    else if (code.equalsIgnoreCase("1001") && passwordEdit.getText().toString().trim().isEmpty() || code.equalsIgnoreCase("1002")){
                        passwordLayout.setErrorEnabled(true);
                        passwordLayout.setError(Connection.TranslateConfirmLoginCode(this, code));
                    }
                    else if (code.equalsIgnoreCase("1103") || code.equalsIgnoreCase("1105")){
                        imeiLayout.setErrorEnabled(true);
                        imeiLayout.setError(Connection.TranslateConfirmLoginCode(this, code));
                    }
                    else
                        CustomTools.ShowToast(this, Connection.TranslateConfirmLoginCode(this, code));
                }
            }
        });
    }

    /**
     * Registered as a field initializer so it exists before the activity starts. Any return from
     * the mail app, sent or not, records the current time for the three-day limit.
     */
    private ActivityResultLauncher<Intent> delAccauntLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Logger.v(Tag, "Delete login request was sended to email.", true);
                settings_editor.putLong("del_account_send_time", System.currentTimeMillis()).apply();
            });

    /**
     * Shows a non-cancelable dialog asking for an extra code. Submitting it repeats the login with
     * that code, and checkLoginProcessFinish receives the reply.
     */
    private void setGoogleAuthCode(){

        // If the dialog is already showing, nothing happens, so repeated onResume calls never
        // stack copies.
        if (auth2Dialog != null && auth2Dialog.isShowing()){

        }
        else {

            MaterialAlertDialogBuilder auth2DlgBuilder = new MaterialAlertDialogBuilder(this);

            View auth2DlgView = getLayoutInflater().inflate(R.layout.google_auth_dialog_layout, null);
            auth2DlgBuilder.setView(auth2DlgView);
            auth2DlgBuilder.setCancelable(false);

            EditText authEdit = auth2DlgView.findViewById(R.id.password);
            TextView authApply = auth2DlgView.findViewById(R.id.apply_button);
            TextView authCancel = auth2DlgView.findViewById(R.id.cancel_button);

            auth2Dialog = auth2DlgBuilder.create();
            auth2Dialog.show();

            // The field is refilled after show. The enabling watcher is added later, so this
            // prefill does not change the apply button's state; apply still checks for empty text
            // itself.
            authEdit.setText(authPass);

            // Keeps authPass in sync with the field so onSaveInstanceState can save it.
            authEdit.addTextChangedListener(new TextWatcher(){

                @Override
                public void afterTextChanged(Editable arg0) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                    authPass = authEdit.getText().toString();
                }});

            // Cancel drops the auth2_show flag, so onResume will not reopen the dialog, and
            // forgets the typed code.
            authCancel.setOnClickListener(v -> {
                auth2Dialog.dismiss();
                settings_editor.remove("auth2_show").commit();
                authPass = "";
            });

            // Apply requires a non-blank code and a connection. The login thread is then built
            // with the code as third argument and the trimmed login and password.
            authApply.setOnClickListener(v -> {
                if (authEdit.getText().toString().trim().length() != 0){
                    if (CustomTools.haveNetworkConnection(this, Tag)) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        progressDialog = new ProgressDialog(Activity_LoginForm.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(getString(R.string.progress_auth));
                        progressDialog.show();

                        Connection.TaskLoginConfirmThread auth_background = new Connection.TaskLoginConfirmThread(this, true, authEdit.getText().toString());
                        auth_background.delegate = this;
                        auth_background.setParams(loginEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
                        auth_background.start();
                        // Dismissing and clearing auth2_show right after starting the thread means
                        // a new 1005 reply is what reopens the dialog.
                        auth2Dialog.dismiss();
                        settings_editor.remove("auth2_show").commit();
                        authPass = "";
                    }
                    else{
                        CustomTools.ShowToast(this, getString(R.string.no_inent_connection));
                    }
                }
            });

            authEdit.requestFocus();
            // Greys out and disables apply while the field is empty, and restores colorBtn once
            // text is present.
            authEdit.addTextChangedListener(new TextWatcher(){

                @Override
                public void afterTextChanged(Editable arg0) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                    if (s.length() == 0){
                        authApply.setEnabled(false);
                        authApply.setTextColor(Color.GRAY);
                    }
                    else{
                        authApply.setEnabled(true);
                        authApply.setTextColor(getResources().getColor(R.color.colorBtn));
                    }
                }});
        }
    }

    @Override
    public void onBackPressed(){
        // With login_required, the caller gets result 10004 with exit=true. In every case the
        // auth2_show flag is removed so the dialog does not come back.
        if (login_required){
            Intent intent = new Intent();
            intent.putExtra("exit", true);
            setResult(10004, intent);
        }
        settings_editor.remove("auth2_show").commit();
        super.onBackPressed();
    }

    /**
     * Handles the registration screen's return. A missing finish_state or checkimei reads as -1.
     */
    private ActivityResultLauncher<Intent> regLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

                if (result != null) {
                    Intent data = result.getData();
                    // Without result data, only realtimetracker packages in registration mode
                    // close this screen; otherwise the form stays.
                    if (data != null) {
                        int mode = result.getData().getIntExtra("finish_state", -1);
                        int check_code = result.getData().getIntExtra("checkimei", -1);

                        // finish_state 0 continues to adding a device when device_reg is set or
                        // checkimei is 1104, and otherwise closes. Any other state shows a toast
                        // and closes.
                        if (mode == 0) {
                            if (device_reg || check_code == 1104) {
                                AddDeviceRegistrationStep();
                            } else
                                finish();
                        } else {
                            CustomTools.ShowToast(this, getResources().getString(R.string.registration_not_finished));
                            finish();
                        }
                    } else if (getPackageName().contains("realtimetracker") && loginMode == LOGIN_REG_MODE)
                        finish();
                }
            });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.i(Tag, "onActivityResult", false);

        // Restored credentials replace the fields only when the login field is blank or already
        // holds the same user.
        if (requestCode == RESTORE_PASSWORD_REQUEST && resultCode == RESULT_OK && data != null){
            if (loginEdit.getText().toString().trim().length() == 0 || loginEdit.getText().toString().equals(data.getExtras().getString("user"))) {
                loginEdit.setText(data.getExtras().getString("user"));
                passwordEdit.setText(data.getExtras().getString("pass"));
            }
        }

        // Whatever the add-device screen returns, this screen answers 10004 with exit=false and
        // closes.
        if (requestCode == ADD_TRACKER_REQUEST){
            Intent intent = new Intent();
            intent.putExtra("exit", false);
            setResult(10004, intent);
            finish();
            finish();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }
    @Override
    public void onResume() {

        super.onResume();

        if (is_oncreate){
            is_oncreate = false;
        }

        // auth2_show survives in preferences. The dialog is reopened only if both fields still
        // hold text; otherwise the stale flag is dropped.
        if (settings.getBoolean("auth2_show", false)) {
            if (loginEdit.getText().toString().trim().length() != 0 && passwordEdit.getText().toString().trim().length() != 0) {
                setGoogleAuthCode();
            } else {
                settings_editor.remove("auth2_show").commit();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // authPass is saved only while the dialog is visible; otherwise onCreate reads back null
        // for "auth".
        if (auth2Dialog != null && auth2Dialog.isShowing())
            savedInstanceState.putString("auth", authPass);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Entry point for every sign-in and logout. It checks the network, writes the trimmed text
     * back into the fields, saves the policy choice, then branches on loginMode.
     */
    private void loginConfirm(){

        if (!CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
            CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet));
            return;
        }
        loginEdit.setText(loginEdit.getText().toString().trim());
        passwordEdit.setText(passwordEdit.getText().toString().trim());

        // privacy_policy is written before the outcome is known, so the box's state is remembered
        // even when the login fails.
        settings.edit().putBoolean("privacy_policy", policyCheck.isChecked()).commit();

        // PIN mode shows progress and asks the view model for the account; the observer in
        // onCreate continues to fullLoginConfirm. The second network check repeats the one above.
        if (loginMode == LOGIN_PIN_MODE){
            if (CustomTools.haveNetworkConnection(Activity_LoginForm.this, Tag)) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = new ProgressDialog(Activity_LoginForm.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.progress_auth));
                progressDialog.show();
                viewModel.loadAccount(loginEdit.getText().toString(), passwordEdit.getText().toString());
            } else {
                CustomTools.ShowToast(this, getString(R.string.no_internet));
            }
        }
        else {
            fullLoginConfirm();
        }
    }

    /**
     * Empty login or password means logout: either signal exit to a caller that requires login, or
     * clear the stored account and answer exit=false. Otherwise it starts the login request.
     */
    private void fullLoginConfirm(){
        if (loginEdit.getText().toString().trim().equals("") || passwordEdit.getText().toString().trim().equals("")){

            if (login_required){
                Intent intent = new Intent();
                intent.putExtra("exit", true);
                setResult(10004, intent);
            }
            else {
                // Clearing login, password and m_platform, setting reg_state to -1 and, for
                // trackers, imei_valid to false resets the stored account.
                settings_editor.putString("pref_lgt_login", "");
                settings_editor.putString("pref_lgt_passwd", "");
                settings_editor.putString("m_platform", "");
                settings_editor.putInt("reg_state", -1);

                if (getPackageName().contains("realtimetracker")){
                    settings_editor.putBoolean("imei_valid", false);
                }

                settings_editor.commit();

                Intent intent = new Intent();
                intent.putExtra("exit", false);
                setResult(10004, intent);
            }
            finish();
        }
        else {

            // Remembers the previously stored login as old_login before the request; failure
            // replies clear it again in checkLoginProcessFinish.
            settings_editor.putString("old_login", settings.getString("pref_lgt_login", ""));
            settings_editor.commit();

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = new ProgressDialog(Activity_LoginForm.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.progress_auth));
            progressDialog.show();

            // Two-argument form, without the extra code. The thread calls checkLoginProcessFinish
            // through delegate.
            Connection.TaskLoginConfirmThread background = new Connection.TaskLoginConfirmThread(this, true);
            background.delegate = this;
            background.setParams(loginEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
            background.start();
        }
    }

    /**
     * Opens AddDeviceActivity with the current login and the password chosen below, and the server
     * from serverId. Its return lands in onActivityResult under ADD_TRACKER_REQUEST.
     */
    private void AddDeviceRegistrationStep() {
        String main_password;
        if (loginMode == LOGIN_PIN_MODE && !mainPass.isEmpty())
            main_password = mainPass;
        else
            main_password = passwordEdit.getText().toString();
        AddDeviceActivity.startActivityForResult(this, "", reg_hosting, serverId, ADD_TRACKER_REQUEST, loginEdit.getText().toString(), main_password);
    }

    /**
     * Builds a date 31 days from now as dd.MM.yyyy. When hosting registration is on, or a
     * monitoring platform is set and is not the main domain, the day is moved to the 1st; for
     * example, a result on the 17th becomes the 1st of that month.
     */
    public String getStrDate() {

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 31);

        if (reg_hosting || !WebApi.getMonitoringPlatform(this, "").equals("") && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(this, ""))){
            c.set(Calendar.DAY_OF_MONTH, 1);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        return sdf.format(c.getTimeInMillis());
    }

    /**
     * Receives the login thread's reply. Its first four characters are the result code: 1000
     * continues, 1005 asks for the extra code, and anything else is shown as an error.
     */
    @Override
    public void checkLoginProcessFinish(String result) {

        if (!isFinishing()){
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        if (result != null && !result.equals("")){

            String result_code = "";

            // Replies shorter than four characters leave result_code empty, so they end in the
            // generic error branch with a translated toast.
            try {
                result_code = result.substring(0, 4);
            }
            catch (StringIndexOutOfBoundsException ex){
                Logger.e(Tag, "", ex, true);
            }

            if (result_code.equals("1000")){

                // Everything from index 5 on is kept as the monitoring platform, skipping the code
                // and one character after it. A reply of exactly four characters would throw
                // StringIndexOutOfBoundsException here.
                String monitoringPlatform = result.substring(5);

                if (getPackageName().contains("realtimetracker")) {
                    // Tracker packages need a second request with login, password, locale and
                    // pref_imei. Its JSON result, apppass, defaultserver and checkimei decide the
                    // next step.
                    Connection.TaskAccountInfoThread background = new Connection.TaskAccountInfoThread(getApplicationContext());
                    background.delegate = output -> {
                        // A null or empty reply, or a screen already finishing, skips parsing;
                        // only the first two cases show a toast.
                        if (output != null && !output.equals("") && !isFinishing()) {
                            try {
                                JSONObject jObject = new JSONObject(output);
                                String police = jObject.getString("result");
                                if (police.equals("1000")) {

                                    String app_pass = "";
                                    try {
                                        // A null apppass is stored as "0"; any other value is
                                        // zero-padded as below.
                                        if (!jObject.isNull("apppass")) {

                                            app_pass = jObject.getString("apppass");
                                            // left-pad the app password with zeros to nine digits
                                            int c = 9 - app_pass.length();

                                            // For apppass "1234", c is 5 and the stored value is
                                            // "000001234". With nine or more characters c is at
                                            // most 0, so nothing is added.
                                            String str_zero = "";
                                            for (int i = 0; i < c; ++i) {
                                                str_zero += "0";
                                            }

                                            app_pass = str_zero + app_pass;
                                            settings_editor.putString("apppass", app_pass).commit();
                                        } else {
                                            settings_editor.putString("apppass", "0").commit();
                                        }

                                        if (!jObject.isNull("defaultserver")) {
                                            serverId = jObject.getInt("defaultserver");
                                            Logger.d(Tag, "Set default server for new tracker to " + serverId, false);
                                        }


                                        // Without a stored device ID only a warning is shown and
                                        // the login goes no further.
                                        if (settings.getString("pref_imei", "").length() == 0) {
                                            MaterialAlertDialogBuilder check_imei_dialog_builder = new MaterialAlertDialogBuilder(this);

                                            check_imei_dialog_builder.setTitle(getString(R.string.warning_title));
                                            check_imei_dialog_builder.setMessage(getString(R.string.imei_empty_error_dlg));

                                            check_imei_dialog_builder.setPositiveButton(R.string.close, (dialog, which) -> {

                                            });
                                            check_imei_dialog_builder.show();
                                        } else {

                                            if (!jObject.isNull("checkimei")) {
                                                int imeiCheckResult = jObject.getInt("checkimei");
                                                Logger.v(Tag, "IMEI check result: " + imeiCheckResult, false);

                                                // 1102 stores the credentials and platform, marks
                                                // imei_valid true, and closes with exit=false.
                                                if (imeiCheckResult == 1102) {
                                                    settings_editor.putString("pref_lgt_login", loginEdit.getText().toString());
                                                    settings_editor.putString("pref_lgt_passwd", passwordEdit.getText().toString());
                                                    settings_editor.putString("m_platform", monitoringPlatform);
                                                    settings_editor.commit();
                                                    settings_editor.putBoolean("imei_valid", true).commit();

                                                    Intent intent = new Intent();
                                                    intent.putExtra("exit", false);
                                                    setResult(10004, intent);
                                                    finish();
                                                } else if (imeiCheckResult == 1104) {
                                                    // 1104 takes every inner path to the same steps:
                                                    // store the credentials and platform, then open the
                                                    // add-device screen.
                                                    if (app_pass.length() != 0) {
                                                        char[] pin = app_pass.toCharArray();

                                                        if (pin != null && pin.length != 0) {
                                                            settings_editor.putString("pref_lgt_login", loginEdit.getText().toString());
                                                            settings_editor.putString("pref_lgt_passwd", passwordEdit.getText().toString());
                                                            settings_editor.putString("m_platform", monitoringPlatform);
                                                            settings_editor.commit();
                                                            AddDeviceRegistrationStep();
                                                        } else {
                                                            settings_editor.putString("pref_lgt_login", loginEdit.getText().toString());
                                                            settings_editor.putString("pref_lgt_passwd", passwordEdit.getText().toString());
                                                            settings_editor.putString("m_platform", monitoringPlatform);
                                                            settings_editor.commit();

                                                            AddDeviceRegistrationStep();
                                                        }
                                                    } else {
                                                        settings_editor.putString("pref_lgt_login", loginEdit.getText().toString());
                                                        settings_editor.putString("pref_lgt_passwd", passwordEdit.getText().toString());
                                                        settings_editor.putString("m_platform", monitoringPlatform);
                                                        settings_editor.commit();

                                                        AddDeviceRegistrationStep();
                                                    }
                                                } else if (imeiCheckResult == 1103 || imeiCheckResult == 1105) {
                                                    // 1103 clears old_login and marks the device-ID
                                                    // field without storing anything. 1105 stores the
                                                    // credentials, sets imei_valid false, and closes.
                                                    if (imeiCheckResult == 1103) {

                                                        settings_editor.putString("old_login", "");
                                                        settings_editor.commit();

                                                        imeiLayout.setError(Connection.TranslateConfirmLoginCode(this, String.valueOf(imeiCheckResult)));
                                                        imeiLayout.setErrorEnabled(true);
                                                    } else {
                                                        settings_editor.putString("pref_lgt_login", loginEdit.getText().toString());
                                                        settings_editor.putString("pref_lgt_passwd", passwordEdit.getText().toString());
                                                        settings_editor.putString("m_platform", monitoringPlatform);
                                                        settings_editor.commit();
                                                        settings_editor.putBoolean("imei_valid", false).commit();

                                                        Intent intent = new Intent();
                                                        intent.putExtra("exit", false);
                                                        setResult(10004, intent);
                                                        finish();
                                                    }
                                                }
                                            }
                                        }
                                    } catch (NumberFormatException ex) {

                                        Logger.e(Tag, "unavailable json format", true);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            CustomTools.ShowToast(this, Connection.TranslateConfirmLoginCode(this, ""));
                        }
                    };
                    // Trimmed text is not used here, but loginConfirm has already written trimmed
                    // values back into the fields.
                    background.setParams(loginEdit.getText().toString(), passwordEdit.getText().toString(), Connection.getCurrentLocale(this), settings.getString("pref_imei", ""));
                    background.start();
                }
                else {

                    // Other packages finish immediately after storing login, password and
                    // platform.
                    settings_editor.putString("pref_lgt_login", loginEdit.getText().toString());
                    settings_editor.putString("pref_lgt_passwd", passwordEdit.getText().toString());
                    settings_editor.putString("m_platform", monitoringPlatform);
                    settings_editor.commit();

                    Intent intent = new Intent();
                    intent.putExtra("exit", false);
                    setResult(10004, intent);
                    finish();
                }
            }
            else if (result_code.equals("1005")){
                // The flag is stored first so that onResume can reopen the dialog if the activity
                // is recreated.
                settings_editor.putBoolean("auth2_show", true).commit();
                setGoogleAuthCode();
            }
            else {

                // On any other code, old_login is cleared and the code is put on a field as in the
                // PIN-mode observer; `&&` again binds tighter than `||`.
                settings_editor.putString("old_login", "");
                settings_editor.commit();

                if (result_code.equalsIgnoreCase("1001") && loginEdit.getText().toString().trim().isEmpty() || result_code.equalsIgnoreCase("1004")) {
                    loginLayout.setErrorEnabled(true);
                    loginLayout.setError(Connection.TranslateConfirmLoginCode(this, result_code));
                } else if (result_code.equalsIgnoreCase("1001") && passwordEdit.getText().toString().trim().isEmpty() || result_code.equalsIgnoreCase("1002")) {
                    passwordLayout.setErrorEnabled(true);
                    passwordLayout.setError(Connection.TranslateConfirmLoginCode(this, result_code));
                } else if (result_code.equalsIgnoreCase("1103") || result_code.equalsIgnoreCase("1105")) {
                    imeiLayout.setErrorEnabled(true);
                    imeiLayout.setError(Connection.TranslateConfirmLoginCode(this, result_code));
                } else
                    CustomTools.ShowToast(this, Connection.TranslateConfirmLoginCode(this, result_code));
            }
        }
        else {
            // A null or empty reply shows the translation of an empty code.
            CustomTools.ShowToast(this, Connection.TranslateConfirmLoginCode(this, ""));
        }
    }

    /**
     * Called by selectImeiDialog after pref_imei may have been updated, so the caller can copy it
     * into its field.
     */
    public interface OnSelectImeiDialogListener{
        void onClick();
    }

    /**
     * Completes automatic detection after selectImeiDialog asked for READ_PHONE_STATE. The IMEI
     * goes only into the field; pref_imei is written later by the sign-in button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == IMEI_REQUEST){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (CustomTools.check_permission(this, Manifest.permission.READ_PHONE_STATE)) {
                    String imei = Connection.getImei(Activity_LoginForm.this);

                    if (imei != null && !imei.equals("")) {
                        imeiEdit.setText(imei);
                        imeiEdit.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Static so other activities can use it. It stores a device ID in pref_imei chosen by the user
     * (item 0: IMEI, item 1: ANDROID_ID), reading values only on M to P.
     */
    public static void selectImeiDialog(Activity activity, OnSelectImeiDialogListener listener){

        // androidx PreferenceManager returns the same default preferences file as the platform one
        // used elsewhere here.
        SharedPreferences settings = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        String[] elementList = new String[] {
                activity.getString(R.string.imei_method),
                activity.getString(R.string.id_method)
        };

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);

        builder.setTitle(R.string.imei_dialog_title);
        builder.setItems(elementList, (dialog, which) -> {
            // Any choice first resets imei_valid to false, so the ID must be validated again.
            settings.edit().putBoolean("imei_valid", false).commit();
            if (which == 0){
                // Without the permission, only the request is made; the listener is not called,
                // and the result arrives in onRequestPermissionsResult.
                if (!CustomTools.check_permission(activity, Manifest.permission.READ_PHONE_STATE)){
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            IMEI_REQUEST);
                }
                else {

                    // An empty or null IMEI leaves pref_imei unchanged, but the listener still
                    // runs and copies the old value.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        String imei = "";
                        if (CustomTools.check_permission(activity, Manifest.permission.READ_PHONE_STATE)) {
                            imei = Connection.getImei(activity);
                        }
                        if (imei != null && !imei.equals(""))
                            settings.edit().putString("pref_imei", imei).commit();
                    }

                    if (listener != null)
                        listener.onClick();
                }
            }
            if (which == 1){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    // ANDROID_ID is stored only on M to P. On other versions the listener runs
                    // with pref_imei as it was.
                    String imei = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (imei != null && !imei.equals(""))
                        settings.edit().putString("pref_imei", imei).commit();
                }

                if (listener != null)
                    listener.onClick();
            }
        });

        builder.show();
    }
}
