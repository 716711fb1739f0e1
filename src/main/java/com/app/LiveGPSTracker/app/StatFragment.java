/*
 * Shows the statistics screen for one travel, chosen by the "id" argument: dates, day counts,
 * altitude, speed, distance, time, point counts and unsent counts. Views are bound in
 * onCreateView, then onViewCreated takes the activity-scoped StatModel, observes its LiveData and
 * asks it to load the travel, and the indicator observer fills the text fields from the model's
 * current values. Broadcast receivers and the TravelManager odometer LiveData request reloads or
 * push live distance and time. The send button starts a manual upload either through an alarm or
 * through a broadcast, and the share button opens a file manager panel with a circular reveal.
 */
package com.app.LiveGPSTracker.app;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.filemanager.TravelFilesManager;
import com.app.LiveGPSTracker.app.models.StatModel;
import com.app.lgt.permissions.PermissionActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class StatFragment extends Fragment
{
    /**
     * Action of the broadcast sent from checkPermsAndSendButtonClick when the GPS service is
     * already running, carrying only "handmode".
     */
    public static final String SEND_INTENT = "send_intent";

    private SharedPreferences preferences;
    private ProgressBar timeProgress;
    private ProgressBar distProgress;
    private ProgressBar daysProgress;
    private ProgressBar totalDaysProgress;
    private ProgressBar createProgress;
    private ProgressBar finishProgress;
    private ProgressBar uploadProgress;
    private TextView createdText;
    private TextView finishedText;
    private TextView updatedText;
    private TextView minAltText;
    private TextView maxAltText;
    private TextView maxSpeedText;
    private TextView avgSpeedText;
    private TextView distText;
    private TextView timeText;
    private TextView dayText;
    private TextView noText;
    private TextView noPoint;
    private TextView noPhoto;
    private TextView totalText;
    private TextView travelName;
    private Button sendButton;
    public ImageView shareButton;
    private View mView;
    private TextView travelPath;
    private TextView pointText;
    private TextView spointText;
    private TextView ppointText;
    private final String Tag = this.getClass().getName();
    /**
     * Travel whose statistics are shown; stays 1 when no arguments are passed.
     */
    private int id = 1;
    private TravelManager travelManager;
    private TravelManager.Travel currentTravel;

    private HashMap<String, String> map = new HashMap<>();
    /**
     * True only when the viewed travel is the TravelManager's current travel; most
     * broadcast-driven reloads happen only then, because the other broadcasts concern the running
     * track.
     */
    private boolean isNeedReload = false;
    private CardView fileCard;
    private TravelManager.TravelIndicator travelIndicator;
    private TravelManager.TravelStatInfo statInfo;
    private TravelManager.PointsCounter counter;
    private TravelManager.SendInfo sendInfo;
    private StatModel statModel;


    /**
     * Receiver registered in onViewCreated and unregistered in onDestroy, so it lives for the
     * whole fragment, not only while resumed.
     */
    BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            // "close_progress" always reloads the statistics and clears the task flag, whatever
            // isNeedReload is.
            if (intent.getAction().equals("close_progress")) {

                if (statModel != null)
                    statModel.loadTravelStat(id);
                statModel.getTaskStart().setValue(false);
            }

            // Tracking events reload the statistics only while this travel is the current one.
            if ((intent.getAction().equals("lgt_update_activity_intent") || intent.getAction().equals("com.app.LiveGPSTracker.start") || intent.getAction().equals("com.app.LiveGPSTracker.stop") || intent.getAction().equals("com.app.LiveGPSTracker.WritePoint")) && isNeedReload)
            {
                Logger.v("StatFragment", "Load on broadcast", false);
                // An update intent reloads only when it has extras and none of them is
                // "gpsservice"; an update intent with no extras is ignored.
                if (intent.getAction().equals("lgt_update_activity_intent")) {

                    if (intent.getExtras() != null) {
                        if (!intent.getExtras().containsKey("gpsservice")) {
                            if (statModel != null)
                                statModel.loadTravelStat(id);
                        }
                    }
                } else {
                    if (statModel != null)
                        statModel.loadTravelStat(id);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Every view is bound here before any observer is attached in onViewCreated, which writes
        // to these fields.
        mView = inflater.inflate(R.layout.fragment_stat_layout, container, false);
        Logger.v("StatFragment", "Create fragment", false);

        travelName = mView.findViewById(R.id.travel_name);
        travelPath = mView.findViewById(R.id.travel_path_folder);
        travelPath.setText(getString(R.string.folder_travel) + "  -");

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        distProgress = mView.findViewById(R.id.distance_progress);
        timeProgress = mView.findViewById(R.id.time_progress);
        daysProgress = mView.findViewById(R.id.days_progress);
        totalDaysProgress = mView.findViewById(R.id.total_days_progress);
        createProgress = mView.findViewById(R.id.create_progress);
        finishProgress = mView.findViewById(R.id.finish_progress);
        uploadProgress = mView.findViewById(R.id.upload_srv_progress);


        Bundle arguments = getArguments();

        if (arguments != null)
            id = arguments.getInt("id");

        // Map from a travel's site id, as a string, to an error code string; loadErrors reads it.
        if (getActivity() != null) map = ((LiveGPSTracker) getActivity()).getMap();
        createdText = mView.findViewById(R.id.travel_start);
        finishedText = mView.findViewById(R.id.travel_end);
        updatedText = mView.findViewById(R.id.travel_update);


        minAltText = mView.findViewById(R.id.travel_alt_min);
        maxAltText = mView.findViewById(R.id.travel_alt_max);
        maxSpeedText = mView.findViewById(R.id.travel_speed_max);
        avgSpeedText = mView.findViewById(R.id.travel_speed_avg);
        distText = mView.findViewById(R.id.travel_path);
        timeText = mView.findViewById(R.id.travel_time);

        dayText = mView.findViewById(R.id.travel_day);
        totalText = mView.findViewById(R.id.travel_day_total);

        pointText = mView.findViewById(R.id.travel_point_total);
        spointText = mView.findViewById(R.id.travel_point_simple);
        ppointText = mView.findViewById(R.id.travel_point_photo);

        noPoint = mView.findViewById(R.id.travel_nosend_point_total);
        noText = mView.findViewById(R.id.travel_nosend_point_simple);
        noPhoto = mView.findViewById(R.id.travel_nosend_point_photo);

        sendButton = mView.findViewById(R.id.send_button);

        shareButton = mView.findViewById(R.id.share_button);

        // The travel is looked up once here; currentTravel is not refreshed later, so its
        // getIsCurrent value is the one seen at view creation.
        travelManager = ((LiveGPSTracker)getActivity()).getTravelManager();
        if (travelManager != null) {

            currentTravel = travelManager.getTravelById(id);

            if (travelManager.getCurrentTravel() != null) {
                if (travelManager.getCurrentTravel().getId() == id)
                    isNeedReload = true;
            }
        }

        fileCard = mView.findViewById(R.id.file_card);

        // Restores the file panel's open state saved by onSaveInstanceState, so the panel stays
        // open after recreation.
        if (savedInstanceState != null)
        {
            if (savedInstanceState.getBoolean("file"))
            {
                fileVisible = true;
                fileCard.setVisibility(View.VISIBLE);
            }
        }

        // Without write access, the click only asks for it (request code 1010) and opens nothing;
        // the panel opens only on a later click once access is granted.
        shareButton.setOnClickListener(view -> {

            if (!Commons.checkWriteMapsForgePermission(requireContext())) {
                if (FileUtils.isNewApiRequired()) {
                    Commons.showAppFolderDialog(requireActivity(), "app_folder_tree",
                            getString(R.string.api31_app_folder_message), 1010, new CustomTools.OnFolderSelectListener() {
                                @Override
                                public void onPositivButtonClick() {
                                }

                                @Override
                                public void onNegativeButtonClick() {

                                    Commons.showAppFolderError(requireActivity(), R.string.share_mode_error);
                                }

                                @Override
                                public void onCancelDialog() {

                                    Commons.showAppFolderError(requireActivity(), R.string.share_mode_error);
                                }
                            });
                } else {
                    PermissionActivity.startForResult(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1010);
                }

            } else {
                // Puts a file manager for this travel's folder into the R.id.file container under
                // the tag "file"; hideFileManager looks it up by that tag.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.file, TravelFilesManager.newInstance(travelManager.getTravelPath(id)),
                        "file").commit();

                menuOpenReveal(shareButton, fileCard);
            }
        });

        // Runs once here with whatever map and travel are available, and runs again on each
        // indicator update.
        loadErrors();


        sendButton.setOnClickListener(view ->  {
            // Mode 2 marks this permission request as started by the send button, so the launcher
            // result callback runs the send logic once the user answers.
            if (!CustomTools.check_permission(requireContext(), Manifest.permission.POST_NOTIFICATIONS))
            {
                statModel.setNotifyLaunchMode(2);
                PermissionActivity.startLauncher(requireActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, notificationLauncher);
            } else {
                checkPermsAndSendButtonClick();
            }
        });

        // Without write access the file panel is hidden and fileVisible reset, overriding any
        // restored state.
        if (!Commons.checkWritePermission(requireContext()))
        {
            fileCard.setVisibility(View.INVISIBLE);
            fileVisible = false;
        }

        // With a TravelManager the text fields are shown at once; without one the spinners stay
        // until StatModel's state LiveData switches them.
        if (travelManager != null)
        {
            setDistTimeStateVisible(false);
            setDaysStateVisible(false);
        } else {
            setDistTimeStateVisible(true);
            setDaysStateVisible(true);
        }

        return mView;
    }

    /**
     * Starts a manual upload of this travel. If neither GPSService nor SendTravelService is
     * running, it schedules SendTravelReceiver through an alarm with the travel id. If only
     * GPSService runs, it broadcasts SEND_INTENT without an id. If SendTravelService is already
     * running, it does nothing. Network and a stored login and password are required in both
     * sending paths, otherwise a toast explains which is missing. Without write access it does
     * nothing at all.
     */
    private void checkPermsAndSendButtonClick()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        if (Commons.checkWritePermission(requireContext())) {
            // Site id 5 is the same value that loadErrors shows with the travel_sync_deleted text;
            // such a travel is not sent.
            if (travelManager.getTravelById(id).getSiteId() != 5) {

                if (!ServiceManagerImpl.isServiceRunning(getContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
                    if (!ServiceManagerImpl.isServiceRunning(getContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.SendTravelService")) {
                        if (CustomTools.haveNetworkConnection(getContext(), "SendTrack")) {
                            String log = preferences.getString("pref_lgt_login", "");
                            String pas = preferences.getString("pref_lgt_passwd", "");
                            if (!log.equals("") && !pas.equals("")) {

                                // Sets the task flag before sending; the indicator observer and
                                // the "close_progress" broadcast set it back to false.
                                statModel.getTaskStart().setValue(true);
                                Intent intent = new Intent(getContext(), SendTravelReceiver.class);
                                intent.putExtra("handmode", true);
                                intent.putExtra("travelid", id);

                                CustomTools.start_alarm(getContext(), intent, "Send track", 14, 1);
                            } else {
                                CustomTools.ShowToast(getContext(), getString(R.string.login_error));
                            }
                        } else {
                            CustomTools.ShowToast(getContext(), getString(R.string.no_internet_connection));
                        }
                    }
                } else {
                    if (!ServiceManagerImpl.isServiceRunning(getContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.SendTravelService")) {

                        if (CustomTools.haveNetworkConnection(getContext(), "SendTrack")) {
                            final String logreg = preferences.getString("pref_lgt_login", "");
                            final String pasreg = preferences.getString("pref_lgt_passwd", "");
                            if (!logreg.equals("") && !pasreg.equals("")) {
                                statModel.getTaskStart().setValue(true);
                                Intent intent = new Intent();
                                intent.setAction(SEND_INTENT);
                                intent.putExtra("handmode", true);
                                getActivity().sendBroadcast(intent);
                            } else {
                                CustomTools.ShowToast(getContext(), getString(R.string.login_error));
                            }
                        } else {
                            CustomTools.ShowToast(getContext(), getString(R.string.no_internet_connection));
                        }
                    }
                }
            } else {
                // For a travel with site id 5, records a send failure in preferences with zero
                // text and photo counts and the current time, then broadcasts
                // "travel_server_delete".
                CustomTools.ShowToast(requireContext(), getString(R.string.handmode_send_failed_message));
                SharedPreferences.Editor editor = preferences.edit();

                if (editor != null) {

                    editor.putString("send_msg", getString(R.string.error_send_travel));
                    // getTime receives milliseconds and getNormalDate seconds, which is why the
                    // same clock value is divided by 1000 only for the date.
                    editor.putString("send_time", TravelManager.getTime(System.currentTimeMillis()) + "\n" + TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                    editor.putInt("send_textcount", 0);
                    editor.putInt("send_photocount", 0);
                    editor.putLong("timemillies", System.currentTimeMillis());
                    editor.commit();

                    Intent intent = new Intent("travel_server_delete");
                    requireActivity().sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * true shows the distance and time spinners and hides their values; false does the reverse.
     * StatModel's calc-distance state and the odometer observer drive it.
     */
    private void setDistTimeStateVisible(boolean visible)
    {
        if (visible) {
            timeProgress.setVisibility(View.VISIBLE);
            distProgress.setVisibility(View.VISIBLE);
            distText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        } else {
            timeProgress.setVisibility(View.GONE);
            distProgress.setVisibility(View.GONE);
            distText.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same toggle for the day counts and the created, finished and updated dates, driven by
     * StatModel's days state.
     */
    private void setDaysStateVisible(boolean visible)
    {
        if (visible) {
            daysProgress.setVisibility(View.VISIBLE);
            totalDaysProgress.setVisibility(View.VISIBLE);
            createProgress.setVisibility(View.VISIBLE);
            finishProgress.setVisibility(View.VISIBLE);
            uploadProgress.setVisibility(View.VISIBLE);

            dayText.setVisibility(View.GONE);
            totalText.setVisibility(View.GONE);
            createdText.setVisibility(View.GONE);
            finishedText.setVisibility(View.GONE);
            updatedText.setVisibility(View.GONE);
        } else {
            daysProgress.setVisibility(View.GONE);
            totalDaysProgress.setVisibility(View.GONE);
            createProgress.setVisibility(View.GONE);
            finishProgress.setVisibility(View.GONE);
            uploadProgress.setVisibility(View.GONE);

            dayText.setVisibility(View.VISIBLE);
            totalText.setVisibility(View.VISIBLE);
            createdText.setVisibility(View.VISIBLE);
            finishedText.setVisibility(View.VISIBLE);
            updatedText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets the travel name line to a status text chosen in this order: site id below zero, site id
     * 5, error codes 2 to 6 from the map, then membership in the not_sync_travels preference set;
     * otherwise it is blank. Nothing changes when there is no TravelManager or no travel.
     */
    private void loadErrors()
    {
        int err = 0;
        if (travelManager != null)
        {
            if (map.size() != 0)
            {
                try
                {
                    // With no travel the key is "0". A missing key makes Integer.valueOf(null)
                    // throw NumberFormatException, so err stays 0 and no error text is chosen;
                    // e.g. site id 12 absent from the map gives err 0.
                    err = Integer.valueOf(map.get(String.valueOf(currentTravel != null ? currentTravel.getSiteId() : "0")));
                } catch (NumberFormatException ex)
                {
                    ex.printStackTrace();
                }
            }

            // Clears the click handler that setNoTrackError may have installed, so a later status
            // update also removes the no-track dialog link.
            travelName.setOnClickListener(null);
            if (currentTravel != null)
            {
                if (currentTravel.getSiteId() < 0) travelName.setText(getString(R.string.travel_sync));
                else if (currentTravel.getSiteId() == 5) travelName.setText(getString(R.string.travel_sync_deleted));
                else if (err == 2) travelName.setText("* " + getString(R.string.travel_error_2));
                else if (err == 3) travelName.setText("* " + getString(R.string.travel_error_3));
                else if (err == 4) travelName.setText("* " + getString(R.string.travel_error_4));
                else if (err == 5) travelName.setText("* " + getString(R.string.travel_error_5));
                else if (err == 6) travelName.setText("* " + getString(R.string.travel_error_6));
                else
                {
                    Set<Integer> not_uploaded_travels = new HashSet<>();

                    // The preference holds a JSON array of travel ids, for example [3,7]; with id
                    // 7 the partial sync text is shown. An empty string means no such travels.
                    String jsongString = preferences.getString("not_sync_travels", "");

                    if (jsongString.length() != 0) {
                        Gson gson = new Gson();
                        not_uploaded_travels.addAll(gson.fromJson(jsongString, new TypeToken<HashSet<Integer>>() {}.getType()));
                    }

                    if (not_uploaded_travels.contains(id))
                    {
                        travelName.setText(getString(R.string.travel_sync_party));
                    } else {
                        travelName.setText("");
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Logger.v("StatFragment", "New config", false);
    }

    /**
     * Saves only the file panel flag; all statistics are reloaded from StatModel after recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        Logger.v("StatFragment", "Save state", false);

        outState.putBoolean("file", fileVisible);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        // Result 1015 makes the TravelManager reload its data and asks the activity to refresh,
        // passing true when the viewed travel is the current one.
        if (requestCode == 1015)
        {
            if (travelManager != null)
            {
                travelManager.invalidate();
               if (currentTravel.getIsCurrent() == TravelManager.TRIP_CURRENT)
               {
                   if (getActivity() != null)
                       ((LiveGPSTracker) getActivity()).invalidate(true);

               } else {
                   if (getActivity() != null)
                        ((LiveGPSTracker) getActivity()).invalidate(false);
               }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Tracking, progress and update actions go to the receiver above.
        IntentFilter intFilt = new IntentFilter();
        intFilt.addAction("com.app.LiveGPSTracker.WritePoint");
        intFilt.addAction("com.app.LiveGPSTracker.start");
        intFilt.addAction("com.app.LiveGPSTracker.stop");
        intFilt.addAction("close_progress");
        intFilt.addAction("lgt_update_activity_intent");
        getActivity().registerReceiver(receiver, intFilt);

        // The model is scoped to the activity, so it outlives this fragment's view and is shared
        // with other users of the same activity.
        statModel = new ViewModelProvider(requireActivity()).get(StatModel.class);
        statModel.updateTravelManager();

        // For a finished travel, the task flag is raised before loading so the screen shows work
        // in progress until the indicator observer clears it.
        if (getActivity() != null && Commons.checkWritePermission(requireContext())) {
            if (travelManager != null) {
                if (currentTravel != null && currentTravel.getIsCurrent() != TravelManager.TRIP_CURRENT)
                    statModel.getTaskStart().setValue(true);
            }
        }

        // Fires when indicator data changes and then reads the model's other LiveData values
        // directly, so stat info, counters and send info are only as fresh as at that moment and
        // may be null.
        statModel.getIndicatorData().observe(getViewLifecycleOwner(), data ->
        {
            Logger.v("StatFragment", "Get data for travel id " + id, false);
            travelIndicator = data;
            statInfo = statModel.getStatInfoData().getValue();
            counter = statModel.getPointsCounterData().getValue();
            sendInfo = statModel.getSendInfoData().getValue();

            loadErrors();

            if (statInfo != null && !this.isDetached() && this.isAdded()) {

                createdText.setText(TravelManager.getNormalDate(statInfo.getCreatedDate()) + " " + TravelManager.getTime(statInfo.getCreatedDate() * 1000));

                // Days are seconds between dates divided by 86400 and rounded. E.g. created
                // 1,000,000 and finished 1,129,600: 129,600 s is 1.5 days, rounded to 2.
                long days = statInfo.getFinishedDate() - statInfo.getCreatedDate();


                // A finished date of 0 means the travel is still open, so the span runs to now.
                if (statInfo.getFinishedDate() == 0) {

                    long curdays = (System.currentTimeMillis() / 1000) - statInfo.getCreatedDate();
                    days = Math.round(curdays / 86400f);

                } else {
                    days = Math.round(days / 86400f);
                }

                // A travel shorter than half a day rounds to 0 and is still shown as 1 day.
                days = days == 0 ? 1 : days;

                totalText.setText(String.valueOf(days));


                if (statInfo.getFinishedDate() > 0) {
                    finishedText.setText(TravelManager.getNormalDate(statInfo.getFinishedDate()) + " " + TravelManager.getTime(statInfo.getFinishedDate() * 1000));
                } else {
                    // Проверяем, текущий ли путь / запущен ли сервис. Если да, то даем статус "активный", если нет - оставляем в finished дату регистрации в БД
                    if (isNeedReload) {
                        if (ServiceManagerImpl.isServiceRunning(getContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
                            finishedText.setText(getString(R.string.active_travel));
                        } else {
                            finishedText.setText(TravelManager.getNormalDate(statInfo.getCreatedDate()) + " " + TravelManager.getTime(statInfo.getCreatedDate() * 1000));
                        }
                    } else {
                        finishedText.setText(TravelManager.getNormalDate(statInfo.getCreatedDate()) + " " + TravelManager.getTime(statInfo.getCreatedDate() * 1000));
                    }
                }

                // The updated field is left as it was when the date is 0.
                if (statInfo.getUpdatedDate() > 0) {
                    updatedText.setText(TravelManager.getNormalDate(statInfo.getUpdatedDate()) + " " + TravelManager.getTime(statInfo.getUpdatedDate() * 1000));
                }

                // the travel's own distance and time; the online odometers carry only the current travel
                if (currentTravel != null && currentTravel.getIsCurrent() != TravelManager.TRIP_CURRENT)
                    statOdometrDataObserver.onChanged(new TravelManager.OdometerData(id, statInfo.getDistanceWay(), statInfo.getTimeWay()));
            }

                // Folder name uses the "travel_<id>" pattern, e.g. id 4 shows "travel_4".
                travelPath.setText(getString(R.string.folder_travel) + " travel_" + id);
                if (sendInfo != null) {

                    noPoint.setText(String.valueOf(sendInfo.getNoSendPoint()));
                    noText.setText(String.valueOf(sendInfo.getNoSendTextPoint()));
                    noPhoto.setText(String.valueOf(sendInfo.getNoSendPhotoPoint()));


                    // With nothing left to send the button disappears; otherwise it reappears only
                    // with write access.
                    if (sendInfo.getNoSendPoint() == 0 && sendInfo.getNoSendTextPoint() == 0 && sendInfo.getNoSendPhotoPoint() == 0) {
                        sendButton.setVisibility(View.GONE);
                    } else {
                        if (Commons.checkWritePermission(requireContext()))
                            sendButton.setVisibility(View.VISIBLE);
                    }
                }

                if (travelIndicator != null) {

                    minAltText.setText(String.format("%.2f", travelIndicator.getMinaltitude()));
                    maxAltText.setText(String.format("%.2f", travelIndicator.getMaxaltitude()));
                    // Speeds are multiplied by 3.6, the metres-per-second to kilometres-per-hour
                    // factor.
                    maxSpeedText.setText(String.format("%.2f", travelIndicator.getMaxspeed() * 3.6));
                    avgSpeedText.setText(String.format("%.2f", travelIndicator.getAvgspeed() * 3.6));

                    int sday = travelIndicator.getDayCount();

                    int tday = 0;

                    try {
                        // The total day count is raised to at least the indicator's day count.
                        // E.g. total text "1" and day count 3 give a total of 3. The parse reads
                        // back the text set above, which is always a number.
                        tday = Integer.valueOf(totalText.getText().toString());
                        if (tday < sday)
                            tday = sday;
                        totalText.setText(String.valueOf(tday));
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }

                    dayText.setText(String.valueOf(sday));

                }

                if (counter != null) {
                    pointText.setText(String.valueOf(counter.getTotalCount()));
                    spointText.setText(String.valueOf(counter.getSimpleCount()));
                    ppointText.setText(String.valueOf(counter.getPhotoCount()));
                }


            // Clears the progress flag after each indicator update, even when stat info was
            // missing.
            statModel.getTaskStart().setValue(false);
        });

        if (travelManager != null)
        {

            // Observed with the activity as owner, so the observation would outlive this fragment;
            // onDestroy removes it explicitly.
            travelManager.getTravelOdometers().observe(requireActivity(), statOdometrDataObserver);
        }

        // Both state LiveData values may be null before the model sets them; null leaves the
        // current visibility.
        statModel.getCalcDistanceState().observe(getViewLifecycleOwner(), distanceState -> {

            if (distanceState != null) {
                setDistTimeStateVisible(distanceState);
            }
        });

        statModel.getDaysState().observe(getViewLifecycleOwner(), daysState -> {

            if (daysState != null)
                setDaysStateVisible(daysState);
        });

        // The first load is requested only after all observers are attached, so the first results
        // are not missed.
        if (currentTravel != null)
            statModel.loadTravelStat(currentTravel.getId());
    }



    @Override
    public void onDestroy()
    {
        super.onDestroy();

        try
        {
            // The exception catch covers the case where the receiver is no longer registered.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (travelManager != null)  travelManager.getTravelOdometers().removeObserver(statOdometrDataObserver);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // sendReceiver is registered only while the fragment is resumed and is removed in onPause.
        getActivity().registerReceiver(sendReceiver, new IntentFilter(SendTravelService.SEND_SERVICE_INTENT));
    }

    // Одометры в онлайне
    private Observer<TravelManager.OdometerData> statOdometrDataObserver = new Observer<TravelManager.OdometerData>() {
        @Override
        public void onChanged(TravelManager.OdometerData data) {

            if (data != null) {
                if (currentTravel != null && currentTravel.getId() == data.travelId) {
                    Logger.v(Tag, "Calc stat odomemters.", false);
                    double distance = data.distance;
                    // Metres to kilometres, rounded up to two decimals: 12,345.6 m gives 12.3456,
                    // then 12.35.
                    distance = new BigDecimal(distance / 1000).setScale(2, RoundingMode.UP).doubleValue();
                    distText.setText(String.valueOf(distance));
                    // Calc time
                    int hour = 0;
                    // Treats time as seconds: 3725 s gives 62 minutes, hour 1, shown as "01:02".
                    long minutes = data.time / 60;
                    hour = (int) minutes / 60;

                    timeText.setText(String.format("%02d:%02d", hour, minutes - hour * 60));

                    // posts false so the spinners are replaced by the values; postValue lets this
                    // run off the main thread.
                    statModel.getCalcDistanceState().postValue(false);

                }
            }


        }
    };


    BroadcastReceiver sendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(SendTravelService.SEND_SERVICE_INTENT)) {
                // Если сервис закончил работу и был активен при просмотре статы, то обновим отображаемые данные, возможно были отправлены точки или фото
                String command = intent.getExtras().getString("command");
                // Only the "stop" command matters here, and only when this travel is the current
                // one, since the service may have sent its points or photos.
                if (command.equals("stop")) {

                    if (isNeedReload) {

                        if (statModel != null) {
                            statModel.loadTravelStat(id);
                        }
                    }
                }
            }
        }
    };


    @Override
    public void onPause()
    {
        super.onPause();
        try {
            getActivity().unregisterReceiver(sendReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Open state of the file panel, set by the reveal methods and saved in onSaveInstanceState.
     */
    private boolean fileVisible = false;

    /**
     * Makes fvis visible and grows a circle from radius 0 to its larger side. For a RelativeLayout
     * it first places the panel below the button if the screen has room, otherwise above, and
     * centres the circle at x 0 with a 200 ms duration. Any other view, such as the file CardView,
     * which is a FrameLayout, centres at the button's screen x and takes 100 ms.
     */
    private void menuOpenReveal(View view, View fvis)
    {
        int hig = 0;
        int[] location = new int[2];
        // location[0] = x, location[1] = y.
        view.getLocationOnScreen(location);

        int wid = location[0];
        hig = location[1];

        Logger.v("StatFragment", "Button Location x = " + location[0] + " y = " + location[1], false);
        if (fvis instanceof RelativeLayout)
        {
            hig = fvis.getHeight();
            if (((getActivity().getWindowManager().getDefaultDisplay().getHeight() - location[1]) >= hig))
            {
                fvis.setTop(location[1]);
                fvis.setBottom(location[1] + hig);
                hig = location[1];
            } else {
                fvis.setBottom(location[1]);
                fvis.setTop(location[1] - hig);
                hig = location[1];
            }
            wid = 0;
        }


        fvis.setVisibility(View.VISIBLE);
        // The reveal starts at y 0, the top edge of fvis.
        Animator mAnimator = ViewAnimationUtils.createCircularReveal(fvis, wid, 0, 0, Math.max(fvis.getWidth(), fvis.getHeight()));
        if (fvis instanceof RelativeLayout)
        {
            mAnimator.setDuration(200);
        } else {
            mAnimator.setDuration(100);
        }

        mAnimator.start();
        fileVisible = true;
    }

    private void menuExitReveal(View view, View fvis)
    {

        int[] location = new int[2];
        // location[0] = x, location[1] = y.
        view.getLocationOnScreen(location);
        int wid = location[0];
        int hig = 20;
        // Shrinks the circle from the view's width to 0 around the button's x and y 20; visibility
        // changes only when the animation ends.
        Animator mAnimator = ViewAnimationUtils.createCircularReveal(fvis, wid, hig, fvis.getWidth(), 0);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                // INVISIBLE keeps the card's layout space, matching the hidden state set in
                // onCreateView.
                fvis.setVisibility(View.INVISIBLE);
            }
        });
        mAnimator.setDuration(200);
        mAnimator.start();
        // Set at the start, not at the end, so a save during the animation already records the
        // panel as closed.
        fileVisible = false;
    }

    /**
     * Returns true when it handled the request: either the file manager cleared its selection and
     * the panel stays open, or the panel is animated closed. Returns false only when the panel is
     * not visible.
     */
    public boolean hideFileManager()
    {
        if (fileCard.getVisibility() == View.VISIBLE) {
            TravelFilesManager filesManager = (TravelFilesManager) getActivity().getSupportFragmentManager().findFragmentByTag("file");

            if (filesManager != null) {
                if (filesManager.clearSelected())
                    return true;
            }

            menuExitReveal(shareButton, fileCard);
            return true;
        }

        return false;
    }


    /**
     * Replaces the status line with a load error that opens the activity's no-track dialog on
     * click; the next loadErrors call removes the link.
     */
    public void setNoTrackError()
    {
        travelName.setText("* " + getString(R.string.load_track_error));
        travelName.setOnClickListener(view -> {
            if (getActivity()!=null) {
                preferences.edit().putBoolean("no_track_dialog_show", true).commit();
                ((LiveGPSTracker) getActivity()).showNoTrackDialog();
            }
        });
    }

    /**
     * Registered as a field initializer, so it exists before the fragment is created, as
     * registerForActivityResult requires.
     */
    private ActivityResultLauncher<Intent> notificationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {

                // Only a request started by the send button reruns the send logic, 500 ms later,
                // and the mode is reset so later results do not repeat it. It runs whatever the
                // permission answer is, and the send logic does not check notification permission
                // again.
                if (statModel.getNotifyLaunchMode() == 2)
                    new Handler().postDelayed(this::checkPermsAndSendButtonClick, 500);

                statModel.setNotifyLaunchMode(0);
            });
}
