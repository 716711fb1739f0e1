/*
 * Runs the app's account and tracker server requests off the main thread and publishes each
 * outcome through its own MutableLiveData, which screens observe via the getters. The requests
 * cover tracker registration, the test-device lookup, paid activation, account and balance
 * loading, the country list and an IMEI check. Most requests read credentials from the default
 * SharedPreferences keys pref_lgt_login and pref_lgt_passwd and send the password as an MD5 hash.
 * Those preferences are also shared state: pref_imei selects the tracker, while
 * test_tracker_created, last_req_ plus a login, apppass, country_cache_time and country_list hold
 * values that responses write back.
 */
package com.app.lgtlogin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.lib.constants.Connection;
import com.lib.customtools.Country;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceViewModel extends AndroidViewModel {

    /**
     * Posted to checkImei in place of a server reply when there is no network connection.
     */
    public static final String NO_INTERNER_REQUEST = "1";
    /**
     * Codes for DeviceState.result; getTrackerState starts at RESULT_FAIL and moves to
     * RESULT_EPSENT or RESULT_OK as the response is read.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAIL = 2;
    public static final int RESULT_EPSENT = 3;
    /**
     * Preference key under which loadCountries stores the raw country response after a success
     * code.
     */
    public static final String COUNTRY_LIST = "country_list";
    private final String Tag = getClass().getName();
    /**
     * Posted from regDevice's worker thread, so observers get it asynchronously on the main
     * thread.
     */
    private final MutableLiveData<AddDeviceResult> addDeviceResult = new MutableLiveData<>();
    private final MutableLiveData<DeviceState> testTrackerState = new MutableLiveData<>();
    private final MutableLiveData<String> payData = new MutableLiveData<>();
    private final MutableLiveData<String> balances = new MutableLiveData<>();
    private MutableLiveData<Boolean> reloadFragmentsData = new MutableLiveData<>();
    /**
     * Receives the parsed account from loadAccount, or null when the response is null or empty.
     */
    private MutableLiveData<Connection.Account> accountData = new MutableLiveData<>();
    private final MutableLiveData<Intent> recevierAction = new MutableLiveData<>();
    private final MutableLiveData<Boolean> validImeiState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mapVisible = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Country>> countryList = new MutableLiveData<>();
    private final MutableLiveData<Integer> countryLoadResult = new MutableLiveData<>();
    private final MutableLiveData<String> checkImei = new MutableLiveData<>();

    public DeviceViewModel(Application application) {
        super(application);
    }

    /**
     * Network calls on Android's main thread throw NetworkOnMainThreadException, so the blocking
     * addTracker runs on a new thread. The result is posted with postValue, which is allowed from
     * any thread. Argument v goes both to the request's testdevice field and into the result.
     */
    public void regDevice(Context context, String username, String password, String imei, String formatted_phone, int v, int server_id) {
        new Thread(() -> {
            Logger.i(Tag, "Save tracker task started", true);
            // The model code is fixed to 262 for every registration from this method.
            String result = addTracker(context, username, password, imei, 262, formatted_phone, v, server_id);
            Logger.i(Tag, "Save tracker task result: " + result, true);
            addDeviceResult.postValue(new AddDeviceResult(imei, v, result));
        }).start();
    }

    /**
     * Blocking request that builds the tracker_add form and returns the raw response string
     * unparsed. The request's own "v" field is always "2"; the caller's v travels as testdevice.
     * The plain password is hashed with MD5 before it is put in the form.
     */
    public static String addTracker(Context context, String username, String password,
                                    String imei, int model, String formatted_phone, int v, int server_id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String passwd = CustomTools.getMD5String(password);
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("passmd", passwd);
        params.put("v", "2");
        params.put("act", "tracker_add");
        params.put("imei", imei);
        params.put("model", String.valueOf(model));
        params.put("name", formatted_phone);
        params.put("testdevice", String.valueOf(v));
        params.put("server_id", String.valueOf(server_id));
        return HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), params);
    }

    /**
     * postValue lets any thread request a reload; observers decide what reloading means.
     */
    public void reloadFragments() {
        reloadFragmentsData.postValue(true);
    }

    /**
     * Fetches the account's device list and checks whether the tracker stored in pref_imei is a
     * test device. For example, with Data [{imei:"A",testdev:"0"},{imei:"B",testdev:"1"}] and
     * pref_imei "B", the result becomes RESULT_OK and isTest becomes true. If pref_imei were "A",
     * the result would stay RESULT_EPSENT with isTest false.
     */
    public void getTrackerState() {
        new Thread(() -> {
            // Stays at RESULT_FAIL if the response is null, empty or not parseable JSON.
            DeviceViewModel.DeviceState deviceState = new DeviceViewModel.DeviceState(RESULT_FAIL, false);
            Logger.v(Tag, "Get devices list from server", false);
            String imei, data_string;
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
            String result = getDevicesList(getApplication().getApplicationContext());
            if (result != null && result.length() != 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String res = jsonObject.getString("result");
                    // A result of "001" is mapped to absent; any other non-"ok" value keeps
                    // RESULT_FAIL.
                    if (res.equals("001"))
                        deviceState.result = RESULT_EPSENT;
                    if (res.equalsIgnoreCase("ok")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        // Counts as absent unless a matching test device is found below
                        deviceState.result = RESULT_EPSENT;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dev_data = jsonArray.getJSONObject(i);
                            if (dev_data != null && !dev_data.isNull("imei")) {
                                imei = dev_data.getString("imei");
                                // An unset pref_imei compares as an empty string, so with no
                                // stored IMEI no entry can match unless the server returns an
                                // empty imei.
                                if (imei.equals(pref.getString("pref_imei", ""))) {
                                    Logger.v(Tag, "Device " + imei + " was found.", false);
                                    if (!dev_data.isNull("testdev")) {
                                        data_string = dev_data.getString("testdev");
                                        if (data_string != null && data_string.length() != 0) {
                                            try {
                                                // A testdev value that is not an integer is logged
                                                // and skipped, and the loop goes on to the next
                                                // entry.
                                                if (Integer.parseInt(data_string) == 1) {
                                                    deviceState.isTest = true;
                                                    // The creation time is taken from the server only
                                                    // while the stored value is 0, so a time already
                                                    // saved locally is never overwritten here.
                                                    if (pref.getLong("test_tracker_created", 0) == 0) {
                                                        Logger.v(Tag, "Test date value is 0. Set from request for device.", false);
                                                        if (!dev_data.isNull("dt")) {
                                                            data_string = dev_data.getString("dt");
                                                            // The pattern is parsed in the device's default time
                                                            // zone, so the stored millis depend on it; an
                                                            // unparseable dt leaves the preference at 0, and the
                                                            // next call retries.
                                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                            try {
                                                                Date date = sdf.parse(data_string);
                                                                long millis = date.getTime();
                                                                // commit blocks until written, which is acceptable
                                                                // on this worker thread.
                                                                pref.edit().putLong("test_tracker_created", millis).commit();
                                                                Logger.v(Tag, "Test date set to " + millis, false);
                                                            } catch (ParseException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                    deviceState.result = RESULT_OK;
                                                    // The first matching test entry ends the scan.
                                                    break;
                                                }
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Posted on every path, so observers always get a state, including on failure.
            testTrackerState.postValue(deviceState);
        }).start();
    }

    /**
     * Uses the stored login rather than arguments; the list endpoint is called with v "3" and app
     * "mda".
     */
    private static String getDevicesList(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String username = prefs.getString("pref_lgt_login", "");
        String passwd = CustomTools.getMD5String(prefs.getString("pref_lgt_passwd", ""));
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("passmd", passwd);
        params.put("v", "3");
        params.put("app", "mda");
        return HttpTools.get_https_post_response(context, WebApi.getViewDevicePhpPath(context), params);
    }

    /**
     * Sends the activation for the IMEI in pref_imei using the current locale, and posts the raw
     * response unparsed.
     */
    public void setPaymentTracker(Context context) {
        new Thread(() -> {
            String result = setPayTracker(context,
                    PreferenceManager.getDefaultSharedPreferences(context).getString("pref_imei", ""),
                    Connection.getCurrentLocale(context));
            payData.postValue(result);
        }).start();
    }

    /**
     * Blocking tracker_enable request with notfree "1"; the lang argument is passed through as the
     * lang field.
     */
    public static String setPayTracker(Context context, String imei, String lang) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String username = prefs.getString("pref_lgt_login", "");
        String passwd = CustomTools.getMD5String(prefs.getString("pref_lgt_passwd", ""));
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("passmd", passwd);
        params.put("v", "1");
        params.put("act", "tracker_enable");
        params.put("imei", imei);
        params.put("notfree", "1");
        params.put("lang", lang);
        return HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), params);
    }

    /**
     * Result delivery depends on connectivity: when online, the balance thread's delegate result
     * is set on balances; when offline, an empty string is set at once. setValue must run on the
     * main thread, so this method is meant to be called from there.
     */
    public void loadAccountBalance(String login, String passwd) {
        Connection.Account account = null;
        Context context = getApplication().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
        // The cache key is "last_req_" plus the stored login, the same form loadAccount writes.
        String lastaccount = prefs.getString("last_req_" + prefs.getString("pref_lgt_login", ""), "");
        if (lastaccount != null && lastaccount.length() != 0) {
            Gson gson = new Gson();
            account = gson.fromJson(lastaccount, Connection.Account.class);

        }
        if (CustomTools.haveNetworkConnection(getApplication().getApplicationContext(), Tag)) {
            Connection.TaskAccountInfoThread loadBalanceThread = new Connection.TaskAccountInfoThread(getApplication().getApplicationContext());
            loadBalanceThread.delegate = result -> balances.setValue(result);
            loadBalanceThread.setParams(login, passwd, Connection.getCurrentLocale(context), prefs.getString("pref_imei", ""));
            loadBalanceThread.start();
        } else
            balances.setValue("");
    }

    /**
     * Loads account info on its own thread; the delegate caches the raw JSON, extracts apppass and
     * posts the parsed account. postValue is used so the delegate may run on any thread.
     */
    public void loadAccount(String login, String passwd) {
        Connection.TaskAccountInfoThread loadAccountThread = new Connection.TaskAccountInfoThread(getApplication().getApplicationContext());
        Context context = getApplication().getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
        loadAccountThread.delegate = result -> {
            Connection.Account account = null;
            if (result != null && !result.isEmpty()) {
                // Keyed by the login argument, so loadAccountBalance finds this cache only when
                // the argument equals the stored pref_lgt_login.
                prefs.edit().putString("last_req_" + login, result).apply();
                Gson gson = new Gson();
                account = gson.fromJson(result, Connection.Account.class);
                // Keeps apppass in preferences apart from the cached JSON so it can be read
                // without parsing the account.
                prefs.edit().putString("apppass", account.getApppass()).apply();
            }
            accountData.postValue(account);
        };
        loadAccountThread.setParams(login, passwd, Connection.getCurrentLocale(context), prefs.getString("pref_imei", ""));
        loadAccountThread.start();
    }

    /**
     * Fetches countries for the current locale, from the server or not, per fromServer. Only a
     * request result of 1000 counts as success. Any other code is posted to countryLoadResult and
     * the list is not posted.
     */
    public void loadCountries(boolean fromServer) {
        new Thread(() -> {
            ArrayList<Country> cntList;
            String result = Country.getCountry(getApplication().getApplicationContext(),
                    Connection.getCurrentLocale(getApplication().getApplicationContext()), fromServer);
            Logger.d(Tag, "Get country list request result: " + result, false);
            int res = Country.getRequestResult(result);
            if (res == 1000) {
                cntList = Country.getAllCountryFromJson(result);
                String cur = Country.getCurrentCountry(result);
                if (cntList != null) {
                    // At most one country is marked current: the first whose code equals the
                    // response's current-country code.
                    if (cur != null && cur.length() != 0) {
                        for (Country c : cntList) {
                            if (c.getCode().equals(cur)) {
                                c.setCurrent(true);
                                break;
                            }
                        }
                    }
                    countryList.postValue(cntList);
                    // The cache time is stamped only when the list parsed, while the raw response
                    // below is stored on every success code, even when the list is null.
                    PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext()).edit().putLong("country_cache_time", System.currentTimeMillis()).commit();
                    Logger.v(Tag, "Load currency from server completed. Result: " + res + " size: " + cntList.size(), false);
                } else
                    Logger.v(Tag, "Load currency from server completed. Result: " + res + " List is null", false);
                PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext()).edit().putString(COUNTRY_LIST, result).commit();
            } else {
                Logger.v(Tag, "Load currency from server completed. Result: " + res, false);
                countryLoadResult.postValue(res);
            }
        }).start();
    }

    /**
     * A non-empty checkImeiState is echoed without a request, and it must not be null since its
     * length is read. With an empty state and a connection, a check runs for the stored login; if
     * imei is empty, nothing is posted and observers get no value.
     */
    public void checkImei(Activity activity, String imei, String checkImeiState) {
        if (checkImeiState.length() == 0) {
            if (CustomTools.haveNetworkConnection(getApplication().getApplicationContext(), Tag)) {
                Connection.TaskAddDeviceThread checkThread = new Connection.TaskAddDeviceThread(activity, activity);
                checkThread.delegate = result -> checkImei.setValue(result);
                if (!imei.equals("")) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
                    String login = prefs.getString("pref_lgt_login", "");
                    String passwd = prefs.getString("pref_lgt_passwd", "");
                    // The plain stored password is passed here, unlike the MD5 hash the other
                    // requests build, with fixed arguments "1" and "check".
                    checkThread.setParams(login, passwd, imei, "1", "check");
                    checkThread.start();
                }
            } else
                checkImei.setValue(NO_INTERNER_REQUEST);
        } else
            checkImei.setValue(checkImeiState);
    }

    public MutableLiveData<Connection.Account> getAccountData() {
        return accountData;
    }

    public MutableLiveData<AddDeviceResult> getAddDeviceResult() {
        return addDeviceResult;
    }

    public MutableLiveData<String> getBalances() {
        return balances;
    }

    public MutableLiveData<String> getCheckImei() {
        return checkImei;
    }

    public MutableLiveData<ArrayList<Country>> getCountryList() {
        return countryList;
    }

    public MutableLiveData<Integer> getCountryLoadResult() {
        return countryLoadResult;
    }

    public MutableLiveData<Boolean> getMapVisible() {
        return mapVisible;
    }

    public MutableLiveData<String> getPayData() {
        return payData;
    }

    public MutableLiveData<Intent> getRecevierAction() {
        return recevierAction;
    }

    public MutableLiveData<Boolean> getReloadFragmentsData() {
        return reloadFragmentsData;
    }

    public MutableLiveData<DeviceState> getTestTrackerState() {
        return testTrackerState;
    }

    public MutableLiveData<Boolean> getValidImeiState() {
        return validImeiState;
    }

    /**
     * Pairs the IMEI and test flag that were sent with the raw server response, so an observer
     * knows which registration the reply answers.
     */
    public static class AddDeviceResult {

        private String imei;
        private String result;
        private int testDevice;

        public AddDeviceResult(String imei, int testDevice, String result) {
            this.imei = imei;
            this.testDevice = testDevice;
            this.result = result;
        }

        public String getImei() {
            return imei;
        }

        public String getResult() {
            return result;
        }

        public int getTestDevice() {
            return testDevice;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setTestDevice(int testDevice) {
            this.testDevice = testDevice;
        }
    }

    /**
     * Mutable outcome of getTrackerState: result holds one of the RESULT_ codes and isTest is true
     * only for a matching entry with testdev 1.
     */
    public static class DeviceState {
        public int result;
        public boolean isTest;

        public DeviceState(int result, boolean isTest) {
            this.result = result;
            this.isTest = isTest;
        }
    }
}
