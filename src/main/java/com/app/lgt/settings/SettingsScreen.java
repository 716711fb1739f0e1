/*
 * Hosts the settings preference fragments in the settings container and guards them with an
 * optional password. On a fresh start, a non-empty stored settings password makes
 * enterPropertiesPasswordDlg ask for it first, and only a correct entry loads the main fragment;
 * otherwise the main fragment loads at once. Nested screens open through
 * onPreferenceStartFragment. Every fragment goes on the back stack, so the toolbar arrow and back
 * key pop one level at a time and finish the activity once nothing is left. On leaving, the result
 * extra isEmptyParams reports whether the stored login or password is empty.
 */
package com.app.lgt.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.lib.customtools.CustomTools;

public class SettingsScreen extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Mode values passed to the fragment as its mode argument and to setTitile to choose the
     * toolbar title.
     */
    public static final int MODE_MAIN = 0;
    public static final int MODE_BACKGROUND = 1;
    public static final int MODE_A5 = 2;
    /**
     * Also the key under which the current title is saved in onSaveInstanceState.
     */
    private static final String Tag = "LGTA_Settings";
    private SharedPreferences preferences;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.settings_activity);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        this.toolbar = findViewById(com.lorvito.updater.R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStackImmediate returns false when there is nothing to pop. The main
                // fragment is itself on the back stack, so popping it leaves the count at zero and
                // the activity finishes instead of showing an empty container.
                if(!getSupportFragmentManager().popBackStackImmediate() || getSupportFragmentManager().getBackStackEntryCount() == 0){
                    finish();
                }
            }
        });

        // A fragment is already present only when the activity is recreated; skipping both
        // branches then avoids a second password prompt and a duplicate main fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.settings) != null) {
            // fragments and back stack are restored by the fragment manager
        } else if (preferences.getString(getString(R.string.pref_in_passwd), "").length() != 0) {
            // A non-empty password stored under the key named by R.string.pref_in_passwd means the
            // dialog must succeed before any settings are shown.
            enterPropertiesPasswordDlg(this, new OnSettingsPasswordInputListener() {
                @Override
                public void onPasswordInput(boolean isEntered) {
                    if (isEntered) {
                        startLoadActivity(MODE_MAIN);
                    } else {
                        // A wrong password shows an error toast and closes the screen; cancelling
                        // closes it without a message.
                        CustomTools.ShowToast(SettingsScreen.this, getString(R.string.enter_passwd_error));
                        finish();
                    }
                }

                @Override
                public void onPasswordCancel() {
                    finish();
                }
            });
        } else {
            startLoadActivity(MODE_MAIN);
        }

        setTitle(R.string.menu_properties);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Replaces whatever is in the container with a new main settings fragment carrying mode.
     * Adding it to the back stack is what lets the back handling finish the activity once this
     * fragment is popped.
     */
    public void startLoadActivity(int mode) {
        SettingsScreenFragment mPrefsFragment = new SettingsScreenFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        mPrefsFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, mPrefsFragment)
                .addToBackStack(null)
                .commit();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(Tag, getTitle());
    }

    /**
     * Pops one fragment level. When nothing could be popped or the stack is now empty, it sets
     * RESULT_CANCELED with isEmptyParams true if either the stored login or password is empty,
     * false otherwise, and then closes.
     */
    @Override
    public void onBackPressed() {
        if(!getSupportFragmentManager().popBackStackImmediate() || getSupportFragmentManager().getBackStackEntryCount() == 0){
            String login = preferences.getString("pref_lgt_login", "");
            String password = preferences.getString("pref_lgt_passwd", "");//Пароль
            if (login.equals("") || password.equals("")) {
                Intent intent = new Intent();
                intent.putExtra("isEmptyParams", true);
                setResult(RESULT_CANCELED, intent);
                this.finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("isEmptyParams", false);
                setResult(RESULT_CANCELED, intent);
            }
            super.onBackPressed();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens a nested preference screen. The fragment class named by the preference is built
     * through the fragment factory and receives the preference extras as arguments and the calling
     * fragment as its target. It then replaces the container on the back stack, and the title
     * becomes the preference title. Returning true tells the preference library the navigation is
     * handled.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat preferenceFragmentCompat, Preference pref) {
        // Instantiate the new Fragment
        final Bundle args = pref.getExtras();
        final Fragment fragment =getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment());
        fragment.setArguments(args);
        fragment.setTargetFragment(preferenceFragmentCompat, 0);
        // Replace the existing Fragment with the new Fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, fragment)
                .addToBackStack(null)
                .commit();
        setTitle(pref.getTitle());

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Maps a mode constant to a toolbar title; any other value leaves the title as it is.
     */
    public void setTitile(int mode) {
        if(mode == MODE_MAIN) {
            toolbar.setTitle(R.string.menu_properties);
        }else if(mode == MODE_BACKGROUND){
            toolbar.setTitle(R.string.prefs_api23_title);
        }else if(mode == MODE_A5){
            toolbar.setTitle(R.string.pref_android_5);
        }
    }

    /**
     * onPasswordInput reports the apply button's outcome, true only on an exact match with the
     * stored password; onPasswordCancel reports the cancel button.
     */
    public interface OnSettingsPasswordInputListener {
        void onPasswordInput(boolean isEntered);
        void onPasswordCancel();
    }

    /**
     * Shows the settings password dialog over any activity and reports the result through the
     * listener. The dialog is shown before its views are looked up, because an AlertDialog built
     * with setView only has its content views after show.
     */
    @SuppressLint("CutPasteId")
    public static void enterPropertiesPasswordDlg(final Activity activity, final OnSettingsPasswordInputListener listener) {
        final SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dlg_enter_passwd));

        builder.setView(activity.getLayoutInflater().inflate(R.layout.passwddlg, null));
        final Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();

        final EditText editname = dialog.findViewById(R.id.edit_password);
        Button btn_apply = dialog.findViewById(R.id.passwd_sett_button);
        // Apply stays disabled until the field holds non-blank text; spaces alone keep it off,
        // while the comparison below uses the untrimmed text.
        btn_apply.setEnabled(false);

        btn_apply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editname.getText().toString().equals(preferences.getString(activity.getString(R.string.pref_in_passwd), ""))) {
                    // The outcome is stored under pwd_enabled before the listener runs, and the
                    // dialog is dismissed whichever branch ran.
                    preferences.edit().putBoolean("pwd_enabled", true).commit();
                    listener.onPasswordInput(true);
                } else {
                    preferences.edit().putBoolean("pwd_enabled", false).commit();
                    listener.onPasswordInput(false);
                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener((DialogInterface dialog1) -> {
            try {
                // cкрываем виртуальную клавиатуру
                InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's current state, so this undoes the forced
                // show made at the end of the method.
                keyboard.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        editname.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().trim().length() != 0)
                    btn_apply.setEnabled(true);
                else
                    btn_apply.setEnabled(false);
            }
        });

        Button btn_cancel = dialog.findViewById(R.id.passwd_cancel_button);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onPasswordCancel();
                dialog.dismiss();
            }

        });

        // Focus goes to the password field and the keyboard is forced open; any failure from the
        // input method service is only printed.
        editname.requestFocus();
        try {
            // показываем виртуальную клавиатуру
            InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
