/*
 * Models a country with its code, name, default currency and set of allowed currencies, parsed
 * from a server JSON array whose first element is a header holding a "result" code. getCountry
 * posts a get_countries request built from the stored login and the hashed password.
 * getAllCountryFromJson accepts a response only when the header result is 1000. It turns each
 * later element into a Country via fromJson; when only the header exists, it builds one nameless
 * Country from the header's currency fields. getChangeVltError maps error codes to localized
 * messages.
 */
package com.lib.customtools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lib.constants.Constants;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country
{
    /**
     * Same string as Constants.PREF_COUNTRY, so both refer to one preference key.
     */
    public static final String PREF_COUNTRY = "pref_country";
    public static final String PREF_DOMAIN = "pref_domain";

    private static final String Tag = "Country";
    private String code;
    private String country;
    private String defaultCurrency;
    private Set<String> availableCurrencies;
    /**
     * Never set from JSON; it starts false and changes only through setCurrent.
     */
    private boolean current;

    public Country(String code, String country, String defaultCurrency, Set<String> availableCurrencies)
    {
        this.code = code;
        this.country = country;
        this.defaultCurrency = defaultCurrency;
        this.availableCurrencies = availableCurrencies;
        current = false;
    }

    /**
     * Starts with a fresh mutable set, so fromJson can add currencies straight into
     * availableCurrencies.
     */
    public Country() {
        this.code = "";
        this.country = "";
        this.defaultCurrency = "";
        this.availableCurrencies = new HashSet<String>();
        current = false;

    }


    public boolean isCurrencyAvailable(String currency) {
        return availableCurrencies.contains(currency);
    }

    /**
     * Reads "result" from the first array element. Null, blank or malformed input, or a missing
     * key, all yield 0.
     */
    public static int getRequestResult(String request)
    {
        if((request == null) || (request.trim().length() == 0))
        {
            return 0;
        }

        try {
            JSONArray partsRequest = new JSONArray(request);
            return (partsRequest.getJSONObject(0)).getInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads "cc" from the header element. Returns "" on blank or unparseable input.
     */
    public static String getCurrentCountry(String request)
    {
        if((request == null) || (request.trim().length() == 0))
        {
            return "";
        }

        JSONArray partsRequest = null;
        try {
            partsRequest = new JSONArray(request);
            return (partsRequest.getJSONObject(0)).getString("cc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Example: [{"result":1000},{A},{B}] yields A and B when both pass fromJson.
     * [{"result":1000,"defvlt":"X","vlt":["X","Y"]}] yields one Country with empty code and name.
     * Any result other than 1000 yields an empty list.
     */
    public static ArrayList<Country> getAllCountryFromJson(String requestStr)
    {
        ArrayList<Country> countries = new ArrayList<Country>();
        String Tag = Country.Tag;

        Logger.v(Tag,"Parsing country list request from json", false);

        JSONArray partsRequest = null;
        JSONObject objFirstPart;

        if((requestStr == null) || (requestStr.trim().length() == 0))
        {
            Logger.v(Tag,"Parsing country list request error. Request is empty or null", false);
            return countries;
        }

        try {
            JSONArray jsonArray;
            int count = 0;
            String countryJson;
            Country country;
            // The string is parsed once for the header here and again below for the elements.
            int result = getRequestResult(requestStr);
            if (result == 1000) {

                jsonArray = new JSONArray(requestStr);

                if (jsonArray.length() > 1) {
                    for (int i = 1; i < jsonArray.length(); i++) {
                        // getString on an object element returns its JSON text, which fromJson
                        // parses again. Elements that fail fromJson are skipped and not counted.
                        countryJson = jsonArray.getString(i);
                        country = Country.fromJson(countryJson);
                        if (country != null) {
                            countries.add(country);
                            count++;
                        }
                    }
                }
                else
                {
                    // Only the header element is present: it carries the currency data
                    partsRequest = new JSONArray(requestStr);
                    objFirstPart = (partsRequest.getJSONObject(0));
                    // Both lookups throw if defvlt or vlt is missing. The catch below then returns
                    // the list collected so far, which is empty here.
                    String defcurrency = objFirstPart.getString("defvlt");
                    JSONArray usedcurrencies = objFirstPart.getJSONArray("vlt");
                    Set<String> currencies = new HashSet<String>();
                    String[] usdcurr = new String[usedcurrencies.length()];
                    for (int j = 0; j < usedcurrencies.length(); j++) {
                        usdcurr[j] = usedcurrencies.getString(j);
                        currencies.add(usdcurr[j]);
                    }
                    country = new Country();
                    country.setDefaultCurrency(defcurrency);
                    country.setAvailableCurrencies(currencies);
                    countries.add(country);
                }
                // count stays 0 in the header-only branch even though one Country was added.
                Logger.v(Tag, "Parsing country list request completed. Count of country " + count, false);
            }
            else
            {
                Logger.v(Tag, "Parsing country list request error. Request error code " + result, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.v(Tag, "Parsing country list request error. Json error " + e.getMessage(), false);
        }

        return countries;
    }

    /**
     * Returns null unless all four keys are present and non-null. An empty vlt array still counts
     * as present.
     */
    public static Country fromJson(String jsonCountryData)
    {
        if((jsonCountryData == null) || (jsonCountryData.trim().length() == 0))
        {
            return null;
        }

        Country country = new Country();
        boolean codeFlag = false;
        boolean countryFlag = false;
        boolean defaultCurrencyFlag = false;
        boolean avalibleCurrencyFlag = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonCountryData);
            if(!jsonObject.isNull("code")) {
                country.setCode(jsonObject.getString("code"));
                codeFlag = true;
            }

            if(!jsonObject.isNull("country")) {
                country.setCountry(jsonObject.getString("country"));
                countryFlag = true;
            }

            if(!jsonObject.isNull("defvlt")) {
                country.setDefaultCurrency(jsonObject.getString("defvlt"));
                defaultCurrencyFlag = true;
            }

            if(!jsonObject.isNull("vlt")) {
                JSONArray jsonArray = jsonObject.getJSONArray("vlt");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        country.availableCurrencies.add(jsonArray.getString(i));
                    }
                    avalibleCurrencyFlag = true;
                }
            }
            if((codeFlag) && (countryFlag) && defaultCurrencyFlag && avalibleCurrencyFlag) {
                Logger.v(Tag, "Converting json data of country request for country " + country.country + " was completed", false);
                return country;
            }
            else
            {
                Logger.v(Tag, "Converting json data of country request for country failure. Not all data present", false);
                return null;
            }
        } catch (JSONException e) {
            Logger.v(Tag, "Error of converting json data of country request", false);
        }
        return null;
    }

    /**
     * The coded messages receive the code as a format argument. Any other code returns an empty
     * string.
     */
    public static String getChangeVltError(Context context, int code)
    {
        switch (code)
        {
            case 0: return context.getString(R.string.change_vlt_error_0);
            case 1003: return context.getString(R.string.change_vlt_error_1003, String.valueOf(code));
            case 1010: return context.getString(R.string.change_vlt_error_1010, String.valueOf(code));
            case 1024: return context.getString(R.string.change_vlt_error_1024, String.valueOf(code));
            default: return "";
        }
    }

    /**
     * Returns the raw response of HttpTools.get_https_post_response, in the form
     * getAllCountryFromJson parses. The stored password is hashed with CustomTools.getMD5String
     * before sending. hst=1 is added only when isRegister is true.
     */
    public static String getCountry(Context aParent, String locate, boolean isRegister)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(aParent);
        String login = prefs.getString(Constants.LOGIN,"");
        String password = CustomTools.getMD5String(prefs.getString(Constants.PASSWORD, ""));

        Map<String,String> mapDataToSend = new HashMap<>();
        mapDataToSend.put("username", login);
        mapDataToSend.put("passmd", password);
        mapDataToSend.put("v","1");
        mapDataToSend.put("act", "get_countries");
        mapDataToSend.put("lang", locate);
        if(isRegister) {
            mapDataToSend.put("hst","1");
        }

        return HttpTools.get_https_post_response(aParent, WebApi.getParamPhpPath(aParent), mapDataToSend);
    }

    public Set<String> getAvailableCurrencies() {
        return availableCurrencies;
    }

    public String getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public boolean isCurrent() {
        return current;
    }

    /**
     * Stores the caller's set by reference, replacing the set created by the constructors.
     */
    public void setAvailableCurrencies(Set<String> availableCurrencies) {
        this.availableCurrencies = availableCurrencies;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }
}
