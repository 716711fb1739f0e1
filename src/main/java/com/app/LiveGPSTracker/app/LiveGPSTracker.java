/*
 * The main screen: a drawer listing the travels, a toolbar showing the selected travel with a
 * popup submenu, buttons that create time, text and photo points, and a four-tab pager whose
 * fragments get the selected travel's id and name. selectedTravel is the shared state: drawer
 * clicks, invalidate and setTravelName change it, and initViewPager rebuilds the tabs and passes
 * it to StatModel. Background results come through StatModel LiveData observers, TravelManager
 * listeners and broadcasts, and the tracking service is driven by broadcasts. On first creation
 * startChecks chains the first-run, country, policy and app folder steps, each continued from
 * onActivityResult. travelManager exists only once write access to the app folder is granted, so
 * much of the work checks it for null.
 */
package com.app.LiveGPSTracker.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.adapters.TravelMenuAdapter;
import com.app.LiveGPSTracker.app.models.StatModel;
import com.app.LiveGPSTracker.app.screens.MainFragment;
import com.app.LiveGPSTracker.app.search.SearchActivity;
import com.app.LiveGPSTracker.databinding.AppBarBinding;
import com.app.LiveGPSTracker.databinding.DlgDeleteTravelBinding;
import com.app.LiveGPSTracker.databinding.MainPortBinding;
import com.app.LiveGPSTracker.databinding.PointdlgBinding;
import com.app.lgt.convert.ConvertDbActivity;
import com.app.lgt.permissions.FirstRunActivity;
import com.app.lgt.permissions.PermissionActivity;
import com.app.lgt.settings.AboutActivity;
import com.app.lgt.settings.Activity_Instructions;
import com.app.lgt.settings.SettingsScreen;
import com.app.lgtlogin.Activity_LoginForm;
import com.app.lgtregistration.Activity_Registration;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.customtools.WebApi;
import com.lib.instructions.ManualAppCompatActivity;
import com.lib.logger.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import eightbitlab.com.blurview.RenderScriptBlur;

public class LiveGPSTracker extends AppCompatActivity {

    private final String Tag = "LiveGPSTracker";

    /**
     * Tab positions used by TabsAdapter's getItem and getPageTitle; any other position gets the
     * main tab.
     */
    private static final int TAB_MAIN = 0;
    private static final int TAB_MAP = 1;
    private static final int TAB_POINTS = 2;
    private static final int TAB_STAT = 3;

    /**
     * onActivityResult handles these codes in the same switch as MainFragment's, so every value
     * must differ from the others.
     */
    private static final int FIRST_RUN_REQUEST = 2001;
    private static final int COUNTRY_REQUEST = 2002;
    private static final int POLICY_REQUEST = 2003;
    private static final int CONVERT_REQUEST = 2004;
    private static final int LOGIN_REQUEST = 10004;
    private static final int GPS_SETTINGS_REQUEST = 2005;

    private MainPortBinding binding;
    private AppBarBinding appBarBinding;
    private SharedPreferences settings;
    private TravelManager travelManager;
    private StatModel statModel;
    private TravelMenuAdapter menuAdapter;
    /**
     * Replaced by loadMenu on each reload and sorted by Commons.TravelComp; the position saved in
     * StatModel indexes into it.
     */
    private ArrayList<TravelManager.Travel> travelsList = new ArrayList<>();
    /**
     * Filled with the values returned by TravelManager listeners and handed by reference to the
     * menu adapter and, through getMap, to the fragments; entries are only added here.
     */
    private HashMap<String, String> map = new HashMap<>();
    private TravelManager.Travel selectedTravel;
    private TabsAdapter tabsAdapter;
    /**
     * -1 means nothing pending; 0, set by checkGps from the GPS-off launch, makes the return from
     * location settings restart the travel if GPS is on.
     */
    private int gpsCheckCode = -1;
    /**
     * Path the camera is told to write; saved in the instance state because the camera result can
     * arrive after this activity was recreated, and cleared once PPOINT_REQUEST is handled.
     */
    private String photoFile = "";

