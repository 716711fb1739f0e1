/*
 * Shows one of several first-run screens, picked by the int extra "flag": a language and country
 * picker, an intro text with coloured bullets, a privacy policy in a WebView, or a settings hint
 * with a button to an instructions page. onCreate reads the flag, finds the shared views, then
 * builds the chosen screen. The agree button and back handling branch on the same flag and write
 * the user's choices to the default SharedPreferences before finishing. The country list comes
 * from DeviceViewModel LiveData, or from a two-entry fallback list when offline, and setCountry
 * picks its first selection. Callers open the screen through startForResult, which waits 100 ms
 * and then starts it with a fade animation.
 */
package com.app.lgt.permissions;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.app.lgt.settings.Activity_Instructions;
import com.app.lgtlogin.DeviceViewModel;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.Country;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class FirstRunActivity extends AppCompatActivity {

    /**
     * Values of the "flag" extra, tested by onCreate, the agree button and onBackPressed;
     * FLAG_SETTINGS_SCREEN has no branch of its own, so it and any unknown value fall into the
     * settings-hint else branches.
     */
    public static final int FLAG_COUNTRY_SCREEN = 0;
    public static final int FLAG_FIRST_SCREEN = 1;
    public static final int FLAG_SETTINGS_SCREEN = 2;
    public static final int FLAG_POLICY = 3;
    /**
     * Used as the logging tag and also passed to CustomTools.haveNetworkConnection.
     */
    private final String Tag = getClass().getName();
    private TextView descripton,header;
    private SharedPreferences settings;
    private Button agreeButton, manualButton;
    private WebView webView;
    private CheckBox policyCheck;
    private ProgressBar progressBar;
    private AppCompatSpinner langSpinner, countrySpinner;
    private ScrollView countryLayout;
    /**
     * Set from Commons.initLocale; setLangSpinner uses it as a 1-based spinner index (langType -
     * 1), and setCountry and the language listener compare it with 1.
     */
    private int langType;
    private ArrayAdapter<String> langAdapter;
    private DeviceViewModel viewModel;
    /**
     * Gap in pixels between each bullet and its text, passed to every BulletSpan.
     */
    private int gapWidthPx = 40;
    /**
     * Kept only when the intent has no extras; if extras exist but lack "flag", getInt returns 0
     * and the country screen is shown.
     */
    private int flag = FLAG_FIRST_SCREEN;
    /**
     * Held false by setLangSpinner while it sets the adapter and selection, so the language
     * listener ignores those selections made in code.
     */
    private boolean isLangSelected = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied before super.attachBaseContext so resources resolve in the chosen
        // language; SplitCompat.installActivity then makes split-module resources reachable from
        // this activity.
        Context newContext = Commons.ContextUtils.setLocale(newBase);
        super.attachBaseContext(newContext);
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // langType must be set before setLangSpinner and setCountry run later in onCreate.
        langType = Commons.initLocale(this);
        setContentView(R.layout.first_run_activity_layout);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        descripton = findViewById(R.id.description);
        header = findViewById(R.id.header);
        agreeButton = findViewById(R.id.agree_button);
        manualButton = findViewById(R.id.manual_button);
        webView = findViewById(R.id.webview);
        policyCheck = findViewById(R.id.check_policy);
        progressBar = findViewById(R.id.progress);
        countryLayout = findViewById(R.id.country_lang_layout);
        // Default description text; the first-run and settings branches replace it and the country
        // and policy branches hide it.
        descripton.setText(getString(R.string.first_run_dialog_message, WebApi.getMonitoringPlatformName(this)));
        if (getIntent() != null && getIntent().getExtras() != null) {
            flag = getIntent().getExtras().getInt("flag");
        }

        // The two screens use different spinner views; for any other flag langSpinner stays null,
        // and later null checks skip all language handling.
        if (flag == FLAG_COUNTRY_SCREEN) {
            langSpinner = findViewById(R.id.lang_spinner);
        } else if (flag == FLAG_FIRST_SCREEN) {
            langSpinner = findViewById(R.id.lang1_spinner);
            ((RelativeLayout) findViewById(R.id.lang1_layout)).setVisibility(View.VISIBLE);
        }
        countrySpinner = findViewById(R.id.country_spinner);

        agreeButton.setOnClickListener(v -> {
            if (flag == FLAG_COUNTRY_SCREEN) {
                // The spinner position is saved 1-based as a string, e.g. position 0 becomes "1",
                // matching the langType - 1 used in setLangSpinner.
                settings.edit().putString("pref_language", String.valueOf(langSpinner.getSelectedItemPosition() + 1)).commit();
                if (countrySpinner != null && countrySpinner.getAdapter() != null) {
                    // Saves the code of the selected Country; with no adapter yet, "ru" is written
                    // instead.
                    settings.edit().putString("pref_country", ((Country) countrySpinner.getAdapter().
                            getItem(countrySpinner.getSelectedItemPosition())).getCode()).commit();
                } else {
                    settings.edit().putString("pref_country", "ru").commit();
                }
                finish();
            } else if (flag == FLAG_FIRST_SCREEN) {
                finish();
            } else if (flag == FLAG_POLICY) {
                // The checkbox state is saved even when unchecked; the warning's agree button
                // still finishes, while cancel leaves the screen open.
                settings.edit().putBoolean("privacy_policy", policyCheck.isChecked()).commit();
                if (!policyCheck.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FirstRunActivity.this);
                    builder.setTitle(R.string.warning_title);
                    builder.setMessage(R.string.policy_dialog_message);
                    builder.setPositiveButton(getString(R.string.agree_button), (dialog, which) -> finish());
                    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    });
                    builder.show();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        });
        if (flag == FLAG_COUNTRY_SCREEN) {
            descripton.setVisibility(View.GONE);
            countryLayout.setVisibility(View.VISIBLE);
            viewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
            // Each new list value hides the progress bar and rebuilds the country adapter,
            // including the result of loadCountries below.
            viewModel.getCountryList().observe(this, countries -> {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                setCountry(countries);
            });
            setLangSpinner(savedInstanceState);
            if (CustomTools.haveNetworkConnection(this, Tag)) {
                // A list already held by the ViewModel is reused without loading again, and a
                // saved country position from the Bundle is applied on top of setCountry's choice.
                if (viewModel.getCountryList().getValue() != null && viewModel.getCountryList().getValue().size() != 0) {
                    setCountry(viewModel.getCountryList().getValue());
                    if (savedInstanceState != null) {
                        countrySpinner.setSelection(savedInstanceState.getInt("country"));
                    }
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    viewModel.loadCountries(false);
                }
            } else {
                // Without a network the fallback list built inside setCountry is shown.
                setCountry(null);
            }


        } else if (flag == FLAG_FIRST_SCREEN) {
            String message = getString(R.string.first_run_message, WebApi.getMonitoringPlatformName(this));
            SpannableStringBuilder builder = new SpannableStringBuilder(message);

            final String bul1 = getString(R.string.first_run_bul1);
            final String bul2 = getString(R.string.first_run_bul2, WebApi.getMonitoringPlatformName(this));
            final String bul3 = getString(R.string.first_run_bul3, WebApi.getMonitoringPlatformName(this));

            SpannableString str1 = new SpannableString(bul1);
            SpannableString str2 = new SpannableString(bul2);
            SpannableString str3 = new SpannableString(bul3);
            String appName = getString(R.string.app_name);
            int startIndexToFind = 0;
            // Colours every occurrence of the app name; moving startIndexToFind past each match
            // keeps the loop from finding the same one again. With a 5-character name found at 0
            // and 20, spans cover 0–5 and 20–25.
            while (builder.toString().indexOf(appName, startIndexToFind) != -1) {
                int start = builder.toString().indexOf(appName, startIndexToFind);
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), start, start + appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndexToFind = start + appName.length();
            }
            // The two characters right after the last "\n\n" in the message are drawn as the
            // attention icon; if there is no "\n\n", lastIndex is -1 and the span covers
            // characters 1 to 3.
            int lastIndex = builder.toString().lastIndexOf("\n\n");
            builder.setSpan(new ImageSpan(this, R.drawable.ic_attention), lastIndex + 2, lastIndex + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // BulletSpan with a bullet radius (10) exists only from API 28; older versions get the
            // default radius.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                str1.setSpan(new BulletSpan(gapWidthPx, getResources().getColor(R.color.colorAccent), 10), 0, bul1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str2.setSpan(new BulletSpan(gapWidthPx, getResources().getColor(R.color.colorAccent), 10), 0, bul2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str3.setSpan(new BulletSpan(gapWidthPx, getResources().getColor(R.color.colorAccent), 10), 0, bul3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                str1.setSpan(new BulletSpan(gapWidthPx, getResources().getColor(R.color.colorAccent)), 0, bul1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str2.setSpan(new BulletSpan(gapWidthPx, getResources().getColor(R.color.colorAccent)), 0, bul2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str3.setSpan(new BulletSpan(gapWidthPx, getResources().getColor(R.color.colorAccent)), 0, bul3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Appended after the span work above, so lastIndexOf only saw the message itself.
            builder.append("\n\n");
            builder.append(str1);
            builder.append(str2);
            builder.append(str3);

            setLangSpinner(savedInstanceState);

            descripton.setText(builder);
            // Lets any link spans in the description respond to taps.
            descripton.setMovementMethod(LinkMovementMethod.getInstance());

        } else if (flag == FLAG_POLICY) {
            header.setText(R.string.policy_title);
            header.setTextSize(16f);
            webView.setVisibility(View.VISIBLE);
            webView.setBackgroundColor(getResources().getColor(R.color.colorScreenSubCard));
            progressBar.setVisibility(View.VISIBLE);
            // Policy file chosen by language and saved country, with a missing country counted as
            // "ru": e.g. locale "en" and country "de" loads en_est_policy.html, while locale "ru"
            // and country "by" loads ru_policy.html.
            if (Commons.getCurrentLocale(this).equalsIgnoreCase("ru")) {
                if (settings.getString("pref_country", "ru").equalsIgnoreCase("ru") ||
                        settings.getString("pref_country", "ru").equalsIgnoreCase("by")) {
                    webView.loadUrl("file:///android_asset/ru_policy.html");
                } else {
                    webView.loadUrl("file:///android_asset/ru_est_policy.html");
                }
            } else {
                if (settings.getString("pref_country", "ru").equalsIgnoreCase("ru") ||
                        settings.getString("pref_country", "ru").equalsIgnoreCase("by")) {
                    webView.loadUrl("file:///android_asset/en_policy.html");
                } else {
                    webView.loadUrl("file:///android_asset/en_est_policy.html");
                }
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri uri = request.getUrl();
                    if (uri.getScheme().contains("http")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Hides the progress bar shown when the policy screen was built.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    super.onPageFinished(view, url);
                }
            });
            descripton.setVisibility(View.GONE);
            // Once accepted, the checkbox is made unclickable, so acceptance cannot be withdrawn
            // from this screen.
            policyCheck.setChecked(settings.getBoolean("privacy_policy", false));
            if (policyCheck.isChecked()) {
                policyCheck.setClickable(false);
            }
            policyCheck.setVisibility(View.VISIBLE);
            agreeButton.setText(R.string.ready_button);
        } else {
            // Settings-hint screen: the instructions page and the title text both depend on
            // whether the device runs API 26 or higher.
            manualButton.setVisibility(View.VISIBLE);
            manualButton.setOnClickListener(v -> {
                Intent intent = new Intent(this, Activity_Instructions.class);
                if (Build.VERSION.SDK_INT >= 26) {
                    intent.putExtra("page", "file:///android_asset/" + getString(R.string.intstr_a8_file));
                } else {
                    intent.putExtra("page", "file:///android_asset/" + getString(R.string.intstr_a7_file));
                }
                startActivity(intent);
            });

            header.setText(R.string.external_gps_alert_title);
            String appManager;
            if (Build.VERSION.SDK_INT >= 26) {
                appManager = getString(R.string.pref_a8_info_title);
            } else {
                appManager = getString(R.string.pref_a7_info_title);
            }
            descripton.setText(getString(R.string.first_run_dialog_message1, appManager));

        }
        if (flag == FLAG_COUNTRY_SCREEN) {
            agreeButton.setText(R.string.ready_button);
        }
        if (langSpinner != null) {
            langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (isLangSelected) {
                        // type maps langType 1 to position 0 and any other value to position 1;
                        // only a pick different from it saves the language and hands the activity
                        // to CustomTools.recreateActivityCompat. E.g. langType 2 gives type 1, and
                        // picking position 0 saves "1".
                        int type = langType == 1 ? 0 : 1;
                        if (type != position) {
                            settings.edit().putString("pref_language", String.valueOf(position + 1)).commit();
                            CustomTools.recreateActivityCompat(FirstRunActivity.this);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Builds the country adapter and selects a position: first the entry whose code matches the
     * saved "pref_country", or, with no saved value, the entry marked current; then a locale
     * match; then a default.
     */
    private void setCountry(ArrayList<Country> list) {
        // get position from shared preferences
        String pref = settings.getString("pref_country", "");
        int position = -1;
        if (list != null && list.size() != 0) {
            Logger.v(Tag, "Country list is not empty.", false);
            int index = 0;
            for (Country item : list) {
                if (pref.length() != 0) {
                    if (item.getCode().equalsIgnoreCase(pref)) {
                        position = index;
                        break;
                    }
                } else {
                    if (item.isCurrent()) {
                        position = index;
                        break;
                    }
                }
                index++;
            }
        }
        // A null list (offline case) becomes an empty list so the fallback entries can be added.
        if (list == null) {
            Logger.v(Tag, "Country list: list is null. Create new list", false);
            list = new ArrayList<>();
        }
        // add default countries if the list is empty
        if (list.size() == 0) {
            Logger.v(Tag, "Country list: add 2 countries.", false);
            // Order matters: the two-entry rule below selects "ru" at 0 when langType is 1, else
            // "en" at 1.
            list.add(new Country("ru", "Russia", null, null));
            list.add(new Country("en", "United Kingdom", null, null));
        }
        // get current locale
        String locale;
        if (pref.length() == 0) {
            // With no saved country, the system locale's country is lowercased, e.g. "GB" becomes
            // "gb".
            locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getCountry().toLowerCase();
        } else {
            locale = pref;
        }
        Logger.v(Tag, "Locale: " + locale, false);
        // if no position was found (position = -1) try to find it by locale
        if (position == -1) {
            // Lists longer than two are searched by locale, keeping the last match since the loop
            // does not break; any two-entry list, fetched or fallback, uses the langType rule
            // instead.
            if (list.size() > 2) {
                int index = 0;
                for (Country item : list) {
                    if (item.getCode().equalsIgnoreCase(locale)) {
                        position = index;
                    }
                    index++;
                }
            } else {
                position = langType == 1 ? 0 : 1;
            }
            // Nothing matched, so the first entry is selected.
            if (position == -1) {
                position = 0;
            }
        }
        Logger.v(Tag, "Country list: set position to " + position, false);
        CountryAdapter countryAdapterNew = new CountryAdapter(getApplicationContext(), R.layout.spinner_row, list);
        countrySpinner.setAdapter(countryAdapterNew);
        countrySpinner.setSelection(position);
    }

    /**
     * Fills the language spinner from the language_values array and selects the saved "lang"
     * position, or langType - 1 (langType 1 gives position 0), with isLangSelected false during
     * setup.
     */
    private void setLangSpinner(Bundle savedInstanceState) {
        if (langSpinner != null) {
            isLangSelected = false;
            langAdapter = new ArrayAdapter<>(this, R.layout.spinner_row, getResources().getStringArray(R.array.language_values));
            langSpinner.setAdapter(langAdapter);
            if (savedInstanceState != null) {
                langSpinner.setSelection(savedInstanceState.getInt("lang"));
            } else {
                langSpinner.setSelection(langType - 1);
            }
            isLangSelected = true;
        }
    }

    /**
     * Starts the screen 100 ms later on a Handler bound to the calling thread's Looper, so it must
     * be called from a thread that has one, such as the main thread. This activity never calls
     * setResult, so the caller's onActivityResult gets RESULT_CANCELED and reads the choices from
     * the preferences.
     */
    public static void startForResult(final Activity activity, int flag, final int requestCode) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent newInt = new Intent(activity, FirstRunActivity.class);
                newInt.putExtra("flag", flag);
                Bundle b = ActivityOptions.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                activity.startActivityForResult(newInt, requestCode, b);
            }
        }, 100);
    }

    /**
     * Fragment version: the result goes to the fragment's onActivityResult, and getContext is read
     * when the delayed runnable runs, so the fragment must still be attached then.
     */
    public static void startForResult(final Fragment activity, int flag, final int requestCode) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent newInt = new Intent(activity.getContext(), FirstRunActivity.class);
                newInt.putExtra("flag", flag);
                Bundle b = ActivityOptions.makeCustomAnimation(activity.getContext(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                activity.startActivityForResult(newInt, requestCode, b);
            }
        }, 100);
    }

    @Override
    public void onBackPressed() {
        // The country screen asks before leaving: Apply saves like the agree button, Edit just
        // closes the dialog, and Quit sets "select_country_dialog" and finishes without saving
        // language or country.
        if (flag == FLAG_COUNTRY_SCREEN) {
            // The message is filled with the selected language and country names, using empty
            // strings when a spinner or selection is missing.
            new AlertDialog.Builder(FirstRunActivity.this)
                    .setTitle(R.string.warning_title)
                    .setMessage(getString(R.string.setcountry_message, langSpinner != null ? (String) langSpinner.getSelectedItem() : "",
                            countrySpinner != null && countrySpinner.getSelectedItem() != null ? ((Country) countrySpinner.getSelectedItem()).getCountry() : ""))
                    .setPositiveButton(R.string.apply, (dialog, which) -> {
                        settings.edit().putString("pref_language", String.valueOf(langSpinner.getSelectedItemPosition() + 1)).commit();
                        // Unlike the agree button, no "ru" fallback is written when the country
                        // adapter is missing.
                        if (countrySpinner.getAdapter() != null)
                            settings.edit().putString("pref_country", ((Country) countrySpinner.getAdapter().
                                    getItem(countrySpinner.getSelectedItemPosition())).getCode()).commit();
                        finish();
                    })
                    .setNegativeButton(R.string.edit_button, null)
                    .setNeutralButton(R.string.quit_button, (dialog, which) -> {
                        settings.edit().putBoolean("select_country_dialog", true).commit();
                        finish();
                    })
                    .show();
        } else {
            // On other screens, back first walks the policy WebView's history before leaving the
            // activity.
            if (webView != null && webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Shows each Country by its getCountry() name, using the same row layout for the closed
     * spinner and its dropdown.
     */
    public class CountryAdapter extends ArrayAdapter<Country> {
        private int resId;
        private List<Country> objects;
        private Context context;

        public CountryAdapter(Context context, int textVievResourceId, List<Country> objs) {
            super(context, textVievResourceId, objs);
            objects = objs;
            this.context = context;
            resId = textVievResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses the recycled row when one is given, inflating the layout only when needed.
            if (convertView == null)
                convertView = View.inflate(context, resId, null);
            // The layout's root view must be a TextView, otherwise this cast throws
            // ClassCastException.
            TextView txt = (TextView) convertView;

            if (txt != null) txt.setText(objects.get(position).getCountry());

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = View.inflate(context, resId, null);
            TextView txt = (TextView) convertView;
            if (txt != null) txt.setText(objects.get(position).getCountry());
            return convertView;
        }
    }

    /**
     * Saves both spinner positions; onCreate reads "lang" in setLangSpinner and "country" when it
     * reuses the ViewModel's list.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (langSpinner != null) {
            outState.putInt("lang", langSpinner.getSelectedItemPosition());
        }
        if (countrySpinner != null) {
            outState.putInt("country", countrySpinner.getSelectedItemPosition());
        }
    }
}
