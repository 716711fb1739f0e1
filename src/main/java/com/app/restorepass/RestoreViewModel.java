/*
 * Runs the two password recovery requests on background threads and publishes each outcome through
 * one shared LiveData. Each public call starts a new thread that posts a form to
 * WebApi.getParamPhpPath and wraps the raw body. A null or empty body becomes ErrorRequest, and
 * anything else becomes CompleteRequest; both are tagged with the action constant. Because both
 * actions share one LiveData, observers must check the action. If two values are posted before the
 * main thread runs, only the last one is delivered.
 */
package com.app.restorepass;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lib.constants.Connection;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class RestoreViewModel extends AndroidViewModel {
    /**
     * The runtime class name, used as the log tag.
     */
    private final String Tag = getClass().getName();

    /**
     * Action tags that tell observers which request a posted result belongs to.
     */
    public static final int ACTION_GET_CODE = 1;
    public static final int ACTION_SET_PASSWORD = 2;

    /**
     * Written only with postValue, since the writes come from worker threads.
     */
    private final MutableLiveData<RequestResult> request = new MutableLiveData<>();
    /**
     * The application context, which outlives any activity. It is used for preferences, locale and
     * the HTTP call.
     */
    private final Context context;

    /**
     * action holds an ACTION_ constant and data holds the raw response body, which is "" for
     * errors.
     */
    public static class RequestResult{
        public int action;
        public String data;
        public RequestResult(int action, String data){
            this.action = action;
            this.data = data;
        }
    }

    public class CompleteRequest extends RequestResult{
        public CompleteRequest(int action, String data) {
            super(action, data);
        }
    }

    public class ErrorRequest extends RequestResult{
        public ErrorRequest(int action, String data) {
            super(action, data);
        }
    }

    public RestoreViewModel(Application application) {
        super(application);
        context = getApplication().getApplicationContext();
    }

    public void getRequestCode(String email, String platform){
        Logger.v(Tag, "Get password code", false);
        // A new thread on every call with no cancellation, so repeated taps send requests in
        // parallel.
        new Thread(()->{
            String response = getCode(email, platform);
            if(response == null || response.length() == 0){
                Logger.v(Tag, "Get code request answer: null", false);
                request.postValue(new ErrorRequest(ACTION_GET_CODE, ""));
            }else{
                // The whole response body is logged.
                Logger.v(Tag, "Get code request answer: " + response, false);
                request.postValue(new CompleteRequest(ACTION_GET_CODE, response));
            }
        }).start();
    }


    private String getCode(String email, String platform){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String user = preferences.getString("pref_lgt_login", "");
        String pass = preferences.getString("pref_lgt_passwd", "");

        pass = CustomTools.getMD5String(pass);

        Map<String, String> params = new HashMap<>();
        // "act"="getpass" with "getusername" makes up the first step. The second step sends the
        // same act with "tpassd", "p" and "passwd" instead.
        params.put("act", "getpass");
        params.put("v", "1");
        params.put("mod", "1");
        params.put("getusername", email);
        params.put("hostname", platform);
        params.put("lang", Connection.getCurrentLocale(context));

        // Returns the raw body; getRequestCode treats null or empty as an error.
        return HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), params);
    }




    public void changePassword(String code, String answer, String new_pass, String platform){
        Logger.v(Tag, "Set new password", false);
        // Follows the same thread-and-post pattern as getRequestCode, tagged ACTION_SET_PASSWORD.
        new Thread(()->{
            String response = setPassword(code, answer, new_pass, platform);
            if(response == null || response.length() == 0){
                Logger.v(Tag, "Set password request answer: null", false);
                request.postValue(new ErrorRequest(ACTION_SET_PASSWORD, ""));
            }else{
                Logger.v(Tag, "Set password request answer: " + response, false);
                request.postValue(new CompleteRequest(ACTION_SET_PASSWORD, response));
            }
        }).start();
    }


    private String setPassword(String code, String answer, String new_pass, String platform){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String user = preferences.getString("pref_lgt_login", "");
        String pass = preferences.getString("pref_lgt_passwd", "");
        pass = CustomTools.getMD5String(pass);

        Map<String, String> params = new HashMap<>();
        params.put("act", "getpass");
        params.put("v", "1");
        // code is the value the server returned in step one, and answer is what the user typed.
        params.put("tpassd", code);
        params.put("p", answer);
        params.put("passwd", new_pass);
        params.put("hostname", platform);
        params.put("lang", Connection.getCurrentLocale(context));

        // Returns the raw body; changePassword treats null or empty as an error.
        return HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), params);
    }

    /**
     * Exposes the mutable LiveData itself, so callers can observe it and also post to it.
     */
    public MutableLiveData<RequestResult> getRequest(){
        return request;
    }
}
