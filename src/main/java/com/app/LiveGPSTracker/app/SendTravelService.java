/*
 * Uploads one recorded trip to the tracking server in stages and reports how the run went.
 * onCreate reads the login, password and trips folder from the default preferences and builds a
 * TravelManager and FileManagerImpl. onStartCommand picks the trip (the "travelid" extra, or the
 * current trip when it is 0) and opens that trip's log. It first registers trips that have a
 * negative site id, then sends the track. The trackSendCompleted callback then chains point
 * uploads of types 1, 2 and sometimes 3, keeping tallies in one-element arrays. It finishes by
 * storing a summary in preferences, broadcasting a "stop" command on SEND_SERVICE_INTENT and
 * calling stopSelf, after which onDestroy closes the log.
 */
package com.app.LiveGPSTracker.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * A started service with no binding, since onBind returns null. One instance can receive several
 * starts, and all of them share the fields below, including the open log stream, the rename
 * counter and the last hand-mode flag.
 */
public class SendTravelService extends Service {
	
    /**
     * Result of one upload stage (track, type 1 and 2 points, type 3 points). The final message
     * joins them: all LOAD_EMPTY gives the no-data text, no LOAD_FAIL gives the finished text, and
     * any LOAD_FAIL gives the error text.
     */
    public static int LOAD_OK = 0;
    public static int LOAD_EMPTY = 1;
    public static int LOAD_FAIL = 2;

    /**
     * Action of every result broadcast. Its "command" extra is always "stop", and it also carries
     * "message", "textcount" and "photocount".
     */
    public static String SEND_SERVICE_INTENT="com.app.LiveGPSTracker.app.SendService";
	
    /**
     * Runtime class name, used as the logging tag and passed to Commons.stop_tracker and
     * start_tracker in the 1007 branch.
     */
    private final String Tag = this.getClass().getName();
	/**
	 * Read once in onCreate. If either value is an empty string, onStartCommand logs a login error
	 * and stops before any server call.
	 */
	private String mLogin;
	private String mPassword;

    /**
     * Set only when a start intent carries "handmode", so a later start without that extra keeps
     * the earlier value. When true, the type 3 point stage runs whatever the "prefs_point"
     * preference says.
     */
    private boolean isHandRunning=false;

    /**
     * Opened on the trip's log file by onStartCommand, written by every callback below, and closed
     * in onDestroy.
     */
    private FileOutputStream logStream;

    /**
     * Seconds since the epoch, taken once in onCreate and passed to every sendTrackToServer call
     * of this instance. For example, 12345678 ms becomes 12345 s through the integer division.
     */
    private long sendTimestamp;

    private SharedPreferences mPreferences;

	/**
	 * Built in onCreate and used from onStartCommand and from every nested callback. The callbacks
	 * call invalidate on it before they read trips again.
	 */
	private TravelManager travelManager;
	private FileManagerImpl filemanager;
	/**
	 * The "prefs_app_folder" preference with "/Trips/" appended, given to FileManagerImpl as its
	 * base folder.
	 */
	private String absulutPath;

