/*
 * Records a GPS track in the background. Each GPS fix is checked against the thresholds of the
 * active premode, and the fixes that pass are handed to the shared TravelManager as track points.
 * Satellite-status callbacks and the age of the last fix drive a shared signal state
 * (isUnavailable, has_gps_fix, color, satCount), which feeds the status notification and the
 * broadcasts to the activity. A broadcast receiver accepts commands for time, text and photo
 * points, for foreground switching and for sending. onCreate loads settings and the premode,
 * onStartCommand registers listeners, and onDestroy writes one final point and starts sending.
 */
package com.app.LiveGPSTracker.app;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.sensors.AccelerometerListener;
import com.app.LiveGPSTracker.app.sensors.LinearAcceleration;
import com.app.LiveGPSTracker.app.socials.SocialsApi;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements LocationListener so the GPS provider delivers fixes to onLocationChanged. It also
 * implements the TravelManager overflow listener, so onOverflow can replace the running travel
 * with a new one.
 */
public class GPSService extends Service implements LocationListener, TravelManager.OnTravelDaysOverflowListener {

    private Timer timer;
    /**
     * Holds the current travel's send type after _startService runs. onStartCommand sets it to -1
     * before that.
     */
    private int state;
    private int prorezhivanie;		//Значение прорезки
    private int countermetres;
    /**
     * oldlat and oldlon are reset to 0.0 on every path that marks the signal as lost, and when the
     * provider is disabled while the activity is visible.
     */
    private double oldlat;
    private double oldlon;
    /**
     * Coordinates kept as strings for a pending point. SavePointCoordinates fills them,
     * cancel_point_intent clears them, and the point-saving methods read them as a fallback. An
     * empty string or null means nothing is stored.
     */
    private String savelat;
    private String savelon;
    private int distance;	//Расстояние относительно последнего положения

    private LocationManager lm;
    private boolean sendrequest;
    private boolean isMetresCount;
    private NotificationManager mNM;
    private Resources res;
    private int color;
    private boolean enable;
    private int satCount = 0;
    /**
     * True while the signal counts as lost. It starts true in onStartCommand. Notification changes
     * fire only when this flag flips, and onLocationChanged skips point writing while it is set.
     */
    private boolean isUnavailable;
    private boolean isFileSizeCount;
    /**
     * Location of the last point that was actually written. Distance, bearing difference and
     * elapsed time for the next fix are all measured from it, not from the previous raw fix.
     */
    private Location oldLocation;
    private FileOutputStream coordstream;
    private boolean is_point_creation_process;

    private boolean isthreadstarted;
    /**
     * packetvalue and lastsession buffer the values from THREAD_STOPED_INTENT while the activity
     * is hidden. ACTIVITY_STARTED_INTENT replays them and sets them back to null, so each value is
     * shown once.
     */
    private String packetvalue;
    private String lastsession;
    private boolean isActivityEnabled;

    /**
     * Set in onStartCommand and cleared after the first point is written. Its only effect is to
     * force that first accepted fix into the track whatever the premode thresholds say.
     */
    private boolean firststart;

    private Timer timer_checker;
    private int threadstatecounter;
    private int checktimecounter;

    private String absulutPath;

    /**
     * Set when the GPS provider was off at start. onDestroy then skips unregistering listeners and
     * the receiver, which were never registered on that path.
     */
    private boolean isnogpsstopping;

    /**
     * Set when the service stops itself because GPS is off and no activity is visible. onDestroy
     * then stores not_restart instead of doing the normal cleanup.
     */
    private boolean forceStop;

    //Показатель наличия спутников
    private boolean has_gps_fix;

    /**
     * Static and assigned in onCreate. onStartCommand, the receiver and every callback read it, so
     * it must be set before any of them run.
     */
    private static SharedPreferences settings;
    private SharedPreferences.Editor settings_editor;

    // Время фиксирования последних координат
    private long last_location_millis;

    // Последние координаты
    private Location last_location;

    private static final String TAG = "LGTA_GPSService";

    private Criteria locationCriteria;

    // Слушатели статуса GPS: GpsStatus.Listener для API level < 24, GnssStatus.Callback для API level >= 24
    private GpsStatus.Listener status_listener;
    private GnssStatus.Callback gnssStatusCallback;

    /**
     * Milliseconds of track time added between written points. Both StartWayTimeTimer and
     * onDestroy take it down in 60000 ms steps, sending one activity refresh per full minute.
     */
    private long trackTime = 0;

    private Timer waytimecounter;

    /**
     * Set when the device leaves idle mode with the screen on. The next GPS start event then turns
     * the indicator green at once if more than three satellites are known.
     */
    private boolean is_wakeup_doze = false;

    /**
     * Action strings for the activity/service broadcasts. onStartCommand registers the receiver
     * for these together with the plain string actions below.
     */
    public final static String ACTIVITY_STARTED_INTENT = "activity_started_intent";
    public final static String ACTIVITY_STOPED_INTENT = "activity_stoped_intent";
    public final static String THREAD_STOPED_INTENT = "thread_stopped_intent";
    public final static String COORDS_FOR_SMS_INTENT = "coords_for_sms_intent";

    private TravelManager travelManager;

    /**
     * premodes is the list loaded in onCreate. premode is the active profile, whose angle,
     * acceleration, speed, length and time limits decide which fixes become points. Automatic
     * premode switching can replace it.
     */
    private ArrayList<TravelManager.Premode> premodes;
    private TravelManager.Travel currentTravel;

    private TravelManager.Premode premode;

    /**
     * Speeds in km/h sampled since modeTime. The auto-premode step averages them every five
     * minutes of fix time and then clears them.
     */
    private ArrayList<Double> speedList = new ArrayList<>();

    private long modeTime = 0;

