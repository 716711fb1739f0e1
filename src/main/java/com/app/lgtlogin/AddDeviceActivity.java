/*
 * The activity lets a user name a tracker, pick a server and register the device against their
 * account. On creation it restores the cached account from preferences, takes the login and
 * password from the intent or from stored preferences, and asks the view model for the balance.
 * The balance observer then rebuilds the price message, the server dropdown and the test checkbox.
 * Pressing save checks the name, resolves serverId from the dropdown text, and calls
 * registerTracker, either directly or, for PIN accounts, after the typed main password passes
 * loadAccount. The add-device observer parses the reply and finishes with RESULT_OK on code 1000,
 * while the "add_device_running" preference, set by the static launchers and removed in onPause,
 * stops a second launch.
 */
package com.app.lgtlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.lgtregistration.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lib.constants.Connection;
import com.lib.constants.ContextUtils;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceActivity extends AppCompatActivity{
    private TextView messageText, lawText, saveButton, laterButton;
    private CheckBox lawCheck, testCheck;
    private ProgressBar progressBar;
    private TextInputLayout nameLayout;
    private TextInputEditText nameEdit;
    private MaterialAutoCompleteTextView serverSpinner;

    private DeviceViewModel viewModel;
    private SharedPreferences preferences;

    /**
     * True in hosting mode, which hides the terms checkbox, enables saving without it, keeps
     * tarpay as the price and moves the paid-until date to the first of the month.
     */
    private boolean is_hosting = false;

    private String login = "";
    private String password = "";
    /**
     * Main password typed into the PIN sheet; registerTracker sends it instead of password when
     * the account has a PIN enabled.
     */
    private String mainPass = "";
    private String server = "";

    /**
     * Starts as the cached account from preferences, which is null when nothing is cached, and is
     * replaced by each non-empty balance reply.
     */
    private Connection.Account account;

    private ArrayList<Server> serverList;

    /**
     * Defaults to 1, is replaced by the "server_id" extra, and on save by the id of the dropdown
     * entry whose name matches the shown text.
     */
    private int serverId = 1;

    private final String Tag = getClass().getName();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context before super, so resources resolve in the
        // chosen language; SplitCompat then installs split modules for this activity.
        super.attachBaseContext(ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);// with split-compat
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Connection.initLocale(this);
        setContentView(R.layout.add_device_activity_layout);

        viewModel = new ViewModelProvider(this).get(DeviceViewModel.class);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Gson gson = new Gson();
        // The cache key is "last_req_" plus the stored login; when no entry exists, Gson parses
        // the empty default to null, so account may be null here.
        account = gson.fromJson(preferences.getString("last_req_"+preferences.getString("pref_lgt_login", ""), ""), Connection.Account.class);

        messageText = findViewById(R.id.message);
        lawText = findViewById(R.id.law_text);
        lawCheck = findViewById(R.id.law_check);
        testCheck = findViewById(R.id.test_check);
        saveButton = findViewById(R.id.add_button);
        laterButton = findViewById(R.id.later_button);
        progressBar = findViewById(R.id.progress);
        nameLayout = findViewById(R.id.name_layout);
        nameEdit = findViewById(R.id.name_edit);
        serverSpinner = findViewById(R.id.server_spinner);

        serverList = new ArrayList<>();

        // Missing extras come back as null strings, which the fallbacks below replace with the
        // stored credentials.
        if(getIntent()!=null){
            messageText.setText(getIntent().getStringExtra("message"));
            is_hosting = getIntent().getBooleanExtra("hosting", false);
            login = getIntent().getStringExtra("login");
            password = getIntent().getStringExtra("password");
            serverId = getIntent().getIntExtra("server_id", 1);
        }

        Logger.d(Tag, "Server ID for tracker set to "+serverId, false);

        if(login==null || login.length()==0){
            login = preferences.getString("pref_lgt_login", "");
        }

        if(password==null || password.length()==0){
            password = preferences.getString("pref_lgt_passwd", "");
        }

        // Until the terms checkbox is ticked, the save button stays disabled and drawn in the dark
        // colour.
        setSaveButtonState(lawCheck.isChecked());

        lawCheck.setOnCheckedChangeListener((buttonView, isChecked) -> setSaveButtonState(isChecked));

        setTestCheck();

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the "field required" error left by a failed save.
                nameLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lawText.setOnClickListener(v -> {

            String str_url;
            Intent intent;

            // Opens the "paid" terms page in whatever app handles ACTION_VIEW for the URL.
            str_url = WebApi.getTermsPath(getApplicationContext(), "paid");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(str_url));
            startActivity(intent);
        });

        // Hosting mode, or a monitoring platform that is set and differs from the main domain,
        // hides the terms checkbox and enables saving without it.
        if (is_hosting
                || (!WebApi.getMonitoringPlatform(AddDeviceActivity.this, "").equals("") && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(AddDeviceActivity.this, "")))
        ) {
            lawText.setVisibility(View.GONE);
            lawCheck.setVisibility(View.GONE);
            saveButton.setEnabled(true);
            setSaveButtonState(true);
        }

        // Answer to the PIN check started from the sheet: code 1000 means the main password was
        // accepted and registration starts; any other code shows the PIN warning.
        viewModel.getAccountData().observe(this, result -> {
            if(result!=null){
                if(result.getResult()==1000){
                    registerTracker();
                } else {
                    showPinWarning();
                }
            }

            // The progress bar is hidden even when the result is null.
            if(progressBar!=null)
                progressBar.setVisibility(View.GONE);
        });

        saveButton.setOnClickListener(view ->{
            //Validation
            if(nameEdit.getText().toString().trim().length()==0){
                nameLayout.setErrorEnabled(true);
                nameLayout.setError(getString(R.string.field_required));
                return;
            }

            // The first server whose name equals the dropdown text wins; if none matches, serverId
            // keeps its previous value.
            if(serverList!=null && serverList.size()!=0){
                String last_select = serverSpinner.getText().toString();

                for(Server s : serverList){
                    if(s.getName().equals(last_select)){
                        serverId = s.getServerId();
                        Logger.d(Tag, "Set new value for server Id to "+serverId, false);
                        break;
                    }
                }
            }

            // PIN accounts must confirm the main password in a bottom sheet before registration;
            // others register straight away.
            if(account!=null && account.isPinEnabled()){
                final BottomSheetDialog sheetDialog = new BottomSheetDialog(AddDeviceActivity.this);
                sheetDialog.setContentView(R.layout.account_bottom_layout);

                final TextInputEditText passEdit = sheetDialog.findViewById(R.id.pass_edit);
                // This button is local to the sheet and shadows the activity's saveButton field.
                final MaterialButton saveButton = sheetDialog.findViewById(R.id.save_button);

                passEdit.setOnEditorActionListener((v, actionId, event) -> {
                    boolean handled = false;

                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // The keyboard's Done action behaves the same as pressing the sheet
                        // button.
                        saveButton.callOnClick();
                        handled = true;
                    }

                    return handled;
                });

                saveButton.setOnClickListener(v -> {
                    if(CustomTools.haveNetworkConnection(getApplicationContext(), Tag)){
                        mainPass = passEdit.getText().toString().trim();
                        server = preferences.getString("m_platform", "");

                        // An empty password goes straight to the PIN warning without a request.
                        if(mainPass.isEmpty()){
                            showPinWarning();
                        } else {

                            progressBar.setVisibility(View.VISIBLE);

                            // The reply arrives in the getAccountData observer, which calls
                            // registerTracker on success.
                            viewModel.loadAccount(preferences.getString("pref_lgt_login", ""), passEdit.getText().toString().trim());
                        }
                    } else {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet));
                    }
                    // The sheet closes on every path, including when there is no network.
                    sheetDialog.dismiss();
                });

                final BottomSheetBehavior<FrameLayout> sheetBehavior = sheetDialog.getBehavior();
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // With a peek height of 0 and the EXPANDED state, the sheet opens fully at once.
                sheetBehavior.setPeekHeight(0);

                sheetDialog.show();
            } else {
                registerTracker();
            }

        });

        viewModel.getAddDeviceResult().observe(this, result -> {
            // A null or empty reply is shown as a network error; no dialog is opened.
            if(result==null || result.getResult()==null || result.getResult().length()==0){
                CustomTools.ShowToast(getApplicationContext(), getString(R.string.adddevice_network_error));
            } else {
                int res;
                try {
                    JSONArray jsonArray = new JSONArray(result.getResult());
                    // The reply is a JSON array, and the status code is the "result" field of its
                    // first object.
                    res = jsonArray.getJSONObject(0).getInt("result");

                    if(res==1000){
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.adddevice_answ_1000));

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result",result.getResult());

                        // For a test device, the creation time is stored in milliseconds.
                        if(result.getTestDevice()==1){//устройство является тестовым
                            preferences.edit().putLong("test_tracker_created", System.currentTimeMillis()).commit();
                        }

                        preferences.edit().putBoolean("imei_valid", true).commit();//Устройство существует

                        // The raw reply goes back to the caller under "result", replacing the
                        // RESULT_CANCELED set in onCreate.
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();

                    } else {

                        MaterialAlertDialogBuilder bldr = new MaterialAlertDialogBuilder(this);
                        bldr.setTitle(R.string.error);
                        bldr.setIcon(R.drawable.ic_warning_dialog_material);
                        // The error text is looked up from the numeric result code.
                        bldr.setMessage(Connection.getTparamError(getApplicationContext(), res));
                        bldr.setPositiveButton(R.string.close, (dialog, which) -> {

                        });
                        bldr.show();
                    }

                } catch (JSONException e) {
                    // On a parse error, no message is shown; the button and progress bar are still
                    // reset below.
                    Logger.e(Tag, "Json error parsing: "+e.getMessage(), true);
                    e.printStackTrace();
                }
            }

            // Re-enables the button that registerTracker disabled while the request ran.
            if(saveButton!=null)
                saveButton.setEnabled(true);

            if(progressBar!=null)
                progressBar.setVisibility(View.GONE);
        });

        laterButton.setOnClickListener(view -> finish());

        // Balance reply as a JSON string; it is parsed as the account and also supplies the server
        // list.
        viewModel.getBalances().observe(this, json ->{
            if(json!=null && !json.equals("")){

                Gson gson1 = new Gson();
                account = gson1.fromJson(json, Connection.Account.class);

                // Amounts come in hundredths, so a balance of 12345 shows as 123.45.
                double cur_balance = ((double) account.getBalance() / 100);
                double buy_cost = (double)account.getTarpay()/100;

                // Outside hosting, and on no platform or the main domain, the price shown is
                // tarcost instead of tarpay.
                if(!is_hosting && (WebApi.getMonitoringPlatform(AddDeviceActivity.this, "").equals("") || WebApi.equalMainDomain(WebApi.getMonitoringPlatform(AddDeviceActivity.this, "")))){
                    buy_cost = (double)account.getTarcost()/100;
                }

                setServers(json);

                String message;
                // Plans with tarid above 4 use the message that includes the paid-until date from
                // getStrDate; others use the shorter message1 without a date.
                if(account.getTarid()>4){
                    message = getString(R.string.add_tracker_message,
                            account.getTarname(),
                            cur_balance+" "+account.getVlt(),
                            String.format("%.2f", buy_cost)+" "+account.getVlt(),
                            String.format("%.2f", buy_cost)+" "+account.getVlt(),
                            ((double)account.getTarcost()/100)+" "+account.getVlt(),
                            getStrDate(getApplicationContext(), is_hosting)
                    );
                } else {
                    message = getString(R.string.add_tracker_message1,
                            account.getTarname(),
                            cur_balance+" "+account.getVlt(),
                            ((double)account.getTarcost()/100)+" "+account.getVlt(),
                            String.format("%.2f", buy_cost)+" "+account.getVlt(),
                            ((double)account.getTarcost()/100)+" "+account.getVlt()
                    );
                }

                messageText.setText(message);

                // Re-evaluated because account and its tarid have just changed.
                setTestCheck();
            } else {
                // An empty reply disables the checkbox and save button, so nothing can be
                // registered.
                messageText.setText(R.string.no_balance_info);
                lawCheck.setEnabled(false);
                saveButton.setEnabled(false);
                setSaveButtonState(false);
            }

            if(progressBar!=null)
                progressBar.setVisibility(View.GONE);
        });

        // Without a network, the screen starts disabled and no balance request is made.
        if (CustomTools.haveNetworkConnection(this, Tag)) {
            progressBar.setVisibility(View.VISIBLE);
            viewModel.loadAccountBalance(login, password);
        } else {
            messageText.setText(R.string.no_balance_info);
            lawCheck.setEnabled(false);
            saveButton.setEnabled(false);
            setSaveButtonState(false);
        }

        // Cancelled is the default result until a successful registration sets RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Parses the "servers" array, where each entry is an array of id, name and two more strings,
     * into serverList, then fills the dropdown and preselects the entry whose id equals serverId,
     * or the first entry.
     */
    private void setServers(String serverListStr) {

        if(serverList==null)
            return;

        serverList.clear();

        JSONArray serverArr = null;
        JSONArray serverDet = null;

        // Null or empty input leaves the list cleared, so the dropdown becomes empty.
        if(serverListStr==null || serverListStr.isEmpty()){

        } else {
            try {
                serverArr = new JSONObject(serverListStr).getJSONArray("servers");
            } catch (JSONException e) {
                Logger.e(Tag, "Json error parsing: "+e.getMessage(), true);
                e.printStackTrace();
            }

            if(serverArr!=null){
                try{
                    // An exception stops the loop but keeps the servers added so far.
                    for(int i=0;i<serverArr.length();i++){
                        serverDet = serverArr.getJSONArray(i);
                        if(serverDet!=null){
                            Server srv = new Server(serverDet.getInt(0),
                                    serverDet.getString(1),
                                    serverDet.getString(2),
                                    serverDet.getString(3),
                                    "");

                            serverList.add(srv);
                        }
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

        String[] serverNames = new String[serverList.size()];

        int i = 0;
        int selected_name = 0;

        for (Server s : serverList){
            serverNames[i] = s.getName();

            // If several entries share serverId, the last one is selected; with no match the index
            // stays 0.
            if(s.getServerId()==serverId)
               selected_name = i;

            i++;
        }

        serverSpinner.setSimpleItems(serverNames);
        // An empty list sets no text; passing false stops the dropdown from filtering to the
        // preset name.
        if(serverNames.length>0)
            serverSpinner.setText(serverNames[selected_name], false);
    }

    /**
     * Sends login, the password or main password, the stored IMEI, the typed name, the test flag
     * as 1 or 0, and serverId; the reply arrives in the getAddDeviceResult observer.
     */
    private void registerTracker(){
        if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag)){
            progressBar.setVisibility(View.VISIBLE);
            // Stays disabled until the result observer re-enables it, so a second request cannot
            // be sent meanwhile.
            saveButton.setEnabled(false);

            viewModel.regDevice(this,
                    login,
                    account!=null && account.isPinEnabled() ? mainPass : password,
                    preferences.getString("pref_imei", ""),
                    nameEdit.getText().toString(),
                    testCheck.isChecked() ? 1 : 0,
                    serverId);
        }
        else {
            CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet));
        }
    }

    private void showPinWarning(){
        MaterialAlertDialogBuilder bldr = new MaterialAlertDialogBuilder(this);
        bldr.setTitle(getString(R.string.error));
        bldr.setIcon(R.drawable.ic_warning_dialog_material);
        bldr.setMessage(getString(R.string.warning_pin));
        bldr.setPositiveButton(R.string.close, null);
        bldr.show();
    }

    private void setTestCheck(){
        // When account is null, the checkbox keeps its current visibility.
        if(account!=null){
            // Test devices are offered for plans with tarid above 4, in hosting mode, or on a
            // platform other than the main domain.
            if(account.getTarid()>4 || is_hosting || (!WebApi.getMonitoringPlatform(AddDeviceActivity.this, "").equals("") && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(AddDeviceActivity.this, ""))) ){
                testCheck.setVisibility(View.VISIBLE);
            } else {
                testCheck.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clearing the flag when the screen pauses lets the launchers open it again.
        preferences.edit().remove("add_device_running").commit();
    }

    /**
     * Keeps the enabled state and text colour in step: accent when enabled, dark primary when
     * disabled.
     */
    private void setSaveButtonState(boolean enabled){
        if(enabled){
            saveButton.setEnabled(true);
            saveButton.setTextColor(getResources().getColor(R.color.colorAccent));
        } else {
            saveButton.setEnabled(false);
            saveButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Does nothing while "add_device_running" is set; otherwise it launches the activity and sets
     * the flag, which onPause clears.
     */
    public static void startActivityForResult(Activity context, String message, boolean is_hosting, int server_id, int request_code){

        if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("add_device_running", false)){
            Intent intent = new Intent(context, AddDeviceActivity.class);
            intent.putExtra("message", message);
            intent.putExtra("hosting", is_hosting);
            intent.putExtra("server_id", server_id);

            context.startActivityForResult(intent, request_code);

            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("add_device_running", true).commit();
        }
    }

    /**
     * Same as the launcher above, but also passes login and password, which onCreate prefers over
     * the stored ones.
     */
    public static void startActivityForResult(Activity context, String message, boolean is_hosting, int server_id, int request_code, String login, String password){

        if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("add_device_running", false)){
            Intent intent = new Intent(context, AddDeviceActivity.class);
            intent.putExtra("message", message);
            intent.putExtra("hosting", is_hosting);
            intent.putExtra("server_id", server_id);
            intent.putExtra("login", login);
            intent.putExtra("password", password);

            context.startActivityForResult(intent, request_code);

            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("add_device_running", true).commit();
        }
    }

    /**
     * Returns the date 31 days from now as dd.MM.yyyy; in hosting mode or on a non-main platform,
     * it moves to day 1 of that month, so day 20 plus 31 days, which lands in the next month,
     * becomes the first of that month.
     */
    public static String getStrDate(Context context, boolean is_hosting){
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 31);

        if(is_hosting || (!WebApi.getMonitoringPlatform(context, "").equals("") && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(context, "")))){// рассчитываем дату до месяца дата покупки хостинга=1
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        return new SimpleDateFormat("dd.MM.yyyy").format(c.getTimeInMillis());
    }
}