    /**
     * After the notification permission screen, resumes the action recorded as StatModel's notify
     * mode, whatever the permission result; the mode is reset first so a later return does not
     * repeat it.
     */
    private final ActivityResultLauncher<Intent> notificationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                int mode = statModel.getNotifyLaunchMode();
                statModel.setNotifyLaunchMode(StatModel.NOTIFY_MODE_EMPTY);
                if (mode == StatModel.NOTIFY_MODE_LOAD_FROM_SERVER)
                    loadTravels();
                if (mode == StatModel.NOTIFY_MODE_CREATE_TIME)
                    createTimePoint();
                if (mode == StatModel.NOTIFY_MODE_CREATE_TEXT)
                    createTextPoint();
                if (mode == StatModel.NOTIFY_MODE_CREATE_PHOTO)
                    createPhotoPoint();
            });

    /**
     * Result of the app folder picker: on success work continues as if write access had just been
     * granted.
     */
    private final ActivityResultLauncher<Intent> writeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (Commons.writeAppFolderOnGrantPermission(this, result, Tag)) {
                    onWritePermission();
                } else {
                    Commons.showAppFolderError(this, R.string.share_mode_error);
                }
            });

    @Override
    protected void attachBaseContext(Context newBase) {
        Logger.v(Tag, "OnAttach", false);
        // The chosen locale wraps the base context before it is attached, so resources load in the
        // app's language.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(Tag, "OnCreate", false);
        Commons.initLocale(this);
        binding = MainPortBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        appBarBinding = AppBarBinding.bind(binding.getRoot().findViewById(R.id.appbar));
        setSupportActionBar(appBarBinding.toolbar);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Scoped to the activity, so its notify mode and saved menu position outlive a recreation.
        statModel = new ViewModelProvider(this).get(StatModel.class);

        View decorView = getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();
        // Blur layer shown under the submenu; tapping it closes the submenu.
        binding.blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(4f)
                .setHasFixedTransformationMatrix(true);
        binding.blurView.setOnClickListener(v -> hideSubMenu());

        // Without write access travelManager stays null until initTravelManagerOnGrantPermission
        // or getTravelManager sets it.
        if (Commons.checkWritePermission(this))
            travelManager = App_Application.getInstance().getTravelManager();

        initDrawer();
        initPointButtons();
        initToolbar();
        initObservers();
        // loadMenu runs before the selection is chosen, since the choice reads travelsList.
        loadMenu();
        if (travelsList.size() != 0) {
            // travelsList is non-empty only when travelManager exists, so the manager is set here.
            // A saved position beyond the list (e.g. 5 with 3 travels) becomes 0; a fresh start
            // prefers the current travel, a restore the saved position, and either falls back to
            // the travel at that position.
            int position = statModel.getMenuAdapterPosition();
            if (position >= travelsList.size())
                position = 0;
            selectedTravel = (savedInstanceState == null) ? travelManager.getCurrentTravel() : travelsList.get(position);
            if (selectedTravel == null)
                selectedTravel = travelsList.get(position);
        }
        // Tabs are built after the selection so each fragment gets the right travel.
        initViewPager();
        setTravelName();

        IntentFilter filter = new IntentFilter("com.app.LiveGPSTracker.app.reload_travels");
        filter.addAction("new_travel_gps_create");
        filter.addAction("finish_convert_data");
        filter.addAction(MainFragment.UPDATE_ACTIVITY_INTENT);
        // Not exported: only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, activityReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Only the first creation handles the launch intent and runs the checks; a recreation
        // restores photoFile instead, so the checks do not repeat on rotation.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
            startChecks();
        } else
            photoFile = savedInstanceState.getString("photo", "");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo", photoFile);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.settings, Menu.NONE, R.string.menu_properties);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, SettingsScreen.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * First run screens, the privacy policy and the app folder, one after another
     */
    private void startChecks() {
        // The flag is committed synchronously before the first screen opens, so it shows once.
        // Each screen returns through onActivityResult to startChecks, which then moves to the
        // next unmet step: country, then policy, then app folder.
        if (settings.getBoolean("first_dlg_run", true)) {
            settings.edit().putBoolean("first_dlg_run", false).commit();
            FirstRunActivity.startForResult(this, FirstRunActivity.FLAG_FIRST_SCREEN, FIRST_RUN_REQUEST);
        } else if (settings.getString("pref_country", "").length() == 0 && !settings.getBoolean("select_country_dialog", false)) {
            FirstRunActivity.startForResult(this, FirstRunActivity.FLAG_COUNTRY_SCREEN, COUNTRY_REQUEST);
        } else if (Commons.checkPolicy(this, POLICY_REQUEST)) {
            checkAppFolder();
        }
    }

    private void checkAppFolder() {
        // A pending data conversion comes first; CONVERT_REQUEST clears the flag.
        if (settings.getBoolean("map_folder_update_dialog", false)) {
            startActivityForResult(new Intent(this, ConvertDbActivity.class), CONVERT_REQUEST);
        } else if (!Commons.checkWritePermission(this)) {
            // Newer APIs pick the folder through writeLauncher; older ones ask for the storage
            // permission, answered under MainFragment.WRITE_REQUEST.
            if (FileUtils.isNewApiRequired()) {
                Commons.showAppFolderDialog(this, "app_folder_tree", getString(R.string.api31_app_folder_message),
                        writeLauncher, new CustomTools.OnFolderSelectListener() {
                            @Override
                            public void onNegativeButtonClick() {
                                Commons.showAppFolderError(LiveGPSTracker.this, R.string.share_mode_error);
                            }

                            @Override
                            public void onCancelDialog() {
                                Commons.showAppFolderError(LiveGPSTracker.this, R.string.share_mode_error);
                            }

                            @Override
                            public void onPositivButtonClick() {
                            }
                        });
            } else
                PermissionActivity.startForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainFragment.WRITE_REQUEST);
        } else if (travelManager != null) {
            // The unsent travels are fetched; when they arrive the observer refreshes the drawer.
            statModel.getNoSendTravels(travelManager);
            // no travel yet: the main tab opens the parameters of a new one
            if (travelManager.getTravelsCount() == 0)
                binding.viewPager.post(() -> sendBroadcast(new Intent(MainFragment.START_PROPERTIES_INTENT)));
        }
    }

    private void onWritePermission() {
        // The manager is created before the main tab hears of the grant; with no main tab yet, the
        // title and tabs are rebuilt here.
        initTravelManagerOnGrantPermission();
        MainFragment mainFragment = getMainFragment();
        if (mainFragment != null)
            mainFragment.onActivityResult(MainFragment.WRITE_REQUEST, RESULT_OK, null);
        else {
            setTravelName();
            initViewPager();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Extras the activity is started with: the GPSService "no GPS" event and the ids of map downloads
     */
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null)
            return;
        if ("no_gps_intent".equals(intent.getStringExtra("event"))) {
            Logger.v(Tag, "Started by GPSService: GPS is off", true);
            // Dialog on, code 0: returning from location settings with GPS on restarts the travel.
            checkGps(true, 0);
        }
        // Map download ids are passed on as a cancel broadcast.
        long[] downloads = intent.getLongArrayExtra("dm_ids");
        if (downloads != null) {
            Intent cancelIntent = new Intent("com.app.lgt.canceldownload");
            cancelIntent.putExtra("dm_ids", downloads);
            sendBroadcast(cancelIntent);
        }
    }

    private void initToolbar() {
        appBarBinding.btnShare.setImageResource(R.drawable.ic_action_more);
        // The submenu reads selectedTravel, so it opens only when one is selected.
        appBarBinding.btnShare.setOnClickListener(v -> {
            if (selectedTravel == null) {
                CustomTools.ShowToast(this, getString(R.string.travel_epsent1));
                return;
            }
            if (binding.submenuCard.getVisibility() == View.VISIBLE)
                hideSubMenu();
            else
                showSubMenu();
        });
        appBarBinding.btnChangename.setOnClickListener(v -> {
            if (selectedTravel != null)
                editTravel(selectedTravel);
            else
                StartPropertiesActivity(true);
        });
        // Ties the toolbar icon to the drawer; syncState sets the icon to the drawer's present
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, binding.drawerLayout, appBarBinding.toolbar,
                R.string.app_name, R.string.app_name);
        binding.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    private void initDrawer() {
        binding.travelList.setLayoutManager(new LinearLayoutManager(this));
        binding.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // menuAdapter is created by loadMenu, which runs after this listener is set, so it
                // may still be null.
                if (menuAdapter != null)
                    menuAdapter.search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        binding.extSearch.setOnClickListener(v -> {
            binding.drawerLayout.closeDrawers();
            startActivity(new Intent(this, SearchActivity.class));
        });
        binding.createTravelButton.setOnClickListener(v -> {
            binding.drawerLayout.closeDrawers();
            StartPropertiesActivity(true);
        });
        binding.createStartButton.setOnClickListener(v -> {
            binding.drawerLayout.closeDrawers();
            // A new travel cannot start while the tracking service runs; otherwise the parameters
            // screen answers under START_AND_GO_REQUEST.
            if (ServiceManagerImpl.isServiceRunning(this, "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService"))
                CustomTools.ShowToast(this, getString(R.string.service_running_error));
            else
                startActivityForResult(new Intent(this, TravelParamsActivity.class), MainFragment.START_AND_GO_REQUEST);
        });
        binding.loadButton.setOnClickListener(v -> {
            binding.drawerLayout.closeDrawers();
            // Loading needs the notification permission; the mode is stored so
            // notificationLauncher resumes loadTravels.
            if (!CustomTools.check_permission(this, Manifest.permission.POST_NOTIFICATIONS)) {
                statModel.setNotifyLaunchMode(StatModel.NOTIFY_MODE_LOAD_FROM_SERVER);
                PermissionActivity.startLauncher(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, notificationLauncher);
            } else
                loadTravels();
        });
        binding.sendButton.setOnClickListener(v -> {
            binding.drawerLayout.closeDrawers();
            MainFragment.sendButtonClick(this, settings);
        });
        // Copies of the list, so a reload before confirming does not change what the dialog
        // deletes.
        binding.deleteLocButton.setOnClickListener(v -> showDeleteDialog(new ArrayList<>(travelsList), false));
        binding.deleteSrvButton.setOnClickListener(v -> showDeleteDialog(new ArrayList<>(travelsList), true));

        binding.signButton.setOnClickListener(v -> {
            binding.drawerLayout.closeDrawers();
            // Signing in or out is refused while the tracking service runs.
            if (ServiceManagerImpl.isServiceRunning(this, "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
                CustomTools.ShowToast(this, getString(R.string.service_running_error));
            } else
                startLoginForm();
        });
        // The account row works as the sign button.
        binding.accountButton.setOnClickListener(v -> binding.signButton.callOnClick());

        // Entry 0 labels language code 1 and entry 1 code 2, so the array needs at least two
        // entries.
        String[] languages = getResources().getStringArray(R.array.language_values);
        binding.enText.setText(languages[0]);
        binding.ruText.setText(languages[1]);
        binding.en.setOnClickListener(v -> setLanguage(1));
        binding.ru.setOnClickListener(v -> setLanguage(2));
        binding.enCheck.setOnClickListener(v -> setLanguage(1));
        binding.ruCheck.setOnClickListener(v -> setLanguage(2));
        // Every locale other than "ru" checks English.
        String lang = Commons.getCurrentLocale(this);
        binding.enCheck.setChecked(!lang.equals("ru"));
        binding.ruCheck.setChecked(lang.equals("ru"));

        binding.manualLayout.setOnClickListener(v -> {
            binding.drawerLayout.closeDrawers();
            ManualAppCompatActivity.start(this, 0, false, WebApi.getMonitoringPlatformName(this));
        });
        binding.helpLayout.setOnClickListener(v -> {
            binding.drawerLayout.closeDrawers();
            Intent instructions = new Intent(this, Activity_Instructions.class);
            // Country ru or by, or no country set, opens the Russian manual; any other country,
            // compared case-insensitively, opens the other one.
            if (!settings.getString("pref_country", "ru").equalsIgnoreCase("ru") &&
                    !settings.getString("pref_country", "ru").equalsIgnoreCase("by")) {
                instructions.putExtra("page", "file:///android_asset/" + getString(R.string.intstr_manual));
            } else {
                instructions.putExtra("page", "file:///android_asset/" + getString(R.string.intstr_manual_ru));
            }
            startActivity(instructions);
        });
        binding.policy.setOnClickListener(v -> {
            binding.drawerLayout.closeDrawers();
            FirstRunActivity.startForResult(this, FirstRunActivity.FLAG_POLICY, POLICY_REQUEST);
        });
        binding.aboutText.setText(getString(R.string.version_cap) + " " + getVersionName());
        binding.about.setOnClickListener(v -> {
            binding.drawerLayout.closeDrawers();
            startActivity(new Intent(this, AboutActivity.class));
        });
        setAccount();
    }

    private void setAccount() {
        // Signed in shows the login and the sign-out label; otherwise the platform name and the
        // sign-in label.
        if (isLogin()) {
            binding.accountName.setText(settings.getString("pref_lgt_login", ""));
            binding.signButton.setText(R.string.quit_account);
        } else {
            binding.accountName.setText(WebApi.getMonitoringPlatformName(this));
            binding.signButton.setText(R.string.auth_login);
        }
    }

    private boolean isLogin() {
        // Both login and password must be non-empty.
        return !settings.getString("pref_lgt_login", "").equals("") && !settings.getString("pref_lgt_passwd", "").equals("");
    }

    private void setLanguage(int lang) {
        binding.enCheck.setChecked(lang == 1);
        binding.ruCheck.setChecked(lang == 2);
        // Compared as text with the stored code (default "1"); choosing the language already
        // stored only updates the checks, a new one is committed and the activity is recreated.
        if (!String.valueOf(lang).equals(settings.getString("pref_language", "1"))) {
            settings.edit().putString("pref_language", String.valueOf(lang)).commit();
            Commons.setLocale(this, lang);
            CustomTools.recreateActivityCompat(this);
        }
    }

    private void showLoginDialog() {
        // The two-button panel is reused: its cancel button becomes registration, its apply button
        // login.
        Dialog dlg = createPanelDialog(R.layout.dlg_two_buttons);
        TextView caption = dlg.findViewById(R.id.caption_text);
        caption.setText(getString(R.string.auth_warning_dlg));
        android.widget.Button register = dlg.findViewById(R.id.cancel_btn_dlg);
        register.setText(getString(R.string.auth_reg));
        register.setOnClickListener(v -> {
            Intent i = new Intent(this, Activity_Registration.class);
            i.putExtra("app_ver", getVersionName());
            i.putExtra("reg_hosting", false);
            i.putExtra("logo_caption", getString(R.string.login_form_caption));
            i.putExtra("app_theme", 0);
            startActivityForResult(i, LOGIN_REQUEST);
            dlg.dismiss();
        });
        android.widget.Button login = dlg.findViewById(R.id.apply_btn_dlg);
        login.setText(getString(R.string.auth_login));
        login.setOnClickListener(v -> {
            startLoginForm();
            dlg.dismiss();
        });
        dlg.show();
    }

    /** the login form; with a login stored it shows the account, its sign-out and the deletion request */
    private void startLoginForm() {
        Intent i = new Intent(this, Activity_LoginForm.class);
        // reg_state 2 is passed on as reg_not_confirm.
        i.putExtra("reg_not_confirm", settings.getInt("reg_state", -1) == 2);
        i.putExtra("start_from_settings", true);
        i.putExtra("app_version", getVersionName());
        i.putExtra("app_prefix", "lgt");
        i.putExtra("device_reg", false);
        i.putExtra("reg_hosting", false);
        i.putExtra("login_caption", getString(R.string.login_form_caption));
        startActivityForResult(i, LOGIN_REQUEST);
    }

    private String getVersionName() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // "na" stands in the version text when package info cannot be read.
            return "na";
        }
    }

    private Dialog createPanelDialog(int layout) {
        return createPanelDialog(LayoutInflater.from(this).inflate(layout, null, false));
    }

    private Dialog createPanelDialog(View viewDialog) {
        // Sized from the visible frame's width: landscape 70% wide and 50% of the width high,
        // portrait a square of 90%, e.g. 972x972 for a 1080 px wide frame.
        final Dialog dlg = new Dialog(this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        Window window = dlg.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(viewDialog);
        dlg.setCancelable(true);
        // Back cancels it, a touch outside does not.
        dlg.setCanceledOnTouchOutside(false);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            window.setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
        else
            window.setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
        return dlg;
    }

    private void showDeleteDialog(ArrayList<TravelManager.Travel> travels, boolean server) {
        binding.drawerLayout.closeDrawers();
        DlgDeleteTravelBinding deleteBinding = DlgDeleteTravelBinding.inflate(getLayoutInflater());
        Dialog dlg = createPanelDialog(deleteBinding.getRoot());
        // The caption names the set being deleted; the result returns through
        // getDeleteNotSyncedTravelResult.
        deleteBinding.captionText.setText(getString(R.string.delete) + ": "
                + getString(server ? R.string.travel_sync_deleted : R.string.travel_nosend_text));
        deleteBinding.deleteCheck.setVisibility(View.GONE);
        deleteBinding.cancelBtnDlg.setOnClickListener(v -> dlg.dismiss());
        deleteBinding.applyBtnDlg.setOnClickListener(v -> {
            dlg.dismiss();
            if (server)
                statModel.deleteNotServerTravels(travels);
            else
                statModel.deleteLocalTravels(travels);
        });
        dlg.show();
    }

    private void initObservers() {
        statModel.getTaskStart().observe(this, start ->
                binding.progress.setVisibility((start != null && start) ? View.VISIBLE : View.GONE));
        statModel.getLoadData().observe(this, result -> {
            if (result == null)
                return;
            // Each observer ignores null and resets the value to null after use; as LiveData
            // redelivers its last value to a new observer, a result is otherwise handled again
            // after a recreation.
            statModel.getLoadData().setValue(null);
            // A text containing "result" counts as failure, anything else as success.
            if (result.contains("result"))
                CustomTools.ShowToast(this, getString(R.string.travel_send_error));
            else
                CustomTools.ShowToast(this, getString(R.string.travel_send_caption));
            invalidate(false);
        });
        statModel.getTravelData().observe(this, result -> {
            if (result == null)
                return;
            statModel.getTravelData().setValue(null);
            // The manager rereads its data, then the shown travel's track is loaded, looked up
            // again by id.
            travelManager.invalidate();
            if (selectedTravel != null) {
                ArrayList<TravelManager.Travel> list = new ArrayList<>();
                list.add(travelManager.getTravelById(selectedTravel.getId()));
                statModel.loadTrack(list, travelManager);
            }
        });
        // The value lists the travels whose track failed; when the shown one is among them, the
        // statistics tab shows its error.
        statModel.getTrackData().observe(this, failed -> {
            if (failed == null)
                return;
            statModel.getTrackData().setValue(null);
            invalidate(false);
            for (TravelManager.Travel travel : failed) {
                if (selectedTravel != null && travel != null && travel.getId() == selectedTravel.getId()) {
                    Fragment fragment = tabsAdapter.getFragment(TAB_STAT);
                    if (fragment instanceof StatFragment)
                        ((StatFragment) fragment).setNoTrackError();
                }
            }
        });
        statModel.getDeleteNotSyncedTravelResult().observe(this, result -> {
            if (result == null)
                return;
            statModel.getDeleteNotSyncedTravelResult().setValue(null);
            // Three outcomes: deleted, nothing to delete, or any other code as an error; the list
            // is then reloaded.
            if (result == StatModel.TRAVEL_DELETE_OK)
                CustomTools.ShowToast(this, getString(R.string.del_complete));
            else if (result == StatModel.TRAVEL_DELETE_EMPTY)
                CustomTools.ShowToast(this, getString(R.string.premodes_deleteall_empty));
            else
                CustomTools.ShowToast(this, getString(R.string.delete_file_error));
            invalidate(false);
        });
        statModel.getNoSendTravelsData().observe(this, list -> {
            // Unsent travels change the drawer's marks, so it is rebuilt.
            if (list != null)
                notifyMenuAdapter();
        });
    }

    /**
     * Loads the travel list into the drawer
     */
    private void loadMenu() {
        // A new list and adapter each time; with no manager the drawer is empty.
        travelsList = new ArrayList<>();
        if (travelManager != null) {
            travelManager.invalidate();
            if (travelManager.getTravelsList() != null)
                travelsList.addAll(travelManager.getTravelsList());
        }
        Collections.sort(travelsList, new Commons.TravelComp());
        menuAdapter = new TravelMenuAdapter(this, travelsList, binding.travelList);
        menuAdapter.setMap(map);
        menuAdapter.setOnItemClickListener((travel, position) -> {
            selectedTravel = travel;
            // The index in the sorted list is saved so onCreate can restore the selection.
            statModel.setMenuAdapterPosition(travelsList.indexOf(travel));
            menuAdapter.setSelectionId(travel.getId());
            binding.drawerLayout.closeDrawers();
            setTravelName();
            initViewPager();
        });
        menuAdapter.setButtonClickListener(button -> {
            binding.drawerLayout.closeDrawers();
            // PLAY sends start_go_button; any other button sends restart_service_stop.
            if (button == TravelMenuAdapter.PLAY)
                sendBroadcast(new Intent("start_go_button"));
            else {
                sendBroadcast(new Intent("restart_service_stop"));
            }
        });
        binding.travelList.setAdapter(menuAdapter);
        // The selection is marked again after the adapter is rebuilt.
        if (selectedTravel != null)
            menuAdapter.setSelectionId(selectedTravel.getId());
    }

    private void initPointButtons() {
        binding.btnCrpoint.setOnClickListener(v -> {
            if (checkNotify(StatModel.NOTIFY_MODE_CREATE_TIME))
                createTimePoint();
        });
        binding.btnTextpoint.setOnClickListener(v -> {
            if (checkNotify(StatModel.NOTIFY_MODE_CREATE_TEXT))
                createTextPoint();
        });
        binding.btnPhotopoint.setOnClickListener(v -> {
            if (checkNotify(StatModel.NOTIFY_MODE_CREATE_PHOTO))
                createPhotoPoint();
        });
    }

    /**
     * false means the action was deferred: notificationLauncher runs it after the permission
     * screen.
     */
    private boolean checkNotify(int mode) {
        if (!CustomTools.check_permission(this, Manifest.permission.POST_NOTIFICATIONS)) {
            statModel.setNotifyLaunchMode(mode);
            PermissionActivity.startLauncher(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, notificationLauncher);
            return false;
        }
        return true;
    }

    /**
     * Points are written by GPSService, so it must run
     */
    private boolean isTracking() {
        // The service is looked up by package and class name; when it is not running, a toast
        // explains why no point is made.
        if (!ServiceManagerImpl.isServiceRunning(this, "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
            CustomTools.ShowToast(this, getString(R.string.tracker_point_created_error) + " " + getString(R.string.status_gps_stop));
            return false;
        }
        return true;
    }

    private void createTimePoint() {
        if (!isTracking())
            return;
        Intent intent = new Intent("create_point_intent");
        intent.putExtra("coord_place", 1);
        sendBroadcast(intent);
    }

    /**
     * The i-th quick button gets POINT_ICONS[i], so this array needs an entry for each of the ten
     * buttons below.
     */
    private static final int[] POINT_ICONS = {1, 2, 3, 4, 5, 6, 7, 8, 12, 13};

    private void createTextPoint() {
        if (!isTracking())
            return;
        PointdlgBinding pointBinding = PointdlgBinding.inflate(getLayoutInflater());
        // One-element array so the click lambdas can change it; 0 means no icon.
        final int[] icon = {0};
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.travel_name_dialog_message))
                .setView(pointBinding.getRoot())
                .create();
        ImageButton[] buttons = {pointBinding.btnIcon1, pointBinding.btnIcon2, pointBinding.btnIcon3, pointBinding.btnIcon4,
                pointBinding.btnIcon5, pointBinding.btnIcon6, pointBinding.btnIcon7, pointBinding.btnIcon8,
                pointBinding.btnIcon9, pointBinding.btnIcon10};
        for (int i = 0; i < buttons.length; i++) {
            final int code = POINT_ICONS[i];
            buttons[i].setImageResource(MapFragment.getIcon(code));
            buttons[i].setOnClickListener(v -> {
                icon[0] = code;
                pointBinding.textPointSelectedIcon.setImageResource(MapFragment.getIcon(code));
            });
        }
        pointBinding.textPointSelectedIcon.setImageResource(MapFragment.getIcon(0));
        pointBinding.btnNoIcon.setOnClickListener(v -> {
            icon[0] = 0;
            pointBinding.textPointSelectedIcon.setImageResource(MapFragment.getIcon(0));
        });
        pointBinding.btnIconsMore.setOnClickListener(v -> {
            ArrayList<Integer> codes = new ArrayList<>();
            // 12 through 41 without 28: 29 codes, and which in the list dialog indexes into them.
            for (int code = 12; code <= 41; code++) {
                if (code != 28)
                    codes.add(code);
            }
            ImageIconAdapter adapter = new ImageIconAdapter(codes);
            new AlertDialog.Builder(this)
                    .setAdapter(adapter, (d, which) -> {
                        icon[0] = codes.get(which);
                        pointBinding.textPointSelectedIcon.setImageResource(MapFragment.getIcon(icon[0]));
                    })
                    .show();
        });
        pointBinding.btnTextPointCancel.setOnClickListener(v -> dialog.dismiss());
        pointBinding.btnTextPointConfirm.setOnClickListener(v -> {
            Intent intent = new Intent("point_with_text_intent");
            String name = pointBinding.textPointEditName.getText().toString();
            // A name of only spaces is replaced by the default point name.
            if (name.trim().length() == 0)
                name = getString(R.string.noname_point);
            intent.putExtra("NewPointName", name);
            intent.putExtra("NewPointDescr", pointBinding.textPointEditDescription.getText().toString());
            intent.putExtra("Icon", icon[0]);
            sendBroadcast(intent);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * List rows with an icon and its number; convertView is reused when given.
     */
    private class ImageIconAdapter extends android.widget.BaseAdapter {
        private final ArrayList<Integer> codes;

        ImageIconAdapter(ArrayList<Integer> codes) {
            this.codes = codes;
        }

        @Override
        public int getCount() {
            return codes.size();
        }

        @Override
        public Object getItem(int position) {
            return codes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null)
                v = LayoutInflater.from(LiveGPSTracker.this).inflate(R.layout.pointicon_row, parent, false);
            ((ImageView) v.findViewById(R.id.icon_image)).setImageResource(MapFragment.getIcon(codes.get(position)));
            ((TextView) v.findViewById(R.id.icon_text)).setText(String.valueOf(codes.get(position)));
            return v;
        }
    }

    private void createPhotoPoint() {
        if (!isTracking())
            return;
        // Without camera permission, the PHOTO_OPEN_REQUEST answer calls this method again.
        if (!CustomTools.check_permission(this, Manifest.permission.CAMERA)) {
            PermissionActivity.startForResult(this, new String[]{Manifest.permission.CAMERA}, MainFragment.PHOTO_OPEN_REQUEST);
            return;
        }
        // The photo goes to the current travel's album, not the shown one.
        File album = new File(TravelManager.getPhotoAlbumPath(getApplicationContext(), travelManager.getCurrentTravel()));
        if (!album.exists())
            album.mkdirs();
        // Named photo_ddMMyyyy_HHmmss.jpg; Locale.US keeps the digits ASCII in any app language.
        photoFile = album.getAbsolutePath() + "/photo_" + new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(System.currentTimeMillis()) + ".jpg";
        // Setting "0" uses an external camera app writing to a FileProvider uri after
        // fix_coords_for_point is sent; any other value opens PhotoActivity. Both answer under
        // PPOINT_REQUEST.
        if (settings.getString("pref_photo_create", "1").equals("0")) {
            sendBroadcast(new Intent("fix_coords_for_point"));
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = FileProvider.getUriForFile(this, "com.app.LiveGPSTracker.fileprovider", new File(photoFile));
            camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write to the uri.
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(camera, MainFragment.PPOINT_REQUEST);
        } else {
            Intent photo = new Intent(this, PhotoActivity.class);
            photo.putExtra("file", photoFile);
            startActivityForResult(photo, MainFragment.PPOINT_REQUEST);
        }
    }

    /**
     * A copy for the server goes to the travel's ToSend folder, then GPSService writes the point
     */
    private void savePhotoPoint(String file, String name, String desc) {
        File image = new File(file);
        // A missing or empty file, as after a cancelled shot, adds no point.
        if (!image.exists() || image.length() == 0)
            return;
        File toSend = new File(travelManager.getCurrentTravelPath() + "/ToSend");
        if (!toSend.exists())
            toSend.mkdirs();
        // The point broadcast is sent from the callback, after the resized copy is written; the
        // point is named after the file.
        TravelManager.resizeImageFile(getApplicationContext(), image, new File(toSend, image.getName()), 2000, () -> {
            Intent intent = new Intent("photo_point_intent");
            intent.putExtra("NewPointName", image.getName());
            intent.putExtra("name", name);
            intent.putExtra("desc", desc);
            sendBroadcast(intent);
        });
    }

    private void showSubMenu() {
        // Active 1 marks a finished travel, so the finish items give way to continue items.
        boolean finished = selectedTravel.getActive() == 1;
        binding.submenuIcon6.setVisibility(finished ? View.GONE : View.VISIBLE);
        binding.subFinishText.setVisibility(finished ? View.GONE : View.VISIBLE);
        binding.submenuIcon61.setVisibility(finished ? View.VISIBLE : View.GONE);
        binding.subFinishText1.setVisibility(finished ? View.VISIBLE : View.GONE);
        binding.subFinishText.setText(R.string.travel_closed_text);
        binding.subFinishText1.setText(R.string.continue_button);
        // Hidden when the travel is already current.
        binding.subMakeCurrent.setVisibility(selectedTravel.getIsCurrent() == TravelManager.TRIP_CURRENT ? View.GONE : View.VISIBLE);
        binding.subMakeCurrent.setOnClickListener(v -> {
            hideSubMenu();
            makeCurrent(selectedTravel);
        });
        binding.subEdit.setOnClickListener(v -> {
            hideSubMenu();
            editTravel(selectedTravel);
        });
        binding.subLoad.setOnClickListener(v -> {
            hideSubMenu();
            // Site ids of 100 or less get travel_error_2 instead of a load.
            if (selectedTravel.getSiteId() <= 100)
                CustomTools.ShowToast(this, getString(R.string.travel_error_2));
            else
                statModel.loadTravel(selectedTravel);
        });
        binding.subShare.setOnClickListener(v -> {
            hideSubMenu();
            Intent export = new Intent(this, ExportActivity.class);
            export.putExtra("id", selectedTravel.getId());
            export.putExtra("name", selectedTravel.getTravelName());
            startActivity(export);
        });
        binding.subFile.setOnClickListener(v -> {
            hideSubMenu();
            // The click is posted so the pager can attach the statistics fragment first; if its
            // view is not ready, nothing happens.
            binding.viewPager.setCurrentItem(TAB_STAT);
            binding.viewPager.post(() -> {
                Fragment fragment = tabsAdapter.getFragment(TAB_STAT);
                if (fragment instanceof StatFragment && fragment.getView() != null)
                    fragment.getView().findViewById(R.id.share_button).callOnClick();
            });
        });
        binding.subFinish.setOnClickListener(v -> {
            hideSubMenu();
            // Current and finished: the main tab's finish dialog; current and open: finish the
            // current travel; other and open: finish it; other and finished: nothing.
            if (selectedTravel.getIsCurrent() == TravelManager.TRIP_CURRENT) {
                if (selectedTravel.getActive() == 1)
                    MainFragment.showFinishDialog(this, travelManager, settings, false);
                else
                    finishTravel();
            } else if (selectedTravel.getActive() != 1)
                finishTravel(selectedTravel);
        });
        binding.subBrowser.setOnClickListener(v -> {
            hideSubMenu();
            if (selectedTravel.getSiteId() <= 100)
                CustomTools.ShowToast(this, getString(R.string.travel_error_2));
            else
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebApi.getHttpsDomainPath(this) + "/trip.php?id=" + selectedTravel.getSiteId())));
        });
        binding.subDelete.setOnClickListener(v -> {
            hideSubMenu();
            ArrayList<TravelManager.Travel> list = new ArrayList<>();
            list.add(selectedTravel);
            // A site id of exactly 5 selects the server deletion dialog.
            showDeleteDialog(list, selectedTravel.getSiteId() == 5);
        });
        Commons.menuOpenReveal(this, appBarBinding.btnShare, binding.submenuCard, binding.blurView, Tag);
    }

    private void hideSubMenu() {
        // Acts only while the submenu shows; the blur goes with it.
        if (binding.submenuCard.getVisibility() == View.VISIBLE) {
            Commons.menuExitReveal(appBarBinding.btnShare, binding.submenuCard);
            binding.blurView.setVisibility(View.GONE);
        }
    }

    private void makeCurrent(TravelManager.Travel travel) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.external_gps_alert_title)
                .setMessage(R.string.current_trave_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // A running tracker is stopped before another travel becomes current.
                    if (ServiceManagerImpl.isServiceRunning(this, "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
                        sendBroadcast(new Intent("restart_service_stop"));
                        Commons.stop_tracker(this, "Stop GPSService");
                    }
                    travel.setIsCurrent(TravelManager.TRIP_CURRENT);
                    // The listener is registered before updateTravel so its result is not missed;
                    // on the UI thread it merges the returned values and reloads, showing the
                    // current travel.
                    travelManager.addOnAddTravelListener((resultCode, values) -> runOnUiThread(() -> {
                        if (values != null)
                            map.putAll(values);
                        invalidate(true);
                    }));
                    travelManager.updateTravel(travel);
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void editTravel(TravelManager.Travel travel) {
        Intent intent = new Intent(this, TravelParamsActivity.class);
        // The travel is passed as JSON; the answer comes under NEW_TRAVEL_REQUEST.
        intent.putExtra("travel", new Gson().toJson(travel));
        startActivityForResult(intent, MainFragment.NEW_TRAVEL_REQUEST);
    }

    private void loadTravels() {
        // Login is checked before the connection; each failure only shows a message.
        if (!isLogin()) {
            showLoginDialog();
            return;
        }
        if (!CustomTools.haveNetworkConnection(this, Tag)) {
            CustomTools.ShowToast(this, getString(R.string.no_internet_connection));
            return;
        }
        statModel.loadFromServer();
    }

    // ---- methods the fragments call ----

    public TravelManager getTravelManager() {
        // Fragments may call this before onCreate had write access, so the manager is fetched late
        // once access exists.
        if (travelManager == null && Commons.checkWritePermission(this))
            travelManager = App_Application.getInstance().getTravelManager();
        return travelManager;
    }

    public void initTravelManagerOnGrantPermission() {
        travelManager = App_Application.getInstance().getTravelManager();
        // A new manager is made when the application has none; the log path then moves into the
        // travel folder and StatModel and the drawer are refreshed, keeping an existing selection.
        if (travelManager == null)
            travelManager = App_Application.getInstance().newTravelManager();
        Logger.setFilePath(travelManager.getCurrentTravelPath() + "/Log");
        statModel.updateTravelManager();
        loadMenu();
        if (selectedTravel == null)
            selectedTravel = travelManager.getCurrentTravel();
    }

    public HashMap<String, String> getMap() {
        // The live map, so callers see later additions.
        return map;
    }

    public LockableViewPager getViewPager() {
        return binding.viewPager;
    }

    public void notifyMenuAdapter() {
        if (travelManager == null)
            return;
        // Posted to the UI thread since callers may be background callbacks.
        runOnUiThread(() -> {
            loadMenu();
            setTravelName();
        });
    }

    /**
     * Reloads the travels after the status screen found travels deleted on the server
     */
    public void reloadDeletedTravel() {
        invalidate(false);
    }

    /**
     * Reloads the travels and the tabs; true shows the current travel, false keeps the shown one
     */
    public void invalidate(boolean isCurrent) {
        if (travelManager == null)
            return;
        loadMenu();
        if (isCurrent || selectedTravel == null)
            selectedTravel = travelManager.getCurrentTravel();
        else
            selectedTravel = travelManager.getTravelById(selectedTravel.getId());
        // When the id no longer exists, e.g. after a deletion, the first travel in the list is
        // shown.
        if (selectedTravel == null && travelsList.size() != 0)
            selectedTravel = travelsList.get(0);
        if (selectedTravel != null)
            menuAdapter.setSelectionId(selectedTravel.getId());
        setTravelName();
        initViewPager();
    }

    public void setTravelName() {
        if (travelManager != null && selectedTravel != null) {
            // Reread by id so a rename or finish shows; the old object stays if the id is gone.
            TravelManager.Travel travel = travelManager.getTravelById(selectedTravel.getId());
            if (travel != null)
                selectedTravel = travel;
            appBarBinding.groupTitle.setText(selectedTravel.getTravelName());
            // Status label: current, else finished when active is 1, else open.
            appBarBinding.tblGroupname.setText(selectedTravel.getIsCurrent() == TravelManager.TRIP_CURRENT ?
                    getString(R.string.travel_current_text) : (selectedTravel.getActive() == 1 ?
                    getString(R.string.travel_closed_text) : getString(R.string.travel_opened_text)));
            appBarBinding.tblDays.setText(getString(R.string.day_caption) + " " + travelManager.getTodayById(selectedTravel.getId()));
        } else {
            appBarBinding.groupTitle.setText(getString(R.string.app_name));
            appBarBinding.tblGroupname.setText(getString(R.string.travel_epsent));
            appBarBinding.tblDays.setText("");
        }
    }

    public void initViewPager() {
        // the tabs' StatModel works on the shown travel (deleting and importing points)
        if (selectedTravel != null) {
            // StatModel gets the travel before the adapter creates fragments that use it.
            statModel.setId(selectedTravel.getId());
            statModel.setCurrentTravel(selectedTravel);
        }
        // A new adapter each call creates fresh fragments carrying the present selection.
        tabsAdapter = new TabsAdapter(getSupportFragmentManager());
        binding.viewPager.setAdapter(tabsAdapter);
        // One page on each side of the shown one is kept.
        binding.viewPager.setOffscreenPageLimit(1);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                hideSubMenu();
            }
        });
    }

    public void showLastPoint(long pointId) {
        binding.viewPager.setCurrentItem(TAB_POINTS);
        // Posted so the points tab exists before it is looked up; if it does not yet, nothing
        // happens.
        binding.viewPager.post(() -> {
            Fragment fragment = tabsAdapter.getFragment(TAB_POINTS);
            if (fragment instanceof PointFragment)
                ((PointFragment) fragment).setPoint((int) pointId);
        });
    }

    public void makeWidgetPhoto() {
        boolean running = ServiceManagerImpl.isServiceRunning(this, "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService");
        // Without the service the point buttons are dimmed to half opacity; they stay clickable
        // and isTracking refuses them.
        binding.btnPhotopoint.setAlpha(running ? 1f : 0.5f);
        binding.btnTextpoint.setAlpha(running ? 1f : 0.5f);
        binding.btnCrpoint.setAlpha(running ? 1f : 0.5f);
    }

    /**
     * GPS-off handling: tells the main tab, and with showDialog offers the location settings;
     * code 0 restarts the travel when GPS is back
     */
    public void checkGps(boolean showDialog, int code) {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // GPS on: nothing to do; otherwise the main tab is told, and the dialog is shown if asked.
        if (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return;
        sendBroadcast(new Intent("com.app.LiveGPSTracker.checkgps"));
        if (showDialog) {
            // The code is kept only when the dialog opens.
            gpsCheckCode = code;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.external_gps_alert_title)
                    .setMessage(R.string.notification_gps_off)
                    .setPositiveButton(R.string.go_settings_button, (dialog, which) ->
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_SETTINGS_REQUEST))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Opens the travel parameters: true for a new travel, false to edit the current one
     */
    public void StartPropertiesActivity(boolean isNew) {
        // A new travel, or no current one, goes to MainFragment.newTravel.
        if (!isNew && travelManager != null && travelManager.getCurrentTravel() != null)
            editTravel(travelManager.getCurrentTravel());
        else
            MainFragment.newTravel(this);
    }

    public void finishTravel() {
        if (travelManager != null && travelManager.getCurrentTravel() != null)
            finishTravel(travelManager.getCurrentTravel());
    }

    private void finishTravel(TravelManager.Travel travel) {
        Dialog dlg = createPanelDialog(R.layout.dlg_two_buttons);
        TextView caption = dlg.findViewById(R.id.caption_text);
        caption.setText(getString(R.string.travel_finished_dialog_message, travel.getTravelName()));
        dlg.findViewById(R.id.cancel_btn_dlg).setOnClickListener(v -> dlg.dismiss());
        dlg.findViewById(R.id.apply_btn_dlg).setOnClickListener(v -> {
            dlg.dismiss();
            // The tracker is stopped only when the travel being finished is the current one and
            // the service runs.
            if (travel.getIsCurrent() == TravelManager.TRIP_CURRENT
                    && ServiceManagerImpl.isServiceRunning(this, "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
                sendBroadcast(new Intent("restart_service_stop"));
                Commons.stop_tracker(this, Tag);
            }
            binding.progress.setVisibility(View.VISIBLE);
            // The listener is registered before finishTravel is called; results 1004 and 1005 each
            // show their own message, and the list always reloads.
            travelManager.addOnAddTravelListener((resultCode, values) -> runOnUiThread(() -> {
                binding.progress.setVisibility(View.GONE);
                if (values != null)
                    map.putAll(values);
                if (resultCode == 1004)
                    CustomTools.ShowToast(this, getString(R.string.travel_error_1004));
                if (resultCode == 1005)
                    CustomTools.ShowToast(this, getString(R.string.travel_error_1005));
                invalidate(false);
            }));
            // Marked finished before the manager gets it.
            travel.setActive(1);
            travelManager.finishTravel(travel);
        });
        dlg.show();
    }

    public void showNoTrackDialog() {
        // No selection: no dialog; OK retries loading the track.
        if (selectedTravel == null)
            return;
        new AlertDialog.Builder(this)
                .setTitle(R.string.load_track_error)
                .setMessage(selectedTravel.getTravelName())
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    ArrayList<TravelManager.Travel> list = new ArrayList<>();
                    list.add(selectedTravel);
                    statModel.loadTrack(list, travelManager);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private MainFragment getMainFragment() {
        // null until the adapter exists and has instantiated the main tab.
        if (tabsAdapter == null)
            return null;
        Fragment fragment = tabsAdapter.getFragment(TAB_MAIN);
        return (fragment instanceof MainFragment) ? (MainFragment) fragment : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.v(Tag, "onActivityResult " + requestCode + ", " + resultCode, false);
        MainFragment mainFragment = getMainFragment();
        switch (requestCode) {
            case FIRST_RUN_REQUEST:
            case COUNTRY_REQUEST:
                // Both return to startChecks, which moves on as the stored flags have changed.
                startChecks();
                break;
            case POLICY_REQUEST:
                if (Commons.isPolicy(this))
                    checkAppFolder();
                break;
            case CONVERT_REQUEST:
                // The flag is removed whatever the result; only a new-database result continues as
                // a write grant.
                settings.edit().remove("map_folder_update_dialog").commit();
                if (resultCode == RESULT_OK && data != null && data.getIntExtra("data", -1) == ConvertDbActivity.DATA_NEW_DB)
                    onWritePermission();
                break;
            case MainFragment.WRITE_REQUEST:
                if (Commons.checkWritePermission(this))
                    onWritePermission();
                break;
            case MainFragment.START_TRAVEL_REQUEST:
                // A picked folder is stored first; with write and location access the manager is
                // ensured and the main tab's start button pressed again.
                if (FileUtils.isNewApiRequired() && resultCode == RESULT_OK && data != null && data.getData() != null)
                    Commons.writeAppFolderOnGrantPermission(this, resultCode, data.getData(), Tag);
                if (Commons.checkWritePermission(this) && CustomTools.check_permission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (travelManager == null)
                        initTravelManagerOnGrantPermission();
                    if (mainFragment != null)
                        mainFragment.beginTravelButton.callOnClick();
                }
                break;
            case MainFragment.SEND_TRAVEL_REQUEST:
            case MainFragment.TASK_TRAVEL_REQUEST:
            case MainFragment.NEW_TRAVEL_REQUEST:
                // Forwarded to the main tab; without it only a new-travel OK is handled here,
                // where a missing or false "mode" extra shows the current travel.
                if (mainFragment != null)
                    mainFragment.onActivityResult(requestCode, resultCode, data);
                else if (requestCode == MainFragment.NEW_TRAVEL_REQUEST && resultCode == RESULT_OK)
                    invalidate(data == null || !data.getBooleanExtra("mode", false));
                break;
            case MainFragment.START_AND_GO_REQUEST:
                if (resultCode == RESULT_OK)
                    invalidate(true);
                break;
            case MainFragment.PHOTO_OPEN_REQUEST:
                if (CustomTools.check_permission(this, Manifest.permission.CAMERA))
                    createPhotoPoint();
                break;
            case MainFragment.PPOINT_REQUEST:
                if (resultCode == RESULT_OK) {
                    // PhotoActivity returns the file with a name and description; the camera app
                    // returns no extras, so the stored path is used with empty texts. photoFile is
                    // cleared in every case.
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("file"))
                        savePhotoPoint(data.getStringExtra("file"), data.getStringExtra("name"), data.getStringExtra("desc"));
                    else
                        savePhotoPoint(photoFile, "", "");
                }
                photoFile = "";
                break;
            case LOGIN_REQUEST:
                setAccount();
                if (isLogin()) {
                    // After a login a one-time FirstSyncWorker runs with the previous login; its
                    // id goes to StatModel and any finished state reloads, showing the current
                    // travel.
                    Data input = new Data.Builder()
                            .putBoolean("isSync", true)
                            .putString("login", settings.getString("old_login", ""))
                            .build();
                    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FirstSyncWorker.class).setInputData(input).build();
                    statModel.setSyncId(request.getId());
                    WorkManager.getInstance(this).enqueue(request);
                    WorkManager.getInstance(this).getWorkInfoByIdLiveData(request.getId()).observe(this, info -> {
                        if (info != null && info.getState().isFinished())
                            invalidate(true);
                    });
                }
                if (mainFragment != null)
                    mainFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case GPS_SETTINGS_REQUEST:
                LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                // Only a checkGps with code 0 and GPS now on restarts the travel; the code is
                // reset either way.
                if (gpsCheckCode == 0 && lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    sendBroadcast(new Intent("start_go_button"));
                gpsCheckCode = -1;
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tells the service the screen is visible; onStop sends the opposite before the activity
        // stops.
        sendBroadcast(new Intent(GPSService.ACTIVITY_STARTED_INTENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAccount();
        makeWidgetPhoto();
    }

    @Override
    protected void onStop() {
        sendBroadcast(new Intent(GPSService.ACTIVITY_STOPED_INTENT));
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws for a receiver that is not registered, so that case is
            // ignored.
            unregisterReceiver(activityReceiver);
        } catch (RuntimeException ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes, in order: the drawer, the submenu, the map's own state, the statistics file
        // manager, then returns to the main tab, and only then leaves.
        if (binding.drawerLayout.isDrawerOpen(Gravity.START)) {
            binding.drawerLayout.closeDrawers();
            return;
        }
        if (binding.submenuCard.getVisibility() == View.VISIBLE) {
            hideSubMenu();
            return;
        }
        Fragment fragment = tabsAdapter.getFragment(binding.viewPager.getCurrentItem());
        if (fragment instanceof MapFragment && ((MapFragment) fragment).backPressed())
            return;
        if (fragment instanceof StatFragment && ((StatFragment) fragment).hideFileManager())
            return;
        if (binding.viewPager.getCurrentItem() != TAB_MAIN) {
            binding.viewPager.setCurrentItem(TAB_MAIN);
            return;
        }
        super.onBackPressed();
    }

    private final BroadcastReceiver activityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Travel reloads show the current travel, a finished conversion acts as a write grant,
            // and updates refresh the point buttons.
            if (intent.getAction() == null)
                return;
            switch (intent.getAction()) {
                case "com.app.LiveGPSTracker.app.reload_travels":
                case "new_travel_gps_create":
                    invalidate(true);
                    break;
                case "finish_convert_data":
                    onWritePermission();
                    break;
                case MainFragment.UPDATE_ACTIVITY_INTENT:
                    makeWidgetPhoto();
                    break;
            }
        }
    };

    /**
     * The tabs: main screen, map, points and statistics of the selected travel
     */
    private class TabsAdapter extends FragmentStatePagerAdapter {
        /**
         * Position to live fragment, filled in instantiateItem, which also returns fragments
         * restored from saved state; a position not instantiated gives null.
         */
        private final SparseArray<Fragment> fragments = new SparseArray<>();

        TabsAdapter(FragmentManager fm) {
            // Only the shown page is resumed; the others stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case TAB_MAP:
                    fragment = new MapFragment();
                    break;
                case TAB_POINTS:
                    fragment = new PointFragment();
                    break;
                case TAB_STAT:
                    fragment = new StatFragment();
                    break;
                default:
                    fragment = new MainFragment();
            }
            Bundle args = new Bundle();
            // With no selection the fragments get id -1 and an empty name.
            args.putInt("id", selectedTravel != null ? selectedTravel.getId() : -1);
            args.putString("name", selectedTravel != null ? selectedTravel.getTravelName() : "");
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        Fragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Four tabs, matching the TAB_ positions.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_MAP:
                    return getString(R.string.map_layout);
                case TAB_POINTS:
                    return getString(R.string.point_layout);
                case TAB_STAT:
                    return getString(R.string.stat_layout);
                default:
                    return getString(R.string.travel_current_mode);
            }
        }
    }
}