    /**
     * Dispatches the command broadcasts registered in onStartCommand. It runs on the main thread
     * and changes the same fields as the location callbacks.
     */
    BroadcastReceiver serviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("send_intent")) {

                Logger.i(TAG, "sent intent", true);
                // Restarts the distance or size counter, so a manual send is not followed at once
                // by an interval-triggered send.
                counterToStartService = 0;

                Intent service_intent = new Intent(getApplicationContext(), SendTravelReceiver.class);
                service_intent.putExtra("handmode", intent.getExtras().getBoolean("handmode"));
                // The send alarm is handed to CustomTools.start_alarm only when both login and
                // password preferences are non-empty; otherwise the request is dropped.
                if (!settings.getString("pref_lgt_login", "").equals("") &&
                        !settings.getString("pref_lgt_passwd", "").equals("")) {
                    CustomTools.start_alarm(getApplicationContext(), service_intent, "Send track",
                            14, 1);
                }

            } else if (intent.getAction().equals("close_intent")) {

                Logger.i(TAG, "close intent", true);

                StopServiseIntent();

            } else if (intent.getAction().equals("create_point_intent")) {

                Logger.i(TAG, "create point intent", true);

                int coord_place = intent.getIntExtra("coord_place", -1);
                // A missing extra gives -1 and is ignored; any value of zero or more creates a
                // time point.
                if (coord_place >= 0) {
                    saveTimePoint();
                }
            } else if (intent.getAction().equals("point_with_text_intent")) {

                Logger.i(TAG, "create point with text intent", true);

                String point_name = intent.getStringExtra("NewPointName");
                String point_descr = intent.getStringExtra("NewPointDescr");
                int point_icon = intent.getIntExtra("Icon", 0);

                saveTextPoint(point_name, point_descr, point_icon);

            } else if (intent.getAction().equals("photo_point_intent")) {

                Logger.i(TAG, "create photo point", true);

                String point_name = intent.getStringExtra("name");
                String filename = intent.getStringExtra("NewPointName");
                String point_descr = intent.getStringExtra("desc");

                savePhotoPoint(filename, point_name, point_descr);

            } else if (intent.getAction().equals("fix_coords_for_point")) {

                Logger.i(TAG, "Save coords for photo point", true);

                // Captures the GPS last known location into last_location, so a photo taken now
                // can be tagged later by savePhotoPoint. If the permission check fails, the method
                // returns before the photo location is stored.
                if (lm != null) {
                    // Разрешена ли геолокация и не отключено ли фоновое обновление
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    Location coords_obj = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    last_location = coords_obj;
                }

                // The captured location, which may be null, becomes the travel manager's photo
                // location. savePhotoPoint prefers it over a fresh lookup.
                if (travelManager != null)
                    travelManager.setPhotoPointLocation(last_location);
            } else if (intent.getAction().equals("save_pntcoord_intent")) {

                int coord_place = intent.getIntExtra("coord_place", -1);

                // coord_place 1 stores the GPS last known location and 0 stores a jittered copy of
                // the saved lost coordinates. Either way the point-creation flag is raised.
                if (coord_place >= 0) {
                    SavePointCoordinates(coord_place);

                    is_point_creation_process = true;

                }

            } else if (intent.getAction().equals("cancel_point_intent")) {

                Logger.i(TAG, "cancel point intent", true);

                // Clearing both strings makes the point-saving fallbacks skip the stored
                // coordinates.
                is_point_creation_process = false;
                savelat = "";
                savelon = "";

            } else if (intent.getAction().equals(THREAD_STOPED_INTENT)) {

                Logger.i(TAG, "stop thread intent", true);

                isthreadstarted = false;

                // Session values are buffered only while the activity is hidden; when it is
                // visible the activity is assumed to receive THREAD_STOPED_INTENT itself.
                if (isActivityEnabled == false) {
                    packetvalue = intent.getStringExtra("packetcount");
                    lastsession = intent.getStringExtra("lastsession");
                }
                intent.getBooleanExtra("isSuccessSession", false);
            } else if (intent.getAction().equals(ACTIVITY_STARTED_INTENT)) {

                Logger.i(TAG, "activity start intent", true);

                isActivityEnabled = true;

                // The same intent object is reused for every broadcast below, so each later
                // broadcast still carries the extras put earlier.
                Intent activity_intent = new Intent();
                activity_intent.setAction("lgt_update_activity_intent");
                activity_intent.putExtra("satcount", satCount);

                if (lastsession != null) {
                    activity_intent.putExtra("id", R.id.list_date);
                    activity_intent.putExtra("text", lastsession);
                    sendBroadcast(activity_intent);

                    lastsession = null;
                }

                if (packetvalue != null) {
                    activity_intent.putExtra("id", R.id.list_packets);
                    activity_intent.putExtra("text", packetvalue);
                    sendBroadcast(activity_intent);

                    packetvalue = null;
                }

                activity_intent.putExtra("color", color);
                activity_intent.putExtra("isenable", 0);
                activity_intent.putExtra("enable", enable);
                Logger.i(TAG, String.valueOf(color) + "; " + String.valueOf(enable), false);
                activity_intent.putExtra("distance", 1);

                sendBroadcast(activity_intent);

            } else if (intent.getAction().equals(ACTIVITY_STOPED_INTENT)) {

                Logger.i(TAG, "activity stop intent", true);

                isActivityEnabled = false;

            } else if (intent.getAction().equals("frgrnd_mode_intent")) {

                Logger.i(TAG, "foreground mode switch state", true);

                try {

                    // new_value true moves the status notification into startForeground; false
                    // stops foreground and posts it through mNM under id 100002. The icon and text
                    // depend on has_gps_fix.
                    boolean bnew_value = intent.getBooleanExtra("new_value", false);

                    CustomTools.get_notification(GPSService.this, new Intent(GPSService.this, LiveGPSTracker.class),
                            R.drawable.icon_yellow, R.drawable.gps_indicator_large_yellow,
                            getText(R.string.notification_gps_lost).toString(), "",
                            100002, false, true);

                    // Создаём необходимые уведомления
                    Notification notification;
                    if (!has_gps_fix) {
                        notification = CustomTools.get_notification(GPSService.this, new Intent(GPSService.this, LiveGPSTracker.class),
                                R.drawable.icon_yellow, R.drawable.gps_indicator_large_yellow,
                                getText(R.string.notification_gps_lost).toString(), "",
                                100002, false, true);
                    } else {
                        notification = CustomTools.get_notification(GPSService.this, new Intent(GPSService.this, LiveGPSTracker.class),
                                R.drawable.icon, R.drawable.gps_indicator_large_green,
                                getText(R.string.notification_gps_read).toString(), "",
                                100002, false, true);
                    }

                    if (bnew_value) {
                        try {
                            // Убираем уведомление с обычного NotificationManager
                            mNM.cancel(100002);
                        } catch (NullPointerException e) {
                            Logger.e(TAG, "", e, false);
                        }

                        // Запускаем сервис в форграунде
                        startForeground(100000578, notification);
                    } else {
                        // Возвращаем уведомления на свои места и останавливаем форграунд
                        stopForeground(true);
                        mNM.notify(100002, notification);
                    }
                } catch (NullPointerException e) {
                    Logger.e(TAG, "", e, true);
                }
            } else if (intent.getAction().equals(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)){

                Logger.i(TAG, "Idle mode changed", true);

                // Doze changes are recorded only when Commons.is_wakeup_screen reports true.
                // Commons.wake_up_from_idle is called in every case.
                boolean issleepmode = Commons.is_wakeup_screen(context);

                if(issleepmode){
                    is_wakeup_doze = true;
                }

                Commons.wake_up_from_idle(getApplicationContext());
            } else if(intent.getAction().equals("write_cache_travel")){
                // Passes null to writeCacheToDB and does nothing when no travel manager exists.
                if(travelManager != null){
                    travelManager.writeCacheToDB(null);
                }
            }

        }
    };

    /**
     * Arithmetic mean of speedList, for example [10, 20, 30] gives 20. An empty list would divide
     * by zero and give NaN, which is why the only caller checks size first.
     */
    private double getAvgSpeed(){
        double res = 0;
        for(Double speed: speedList){
            res+=speed;
        }

        res = res/speedList.size();

        return res;
    }

    /**
     * 1 means the next written point opens a new section. GPS start and refix after loss set it
     * back to 1. Each written point clears it when the travel does not join parts.
     */
    private int beginSection = 1;

    // Данные для акселерометра
    private boolean isAccelerateSupport = false;
    /**
     * Last shake force from the accelerometer listener. On devices without linear acceleration,
     * onLocationChanged sets it to premode acceleration plus one for each fix, so the acceleration
     * test always passes there.
     */
    private float acceleration = 0;

    private boolean isStartTravel = false;

    // Счетчик для интервальной отправки по размеру и расстоянию
    private int counterToStartService = 0;

    private boolean isDistanceInterval = false;
    private boolean isSizeInterval = false;

    // Слушатель акселерометра
    private AccelerometerListener accelerometerListener = new AccelerometerListener() {
        @Override
        public void onAccelerationChanged(float x, float y, float z) {

        }

        @Override
        public void onShake(float force) {

            acceleration = force;

        }
    };

    /**
     * Set by onOverflow. After that, onLocationChanged writes no points and onDestroy skips
     * starting the send, leaving it to the restarted tracker.
     */
    private boolean isNewTravelCreated = false;

    /**
     * Wraps the base context with Commons.ContextUtils.setLocale before the service uses
     * resources, then installs split-compat so resources from split APKs resolve.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Logger.v(TAG, "OnAttach", false);
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    /**
     * Loads the travel manager and picks the premode before onStartCommand runs. Starts
     * accelerometer listening, reads preferences, and on API 24+ builds the GNSS callback that
     * _startService later registers.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        travelManager = App_Application.getInstance().getTravelManager();

        if (travelManager != null) {
            premodes = travelManager.getPremodes();
            currentTravel = travelManager.getCurrentTravel();
            travelManager.setOnTravelDaysOverflowListener(this);

            // A travel with no current entry uses premode id 0. Both a null premode list and an id
            // that is missing from the list fall back to id 3, e.g. a travel with premode 7 and
            // list ids {1,2,3} ends up on premode 3.
            int premode_id;

            if (currentTravel != null) {
                premode_id = currentTravel.getPreMode();
            } else {
                premode_id = 0;
            }

            // Проверяем, есть ли премод трэвела в списке премодов
            if (premodes != null) {

                boolean isexist = false;
                for (TravelManager.Premode premodetemp : premodes) {
                    if (premodetemp.getId() == premode_id) {
                        isexist = true;
                    }
                }

                if (isexist) {
                    premode = travelManager.getPremodeById(premode_id);
                } else {
                    premode = travelManager.getPremodeById(3);
                }

            } else {
                premode = travelManager.getPremodeById(3);
            }
        }

        if(LinearAcceleration.isSupported(getApplicationContext())){

            // Calibrated to 9.8 before listening starts. The listener is shared through static
            // state, so it is started only if it is not already running.
            LinearAcceleration.configure_calibration(9.8f);

            isAccelerateSupport = true;
            if (!LinearAcceleration.isListening()) {
                LinearAcceleration.startListening(accelerometerListener);
            }
        }

        settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The editor is created once and reused. commit and apply elsewhere flush all pending puts
        // from any method, not only the puts made just before.
        settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        Logger.i(TAG, "OnCreate", false);

        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
            // On API 24+ this callback handles signal state. Start sets yellow, stop sets red and
            // saves the last coordinates, and first fix sets green. Satellite status updates turn
            // the fix on or off based on fix age.
            gnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onStarted() {
                    super.onStarted();
                    Logger.v(TAG, "GnsCallback onStrated", false);

                    update_notification(R.drawable.icon_yellow, R.drawable.gps_indicator_large_yellow,
                            getText(R.string.notification_gps_wait).toString());

                    color = R.drawable.indicator_yellow;
                    enable = true;
                    beginSection = 1;

                    // After a doze wake-up with more than three satellites known, the indicator
                    // goes straight to green without waiting for a new first-fix event.
                    if (is_wakeup_doze && satCount > 3) {
                        color = R.drawable.indikator;
                        isUnavailable = false;
                        is_wakeup_doze = false;
                        update_notification(R.drawable.icon, R.drawable.gps_indicator_large_green,
                                getText(R.string.notification_gps_read).toString());
                    }

                    UpdateActivity();
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    Logger.v(TAG, "GnsCallback onStoped", false);

                    color = R.drawable.indicator_red;
                    if (!isUnavailable) {
                        update_notification(R.drawable.icon_red, R.drawable.gps_indicator_large_red,
                                getText(R.string.notification_gps_off).toString());
                    }
                    // Saves the coordinates before isUnavailable changes. SaveLastKnownCoord reads
                    // the provider's last known location, not this object's fields.
                    SaveLastKnownCoord();

                    isUnavailable = true;
                    enable = false;

                    oldlat = 0.0;
                    oldlon = 0.0;
                    UpdateActivity();
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    super.onFirstFix(ttffMillis);
                    Logger.v(TAG, "GnsCallback onFirstFix", false);
                    // Green is set only with more than three satellites; with three or fewer the
                    // previous color stays while enable and has_gps_fix still become true.
                    if (satCount > 3) color = R.drawable.indikator;
                    if (isUnavailable) {
                        beginSection = 1;
                        update_notification(R.drawable.icon, R.drawable.gps_indicator_large_green,
                                getText(R.string.notification_gps_read).toString());
                    }
                    isUnavailable = false;
                    enable = true;
                    has_gps_fix = true;

                    UpdateActivity();
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    super.onSatelliteStatusChanged(status);
                    Logger.v(TAG, "GnsCallback onSatelliteStatusChanged. Sat count: " + (status != null ? status.getSatelliteCount() : "0"), false);
                    // Разрешена ли геолокация и не отключено ли фоновое обновление
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        StopServiseIntent();
                        return;
                    }

                    // Counts every satellite the status reports, whereas the legacy listener
                    // counts only satellites used in the fix, so satCount can be higher on API 24
                    // and above.
                    satCount = status.getSatelliteCount();
                    if(last_location != null) {
                        // A fix counts as current if it arrived less than 10000 ms ago. For
                        // example, with the last fix 4000 ms old a lost fix is restored, and at
                        // 12000 ms an active fix is dropped to yellow.
                        if (SystemClock.elapsedRealtime() - last_location_millis < 10000) {
                            if (!has_gps_fix) {
                                Logger.v(TAG, "GnsCallback Fix Acquired", true);
                                if (satCount > 3) color = R.drawable.indikator;
                                if (isUnavailable) {
                                    update_notification(R.drawable.icon, R.drawable.gps_indicator_large_green,
                                            getText(R.string.notification_gps_read).toString());
                                }
                                isUnavailable = false;
                                enable = true;
                                has_gps_fix = true;

                                UpdateActivity();
                            }
                        } else {
                            if (has_gps_fix) {
                                Logger.v(TAG, "GnsCallback Fix Lost (expired)", true);
                                color = R.drawable.indicator_yellow;
                                if (!isUnavailable) {
                                    update_notification(R.drawable.icon_yellow, R.drawable.gps_indicator_large_yellow,
                                            getText(R.string.notification_gps_lost).toString());
                                }
                                SaveLastKnownCoord();
                                isUnavailable = true;
                                enable = false;

                                oldlat = 0.0;
                                oldlon = 0.0;
                                UpdateActivity();
                            }
                            // Cleared whenever the last fix is stale, even if it was already
                            // false, so the next fresh fix goes through the acquired branch.
                            has_gps_fix = false;
                        }
                    }
                }
            };
        }
    }

    /*
    * Непосредственно запускаем сервис
    * */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Logger.i(TAG, "onStartCommand. startId = " + startId, true);

        // Создаём фоновое уведомление, если необходимо
        if(settings.getBoolean("is_foreground", false) ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(100000578, CustomTools.get_notification(GPSService.this, new Intent(GPSService.this, LiveGPSTracker.class),
                    R.drawable.icon_yellow, R.drawable.gps_indicator_large_yellow,
                    getText(R.string.notification_gps_wait).toString(), "",
                    100002, false, true));
        }

        lm = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Without a travel manager nothing below is set up. The service either leaves the
        // foreground or stops itself, depending on the same foreground rule.
        if(travelManager == null) {
            // Убираем фоновое уведомление, если необходимо, или убиваем Serivce
            if (settings.getBoolean("is_foreground", false) ||
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            } else {
                stopSelf();
            }
        }

        if(travelManager != null && currentTravel != null){

            // The result is kept so onLocationChanged can retry startTravel on the next fix if
            // this attempt returns false.
            isStartTravel = travelManager.startTravel();

            int sendType = currentTravel.getSendType();

            // Send type 0 sends by time through an alarm, 1 by distance and 2 by file size. Any
            // other value, such as 3 in onDestroy, sets no interval here.
            switch (sendType){
                case 0:
                    // Отправка по времени

                    int interval = currentTravel.getIntervalInMinutes();

                    Intent alarm_intent = new Intent(getApplicationContext(), SendTravelReceiver.class);
                    if (!settings.getString("pref_lgt_login", "").equals("") &&
                            !settings.getString("pref_lgt_passwd", "").equals("")) {
                        // The interval is in minutes and passed in milliseconds, e.g. 5 minutes
                        // gives 5 * 60 * 1000 = 300000.
                        CustomTools.start_alarm(getApplicationContext(), alarm_intent, "Send track",
                                14, interval * 60 * 1000);
                    }

                    break;

                case 1:
                    // Отправка по растоянию

                    isDistanceInterval = true;

                    break;

                case 2:
                    // Отправка по размеру

                    isSizeInterval = true;

                    break;
            }

            isnogpsstopping = false;

            isActivityEnabled = false;
            forceStop = false;

            checktimecounter = 0;
            // The activity flag comes from the start intent. A missing extras bundle throws
            // NullPointerException, which is swallowed and leaves the flag false.
            try {
                isActivityEnabled = intent.getExtras().getBoolean("isActivityStarted");
                Logger.i(TAG, "activity state - " + String.valueOf(isActivityEnabled), false);

            } catch (NullPointerException e) {
            }

            // With GPS off, nothing is registered. A hidden activity is opened with the no_gps
            // event and the service stops; a visible activity only receives no_gps_intent.
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                Logger.i(TAG, "GPS provider not enabled", true);

                // GPS отключен
                isnogpsstopping = true;

                if (!isActivityEnabled) {
                    // Запускаем активность с сообщением об отсутствии GPS в случае если
                    // пользователь не находится в активности

                    Intent resultActivity = new Intent(getBaseContext(), LiveGPSTracker.class);
                    resultActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    resultActivity.putExtra("event", "no_gps_intent");
                    getApplication().startActivity(resultActivity);

                    forceStop = true;
                    stopSelf();

                } else {
                    // Пользователь в активности. Посылаем Broadcast для его активности
                    // с сообщением об отсутствии gps

                    Intent activity_intent = new Intent();
                    activity_intent.setAction("no_gps_intent");
                    sendBroadcast(activity_intent);
                }

            } else {

                Logger.i(TAG, "GPS provider enabled", true);

                res = getBaseContext().getResources();
                absulutPath = settings.getString("prefs_app_folder", "") + "/Trips/";

                mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Criteria are filled in but not passed to requestLocationUpdates, which names
                // GPS_PROVIDER directly.
                locationCriteria = new Criteria();
                locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
                locationCriteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                locationCriteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
                locationCriteria.setPowerRequirement(Criteria.POWER_HIGH);
                locationCriteria.setAltitudeRequired(true);
                locationCriteria.setSpeedRequired(true);
                locationCriteria.setCostAllowed(true);
                locationCriteria.setBearingRequired(true);

                IntentFilter intentFilter = new IntentFilter("send_intent");
                intentFilter.addAction("close_intent");
                intentFilter.addAction("create_point_intent");
                intentFilter.addAction("point_with_text_intent");
                intentFilter.addAction("photo_point_intent");
                intentFilter.addAction("save_pntcoord_intent");
                intentFilter.addAction("fix_coords_for_point");
                intentFilter.addAction("cancel_point_intent");
                intentFilter.addAction(THREAD_STOPED_INTENT);
                intentFilter.addAction(ACTIVITY_STOPED_INTENT);
                intentFilter.addAction(ACTIVITY_STARTED_INTENT);
                intentFilter.addAction(COORDS_FOR_SMS_INTENT);
                intentFilter.addAction("frgrnd_mode_intent");
                intentFilter.addAction("write_cache_travel");

                // Idle-mode changes exist only from API 23, so the action is added only there.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);

                // Registered as not exported, so the commands are only received from this app's
                // own broadcasts. This registration happens only on the GPS-enabled path, which
                // onDestroy relies on.
                ContextCompat.registerReceiver(this, serviceReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

                // Clears the coordinate strings left from a previous run before any fix arrives.
                settings_editor.putString("tempcoordstr", "");
                settings_editor.putString("lastcoordstr", "");
                settings_editor.commit();

                oldlat = 0.0;
                oldlon = 0.0;
                sendrequest = false;
                firststart = true;

                // Starting as unavailable makes the first fix flip the state and switch the
                // notification to green.
                isUnavailable = true;

                isMetresCount = false;
                isFileSizeCount = false;
                isthreadstarted = false;
                is_point_creation_process = false;

                timer = null;

                state = -1;
                prorezhivanie = -1;
                countermetres = 0;
                distance = 0;
                color = R.drawable.indicator_yellow;

                // Registers the status listeners and location updates only after all fields above
                // are reset, because callbacks may start arriving as soon as it returns.
                _startService();
            }
        }

        counter = 0;

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.v(TAG, "Destroy", false);

        // forceStop means the service stopped itself because GPS was off. In that case only
        // not_restart is stored, since nothing was registered.
        if (!forceStop) {

            // Listeners, the receiver and the timer exist only when GPS was enabled at start.
            // Unregister failures are caught, because the receiver may not have been registered.
            if (!isnogpsstopping) {
                if (lm != null) {

                    lm.removeUpdates(this);

                    if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                        try {
                            lm.unregisterGnssStatusCallback(gnssStatusCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        lm.removeGpsStatusListener(status_listener);
                    }

                }

                try {
                    unregisterReceiver(serviceReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                StopWayTimeTimer();

                // The last coordinates are saved only while the signal is up; the lost-signal
                // paths already saved them.
                if (!isUnavailable) {
                    // Сохраняем последние действительные координаты
                    SaveLastKnownCoord();
                }

                settings_editor.putString("tempcoordstr", "");
                settings_editor.putString("lastcoordstr", "");
                settings_editor.commit();

                // Убираем фоновое уведомление, если необходимо
                if(settings.getBoolean("is_foreground", false))
                    stopForeground(true);
            }
        } else {
            settings_editor.putBoolean("not_restart", true);
            settings_editor.commit();
        }

        // Writes one final track point from last_location, so the track ends at the last known
        // place even when the premode filter skipped the latest fixes.
        if(last_location != null && travelManager != null){
                TravelManager.TravelPoint travelPoint = new TravelManager.TravelPoint();
                travelPoint.setChildCode(travelManager.getChildCode());
                travelPoint.setSendId(0);

                if(currentTravel != null && currentTravel.getJoinParts() == 0){
                    travelPoint.setBeginSection(beginSection);
                    beginSection = 0;
                }else{
                    travelPoint.setBeginSection(0);
                }

                travelPoint.setLatitude(last_location.getLatitude());
                travelPoint.setLongitude(last_location.getLongitude());
                travelPoint.setAzimuth(Math.round(last_location.getBearing()));
                travelPoint.setSpeed(last_location.getSpeed());
                travelPoint.setAltitude(last_location.getAltitude());
                try {
                    travelPoint.setCharge(Integer.valueOf(Commons.getBatteryLevel(getApplicationContext())));
                }catch (NumberFormatException error){
                    travelPoint.setCharge(100);
                }

                long local_time = System.currentTimeMillis();

                travelPoint.setmDate(TravelManager.getDateFieldFormat(local_time));
                travelPoint.setmTime(TravelManager.getTimeFieldFormat(local_time));
                // Whole-hour offset from the raw zone offset, which ignores daylight saving.
                // Integer division truncates, so +5:30 (19800000 ms) becomes 5.
                travelPoint.setUtc(Math.round(Calendar.getInstance().getTimeZone().getRawOffset() / 3600000));
                travelPoint.setUnixtime(local_time/1000);
                travelPoint.setSatCount(satCount);
                travelPoint.setAccuracy(last_location.getAccuracy());
                travelPoint.setHdop(last_location.getAccuracy()/8);
                travelPoint.setPointType(0);

                travelPoint.setImageFile("");
                travelPoint.setIconPoint(0);
                travelPoint.setNamePoint("");
                travelPoint.setDescPoint("");

                travelManager.writePoint(travelPoint);

                counter++;

                // Adds the time since the last written point. A full minute in trackTime triggers
                // one activity refresh, the same as the periodic timer.
                if(oldLocation != null)
                    trackTime += last_location.getTime() - oldLocation.getTime();

                if(trackTime >= 60000){
                    trackTime -= 60000;
                    if(isActivityEnabled) {
                        Intent activity_intent = new Intent();
                        activity_intent.setAction("lgt_update_activity_intent");
                        activity_intent.putExtra("satcount", satCount);
                        sendBroadcast(activity_intent);
                    }
                }
        }

        if (travelManager != null)
            travelManager.stopTravel();

        Logger.v(TAG, "Destroy service. Service's track points counter value is " + counter, true);

        // Создание интента для служб отправки потока
        Intent alarm_intent = new Intent(getApplicationContext(), SendTravelReceiver.class);
        // Cancels the periodic send alarm for this service before the one-off send below may start
        // a new one.
        CustomTools.stop_alarm(getApplicationContext(), alarm_intent, "Send Service");

        if (travelManager != null)
            travelManager.invalidate();

        // Manual sending (send type 3) and a rollover to a new travel both skip this. prefs_track
        // "1" sends on any network; "2" sends only when the connectivity status is 1 and otherwise
        // sets send_service_wifi.
        if (!isNewTravelCreated) {
            // Если отправка не ручная
            if (currentTravel != null && currentTravel.getSendType() != 3) {
                if (settings.getString("prefs_track", "1").equals("1")) {
                    // Отправка по любому типу сети
                    if (!settings.getString("pref_lgt_login", "").equals("") &&
                            !settings.getString("pref_lgt_passwd", "").equals("")) {
                        Intent send_intent = new Intent(SendTravelService.SEND_SERVICE_INTENT);
                        send_intent.putExtra("command", "start");
                        sendBroadcast(send_intent);

                        // Запуск новой попытки отправить архив
                        CustomTools.start_alarm(getApplicationContext(), alarm_intent, "Send track",
                                13, 3);
                    }
                } else if (settings.getString("prefs_track", "1").equals("2")) {
                    // Отправка по беспроводной сети
                    if (NetworkChangeReceiver.NetworkUtil.getConnectivityStatus(getApplicationContext())
                            == 1) {

                        // Отправка по беспроводной сети
                        if (!settings.getString("pref_lgt_login", "").equals("") &&
                                !settings.getString("pref_lgt_passwd", "").equals("")) {
                            Intent send_intent = new Intent(SendTravelService.SEND_SERVICE_INTENT);
                            send_intent.putExtra("command", "start");
                            sendBroadcast(send_intent);

                            // Запуск новой попытки отправить архив
                            CustomTools.start_alarm(getApplicationContext(), alarm_intent, "Send track",
                                    13, 3);
                        }
                    } else {
                        settings.edit().putBoolean("send_service_wifi", true).commit();
                    }
                }
            }
        }

        // The accelerometer listener is static and shared, so it is stopped only if it is still
        // listening.
        if(LinearAcceleration.isListening())
            LinearAcceleration.stopListening();

        // Убираем все уведомления
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app posted, including the status one and any others.
        if(service != null)
            service.cancelAll();

    }

    /*
    * Запуск сервиса
    */
    private void _startService() {

        Logger.i(TAG, "startService", true);

        if (!settings.getBoolean("pref_external_gps", false)) {

            // START. For API level < 24
            status_listener = new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {

                    // Разрешена ли геолокация и не отключено ли фоновое обновление
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        StopServiseIntent();
                        return;
                    }

                    int NumOfSatellite = 0;
                    lm.getGpsStatus(null).getTimeToFirstFix();
                    // Counts only satellites used in the current fix, e.g. twelve visible with
                    // seven in the fix gives satCount 7.
                    for (GpsSatellite gpssate : lm.getGpsStatus(null).getSatellites()) {
                        if (gpssate.usedInFix()) {
                            NumOfSatellite++;
                        }
                    }

                    satCount = NumOfSatellite;

                    // Mirrors the GNSS callback states. One difference: in the satellite-status
                    // case has_gps_fix becomes true on every fresh fix, not only when it was
                    // false.
                    switch (event) {
                        case GpsStatus.GPS_EVENT_FIRST_FIX:
                            Logger.e(TAG, "First Fix/ Refix", true);
                            if (satCount > 3) color = R.drawable.indikator;
                            if (isUnavailable) {
                                beginSection = 1;
                                update_notification(R.drawable.icon, R.drawable.gps_indicator_large_green,
                                        getText(R.string.notification_gps_read).toString());
                            }
                            isUnavailable = false;
                            enable = true;
                            has_gps_fix = true;

                            UpdateActivity();
                            break;
                        case GpsStatus.GPS_EVENT_STARTED:
                            Logger.e(TAG, "Started!", true);

                            update_notification(R.drawable.icon_yellow, R.drawable.gps_indicator_large_yellow,
                                    getText(R.string.notification_gps_wait).toString());

                            color = R.drawable.indicator_yellow;
                            enable = true;
                            beginSection = 1;

                            if (is_wakeup_doze && satCount > 3) {
                                color = R.drawable.indikator;
                                isUnavailable = false;
                                is_wakeup_doze = false;
                                update_notification(R.drawable.icon, R.drawable.gps_indicator_large_green,
                                        getText(R.string.notification_gps_read).toString());
                            }

                            UpdateActivity();
                            break;
                        case GpsStatus.GPS_EVENT_STOPPED:
                            Logger.e(TAG, "Stopped", true);

                            color = R.drawable.indicator_red;
                            if (!isUnavailable) {
                                update_notification(R.drawable.icon_red, R.drawable.gps_indicator_large_red,
                                        getText(R.string.notification_gps_off).toString());
                            }
                            SaveLastKnownCoord();
                            isUnavailable = true;
                            enable = false;

                            oldlat = 0.0;
                            oldlon = 0.0;
                            UpdateActivity();
                            break;
                        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                            if (last_location != null) {
                                if (SystemClock.elapsedRealtime() - last_location_millis < 10000) {
                                    if (!has_gps_fix) {
                                        Logger.e(TAG, "Fix Acquired", true);
                                        if (satCount > 3) color = R.drawable.indikator;
                                        if (isUnavailable) {
                                            update_notification(R.drawable.icon, R.drawable.gps_indicator_large_green,
                                                    getText(R.string.notification_gps_read).toString());
                                        }
                                        isUnavailable = false;
                                        enable = true;

                                        UpdateActivity();
                                    }
                                    has_gps_fix = true;
                                } else {
                                    if (has_gps_fix) {
                                        Logger.e(TAG, "Fix Lost (expired)", true);
                                        color = R.drawable.indicator_yellow;
                                        if (!isUnavailable) {
                                            update_notification(R.drawable.icon_yellow, R.drawable.gps_indicator_large_yellow,
                                                    getText(R.string.notification_gps_lost).toString());
                                        }
                                        SaveLastKnownCoord();
                                        isUnavailable = true;
                                        enable = false;

                                        oldlat = 0.0;
                                        oldlon = 0.0;
                                        UpdateActivity();
                                    }
                                    has_gps_fix = false;
                                }
                            }
                            break;
                    }
                }
            };

            // Для API level < 24 регистрируем слушатель старым методом
            if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N))
                lm.registerGnssStatusCallback(gnssStatusCallback);
            else lm.addGpsStatusListener(status_listener);
            // STOP. For API level < 24

        }

        // Запускаем определение координат
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);

        if (currentTravel != null) {
            state = currentTravel.getSendType();
        }

        // Must be stopped in onDestroy, because a Timer thread keeps running after the service is
        // gone.
        StartWayTimeTimer();

    }

    /*
    * Передаём данные о спутниках и цвете индикатора в активность
    */
    private void UpdateActivity() {
        // Sends satellites and indicator color only while the activity is visible. Changes made
        // while it is hidden are sent later, when ACTIVITY_STARTED_INTENT arrives.
        if (isActivityEnabled) {
            Logger.i(TAG, "onStatusChanged; send intent", false);
            Intent activity_intent = new Intent();
            activity_intent.setAction("lgt_update_activity_intent");
            activity_intent.putExtra("satcount", satCount);
            activity_intent.putExtra("color", color);
            sendBroadcast(activity_intent);
        }
    }

    /*
    * Обновление нотификации
    * parameter indicator_id - id маленького индикатора
    * parameter large_indicator_id - id большого индикатора
    * parameter text - добавляемый текст
    *
    */
    private void update_notification(int indicator_id, int large_indicator_id, String text) {

        // With the notification icon preference and no foreground preference, API 26+ still uses
        // startForeground and older versions post a plain notification. Otherwise is_foreground,
        // which defaults to true on API 26+, decides whether the foreground notification is
        // updated.
        if (settings.getBoolean("pref_notification_icon", false) && !settings.getBoolean("is_foreground", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(100000578,
                        CustomTools.get_notification(GPSService.this, new Intent(GPSService.this, LiveGPSTracker.class),
                                indicator_id, large_indicator_id, text, "",
                                100002, false, true));
            } else {
                CustomTools.ShowNotification(GPSService.this, new Intent(GPSService.this, LiveGPSTracker.class),
                        mNM, indicator_id, large_indicator_id, text, "", 100002, false, true);
            }
        } else if (settings.getBoolean("is_foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            startForeground(100000578,
                    CustomTools.get_notification(GPSService.this, new Intent(GPSService.this, LiveGPSTracker.class),
                            indicator_id, large_indicator_id, text, "",
                            100002, false, true));
        }
    }

    /*
    * Остановка сервиса через намерение
    *
    */
    private void StopServiseIntent() {

        // Leaves the foreground first on API 26+, then stops the service, which leads to
        // onDestroy.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(true);

        stopSelf();

    }

    /*
    * Сохранение координат для будущей точки
    */
    private void SavePointCoordinates(int coord_place) {
        // coord_place 1 stores the GPS last known location and leaves the strings unchanged if
        // there is none. coord_place 0 uses the saved lost coordinates plus a random offset and
        // writes the offset values back to preferences.
        Logger.i(TAG, "save point coordinates", true);

        if(coord_place == 1){
            // Разрешена ли геолокация и не отключено ли фоновое обновление
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                StopServiseIntent();
                return;
            }
            if (lm != null) {
                Location coords_obj = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (coords_obj != null) {
                    savelat = String.valueOf(coords_obj.getLatitude());
                    savelon = String.valueOf(coords_obj.getLongitude());
                }
            }
        }else if(coord_place == 0){
            double lostlat = 0.0;
            double lostlon = 0.0;
            try {
                lostlat = Double.valueOf(settings.getString("lostlat", "0.0"));
            } catch (NumberFormatException e) {
            }
            try {
                lostlon = Double.valueOf(settings.getString("lostlon", "0.0"));
            } catch (NumberFormatException e) {
            }
            // An unparsable or zero value for either coordinate clears both strings, so the
            // point-saving methods fall through to the network provider.
            if (lostlat != 0.0 && lostlon != 0.0) {

                // Each coordinate gets its own offset. Because the result is saved back as lostlat
                // and lostlon, repeated calls move further from the original fix, e.g. 55.0 can
                // become 55.0003 and then 54.9999.
                lostlat += GetRandomOffset();
                lostlon += GetRandomOffset();

                savelat = String.valueOf(lostlat);
                savelon = String.valueOf(lostlon);

                Logger.i(TAG, "savelat = " + savelat + "; savelon = " + savelon, false);

                settings_editor.putString("lostlat", String.valueOf(savelat));
                settings_editor.putString("lostlon", String.valueOf(savelon));
                long currentTime = System.currentTimeMillis();
                settings_editor.putLong("lostsignaltime", currentTime);
                settings_editor.commit();
            } else {
                savelat = "";
                savelon = "";
            }
        }
    }

    /*
    * Получение смещения для х и у
    */
    private double GetRandomOffset() {

        // Генерация случайного значения от 0.0001 до 0.0005
        double offset = 0.0001 + new Random().nextDouble() * 0.0004;

        // Генерируем случайный знак (плюс или минус)
        offset *= new Random().nextInt(2) == 1 ? -1 : 1;

        return offset;
    }

    /*
    * Создание точки
    * parameter pointname - имя создаваемой точки
    *
    */
    private void CreatePoint(String pointname, String point_descr, String lat, String lon) {

        String temppointname = pointname;

        Logger.i(TAG, "Create Point", true);

        Date date = new Date();
        File directory = new File(absulutPath + "points.wpt");

        String header = "";

        if (!directory.exists()) {

            try {
                openFileOutput("points.wpt", MODE_PRIVATE);
            } catch (IOException e) {
                Logger.e(TAG, "", e, true);
            }
            header = "OziExplorer Waypoint File Version 1.1\nWGS 84\nReserved 2\nmagellan\n";

        }

        FileOutputStream myOutWriter;
        try {
            myOutWriter = new FileOutputStream(directory, true);

            // Commas separate the fields of the line, so commas in the name are replaced by
            // spaces.
            if (temppointname.contains(",")) {
                temppointname = temppointname.replaceAll(",", " ");
            }

            Calendar myCal = Calendar.getInstance();
            TimeZone myTz = myCal.getTimeZone();
            long timestamp = System.currentTimeMillis();

            // Keeps only whole hours of the zone offset in seconds, e.g. +5:30 gives 19800000 ms,
            // then 19800 s, 330 min, 5 h and finally 18000 s.
            int tzoffset = myTz.getOffset(timestamp);
            tzoffset = tzoffset / 1000;
            tzoffset = tzoffset / 60;
            tzoffset = tzoffset / 60;
            tzoffset *= 3600;
            long timeoffset = (25569 + 1) * 86400L;
            // Time as a fractional day count: local seconds plus a fixed offset of days, divided
            // by 86400. For example, half a day past that offset gives a value ending in .5.
            double timestampint = (date.getTime() / 1000 + tzoffset + timeoffset) / 86400.0;

            String str = "-1," + temppointname + "," + lat + "," + lon + "," + String.valueOf(timestampint) + ", 2, 1, 3, 0, 65535," + point_descr + ", 0, 0, 0, -777, 6, 0,17,0,10.0,2,,,\n";
            if (!"".equals(header)) str = header + str;
            myOutWriter.write(str.getBytes());

            myOutWriter.flush();
            myOutWriter.close();

            String tempStr = getText(R.string.tracker_point_created1) + " " + temppointname + " " + getText(R.string.tracker_point_created2);
            Intent activity_intent = new Intent();
            activity_intent.setAction("lgt_update_activity_intent");
            activity_intent.putExtra("satcount", satCount);
            activity_intent.putExtra("text", tempStr);
            activity_intent.putExtra("toast", true);
            sendBroadcast(activity_intent);

            Logger.v(TAG, "Point " + temppointname + " created", true);
        } catch (IOException e) {
            Logger.e(TAG, "", e, true);
        }

    }

    /*
    * Сохранение последнего известного местоположения
    */
    private void SaveLastKnownCoord() {
        // Does nothing when the GPS provider is off. A missing last known location causes a
        // NullPointerException that is caught, leaving zero coordinates, which are not saved.
        if (lm == null
                || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }

        double lostlat = 0;
        double lostlon = 0;

        try {
            // Разрешена ли геолокация и не отключено ли фоновое обновление
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                StopServiseIntent();
                return;
            }
            lostlat = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude();
            lostlon = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude();

        } catch (NullPointerException k) {
            lostlat = 0;
            lostlon = 0;
        }

        // Zero in either coordinate is treated as no fix, so a point exactly on the equator or
        // prime meridian is not stored.
        if (lostlat != 0.0 && lostlon != 0.0) {

            settings_editor.putString("lostlat", String.valueOf(lostlat));
            settings_editor.putString("lostlon", String.valueOf(lostlon));
            long currentTime = System.currentTimeMillis();
            settings_editor.putLong("lostsignaltime", currentTime);
            settings_editor.commit();
        }
    }

    /**
     * Checks every 10 s, after a 10 s delay, on the Timer's own thread. It removes one minute per
     * tick when trackTime exceeds 60000, so a backlog of several minutes is worked off one tick at
     * a time.
     */
    private void StartWayTimeTimer(){
        waytimecounter = new Timer();
        waytimecounter.schedule(new TimerTask() {
            @Override
            public void run() {
                if(trackTime > 60000){
                    trackTime -= 60000;

                    Logger.i("GPSService", "TimerTask trackTime: " + trackTime, true);
                    if(isActivityEnabled) {
                        Intent activity_intent = new Intent();
                        activity_intent.setAction("lgt_update_activity_intent");
                        activity_intent.putExtra("satcount", satCount);
                        sendBroadcast(activity_intent);
                    }
                }
            }
        }, 10000, 10000);
    }

    /**
     * Cancelling also ends the timer thread. The field is set to null so a second call does
     * nothing.
     */
    private void StopWayTimeTimer(){
        if(waytimecounter != null){
            waytimecounter.cancel();
            waytimecounter = null;
        }
    }

    /**
     * Number of points written in this run, counted by onLocationChanged and onDestroy and logged
     * when the service is destroyed.
     */
    private int counter = 0;

    /**
     * Drops fixes with fewer than three satellites, checks for day overflow, validates the
     * coordinates and measures distance, turn and time from the last written point. It writes a
     * point when the premode thresholds pass and may trigger interval sending and the auto-premode
     * switch.
     */
    @Override
    public void onLocationChanged(Location loc) {

        // When the application has a travel manager and the current travel is flagged active,
        // Commons.stop_tracker is called; without an application travel manager, lost write
        // permission stops the service.
        if(App_Application.getInstance().getTravelManager() != null) {
            Logger.v(TAG, "App travel manager is selected", false);
            if (travelManager != null) {
                if (currentTravel != null && currentTravel.getActive() == 1) {
                    // Отключаем собственно службу записи треков
                    Commons.stop_tracker(getApplicationContext(), TAG);
                }
            }
        }else {
            Logger.v(TAG, "App travel manager is null", false);

            if (!Commons.checkWritePermission(GPSService.this)) {
                // Убираем фоновое уведомление, если необходимо, или убиваем Serivce
                if (settings.getBoolean("is_foreground", false) ||
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                } else {
                    stopSelf();
                }
            }
        }

        // Если создан новый трэвел, то точки не пишем
        if(!isNewTravelCreated) {
            // Three satellites are enough here, while the green indicator needs more than three.
            if (loc != null && satCount >= 3) {

                // May call onOverflow synchronously, which sets isNewTravelCreated; the rest of
                // this fix is still processed.
                travelManager.checkTravelOnDayOverflow();

                if (!isStartTravel) {
                    isStartTravel = travelManager.startTravel();
                }

                // apply is asynchronous, so these values may reach storage after later commit
                // calls made on the same editor.
                settings_editor.putString("lostlat", String.valueOf(loc.getLatitude()));
                settings_editor.putString("lostlon", String.valueOf(loc.getLongitude()));

                // Записываем время фиксации последних координат
                long currentTime = System.currentTimeMillis();
                settings_editor.putLong("lostsignaltime", currentTime);
                settings_editor.apply();

                TravelManager.TravelPoint travelPoint = new TravelManager.TravelPoint();

                if (settings.getBoolean("pref_external_gps", false)) {
                    // An external receiver gives no satellite events, so the first fix itself
                    // switches the indicator to green.
                    if (firststart) {

                        Logger.i(TAG, "external gps, first start", true);

                        color = R.drawable.indikator;
                        isUnavailable = false;

                        enable = true;
                        UpdateActivity();

                        update_notification(R.drawable.icon, R.drawable.gps_indicator_large_green,
                                getText(R.string.notification_gps_read).toString());

                    }
                }

                // Updated for every fix that passes the satellite check, written or not, so the
                // 10000 ms freshness window follows raw fixes.
                last_location_millis = SystemClock.elapsedRealtime();
                last_location = loc;

                // These locals hide the savelat and savelon fields, so the point fallback strings
                // are not touched here.
                String savelat = "";
                String savelon = "";
                String result_coords_str = "";
                // Получаем координаты обычной точки
                double lat = 0;
                double lon = 0;
                try {
                    lat = loc.getLatitude();
                    lon = loc.getLongitude();
                } catch (NumberFormatException NFex) {
                    Logger.e(TAG, "", NFex, true);
                    lat = 0;
                    lon = 0;
                }

                // Координаты получены и прошли проверку
                if (lat != 0.0 && lon != 0.0 && lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180) {

                        double skp = 0;
                        try {

                            // skp keeps the speed in m/s, which is what the track point stores.
                            skp = loc.getSpeed();
                            // Скорость в узлах
                            double temp_skp = skp / 0.514;
                            BigDecimal bd = new BigDecimal(temp_skp);
                            bd.setScale(2, RoundingMode.UP).doubleValue();
                        } catch (NumberFormatException NFex) {
                            Logger.e(TAG, "Location lon NumberFormatException", NFex, true);
                        }

                        double hight = 0;
                        try {
                            // Altitude is rounded away from zero to two decimals, e.g. 123.451
                            // becomes 123.46 and -3.211 becomes -3.22.
                            BigDecimal bd = new BigDecimal(loc.getAltitude());
                            bd = bd.setScale(2, RoundingMode.UP);
                            hight = bd.doubleValue();
                        } catch (NumberFormatException NFex) {
                            Logger.e(TAG, "", NFex, true);
                        } catch (NullPointerException exept) {
                            Logger.e(TAG, "", exept, true);
                        }

                        savelat = String.valueOf(lat);
                        savelon = String.valueOf(lon);

                        result_coords_str = savelon + "," + savelat + "," + hight + "\n";

                        Logger.v(TAG, result_coords_str, false);

                        // On the first valid fix, oldLocation is the same object as loc, so
                        // distance, turn and elapsed time all start at zero.
                        if (oldLocation == null) oldLocation = loc;

                        int local_way = 0;
                        try {
                            // Distance in whole meters, rounded up, e.g. 12.2 m gives 13. An
                            // IllegalArgumentException leaves it at 0.
                            local_way = new BigDecimal(TravelManager.distanceBetween(oldLocation, loc)).setScale(0, RoundingMode.UP).intValue();
                        } catch (IllegalArgumentException e) {
                        }

                        if (!LinearAcceleration.isSupported(getApplicationContext())) {
                            acceleration = premode.getAcceleration() + 1;
                        }

                        // Folds the bearing change into 0..180, e.g. 350 and 10 differ by 340,
                        // which becomes 20.
                        int degree_difference = (int) Math.abs(loc.getBearing() - oldLocation.getBearing());
                        if (degree_difference > 180) {
                            degree_difference = 360 - degree_difference;
                        }

                        Logger.i(TAG, "speed:" + Math.round(loc.getSpeed() * 3.6) + "; " + "acceleration:" + acceleration + "; "
                                + "angle:" + Math.round(loc.getBearing()) + "; " + "difference:" + degree_difference, true);

                        // With sendrequest set, raw coordinate lines are appended to tempcoordstr
                        // instead of being tested as track points.
                        if (sendrequest && !isUnavailable) {

                            String tempstr = settings.getString("tempcoordstr", "") + result_coords_str;
                            settings_editor.putString("tempcoordstr", tempstr);
                            settings_editor.commit();

                            Logger.v(TAG, "tempstr: " + tempstr, false);
                        } else if (!isUnavailable) {

                            // Отдельно проверяем автоперемод, если включен
                            if(currentTravel != null){
                                // Auto-premode: speeds are sampled for each fix. Once at least
                                // five minutes of fix time have passed since modeTime, the premode
                                // is switched and the window restarts.
                                if(currentTravel.getSwitchPremode() == 1){

                                    if(modeTime == 0){
                                        modeTime = loc.getTime();
                                    }

                                    if(loc.getTime() - modeTime >= 5 * 60 * 1000){
                                        if(speedList.size() != 0){

                                            double speed = getAvgSpeed();

                                            if(premodes != null) {
                                                String currentPremodeName = premode.getName();

                                                // The 10000 km/h starting gap makes any premode
                                                // slower than the average a candidate.
                                                double differenceSpeed = 10 * 1000;

                                                // Picks the premode whose speed is below the average
                                                // and closest to it. With premode speeds 0, 5, 20
                                                // and 60 and an average of 25, the result is 20. If
                                                // the average is below all of them, the premode
                                                // stays the same.
                                                for (TravelManager.Premode premode : premodes) {
                                                    if (speed > premode.getSpeed()) {
                                                        if (differenceSpeed> Math.abs(premode.getSpeed() - speed)) {
                                                            differenceSpeed = Math.abs(premode.getSpeed() - speed);
                                                            this.premode = premode;
                                                        }
                                                    }
                                                }

                                                if (!currentPremodeName.equals(premode.getName())) {
                                                    Logger.i("GPSService", "Premode was changed. Average speed: " + speed + "Premode: " + this.premode.getParams(), true);
                                                }else{
                                                    Logger.i("GPSService", "Premode not changed. Average speed: " + speed + "Premode: " + this.premode.getParams(), true);
                                                }

                                            }

                                            speedList.clear();
                                        }

                                        // Restarts the window even when no samples were taken.
                                        modeTime = loc.getTime();
                                    }

                                    // Speeds above 1 km/h are always sampled. Speeds in (0, 1] are
                                    // sampled only when the accelerometer reported movement, and a
                                    // speed of zero never counts.
                                    if(loc.getSpeed() * 3.6 > 1){
                                        speedList.add(loc.getSpeed()* 3.6);
                                    }else if(loc.getSpeed() * 3.6 > 0 && loc.getSpeed() * 3.6 <= 1){
                                        if(acceleration > 0){
                                            speedList.add(loc.getSpeed() * 3.6);
                                        }
                                    }
                                }
                            }

                            // Logs which rule accepted the point, in the same order as the write
                            // condition below. Only the first matching rule is named.
                            if (degree_difference > premode.getAngle() &&
                                    acceleration > premode.getAcceleration() &&
                                    loc.getSpeed() * 3.6 > premode.getSpeed()) {
                                Logger.i(TAG, "Save track point adaptive. Speed:" + Math.round(loc.getSpeed() * 3.6) + "; " + "acceleration:" + acceleration + "; "
                                        + "angle:" + Math.round(loc.getBearing()) + "; " + "difference:" + degree_difference + "; " +
                                        "distance:" + local_way + "time:" + ((loc.getTime() - oldLocation.getTime()) / 1000), true);
                            } else if (local_way > premode.getLength()) {
                                Logger.i(TAG, "Save track point distance. Speed:" + Math.round(loc.getSpeed() * 3.6) + "; " + "acceleration:" + acceleration + "; "
                                        + "angle:" + Math.round(loc.getBearing()) + "; " + "difference:" + degree_difference + "; " +
                                        "distance:" + local_way + "time:" + ((loc.getTime() - oldLocation.getTime()) / 1000), true);
                            } else if ((loc.getTime() - oldLocation.getTime()) / 1000 > premode.getTime()) {
                                Logger.i(TAG, "Save track point time. Speed:" + Math.round(loc.getSpeed() * 3.6) + "; " + "acceleration:" + acceleration + "; "
                                        + "angle:" + Math.round(loc.getBearing()) + "; " + "difference:" + degree_difference + "; " +
                                        "distance:" + local_way + "time:" + ((loc.getTime() - oldLocation.getTime()) / 1000), true);
                            } else if (firststart) {
                                Logger.i(TAG, "Save track point first. Speed:" + Math.round(loc.getSpeed() * 3.6) + "; " + "acceleration:" + acceleration + "; "
                                        + "angle:" + Math.round(loc.getBearing()) + "; " + "difference:" + degree_difference, true);
                            }

                            // Writes a point on a turn (angle, acceleration and speed all above
                            // the premode limits), on distance, on elapsed seconds, or on the
                            // first fix. With limits of 30°, 0.5, 5 km/h, 100 m and 60 s, a 45°
                            // turn at 20 km/h passes, but a straight 50 m in 10 s does not.
                            if ((degree_difference > premode.getAngle() && acceleration > premode.getAcceleration()
                                    && loc.getSpeed() * 3.6 > premode.getSpeed()) || local_way > premode.getLength() ||
                                    (loc.getTime() - oldLocation.getTime()) / 1000 > premode.getTime() || firststart) {

                                // Устанавливаем время поездки
                                trackTime += loc.getTime() - oldLocation.getTime();
                                Logger.i("GPSService", "Location time: " + (loc.getTime() - oldLocation.getTime()) + "tracTime: "+ trackTime, true);

                                travelPoint.setChildCode(travelManager.getChildCode());
                                travelPoint.setSendId(0);

                                // When parts are not joined, the first point of a section gets
                                // local_way 0, so the gap between sections is not added to the
                                // distance.
                                if(currentTravel != null && currentTravel.getJoinParts() == 0){
                                    travelPoint.setBeginSection(beginSection);

                                    if(beginSection == 1){
                                        local_way = 0;
                                    }

                                    beginSection = 0;
                                }else{
                                    travelPoint.setBeginSection(0);
                                }

                                travelPoint.setLatitude(lat);
                                travelPoint.setLongitude(lon);
                                travelPoint.setAzimuth(Math.round(loc.getBearing()));
                                travelPoint.setSpeed(skp);
                                travelPoint.setAltitude(loc.getAltitude());
                                try {
                                    travelPoint.setCharge(Integer.valueOf(Commons.getBatteryLevel(getApplicationContext())));
                                }catch (NumberFormatException error){
                                    travelPoint.setCharge(100);
                                }

                                long local_time = System.currentTimeMillis();

                                travelPoint.setmDate(TravelManager.getDateFieldFormat(local_time));
                                travelPoint.setmTime(TravelManager.getTimeFieldFormat(local_time));
                                // Whole hours of the raw zone offset, the same rule as in
                                // onDestroy.
                                travelPoint.setUtc(Math.round(Calendar.getInstance().getTimeZone().getRawOffset() / 3600000));
                                travelPoint.setUnixtime(local_time/1000);
                                travelPoint.setSatCount(satCount);
                                travelPoint.setAccuracy(loc.getAccuracy());
                                travelPoint.setHdop(loc.getAccuracy()/8);
                                travelPoint.setPointType(0);

                                travelPoint.setImageFile("");
                                travelPoint.setIconPoint(0);
                                travelPoint.setNamePoint("");
                                travelPoint.setDescPoint("");

                                travelManager.writePoint(travelPoint);

                                counter++;

                                // Sends the written point as JSON, so listeners can draw it
                                // without reading storage.
                                Intent intent = new Intent("com.app.LiveGPSTracker.WritePoint");
                                Gson gson = new Gson();
                                intent.putExtra("point", gson.toJson(travelPoint));
                                sendBroadcast(intent);

                                // The first point also adds no distance.
                                if(firststart){
                                    firststart = false;
                                    local_way = 0;
                                }

                                // Adds the meters for this point. When the total reaches the
                                // travel's interval a send is requested and the counter goes back
                                // to 0, dropping any overshoot. For example, with a 500 m
                                // interval, 200 + 200 + 150 = 550 triggers a send.
                                if(isDistanceInterval) {
                                    counterToStartService += new BigDecimal(local_way).setScale(0, RoundingMode.UP).intValue();

                                    if (currentTravel != null) {

                                        if (counterToStartService >= currentTravel.getIntervalInMeters()) {

                                            Logger.i("GPSService", "Send by interval: counter=" + counterToStartService +
                                                    " dist interval: " + currentTravel.getIntervalInMeters(), true);

                                            counterToStartService = 0;

                                            Intent alarm_intent = new Intent(getApplicationContext(), SendTravelReceiver.class);
                                            if (!settings.getString("pref_lgt_login", "").equals("") &&
                                                    !settings.getString("pref_lgt_passwd", "").equals("")) {
                                                CustomTools.start_alarm(getApplicationContext(), alarm_intent, "Send track",
                                                        14, 1);
                                            }
                                        }
                                    }
                                }

                                if(isSizeInterval) {

                                    // Counts the length of the point's file string, so a send is
                                    // requested once the characters written since the last send
                                    // reach the byte interval.
                                    counterToStartService += travelPoint.getFileString().length();

                                    if (currentTravel != null) {

                                        if (counterToStartService >= currentTravel.getIntervalInBytes()) {

                                            Logger.i("GPSService", "Send by size: counter=" + counterToStartService +
                                                    " size interval: " + currentTravel.getIntervalInBytes(), true);

                                            counterToStartService = 0;

                                            Intent alarm_intent = new Intent(getApplicationContext(), SendTravelReceiver.class);
                                            if (!settings.getString("pref_lgt_login", "").equals("") &&
                                                    !settings.getString("pref_lgt_passwd", "").equals("")) {
                                                CustomTools.start_alarm(getApplicationContext(), alarm_intent, "Send track",
                                                        14, 1);
                                            }
                                        }
                                    }
                                }

                                // Moved only when a point is written, so skipped fixes build up
                                // distance and time until a threshold is crossed.
                                oldLocation = loc;

                                // Для внешнего GPS дистанцию учитываем только при наличии сигнала
                                if(!settings.getBoolean("pref_external_gps", false) || !isUnavailable) {

                                    // The distance is copied into an effectively final local for
                                    // the lambda. The executor adds it to localwaydistance later,
                                    // on its own thread, after oldLocation has already been moved
                                    // to this fix.
                                    int finalLocal_way = local_way;
                                    travelManager.getExecutorService().execute(()->{
                                        int distantion_way = (int)travelManager.getTravelInfoById(travelManager.getCurrentTravel().getId()).getDistanceWay();
                                        int localway = settings.getInt("localwaydistance", 0);

                                        Logger.i("Distance:", " " + distantion_way + " local: " + finalLocal_way + " satelites: " + satCount +
                                                " acc: " + loc.getAccuracy() + " speed: " + loc.getSpeed() + " old speed: " + oldLocation.getSpeed() +
                                                " way: " + oldLocation.getSpeed() * ((loc.getTime() - oldLocation.getTime())/1000)
                                                , true);

                                        settings_editor.putInt("localwaydistance", localway + finalLocal_way);
                                        settings_editor.commit();
                                    });
                                }

                            }
                        }

                        // Задаём значение цветоиндикатора
                        if(!settings.getBoolean("pref_external_gps", false) || !isUnavailable) {
                            if (isActivityEnabled) {
                                int speed = new BigDecimal(skp * 3.6).setScale(0, RoundingMode.UP).intValue();

                                Intent activity_intent = new Intent();
                                activity_intent.setAction("lgt_update_activity_intent");
                                activity_intent.putExtra("gpsservice", true);
                                activity_intent.putExtra("satcount", satCount);
                                activity_intent.putExtra("id", R.id.tbl_speed);
                                activity_intent.putExtra("text", String.valueOf(speed));
                                activity_intent.putExtra("distance", local_way);
                                activity_intent.putExtra("lat", loc != null ? loc.getLatitude() : 0d);
                                activity_intent.putExtra("lon", loc != null ? loc.getLongitude() : 0d);
                                sendBroadcast(activity_intent);
                            } else {
                                // With the activity hidden, only the stored color and enable flag
                                // are updated. The activity reads them on its next
                                // ACTIVITY_STARTED_INTENT.
                                color = R.drawable.indikator;
                                enable = true;
                            }
                        }
                }
            }else{
                Logger.v(TAG, "Location null", true);
            }
        }
    }

    /*
    * Обнаружение отключение GPS
    */
    @Override
    public void onProviderDisabled(String provider) {

        // Turns the activity indicator red while the activity is visible. The stored color and the
        // notification are left as they were.
        if (isActivityEnabled) {
            Intent activity_intent = new Intent();
            activity_intent.setAction("lgt_update_activity_intent");
            activity_intent.putExtra("satcount", satCount);
            activity_intent.putExtra("color", R.drawable.indicator_red);
            sendBroadcast(activity_intent);

            oldlat = 0.0;
            oldlon = 0.0;
        }

    }

    /*
    * Обнаружение включения GPS
    */
    @Override
    public void onProviderEnabled(String provider) {

        // Sends the green indicator to a visible activity but does not change isUnavailable, which
        // waits for the next fix or status event.
        if (isActivityEnabled) {
            Intent activity_intent = new Intent();
            activity_intent.setAction("lgt_update_activity_intent");
            activity_intent.putExtra("satcount", satCount);
            activity_intent.putExtra("color", R.drawable.indikator);
            sendBroadcast(activity_intent);
        }
    }

    /*
    * Обнаружение изменения статуса канала GPS
    */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Logger.i(TAG, "onStatusChanged", false);

        // Used only with an external GPS, where no satellite listener is registered. Out of
        // service gives red, temporarily unavailable gives yellow, and available gives green if
        // more than three satellites are known.
        if (settings.getBoolean("pref_external_gps", false)) {
            Intent activity_intent = new Intent();
            activity_intent.setAction("lgt_update_activity_intent");
            activity_intent.putExtra("satcount", satCount);
            Logger.i(TAG, "onStatusChanged", false);


            if (status == LocationProvider.OUT_OF_SERVICE) {
                color = R.drawable.indicator_red;
                if (!(isUnavailable)) {
                    update_notification(R.drawable.icon_red, R.drawable.gps_indicator_large_red,
                            getText(R.string.notification_gps_off).toString());
                }
                isUnavailable = true;
                enable = false;
                oldlat = 0.0;
                oldlon = 0.0;
                SaveLastKnownCoord();

                Logger.v(TAG, "OUT_OF_SERVICE", false);
            }
            if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                color = R.drawable.indicator_yellow;
                if (!(isUnavailable)) {
                    update_notification(R.drawable.icon_yellow, R.drawable.gps_indicator_large_yellow,
                            getText(R.string.notification_gps_lost).toString());
                }
                isUnavailable = true;
                enable = false;
                oldlat = 0.0;
                oldlon = 0.0;
                SaveLastKnownCoord();

                Logger.v(TAG, "TEMPORARILY_UNAVAILABLE", false);
            }
            if (status == LocationProvider.AVAILABLE) {
                if (satCount > 3) color = R.drawable.indikator;
                if (isUnavailable) {
                    update_notification(R.drawable.icon, R.drawable.gps_indicator_large_green,
                            getText(R.string.notification_gps_read).toString());
                }
                isUnavailable = false;
                enable = true;

                Logger.v(TAG, "AVAILABLE", false);
            }

            if (isActivityEnabled) {
                Logger.i("GPSService", "onStatusChanged; send intent", false);
                activity_intent.putExtra("color", color);
                activity_intent.putExtra("isenable", 0);
                activity_intent.putExtra("enable", enable);
                sendBroadcast(activity_intent);
            }
        }
    }

    /*
    * Создание точки с текстом
    * @param String point_name - имя точки
    *
    */
    private void saveTextPoint(String point_name, String point_descr, int iconpoint) {

        // The GPS last known location is used only if it is at most 30 minutes old, e.g. a
        // 31-minute-old fix is dropped. The fallbacks below are the stored strings and then the
        // network provider.
        if(last_location == null && lm != null){
            // Разрешена ли геолокация и не отключено ли фоновое обновление
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Missing permission ends the call with no toast, unlike the failure branch below.
                return;
            }

            last_location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if(last_location != null && System.currentTimeMillis() - last_location.getTime() > 1000 * 60 * 30)
                last_location = null;
        }

        if(last_location == null){
            Logger.i("GPSService", "Choose LBS coords: " + savelat + ", " + savelon, false);
            if(savelat != null && savelon != null && !savelat.equals("") && !savelon.equals("")){
                double newlat = 0;
                double newlon = 0;
                // Unparsable strings leave newlat and newlon at 0, so the point is written at 0,0.
                last_location = new Location("");
                try {
                    newlat = Double.valueOf(savelat);
                    newlon = Double.valueOf(savelon);
                }catch (NumberFormatException error){
                    // Do nothing
                }
                last_location.setLatitude(newlat);
                last_location.setLongitude(newlon);
            }else if(lm != null){
                last_location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        // Writes two points: an ordinary track point, then a type-2 point with the name,
        // description and icon. The fallback location stays in last_location and is used again by
        // later calls and by onDestroy.
        if(travelManager != null && last_location != null) {

            TravelManager.TravelPoint travelPoint = new TravelManager.TravelPoint();
            travelPoint.setChildCode(travelManager.getChildCode());
            travelPoint.setSendId(0);

            if(currentTravel != null && currentTravel.getJoinParts() == 0){
                travelPoint.setBeginSection(beginSection);
                beginSection = 0;
            }else{
                travelPoint.setBeginSection(0);
            }

            travelPoint.setLatitude(last_location.getLatitude());
            travelPoint.setLongitude(last_location.getLongitude());
            travelPoint.setAzimuth(Math.round(last_location.getBearing()));
            travelPoint.setSpeed(last_location.getSpeed());
            travelPoint.setAltitude(last_location.getAltitude());
            try {
                travelPoint.setCharge(Integer.valueOf(Commons.getBatteryLevel(getApplicationContext())));
            }catch (NumberFormatException error){
                travelPoint.setCharge(100);
            }

            long local_time = System.currentTimeMillis();

            travelPoint.setmDate(TravelManager.getDateFieldFormat(local_time));
            travelPoint.setmTime(TravelManager.getTimeFieldFormat(local_time));
            travelPoint.setUtc(Math.round(Calendar.getInstance().getTimeZone().getRawOffset() / 3600000));
            travelPoint.setUnixtime(local_time/1000);
            travelPoint.setSatCount(satCount);
            travelPoint.setAccuracy(last_location.getAccuracy());
            travelPoint.setHdop(last_location.getAccuracy()/8);

            travelManager.writePoint(travelPoint);

            travelPoint = new TravelManager.TravelPoint();
            travelPoint.setChildCode(travelManager.getChildCode());
            travelPoint.setSendId(0);

            if(currentTravel != null && currentTravel.getJoinParts() == 0){
                travelPoint.setBeginSection(beginSection);
                beginSection = 0;
            }else{
                travelPoint.setBeginSection(0);
            }

            travelPoint.setLatitude(last_location.getLatitude());
            travelPoint.setLongitude(last_location.getLongitude());
            travelPoint.setAzimuth(Math.round(last_location.getBearing()));
            travelPoint.setSpeed(last_location.getSpeed());
            travelPoint.setAltitude(last_location.getAltitude());
            try {
                travelPoint.setCharge(Integer.valueOf(Commons.getBatteryLevel(getApplicationContext())));
            }catch (NumberFormatException error){
                travelPoint.setCharge(100);
            }

            local_time = System.currentTimeMillis();
            travelPoint.setmDate(TravelManager.getDateFieldFormat(local_time));
            travelPoint.setmTime(TravelManager.getTimeFieldFormat(local_time));
            travelPoint.setUtc(Math.round(Calendar.getInstance().getTimeZone().getRawOffset() / 3600000));
            travelPoint.setUnixtime(local_time/1000);
            travelPoint.setSatCount(satCount);
            travelPoint.setAccuracy(last_location.getAccuracy());
            travelPoint.setHdop(last_location.getAccuracy()/8);
            travelPoint.setPointType(2);

            travelPoint.setImageFile("");
            travelPoint.setIconPoint(iconpoint);
            travelPoint.setNamePoint(point_name);
            travelPoint.setDescPoint(point_descr);

            travelManager.writePoint(travelPoint);

            Logger.i(TAG, "Save text point", true);

            Intent intent = new Intent("com.app.LiveGPSTracker.WritePoint");
            Gson gson = new Gson();
            intent.putExtra("point", gson.toJson(travelPoint));
            sendBroadcast(intent);

            String tempStr = getText(R.string.tracker_point_created1) + " " + point_name + " " + getText(R.string.tracker_point_created2);
            Intent activity_intent = new Intent();
            activity_intent.setAction("lgt_update_activity_intent");
            activity_intent.putExtra("satcount", satCount);
            activity_intent.putExtra("text", tempStr);
            activity_intent.putExtra("toast", true);
            sendBroadcast(activity_intent);

            Logger.v(TAG, "Point " + point_name + " created", true);

        }else {

            // No travel manager or no location at all: the activity gets an error toast and
            // nothing is written.
            String tempStr = getText(R.string.tracker_point_created_error) + " " + point_name;
            Intent activity_intent = new Intent();
            activity_intent.setAction("lgt_update_activity_intent");
            activity_intent.putExtra("satcount", satCount);
            activity_intent.putExtra("text", tempStr);
            activity_intent.putExtra("toast", true);
            sendBroadcast(activity_intent);

            Logger.v(TAG, "Point " + point_name + " doesn't created.", true);

        }
    }

    /*
    * Создание точки-фото
    * @param String filename - имя файла с фотоснимком
    * @param String point_name - имя точки
    * @param String point_descr - описание точки
    *
    */
    private void savePhotoPoint(String filename, String point_name, String point_descr) {

        // Uses the location captured by fix_coords_for_point when there is one; its timestamp then
        // becomes the point time.
        boolean iscustomlocation = (travelManager.getPhotoPointLocation() != null);

        Location coords_obj = travelManager.getPhotoPointLocation();

        TimeZone myTz = Calendar.getInstance().getTimeZone();
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy_HHmmss");
        String stime = filename.replace("photo_", "");
        stime = stime.replace(".jpg", "");

        long pointtime = 0;
        if(iscustomlocation && coords_obj.getTime() != 0){
            String objtime = format.format(coords_obj.getTime());
            pointtime = coords_obj.getTime();
            Logger.v(TAG, "Set point time from previously saved location. " +
                    "Value = " + objtime + "System time is " + format.format(System.currentTimeMillis()), true);

        }else{
            // Otherwise the time comes from the file name with photo_ and .jpg removed, in
            // ddMMyyyy_HHmmss form. A name that does not match falls back to the current time.
            try {
                Date parsedDate = format.parse(stime);

                pointtime = parsedDate.getTime();
                Logger.v(TAG, "Set point time from file date. " +
                        "Value = " + pointtime + "System time is " + System.currentTimeMillis(), true);

            } catch (ParseException e) {
                pointtime = System.currentTimeMillis();
                Logger.v(TAG, "Set point time as system time", true);
            }
        }

        long timetoexif = pointtime;
        if(timetoexif == 0) timetoexif = System.currentTimeMillis();

        // An empty name becomes the point time as HH:mm/dd-MM-yyyy.
        if(point_name.equals("") && timetoexif != 0){
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm/dd-MM-yyyy");
            String timestr = dateFormat.format(timetoexif);
            point_name = timestr;
        }

        // Without a captured location, the GPS last known location is used if it is at most 30
        // minutes old, then the stored strings, then the network provider, as in saveTextPoint.
        if(!iscustomlocation && lm != null){

            // Разрешена ли геолокация и не отключено ли фоновое обновление
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // This return also skips the reset of the photo location at the end of the method,
                // so the captured location stays for the next call.
                return;
            }

            coords_obj = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if(coords_obj != null && System.currentTimeMillis() - coords_obj.getTime() > 1000 * 60 * 30)
                coords_obj = null;
        }

        if(coords_obj == null){
            Logger.i("GPSService", "Choose LBS coords: " + savelat + ", " + savelon, false);
            if(savelat != null && savelon != null && !savelat.equals("") && !savelon.equals("")){
                double newlat = 0;
                double newlon = 0;
                coords_obj = new Location("");
                try {
                    newlat = Double.valueOf(savelat);
                    newlon = Double.valueOf(savelon);
                }catch (NumberFormatException error){
                    // Do nothing
                }
                coords_obj.setLatitude(newlat);
                coords_obj.setLongitude(newlon);
            }else if(lm != null){
                coords_obj = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        if(travelManager != null && coords_obj != null) {

            // Writes the time, coordinates and whole-hour zone offset into the EXIF of the album
            // copy. An IOException is printed and the point is still saved.
            File imgtoappfile = new File(TravelManager.getPhotoAlbumPath(getApplicationContext(), currentTravel) +
                    "/" + filename);

            if(imgtoappfile.exists()){

                ExifInterface exif = null;
                try {

                    Logger.v(TAG, "Write Exif data to gallery photo", true);

                    exif = new ExifInterface(imgtoappfile.getAbsolutePath());

                    String dateformat = "yyyy:MM:dd HH:mm:ss";
                    SimpleDateFormat sdf = new SimpleDateFormat(dateformat);

                    String timestampnewstr = "";

                    timestampnewstr = sdf.format(timetoexif);

                    exif.setAttribute(ExifInterface.TAG_DATETIME, timestampnewstr);
                    Logger.v(TAG, "Exif DATETIME: " + timestampnewstr, true);

                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, TravelManager.GPS.convert(coords_obj.getLatitude()));
                    Logger.v(TAG, "Exif LAT: " + TravelManager.GPS.convert(coords_obj.getLatitude()), true);
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, TravelManager.GPS.latitudeRef(coords_obj.getLatitude()));
                    Logger.v(TAG, "Exif LAT_REF: " + TravelManager.GPS.latitudeRef(coords_obj.getLatitude()), true);
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, TravelManager.GPS.convert(coords_obj.getLongitude()));
                    Logger.v(TAG, "Exif LON: " + TravelManager.GPS.convert(coords_obj.getLongitude()), true);
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, TravelManager.GPS.longitudeRef(coords_obj.getLongitude()));
                    Logger.v(TAG, "Exif LON_REF: " + TravelManager.GPS.longitudeRef(coords_obj.getLongitude()), true);

                    // Временная зона
                    exif.setAttribute(ExifInterface.TAG_OFFSET_TIME, String.valueOf(Math.round(myTz.getRawOffset() / 3600000)));
                    Logger.v(TAG, "Exif OFFSET_TIME: " + Math.round(myTz.getRawOffset() / 3600000), true);

                    exif.saveAttributes();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            // The ToSend copy gets the same EXIF, and its tags are then copied to the post folder
            // file of the same name.
            File imgfile = new File(travelManager.getCurrentTravelPath() + "/ToSend/" + filename);
            if(imgfile.exists()) {

                ExifInterface exif = null;
                try {

                    Logger.v(TAG, "Write Exif data to send photo", true);

                    exif = new ExifInterface(imgfile.getAbsolutePath());

                    String dateformat = "yyyy:MM:dd HH:mm:ss";
                    SimpleDateFormat sdf = new SimpleDateFormat(dateformat);

                    String timestampnewstr = "";

                    timestampnewstr = sdf.format(timetoexif);

                    exif.setAttribute(ExifInterface.TAG_DATETIME, timestampnewstr);
                    Logger.v(TAG, "Exif DATETIME: " + timestampnewstr, true);

                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, TravelManager.GPS.convert(coords_obj.getLatitude()));
                    Logger.v(TAG, "Exif LAT: " + TravelManager.GPS.convert(coords_obj.getLatitude()), true);
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, TravelManager.GPS.latitudeRef(coords_obj.getLatitude()));
                    Logger.v(TAG, "Exif LAT_REF: " + TravelManager.GPS.latitudeRef(coords_obj.getLatitude()), true);
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, TravelManager.GPS.convert(coords_obj.getLongitude()));
                    Logger.v(TAG, "Exif LON: " + TravelManager.GPS.convert(coords_obj.getLongitude()), true);
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, TravelManager.GPS.longitudeRef(coords_obj.getLongitude()));
                    Logger.v(TAG, "Exif LON_REF: " + TravelManager.GPS.longitudeRef(coords_obj.getLongitude()), true);

                    // Временная зона
                    exif.setAttribute(ExifInterface.TAG_OFFSET_TIME, String.valueOf(Math.round(myTz.getRawOffset() / 3600000)));
                    Logger.v(TAG, "Exif OFFSET_TIME: " + Math.round(myTz.getRawOffset() / 3600000), true);

                    exif.saveAttributes();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                String postfolder = SocialsApi.getPostFolder(getApplicationContext());
                try {

                    TravelManager.copyExif(imgfile.getAbsolutePath(), postfolder + "/" + imgfile.getName(), false);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // The ordinary track point uses the photo time rather than the current time, so the
            // photo sits where it was taken in the track.
            TravelManager.TravelPoint travelPoint = new TravelManager.TravelPoint();
            travelPoint.setChildCode(travelManager.getChildCode());
            travelPoint.setSendId(0);

            if(currentTravel != null && currentTravel.getJoinParts() == 0){
                travelPoint.setBeginSection(beginSection);
                beginSection = 0;
            }else{
                travelPoint.setBeginSection(0);
            }

            travelPoint.setLatitude(coords_obj.getLatitude());
            travelPoint.setLongitude(coords_obj.getLongitude());
            travelPoint.setAzimuth(Math.round(coords_obj.getBearing()));
            travelPoint.setSpeed(coords_obj.getSpeed());
            travelPoint.setAltitude(coords_obj.getAltitude());
            try {
                travelPoint.setCharge(Integer.valueOf(Commons.getBatteryLevel(getApplicationContext())));
            }catch (NumberFormatException error){
                travelPoint.setCharge(100);
            }

            travelPoint.setmDate(TravelManager.getDateFieldFormat(timetoexif));
            travelPoint.setmTime(TravelManager.getTimeFieldFormat(timetoexif));
            travelPoint.setUtc(Math.round(myTz.getRawOffset() / 3600000));
            travelPoint.setUnixtime(timetoexif/1000);
            travelPoint.setSatCount(satCount);
            travelPoint.setAccuracy(coords_obj.getAccuracy());
            travelPoint.setHdop(coords_obj.getAccuracy()/8);

            travelManager.writePoint(travelPoint);

            Logger.i(TAG, "Save photo point", true);

            travelPoint = new TravelManager.TravelPoint();
            travelPoint.setChildCode(travelManager.getChildCode());
            travelPoint.setSendId(0);

            if(currentTravel != null && currentTravel.getJoinParts() == 0){
                travelPoint.setBeginSection(beginSection);
                beginSection = 0;
            }else{
                travelPoint.setBeginSection(0);
            }

            travelPoint.setLatitude(coords_obj.getLatitude());
            travelPoint.setLongitude(coords_obj.getLongitude());
            travelPoint.setAzimuth(Math.round(coords_obj.getBearing()));
            travelPoint.setSpeed(coords_obj.getSpeed());
            travelPoint.setAltitude(coords_obj.getAltitude());
            try {
                travelPoint.setCharge(Integer.valueOf(Commons.getBatteryLevel(getApplicationContext())));
            }catch (NumberFormatException error){
                travelPoint.setCharge(100);
            }

            // The photo point is stamped one millisecond after the track point. unixtime still
            // shows the same second unless that millisecond crosses into the next one.
            long local_time = timetoexif;
            travelPoint.setmDate(TravelManager.getDateFieldFormat(local_time + 1));
            travelPoint.setmTime(TravelManager.getTimeFieldFormat(local_time + 1));
            travelPoint.setUtc(Math.round(Calendar.getInstance().getTimeZone().getRawOffset() / 3600000));
            travelPoint.setUnixtime((local_time + 1)/1000);
            travelPoint.setSatCount(satCount);
            travelPoint.setAccuracy(coords_obj.getAccuracy());
            travelPoint.setHdop(coords_obj.getAccuracy()/8);
            travelPoint.setPointType(3);

            travelPoint.setImageFile(filename);
            travelPoint.setIconPoint(0);
            travelPoint.setNamePoint(point_name);
            travelPoint.setDescPoint(point_descr);

            travelManager.writePoint(travelPoint);

            Intent intent = new Intent("com.app.LiveGPSTracker.WritePoint");
            Gson gson = new Gson();
            intent.putExtra("point", gson.toJson(travelPoint));
            sendBroadcast(intent);

            // Marks the travel as having data that is not yet sent, then passes it to the travel
            // manager to store.
            if(currentTravel != null){
                currentTravel.setDataPresent(true);

                currentTravel.setNoSendData(true);

                travelManager.setTravelDataPresent(currentTravel, null);
            }

            String tempStr = getText(R.string.tracker_point_created1) + " " + filename + " " + getText(R.string.tracker_point_created2);
            Intent activity_intent = new Intent();
            activity_intent.setAction("lgt_update_activity_intent");
            activity_intent.putExtra("satcount", satCount);
            activity_intent.putExtra("text", tempStr);
            activity_intent.putExtra("toast", true);
            sendBroadcast(activity_intent);

            Logger.v(TAG, "Point " + filename + " created. Location of point: lat = " +
                    coords_obj.getLatitude() + "; " + "lon = " + coords_obj.getLongitude(), true);

        }else {

            String tempStr = getText(R.string.tracker_point_created_error) + " " + filename;
            Intent activity_intent = new Intent();
            activity_intent.setAction("lgt_update_activity_intent");
            activity_intent.putExtra("satcount", satCount);
            activity_intent.putExtra("text", tempStr);
            activity_intent.putExtra("toast", true);
            sendBroadcast(activity_intent);

            Logger.v(TAG, "Point " + filename + " doesn't created.", true);

        }

        // Runs after both success and failure, so each captured location is used for at most one
        // photo.
        travelManager.setPhotoPointLocation(null);
    }

    /*
  * Получение текущего времени
  * @param String spltr - разделитель
  * @param int numparams - вид вывода (1 - только часы, 2 - часы и минуты, 3 - часы минуты и секунды)
  */
    public static String getCurrentTime(String spltr, int numparams) {

        Calendar c = Calendar.getInstance();
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        int secs = c.get(Calendar.SECOND);

        String strtime = "";
        switch (numparams) {
            case 1:
                strtime = String.format("%02d", hours);
                break;
            case 2:
                strtime = String.format("%02d%s%02d", hours, spltr, minutes);
                break;
            case 3:
                strtime = String.format("%02d%s%02d%s%02d", hours, spltr, minutes, spltr, secs);
                break;
        }
        return strtime;
    }

    /*
  * Получение текущей даты
  * @param String spltr - разделитель
  */
    public static String getCurrentDate(String spltr) {

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Calendar months start at 0, hence the +1. For example, day 5 of month index 2 gives
        // 05-03-YYYY with "-" as separator.
        return String.format("%02d%s%02d%s%02d", day, spltr, month + 1, spltr, year);
    }

    /*
    * Создание точки с текущим временем в качестве имени
    */
    private void saveTimePoint() {

        // Same location fallback as saveTextPoint. The last step here asks a fresh LocationManager
        // from the system instead of lm, so it works even before onStartCommand set lm.
        if(last_location == null && lm != null){
            // Разрешена ли геолокация и не отключено ли фоновое обновление
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }

            last_location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if(last_location != null && System.currentTimeMillis() - last_location.getTime() > 1000 * 60 * 30)
                last_location = null;
        }

        if(last_location == null){
            Logger.i("GPSService", "Choose LBS coords: " + savelat + ", " + savelon, false);
            if(savelat != null && savelon != null && !savelat.equals("") && !savelon.equals("")){
                double newlat = 0;
                double newlon = 0;
                last_location = new Location("");
                try {
                    newlat = Double.valueOf(savelat);
                    newlon = Double.valueOf(savelon);
                }catch (NumberFormatException error){
                    // Do nothing
                }
                last_location.setLatitude(newlat);
                last_location.setLongitude(newlon);
            }else{
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                if(locationManager != null)
                    last_location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        // The name is built before the location check, so the error toast can include it too.
        String point_name = getCurrentTime(":", 2) + "/" + getCurrentDate("-");

        // Writes an ordinary track point and then a type-1 point named after the current time.
        // Both are stamped with the current clock, not the fix time.
        if(travelManager != null && last_location != null) {

            TravelManager.TravelPoint travelPoint = new TravelManager.TravelPoint();
            travelPoint.setChildCode(travelManager.getChildCode());
            travelPoint.setSendId(0);

            if(currentTravel != null && currentTravel.getJoinParts() == 0){
                travelPoint.setBeginSection(beginSection);
                beginSection = 0;
            }else{
                travelPoint.setBeginSection(0);
            }

            travelPoint.setLatitude(last_location.getLatitude());
            travelPoint.setLongitude(last_location.getLongitude());
            travelPoint.setAzimuth(Math.round(last_location.getBearing()));
            travelPoint.setSpeed(last_location.getSpeed());
            travelPoint.setAltitude(last_location.getAltitude());
            try {
                travelPoint.setCharge(Integer.valueOf(Commons.getBatteryLevel(getApplicationContext())));
            }catch (NumberFormatException error){
                travelPoint.setCharge(100);
            }

            long local_time = System.currentTimeMillis();

            travelPoint.setmDate(TravelManager.getDateFieldFormat(local_time));
            travelPoint.setmTime(TravelManager.getTimeFieldFormat(local_time));
            travelPoint.setUtc(Math.round(Calendar.getInstance().getTimeZone().getRawOffset() / 3600000));
            travelPoint.setUnixtime(local_time/1000);
            travelPoint.setSatCount(satCount);
            travelPoint.setAccuracy(last_location.getAccuracy());
            travelPoint.setHdop(last_location.getAccuracy()/8);

            travelManager.writePoint(travelPoint);

            Logger.i(TAG, "Save time point", true);

            travelPoint = new TravelManager.TravelPoint();
            travelPoint.setChildCode(travelManager.getChildCode());
            travelPoint.setSendId(0);

            if(currentTravel != null && currentTravel.getJoinParts() == 0){
                travelPoint.setBeginSection(beginSection);
                beginSection = 0;
            }else{
                travelPoint.setBeginSection(0);
            }

            travelPoint.setLatitude(last_location.getLatitude());
            travelPoint.setLongitude(last_location.getLongitude());
            travelPoint.setAzimuth(Math.round(last_location.getBearing()));
            travelPoint.setSpeed(last_location.getSpeed());
            travelPoint.setAltitude(last_location.getAltitude());
            try {
                travelPoint.setCharge(Integer.valueOf(Commons.getBatteryLevel(getApplicationContext())));
            }catch (NumberFormatException error){
                travelPoint.setCharge(100);
            }

            local_time = System.currentTimeMillis();
            travelPoint.setmDate(TravelManager.getDateFieldFormat(local_time));
            travelPoint.setmTime(TravelManager.getTimeFieldFormat(local_time));
            travelPoint.setUtc(Math.round(Calendar.getInstance().getTimeZone().getRawOffset() / 3600000));
            travelPoint.setUnixtime(local_time/1000);
            travelPoint.setSatCount(satCount);
            travelPoint.setAccuracy(last_location.getAccuracy());
            travelPoint.setHdop(last_location.getAccuracy()/8);
            travelPoint.setPointType(1);

            travelPoint.setImageFile("");
            travelPoint.setIconPoint(0);
            travelPoint.setNamePoint(point_name);
            travelPoint.setDescPoint("");

            travelManager.writePoint(travelPoint);

            Intent intent = new Intent("com.app.LiveGPSTracker.WritePoint");
            Gson gson = new Gson();
            intent.putExtra("point", gson.toJson(travelPoint));
            sendBroadcast(intent);

            String tempStr = getText(R.string.tracker_point_created1) + " " + point_name + " " + getText(R.string.tracker_point_created2);
            Intent activity_intent = new Intent();
            activity_intent.setAction("lgt_update_activity_intent");
            activity_intent.putExtra("satcount", satCount);
            activity_intent.putExtra("text", tempStr);
            activity_intent.putExtra("toast", true);
            sendBroadcast(activity_intent);

            Logger.v(TAG, "Point " + point_name + " created", true);

        }else {

            String tempStr = getText(R.string.tracker_point_created_error) + " " + point_name;
            Intent activity_intent = new Intent();
            activity_intent.setAction("lgt_update_activity_intent");
            activity_intent.putExtra("satcount", satCount);
            activity_intent.putExtra("text", tempStr);
            activity_intent.putExtra("toast", true);
            sendBroadcast(activity_intent);

            Logger.v(TAG, "Point " + point_name + " doesn't created.", true);

        }
    }

    @Override
    public void onOverflow(TravelManager.Travel oldtravel) {

        isNewTravelCreated = true;

        if (travelManager != null) {
            String params = settings.getString("travel_params", "");

            TravelManager.Travel newtravel;

            // An empty travel_params gives a default travel. Otherwise the JSON is parsed, and a
            // null result skips creating the travel.
            if(params.equals("")){
                newtravel = new TravelManager.Travel();
            }else{
                // Преобразуем строку в раздел
                Gson gson = new Gson();
                Type type_travel = new TypeToken<TravelManager.Travel>(){}.getType();
                newtravel = gson.fromJson(params, type_travel);
            }

            if(newtravel != null){
                newtravel.setTravelName(TravelParamsActivity.getDate(System.currentTimeMillis()));
                newtravel.setIsCurrent(TravelManager.TRIP_CURRENT);
                newtravel.setCreated(System.currentTimeMillis());
                newtravel.setSiteId(travelManager.getLastSiteId());

                // Once the travel is added, the manager is refreshed, send counters and lost
                // coordinates are cleared, and this tracker is stopped at once. A new tracker
                // starts after 1 s, and a visible activity is told after 4 s. The handlers use the
                // looper of the thread running the callback.
                travelManager.addOnAddTravelListener((newtravelid, errortext) -> {
                    travelManager.invalidate();
                    travelManager.resetLocalTime();

                    // Чистим мемку новой поездки
                    settings_editor.putString("send_msg", getString(R.string.no_send_travel));
                    settings_editor.putString("send_time", "00:00");
                    settings_editor.putLong("timemillies", 0);
                    settings_editor.putInt("send_textcount", 0);
                    settings_editor.putInt("send_photocount", 0);
                    settings_editor.putString("lostlat", "");
                    settings_editor.putString("lostlon", "");
                    settings_editor.commit();

                    Handler handler = new Handler();
                    handler.postDelayed(() -> Commons.start_tracker(getApplicationContext(), TAG, 2), 1000);

                    if(isActivityEnabled) {
                        Handler handler1 = new Handler();
                        handler1.postDelayed(() -> sendBroadcast(new Intent("new_travel_gps_create")), 4000);
                    }

                    // Убиваем собственно зписывающую службу
                    Commons.stop_tracker(getApplicationContext(), "Stop for restart new travel");
                });

                travelManager.addTravel(newtravel);
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }
}
