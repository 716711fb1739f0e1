package com.app.LiveGPSTracker.app.screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.AutoSizeableTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.App_Application;
import com.app.LiveGPSTracker.app.Commons;
import com.app.LiveGPSTracker.app.FileManagerImpl;
import com.app.LiveGPSTracker.app.FinishTravelService;
import com.app.LiveGPSTracker.app.HTTPThreadImpl;
import com.app.LiveGPSTracker.app.LiveGPSTracker;
import com.app.LiveGPSTracker.app.SendStatActivity;
import com.app.LiveGPSTracker.app.SendTravelReceiver;
import com.app.LiveGPSTracker.app.SendTravelService;
import com.app.LiveGPSTracker.app.ServiceManagerImpl;
import com.app.LiveGPSTracker.app.TravelManager;
import com.app.LiveGPSTracker.app.TravelParamsActivity;
import com.app.LiveGPSTracker.app.models.StatModel;
import com.app.LiveGPSTracker.app.socials.SocialsApi;
import com.app.LiveGPSTracker.databinding.MainFragmentLayoutBinding;
import com.app.lgt.permissions.PermissionActivity;
import com.app.lgtlogin.Activity_LoginForm;
import com.app.lgtregistration.Activity_Registration;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the day-overflow listener only so that onCreateView can hand this fragment to
 * TravelManager for the single checkTravelOnDayOverflow call; the listener is cleared again right
 * after that call.
 */
public class MainFragment extends Fragment implements TravelManager.OnTravelDaysOverflowListener {

    //Для связи с сервисом
    public static final String UPDATE_ACTIVITY_INTENT = "lgt_update_activity_intent";
    /**
     * Each of these action strings is added to the IntentFilter in onCreateView and matched by
     * name in fromServiceReceiver; the receiver only sees them while the fragment is attached and
     * visible.
     */
    public static final String THREAD_EXIST_INTENT = "thread_exist_intent";
    public static final String THREAD_START_INTENT = "thread_start_intent";
    public static final String THREAD_STOP_INTENT = "thread_stop_intent";
    public static final String NO_GPS_INTENT = "no_gps_intent";
    public static final String START_PROPERTIES_INTENT = "start_properties_intent";
    public static final String SEND_INTENT = "send_intent";
    private final String Tag = "MainFragment";
    /**
     * These strings are stored as the tag of the gps_state ImageView. setTravelStatus and
     * UpdateActivityColor read the tag to decide colour and status text, and getGpsState returns
     * it to callers.
     */
    public static final String GPS_STATE_RED = "gps_state_red";
    public static final String GPS_STATE_YELLOW = "gps_state_yellow";
    public static final String GPS_STATE_GREEN = "gps_state_green";
    public static final String GPS_STATE_GREY = "gps_state_grey";
    public static final int MODULE_GPS = 0;
    public static final int MODULE_LBS = 1;

    private static final int DIALOG_REALLY_EXIT_ID = 0;
    private TravelManager.TravelPoint travelPoint;
    public static final int DIALOG_SMS_SENDED_ID = 1;
    public static final int DIALOG_START_NEW_GROUP = 2;
    private TextView timeText;
    private TextView sendText;
    private TextView tview_allwaytime;
    private TextView tview_localwaytime;
    private TextView tview_allwaydistance;
    private TextView tview_localwaydistance;
    private ImageView gps_state;
    private AnimationDrawable wait_gps_drawable;
    private ImageView pauseIcon;
    private TextView pauseButtonText;
    private TextView stopButtonText;
    private TextView startButtonText;
    public CardView beginTravelButton;
    private CardView startButton;
    private CardView stopButton;
    private CardView pointCard;
    private CardView taskCard;
    private RelativeLayout beginTravelLayout;
    private LinearLayout buttonTravelLayout;
    /**
     * Tracks whether tracking is treated as running. setRunningButton and SetButtonStartStarted
     * set it, SetButtonStartStopped and setRunningButton clear it, and the start button switches
     * between starting and stopTravel on its value.
     */
    private boolean isStartPress;
    /**
     * Created only by StartSendThread; the THREAD_STOP_INTENT branch dismisses it, so that
     * broadcast must arrive after a THREAD_START_INTENT has created it.
     */
    private Progress dialog;
    private FileManagerImpl filemrg;
    private HTTPThreadImpl httpThread;
    private SharedPreferences settings;
    private SharedPreferences.Editor settings_editor;
    private TextView travelStatus;
    private TextView coordsText;
    private ImageView coordsShareButton;
    private CardView coordsShareCard;
    private ImageView pointIcon;
    private TextView pointStatus;
    private ImageView warningImage;
    private String login;
    private View mView;
    private TravelManager travelManager;
    private TravelManager.Travel curTravel;
    private MainFragmentLayoutBinding binding;
    private StatModel statModel;
    private StatModel.GetPointTask pointTask;
    /**
     * Request codes matched in onActivityResult: WRITE_REQUEST, PLAY_TRAVEL_REQUEST,
     * SEND_TRAVEL_REQUEST, TASK_TRAVEL_REQUEST and NEW_TRAVEL_REQUEST have cases there, while
     * START_TRAVEL_REQUEST is started from the activity and so is delivered to the activity
     * instead.
     */
    public static final int WRITE_REQUEST = 1001;
    public static final int START_TRAVEL_REQUEST = 1002;
    public static final int PLAY_TRAVEL_REQUEST = 1003;
    public static final int TASK_TRAVEL_REQUEST = 1004;
    public static final int SEND_TRAVEL_REQUEST = 1005;
    public static final int CREATE_TRAVEL_REQUEST = 1006;
    public static final int START_AND_GO_REQUEST = 1007;
    public static final int LOAD_TRAVELS_REQUEST = 1008;
    public static final int SEND_TRAVELS_REQUEST = 1009;
    public static final int FILE_OPEN_REQUEST = 1010;
    public static final int PHOTO_OPEN_REQUEST = 1011;
    public static final int TPOINT_REQUEST = 1012;
    public static final int TTPOINT_REQUEST = 1013;
    public static final int PPOINT_REQUEST = 1014;
    public static final int NEW_TRAVEL_REQUEST = 1015;
    /**
     * Index 0 holds the text count and index 1 the photo count of the last send; they are loaded
     * from "send_textcount"/"send_photocount", refreshed by the send service's "stop" command, and
     * passed to SendStatActivity by the task card.
     */
    private int[] pointCount = {0, 0};
    /**
     * Id of the travel this screen was built for, set in onCreateView. The odometer observers and
     * setRunningButton compare incoming data against it so totals of another travel are not shown.
     */
    private int curTravelId = 0;
    /**
     * Updates the whole-travel time and distance only when the fragment's travel id, the manager's
     * current travel id and the data's travelId all match; for example with curTravelId 7 and data
     * for travel 8 nothing changes.
     */
    private Observer<TravelManager.OdometerData> odometerDataObserver = odometerData -> {
        if (odometerData != null) {
            Logger.v(Tag, "Calc main odomemters.", false);
            if ((travelManager != null) && (travelManager.getCurrentTravel() != null)
                    && (curTravelId == travelManager.getCurrentTravel().getId()) && (curTravelId == odometerData.travelId)) {
                UpdateDistanceView(odometerData.distance);
                UpdateTimeView(odometerData.time);
            }
        }
    };
    /**
     * Same three-way id check as odometerDataObserver, but it feeds the local time and distance
     * views.
     */
    private Observer<TravelManager.OdometerData> localDataObserver = odometerData -> {
        if (odometerData != null) {
            Logger.v(Tag, "Calc local times and distance. Time is " + odometerData.time + ", distance is " + odometerData.distance, true);
            if ((travelManager != null) && (travelManager.getCurrentTravel() != null)
                    && (curTravelId == travelManager.getCurrentTravel().getId()) && (curTravelId == odometerData.travelId)) {
                UpdateLocalDistanceView(odometerData.distance);
                UpdateLocalTimeView(odometerData.time);
            }
        }
    };
    /**
     * Last satellite count received; the status text switches to the "found" message only when it
     * is above 3, in the receiver and in UpdateActivityColor.
     */
    private int satCount = 0;
    /**
     * True until the first onResume, which then skips reloading the point and buttons because
     * onCreateView has just done that work.
     */
    private boolean isCreate = true;