    /**
     * Base name used when the server answers 2 while a trip is registered. The first rename stores
     * the trip's original name here, and each retry appends suffix, so "Walk" becomes "Walk1" and
     * then "Walk2", not "Walk12".
     */
    private String faildName="";
    private int suffix=1;
    /**
     * 0 means the trip the manager reports as current. Any other value selects that trip by id.
     * The result broadcasts and preference summary are written only when this is 0.
     */
    private int travelId=0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }//onBind


    /**
     * Wraps the base context with Commons.ContextUtils.setLocale before passing it to super, so
     * the getString calls below resolve in that locale. SplitCompat.installActivity runs after the
     * base context is attached because it works on this service's own context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Logger.v(Tag,"OnAttach",false);
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.installActivity(this);
    }// AttachBaseContext

	/**
	 * Runs once per service instance. Credentials and folder changed in settings afterwards are
	 * not seen until the service is created again.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
        // The default shared preferences of the application context. The same store holds the
        // credentials, the "send_*" summary keys and the "prefs_point" choice.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mLogin=mPreferences.getString("pref_lgt_login", "");
		mPassword=mPreferences.getString("pref_lgt_passwd", "");
		travelManager=new TravelManager(this.getApplicationContext());

        sendTimestamp=System.currentTimeMillis()/1000;

		absulutPath=mPreferences.getString("prefs_app_folder", "")+"/Trips/";
		filemanager=new FileManagerImpl(getBaseContext(),absulutPath);
	}// OnCreate

	/**
	 * Returns START_STICKY on every path, including the early stops. The system may therefore
	 * restart the service with a null intent, which the null checks below handle by keeping the
	 * previous flag and trip id.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i("SendTravelService","Service started",false);

        // Each extra overwrites its field only when it is present. A start without "travelid"
        // reuses the id from an earlier start of this instance, not 0.
        if(intent!=null&&intent.getExtras()!=null) {
            if(intent.getExtras().containsKey("handmode"))
                isHandRunning=intent.getExtras().getBoolean("handmode");
            if(intent.getExtras().containsKey("travelid"))
                travelId=intent.getExtras().getInt("travelid");
        }// if

        // On API 26 and newer the service puts itself in the foreground with a "sending to server"
        // notification. The id is the current time in milliseconds cast to int, and every exit
        // path below calls stopForeground(true) on the same API levels.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(this, LiveGPSTracker.class);
            Notification notification = CustomTools.get_notification(this, notificationIntent, R.drawable.icon_yellow, R.drawable.gps_indicator_large_yellow, getText(R.string.notification_send_server).toString(), "", 100002,false,true);
            startForeground((int) System.currentTimeMillis(), notification);
        }// if

		// Missing login or password: the error goes into the selected trip's log, and stopSelf
		// leads to onDestroy, which appends the end time and closes the stream.
		if(mLogin.equals("")||mPassword.equals("")) {
			if(travelManager!=null) {
				// The log file follows the trip: the current trip's path when travelId is 0,
				// otherwise the path of the trip with that id.
				logStream = filemanager.CreateLogStream((travelId==0?travelManager.getCurrentTravelPath():travelManager.getTravelPath(travelId)));
				filemanager.WriteToLog(logStream,getString(R.string.send_login_error)+"\r\n");
			}// if
			stopSelf();
			return START_STICKY;
		}// if
		
		if(travelManager!=null) {
			// Invalidates the manager before the trip is read, so the lookup below and the
			// start-time log entry come after it.
			travelManager.invalidate();
            logStream = filemanager.CreateLogStream((travelId==0?travelManager.getCurrentTravelPath():travelManager.getTravelPath(travelId)));
			filemanager.WriteToLog(logStream,getString(R.string.send_travel_started)+" "+filemanager.GetCurrentDate(".")+" "+filemanager.GetCurrentTime(":",3)+"\r\n");
			// Held in a one-element array because the anonymous listener below must replace the
			// trip after registration, and Java lambdas and inner classes can only capture
			// effectively final locals.
			final TravelManager.Travel[] travel=new TravelManager.Travel[] {travelId==0?travelManager.getCurrentTravel():travelManager.getTravelById(travelId)};
			if(travel[0]!=null) {
				filemanager.WriteToLog(logStream,getString(R.string.trip_total_title)+" "+ travel[0].getTravelName()+"\r\n");
				Logger.v("SendTravelService","Update travel "+travel[0].getTravelName()+" id: "+travel[0].getId()+" site id: "+travel[0].getSiteId(),true);
                // While a trip is being recorded, a "write_cache_travel" broadcast goes out before
                // the upload starts.
                if(travelManager.isTravelStarted())
                    sendBroadcast(new Intent("write_cache_travel"));

				// Site id 5 is the value the 1007 branch of trackSendCompleted writes into the
				// trip. A trip marked that way is not sent: the run stores an error summary with
				// zero counts, broadcasts "stop" and ends.
				if(travel[0].getSiteId()==5) {
					filemanager.WriteToLog(logStream,getString(R.string.send_travel_track_error5)+"\r\n");
                    Intent send_intent=new Intent(SEND_SERVICE_INTENT);
                    send_intent.putExtra("command","stop");
                    send_intent.putExtra("message",getString(R.string.error));
                    send_intent.putExtra("textcount",0);
                    send_intent.putExtra("photocount",0);
                    // The summary is committed synchronously before the broadcast is sent.
                    // "send_time" holds the time, a line break and the date, and "timemillies"
                    // holds the moment of the write.
                    SharedPreferences.Editor settings_editor=mPreferences.edit();
                    if(settings_editor!=null) {
                        settings_editor.putString("send_msg",getString(R.string.error));
                        settings_editor.putString("send_time",TravelManager.getTime(System.currentTimeMillis())+"\n"+TravelManager.getNormalDate(System.currentTimeMillis()/1000));
                        settings_editor.putInt("send_textcount",0);
                        settings_editor.putInt("send_photocount",0);
                        settings_editor.putLong("timemillies", System.currentTimeMillis());
                        settings_editor.commit();
                    }// if
                    sendBroadcast(send_intent);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                        stopForeground(true);
                    stopSelf();
				}else {
                    // A negative site id means the trip has no server id yet. It is sent alone
                    // through sendTravelToServer, and the listener registered first receives the
                    // answer and decides whether the track upload follows.
                    if(travel[0].getSiteId()<0) {
                        ArrayList<TravelManager.Travel> travels=new ArrayList<TravelManager.Travel>();
                        travels.add(travel[0]);
                        travelManager.addOnAddTravelListener(new TravelManager.OnAddTravelListener() {
                            @Override
                            public void OnAddItem(int ResultCode, HashMap<String, String> newValues) {
                                // Called with the server's answer to the registration. ResultCode
                                // 0 means a value map came back; any other code is handled as a
                                // failure.
                                travelManager.invalidate();
                                if (ResultCode == 0) {
                                    int siteId = 0;
                                    try {
                                        // The map is keyed by the trip's old negative site id as a
                                        // string. A missing key passes null to Integer.valueOf,
                                        // which throws NumberFormatException just like non-numeric
                                        // text, so siteId stays 0 in both cases.
                                        siteId = Integer.valueOf(newValues.get(String.valueOf(travel[0].getSiteId())));
                                    } catch (NumberFormatException e) {// catch
                                    }// catch
                                    // Values up to 100 are server error codes, larger ones are site ids
                                    if (siteId == 0||siteId>100) {
                                        // Re-reads the trip so its stored site id reflects the
                                        // registration. The track is sent only when that id is
                                        // above 100; otherwise nothing is sent and this branch
                                        // does not stop the service.
                                        travel[0]=travelId==0?travelManager.getCurrentTravel():travelManager.getTravelById(travelId);
                                        if (travel[0].getSiteId() > 100) {
                                            filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_start)+"\r\n");
                                            travelManager.sendTrackToServer(travel[0],sendTimestamp, trackSendCompleted,true);
                                        }// if
                                    } else if (siteId == 2) {
                                        // Answer 2: the trip is renamed with faildName plus
                                        // suffix, the new name is broadcast on
                                        // "rename_travel_intent", and the trip is saved with
                                        // updateTravel. No upload or stop happens in this branch.
                                        filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_error2)+"\r\n");
                                        if (faildName.equals(""))
                                            faildName = travel[0].getTravelName();
                                        travel[0].setTravelName(faildName + suffix);
                                        filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_rename)+" "+travel[0].getTravelName()+"\r\n");
                                        suffix++;
                                        Intent intent = new Intent("rename_travel_intent");
                                        intent.putExtra("message", travel[0].getTravelName());
                                        sendBroadcast(intent);
                                        travelManager.updateTravel(travel[0]);
                                        filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_resend)+"\r\n");
                                    } else if (siteId == 5||siteId ==6) {
                                        // Answers 5 and 6: the trip takes the manager's last site
                                        // id and is saved with updateTravel(travel, true). No
                                        // track upload or stop happens in this branch.
                                        filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_error5)+"\r\n");
                                        travel[0].setSiteId(travelManager.getLastSiteId());
                                        filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_recreate)+"\r\n");
                                        travelManager.updateTravel(travel[0],true);
                                        filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_resend)+"\r\n");
                                    }// if
                                }else{
                                    // Registration failed. The error is logged, and for the
                                    // current trip an error summary with zero counts is committed
                                    // and broadcast, before the service stops.
                                    filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_error1)+"\r\n");
                                    if(travelId==0) {
                                        Intent send_intent = new Intent(SEND_SERVICE_INTENT);
                                        send_intent.putExtra("command", "stop");
                                        send_intent.putExtra("message", getString(R.string.error));
                                        send_intent.putExtra("textcount", 0);
                                        send_intent.putExtra("photocount", 0);
                                        SharedPreferences.Editor settings_editor = mPreferences.edit();
                                        if (settings_editor != null) {
                                            settings_editor.putString("send_msg", getString(R.string.error));
                                            settings_editor.putString("send_time", TravelManager.getTime(System.currentTimeMillis()));
                                            settings_editor.putInt("send_textcount", 0);
                                            settings_editor.putInt("send_photocount", 0);
                                            settings_editor.putLong("timemillies", System.currentTimeMillis());
                                            settings_editor.commit();
                                        }// if
                                        sendBroadcast(send_intent);
                                    }// if
                                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                                        stopForeground(true);
                                    stopSelf();
                                }// if
                            }//OnAdd Items
                        });
                        // Sends a one-element list so the listener above handles only this trip.
                        // The listener is added before this call so the answer cannot arrive
                        // without a handler.
                        travelManager.sendTravelToServer(travels);
                    }else{
					    // The trip already has a server id, so the track is sent straight away and
					    // the result goes to trackSendCompleted.
					    travelManager.sendTrackToServer(travel[0], sendTimestamp, trackSendCompleted,true);
                    }// if
				}// if
			}else{
				// No trip matched travelId. The service stops, and onDestroy still writes the end
				// time into the log opened above.
				stopSelf();
			}// if
		}// if
		return START_STICKY;
	}// onStartCommand
	
	/**
	 * Appends the end time and a separator line to the trip log, then closes it. It also
	 * broadcasts "close_progress" on every stop, whether the run succeeded, failed or stopped
	 * early.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            stopForeground(true);
		filemanager.WriteToLog(logStream,getString(R.string.send_travel_time_end)+" "+filemanager.GetCurrentDate(".")+" "+filemanager.GetCurrentTime(":",3)+"\r\n");
		filemanager.WriteToLog(logStream,"------------------------\r\n");
		filemanager.CloseLogFile(logStream);
        Logger.i("SendTravelService","Service stoped",false);
        sendBroadcast(new Intent("close_progress"));
	}// OnDestroy
	
	/**
	 * Shows a separate notification with the given text. On API 26 and newer it first creates the
	 * high-importance channel "Service_LGT", which the builder then uses.
	 */
	private void showNotify(String message) {
		NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Service_LGT", "Main channel", NotificationManager.IMPORTANCE_HIGH);
            mNotifyManager.createNotificationChannel(notificationChannel);
        }// if
        Notification.Builder mNotifyBuilder=new Notification.Builder(getApplicationContext(),"Service_LGT");
        mNotifyBuilder.setSmallIcon(R.drawable.icon_yellow);
        Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.icon_yellow);
        mNotifyBuilder.setLargeIcon(icon);
        mNotifyBuilder.setContentTitle(getString(R.string.app_name));
        // Default sound and vibration with auto-cancel, so a tap dismisses the notification.
        mNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND |Notification.DEFAULT_VIBRATE);
        mNotifyBuilder.setAutoCancel(true);
        mNotifyBuilder.setContentText(message);

		Intent resultIntent = new Intent(this, LiveGPSTracker.class);
		// The tap intent opens LiveGPSTracker with its declared parent activities on the back
		// stack. FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with request
		// code 0.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(LiveGPSTracker.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
		mNotifyBuilder.setContentIntent(resultPendingIntent);		
        Notification baseNot=mNotifyBuilder.build();
		// The id is the current time cast to int, so each call normally adds a new notification
		// instead of replacing the previous one.
		mNotifyManager.notify((int)new Date().getTime(), baseNot);
	}// showNotify

	/**
	 * Receives the status code of the track upload and drives everything that follows. Specific
	 * codes either end the run or reschedule it; all others lead to the type 1, type 2 and
	 * optional type 3 point uploads, each started from the previous one's callback.
	 */
	TravelManager.OnTrackSendCompleted trackSendCompleted=new TravelManager.OnTrackSendCompleted() {
        @Override
        public void onCompete(int statusCode) {
        // One-element arrays that the nested callbacks share and change: send_text is the combined
        // type 1 and 2 result, answer the final message, and textCount holds loaded type 1 and 2
        // points in [0] and type 3 points in [1]. totalTextCount[0] is the number of codes
        // returned, and pointAnswer holds the answer text of the type 1 and type 2 stages.
        final int[] send_text={LOAD_OK};
        final String[] answer=new String[]{""};
        final int[] textCount={0,0};
        final int[] totalTextCount={0,0};
        final String[] pointAnswer=new String[]{"",""};
            travelManager.invalidate();
            // Status 1007 stops the tracker at once. The rest runs 2000 ms later on a Handler
            // bound to the calling thread's looper.
            if(statusCode==1007) {
                Commons.stop_tracker(getApplicationContext(),Tag);
                Handler loadHandler=new Handler();
                loadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the trip with site id 5 through updateLocalTravel. Any later start
                        // for this trip then takes the early site-id-5 exit in onStartCommand.
                        TravelManager.Travel travel=travelId==0?travelManager.getCurrentTravel():travelManager.getTravelById(travelId);
                        travel.setSiteId(5);
                        travelManager.updateLocalTravel(travel,true);
                        filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_epsent)+"\r\n");
                        Intent send_intent = new Intent(SEND_SERVICE_INTENT);
                        send_intent.putExtra("command", "stop");
                        send_intent.putExtra("message", getString(R.string.error));
                        send_intent.putExtra("textcount", 0);
                        send_intent.putExtra("photocount", 0);
                        SharedPreferences.Editor settings_editor=mPreferences.edit();
                        if(settings_editor!=null) {
                            settings_editor.putString("send_msg", getString(R.string.error));
                            settings_editor.putString("send_time", TravelManager.getTime(System.currentTimeMillis()) + "\n" + TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                            settings_editor.putInt("send_textcount", 0);
                            settings_editor.putInt("send_photocount", 0);
                            settings_editor.putLong("timemillies", System.currentTimeMillis());
                            settings_editor.commit();
                        }// if

                        sendBroadcast(send_intent);
                        // After the error summary, "delete_current_travel" is broadcast and the
                        // tracker is restarted through Commons.start_tracker with the argument 5,
                        // before the service stops.
                        sendBroadcast(new Intent("delete_current_travel"));
                        Commons.start_tracker(getApplicationContext(),Tag,5);
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                            stopForeground(true);
                        stopSelf();
                    }//run
                },2000);
            }else if(statusCode==1013) {
                // Status 1013: the trip is reloaded from the server by its site id. Only when that
                // load reports back does a new send get scheduled.
                filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_modify)+"\r\n");
                final TravelManager.Travel sTravel=travelId==0?travelManager.getCurrentTravel():travelManager.getTravelById(travelId);
                travelManager.loadTravelFromServer(sTravel.getSiteId(), new TravelManager.OnLoadTravelsFromServer() {
                    @Override
                    public void OnLoadItems(String travels) {
                        Logger.i("SendTravel","Reload completed.",true);
                        // The alarm fires SendTravelReceiver about 3000 ms later, with "travelid"
                        // added only for a trip that is not the current one, so the next run
                        // targets the same trip. This run then stops without sending points.
                        Intent receiver_intent=new Intent(getApplicationContext(),SendTravelReceiver.class);
                        if(travelId!=0)
                            receiver_intent.putExtra("travelid",travelId);
                        CustomTools.start_alarm(getApplicationContext(),receiver_intent,"Send track",14,3000);
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                            stopForeground(true);
                        stopSelf();
                    }// on Load items
                });
            }else if(statusCode==1001&&statusCode==1101){
                filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_error)+String.valueOf(statusCode)+"\r\n");
            }else{
                // All other statuses: for a trip with send type 0 that is being recorded, the next
                // automatic send is scheduled first, whatever this upload's result is.
                TravelManager.Travel travel=travelId==0?travelManager.getCurrentTravel():travelManager.getTravelById(travelId);
                if (travel.getSendType() == 0) {
                    final int sendIntervalInMinutes = travel.getIntervalInMinutes();
                    if (travelManager.isTravelStarted()) {
                        Intent receiver_intent=new Intent(getApplicationContext(),SendTravelReceiver.class);
                        if(travelId!=0)
                            receiver_intent.putExtra("travelid",travelId);
                        // The alarm delay is the trip's interval in minutes times 60000 ms, so 15
                        // minutes gives 900000 ms.
                        CustomTools.start_alarm(getApplicationContext(),receiver_intent,"Send track",14,sendIntervalInMinutes*60000);
                    }// if
                }// if
                final int send_track;
                // Classifies the track result. 1000, 1011 and 1012 are LOAD_OK; 0 and -1 are
                // LOAD_EMPTY and log the day number and "no data"; -2 is LOAD_EMPTY and ends the
                // run; any other code is LOAD_FAIL.
                if(statusCode==1000||statusCode==1011||statusCode==1012) {
                    send_track=LOAD_OK;
                }else if(statusCode==0||statusCode==-1) {
                    // Writes the day count from the trip's indicators before the start and no-data
                    // lines, so the log shows which day had nothing to send.
                    filemanager.WriteToLog(logStream, getString(R.string.day_caption) + " " + travelManager.getTravelIndicatorsById(travel.getId()).getDayCount()+": " + getString(R.string.new_send) + "\r\n");
                    filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_start)+"\r\n");
                    filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_nodata)+"\r\n");
                    send_track=LOAD_EMPTY;
                }else if(statusCode==-2) {
                    // Status -2: the point stages are skipped. For the current trip an error
                    // summary is committed and broadcast; textCount still holds zeros at this
                    // point.
                    filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_timeout)+"\r\n");
                    send_track=LOAD_EMPTY;
                    if(travelId==0) {
                        Intent send_intent = new Intent(SEND_SERVICE_INTENT);
                        send_intent.putExtra("command", "stop");
                        send_intent.putExtra("message", getString(R.string.error));
                        send_intent.putExtra("textcount", 0);
                        send_intent.putExtra("photocount", 0);
                        SharedPreferences.Editor settings_editor = mPreferences.edit();
                        if (settings_editor != null) {
                            settings_editor.putString("send_msg", getString(R.string.error));
                            settings_editor.putString("send_time", TravelManager.getTime(System.currentTimeMillis()) + "\n" + TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                            settings_editor.putInt("send_textcount", textCount[0]);
                            settings_editor.putInt("send_photocount", textCount[1]);
                            settings_editor.putLong("timemillies", System.currentTimeMillis());
                            settings_editor.commit();
                        }// if
                        sendBroadcast(send_intent);
                    }// if
                    mPreferences.edit().putBoolean("send_service", true).commit();   // If we have error on sending start SendService in 30 second
                    // Schedules JobSendData 30 seconds from now with this class name as the
                    // caller, then stops the service.
                    JobSendData.start_job(getApplicationContext(),TimeUnit.SECONDS.toMillis(30),"SendTravelService");
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                        stopForeground(true);
                    stopSelf();
                }else{
                    send_track=LOAD_FAIL;
                }// if

                // Only non-timeout statuses send points. The trip is read once more and shared by
                // all point stages below.
                if(statusCode!=-2) {
                    final TravelManager.Travel send_travel=travelId==0?travelManager.getCurrentTravel():travelManager.getTravelById(travelId);
                    filemanager.WriteToLog(logStream, getString(R.string.send_travel_point_start)+"\r\n");
                    // Set by any -2 code in the point stages. Once set after type 2, the run ends
                    // with an error summary, and the type 3 stage is skipped.
                    final boolean[] isTimeout={false};
                    // Type 1 points. A null array means nothing was sent and gives LOAD_EMPTY.
                    // Otherwise each 1000 counts as loaded, each -2 sets the timeout flag and
                    // schedules JobSendData again, and every code adds a line of server answer
                    // text.
                    travelManager.sendPoint(send_travel, 1, new TravelManager.OnSendPointComplete() {
                        @Override
                        public void onComplete(int[] statusCode) {
                            if(statusCode!=null) {
                                // Worked example: codes {1000, -2, 1000} give totalTextCount[0] =
                                // 3, goodCode = 2, textCount[0] = 2, send_text LOAD_OK and
                                // isTimeout true. All codes other than 1000 give LOAD_FAIL.
                                totalTextCount[0]=statusCode.length;
                                int goodCode=0;
                                String answer="";
                                for(int i=0;i<statusCode.length;i++) {
                                    if(statusCode[i]==1000)
                                        goodCode++;
                                    if(statusCode[i]==-2) {
                                        isTimeout[0]=true;
                                        mPreferences.edit().putBoolean("send_service", true).commit();
                                        JobSendData.start_job(getApplicationContext(),TimeUnit.SECONDS.toMillis(30),"SendTravelService");
                                    }// if
                                    answer+=travelManager.getServerAnswer(statusCode[i])+"\n";
                                }// for i
                                if(goodCode!=0) {
                                    textCount[0]=goodCode;
                                    send_text[0] = LOAD_OK;
                                }else{
                                    send_text[0] = LOAD_FAIL;
                                }// if
                                pointAnswer[0]=answer;
                            }else {
                                send_text[0] = LOAD_EMPTY;
                            }// if
                            // Type 2 points, started from inside the type 1 callback so the two
                            // stages never overlap. A non-null result replaces send_text, so type
                            // 1 OK followed by type 2 codes {1005} ends as LOAD_FAIL while
                            // textCount[0] keeps the type 1 count.
                            travelManager.sendPoint(send_travel, 2, new TravelManager.OnSendPointComplete() {
                                @Override
                                public void onComplete(int[] statusCode) {
                                    // Editor on the default preferences of the application
                                    // context, taken once here and shared by every summary write
                                    // in this callback and its nested type 3 callbacks.
                                    SharedPreferences.Editor settings_editor=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                    if(statusCode!=null) {
                                        // Adds this stage's code count to the type 1 count, so the
                                        // "points sent" log line covers both stages, as does the
                                        // loaded count in textCount[0].
                                        totalTextCount[0]+=statusCode.length;
                                        int goodCode=0;
                                        String answer="";
                                        for(int i=0;i<statusCode.length;i++) {
                                            if(statusCode[i]==1000)
                                                goodCode++;
                                            if(statusCode[i]==-2) {
                                                isTimeout[0] = true;
                                                mPreferences.edit().putBoolean("send_service", true).commit();
                                                JobSendData.start_job(getApplicationContext(), TimeUnit.SECONDS.toMillis(30), "SendTravelService");
                                            }// if
                                            answer+=travelManager.getServerAnswer(statusCode[i])+"\n";
                                        }// for i
                                        pointAnswer[1]=answer;
                                        if(goodCode!=0) {
                                            send_text[0] = LOAD_OK;
                                            textCount[0]+=goodCode;
                                            filemanager.WriteToLog(logStream, getString(R.string.send_travel_point_end)+" "+String.valueOf(totalTextCount[0])+"\r\n");
                                            filemanager.WriteToLog(logStream, getString(R.string.send_travel_point_end_loaded)+" "+String.valueOf(textCount[0])+"\r\n");
                                        }else{
                                            send_text[0] = LOAD_FAIL;
                                        }// if
                                    }else{
                                        // No type 2 result: if type 1 ended neither OK nor FAIL,
                                        // meaning it was also empty, "no data" is logged and
                                        // send_text stays LOAD_EMPTY. Otherwise the type 1 totals
                                        // are logged as the stage result.
                                        if(send_text[0]!=LOAD_OK&&send_text[0]!=LOAD_FAIL) {
                                            filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_nodata)+"\r\n");
                                            send_text[0] = LOAD_EMPTY;
                                        }else{
                                            filemanager.WriteToLog(logStream, getString(R.string.send_travel_point_end)+" "+String.valueOf(totalTextCount[0])+"\r\n");
                                            filemanager.WriteToLog(logStream, getString(R.string.send_travel_point_end_loaded)+" "+String.valueOf(textCount[0])+"\r\n");
                                        }// if
                                    }// if
                                    // The server answers from both stages go into the log unless
                                    // both stages were empty.
                                    if(send_text[0]!= LOAD_EMPTY)
                                        filemanager.WriteToLog(logStream,getString(R.string.server_answer)+"\n"+pointAnswer[0]+pointAnswer[1]);
                                    if(isTimeout[0]) {
                                        // A timeout in type 1 or type 2 ends the run here. For the
                                        // current trip the summary keeps the text count loaded so
                                        // far and textCount[1], which no type 3 stage has set yet.
                                        if(travelId==0) {
                                            Intent send_intent = new Intent(SEND_SERVICE_INTENT);
                                            send_intent.putExtra("command", "stop");
                                            send_intent.putExtra("message", getString(R.string.error));
                                            send_intent.putExtra("textcount", 0);
                                            send_intent.putExtra("photocount", 0);

                                            if (settings_editor != null) {
                                                settings_editor.putString("send_msg", getString(R.string.error));
                                                settings_editor.putString("send_time", TravelManager.getTime(System.currentTimeMillis()) + "\n" + TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                                                settings_editor.putInt("send_textcount", textCount[0]);
                                                settings_editor.putInt("send_photocount", textCount[1]);
                                                settings_editor.putLong("timemillies", System.currentTimeMillis());
                                                settings_editor.commit();
                                            }// if
                                            sendBroadcast(send_intent);
                                        }// if
                                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                                            stopForeground(true);
                                        stopSelf();
                                    }else {
                                        if (isHandRunning) {
                                            // Hand mode always sends type 3 points. Unlike the
                                            // other stages, a -2 code here only sets the flag and
                                            // schedules nothing, and pointError keeps only the
                                            // last code, so {1005, 1003} logs " 1003".
                                            filemanager.WriteToLog(logStream, getString(R.string.send_travel_ppoint_start) + "\r\n");

                                            // Hand mode
                                            travelManager.sendPoint(send_travel, 3, new TravelManager.OnSendPointComplete() {
                                                @Override
                                                public void onComplete(int[] statusCode) {
                                                    // send_photo is this stage's result. It joins
                                                    // send_track and send_text[0] to choose the final
                                                    // message.
                                                    int send_photo;
                                                    int pcount=0;
                                                    String pointError="";
                                                    if (statusCode != null) {
                                                        int goodCode=0;
                                                        pcount = statusCode.length;
                                                        for (int i = 0; i < statusCode.length; i++) {
                                                            if (statusCode[i] == 1000)
                                                                goodCode++;
                                                            if(statusCode[i]==-2)
                                                                isTimeout[0] = true;
                                                            pointError = " " + statusCode[i];
                                                        }// for i
                                                        if(goodCode!=0) {
                                                            filemanager.WriteToLog(logStream, getString(R.string.send_travel_point_end) + " " + String.valueOf(pcount) + "\r\n");
                                                            filemanager.WriteToLog(logStream, getString(R.string.send_travel_point_end_loaded) + " " + String.valueOf(goodCode) + "\r\n");
                                                            send_photo = LOAD_OK;
                                                            // Only the count of 1000 codes goes into
                                                            // textCount[1], which becomes the "photocount" extra
                                                            // and the "send_photocount" preference.
                                                            textCount[1] = goodCode;
                                                        }else{
                                                            filemanager.WriteToLog(logStream, getString(R.string.send_travel_point_error)+pointError+"\r\n");
                                                            send_photo = LOAD_FAIL;
                                                        }// if
                                                    }else{
                                                        filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_nodata)+"\r\n");
                                                        send_photo = LOAD_EMPTY;
                                                    }// if

                                                    // Example: track LOAD_EMPTY, text LOAD_OK and photo
                                                    // LOAD_EMPTY are not all empty and contain no
                                                    // LOAD_FAIL, so the finished text is chosen. A
                                                    // single LOAD_FAIL in any stage selects the error
                                                    // text.
                                                    if (send_track == LOAD_EMPTY && send_text[0] == LOAD_EMPTY && send_photo == LOAD_EMPTY)
                                                        answer[0] = getString(R.string.nodata_send_travel);
                                                    else if (send_track != LOAD_FAIL && send_text[0] != LOAD_FAIL && send_photo != LOAD_FAIL)
                                                        answer[0] = getString(R.string.stop_send_travel);
                                                    else
                                                        answer[0] = getString(R.string.error_send_travel);

                                                    // For the current trip the final message and both
                                                    // counts go into preferences first and into the
                                                    // "stop" broadcast after. For another trip only the
                                                    // log records the outcome.
                                                    if(travelId==0) {
                                                        Intent send_intent = new Intent(SEND_SERVICE_INTENT);
                                                        send_intent.putExtra("command", "stop");
                                                        send_intent.putExtra("message", answer[0]);
                                                        send_intent.putExtra("textcount", textCount[0]);
                                                        send_intent.putExtra("photocount", textCount[1]);
                                                        if (settings_editor != null) {
                                                            settings_editor.putString("send_msg", answer[0]);
                                                            settings_editor.putString("send_time", TravelManager.getTime(System.currentTimeMillis()) + "\n" + TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                                                            settings_editor.putInt("send_textcount", textCount[0]);
                                                            settings_editor.putInt("send_photocount", textCount[1]);
                                                            settings_editor.putLong("timemillies", System.currentTimeMillis());
                                                            settings_editor.commit();
                                                        }// if
                                                        sendBroadcast(send_intent);
                                                    }// if
                                                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                                                        stopForeground(true);
                                                    stopSelf();
                                                }// on complete travel manager
                                            });
                                        }else {
                                            if (mPreferences.getString("prefs_point", "0").equals("0")) {
                                                // A "prefs_point" value of "0", which is also the
                                                // default when the preference is absent, sends type
                                                // 3 points without a network check. A -2 code here
                                                // schedules JobSendData, like type 1 and type 2.
                                                filemanager.WriteToLog(logStream, getString(R.string.send_travel_ppoint_start) + "\r\n");
                                                // Send type is always
                                                travelManager.sendPoint(send_travel, 3, new TravelManager.OnSendPointComplete() {
                                                    @Override
                                                    public void onComplete(int[] statusCode) {
                                                        // Same tally as the hand-mode stage. The server
                                                        // answer here collects one line per code, and a null
                                                        // result gives LOAD_EMPTY.
                                                        int send_photo;
                                                        int pcount=0;
                                                        if (statusCode != null) {
                                                            pcount = statusCode.length;
                                                            String answer="";
                                                            int goodCode=0;
                                                            for (int i = 0; i < statusCode.length; i++) {
                                                                if (statusCode[i] == 1000)
                                                                    goodCode++;
                                                                if(statusCode[i]==-2) {
                                                                    isTimeout[0] = true;
                                                                    mPreferences.edit().putBoolean("send_service", true).commit();
                                                                    JobSendData.start_job(getApplicationContext(),TimeUnit.SECONDS.toMillis(30),"SendTravelService");
                                                                }// if
                                                                answer+=travelManager.getServerAnswer(statusCode[i])+"\n";
                                                            }// for i
                                                            if(goodCode!=0) {
                                                                filemanager.WriteToLog(logStream, getString(R.string.send_travel_point_end) + " " + String.valueOf(pcount) + "\r\n");
                                                                filemanager.WriteToLog(logStream, getString(R.string.send_travel_point_end_loaded) + " " + String.valueOf(goodCode) + "\r\n");
                                                                send_photo = LOAD_OK;
                                                                textCount[1] = goodCode;
                                                            }else{
                                                                send_photo = LOAD_FAIL;
                                                            }// if
                                                            filemanager.WriteToLog(logStream,getString(R.string.server_answer)+"\n"+answer+"\r\n");
                                                        }else{
                                                            filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_nodata)+"\r\n");
                                                            send_photo = LOAD_EMPTY;
                                                        }// if

                                                        // Computes the final message from the three stage
                                                        // results. The block right after it applies the same
                                                        // rule to the same values, so answer[0] is
                                                        // unchanged.
                                                        if (send_track == LOAD_EMPTY && send_text[0] == LOAD_EMPTY && send_photo == LOAD_EMPTY)
                                                            answer[0] = getString(R.string.nodata_send_travel);
                                                        else if (send_track != LOAD_FAIL && send_text[0] != LOAD_FAIL && send_photo != LOAD_FAIL)
                                                            answer[0] = getString(R.string.stop_send_travel);
                                                        else
                                                            answer[0] = getString(R.string.error_send_travel);

                                                        if (send_track == LOAD_EMPTY && send_text[0] == LOAD_EMPTY && send_photo == LOAD_EMPTY)
                                                            answer[0] = getString(R.string.nodata_send_travel);
                                                        else if (send_track != LOAD_FAIL && send_text[0] != LOAD_FAIL && send_photo != LOAD_FAIL)
                                                            answer[0] = getString(R.string.stop_send_travel);
                                                        else
                                                            answer[0] = getString(R.string.error_send_travel);

                                                        // Uses the settings_editor taken at the start of the
                                                        // type 2 callback, so the summary goes into the
                                                        // default preferences.
                                                        if(travelId==0) {
                                                            Intent send_intent = new Intent(SEND_SERVICE_INTENT);
                                                            send_intent.putExtra("command", "stop");
                                                            send_intent.putExtra("message", answer[0]);
                                                            send_intent.putExtra("textcount", textCount[0]);
                                                            send_intent.putExtra("photocount", textCount[1]);
                                                            if (settings_editor != null) {
                                                                settings_editor.putString("send_msg", answer[0]);
                                                                settings_editor.putString("send_time", TravelManager.getTime(System.currentTimeMillis()) + "\n" + TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                                                                settings_editor.putInt("send_textcount", textCount[0]);
                                                                settings_editor.putInt("send_photocount", textCount[1]);
                                                                settings_editor.putLong("timemillies", System.currentTimeMillis());
                                                                settings_editor.commit();
                                                            }// if
                                                            sendBroadcast(send_intent);
                                                        }// if
                                                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                                                            stopForeground(true);
                                                        stopSelf();
                                                    }// on complete travel manager
                                                });
                                            } else if (mPreferences.getString("prefs_point", "0").equals("1")) {
                                                // Send type is wifi
                                                filemanager.WriteToLog(logStream, getString(R.string.send_travel_ppoint_start) + "\r\n");
                                                // "prefs_point" value "1" sends type 3 points only
                                                // when NetworkUtil.getConnectivityStatus returns 1;
                                                // any other status skips the stage.
                                                if (NetworkChangeReceiver.NetworkUtil.getConnectivityStatus(getApplicationContext()) == 1) {
                                                    travelManager.sendPoint(send_travel, 3, new TravelManager.OnSendPointComplete() {
                                                        @Override
                                                        public void onComplete(int[] statusCode) {
                                                            int send_photo;
                                                            int pcount=0;
                                                            if (statusCode != null) {
                                                                pcount = statusCode.length;
                                                                int goodCode=0;
                                                                String answer="";
                                                                for (int i = 0; i < statusCode.length; i++) {
                                                                    if (statusCode[i] == 1000)
                                                                        goodCode++;
                                                                    if(statusCode[i]==-2) {
                                                                        isTimeout[0] = true;
                                                                        // A timeout here sets "send_service_wifi" instead of
                                                                        // "send_service" before scheduling JobSendData in 30
                                                                        // seconds.
                                                                        mPreferences.edit().putBoolean("send_service_wifi", true).commit();
                                                                        JobSendData.start_job(getApplicationContext(),TimeUnit.SECONDS.toMillis(30),"SendTravelService");
                                                                    }// if
                                                                    // The server answer here is overwritten for each
                                                                    // code, so only the last code appears in the log,
                                                                    // for example " 1003" for {1000, 1003}.
                                                                    answer = " " + statusCode[i];
                                                                }// for i
                                                                if(goodCode!=0) {
                                                                    filemanager.WriteToLog(logStream, getString(R.string.send_travel_point_end) + " " + String.valueOf(pcount) + "\r\n");
                                                                    filemanager.WriteToLog(logStream, getString(R.string.send_travel_point_end_loaded) + " " + String.valueOf(goodCode) + "\r\n");
                                                                    send_photo = LOAD_OK;
                                                                    textCount[1] = goodCode;
                                                                }else {
                                                                    send_photo = LOAD_FAIL;
                                                                }// if
                                                                filemanager.WriteToLog(logStream, getString(R.string.server_answer)+"\n"+answer+"\r\n");
                                                            }else{
                                                                filemanager.WriteToLog(logStream, getString(R.string.send_travel_track_nodata)+"\r\n");
                                                                send_photo = LOAD_EMPTY;
                                                            }// if

                                                            // Same three-way rule as the other type 3 stages. A
                                                            // type 3 result of LOAD_EMPTY does not turn a
                                                            // successful run into an error.
                                                            if (send_track == LOAD_EMPTY && send_text[0] == LOAD_EMPTY && send_photo == LOAD_EMPTY)
                                                                answer[0] = getString(R.string.nodata_send_travel);
                                                            else if (send_track != LOAD_FAIL && send_text[0] != LOAD_FAIL && send_photo != LOAD_FAIL)
                                                                answer[0] = getString(R.string.stop_send_travel);
                                                            else
                                                                answer[0] = getString(R.string.error_send_travel);

                                                            if(travelId==0) {
                                                                Intent send_intent = new Intent(SEND_SERVICE_INTENT);
                                                                send_intent.putExtra("command", "stop");
                                                                send_intent.putExtra("message", answer[0]);
                                                                send_intent.putExtra("textcount", textCount[0]);
                                                                send_intent.putExtra("photocount", textCount[1]);
                                                                if (settings_editor != null) {
                                                                    settings_editor.putString("send_msg", answer[0]);
                                                                    settings_editor.putString("send_time", TravelManager.getTime(System.currentTimeMillis()) + "\n" + TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                                                                    settings_editor.putInt("send_textcount", textCount[0]);
                                                                    settings_editor.putInt("send_photocount", textCount[1]);
                                                                    settings_editor.putLong("timemillies", System.currentTimeMillis());
                                                                    settings_editor.commit();
                                                                }// if
                                                                sendBroadcast(send_intent);
                                                            }// if
                                                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                                                                stopForeground(true);
                                                            stopSelf();
                                                        }// on complete travel manager
                                                    });
                                                }else{
                                                    // Connectivity is not 1: type 3 points are skipped,
                                                    // and the message is chosen from the track and type
                                                    // 1 and 2 results only. Both "photocount" and
                                                    // "send_photocount" are 0.
                                                    filemanager.WriteToLog(logStream, getString(R.string.send_travel_ppoint_wifi)+"\r\n");

                                                    // Example: track LOAD_OK with text LOAD_EMPTY gives
                                                    // the finished text; both LOAD_EMPTY gives the
                                                    // no-data text.
                                                    if (send_track == LOAD_EMPTY && send_text[0] == LOAD_EMPTY)
                                                        answer[0] = getString(R.string.nodata_send_travel);
                                                    else if (send_track != LOAD_FAIL && send_text[0] != LOAD_FAIL)
                                                        answer[0] = getString(R.string.stop_send_travel);
                                                    else
                                                        answer[0] = getString(R.string.error_send_travel);

                                                    if(travelId==0) {
                                                        Intent send_intent = new Intent(SEND_SERVICE_INTENT);
                                                        send_intent.putExtra("command", "stop");
                                                        send_intent.putExtra("message", answer[0]);
                                                        send_intent.putExtra("textcount", textCount[0]);
                                                        send_intent.putExtra("photocount", 0);
                                                        if (settings_editor != null) {
                                                            settings_editor.putString("send_msg", answer[0]);
                                                            settings_editor.putString("send_time", TravelManager.getTime(System.currentTimeMillis()) + "\n" + TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                                                            settings_editor.putInt("send_textcount", textCount[0]);
                                                            settings_editor.putInt("send_photocount", 0);
                                                            settings_editor.putLong("timemillies", System.currentTimeMillis());
                                                            settings_editor.commit();
                                                        }// if
                                                        sendBroadcast(send_intent);
                                                    }// if
                                                    // Stores "send_service_wifi" as true without
                                                    // scheduling a job, then stops.
                                                    mPreferences.edit().putBoolean("send_service_wifi", true).commit();
                                                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                                                        stopForeground(true);
                                                    stopSelf();
                                                }// if
                                            }else{
                                                // Any other "prefs_point" value: type 3 points are
                                                // not sent in this run. Only the log line, the
                                                // two-stage message and a photo count of 0 are
                                                // written.
                                                filemanager.WriteToLog(logStream, getString(R.string.send_travel_ppoint_hand)+"\r\n");
                                                if (send_track == LOAD_EMPTY && send_text[0] == LOAD_EMPTY)
                                                    answer[0] = getString(R.string.nodata_send_travel);
                                                else if (send_track != LOAD_FAIL && send_text[0] != LOAD_FAIL)
                                                    answer[0] = getString(R.string.stop_send_travel);
                                                else
                                                    answer[0] = getString(R.string.error_send_travel);

                                                // As in the other branches, the summary and "stop"
                                                // broadcast are made only for the current trip, and
                                                // the service stops in every case.
                                                if(travelId==0) {
                                                    Intent send_intent = new Intent(SEND_SERVICE_INTENT);
                                                    send_intent.putExtra("command", "stop");
                                                    send_intent.putExtra("message", answer[0]);
                                                    send_intent.putExtra("textcount", textCount[0]);
                                                    send_intent.putExtra("photocount", 0);
                                                    if (settings_editor != null) {
                                                        settings_editor.putString("send_msg", answer[0]);
                                                        settings_editor.putString("send_time", TravelManager.getTime(System.currentTimeMillis()) + "\n" + TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                                                        settings_editor.putInt("send_textcount", textCount[0]);
                                                        settings_editor.putInt("send_photocount", 0);
                                                        settings_editor.putLong("timemillies", System.currentTimeMillis());
                                                        settings_editor.commit();
                                                    }// if
                                                    sendBroadcast(send_intent);
                                                }// if
                                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                                                    stopForeground(true);
                                                stopSelf();
                                            }// if
                                        }// if
                                    }// if
                                }// OnCompete send point
                            });
                        }// OnCompete send point
                    });
                }// if
            }// if
        }//onCompete Travel
	};// trackSendCompleted
}// SendTravelService
