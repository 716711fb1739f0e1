/*
 * Runs a two-step password recovery: first ask the server for a code for a user name, then send
 * the received code, the user's answer and a new password. Both requests go through
 * RestoreViewModel, which posts each reply to a LiveData that this activity observes. A successful
 * first reply is saved in shared preferences, so reopening the activity goes straight to the
 * confirm step until the flow succeeds or the user clears it. The second reply, on success,
 * returns the user name and new password to the caller with RESULT_OK.
 */
package com.app.restorepass;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.app.lgtregistration.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lib.constants.Connection;
import com.lib.constants.ContextUtils;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class RestorePasswordActivity extends AppCompatActivity {
    private final String Tag = "RestorePasswordActivity";

    /**
     * Shown just before each request starts and hidden by the observer on every reply.
     */
    private ProgressBar progressBar;
    /**
     * Default shared preferences. They keep the pending first-step reply and the entered name
     * across launches.
     */
    private SharedPreferences preferences;
    /**
     * Comes from ViewModelProvider, so the same instance and its LiveData survive configuration
     * changes while a request runs.
     */
    private RestoreViewModel viewModel;

    // поле логина
    private TextInputEditText emailEdit, serverEdit;
    // кнопка отправки запроса
    private Button sendButton;
    // заголовок формы входа
    private TextView loginCaption;
    // поле и блок подтверждения кода
    private LinearLayout confirmLayout;
    // поле ввода ответа
    private TextInputEditText confirmCodeEdit;
    /**
     * Wraps confirmCodeEdit and shows its validation error.
     */
    private TextInputLayout confirmEditLayout;
    // поле ввода нового пароля
    private TextInputEditText newPassEdit;
    /**
     * Wraps newPassEdit and shows the empty or too-short errors.
     */
    private TextInputLayout newPassLayout;
    // кнока очистки сохраненных полей
    private TextView clearConfirmButton;
    // кнопка ввода ответа
    private Button confirmButton;

    /**
     * Error display for the name field; the server layout is only shown or hidden.
     */
    private TextInputLayout emailLayout, serverLayout;

    /**
     * Preference key for the saved first-step reply as Gson JSON. An empty string means no request
     * is pending.
     */
    private static final String PASS_REQUEST = "password_code_request";


    @Override
    protected void attachBaseContext(Context context){
        super.attachBaseContext(ContextUtils.setLocale(context));
        // Lets this activity reach code and resources from installed split modules.
        SplitCompat.installActivity(this);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Connection.initLocale(this);
        setContentView(R.layout.restore_password_layout);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        emailEdit = findViewById(R.id.name_edit);
        serverEdit = findViewById(R.id.server_edit);
        sendButton = findViewById(R.id.send_button);

        emailLayout = findViewById(R.id.name_layout);
        serverLayout = findViewById(R.id.server_layout);

        confirmLayout = findViewById(R.id.confirm_layout);
        confirmCodeEdit = findViewById(R.id.answer_edit);
        clearConfirmButton = findViewById(R.id.clear_confirm_button);
        confirmButton = findViewById(R.id.confirm_button);
        newPassEdit = findViewById(R.id.newpass_edit);

        confirmEditLayout = findViewById(R.id.answer_layout);
        newPassLayout = findViewById(R.id.newpass_layout);

        progressBar = findViewById(R.id.progress);
        loginCaption = findViewById(R.id.login_caption_view);

        findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());


        viewModel = new ViewModelProvider(this).get(RestoreViewModel.class);

        // Set up front, so leaving by back or the back button reports a cancel unless the success
        // dialog later overwrites it.
        setResult(RESULT_CANCELED);
        // The launching intent must carry extras, or getExtras() returns null here. A missing
        // "caption" key reads as false.
        boolean isLicense = getIntent().getExtras().getBoolean("caption");
        // True shows the alternate caption and the server field and hides the icon. False hides
        // the server field, yet its text is still sent with both requests.
        if(isLicense) {
            loginCaption.setText(R.string.input_name_for_restore_password1);
            ((ImageView) findViewById(R.id.icon)).setVisibility(View.GONE);
        }else serverLayout.setVisibility(View.GONE);

        // Runs on the main thread for values the view model posts from its worker threads.
        // LiveData delivers the last value again when the activity is recreated, so that reply is
        // handled once more.
        viewModel.getRequest().observe(this, response ->{
            if(response != null) {
                Logger.v(Tag, "Get request result from model", false);
                // The two request types are told apart by their class, and replies within
                // CompleteRequest by the action tag.
                if(response instanceof RestoreViewModel.CompleteRequest){
                    switch (response.action){
                        case RestoreViewModel.ACTION_GET_CODE:
                            String json = null;
                            try {
                                // The body must be a JSON array whose first element is the JSON
                                // for a CodeResult, for example ["{\"result\":1000,...}"]. If
                                // parsing fails, json stays null and nothing is shown apart from
                                // hiding the progress bar.
                                JSONArray array = new JSONArray(response.data);
                                json = array.getString(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // An empty or unparsable reply is dropped without a message.
                            if(json != null && json.length() != 0){
                                CodeResult result = new Gson().fromJson(json, CodeResult.class);
                                // Only result 1000 counts as success; any other parsed code gets
                                // the error dialog.
                                if(result != null && result.result == 1000){
                                    // The whole CodeResult is stored so its server code is still
                                    // there for the confirm step after a restart. The "user_pass"
                                    // key holds the entered name, which onCreate puts back into
                                    // the name field.
                                    preferences.edit().putString(PASS_REQUEST, new Gson().toJson(result)).commit();
                                    preferences.edit().putString("user_pass", emailEdit.getText().toString()).commit();
                                    // Switches the screen to the confirm step and moves focus to
                                    // the code field.
                                    sendButton.setVisibility(View.GONE);
                                    confirmLayout.setVisibility(View.VISIBLE);
                                    confirmCodeEdit.requestFocus();
                                }else if(result != null){
                                    // выдать диалог с ошибкой
                                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this)
                                            .setTitle(R.string.error)
                                            .setIcon(R.drawable.ic_warning_dialog_material)
                                            .setMessage(Connection.getTparamError(getApplicationContext(), result.result))
                                            .setPositiveButton(R.string.close, null);
                                    // The dialog text is whatever Connection.getTparamError gives
                                    // for the code. The saved pending state is left unchanged.
                                    dialogBuilder.show();
                                }
                            }
                            break;

                        case RestoreViewModel.ACTION_SET_PASSWORD:
                            // Uses the same array-then-Gson parsing as the code request.
                            json = null;
                            try {
                                JSONArray array = new JSONArray(response.data);
                                json = array.getString(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(json != null && json.length() != 0){
                                CodeResult result = new Gson().fromJson(json, CodeResult.class);
                                if(result != null && result.result == 1000){
                                    // Clearing both keys makes the next launch start at the send
                                    // step again.
                                    preferences.edit().putString(PASS_REQUEST, "").commit();
                                    preferences.edit().putString("user_pass", "").commit();
                                    sendButton.setVisibility(View.VISIBLE);
                                    confirmLayout.setVisibility(View.GONE);
                                    // выдать диалоговое сообщение о смене пароля

                                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this)
                                            .setTitle(R.string.new_pass_title)
                                            .setIcon(R.drawable.ic_complete)
                                            .setMessage(getString(R.string.new_pass_changed, result.username))
                                            .setPositiveButton(R.string.close, (dialog, which) -> {
                                                // The user name comes from the server's reply, not
                                                // from the name field.
                                                Intent intent = new Intent();
                                                intent.putExtra("user", result.username);
                                                // The new password is read from the field when the
                                                // dialog button is pressed.
                                                intent.putExtra("pass", newPassEdit.getText().toString());
                                                // Replaces the RESULT_CANCELED set in onCreate; this
                                                // is the only place RESULT_OK is returned.
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            });
                                    dialogBuilder.show();

                                }else if(result != null){
                                    // выдать диалог с ошибкой
                                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this)
                                            .setTitle(R.string.error)
                                            .setIcon(R.drawable.ic_warning_dialog_material)
                                            .setMessage(Connection.getTparamError(getApplicationContext(), result.result))
                                            .setPositiveButton(R.string.close, null);
                                    dialogBuilder.show();
                                }
                            }

                            break;
                    }
                }

                // A null or empty body from either action ends here with a generic toast. The
                // pending state is not touched.
                if(response instanceof RestoreViewModel.ErrorRequest) {
                    CustomTools.ShowToast(RestorePasswordActivity.this, getString(R.string.no_send_data_error));

                }
            }
            // Runs for every value, including a null one, so the spinner never stays on after a
            // reply.
            if(progressBar != null) progressBar.setVisibility(View.GONE);
        });



        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears an earlier "required" error on the name field.
                emailLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        sendButton.setOnClickListener(v ->{
            // Emptiness is checked on the trimmed text, but the untrimmed text is what gets sent.
            if(emailEdit.getText().toString().trim().length() == 0){
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(getString(R.string.field_required));
                return;
            }

            // No connection means no request and no spinner.
            if(!CustomTools.haveNetworkConnection(this, Tag)) {
                CustomTools.ShowToast(this, getString(R.string.no_internet));
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            // The server field is sent even when it is hidden, in which case it holds whatever
            // text the layout gives it.
            viewModel.getRequestCode(emailEdit.getText().toString(), serverEdit.getText().toString());

        });

        // Restores the step on each creation: a saved reply means the confirm panel is shown
        // instead of the send button.
        String json = preferences.getString(PASS_REQUEST, "");
        if(json.equals("")){
            sendButton.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
        }else{
            // Only the name is restored; the code and new password fields start empty.
            emailEdit.setText(preferences.getString("user_pass", ""));
            sendButton.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
        }

        confirmButton.setOnClickListener(v -> {
            // The checks run in order, and the first failure stops the click. Example: "ab" passes
            // the empty check, then fails as too short because its trimmed length is 2, which is
            // under 3.
            if(confirmCodeEdit.getText().toString().trim().length() == 0){
                confirmEditLayout.setError(getString(R.string.answer_code_empty));
                confirmEditLayout.setErrorEnabled(true);
                return;
            }
            if(newPassEdit.getText().toString().trim().length() == 0){
                newPassLayout.setError(getString(R.string.newpass_empty));
                newPassLayout.setErrorEnabled(true);
                return;
            }
            // "  abc " passes with a trimmed length of 3 but is sent with its spaces.
            if(newPassEdit.getText().toString().trim().length() < 3){
                newPassLayout.setError(getString(R.string.newpass_short));
                newPassLayout.setErrorEnabled(true);
                return;
            }
            if(!CustomTools.haveNetworkConnection(this, Tag)) {
                CustomTools.ShowToast(this, getString(R.string.no_internet));
                return;
            }

            // The server code from the saved first-step reply is sent together with the user's
            // typed answer.
            String data = preferences.getString(PASS_REQUEST, "");
            if((data != null) && (data.length() != 0)){
                CodeResult result = new Gson().fromJson(data, CodeResult.class);
                // If Gson gives null, the click does nothing and no spinner appears.
                if(result != null){
                    progressBar.setVisibility(View.VISIBLE);
                    viewModel.changePassword(result.code, confirmCodeEdit.getText().toString(), newPassEdit.getText().toString(), serverEdit.getText().toString());
                }
            }
        });


        confirmCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing in the code field clears its earlier error.
                confirmEditLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        newPassEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing in the new password field clears its earlier error.
                newPassLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Asks before throwing away a pending request.
        clearConfirmButton.setOnClickListener(v ->{
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(RestorePasswordActivity.this)
                    .setTitle(R.string.cancel_pass_title)
                    .setIcon(R.drawable.ic_warning_dialog_material)
                    .setMessage(R.string.clear_pass_message)
                    .setPositiveButton(R.string.confirm_button, (dialog, which) ->{
                        // The same reset as after success: the prefs are emptied, the inputs are
                        // cleared and the send step is shown again.
                        preferences.edit().putString(PASS_REQUEST, "").commit();
                        preferences.edit().putString("user_pass", "").commit();
                        confirmCodeEdit.setText("");
                        newPassEdit.setText("");
                        sendButton.setVisibility(View.VISIBLE);
                        confirmLayout.setVisibility(View.GONE);

                    })
                    .setNegativeButton(R.string.cancel, null);
            dialogBuilder.show();
        });
    }




    /**
     * Gson fills and writes these fields by name, both from server replies and to and from the
     * PASS_REQUEST preference.
     */
    public static class CodeResult{
        public int result;

        public String username, code;
    }
}