    /**
     * Launchers must be registered while the fragment is being created, which is why all of them
     * are field initializers. After the notification permission screen returns, mode 1 resumes the
     * start-button flow and mode 2 the send flow, each after 500 ms; the mode is then reset to 0
     * so a later return does nothing.
     */
    private ActivityResultLauncher<Intent> notificationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (statModel.getNotifyLaunchMode() == 1) {
                    new Handler().postDelayed(this::checkPermissisonsAndStartOnStartButtonClick, 500);
                }
                if (statModel.getNotifyLaunchMode() == 2) {
                    new Handler().postDelayed(this::checkPermsAndSendButtonClick, 500);
                }
                statModel.setNotifyLaunchMode(0);
            });
    /**
     * Runs when the app-folder picker of the start-button flow returns. If Commons accepts the
     * granted folder, the travel manager is initialised and the location permission is asked with
     * PLAY_TRAVEL_REQUEST through this fragment, so onActivityResult repeats the start-button
     * click once both grants hold.
     */
    private ActivityResultLauncher<Intent> playTravelLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (Commons.writeAppFolderOnGrantPermission(requireContext(), result, Tag)) {
                    ((LiveGPSTracker) requireActivity()).initTravelManagerOnGrantPermission();
                    PermissionActivity.startForResult(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PLAY_TRAVEL_REQUEST);
                } else {
                    Commons.showAppFolderError(requireActivity(), R.string.share_mode_error);
                }
            });
    /**
     * Same as playTravelLauncher for the begin-travel button, but the location and storage request
     * is started through the activity with START_TRAVEL_REQUEST, so its result goes to the
     * activity and not to this fragment's onActivityResult.
     */
    private ActivityResultLauncher<Intent> startTravelLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (Commons.writeAppFolderOnGrantPermission(requireContext(), result, Tag)) {
                    ((LiveGPSTracker) requireActivity()).initTravelManagerOnGrantPermission();
                    PermissionActivity.startForResult(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, START_TRAVEL_REQUEST);
                } else {
                    Commons.showAppFolderError(requireActivity(), R.string.share_mode_error);
                }
            });

    /**
     * When SendStatActivity returns an extra named "needsync", the activity is asked to reload
     * deleted travels; other results are ignored.
     */
    private ActivityResultLauncher<Intent> statLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if ((result.getData() != null) && (result.getData().getExtras() != null) && (result.getData().getExtras().containsKey("needsync"))) {
                    //Проверить все треки на синхронизацию
                    LiveGPSTracker tracker = (LiveGPSTracker) requireActivity();
                    if (tracker != null)
                        ((LiveGPSTracker) requireActivity()).reloadDeletedTravel();
                }
            });

    @Override
    public void onOverflow(TravelManager.Travel oldTravel) {
        LiveGPSTracker tracker = (LiveGPSTracker) requireActivity();
        if (tracker != null)
            tracker.runOnUiThread(() -> {
                Logger.v(Tag, "Create new travel by days overflow", true);
                ProgressDialog pd = new ProgressDialog(getActivity());
                pd.setMessage(getString(R.string.create_travel_hint));
                pd.setCancelable(false);
                pd.show();
                // The new travel is named after the current date, stamped with the current time
                // and given the manager's last site id; the add listener is registered before
                // addTravel so the dismissal and broadcast are not missed.
                curTravel.setTravelName(TravelParamsActivity.getDate(System.currentTimeMillis()));
                curTravel.setCreated(System.currentTimeMillis());
                curTravel.setSiteId(travelManager.getLastSiteId());
                travelManager.addOnAddTravelListener(new TravelManager.OnAddTravelListener() {
                    @Override
                    public void OnAddItem(int ResultCode, HashMap<String, String> newValues) {
                        if (pd != null)
                            pd.dismiss();
                        requireActivity().sendBroadcast(new Intent("new_travel_gps_create"));
                    }
                });
                travelManager.addTravel(curTravel);
            });
    }

    /**
     * An empty public constructor lets the framework re-create the fragment after process or
     * configuration changes.
     */
    public MainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v(Tag, "OnCreate", false);
        binding = MainFragmentLayoutBinding.inflate(inflater, container, false);
        mView = binding.getRoot();
        timeText = mView.findViewById(R.id.list_date);
        sendText = mView.findViewById(R.id.list_packets);
        tview_allwaytime = mView.findViewById(R.id.tbl_time);
        tview_localwaytime = mView.findViewById(R.id.tbl_time_local);
        tview_allwaydistance = mView.findViewById(R.id.tbl_way);
        tview_localwaydistance = mView.findViewById(R.id.tbl_way_local);
        gps_state = mView.findViewById(R.id.gps_indicator);
        settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        settings_editor = settings.edit();
        pointIcon = mView.findViewById(R.id.preview_image);
        pointStatus = mView.findViewById(R.id.point_status_text);
        login = settings.getString("pref_lgt_login", "");
        statModel = new ViewModelProvider(requireActivity()).get(StatModel.class);
        // Track files live under the "Tracks" folder of the stored app folder; an empty preference
        // gives the relative path "/Tracks/".
        String path = settings.getString("prefs_app_folder", "") + "/Tracks/";
        filemrg = new FileManagerImpl(getContext(), path);
        if (getActivity() != null) {
            travelManager = App_Application.getInstance().getTravelManager();
        }
        String epsent = getString(R.string.travel_epsent);
        // The overflow listener is set only around checkTravelOnDayOverflow, so onOverflow can
        // fire during this call and not later; curTravel is read first because onOverflow writes
        // to it. With no travels stored, curTravel stays null and curTravelId stays 0.
        if (travelManager != null && travelManager.getTravelsCount() != 0) {
            //При формировании самого маршрута,
            //он будет пересоздан по истечению указанного количества дней
            travelManager.setOnTravelDaysOverflowListener(this);
            curTravel = travelManager.getCurrentTravel();
            travelManager.checkTravelOnDayOverflow();
            travelManager.setOnTravelDaysOverflowListener(null);
            curTravelId = curTravel.getId();
        }
        warningImage = mView.findViewById(R.id.warning_image);
        // Only when both login and password are empty is the screen treated as signed out: the
        // send time is hidden, a warning icon shown and the stored send status reset to defaults.
        // If either one is set, the stored status and time are shown.
        if (login.equals("") && settings.getString("pref_lgt_passwd", "").equals("")) {
            timeText.setVisibility(LinearLayout.GONE);
            warningImage.setVisibility(LinearLayout.VISIBLE);
            sendText.setText("-");
            settings_editor.putString("send_msg", getString(R.string.no_send_travel));
            settings_editor.putString("send_time", "00:00");
            settings_editor.putLong("timemillies", 0);
            settings_editor.commit();
        } else {
            timeText.setVisibility(LinearLayout.VISIBLE);
            warningImage.setVisibility(LinearLayout.GONE);
            sendText.setText(settings.getString("send_msg", getString(R.string.no_send_travel)));
            // The time view expects two lines, time and date; a stored value without a line break
            // gets a placeholder date appended, so "00:00" becomes "00:00\n00-00-0000".
            String time = settings.getString("send_time", "00:00 00-00-0000");
            if (!time.contains("\n"))
                time += "\n00-00-0000";
            timeText.setText(time);
        }
        // Restores the last send counts so the task card can pass them to SendStatActivity before
        // any new send completes.
        pointCount[0] = settings.getInt("send_textcount", 0);
        pointCount[1] = settings.getInt("send_photocount", 0);
        // The GPS indicator starts red with a matching tag; setTravelStatus and
        // UpdateActivityColor rely on the tag being non-null.
        wait_gps_drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.wait_gps);
        gps_state.setImageDrawable(getResources().getDrawable(R.drawable.indicator_red));
        gps_state.setTag(GPS_STATE_RED);
        SetButtonSendTracks();
        initTravelButtons();
        setTravelStatus();
        getLastPoint();
        // Both the named constants and literal action strings are listed; an action missing here
        // never reaches fromServiceReceiver even if it has a branch there.
        IntentFilter intentFilter = new IntentFilter(UPDATE_ACTIVITY_INTENT);
        intentFilter.addAction(THREAD_EXIST_INTENT);
        intentFilter.addAction(THREAD_START_INTENT);
        intentFilter.addAction(THREAD_STOP_INTENT);
        intentFilter.addAction(NO_GPS_INTENT);
        intentFilter.addAction(START_PROPERTIES_INTENT);
        intentFilter.addAction("start_go_button");
        intentFilter.addAction("rename_travel_intent");
        intentFilter.addAction("restart_service_stop");
        intentFilter.addAction("restart_service_start");
        intentFilter.addAction(SendTravelService.SEND_SERVICE_INTENT);
        intentFilter.addAction("com.app.LiveGPSTracker.checkgps");
        intentFilter.addAction("com.app.LiveGPSTracker.travelname");
        intentFilter.addAction("com.app.LiveGPSTracker.permission");
        intentFilter.addAction("com.app.LiveGPSTracker.satcount");
        intentFilter.addAction("com.app.LiveGPSTracker.WritePoint");
        intentFilter.addAction("sending");
        intentFilter.addAction("starttracker");
        intentFilter.addAction("travel_server_delete");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; the receiver is registered
        // on the activity and removed in onDestroy.
        ContextCompat.registerReceiver(getActivity(), fromServiceReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // With autostart enabled (default "1") and the "work_before_reboot" flag set, tracking is
        // started when GPSService is not already running.
        if (settings.getString("pref_autostart_new", "1").equals("1") && settings.getBoolean("work_before_reboot", false)) {
            if (!ServiceManagerImpl.isServiceRunning(requireActivity(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
                start();
            }
        }
        // Dashes stay until odometer values arrive through the observers or the direct reads in
        // onResume.
        tview_allwaydistance.setText("-");
        tview_allwaytime.setText("-");
        // The indicator data is observed only to log its arrival; nothing on screen changes here.
        statModel.getIndicatorData().observe(getViewLifecycleOwner(), indicatorDataObserver -> {
            Logger.v("StatFragment", "Get data for travel in main activity", false);
        });
        return mView;
    }

    /**
     * A view counts as a title when its id equals any of the eight title views in the binding;
     * every other TextView is treated as body text by the sizing code.
     */
    private boolean isTitle(TextView textView) {
        boolean isTitle = false;
        if (textView.getId() == binding.statusTitle.getId()) {
            isTitle = true;
            Logger.v(Tag, "Status Title", false);
        }
        if (textView.getId() == binding.coordsTitle.getId()) {
            isTitle = true;
            Logger.v(Tag, "Coords Title", false);
        }
        if (textView.getId() == binding.pointTitle.getId()) {
            isTitle = true;
            Logger.v(Tag, "Point Title", false);
        }
        if (textView.getId() == binding.title1.getId()) {
            isTitle = true;
            Logger.v(Tag, "Title1", false);
        }
        if (textView.getId() == binding.title2.getId()) {
            isTitle = true;
            Logger.v(Tag, "Title2", false);
        }
        if (textView.getId() == binding.title3.getId()) {
            isTitle = true;
            Logger.v(Tag, "Title3", false);
        }
        if (textView.getId() == binding.tvSendtimeTitle.getId()) {
            isTitle = true;
            Logger.v(Tag, "TV Send Title", false);
        }
        if (textView.getId() == binding.sendTitle.getId()) {
            isTitle = true;
            Logger.v(Tag, "Send Title", false);
        }
        return isTitle;
    }

    /**
     * Walks the view tree depth-first and returns the smallest non-zero text size, in pixels,
     * among the title TextViews, or 0 when none is found. Any exception in the walk is printed and
     * the sizes gathered so far are still used.
     */
    private float getMinTitleTextSize(View v) {
        ArrayList<Float> titleSizeArrayList = new ArrayList<>();
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    float titleSize = getMinTitleTextSize(child);
                    if (titleSize != 0.0)
                        titleSizeArrayList.add(titleSize);
                }
            } else if (v instanceof TextView) {
                TextView currentTV = (TextView) v;
                if (isTitle(currentTV)) {
                    float titleSize = currentTV.getTextSize();
                    if (titleSize != 0.0)
                        titleSizeArrayList.add(titleSize);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Collections.min needs a non-empty list, hence the size check; zero sizes are skipped so
        // an empty view cannot force the minimum to 0.
        if (titleSizeArrayList.size() != 0) {
            for (int i = titleSizeArrayList.size() - 1; i >= 0; i--) {
                if (titleSizeArrayList.get(i) == 0.0)
                    titleSizeArrayList.remove(i);
            }
            return Collections.min(titleSizeArrayList);
        } else
            return 0;
    }

    /**
     * Mirror of getMinTitleTextSize for non-title TextViews, returning the smallest non-zero size
     * in pixels or 0.
     */
    private float getMinTextSize(View v) {
        ArrayList<Float> textSizeArrayList = new ArrayList<>();
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    float textSize = getMinTextSize(child);
                    if (textSize != 0.0)
                        textSizeArrayList.add(textSize);
                }
            } else if (v instanceof TextView) {
                TextView currentTV = (TextView) v;
                if (currentTV != null && !isTitle(currentTV)) {
                    // Side effect of the walk: the service status text is limited to two lines
                    // whenever it is visited.
                    if (currentTV.getId() == binding.statusServiceText.getId()) {
                        binding.statusServiceText.setMaxLines(2);
                    }
                    float textSize = currentTV.getTextSize();
                    if (textSize != 0.0)
                        textSizeArrayList.add(textSize);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (textSizeArrayList.size() != 0) {
            for (int i = textSizeArrayList.size() - 1; i >= 0; i--) {
                if (textSizeArrayList.get(i) == 0.0)
                    textSizeArrayList.remove(i);
            }
            return Collections.min(textSizeArrayList);
        } else
            return 0;
    }

    /**
     * Gives every title under v the same size and a uniform autosize range one unit wide; textSize
     * is only logged and body text is left as it is. Nothing happens when binding is null or
     * titleSize is 0.
     */
    private void setFontSize(View v, float titleSize, float textSize) {
        Logger.v(Tag, "Min size of title: " + pixelsToDp(titleSize), false);
        Logger.v(Tag, "Min size of text: " + pixelsToDp(textSize), false);
        if (binding != null)
            try {
                if (v instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) v;
                    for (int i = 0; i < vg.getChildCount(); i++) {
                        View child = vg.getChildAt(i);
                        setFontSize(child, titleSize, textSize);
                    }
                } else if (v instanceof TextView) {
                    TextView currentTV = (TextView) v;
                    if (isTitle(currentTV)) {
                        if (titleSize != 0.0) {
                            currentTV.setTextSize(titleSize);
                            // The autosize range is [pixelsToDp(titleSize) - 1,
                            // pixelsToDp(titleSize)] in dp with 1 dp steps; with titleSize 42 px
                            // at density 480 that is 13 to 14 dp. Before API 27 the compat
                            // interface is used when the view implements it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
                                currentTV.setAutoSizeTextTypeUniformWithConfiguration(pixelsToDp(titleSize) - 1, pixelsToDp(titleSize), 1, TypedValue.COMPLEX_UNIT_DIP);
                            else if (v instanceof AutoSizeableTextView)
                                ((AutoSizeableTextView) currentTV).setAutoSizeTextTypeUniformWithConfiguration(pixelsToDp(titleSize) - 1, pixelsToDp(titleSize), 1, TypedValue.COMPLEX_UNIT_DIP);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Returns 0 when the fragment is detached or not added, because getResources needs a host;
     * callers then divide or multiply by zero.
     */
    private int getDensity() {
        if (!isDetached() && isAdded())
            return getResources().getDisplayMetrics().densityDpi;
        else
            return 0;
    }

    /**
     * Converts using densityDpi/160: at 480 dpi, 10 dp gives 30 px. With density 0 the result is
     * 0.
     */
    public int dpToPixel(float dp) {
        return Math.round(dp * (getDensity() / 160.0f));
    }

    /**
     * Inverse of dpToPixel: at 480 dpi, 90 px gives 30 dp. With density 0 the float division
     * yields infinity, which Math.round turns into Integer.MAX_VALUE, or NaN for 0 px, which
     * rounds to 0.
     */
    public int pixelsToDp(float px) {
        return Math.round(px / (getDensity() / 160.0f));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observed with the fragment itself as lifecycle owner; the drawing is posted to the UI
        // thread and skipped when the fragment is detached or not added.
        statModel.getPointTaskData().observe(this, taskObserver -> {
            if (taskObserver != null && !isDetached() && isAdded())
                requireActivity().runOnUiThread(() -> {
                    // The first point is stored; a later point with the same id is redrawn only
                    // when the task carries update=true, so repeated plain requests do not flicker
                    // the icon. A point with a new id is always stored and drawn.
                    if (taskObserver.point != null) {
                        if (travelPoint == null)
                            travelPoint = taskObserver.point;
                        else if (travelPoint.getId() == taskObserver.point.getId()) {
                            if (!taskObserver.update)
                                return;
                        }
                        travelPoint = taskObserver.point;
                        // Type 3 first shows the photo placeholder; when the point names an image
                        // file, the file is loaded into the icon, or, if it does not exist, a
                        // stored thumbnail string is decoded instead.
                        if (taskObserver.point.getPointType() == 3) {
                            pointIcon.setImageResource(R.drawable.point_photo);
                            if (!taskObserver.point.getImageFile().equals("")) {
                                // The file is resolved through the travel whose id came with the
                                // task, not through curTravel.
                                File file = travelManager.getImageFile(travelManager.getTravelById(taskObserver.id), taskObserver.point);
                                try {
                                    if (file != null && file.exists()) {
                                        if (!isDetached())
                                            binding.previewCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                @Override
                                                public void onGlobalLayout() {
                                                    binding.previewCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                    if (isAdded() && !isDetached()) {
                                                        // The card size is converted to dp and back to px
                                                        // with the same density, which gives about the
                                                        // card's own pixel size; at 480 dpi a 180 px card
                                                        // gives 60 dp and 180 px again.
                                                        int pointViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelsToDp(binding.previewCard.getWidth()), getResources().getDisplayMetrics());
                                                        int pointViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelsToDp(binding.previewCard.getHeight()), getResources().getDisplayMetrics());
                                                        // If the card has not been measured yet, a 60 by 72
                                                        // dp target is used so Glide still gets a size to
                                                        // crop to.
                                                        if ((pointViewWidth == 0) && (pointViewHeight == 0)) {
                                                            pointViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, getResources().getDisplayMetrics());
                                                            pointViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72f, getResources().getDisplayMetrics());
                                                        }
                                                        Glide.with(requireActivity())
                                                                .load(file)
                                                                .centerCrop()
                                                                .override(pointViewWidth, pointViewHeight)
                                                                .into(pointIcon);
                                                    }
                                                }
                                            });
                                    } else if (taskObserver.point.getThumbnail() != null && !taskObserver.point.getThumbnail().equals("")) {
                                        // Fallback when the image file is missing: the thumbnail
                                        // string is turned into a bitmap by TravelManager and put
                                        // into pointIcon.
                                        TravelManager.stringToBitmap(getActivity(), taskObserver.point.getThumbnail(), pointIcon);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Type 1 uses the plain point drawable; any type other than 1, 2 or 3
                        // keeps whatever icon was set before.
                        if (taskObserver.point.getPointType() == 1)
                            pointIcon.setImageResource(R.drawable.point);
                        // Type 2 first sets the text-point drawable, then the switch replaces it
                        // by icon code; codes without a case (such as 0, 9 to 11, 28 or above 41)
                        // keep the text-point drawable.
                        if (taskObserver.point.getPointType() == 2) {
                            int icon = taskObserver.point.getIconPoint();
                            pointIcon.setImageResource(R.drawable.point_text);
                            switch (icon) {
                                case 8:
                                    pointIcon.setImageResource(R.drawable.mm_20_black);
                                    break;
                                case 2:
                                    pointIcon.setImageResource(R.drawable.mm_20_blue);
                                    break;
                                case 7:
                                    pointIcon.setImageResource(R.drawable.mm_20_green);
                                    break;
                                case 5:
                                    pointIcon.setImageResource(R.drawable.mm_20_orange);
                                    break;
                                case 6:
                                    pointIcon.setImageResource(R.drawable.mm_20_purple);
                                    break;
                                case 1:
                                    pointIcon.setImageResource(R.drawable.mm_20_red);
                                    break;
                                case 4:
                                    pointIcon.setImageResource(R.drawable.mm_20_white);
                                    break;
                                case 3:
                                    pointIcon.setImageResource(R.drawable.mm_20_yellow);
                                    break;
                                case 12:
                                    pointIcon.setImageResource(R.drawable.konus_red);
                                    break;
                                case 13:
                                    pointIcon.setImageResource(R.drawable.konus_red_white);
                                    break;
                                case 14:
                                    pointIcon.setImageResource(R.drawable.palatka);
                                    break;
                                case 15:
                                    pointIcon.setImageResource(R.drawable.bad);
                                    break;
                                case 16:
                                    pointIcon.setImageResource(R.drawable.elka);
                                    break;
                                case 17:
                                    pointIcon.setImageResource(R.drawable.food);
                                    break;
                                case 18:
                                    pointIcon.setImageResource(R.drawable.petrol);
                                    break;
                                case 19:
                                    pointIcon.setImageResource(R.drawable.dps);
                                    break;
                                case 20:
                                    pointIcon.setImageResource(R.drawable.flag_red);
                                    break;
                                case 21:
                                    pointIcon.setImageResource(R.drawable.flag_blue);
                                    break;
                                case 22:
                                    pointIcon.setImageResource(R.drawable.flag_yellow);
                                    break;
                                case 23:
                                    pointIcon.setImageResource(R.drawable.flag_pink);
                                    break;
                                case 24:
                                    pointIcon.setImageResource(R.drawable.flag_orange);
                                    break;
                                case 25:
                                    pointIcon.setImageResource(R.drawable.flag_purple);
                                    break;
                                case 26:
                                    pointIcon.setImageResource(R.drawable.flag_green);
                                    break;
                                case 27:
                                    pointIcon.setImageResource(R.drawable.dom);
                                    break;
                                case 29:
                                    pointIcon.setImageResource(R.drawable.klad);
                                    break;
                                case 30:
                                    pointIcon.setImageResource(R.drawable.klad2);
                                    break;
                                case 31:
                                    pointIcon.setImageResource(R.drawable.lyzhnik);
                                    break;
                                case 32:
                                    pointIcon.setImageResource(R.drawable.peshehod);
                                    break;
                                case 33:
                                    pointIcon.setImageResource(R.drawable.plyazh);
                                    break;
                                case 34:
                                    pointIcon.setImageResource(R.drawable.samolet);
                                    break;
                                case 35:
                                    pointIcon.setImageResource(R.drawable.velik);
                                    break;
                                case 36:
                                    pointIcon.setImageResource(R.drawable.vigvam);
                                    break;
                                case 37:
                                    pointIcon.setImageResource(R.drawable.v_lyzhnik);
                                    break;
                                case 38:
                                    pointIcon.setImageResource(R.drawable.yakor);
                                    break;
                                case 39:
                                    pointIcon.setImageResource(R.drawable.shop);
                                    break;
                                case 40:
                                    pointIcon.setImageResource(R.drawable.ancientmonument);
                                    break;
                                case 41:
                                    pointIcon.setImageResource(R.drawable.parking);
                                    break;
                            }

                        }
                        // Held in a one-element array so the layout listener below can shorten the
                        // name, since a lambda or inner class can only capture effectively final
                        // locals.
                        final String[] name_point = {taskObserver.point.getNamePoint()};
                        taskObserver.point.getmDate().substring(0, 4);
                        taskObserver.point.getmDate().substring(4, 6);
                        taskObserver.point.getmDate().substring(6, 8);
                        taskObserver.point.getmTime().substring(0, 2);
                        taskObserver.point.getmTime().substring(2, 4);
                        taskObserver.point.getmTime().substring(4, 6);
                        String restats;
                        // A send id of 0 selects the "not sent" label; any other value selects the
                        // "sent" label.
                        if (taskObserver.point.getSendId() == 0)
                            restats = getString(R.string.nosend_point);
                        else
                            restats = getString(R.string.send_point);
                        pointStatus.setText(name_point[0] + "\n" + restats);
                        // The text bounds are measured once for the full name and reused by the
                        // truncation loop below.
                        Paint paint = pointStatus.getPaint();
                        Rect pointRectBound = new Rect();
                        paint.getTextBounds(name_point[0], 0, name_point[0].length(), pointRectBound);
                        Logger.v(Tag, "Size of point name: " + pointRectBound.width(), false);
                        String finalRestats = restats;
                        // After layout, long names are shortened to fit. The listener stays
                        // attached until the view has a non-zero width, so an unmeasured view is
                        // tried again on the next layout pass.
                        pointStatus.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                            if (pointStatus.getWidth() != 0)
                                pointStatus.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int len = name_point[0].length();
                            // Trace: a 20-character name whose measured width exceeds twice the
                            // view width is cut one character per pass; since the bounds are not
                            // re-measured, the loop runs until len is 14 and leaves the first 14
                            // characters plus "...". Names shorter than 15 characters are never
                            // cut.
                            while (len >= 15) {
                                if ((pointStatus.getWidth() != 0) && (pointRectBound.width() > (pointStatus.getWidth() * 2)) && (len >= 15)) {
                                    len--;
                                    name_point[0] = name_point[0].substring(0, len) + "...";
                                    pointStatus.setText(name_point[0] + "\n" + finalRestats);
                                } else
                                    break;
                            }
                            }
                        });
                        // Two lines hold the name and the send status.
                        pointStatus.setMaxLines(2);
                    } else {
                        // With no point, a message and a generic image are shown and travelPoint
                        // keeps its last value.
                        pointStatus.setText(R.string.no_point_message);
                        pointStatus.setMaxLines(2);
                        pointIcon.setImageResource(R.drawable.ic_baseline_image_24);
                    }
                });
        });
        // Bounding boxes are built only with a network connection and while "bbox_create" is true
        // (default true); the flag is cleared on completion, so a run that never completes is
        // tried again on the next view creation.
        if (travelManager != null && CustomTools.haveNetworkConnection(getContext(), Tag))
            if (settings.getBoolean("bbox_create", true)) {
                ProgressDialog pd = new ProgressDialog(getActivity());
                String msg = getString(R.string.check_message, "0/0");
                pd.setMessage(msg);
                pd.show();
                travelManager.createTravelsBbox(requireActivity(), new TravelManager.OnBboxListener() {
                    @Override
                    public void OnProgress(int percent, int max) {
                        try {
                            if (pd != null && !isDetached())
                                pd.setMessage(getString(R.string.check_message, percent + "/" + max));
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void OnComplete(ArrayList<TravelManager.Travel> list, String status) {
                        if (pd != null && !isDetached())
                            pd.dismiss();
                        // commit writes synchronously, so the flag is stored before the callback
                        // returns.
                        settings.edit().putBoolean("bbox_create", false).commit();
                    }
                });
            }
    }

    /**
     * Asks StatModel for the newest point of curTravel without forcing a redraw; the answer
     * arrives through the point observer set up in onViewCreated. Nothing is requested while
     * travelManager or curTravel is null.
     */
    public void getLastPoint() {
        if ((travelManager != null) && (curTravel != null)) {
            pointTask = statModel.getPoint(curTravel.getId(), false);
        }
    }

    /**
     * Same as getLastPoint() but passes update, so that true redraws a point whose id equals the
     * one already shown.
     */
    public void getLastPoint(boolean update) {
        if ((travelManager != null) && (curTravel != null)) {
            pointTask = statModel.getPoint(curTravel.getId(), update);
        }
    }

    @Override
    public void onPause() {
        Logger.v(Tag, "OnPause", false);
        super.onPause();
    }

    /**
     * Binds the status, coordinate and card views, wires their clicks, shows the last stored
     * coordinates and picks the status line for curTravel.
     */
    public void setTravelStatus() {
        travelStatus = mView.findViewById(R.id.status_service_text);
        coordsText = mView.findViewById(R.id.coords_text);
        coordsShareButton = mView.findViewById(R.id.coords_share_button);
        coordsShareCard = mView.findViewById(R.id.coords_card);
        pointCard = mView.findViewById(R.id.point_card);
        taskCard = mView.findViewById(R.id.task_card);
        // Opening the last point needs a point received from StatModel; before the first point
        // arrives the tap does nothing.
        pointCard.setOnClickListener(v -> {
            if ((travelPoint != null) && (getActivity() != null))
                ((LiveGPSTracker) getActivity()).showLastPoint(travelPoint.getId());
        });
        taskCard.setOnClickListener(onClickListener);
        // A tap anywhere on the coordinate card behaves like a tap on its share button.
        coordsShareCard.setOnClickListener(v -> {
            coordsShareButton.callOnClick();
        });
        coordsShareButton.setOnClickListener(v -> {
            // "0.0, 0.0" is the text set when no stored or received location exists, so sharing is
            // refused with a toast.
            if (coordsText.getText().toString().equals("0.0, 0.0"))
                CustomTools.ShowToast(getContext(), getString(R.string.loc_share_error));
            else {
                String[] coordsItems = {getString(R.string.copy_clipboard), getString(R.string.menu_log_send)};
                AlertDialog.Builder b_coord = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.menu_premode_title))
                        .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                b_coord.setItems(coordsItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 copies the coordinate text to the clipboard; any other item opens
                        // the system chooser with a plain-text share.
                        if (which == 0) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip;
                            clip = ClipData.newPlainText(getString(R.string.my_location), coordsText.getText().toString());
                            clipboard.setPrimaryClip(clip);
                            CustomTools.ShowToast(getContext(), getString(R.string.copy_clipboard_complete));
                        } else {
                            // The share body is built from the coordinate text, the app version
                            // name (empty if the package lookup fails) and links from string
                            // resources and WebApi.
                            Intent share_coords = new Intent(android.content.Intent.ACTION_SEND);
                            share_coords.setType("text/plain");
                            share_coords.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.my_location));
                            String my_version = "";
                            try {
                                my_version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            String m_ver = settings.getString("m_platform", "");
                            String content = getString(R.string.my_location) + ": " + coordsText.getText().toString() + "\n\n"
                                    + getString(R.string.share_body_p2, my_version, WebApi.getHttpsDomainPath(requireContext())) + "\n"
                                    + "https://play.google.com/store/apps/details?id=com.app.LiveGPSTracker&hl=ru&gl=US\n\n"
                                    + getString(R.string.service_site_http, WebApi.getMonitoringPlatformName(requireContext()) + "\n" + WebApi.getHttpsDomainPath(requireContext()));
                            share_coords.putExtra(Intent.EXTRA_TEXT, content);
                            share_coords.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                            startActivityForResult(Intent.createChooser(share_coords, getString(R.string.share_content_description)), 1111);
                        }
                    }
                });
                b_coord.show();
            }
        });
        // Both stored values must be non-empty and parse as doubles; the pair is shown with six
        // decimals on two lines. String.format uses the default locale, so the decimal separator
        // follows the device. Any parse failure falls back to the placeholder.
        if ((settings.getString("lostlat", "").length() != 0) && (settings.getString("lostlon", "").length() != 0)) {
            try {
                double lat = Double.parseDouble(settings.getString("lostlat", ""));
                double lon = Double.parseDouble(settings.getString("lostlon", ""));
                coordsText.setText(String.format("%.6f", lat) + "\n" + String.format("%.6f", lon));
            } catch (NumberFormatException e) {
                coordsText.setText("0.0, 0.0");
            }
        } else
            coordsText.setText("0.0, 0.0");
        // The status text depends on three facts: whether the travel has data, whether GPSService
        // runs and whether getActive() is 1. Active 1 selects the finished text, no data and no
        // service the new text, data and no service the stopped text; only with the service
        // running and active not 1 is the indicator recoloured from its tag.
        if (curTravel != null) {
            if (!curTravel.isDataPresent() && !ServiceManagerImpl.isServiceRunning(getActivity(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService") && curTravel.getActive() != 1) {
                travelStatus.setText(R.string.status_gps_new);
            } else if (curTravel.isDataPresent() && !ServiceManagerImpl.isServiceRunning(getActivity(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService") && curTravel.getActive() != 1) {
                travelStatus.setText(R.string.status_gps_stop);
            } else if (curTravel.getActive() == 1) {
                travelStatus.setText(R.string.status_gps_finish);
            } else {
                // When called from onCreateView the tag is still red, so this path reapplies the
                // red drawable and enables the start button.
                if (gps_state.getTag().equals(GPS_STATE_GREEN)) {
                    UpdateActivityColor(R.drawable.indikator);
                }
                if (gps_state.getTag().equals(GPS_STATE_YELLOW)) {
                    UpdateActivityColor(R.drawable.indicator_yellow);
                }
                if (gps_state.getTag().equals(GPS_STATE_RED)) {
                    UpdateActivityColor(R.drawable.indicator_red);
                }
            }
        }

    }

    /**
     * Binds the travel buttons, sets which of the two layouts is visible and the play/pause look,
     * then wires the click handlers. The visibility block is skipped when travelManager or
     * curTravel is null, leaving the layout's defaults.
     */
    public void initTravelButtons() {
        beginTravelButton = mView.findViewById(R.id.begin_travel);
        startButton = mView.findViewById(R.id.start_travel);
        stopButton = mView.findViewById(R.id.stop_travel);
        beginTravelLayout = mView.findViewById(R.id.begin_travel_layout);
        buttonTravelLayout = mView.findViewById(R.id.btn_travel_layout);
        startButtonText = mView.findViewById(R.id.start_button_text);
        pauseButtonText = mView.findViewById(R.id.pause_button_text);
        stopButtonText = mView.findViewById(R.id.stop_button_text);
        pauseIcon = mView.findViewById(R.id.c1);
        // A travel without data, not running and not active 1 shows the begin layout while
        // "new_travel" is true (its default); a travel with getActive() 1 shows the begin layout
        // labelled for creating a new travel; otherwise the start/pause/stop row is shown.
        if ((travelManager != null) && (curTravel != null)) {
            if (!curTravel.isDataPresent() && !ServiceManagerImpl.isServiceRunning(getActivity(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService") && curTravel.getActive() != 1) {
                if (settings.getBoolean("new_travel", true)) {
                    beginTravelLayout.setVisibility(RelativeLayout.VISIBLE);
                    buttonTravelLayout.setVisibility(LinearLayout.INVISIBLE);
                    startButtonText.setText(R.string.start_new_travel_button);
                } else {
                    beginTravelLayout.setVisibility(RelativeLayout.INVISIBLE);
                    buttonTravelLayout.setVisibility(LinearLayout.VISIBLE);
                }
            } else if (curTravel.getActive() == 1) {
                beginTravelLayout.setVisibility(RelativeLayout.VISIBLE);
                buttonTravelLayout.setVisibility(LinearLayout.INVISIBLE);
                startButtonText.setText(R.string.create_new_travel_button);
            } else {
                beginTravelLayout.setVisibility(RelativeLayout.INVISIBLE);
                buttonTravelLayout.setVisibility(LinearLayout.VISIBLE);
            }
            // A running GPSService shows the pause look and disables the start button; otherwise
            // the play look is shown and the button enabled.
            if (ServiceManagerImpl.isServiceRunning(getActivity(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
                pauseIcon.setImageResource(R.drawable.ic_pause);
                pauseButtonText.setText(R.string.pause_travel_button);
                startButton.setEnabled(false);
            } else {
                pauseIcon.setImageResource(R.drawable.ic_play);
                pauseButtonText.setText(R.string.play_travel_button);
                startButton.setEnabled(true);
            }
        }
        // When not running, the notification permission is checked first; without it, launch mode
        // 1 is saved in StatModel and the permission screen is opened so notificationLauncher can
        // resume this flow. When running, the tap stops tracking.
        startButton.setOnClickListener(v -> {
            if (!isStartPress) {
                if (!CustomTools.check_permission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)) {
                    statModel.setNotifyLaunchMode(1);
                    PermissionActivity.startLauncher(requireActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, notificationLauncher);
                } else
                    checkPermissisonsAndStartOnStartButtonClick();
            } else {
                stopTravel();
            }
        });
        // While running, finishing is allowed only if GPSService really runs, otherwise a toast
        // explains it; when not running, the travel is finished directly.
        stopButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                if (isStartPress) {
                    if (ServiceManagerImpl.isServiceRunning(getContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService"))
                        ((LiveGPSTracker) getActivity()).finishTravel();
                    else
                        CustomTools.ShowToast(getContext(), getString(R.string.stop_travel_error));
                } else {
                    ((LiveGPSTracker) getActivity()).finishTravel();
                }
            }
        });
        // Needs both storage access and fine location. With them, a travel whose getActive() is
        // not 1 is started, fading the begin layout out before starting; a travel with getActive()
        // 1 opens the new-travel screen instead.
        beginTravelButton.setOnClickListener(v -> {
            beginTravelLayout.clearAnimation();
            buttonTravelLayout.clearAnimation();
            if (Commons.checkWritePermission(requireActivity()) && CustomTools.check_permission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                if ((curTravel != null) && (curTravel.getActive() != 1)) {
                    settings.edit().putBoolean("new_travel", false).commit();
                    // The button is disabled during the 500 ms fade-out so a second tap cannot
                    // start the fade again.
                    if (buttonTravelLayout.getVisibility() != LinearLayout.VISIBLE) {
                        beginTravelButton.setEnabled(false);
                        final Animation animation = new AlphaAnimation(1.0f, 0.0f); // Change alpha from fully visible - invisible
                        animation.setInterpolator(new AccelerateInterpolator());
                        animation.setDuration(500);
                        final AnimationSet animationSet = new AnimationSet(false);
                        animationSet.addAnimation(animation);
                        beginTravelLayout.setAnimation(animationSet);
                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The begin layout must be invisible before start() runs, because
                                // start() clicks the begin button again whenever that layout is
                                // visible.
                                beginTravelLayout.setVisibility(RelativeLayout.INVISIBLE);
                                beginTravelButton.setEnabled(true);
                                start();
                            }
                        });
                        // The button row fades in after a 500 ms offset, so it appears only once
                        // the begin layout has faded out.
                        final Animation hidden_animation = new AlphaAnimation(0.0f, 1.0f);
                        hidden_animation.setInterpolator(new DecelerateInterpolator());
                        hidden_animation.setDuration(500);
                        hidden_animation.setStartOffset(500);
                        final AnimationSet hiddenAnimationSet = new AnimationSet(false);
                        hiddenAnimationSet.addAnimation(hidden_animation);
                        hiddenAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                buttonTravelLayout.setVisibility(LinearLayout.VISIBLE);
                            }
                        });
                        buttonTravelLayout.setAnimation(hiddenAnimationSet);
                    } else
                        start();
                } else if ((curTravel != null) && (curTravel.getActive() == 1)) {
                    // newTravel opens TravelParamsActivity for result through the activity.
                    newTravel(getActivity());
                }
            } else {
                // On newer storage APIs an app-folder dialog is offered whose result reaches
                // startTravelLauncher; when showAppFolderDialog returns false, the location
                // permission is requested directly instead. Older APIs request location and
                // external storage together.
                if (FileUtils.isNewApiRequired()) {
                    if (!Commons.showAppFolderDialog(requireActivity(), "app_folder_tree", getString(R.string.api31_app_folder_message),
                            startTravelLauncher, new CustomTools.OnFolderSelectListener() {
                                @Override
                                public void onNegativeButtonClick() {
                                    Commons.showAppFolderError(requireActivity(), R.string.share_mode_error);
                                }

                                @Override
                                public void onCancelDialog() {
                                    Commons.showAppFolderError(requireActivity(), R.string.share_mode_error);
                                }

                                @Override
                                public void onPositivButtonClick() {
                                }
                            })) {
                        PermissionActivity.startForResult(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, START_TRAVEL_REQUEST);
                    }
                } else
                    PermissionActivity.startForResult(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, START_TRAVEL_REQUEST);
            }
        });
    }

    /**
     * With storage and fine location granted, tracking starts at once. Otherwise the folder dialog
     * or a permission screen is opened with PLAY_TRAVEL_REQUEST through this fragment, and the
     * PLAY_TRAVEL_REQUEST case of onActivityResult clicks the start button again once both grants
     * hold.
     */
    private void checkPermissisonsAndStartOnStartButtonClick() {
        if (Commons.checkWritePermission(requireContext()) && CustomTools.check_permission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION))
            start();
        else if (FileUtils.isNewApiRequired()) {
            if (!Commons.showAppFolderDialog(requireActivity(), "app_folder_tree", getString(R.string.api31_app_folder_message),
                    playTravelLauncher, new CustomTools.OnFolderSelectListener() {
                        @Override
                        public void onNegativeButtonClick() {
                            Commons.showAppFolderError(requireActivity(), R.string.share_mode_error);
                        }

                        @Override
                        public void onCancelDialog() {
                            Commons.showAppFolderError(requireActivity(), R.string.share_mode_error);
                        }

                        @Override
                        public void onPositivButtonClick() {
                        }
                    })) {
                PermissionActivity.startForResult(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PLAY_TRAVEL_REQUEST);
            }
        } else {
            PermissionActivity.startForResult(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PLAY_TRAVEL_REQUEST);
        }
    }

    /**
     * Does nothing unless GPSService runs. The warning dialog is shown until the user ticks its
     * checkbox, which stores "show_stop_dialog" false; then tracking stops without a prompt.
     */
    private void stopTravel() {
        if (ServiceManagerImpl.isServiceRunning(getContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
            if (settings.getBoolean("show_stop_dialog", true)) {
                //Show dialog
                RelativeLayout ll = new RelativeLayout(getContext());
                ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams def = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                def.setMargins(50, 30, 4, 4);
                CheckBox localChk = new CheckBox(getContext());
                localChk.setText(getString(R.string.no_show_message));
                localChk.setLayoutParams(def);
                ll.addView(localChk);
                AlertDialog bugDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.stop_travel_warning))
                        .setTitle(getString(R.string.external_gps_alert_title))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.first_run_dialog_agree_button),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The checkbox choice is saved before stopping so it holds
                                        // even if stopping changes screen state.
                                        if (localChk.isChecked())
                                            settings_editor.putBoolean("show_stop_dialog", false).commit();
                                        Commons.stop_tracker(getActivity(), Tag);
                                        SetButtonStartStopped();
                                    }
                                }).create();
                bugDialog.setView(ll);
                bugDialog.show();
            } else {
                Commons.stop_tracker(getActivity(), Tag);
                SetButtonStartStopped();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The travel manager and log paths are picked up here once storage access exists, covering
        // the case where onCreateView found no manager.
        if (Commons.checkWritePermission(requireContext())) {
            if (travelManager == null && getActivity() != null) {
                travelManager = ((LiveGPSTracker) getActivity()).getTravelManager();
                Logger.setFilePath(travelManager.getCurrentTravelPath() + "/Log");
                Logger.setTravelParams(travelManager.createTechLog());
            }
        }
        // Same signed-out test as onCreateView, but the stored send status is only displayed and
        // not reset.
        if (login.equals("") && settings.getString("pref_lgt_passwd", "").equals("")) {
            timeText.setVisibility(LinearLayout.GONE);
            warningImage.setVisibility(LinearLayout.VISIBLE);
            sendText.setText("-");
        } else {
            timeText.setVisibility(LinearLayout.VISIBLE);
            warningImage.setVisibility(LinearLayout.GONE);
            sendText.setText(settings.getString("send_msg", getString(R.string.no_send_travel)));
            String time = settings.getString("send_time", "00:00 00-00-0000");
            if (!time.contains("\n"))
                time += "\n00-00-0000";
            timeText.setText(time);
        }
        // The first resume follows onCreateView, which already loaded the point and buttons; later
        // resumes force a point redraw and rebuild the buttons.
        if (!isCreate) {
            getLastPoint(true);
            initTravelButtons();
        } else {
            isCreate = false;
        }
        setRunningButton();
        // Observers use the activity as lifecycle owner; LiveData ignores a second observe of the
        // same observer with the same owner, so repeated resumes do not stack them. Current values
        // are then shown at once, without the travel id check the observers apply.
        if (travelManager != null) {
            travelManager.getTravelOdometers().observe(requireActivity(), odometerDataObserver);
            travelManager.getLocalTravelOdometers().observe(requireActivity(), localDataObserver);
            if (travelManager.getLocalTravelOdometers().getValue() != null) {
                UpdateLocalTimeView(travelManager.getLocalTravelOdometers().getValue().time);
                UpdateLocalDistanceView(travelManager.getLocalTravelOdometers().getValue().distance);
            }
            if (travelManager.getTravelOdometers().getValue() != null) {
                UpdateDistanceView(travelManager.getTravelOdometers().getValue().distance);
                UpdateTimeView(travelManager.getTravelOdometers().getValue().time);
            }
        }
        // Title sizes are measured and applied after layout values are available, so every title
        // ends up at the smallest title size found.
        float titleSize = getMinTitleTextSize(binding.mainLayout);
        float textsize = getMinTextSize(binding.mainLayout);
        setFontSize(binding.mainLayout, titleSize, textsize);
    }

    /**
     * Syncs isStartPress and the pause button with whether GPSService runs. When running it also
     * broadcasts "activity_started_intent" and keeps the screen on; when stopped it shows the
     * local odometer only if its travelId matches curTravelId.
     */
    public void setRunningButton() {
        if (ServiceManagerImpl.isServiceRunning(requireActivity(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
            Logger.i(Tag, "Activity OnCreate. Service is runnig", true);
            isStartPress = true;
            pauseButtonText.setText(R.string.pause_travel_button);
            pauseIcon.setImageResource(R.drawable.ic_pause);
            // Other components can listen for "activity_started_intent" to learn that the screen
            // is showing while tracking runs.
            Intent i = new Intent();
            i.setAction("activity_started_intent");
            getContext().sendBroadcast(i);
            Logger.v(Tag, "send ACTIVITY_STARTED_INTENT", false);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            Logger.i(Tag, "Activity OnCreate. Service is stopped", true);
            isStartPress = false;
            if ((travelManager != null) && (travelManager.getLocalTravelOdometers().getValue() != null) && (travelManager.getLocalTravelOdometers().getValue().travelId == curTravelId)) {
                UpdateLocalTimeView(travelManager.getLocalTravelOdometers().getValue().time);
                UpdateLocalDistanceView(travelManager.getLocalTravelOdometers().getValue().distance);
            }
        }
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows a two-button dialog with the given message; applying sends the current travel to the
     * server and closes the dialog when the add listener reports back.
     */
    private void createDialog(String message) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewDialog = layoutInflater.inflate(R.layout.dlg_two_buttons, null, false);
        final Dialog dlg = new Dialog(getActivity(), android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        Window window1 = dlg.getWindow();
        window1.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(viewDialog);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        // The dialog is sized from the visible width only: portrait 1080 px gives 972 by 972,
        // landscape 2000 px gives 1400 by 1000. Other orientations keep the default size.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
        }
        Button bt_cancel = dlg.findViewById(R.id.cancel_btn_dlg);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Button bt_apply = dlg.findViewById(R.id.apply_btn_dlg);
        bt_apply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ArrayList<TravelManager.Travel> travelsList = new ArrayList<TravelManager.Travel>();
                travelsList.add(travelManager.getCurrentTravel());
                int siteid = travelManager.getCurrentTravel().getSiteId();
                travelManager.addOnAddTravelListener(new TravelManager.OnAddTravelListener() {
                    @Override
                    public void OnAddItem(int resultCode, HashMap<String, String> ServerStatuses) {
                        // The status for the travel's site id is parsed from the server map; a
                        // missing key makes Integer.valueOf(null) throw NumberFormatException,
                        // which is mapped to 100. Only values above 100, such as "101", invalidate
                        // the manager; 100 and below show the error toast.
                        int stat = 0;
                        try {
                            stat = Integer.valueOf(ServerStatuses.get(String.valueOf(siteid)));
                        } catch (NumberFormatException e) {
                            stat = 100;
                        }
                        if (stat > 100) {
                            travelManager.invalidate();
                            dlg.dismiss();
                        } else {
                            CustomTools.ShowToast(getContext(), getString(R.string.travel_error_3));
                            dlg.dismiss();
                        }
                    }
                });
                travelManager.sendTravelToServer(travelsList);
            }
        });
        TextView textView = (TextView) dlg.findViewById(R.id.caption_text);
        textView.setText(message);
        dlg.show();
    }

    /**
     * Static so other screens can open the new-travel parameters; the result comes back to the
     * given activity with NEW_TRAVEL_REQUEST.
     */
    public static void newTravel(Activity activity) {
        Intent intent = new Intent(activity, TravelParamsActivity.class);
        activity.startActivityForResult(intent, NEW_TRAVEL_REQUEST);
    }

    private ImageButton btnSendTracks;

    /**
     * The send button follows the same notification-first flow as the start button, using launch
     * mode 2 so notificationLauncher continues with the send flow.
     */
    private void SetButtonSendTracks() {
        btnSendTracks = mView.findViewById(R.id.btn_sendtracks);
        btnSendTracks.setOnClickListener(v -> {
            if (!CustomTools.check_permission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)) {
                statModel.setNotifyLaunchMode(2);
                PermissionActivity.startLauncher(requireActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, notificationLauncher);
            } else
                checkPermsAndSendButtonClick();
        });
    }

    /**
     * Without storage access, the folder dialog (newer APIs) or the storage permission screen is
     * opened with SEND_TRAVEL_REQUEST, and that onActivityResult case clicks the send button
     * again; with access, sending starts.
     */
    private void checkPermsAndSendButtonClick() {
        if (!Commons.checkWritePermission(requireContext())) {
            if (FileUtils.isNewApiRequired()) {
                Commons.showAppFolderDialog(requireActivity(), "app_folder_tree", getString(R.string.api31_app_folder_message), SEND_TRAVEL_REQUEST,
                        new CustomTools.OnFolderSelectListener() {
                            @Override
                            public void onNegativeButtonClick() {
                                Commons.showAppFolderError(requireActivity(), R.string.share_mode_error);
                            }

                            @Override
                            public void onCancelDialog() {
                                Commons.showAppFolderError(requireActivity(), R.string.share_mode_error);
                            }

                            @Override
                            public void onPositivButtonClick() {
                            }
                        });
            } else
                PermissionActivity.startForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SEND_TRAVEL_REQUEST);
        } else {
            sendButtonClick(getActivity(), settings);
        }
    }

    /**
     * Static so it can be triggered without this fragment; it records the send status in the given
     * preferences and starts sending by alarm or by broadcast depending on whether GPSService
     * runs. Nothing happens when SendTravelService already runs.
     */
    public static void sendButtonClick(Activity context, SharedPreferences settings) {
        TravelManager travelManager = App_Application.getInstance().getTravelManager();
        SharedPreferences.Editor editor = settings.edit();
        // A current travel with site id 5 is not sent: an error status with the current time and
        // zero counts is stored and "travel_server_delete" is broadcast so the visible screen
        // shows it.
        if ((travelManager != null) && (travelManager.getCurrentTravel() != null) && (travelManager.getCurrentTravel().getSiteId() == 5)) {
            CustomTools.ShowToast(context, context.getString(R.string.handmode_send_failed_message));
            if (editor != null) {
                editor.putString("send_msg", context.getString(R.string.error_send_travel));
                editor.putString("send_time", TravelManager.getTime(System.currentTimeMillis()) + "\n" + TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                editor.putInt("send_textcount", 0);
                editor.putInt("send_photocount", 0);
                editor.putLong("timemillies", System.currentTimeMillis());
                editor.commit();
                context.sendBroadcast(new Intent("travel_server_delete"));
            }

        } else if (!ServiceManagerImpl.isServiceRunning(context, "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
            // GPSService not running: after network and credential checks, the status is set to
            // "sending", then SendTravelReceiver is scheduled through CustomTools.start_alarm with
            // the "handmode" extra set.
            if (!ServiceManagerImpl.isServiceRunning(context, "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.SendTravelService")) {
                if (CustomTools.haveNetworkConnection(context, "SendTrack")) {
                    if (!settings.getString("pref_lgt_login", "").equals("") && !settings.getString("pref_lgt_passwd", "").equals("")) {
                        context.sendBroadcast(new Intent("sending"));
                        if (editor != null) {
                            editor.putString("send_msg", context.getString(R.string.start_send_travel));
                            editor.putString("send_time", TravelManager.getTime(System.currentTimeMillis()) + "\n" + TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                            editor.putInt("send_textcount", 0);
                            editor.putInt("send_photocount", 0);
                            editor.putLong("timemillies", System.currentTimeMillis());
                            editor.commit();
                        }
                        Intent receiverIntent = new Intent(context, SendTravelReceiver.class);
                        receiverIntent.putExtra("handmode", true);
                        CustomTools.start_alarm(context, receiverIntent, "Send track", 14, 1);
                        // Publish mode 2 additionally starts the socials post worker.
                        int publishMode = Commons.getPublishMode(context);
                        if (publishMode == 2)
                            SocialsApi.startPostWorker(context, publishMode, false, true, 15);
                    } else
                        CustomTools.ShowToast(context, context.getString(R.string.login_error));
                } else
                    CustomTools.ShowToast(context, context.getString(R.string.no_internet_connection));
            }

        } else {
            // GPSService running: same checks and status update, but the running service is asked
            // to send by broadcasting SEND_INTENT with "handmode" instead of scheduling the
            // receiver.
            if (!ServiceManagerImpl.isServiceRunning(context, "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.SendTravelService")) {
                if (CustomTools.haveNetworkConnection(context, "SendTrack")) {
                    if (!settings.getString("pref_lgt_login", "").equals("") && !settings.getString("pref_lgt_passwd", "").equals("")) {
                        context.sendBroadcast(new Intent("sending"));
                        if (editor != null) {
                            editor.putString("send_msg", context.getString(R.string.start_send_travel));
                            editor.putString("send_time", TravelManager.getTime(System.currentTimeMillis()) + "\n" + TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                            editor.putInt("send_textcount", 0);
                            editor.putInt("send_photocount", 0);
                            editor.putLong("timemillies", System.currentTimeMillis());
                            editor.commit();
                        }
                        Intent i = new Intent();
                        i.setAction(SEND_INTENT);
                        i.putExtra("handmode", true);
                        context.sendBroadcast(i);
                        int publishMode = Commons.getPublishMode(context);
                        if (publishMode == 2)
                            SocialsApi.startPostWorker(context, publishMode, false, true, 15);
                    } else
                        CustomTools.ShowToast(context, context.getString(R.string.login_error));
                } else
                    CustomTools.ShowToast(context, context.getString(R.string.no_internet_connection));
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case WRITE_REQUEST:
                // After storage access is granted, the manager is taken from the activity and the
                // travel name and pager are set only when getResult() returns 0.
                if (Commons.checkWritePermission(requireContext())) {
                    if (getActivity() != null)
                        this.travelManager = ((LiveGPSTracker) getActivity()).getTravelManager();
                    if (this.travelManager.getResult() == 0)
                        setOnPermissionTravelName();
                }
                break;
            // Repeats the start-button tap once storage and location are both granted; without
            // them nothing happens.
            case PLAY_TRAVEL_REQUEST:
                if (Commons.checkWritePermission(requireContext()) && CustomTools.check_permission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION))
                    startButton.callOnClick();
                break;
            // On newer APIs a returned folder URI is stored first, so checkWritePermission can
            // pass and the send button is tapped again.
            case SEND_TRAVEL_REQUEST:
                if (FileUtils.isNewApiRequired() && (resultCode == Activity.RESULT_OK) && (data != null))
                    Commons.writeAppFolderOnGrantPermission(requireContext(), resultCode, data.getData(), Tag);
                if (Commons.checkWritePermission(requireContext()))
                    btnSendTracks.callOnClick();
                break;
            case TASK_TRAVEL_REQUEST:
                if (FileUtils.isNewApiRequired() && (resultCode == Activity.RESULT_OK) && (data != null))
                    Commons.writeAppFolderOnGrantPermission(requireContext(), resultCode, data.getData(), Tag);
                if (Commons.checkWritePermission(requireContext()))
                    taskCard.callOnClick();
                break;
            // The manager is invalidated on any result; on RESULT_OK the "mode" extra is inverted
            // to tell the activity whether a custom travel was made, so data and its extras must
            // be present then.
            case NEW_TRAVEL_REQUEST:
                if (travelManager != null) {
                    travelManager.invalidate();
                    if (resultCode == Activity.RESULT_OK) {
                        boolean isCustomTravel = !data.getExtras().getBoolean("mode");
                        if (getActivity() != null)
                            ((LiveGPSTracker) getActivity()).invalidate(isCustomTravel);
                    }
                }
                break;
            case 10004: //Код запроса для регистрации или авторизации и заавторизации
                // login is not re-read here and still holds the value from onCreateView; only the
                // password is read fresh.
                if (login.equals("") && settings.getString("pref_lgt_passwd", "").equals("")) {
                    timeText.setVisibility(LinearLayout.GONE);
                    warningImage.setVisibility(LinearLayout.VISIBLE);
                    sendText.setText("-");
                } else {
                    timeText.setVisibility(LinearLayout.VISIBLE);
                    warningImage.setVisibility(LinearLayout.GONE);
                    sendText.setText(getString(R.string.no_send_travel));
                    timeText.setText("00:00\n00-00-0000");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * List adapter over resolved activities: each row shows the activity's icon and label, and for
     * one package name the label is replaced by a string resource.
     */
    private class AppAdapter extends BaseAdapter {
        private AppAdapter(PackageManager pm, List<ResolveInfo> apps) {
            mInfos = apps;
            mPm = pm;
        }

        public int getCount() {
            return mInfos.size();
        }

        public Object getItem(int position) {
            return mInfos.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are reused when convertView is given; only the icon and label are rebound.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ResolveInfo info = mInfos.get(position);
            View v = convertView;
            if (v == null) {
                v = View.inflate(getActivity(), R.layout.custom_chooser_row, null);
            }

            ImageView icon = v.findViewById(R.id.app_image);
            icon.setImageDrawable(info.activityInfo.loadIcon(mPm));
            TextView label = v.findViewById(R.id.app_name);
            label.setText(info.activityInfo.loadLabel(mPm));
            String packageName = info.activityInfo.packageName;
            if (packageName.equals("com.vkontakte.android")) {
                label.setText(getString(R.string.vkontakte));
            }
            return v;
        }

        List<ResolveInfo> mInfos;
        PackageManager mPm;
    }

    /**
     * String list adapter whose rows share the parent's height equally when that share is more
     * than 60 px; selectedIndex is stored for callers.
     */
    private class CustomListAdapter extends ArrayAdapter<String> {
        private ArrayList<String> items;
        private int selectedIndex = -1;

        public CustomListAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        public void setSelectedIndex(int ind) {
            selectedIndex = ind;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_row, parent, false);
            }
            // Row height is parent height divided by item count: 600 px with 5 items gives 120 px,
            // which replaces the layout height, while 20 items gives 30 px and keeps the layout
            // height.
            ViewGroup.LayoutParams params = v.getLayoutParams();
            int windowsize_y = parent.getHeight();
            int scr_height = windowsize_y / items.size();
            if (60 < scr_height)
                params.height = scr_height;
            v.setLayoutParams(params);
            TextView listViewCaption = (TextView) v.findViewById(R.id.textview_caption);
            listViewCaption.setText(items.get(position));
            return v;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.v(Tag, "OnStop", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.v(Tag, "OnDestroy", false);
        // unregisterReceiver throws IllegalArgumentException, a RuntimeException, when the
        // receiver is not registered, so that case is swallowed.
        try {
            getContext().unregisterReceiver(fromServiceReceiver);
            Logger.v(Tag, "unregister receiver", false);
        } catch (RuntimeException e) {

        }
        if (travelManager != null) {
            travelManager.getTravelOdometers().removeObserver(odometerDataObserver);
            travelManager.getLocalTravelOdometers().removeObserver(localDataObserver);
        }
    }

    /**
     * получатель данных из сервиса
     */
    BroadcastReceiver fromServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the fragment is detached or not visible are dropped, so
            // views touched below exist.
            if (!isDetached() && isVisible()) {
                // Shows the error status with the current time, matching what sendButtonClick
                // stored for site id 5.
                if (intent.getAction().equalsIgnoreCase("travel_server_delete")) {
                    if (sendText != null)
                        sendText.setText(R.string.error_send_travel);
                    if (timeText != null)
                        timeText.setText(TravelManager.getTime(System.currentTimeMillis()) + "\n" + TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                }
                // Lets other components start tracking through the same path as the buttons.
                if (intent.getAction().equalsIgnoreCase("starttracker")) {
                    start();
                }
                // Mirrors the "sending" status that sendButtonClick just saved.
                if (intent.getAction().equals("sending")) {
                    timeText.setText(TravelManager.getTime(System.currentTimeMillis()) + "\n" + TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                    sendText.setText(getString(R.string.start_send_travel));
                }
                // A new point is redrawn only when the sender sets "lastpointupdate".
                if (intent.getAction().equals("com.app.LiveGPSTracker.WritePoint")) {
                    if (intent.getBooleanExtra("lastpointupdate", false))
                        getLastPoint(true);
                }
                if (intent.getAction().equals("com.app.LiveGPSTracker.permission")) {
                    setOnPermissionTravelName();
                }
                // Handled only when the intent carries "start". After the activity updates the
                // travel name, a travel that now has data, is not active 1 and still shows the
                // begin layout fades to the button row and the stopped status; otherwise the start
                // label is set.
                if (intent.getAction().equals("com.app.LiveGPSTracker.travelname")) {
                    if ((intent.getExtras() != null) && (intent.getExtras().containsKey("start"))) {
                        boolean isStart = intent.getExtras().getBoolean("start");
                        if (getActivity() != null)
                            ((LiveGPSTracker) getActivity()).setTravelName();
                        if (travelManager.getCurrentTravel().isDataPresent() && (beginTravelLayout.getVisibility() == RelativeLayout.VISIBLE)) {
                            if ((curTravel != null) && (curTravel.getActive() != 1)) {
                                final Animation animation = new AlphaAnimation(1.0f, 0.0f); // Change alpha from fully visible - invisible
                                animation.setInterpolator(new AccelerateInterpolator());
                                animation.setDuration(500);
                                final AnimationSet animationSet = new AnimationSet(false);
                                animationSet.addAnimation(animation);
                                beginTravelLayout.setAnimation(animationSet);
                                animationSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        beginTravelLayout.setVisibility(RelativeLayout.INVISIBLE);
                                    }
                                });
                                final Animation hidden_animation = new AlphaAnimation(0.0f, 1.0f);
                                hidden_animation.setInterpolator(new DecelerateInterpolator());
                                hidden_animation.setDuration(500);
                                hidden_animation.setStartOffset(500);
                                final AnimationSet hiddenAnimationSet = new AnimationSet(false);
                                hiddenAnimationSet.addAnimation(hidden_animation);
                                hiddenAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        buttonTravelLayout.setVisibility(LinearLayout.VISIBLE);
                                        travelStatus.setText(R.string.status_gps_stop);
                                    }
                                });
                                buttonTravelLayout.setAnimation(hiddenAnimationSet);
                            }
                        } else {
                            startButtonText.setText(R.string.start_new_travel_button);
                        }
                    }
                }
                if (intent.getAction().equals("com.app.LiveGPSTracker.checkgps")) {
                    SetButtonStartStopped();
                }
                // The count is taken only when the extra is present, otherwise the last stored
                // count is used; above 3 satellites the status shows the count and the indicator
                // turns green.
                if (intent.getAction().equals("com.app.LiveGPSTracker.satcount")) {
                    if (intent.getExtras().containsKey("satcount"))
                        satCount = intent.getIntExtra("satcount", 0);
                    if (satCount > 3) {
                        travelStatus.setText(getString(R.string.status_gps_find, String.valueOf(satCount)));
                        UpdateActivityColor(R.drawable.indikator);
                    }
                    if (intent.getExtras().containsKey("lat")) {
                        double lat = intent.getDoubleExtra("lat", 0);
                        double lon = intent.getDoubleExtra("lon", 0);
                        coordsText.setText(String.format("%.6f", lat) + "\n" + String.format("%.6f", lon));
                    }
                }
                // General update from the service. When the current travel now has data and the
                // begin layout is still visible, the begin layout fades to the button row, and
                // curTravel is refreshed from the manager.
                if (intent.getAction().equals(UPDATE_ACTIVITY_INTENT)) {
                    if (travelManager != null && travelManager.getCurrentTravel().isDataPresent()
                            && beginTravelLayout.getVisibility() == RelativeLayout.VISIBLE) {
                        curTravel = travelManager.getCurrentTravel();
                        if ((curTravel != null) && (curTravel.getActive() != 1)) {
                            final Animation animation = new AlphaAnimation(1.0f, 0.0f); // Change alpha from fully visible - invisible
                            animation.setInterpolator(new AccelerateInterpolator());
                            animation.setDuration(500);
                            final AnimationSet animationSet = new AnimationSet(false);
                            animationSet.addAnimation(animation);
                            beginTravelLayout.setAnimation(animationSet);
                            animationSet.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    beginTravelLayout.setVisibility(RelativeLayout.INVISIBLE);
                                }
                            });
                            final Animation hidden_animation = new AlphaAnimation(0.0f, 1.0f);
                            hidden_animation.setInterpolator(new DecelerateInterpolator());
                            hidden_animation.setDuration(500);
                            hidden_animation.setStartOffset(500);
                            final AnimationSet hiddenAnimationSet = new AnimationSet(false);
                            hiddenAnimationSet.addAnimation(hidden_animation);
                            hiddenAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    buttonTravelLayout.setVisibility(LinearLayout.VISIBLE);
                                }
                            });
                            buttonTravelLayout.setAnimation(hiddenAnimationSet);
                        }
                    }
                    Logger.v(Tag, "UPDATE_ACTIVITY_INTENT", false);
                    // A missing "color" extra gives -1, which leaves the indicator unchanged.
                    int color = intent.getIntExtra("color", -1);
                    if ((intent != null) && (intent.getExtras() != null) && (intent.getExtras().containsKey("satcount")))
                        satCount = intent.getIntExtra("satcount", 0);
                    if (ServiceManagerImpl.isServiceRunning(getContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
                        if (satCount > 3) {
                            travelStatus.setText(getString(R.string.status_gps_find, String.valueOf(satCount)));
                            UpdateActivityColor(R.drawable.indikator);
                        }
                    }
                    // The newest point is reloaded when a point was deleted or when GPSService is
                    // not running.
                    if (((intent.getExtras() != null) && (intent.getExtras().containsKey("deletepoint"))) || (!ServiceManagerImpl.isServiceRunning(getContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService"))) {
                        getLastPoint();
                    }
                    if ((intent != null) && (intent.getExtras() != null) && (intent.getExtras().containsKey("lat"))) {
                        double lat = intent.getDoubleExtra("lat", 0);
                        double lon = intent.getDoubleExtra("lon", 0);
                        coordsText.setText(String.format("%.6f", lat) + "\n" + String.format("%.6f", lon));
                    }
                    // A new colour also asks the activity to refresh its widget image.
                    if (color != -1) {
                        UpdateActivityColor(color);
                        LiveGPSTracker tracker = (LiveGPSTracker) getActivity();
                        if (tracker != null)
                            tracker.makeWidgetPhoto();
                    }
                    // "id" names a TextView inside this screen's view and "text" the text to put
                    // there; -1 means no text update.
                    int textItemId = intent.getIntExtra("id", -1);
                    String textItemText = intent.getStringExtra("text");
                    Logger.v(Tag, "Get intent text: " + textItemText, false);
                    if (textItemId != -1) {
                        UpdateActivityText(textItemId, textItemText);
                    }
                    if (intent.getExtras() != null) {
                        if (intent.getExtras().containsKey("toast")) {
                            getLastPoint();
                        }
                    }

                } else if (intent.getAction().equals(THREAD_EXIST_INTENT)) {
                    // The remaining branches handle one action each; the send-thread ones use the
                    // Progress dialog created by StartSendThread.
                    CustomTools.ShowToast(getContext(), getString(R.string.tracker_toast_snd_already_run));
                } else if (intent.getAction().equals(THREAD_START_INTENT)) {
                    StartSendThread();
                } else if (intent.getAction().equals(THREAD_STOP_INTENT)) {
                    // Needs the dialog created by THREAD_START_INTENT; without it this throws.
                    dialog.dismiss();
                } else if (intent.getAction().equals(NO_GPS_INTENT)) {
                    // Lost GPS resets the buttons to stopped and asks the activity to check GPS
                    // settings.
                    SetButtonStartStopped();
                    if (getActivity() != null)
                        ((LiveGPSTracker) getActivity()).checkGps(true, 0);
                } else if (intent.getAction().equals(START_PROPERTIES_INTENT)) {
                    LiveGPSTracker activity = (LiveGPSTracker) getActivity();
                    if (activity != null) {
                        activity.StartPropertiesActivity(true);
                    }
                } else if (intent.getAction().equals("start_go_button")) {
                    // Acts like a tap on whichever start control is visible, but only while
                    // GPSService is not running.
                    if (!ServiceManagerImpl.isServiceRunning(getContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
                        if (beginTravelLayout.getVisibility() == RelativeLayout.VISIBLE) {
                            beginTravelButton.callOnClick();
                        } else {
                            startButton.callOnClick();
                        }
                    }
                } else if (intent.getAction().equals(SendTravelService.SEND_SERVICE_INTENT)) {
                    // "start" shows the sending status; "stop" shows the result message and saves
                    // the message, time, counts and timestamp to the same preferences onCreateView
                    // and onResume read.
                    String message1 = intent.getExtras().getString("command");
                    if (message1 != null) {
                        if (message1.equals("start")) {
                            TextView packets = (TextView) mView.findViewById(R.id.list_packets);
                            timeText.setText(TravelManager.getTime(System.currentTimeMillis()) + "\n" + TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                            packets.setText(getString(R.string.start_send_travel));
                        }
                    }
                    if (message1 != null) {
                        if (message1.equals("stop")) {
                            // The counts replace pointCount so the task card passes them to
                            // SendStatActivity; the saved "send_time" is taken from the view text
                            // just set.
                            String message = intent.getExtras().getString("message");
                            pointCount[0] = intent.getExtras().getInt("textcount");
                            pointCount[1] = intent.getExtras().getInt("photocount");
                            TextView packets = (TextView) mView.findViewById(R.id.list_packets);
                            long timemillies = System.currentTimeMillis();
                            timeText.setText(TravelManager.getTime(timemillies) + "\n" + TravelManager.getNormalDate(timemillies / 1000));
                            packets.setText(message);
                            if (settings_editor != null) {
                                settings_editor.putString("send_msg", message);
                                settings_editor.putString("send_time", timeText.getText().toString());
                                settings_editor.putInt("send_textcount", pointCount[0]);
                                settings_editor.putInt("send_photocount", pointCount[1]);
                                settings_editor.putLong("timemillies", timemillies);
                                settings_editor.commit();
                            }
                            getLastPoint(true);
                        }
                    }
                } else if (intent.getAction().equals("rename_travel_intent")) {
                    // The new name comes in "message"; the manager is invalidated before the
                    // activity reloads the name.
                    String travelName = intent.getExtras().getString("message");
                    if (travelManager != null)
                        travelManager.invalidate();
                    if (getActivity() != null)
                        ((LiveGPSTracker) getActivity()).setTravelName();
                    CustomTools.ShowToast(getContext(), getString(R.string.send_travel_track_rename) + " " + travelName);
                } else if (intent.getAction().equals("restart_service_stop")) {
                    // Restarting is done in two broadcasts: stop first, then start, which also
                    // needs storage and location access.
                    stopTravel();
                } else if (intent.getAction().equals("restart_service_start")) {
                    if (Commons.checkWritePermission(requireContext()) && CustomTools.check_permission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        start();
                        if (travelStatus != null)
                            travelStatus.setText(R.string.status_restart_service);
                    }
                }
            }
        }
    };


    /**
     * Класс окна прогресса
     */
    public class Progress extends ProgressDialog {

        public Progress(Context context) {
            super(context);
        }

        /**
         * Backing out stops the running HTTP thread before closing, so the upload does not keep
         * going behind a closed dialog.
         */
        @Override
        public void onBackPressed() {
            if (httpThread != null) {
                httpThread.stop();
            }
            dismiss();
        }
    }

    /**
     * Returns one of the GPS_STATE_* tags, or an empty string before the views exist.
     */
    public String getGpsState() {
        if (gps_state != null)
            return gps_state.getTag().toString();
        else
            return "";
    }

    /**
     * Resets the indicator to red, stops the waiting animation, shows the play state and stopped
     * status, and lets the screen turn off again.
     */
    private void SetButtonStartStopped() {
        gps_state.setImageDrawable(getResources().getDrawable(R.drawable.indicator_red));
        if (wait_gps_drawable.isRunning())
            wait_gps_drawable.stop();
        gps_state.setTag(GPS_STATE_RED);

        isStartPress = false;
        pauseButtonText.setText(R.string.play_travel_button);
        pauseIcon.setImageResource(R.drawable.ic_play);
        travelStatus.setText(R.string.status_gps_stop);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Старт трекера для нового маршрута
     */
    public void start() {
        // While "trip_current_update" is true, starting is refused with a sync toast.
        if (settings.getBoolean("trip_current_update", false)) {
            CustomTools.ShowToast(getContext(), getString(R.string.sync_message));
            return;
        }
        settings.edit().putBoolean("nozero", false).commit();
        // With the begin layout visible, starting goes through its click handler, which fades the
        // layout out and calls start() again once it is hidden; when isStartPress is already true
        // nothing happens.
        if (beginTravelLayout.getVisibility() == RelativeLayout.VISIBLE)
            beginTravelButton.callOnClick();
        else if (!isStartPress) {
            // The manager is invalidated so getActive() reflects stored state: 0 or 2 start the
            // tracker and switch the buttons to running when that succeeds; any other value opens
            // the finish dialog.
            travelManager.invalidate();
            if ((travelManager.getCurrentTravel().getActive() == 0) || (travelManager.getCurrentTravel().getActive() == 2)) {
                if (Commons.start_tracker(getContext(), Tag, 1))
                    SetButtonStartStarted();
            } else {
                showFinishDialog(getActivity(), travelManager, settings, true);
            }
        }
    }

    /**
     * Shows the animated waiting drawable and tags it yellow; if animating throws
     * NullPointerException, the static yellow indicator is shown instead.
     */
    private void WaitGPSAnimation() {
        if (gps_state != null) {
            if (wait_gps_drawable != null)
                gps_state.setImageDrawable(wait_gps_drawable);
            gps_state.setTag(GPS_STATE_YELLOW);
            try {
                if (wait_gps_drawable.isRunning() == false)
                    wait_gps_drawable.start();
                else {
                    wait_gps_drawable.stop();
                    wait_gps_drawable.start();
                }
            } catch (NullPointerException e) {
                Logger.e(Tag, "NullPointerException WaitGPSAnimation", e, false);
                gps_state.setImageDrawable(getResources().getDrawable(R.drawable.indicator_yellow));
                gps_state.setTag(GPS_STATE_YELLOW);
            }
        }
    }

    /**
     * Called after the tracker starts: shows the waiting animation, pause state and searching
     * status, keeps the screen on and resets the local time and distance to 00:00 and 0.0.
     */
    public void SetButtonStartStarted() {
        WaitGPSAnimation();
        isStartPress = true;
        pauseButtonText.setText(R.string.pause_travel_button);
        pauseIcon.setImageResource(R.drawable.ic_pause);
        startButton.setEnabled(false);
        startButton.setCardBackgroundColor(getResources().getColor(R.color.colorList));
        travelStatus.setText(R.string.status_gps_search);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UpdateLocalTimeView(0);
        UpdateLocalDistanceView(0);
    }

    /**
     * The value is divided by 60 into secs and again into mins; 7500 gives secs 125, mins 2 and
     * the text 02:05, so the first field counts units of 3600 and the second the remaining units
     * of 60 of the input.
     */
    private void UpdateLocalTimeView(long localwaytime) {
        long secs = localwaytime / 60;
        long mins = (int) secs / 60;
        tview_localwaytime.setText(String.format("%02d:" + "%02d", mins, secs - mins * 60));
    }

    /**
     * Same arithmetic as UpdateLocalTimeView, for the whole-travel time view.
     */
    private void UpdateTimeView(long allwaytime) {
        long secs = allwaytime / 60;
        long mins = (int) secs / 60;
        tview_allwaytime.setText(String.format("%02d:" + "%02d", mins, secs - mins * 60));
    }

    /**
     * Divides by 1000 and rounds up to two decimals: 1234 gives 1.234 and then 1.24.
     * String.valueOf drops trailing zeros, so 1500 shows 1.5.
     */
    private void UpdateDistanceView(double distance) {
        Logger.v(Tag, "Update distance view.", false);
        double km = distance / 1000;
        BigDecimal bd = new BigDecimal(km).setScale(2, RoundingMode.UP);
        double rounded = bd.doubleValue();
        tview_allwaydistance.setText(String.valueOf(rounded));
    }

    /**
     * Same rounding as UpdateDistanceView, for the local distance view.
     */
    private void UpdateLocalDistanceView(double localwaydistance) {
        Logger.v(Tag, "Update local distance view.", false);
        double km = localwaydistance / 1000;
        BigDecimal bd = new BigDecimal(km).setScale(2, RoundingMode.UP);
        double rounded = bd.doubleValue();
        tview_localwaydistance.setText(String.valueOf(rounded));
    }

    /**
     * Static so other screens can offer it; continue, create-new and cancel are shown for a travel
     * that cannot simply be started. The start flag is passed back in the "travelname" broadcast.
     */
    public static void showFinishDialog(Activity activity, TravelManager travelManager, SharedPreferences settings, boolean start) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewDialog = layoutInflater.inflate(R.layout.dialog_three_buttons, null, false);
        final Dialog dlg = new Dialog(activity, android.R.style.Theme_Panel);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Panel));
        Rect displayRectangle = new Rect();
        Window window1 = dlg.getWindow();
        window1.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(viewDialog);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
        }
        Button bt_cancel = dlg.findViewById(R.id.cancel_btn_dlg);
        bt_cancel.setText(activity.getString(R.string.cancel));
        Button bt_create = dlg.findViewById(R.id.create_btn_dlg);
        bt_create.setText(activity.getString(R.string.create_button));
        Button bt_apply = dlg.findViewById(R.id.apply_btn_dlg);
        bt_apply.setText(activity.getString(R.string.continue_button));
        // Continue marks the current travel active 2 and finishes it through the manager; the add
        // listener then reports the server result.
        bt_apply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.load_message));
                progressDialog.show();
                TravelManager.Travel currentTravel = travelManager.getCurrentTravel();
                currentTravel.setActive(2);
                travelManager.addOnAddTravelListener(new TravelManager.OnAddTravelListener() {
                    @Override
                    public void OnAddItem(int resultCode, HashMap<String, String> ServerStatuses) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        // For result 0 the status for the travel's site id is parsed; a missing
                        // entry makes parseInt(null) throw, leaving stat 0, which counts as
                        // success. Stat 0, 1 or -1 broadcasts the travel name update; 2 to 7 show
                        // their messages, and 3 also queues a repeat.
                        if (resultCode == 0) {
                            int stat = 0;
                            if (ServerStatuses != null) {
                                try {
                                    stat = Integer.parseInt(ServerStatuses.get(String.valueOf(currentTravel.getSiteId())));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if ((stat == 0) || (stat == 1) || (stat == -1)) {
                                    Intent i = new Intent("com.app.LiveGPSTracker.travelname");
                                    i.putExtra("start", start);
                                    activity.sendBroadcast(i);
                                }
                                if (stat == 2)
                                    CustomTools.ShowToast(activity, activity.getString(R.string.travel_recreated) + " " + activity.getString(R.string.travel_error_2));
                                if (stat == 3) {
                                    CustomTools.ShowToast(activity, activity.getString(R.string.travel_recreated) + " " + activity.getString(R.string.travel_error_3));
                                    repeatSend(settings, travelManager);
                                }
                                if (stat == 4)
                                    CustomTools.ShowToast(activity, activity.getString(R.string.travel_error_4));
                                if (stat == 5)
                                    CustomTools.ShowToast(activity, activity.getString(R.string.travel_error_5) + "\n" + activity.getString(R.string.travel_error_5_dlg));
                                if (stat == 6)
                                    CustomTools.ShowToast(activity, activity.getString(R.string.travel_error_6) + "\n" + activity.getString(R.string.travel_error_5_dlg));
                                if (stat == 7)
                                    CustomTools.ShowToast(activity, activity.getString(R.string.pass_no_access));
                            }
                        }
                            // These result codes are checked for every result, not only 0; result
                            // 3 also queues the travel for a repeated finish.
                            if (resultCode == 3) {
                                CustomTools.ShowToast(activity, activity.getString(R.string.travel_recreated) + " " + activity.getString(R.string.travel_error_3));
                                repeatSend(settings, travelManager);
                            }
                            if (resultCode == 1001)
                                CustomTools.ShowToast(activity, activity.getString(R.string.travel_recreated) + " " + activity.getString(R.string.travel_error_1001));
                            if (resultCode == 1002)
                                CustomTools.ShowToast(activity, activity.getString(R.string.travel_recreated) + " " + activity.getString(R.string.travel_error_1002));
                            if (resultCode == 1003)
                                CustomTools.ShowToast(activity, activity.getString(R.string.travel_recreated) + " " + activity.getString(R.string.travel_error_1003));
                            if (resultCode == 1004)
                                CustomTools.ShowToast(activity, activity.getString(R.string.travel_error_1004));
                            if (resultCode == 1005)
                                CustomTools.ShowToast(activity, activity.getString(R.string.travel_error_1005));
                    }
                });
                travelManager.finishTravel(currentTravel);
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Create opens the travel parameters screen for NEW_TRAVEL_REQUEST before closing the
        // dialog.
        bt_create.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, TravelParamsActivity.class);
                activity.startActivityForResult(intent, NEW_TRAVEL_REQUEST);
                dlg.dismiss();
            }
        });
        dlg.setTitle(activity.getString(R.string.external_gps_alert_title));
        TextView textView = (TextView) dlg.findViewById(R.id.caption_text);
        // The message names the current travel, or uses an empty name when no manager is given.
        textView.setText(activity.getString(R.string.travel_finished_dialog_message, (travelManager != null) ? travelManager.getCurrentTravel().getTravelName() : ""));
        textView.setTextSize(16);
        dlg.show();
    }

    /**
     * Stores the current travel in the JSON list under "finish_travels" and enqueues
     * FinishTravelService to run once a network is connected.
     */
    private static void repeatSend(SharedPreferences settings, TravelManager travelManager) {
        String jsonTravels = settings.getString("finish_travels", "");
        ArrayList<TravelManager.Travel> travels = new ArrayList<TravelManager.Travel>();
        int ep = 0;
        if (jsonTravels.length() != 0) {
            Gson gson = new Gson();
            java.lang.reflect.Type listType = new TypeToken<ArrayList<TravelManager.Travel>>() {
            }.getType();
            travels = gson.fromJson(jsonTravels, listType);
        }
        if (travels != null) {
            boolean isAdded = false;
            // An entry with the current travel's id is replaced in place, found by counting ep
            // alongside the loop; otherwise the travel is appended, so each id appears at most
            // once from this method.
            for (TravelManager.Travel travel : travels) {
                if (travelManager.getCurrentTravel().getId() == travel.getId()) {
                    isAdded = true;
                    travels.set(ep, travelManager.getCurrentTravel());
                    break;
                }
                ep++;
            }
            if (!isAdded)
                travels.add(travelManager.getCurrentTravel());
            settings.edit().putString("finish_travels", new Gson().toJson(travels)).commit();
            // cancelAllWork cancels every pending WorkManager request of the app before this one
            // is enqueued, not only earlier finish requests.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED).build();
            OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(FinishTravelService.class).setConstraints(constraints).build();
            WorkManager.getInstance().cancelAllWork();
            WorkManager.getInstance().enqueue(myWorkRequest);
        }
    }

    /**
     * Shows the cancellable send progress dialog, writes a log line, packs the track files into a
     * zip and starts the HTTP thread in mode 2; the dialog is dismissed by THREAD_STOP_INTENT or
     * by backing out.
     */
    private void StartSendThread() {
        dialog = new Progress(getActivity());
        dialog.setCancelable(true);
        dialog.setMessage(getString(R.string.send_thread_message));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // A NullPointerException from the log steps is ignored so the zip and upload still run.
        try {
            FileOutputStream flog = filemrg.CreateLogStream(travelManager.getCurrentTravelPath());
            filemrg.WriteToLog(flog, getString(R.string.write_to_log));
            filemrg.CloseLogFile(flog);
        } catch (NullPointerException ignored) {

        }
        String path = settings.getString("prefs_app_folder", "") + "/Tracks/";
        filemrg.PackInZip();
        Resources resources = getContext().getResources();
        httpThread = new HTTPThreadImpl(settings, resources, path, filemrg, getContext(), 2);
        httpThread.start();
    }

    /**
     * Функция для обновления текста в пункте меню
     *
     * @param id   - идентификатор текстового поля
     * @param text - текст для замены
     */
    private void UpdateActivityText(int id, String text) {
        Logger.v(Tag, "UpdateActivitytext. Set text: " + text, false);
        // The id must belong to a TextView inside mView; otherwise findViewById returns null and
        // setText throws.
        TextView textViewUI = (TextView) mView.findViewById(id);
        textViewUI.setText(text);
    }

    /**
     * Функция для установки нового цвета индикатора GPS
     *
     * @param newcolor - цвет
     */
    private void UpdateActivityColor(int newcolor) {
        // Any colour update re-enables the start button and gives it the yellow background.
        if (startButton != null) {
            startButton.setEnabled(true);
            startButton.setCardBackgroundColor(getResources().getColor(R.color.colorYellow));
        }
        // Yellow is shown as the waiting animation rather than the static drawable.
        if (newcolor == R.drawable.indicator_yellow)
            WaitGPSAnimation();
        else {
            if (wait_gps_drawable.isRunning())
                wait_gps_drawable.stop();
            gps_state.setImageDrawable(getResources().getDrawable(newcolor));
            // Only the three known drawables change the tag; any other resource is drawn but keeps
            // the previous tag.
            switch (newcolor) {
                case R.drawable.indikator:
                    gps_state.setTag(GPS_STATE_GREEN);
                    break;
                case R.drawable.indicator_yellow:
                    gps_state.setTag(GPS_STATE_YELLOW);
                    break;
                case R.drawable.indicator_red:
                    gps_state.setTag(GPS_STATE_RED);
                    break;
            }
            // With the service running, a red or yellow indicator shows the signal-lost status,
            // and green with more than 3 satellites shows the satellite count.
            if (travelStatus != null) {
                if (gps_state.getTag().equals(GPS_STATE_RED) || gps_state.getTag().equals(GPS_STATE_YELLOW)) {
                    if (ServiceManagerImpl.isServiceRunning(getContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService"))
                        travelStatus.setText(R.string.status_gps_lost);
                }
                if ((newcolor == R.drawable.indikator) && (satCount > 3)) {
                    if (ServiceManagerImpl.isServiceRunning(getContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService"))
                        travelStatus.setText(getString(R.string.status_gps_find, String.valueOf(satCount)));
                }
            }
        }
    }

    /**
     * Both activity steps run only while the fragment has an activity.
     */
    private void setOnPermissionTravelName() {
        if (getActivity() != null)
            ((LiveGPSTracker) getActivity()).setTravelName();
        if (getActivity() != null)
            ((LiveGPSTracker) getActivity()).initViewPager();
    }

    /**
     * Task card handler: without storage access it opens the folder dialog or permission screen
     * with TASK_TRAVEL_REQUEST, whose onActivityResult case taps the card again; with access it
     * opens the send statistics or, when not signed in, a sign-in dialog.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Commons.checkWritePermission(requireContext())) {
                if (FileUtils.isNewApiRequired()) {
                    Commons.showAppFolderDialog(requireActivity(), "app_folder_tree", getString(R.string.api31_app_folder_message), TASK_TRAVEL_REQUEST,
                            new CustomTools.OnFolderSelectListener() {
                                @Override
                                public void onNegativeButtonClick() {
                                    Commons.showAppFolderError(requireActivity(), R.string.share_mode_error);
                                }

                                @Override
                                public void onCancelDialog() {
                                    Commons.showAppFolderError(requireActivity(), R.string.share_mode_error);
                                }

                                @Override
                                public void onPositivButtonClick() {
                                }
                            });
                } else
                    PermissionActivity.startForResult(MainFragment.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, TASK_TRAVEL_REQUEST);

            } else {
                // A started travel is first asked to write its cache so the statistics screen sees
                // current data.
                if (travelManager != null && travelManager.isTravelStarted())
                    getContext().sendBroadcast(new Intent("write_cache_travel"));
                // Signed in means both login and password are non-empty; the shown status, counts
                // and last send time go to SendStatActivity through statLauncher.
                if ((!settings.getString("pref_lgt_login", "").equals("") && !settings.getString("pref_lgt_passwd", "").equals(""))) {

                    TextView packets = (TextView) mView.findViewById(R.id.list_packets);
                    Intent i = new Intent(getContext(), SendStatActivity.class);
                    i.putExtra("status", packets.getText().toString());
                    i.putExtra("textcount", pointCount[0]);
                    i.putExtra("photocount", pointCount[1]);
                    i.putExtra("timemillies", settings.getLong("timemillies", 0));
                    statLauncher.launch(i);
                } else {
                    // The sign-in dialog reuses the two-button layout and sizing from
                    // createDialog: the cancel button opens registration and the apply button
                    // opens login, both with request code 10004.
                    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View viewDialog = layoutInflater.inflate(R.layout.dlg_two_buttons, null, false);
                    final Dialog dlg = new Dialog(getActivity(), android.R.style.Theme_Panel);
                    Rect displayRectangle = new Rect();
                    Window window1 = dlg.getWindow();
                    window1.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                    dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dlg.setContentView(viewDialog);
                    dlg.setCancelable(true);
                    dlg.setCanceledOnTouchOutside(false);
                    int orientation = getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
                    }
                    Button bt_cancel = (Button) dlg.findViewById(R.id.cancel_btn_dlg);
                    bt_cancel.setText(getString(R.string.auth_reg));
                    bt_cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                        // Registration and login are refused while GPSService runs.
                        if (ServiceManagerImpl.isServiceRunning(getContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
                            CustomTools.ShowToast(getContext(), getString(R.string.service_running_error));
                        } else {
                            Intent i = new Intent(getActivity(), Activity_Registration.class);
                            try {
                                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                String version = pInfo.versionName;
                                i.putExtra("app_ver", version);
                            } catch (PackageManager.NameNotFoundException e) {
                                i.putExtra("app_version", "na");
                            }
                            i.putExtra("reg_hosting", false);
                            i.putExtra("logo_caption", getActivity().getString(R.string.login_form_caption));
                            i.putExtra("app_theme", 0);
                            startActivityForResult(i, 10004);
                            dlg.dismiss();
                        }
                        }
                    });
                    Button bt_apply = (Button) dlg.findViewById(R.id.apply_btn_dlg);
                    bt_apply.setText(getString(R.string.auth_login));
                    bt_apply.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                        if (ServiceManagerImpl.isServiceRunning(getContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
                                CustomTools.ShowToast(getContext(), getString(R.string.service_running_error));
                        } else {
                            // A stored "reg_state" of 2 sets "reg_not_confirm" to true for the
                            // login form; any other value, including the default -1, sets it to
                            // false.
                            int state = settings.getInt("reg_state", -1);
                            Intent i = new Intent(getActivity(), Activity_LoginForm.class);
                            if (state == 2)
                                i.putExtra("reg_not_confirm", true);
                            else
                                i.putExtra("reg_not_confirm", false);
                            i.putExtra("start_from_settings", true);
                            try {
                                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                String version = pInfo.versionName;
                                i.putExtra("app_version", version);
                            } catch (PackageManager.NameNotFoundException e) {
                                i.putExtra("app_version", "na");
                            }
                            i.putExtra("app_prefix", "lgt");
                            i.putExtra("device_reg", false);
                            i.putExtra("reg_hosting", false);
                            i.putExtra("login_caption", getActivity().getString(R.string.login_form_caption));
                            startActivityForResult(i, 10004);
                            dlg.dismiss();
                        }
                        }
                    });
                    TextView textView = (TextView) dlg.findViewById(R.id.caption_text);
                    textView.setText(getString(R.string.auth_warning_dlg));
                    dlg.show();
                }
            }

        }
    };


}
