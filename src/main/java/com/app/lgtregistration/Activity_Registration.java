/*
 * Runs the account sign-up screen. It collects a lowercase login, a password and an e-mail, checks
 * them locally, and posts them on a background thread to the registration endpoint. A server reply
 * of 1000 stores the credentials with reg_state 2 in the default SharedPreferences and opens a
 * full-screen code dialog. That dialog's confirm button posts the entered code, and another 1000
 * sets reg_state 0 and finishes with a result. The code dialog and a resend dialog replace each
 * other and rebind shared view fields each time they are built. Worker threads post back through
 * runOnUiThread, and isStart, set in onResume and cleared in onPause, decides whether their error
 * dialogs may appear.
 */
package com.app.lgtregistration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.constants.Connection;
import com.lib.constants.Constants;
import com.lib.constants.ContextUtils;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Activity_Registration extends AppCompatActivity {

    /**
     * Log tag passed to every Logger call and to the network check in StartRegQuery.
     */
    private static final String Tag = "RTT_Registration";
    private ImageButton btn_cancel_registration;
    private TextInputEditText edit_code, emailEdit, passwordEdit, loginEdit;
    private TextInputLayout loginLayout, passwordLayout, emailLayout;
    private TextView registration_again, new_code, titleText, footerText, loginText, passwordText, emailText, cancelRegistration,
            write_to_support, logoText, logoCaption, emailInfo;
    private Button saveButton;
    private RelativeLayout logoFrame;
    /**
     * Sent as the "dev" field of the registration request. It is filled from the "app_ver" extra
     * and stays empty when there are no extras.
     */
    private String version_code = "";
    /**
     * Host typed into the other-system dialog, sent as "hostname" and stored as "m_platform" after
     * a 1000 reply. It stays empty unless the reg_hosting layout is shown and the user presses OK.
     */
    private String monitoring_system = "";
    private CheckBox policyCheck, newsCheck;
    private SharedPreferences settings;
    /**
     * Read from the "reg_hosting" extra. When true, the logo frame, policy and news checks and the
     * support links are hidden, and the select-server label is shown instead.
     */
    private boolean reg_hosting = false;
    /**
     * Caption from the "logo_caption" extra. It is set on the logo in onCreate and in both code
     * dialogs, and it is reset to "" before reading so a missing Bundle leaves it empty.
     */
    private String logo_caption;
    /**
     * Only the most recently built code dialog and resend dialog are kept here. resendCode
     * dismisses code_dlg, and onBackPressed and the resend result alert dismiss resendDialog.
     */
    private Dialog code_dlg, resendDialog;
    /**
     * Theme switch from the "app_theme" extra. The value 1 selects the text colour resource and
     * white dialog backgrounds, and any other value keeps the default colours.
     */
    private int app_theme = 0;
    /**
     * True only between onResume and onPause. Network callbacks check it so they show no alert
     * dialogs while the activity is not in the foreground.
     */
    private boolean isStart = false;
    /**
     * Guards against starting a second registration while one is running. StartRegQuery sets it
     * after validation, and every response path resets it, including the device-check failures and
     * TaskRegistration's UI callback.
     */
    private boolean isRegPressed = false;
    /**
     * One shared editor from the default preferences. Every write in this class goes through it or
     * through settings.edit(), and commit() makes each write synchronous before the next step
     * reads the values back.
     */
    private SharedPreferences.Editor settings_editor;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale chosen by ContextUtils, so every resource string
        // in this activity comes from that locale. SplitCompat.installActivity then makes code and
        // resources of installed split modules available to this activity.
        super.attachBaseContext(ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.app_name));

        Logger.v(Tag, "Locale type = " + Connection.getCurrentLocale(this), false);
        // The locale is logged before initLocale runs, so the log shows the value that was in
        // effect before the locale was set up.
        Connection.initLocale(this);

        setContentView(R.layout.registration_form);

        Logger.i(Tag, "onCreate", false);

        passwordEdit = findViewById(R.id.password_edit);
        emailEdit = findViewById(R.id.email_edit);
        policyCheck = findViewById(R.id.policy_check);
        newsCheck = findViewById(R.id.news_check);
        loginLayout = findViewById(R.id.name_layout);
        passwordLayout = findViewById(R.id.password_layout);
        emailLayout = findViewById(R.id.email_layout);
        loginEdit = findViewById(R.id.name_edit);
        emailInfo = findViewById(R.id.email_info);

        Button btn_back = findViewById(R.id.back_button);
        // Routes the on-screen back button through onBackPressed, so it follows the same
        // resend-dialog rule as the hardware back key.
        btn_back.setOnClickListener(view -> this.onBackPressed());

        String privacy_policy = WebApi.getPrivacyPolicyPath(this);
        String ofert = WebApi.getTermsPath(this);
        // The policy string takes the privacy-policy and terms paths as format arguments, and
        // Html.fromHtml turns them into links. LinkMovementMethod makes those links clickable
        // inside the checkbox text.
        policyCheck.setText(Html.fromHtml(getString(R.string.policy_and_ofert_check_text, privacy_policy, ofert)));
        policyCheck.setMovementMethod(new LinkMovementMethod());

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // A separate editor is kept for later writes, while settings stays the reader. Both refer
        // to the same default preference file.
        settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // Each extra is read in its own guarded block, so a missing Bundle leaves the field
        // defaults set above: theme 0, empty version, no hosting and an empty caption.
        Bundle extras = null;
        try {
            extras = getIntent().getExtras();
        } catch (NullPointerException e) {
            //
        }

        if (extras != null) {
            try {
                app_theme = extras.getInt("app_theme");
            } catch (NullPointerException e) {
                //
            }
        }

        if (extras != null) {
            try {
                version_code = extras.getString("app_ver");
            } catch (NullPointerException e) {
                version_code = "";
            }
        }

        if (extras != null) {
            try {
                reg_hosting = extras.getBoolean("reg_hosting");
            } catch (NullPointerException e) {
                //
            }
        }

        logo_caption = "";
        if (extras != null) {
            try {
                logo_caption = extras.getString("logo_caption");
            } catch (NullPointerException e) {
                //
            }
        }

        try {
            // getInt returns 0 for a missing key, so only an explicit event of 2 reopens the code
            // dialog, using the login, password and e-mail saved after an earlier 1000 reply. This
            // call must come after app_theme, reg_hosting and logo_caption are read, because
            // ConfirmRegistration styles its dialog from them.
            if (extras != null && extras.getInt("event") == 2) {
                ConfirmRegistration(settings.getString("pref_lgt_login", ""), settings.getString("pref_lgt_passwd", ""), settings.getString("pref_lgt_email", ""));
            }
        } catch (NullPointerException e) {
            //
        }

        btn_cancel_registration = findViewById(R.id.btn_cancel_registration);
        btn_cancel_registration.setOnClickListener(view -> finish());
        TextView cancel_registration_text = findViewById(R.id.text_cancel_registration);
        // Tapping the cancel text swaps the image of the cancel button before finishing, so both
        // controls close the form without saving anything.
        cancel_registration_text.setOnClickListener(view -> {
            btn_cancel_registration.setImageDrawable(getResources().getDrawable(R.drawable.next_pressed));
            finish();
        });

        saveButton = findViewById(R.id.btn_registr);
        saveButton.setOnClickListener(v -> StartRegQuery());

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the password error that StartRegQuery sets for an empty field.
                passwordLayout.setError("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the e-mail error that StartRegQuery sets for an empty or invalid
                // address.
                emailLayout.setError("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The Done action hides the keyboard and submits like the register button. The listener
        // returns true for every action id, so it consumes all editor actions from this field.
        emailEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(this);
                StartRegQuery();
            }
            return true;
        });

        loginEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The login error is cleared before the text changes rather than after, unlike the
                // password and e-mail fields.
                loginLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Forces the login to lowercase as the user types. setText calls this watcher
                // again, but the second pass finds lowercase text and does nothing, so there is no
                // loop. For example, "AbC" becomes "abc" and the cursor is moved to position 3,
                // the end of the text.
                String mUserText = s.toString();
                if (!mUserText.equals(mUserText.toLowerCase())) {
                    mUserText = mUserText.toLowerCase();
                    loginEdit.setText(mUserText);
                    if (loginEdit.getText() != null) {
                        int pos = loginEdit.getText().toString().length();
                        loginEdit.setSelection(pos);
                    }
                }
            }
        });

        TextView selectServer = findViewById(R.id.select_another_system);
        RelativeLayout logoFrame = findViewById(R.id.logo_frame);
        TextView logoText = logoFrame.findViewById(R.id.logo_text);
        // Setting the text as SPANNABLE lets the cast below edit the spans in place. The span
        // covers characters 5 to 7 (the end index 8 is exclusive), and those three characters are
        // drawn in red.
        logoText.setText("Acme Geo trails.example", TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) logoText.getText();
        spannable.setSpan(new ForegroundColorSpan(Color.RED), 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logoText.setText(spannable);

        TextView logoCaption = logoFrame.findViewById(R.id.logo_caption);
        // The caption is hidden instead of left blank when the extra was absent or empty, so the
        // logo frame has no empty line.
        if (logo_caption != null && !logo_caption.isEmpty()) {
            logoCaption.setText(logo_caption);
        } else {
            logoCaption.setVisibility(View.GONE);
        }

        if (app_theme == 1) {
            logoText.setTextColor(getResources().getColor(R.color.color_text));
            logoCaption.setTextColor(getResources().getColor(R.color.color_text));
        }

        // In hosting mode the policy and news checkboxes are hidden. The policy box is still
        // checked, because StartRegQuery refuses to continue while it is unchecked, and the hidden
        // register button would otherwise never work.
        if (reg_hosting) {
            logoFrame.setVisibility(View.GONE);
            selectServer.setTextColor(Color.WHITE);
            emailInfo.setText(getString(R.string.email_info_text, getString(R.string.email_hosting)));
            policyCheck.setVisibility(View.GONE);
            newsCheck.setVisibility(View.GONE);
            policyCheck.setChecked(true); // ставим по умолчанию
            selectServer.setOnClickListener(view -> {
                // Builds a fresh dialog on each tap, prefilled with the last accepted host, so
                // cancelling keeps the previous monitoring_system value.
                final Dialog dlg = new Dialog(this, android.R.style.Theme_Material_Dialog_Alert);
                View dialogView = View.inflate(this, R.layout.another_system, null);
                final EditText user_input = dialogView.findViewById(R.id.edit_set_site);
                Button btn_ok = dialogView.findViewById(R.id.btn_ok);
                btn_ok.setOnClickListener(v -> {
                    // OK stores the raw input even when it is empty. The label then shows the
                    // host, or the default "another server" text when the input was empty.
                    monitoring_system = user_input.getText().toString();
                    if (app_theme == 1) {
                        selectServer.setTextColor(getResources().getColor(R.color.color_text));
                    } else {
                        selectServer.setTextColor(Color.LTGRAY);
                    }
                    if (!monitoring_system.equals(""))
                        selectServer.setText(monitoring_system);
                    else
                        selectServer.setText(getText(R.string.registration_another_server));
                    dlg.dismiss();
                });
                Button btn_cancel = dialogView.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(view1 -> {
                    try {
                        dlg.dismiss();
                    } catch (NullPointerException e) {
                        //
                    }
                });
                Button btn_check_server = dialogView.findViewById(R.id.btn_check_server);
                // Starts a server check on its own thread with the typed host and two empty
                // strings. The result does not change monitoring_system, which only OK updates.
                btn_check_server.setOnClickListener(view12 -> new Connection.TaskConfirmServerThread(this).
                        setParams(user_input.getText().toString(), "", "").start());
                user_input.setText(monitoring_system);
                if (app_theme == 1) {
                    String title = getResources().getString(R.string.registration_other_sys_title);
                    SpannableString spanTitle = new SpannableString(title);
                    // In theme 1 the title is drawn black on a white window background, because
                    // the dialog theme's default colours would not contrast with it.
                    spanTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dlg.setTitle(spanTitle);
                    if (dlg.getWindow() != null) {
                        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    }
                } else {
                    dlg.setTitle(getString(R.string.registration_other_sys_title));
                }
                dlg.setContentView(dialogView);
                // The dialog can be closed only with OK or Cancel, since back and outside touches
                // are disabled.
                dlg.setCancelable(false);
                dlg.setCanceledOnTouchOutside(false);
                if (dlg.getWindow() != null) dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dlg.show();
            });
            if (app_theme == 1) {
                selectServer.setTextColor(getResources().getColor(R.color.color_text));
                selectServer.setBackgroundResource(R.drawable.custom_layout_border_white);
            }
        } else {
            selectServer.setVisibility(View.GONE);
            logoFrame.setVisibility(View.VISIBLE);
            emailInfo.setText(getString(R.string.email_info_text, getString(R.string.email_main)));
            // Restores the policy acceptance that StartRegQuery saved, and the register button is
            // enabled only while the box is checked. A user who accepted once gets the box
            // prefilled on the next visit.
            policyCheck.setChecked(settings.getBoolean("privacy_policy", false));
            if (!policyCheck.isChecked()) {
                saveButton.setEnabled(false);
            } else {
                saveButton.setEnabled(true);
            }
            // Keeps the register button's enabled state tied to the checkbox from then on.
            policyCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (!isChecked) {
                    saveButton.setEnabled(false);
                } else {
                    saveButton.setEnabled(true);
                }
            });
        }

        if (app_theme == 1) {
            cancel_registration_text.setTextColor(getResources().getColor(R.color.color_text));
            logoCaption.setTextColor(getResources().getColor(R.color.color_text));
        }
    }

    /**
     * Validates the form and starts registration. The checks run in this order, and each one
     * returns early: a running request, no network, empty login, empty password, empty or
     * malformed e-mail, and an unchecked policy box. Only the first failing field gets an error
     * and focus.
     */
    private void StartRegQuery() {
        if (isRegPressed) {
            Logger.v(Tag, "Registration button already pressed.", false);
            CustomTools.ShowToast(this, getString(R.string.registration_already_started));
            return;
        }

        // No network shows a dialog with a close button only. isRegPressed is not set yet, so the
        // user can press again after reconnecting.
        if (!CustomTools.haveNetworkConnection(this, Tag)) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.registration_confirm_answ_empty).setNegativeButton(getString(R.string.close), null).show();
            return;
        }

        if (loginEdit.getText() != null) {
            // Trimmed length is tested, so a login of only spaces counts as empty. A login that
            // passes is still sent untrimmed, only lowercased.
            if (loginEdit.getText().toString().trim().length() == 0) {
                loginLayout.setError(getString(R.string.field_required));
                loginLayout.setErrorEnabled(true);
                loginEdit.requestFocus();
                return;
            }
        }

        if (passwordEdit.getText() != null) {
            if (passwordEdit.getText().toString().trim().length() == 0) {
                passwordLayout.setError(getString(R.string.field_required));
                passwordLayout.setErrorEnabled(true);
                passwordEdit.requestFocus();
                return;
            }
        }

        if (emailEdit.getText() != null) {
            if (emailEdit.getText().toString().trim().length() == 0) {
                emailLayout.setError(getString(R.string.field_required));
                emailLayout.setErrorEnabled(true);
                emailEdit.requestFocus();
                return;
            } else {
                //email введен. проверим его корректность
                if (!isValidEmail(emailEdit.getText().toString())) {
                    emailLayout.setError(getString(R.string.email_invalid));
                    emailLayout.setErrorEnabled(true);
                    emailEdit.requestFocus();
                    emailEdit.setSelection(emailEdit.getText().toString().length());
                    return;
                }
            }
        }

        // This is reached only in non-hosting mode with the box unchecked. It shows no message,
        // because the button is disabled in that state anyway.
        if (!policyCheck.isChecked()) {
            return;
        }

        // Saves the acceptance before the request, so the box is prefilled on later visits even if
        // registration then fails.
        settings.edit().putBoolean("privacy_policy", policyCheck.isChecked()).commit();
        // Set only after every local check has passed, so validation errors never lock the button.
        isRegPressed = true;
        hideKeyboard(this);
        // The package name decides whether a device check runs before registration. Other packages
        // go straight to TaskRegistration in the else branch.
        if (getPackageName().contains("realtimetracker")) {
            Connection.TaskAddDeviceThread taskAd = new Connection.TaskAddDeviceThread(this, this);
            taskAd.delegate = response -> {
                // An empty or null reply only unlocks the button and shows nothing.
                if (response != null && response.length() != 0) {
                    // registration goes on for result 1104 and for an answer that can't be parsed
                    boolean canRegister = true;
                    try {
                        JSONArray arrayReg = new JSONArray(response);
                        JSONObject object = arrayReg.getJSONObject(0);
                        canRegister = object != null && !object.isNull("result") && object.getInt("result") == 1104;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (canRegister) {
                        TaskRegistration taskReg;
                        // The news checkbox turns into the "sendnews" value, "1" or "0". The login
                        // is lowercased again with the default locale so it matches what the
                        // watcher shows.
                        if (newsCheck.isChecked()) {
                            taskReg = new TaskRegistration(loginEdit.getText().toString().toLowerCase(Locale.getDefault()), passwordEdit.getText().toString(), emailEdit.getText().toString(), version_code, monitoring_system, "1");
                        } else {
                            taskReg = new TaskRegistration(loginEdit.getText().toString().toLowerCase(Locale.getDefault()), passwordEdit.getText().toString(), emailEdit.getText().toString(), version_code, monitoring_system, "0");
                        }
                        taskReg.start();
                    } else {
                        // A refusal unlocks the button and shows an error. Outside hosting mode
                        // the dialog also holds a tappable support address that opens an e-mail
                        // chooser with the app version in the subject and the stored pref_imei in
                        // the body.
                        isRegPressed = false;
                        TextView text = new TextView(getApplicationContext());
                        MaterialAlertDialogBuilder d = new MaterialAlertDialogBuilder(this);
                        d.setTitle(getString(R.string.error));
                        SpannableString str = new SpannableString(WebApi.getSupportMail(getApplicationContext()));
                        text.setText(str);
                        d.setMessage(getString(R.string.reg_error_imei));
                        text.setPadding(70, 20, 20, 20);
                        text.setTextColor(Color.parseColor("#00BCD4"));
                        text.setOnClickListener(view -> {
                            String app_version;
                            try {
                                // If the package cannot be found, the version is sent as an empty
                                // string, and the mail is still composed.
                                app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                app_version = "";
                            }
                            Intent mIntent = new Intent(Intent.ACTION_SEND);
                            mIntent.setType("plain/text");
                            String[] recipients = new String[]{WebApi.getSupportMail(getApplicationContext())};
                            mIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                            mIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.reg_imei_email_subject, app_version));
                            mIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.imei) + " " + settings.getString("pref_imei", ""));
                            startActivity(Intent.createChooser(mIntent, "Send email..."));
                        });
                        if (!reg_hosting) {
                            d.setView(text);
                        }
                        d.setPositiveButton(getString(R.string.close), (di, i) -> {
                            //
                        });
                        d.show();
                    }
                } else {
                    isRegPressed = false;
                }
            };
            // The check sends the stored pref_imei, which is empty when none is saved, with the
            // fixed arguments "1" and "check". The delegate above handles the reply.
            taskAd.setParams("", "", settings.getString("pref_imei", ""), "1", "check");
            taskAd.start();
        } else {
            TaskRegistration taskReg;
            if (newsCheck.isChecked()) {
                taskReg = new TaskRegistration(loginEdit.getText().toString().toLowerCase(Locale.getDefault()), passwordEdit.getText().toString(), emailEdit.getText().toString(), version_code, monitoring_system, "1");
            } else {
                taskReg = new TaskRegistration(loginEdit.getText().toString().toLowerCase(Locale.getDefault()), passwordEdit.getText().toString(), emailEdit.getText().toString(), version_code, monitoring_system, "0");
            }
            taskReg.start();
        }
    }

    /**
     * Sends the registration POST off the UI thread. The constructor captures the form values at
     * submit time, so later edits to the form do not affect a request that is already running.
     */
    class TaskRegistration extends Thread {
        private String login, password, email, app_version, hostname, news;
        TaskRegistration(String login, String password, String email, String app_version, String hostname, String news) {
            this.login = login;
            this.password = password;
            this.email = email;
            this.app_version = app_version;
            this.hostname = hostname;
            this.news = news;
        }
        public void run() {
            super.run();
            Map<String, String> postDataParams;
            postDataParams = new HashMap<>();
            postDataParams.put("username", login);
            postDataParams.put("passwd", password);
            postDataParams.put("email", email);
            postDataParams.put("dev", app_version);
            postDataParams.put("hostname", hostname);
            postDataParams.put("sendnews", news);
            // Besides the form fields, the request carries the current locale, the device id, and
            // a country code from pref_country that defaults to "ru" when unset.
            postDataParams.put("lang", Connection.getCurrentLocale(getApplicationContext()));
            postDataParams.put("appid", Connection.getDeviceId(Activity_Registration.this));
            postDataParams.put("cc", settings.getString("pref_country", "ru"));
            final String response = HttpTools.get_https_post_response(Activity_Registration.this, WebApi.getRegAccountPhpPath(getApplicationContext()), postDataParams);
            // The result is dropped when the activity is finishing. Otherwise the handling runs on
            // the UI thread, because it touches views, dialogs and preferences.
            if (!isFinishing()) {
                runOnUiThread(() -> {
                    if (response != null) {
                        // Only the reply "1000", compared without case, stores the credentials and
                        // moves to code entry. Any other text is turned into a message by
                        // TranslateRegistrationCode, and only while the activity is resumed.
                        if (response.equalsIgnoreCase("1000")) {
                            settings_editor.putInt("reg_state", 2);//переходим к состоянию ожидания ввода проверочного кода
                            settings_editor.putString("pref_lgt_login", login);
                            settings_editor.putString("pref_lgt_passwd", password);
                            settings_editor.putString("pref_lgt_email", email);
                            settings_editor.putString("m_platform", monitoring_system);
                            // commit() writes before ConfirmRegistration runs, so a restart with
                            // event 2 finds these values.
                            settings_editor.commit();
                            ConfirmRegistration(login, password, email);
                        } else if (isStart) {
                            final View alertMess = View.inflate(Activity_Registration.this, R.layout.alert_message, null);
                            TextView alert_text = alertMess.findViewById(R.id.text_alert);
                            alert_text.setText(Connection.TranslateRegistrationCode(Activity_Registration.this, response));
                            if (app_theme == 1) {
                                alert_text.setTextColor(getResources().getColor(R.color.color_text));
                            } else {
                                alert_text.setTextColor(Color.WHITE);
                            }
                            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(Activity_Registration.this);
                            b.setView(alertMess);
                            b.setTitle(getString(R.string.registration_alert_title));
                            b.setNegativeButton(getString(R.string.close), (dialog, id) -> dialog.dismiss());
                            // A failure to show the alert is only logged, and isRegPressed is
                            // still reset below.
                            try {
                                b.show();
                            } catch (Exception e) {
                                Logger.i(Tag, "Unable show alert dialog. Error registration", true);
                            }
                        }
                    }
                    // Runs for every posted reply, including null and errors, so the button
                    // unlocks whatever the outcome.
                    isRegPressed = false;
                });
            }
        }
    }

    /**
     * Shows the resend screen in place of the code dialog. New-code requests are limited by a
     * persisted counter, and leaving the screen through its result alert or by cancelling it
     * rebuilds the code dialog with the same login, password and e-mail.
     */
    private void resendCode(final String login, final String password, final String email) {
        View dialogView;
        Button new_code_button, support_button;
        dialogView = View.inflate(this, R.layout.code1, null);
        // The previous resendDialog reference is replaced without being dismissed here.
        // onBackPressed and the result alert dismiss only the latest one.
        resendDialog = new Dialog(this, R.style.AppTheme);
        if (code_dlg != null)
            if (code_dlg.isShowing()) code_dlg.dismiss();
        new_code_button = dialogView.findViewById(R.id.btn_new_code);
        support_button = dialogView.findViewById(R.id.btn_supprt);
        TextView title = dialogView.findViewById(R.id.title_text);
        title.setText(Html.fromHtml(getString(R.string.registration_code_hint1, email)));
        new_code_button.setOnClickListener(view -> {
            // new_code is the "send again" label of the most recent code dialog. It stays bold
            // while a request is in flight and is set back to normal when the reply arrives or the
            // limit is hit.
            new_code.setTypeface(null, Typeface.BOLD);
            int limit = 0;
            try {
                limit = settings.getInt("code_limit", 0);
            } catch (NumberFormatException e) {
                Logger.e(Tag, "", e, false);
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, false);
            }
            // The counter is increased and saved before the limit test. Stored 4 becomes 5 and the
            // request is sent. Stored 5 becomes 6, no request is sent, and the limit dialog
            // appears. The cancel and register-again actions reset it to 0.
            limit += 1;
            settings_editor.putInt("code_limit", limit);
            settings_editor.commit();
            if (limit <= 5) {
                // The hash is taken of the password stored in preferences, not of the password
                // argument. Both hold the same value after a 1000 reply.
                final String md5Password = CustomTools.getMD5String(settings.getString("pref_lgt_passwd", ""));
                Thread resendCodeThread = new Thread(() -> {
                    Map<String, String> mParams = new HashMap<>();
                    mParams.put("username", login);
                    mParams.put("passmd", md5Password);
                    final String response = HttpTools.get_https_post_response(Activity_Registration.this,
                            WebApi.getResendCodePhpPath(getApplicationContext()), mParams);
                    // Both the resend result and the dialog need the UI thread. Nothing is shown
                    // when the reply is null or the activity is paused.
                    if (!isFinishing()) {
                        runOnUiThread(() -> {
                            new_code.setTypeface(null, Typeface.NORMAL);
                            if (response != null) {
                                final View alertMess = View.inflate(Activity_Registration.this, R.layout.alert_message, null);
                                TextView alert_text = alertMess.findViewById(R.id.text_alert);
                                alert_text.setText(Connection.TranslateConfirmNewCode(Activity_Registration.this, response));
                                if (isStart) {
                                    MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(Activity_Registration.this);
                                    b.setView(alertMess);
                                    // Closing the alert replaces the resend screen with a new code
                                    // dialog, so the user goes back to entering a code.
                                    b.setNegativeButton(getString(R.string.close), (dialog, id) -> {
                                        dialog.dismiss();
                                        if (resendDialog != null) {
                                            if (resendDialog.isShowing()) {
                                                resendDialog.dismiss();
                                            }
                                        }
                                        ConfirmRegistration(login, password, email);
                                    });
                                    if (app_theme == 1) {
                                        alert_text.setTextColor(getResources().getColor(R.color.color_text));
                                        String alertTitle = getResources().getString(R.string.registration_code_alert_title);
                                        SpannableString spanTitle = new SpannableString(alertTitle);
                                        spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_text)), 0,
                                                alertTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        b.setTitle(spanTitle);
                                    } else {
                                        b.setTitle(getString(R.string.registration_code_alert_title));
                                    }
                                    b.show();
                                }
                            }
                        });
                    }
                });
                resendCodeThread.start();
            } else {
                new_code.setTypeface(null, Typeface.NORMAL);
                new MaterialAlertDialogBuilder(this).setTitle(R.string.error).setIcon(R.drawable.ic_warning_dialog_material)
                        .setMessage(getString(R.string.registration_code_limit))
                        .setPositiveButton(R.string.i_agree_button, null).show();
            }
        });

        support_button.setOnClickListener(view -> {
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to e-mail apps. The body
            // repeats the login and e-mail so support can identify the account.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{WebApi.getSupportMail(getApplicationContext())});
            intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.registration_write_support_subj));
            intent.putExtra(Intent.EXTRA_TEXT, getText(R.string.login_lgt_login) + " - " + login + "\r\n" +
                    "E-mail - " + email + "\r\n" + getText(R.string.registration_confirm_problem) + "\r\n");
            startActivity(Intent.createChooser(intent, ""));
        });

        // These assignments rebind the shared logo fields to this dialog's views. The same red
        // span on characters 5 to 7 is applied as on the main form.
        logoFrame = dialogView.findViewById(R.id.logo_frame);
        logoText = dialogView.findViewById(R.id.logo_text);
        if (app_theme == 1) {
            logoText.setTextColor(getResources().getColor(R.color.color_text));
        }
        logoText.setText("Acme Geo trails.example", TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) logoText.getText();
        spannable.setSpan(new ForegroundColorSpan(Color.RED), 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logoText.setText(spannable);

        logoCaption = dialogView.findViewById(R.id.logo_caption);
        logoCaption.setText(logo_caption);

        // In hosting mode the support button and the logo are hidden on this screen as well.
        if (reg_hosting) {
            support_button.setVisibility(View.GONE);
            logoFrame.setVisibility(View.GONE);
        }

        if (app_theme == 1) {
            if (resendDialog.getWindow() != null) {
                resendDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }
            String dialogTitle = getResources().getString(R.string.app_name);
            SpannableString spanTitle = new SpannableString(dialogTitle);
            spanTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, dialogTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            resendDialog.setTitle(spanTitle);
        } else {
            resendDialog.setTitle(getString(R.string.app_name));
        }

        resendDialog.setContentView(dialogView);
        resendDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog, for example with the back key inside it, reopens the code dialog.
        // A plain dismiss does not fire this listener.
        resendDialog.setOnCancelListener(dialog -> ConfirmRegistration(login, password, email));
        resendDialog.show();
    }

    /**
     * Builds and shows a new full-screen code dialog each time it is called. Its views are stored
     * in fields that later calls overwrite, and code_dlg always points to the newest dialog. The
     * login, password and e-mail are only shown and sent, never checked here.
     */
    private void ConfirmRegistration(final String login, final String password, String email) {
        ImageView confirmButton;
        View dialogView = View.inflate(this, R.layout.code, null);
        edit_code = dialogView.findViewById(R.id.edit_reg_code);
        titleText = dialogView.findViewById(R.id.text_reg_code);
        footerText = dialogView.findViewById(R.id.footer);
        titleText.setText(getString(R.string.registration_code_hint));
        footerText.setText(getString(R.string.registration_code_footer, email));
        loginText = dialogView.findViewById(R.id.login);
        passwordText = dialogView.findViewById(R.id.password);
        emailText = dialogView.findViewById(R.id.email);
        loginText.setText(getString(R.string.login_lgt_login) + ": " + login);
        // The password is shown in plain text next to the login and e-mail, so the user can see
        // which account is waiting for confirmation.
        passwordText.setText(getString(R.string.login_lgt_passwd) + ": " + password);
        emailText.setText("E-mail: " + email);

        confirmButton = dialogView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(view -> {
            if (edit_code.getText() != null) {
                // Codes shorter than 4 characters after trimming are rejected locally. For
                // example, " 12 " trims to length 2 and shows the error, while "1234" is sent as
                // typed, untrimmed.
                if (edit_code.getText().toString().trim().length() < 4) {
                    MaterialAlertDialogBuilder d = new MaterialAlertDialogBuilder(this);
                    d.setTitle(R.string.error).setMessage(R.string.registration_code_less).setIcon(R.drawable.ic_warning_dialog_material).setPositiveButton(R.string.i_agree_button, null);
                    d.show();
                    return;
                }
            }
            Thread confirmCodeRegThread = new Thread(() -> {
                Map<String, String> mParams = new HashMap<>();
                mParams.put("username", login);
                // The field is read on the worker thread. edit_code points to the newest dialog's
                // field, which is the one being confirmed.
                mParams.put("n", edit_code.getText().toString());
                final String response = HttpTools.get_https_post_response(Activity_Registration.this,
                        WebApi.getRegAccountEndPhpPath(getApplicationContext()), mParams);
                if (!isFinishing()) {
                    runOnUiThread(() -> {
                        if (response != null) {
                            // The reply "1000" sets reg_state 0 and finishes with finish_state 0
                            // under REGISTRATION_BACK_CODE, so the caller learns the account is
                            // confirmed. Other replies become a TranslateConfirmCode message while
                            // the activity is resumed.
                            if (response.equalsIgnoreCase("1000")) {
                                settings_editor.putInt("reg_state", 0);//переходим к состоянию с аккаунтом
                                settings_editor.commit();
                                Intent data = new Intent();
                                data.putExtra("finish_state", 0);
                                setResult(Constants.REGISTRATION_BACK_CODE, data);
                                finish();
                            } else if (isStart) {
                                final View alertMess = View.inflate(Activity_Registration.this, R.layout.alert_message, null);
                                TextView alert_text = alertMess.findViewById(R.id.text_alert);
                                alert_text.setText(Connection.TranslateConfirmCode(Activity_Registration.this, response));
                                if (app_theme == 1) {
                                    alert_text.setTextColor(getResources().getColor(R.color.color_text));
                                }
                                MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(Activity_Registration.this);
                                b.setView(alertMess);
                                b.setTitle(getString(R.string.registration_alert_title));
                                b.setNegativeButton(getString(R.string.close), (dialog, id) -> dialog.dismiss());
                                b.show();
                            }
                        }
                    });
                }
            });
            confirmCodeRegThread.start();
        });

        logoFrame = dialogView.findViewById(R.id.logo_frame);
        logoText = dialogView.findViewById(R.id.logo_text);
        if (app_theme == 1) {
            logoText.setTextColor(getResources().getColor(R.color.color_text));
        }
        logoText.setText("Acme Geo trails.example", TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) logoText.getText();
        spannable.setSpan(new ForegroundColorSpan(Color.RED), 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        logoText.setText(spannable);

        logoCaption = dialogView.findViewById(R.id.logo_caption);
        logoCaption.setText(logo_caption);

        if (reg_hosting) {
            logoFrame.setVisibility(View.GONE);
        }

        cancelRegistration = dialogView.findViewById(R.id.reg_code_cancel);
        // The user confirms before anything is reset. Yes clears the stored credentials, sets
        // reg_state to -1 and the resend counter to 0, then closes the activity without setting a
        // result.
        cancelRegistration.setOnClickListener(view -> {
            MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(this);
            b.setMessage(R.string.registration_cancel_alert).setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, i) -> {
                settings_editor.putInt("reg_state", -1);
                settings_editor.putString("pref_lgt_login", "");
                settings_editor.putString("pref_lgt_passwd", "");
                settings_editor.putString("pref_lgt_email", "");
                settings_editor.putInt("code_limit", 0);
                settings_editor.commit();
                finish();
            }).setNegativeButton(getResources().getString(R.string.no), (dialog, id) -> {
                //
            });
            b.show();
        });

        // Opening the resend screen dismisses this dialog. The screen returns here through a newly
        // built dialog, not this one.
        new_code = dialogView.findViewById(R.id.reg_code_again);
        new_code.setTypeface(null, Typeface.NORMAL);
        new_code.setOnClickListener(v -> resendCode(login, password, email));

        registration_again = dialogView.findViewById(R.id.reg_again);
        registration_again.setTypeface(null, Typeface.NORMAL);
        registration_again.setOnClickListener(view -> {
            registration_again.setTypeface(null, Typeface.BOLD);
            // Clears the same state as cancel, but only dismisses the code dialog. The user stays
            // on the filled form and can register again.
            new MaterialAlertDialogBuilder(this).setMessage(R.string.registration_alert).setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, i) -> {
                settings_editor.putInt("reg_state", -1);
                settings_editor.putString("pref_lgt_login", "");
                settings_editor.putString("pref_lgt_passwd", "");
                settings_editor.putString("pref_lgt_email", "");
                settings_editor.putInt("code_limit", 0);
                settings_editor.commit();
                if (code_dlg != null)
                    code_dlg.dismiss();
            }).setNegativeButton(getResources().getString(R.string.no), (dialog, id) -> {
                registration_again.setTypeface(null, Typeface.NORMAL);
                dialog.cancel();
            }).show();
        });

        write_to_support = dialogView.findViewById(R.id.write_support);
        // In hosting mode the support link is emptied and disabled instead of hidden, so it keeps
        // its place in the layout.
        if (!reg_hosting) {
            write_to_support.setTypeface(null, Typeface.NORMAL);
            write_to_support.setOnClickListener(v -> {
                write_to_support.setTypeface(null, Typeface.BOLD);
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{WebApi.getSupportMail(getApplicationContext())});
                intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.registration_write_support_subj));
                intent.putExtra(Intent.EXTRA_TEXT, getText(R.string.login_lgt_login) + " - " + login + "\r\n" +
                        "E-mail - " + email + "\r\n" + getText(R.string.registration_confirm_problem) + "\r\n");
                startActivity(Intent.createChooser(intent, ""));
                write_to_support.setTypeface(null, Typeface.NORMAL);
            });
        } else {
            write_to_support.setText("");
            write_to_support.setEnabled(false);
        }

        code_dlg = new Dialog(this, R.style.AppTheme);

        if (app_theme == 1) {
            // Theme 1 makes the window white with a black title, as the other dialogs do.
            code_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            String title = getResources().getString(R.string.app_name);
            SpannableString spanTitle = new SpannableString(title);
            spanTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            code_dlg.setTitle(spanTitle);
        } else {
            code_dlg.setTitle(getString(R.string.app_name));
        }

        code_dlg.setContentView(dialogView);
        code_dlg.setCanceledOnTouchOutside(false);
        // The back key, on both its down and up events, sets finish_state 1 under
        // REGISTRATION_BACK_CODE and finishes. The key is consumed, so the dialog itself is never
        // cancelled. Other keys pass through.
        code_dlg.setOnKeyListener((dialog, keyCode, evt) -> {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    Intent data = new Intent();
                    data.putExtra("finish_state", 1);
                    setResult(Constants.REGISTRATION_BACK_CODE, data);
                    finish();
                    return true;
            }
            return false;
        });
        code_dlg.show();
    }

    @Override
    public void onBackPressed() {
        // When the resend screen is showing, back only dismisses it and the activity stays open.
        // Because dismiss does not fire its cancel listener, the code dialog is not rebuilt on
        // this path.
        if (resendDialog != null)
            if (resendDialog.isShowing()) {
                resendDialog.dismiss();
                return;
            }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Nothing extra is saved, so flags such as isRegPressed and any open dialogs are not
        // carried over a recreation.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the account-info request, so its callbacks and any later worker replies may
        // show dialogs.
        isStart = true;
        // Runs on every resume with the stored login, password, locale and pref_imei, which are
        // empty strings when nothing is stored.
        Connection.TaskAccountInfoThread taskDeviceId = new Connection.TaskAccountInfoThread(getApplicationContext());
        taskDeviceId.delegate = response -> {
            // The reply is handled only when it is non-empty and the activity is not finishing.
            if (response != null && !response.equals("") && !isFinishing()) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getString throws when "result" is missing, and the catch below swallows
                    // that. Only "1000" sets reg_state 0 and finishes with finish_state 0 and
                    // checkimei, which defaults to 0 when it is null or absent.
                    if (object.getString("result").equals("1000")) {
                        settings_editor.putInt("reg_state", 0);//переходим к состоянию с аккаунтом
                        settings_editor.commit();
                        int checkimei = 0;
                        if (!object.isNull("checkimei")) {
                            checkimei = object.getInt("checkimei");
                        }
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.registration_check_confirmation_answ_1001));
                        Intent data = new Intent();
                        data.putExtra("finish_state", 0);
                        data.putExtra("checkimei", checkimei);
                        setResult(Constants.REGISTRATION_BACK_CODE, data);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        taskDeviceId.setParams(settings.getString("pref_lgt_login", ""), settings.getString("pref_lgt_passwd", ""), Connection.getCurrentLocale(this), settings.getString("pref_imei", ""));
        taskDeviceId.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so replies that arrive while the activity is paused show no dialogs. The code
        // dialog still opens after a 1000 reply.
        isStart = false;
    }

    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Hides the soft keyboard for the focused view's window. When nothing has focus, a new
     * detached View is used so there is still a view to ask for a window token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
