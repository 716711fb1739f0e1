/*
 * Decides on each broadcast whether to start the travel-sending service. With a network
 * connection, a stored login and password, and the service not yet running, it picks a travel,
 * either the given "travelid" or the current one. A travel with site id 5 gets a "stop" broadcast,
 * error values in preferences and a log entry, and nothing is started; any other travel gets a
 * "start" broadcast and then the service is launched. Without a network it logs the failed
 * attempt, broadcasts "stop", stores the error state, sets "send_service" and schedules a job 30
 * seconds later.
 */
package com.app.LiveGPSTracker.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.lib.customtools.CustomTools;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

public class SendTravelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent;
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);

        // The else branch covers only the no-connection case; missing credentials or a running
        // service fall through and nothing happens.
        if (CustomTools.haveNetworkConnection(context,"GPSService")) {

            // Both login and password must be non-empty, otherwise the broadcast is ignored with
            // no log or state change.
            if (!sPref.getString("pref_lgt_login", "").equals("") &&
                    !sPref.getString("pref_lgt_passwd", "").equals("")) {

                // The lookup by package and class name avoids starting the service while it is
                // already running.
                if (ServiceManagerImpl.isServiceRunning(context,"com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.SendTravelService") == false) {

                    serviceIntent = new Intent(context, SendTravelService.class);
                    // handmode is forwarded only when the broadcast carries it, so otherwise the
                    // key is absent from the service intent rather than set to false.
                    if (intent.getExtras() != null  && intent.getExtras().containsKey("handmode") == true) {
                        serviceIntent.putExtra("handmode", intent.getExtras().getBoolean("handmode"));
                    }

                    // 0 means no travel id was given; it selects the current travel below and the
                    // current travel's path for the log.
                    int travelId = 0;

                    if (intent.getExtras() != null  && intent.getExtras().containsKey("travelid")) {
                        travelId = intent.getExtras().getInt("travelid");
                        serviceIntent.putExtra("travelid", travelId);
                    }

                    TravelManager travelManager = App_Application.getInstance().getTravelManager();

                    TravelManager.Travel travel = null;

                    if(travelManager != null){

                        if(travelId == 0){

                            travel = travelManager.getCurrentTravel();

                        }else{

                            travel = travelManager.getTravelById(travelId);

                        }

                    }

                    // A null manager or an unknown travel id leaves travel null and falls through
                    // to starting the service.
                    if(travel != null && travel.getSiteId() == 5){

                        // travel deleted on server - stop sending

                        Intent stopIntent = new Intent(SendTravelService.SEND_SERVICE_INTENT);
                        stopIntent.putExtra("command","stop");
                        stopIntent.putExtra("message",context.getString(R.string.error));
                        stopIntent.putExtra("textcount",0);
                        stopIntent.putExtra("photocount",0);

                        // The same keys are written on both stop paths. send_time puts the time
                        // first, then a newline, then the date.
                        SharedPreferences.Editor editor = sPref.edit();
                        if(editor != null){

                            editor.putString("send_msg",context.getString(R.string.error));
                            editor.putString("send_time", TravelManager.getTime(System.currentTimeMillis()) +"\n"+
                                    TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                            editor.putInt("send_textcount",0);
                            editor.putInt("send_photocount",0);
                            editor.putLong("timemillies",System.currentTimeMillis());
                            // commit() writes synchronously, so the values are stored before the
                            // stop broadcast goes out.
                            editor.commit();

                        }

                        context.sendBroadcast(stopIntent);

                        if (travelManager != null){

                            String mSDcardAppDir = sPref.getString("prefs_app_folder", "") + "/Trips/";
                            FileManagerImpl mTrackFileManagerImpl = new FileManagerImpl(context, mSDcardAppDir);
                            FileOutputStream stream = null;
                            // The log goes to the same travel chosen above: the current travel's
                            // path when travelId is 0, otherwise that travel's path.
                            if (travelId == 0) {
                                stream = mTrackFileManagerImpl
                                        .CreateLogStream(travelManager.getCurrentTravelPath());
                            } else {
                                stream = mTrackFileManagerImpl
                                        .CreateLogStream(travelManager.getTravelPath(travelId));
                            }
                            mTrackFileManagerImpl.WriteToLog(
                                    stream,
                                    mTrackFileManagerImpl.GetCurrentDate(".") + " "
                                            + mTrackFileManagerImpl.GetCurrentTime(":", 3) + "\n\n"
                                            + context.getString(R.string.send_travel_track_error5)+"\r\n");
                        }

                        // Returning here skips both the start broadcast and the service start.
                        return;

                    }

                    // start service

                    Intent startIntent = new Intent(SendTravelService.SEND_SERVICE_INTENT);
                    // The start broadcast is sent before the service is launched.
                    startIntent.putExtra("command","start");
                    context.sendBroadcast(startIntent);

                    // The prepared intent, with any handmode and travelid extras, goes to the
                    // start helper.
                    CustomTools.start_service(context, serviceIntent,0);
                }
            }
        } else {

            String mSDcardAppDir = sPref.getString("prefs_app_folder", "") + "/Trips/";
            FileManagerImpl mTrackFileManagerImpl = new FileManagerImpl(context, mSDcardAppDir);
            // This path always logs to the current travel's path, even when the broadcast named
            // another travel id.
            FileOutputStream stream = mTrackFileManagerImpl
                    .CreateLogStream(App_Application.getInstance().getTravelManager().getCurrentTravelPath());
            mTrackFileManagerImpl.WriteToLog(
                    stream,
                    context.getString(R.string.send_travel_started) + " "
                            + mTrackFileManagerImpl.GetCurrentDate(".") + " "
                            + mTrackFileManagerImpl.GetCurrentTime(":", 3) + "\r\n");

            // The entry holds the start time, the no-connection message, the end time and a
            // separator line, and then the stream is closed.
            mTrackFileManagerImpl.WriteToLog(stream,
                    context.getString(R.string.no_internet_connection) + "\r\n");

            mTrackFileManagerImpl.WriteToLog(stream,
                    context.getString(R.string.send_travel_time_end) + " "
                            + mTrackFileManagerImpl.GetCurrentDate(".") + " "
                            + mTrackFileManagerImpl.GetCurrentTime(":", 3) + "\r\n");

            mTrackFileManagerImpl.WriteToLog(stream,
                    "------------------------" + "\r\n");

            mTrackFileManagerImpl.CloseLogFile(stream);

            Intent stopIntent = new Intent(SendTravelService.SEND_SERVICE_INTENT);
            stopIntent.putExtra("command","stop");
            stopIntent.putExtra("message",context.getString(R.string.error));
            stopIntent.putExtra("textcount",0);
            stopIntent.putExtra("photocount",0);

            SharedPreferences.Editor editor = sPref.edit();
            if(editor != null){

                editor.putString("send_msg",context.getString(R.string.error));
                editor.putString("send_time", TravelManager.getTime(System.currentTimeMillis()) +"\n"+
                        TravelManager.getNormalDate(System.currentTimeMillis() / 1000));
                editor.putInt("send_textcount",0);
                editor.putInt("send_photocount",0);
                editor.putLong("timemillies",System.currentTimeMillis());
                editor.commit();

            }

            context.sendBroadcast(stopIntent);

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);

            prefs.edit().putBoolean("send_service", true).commit();

            // TimeUnit converts 30 seconds to 30000 ms; the job is named after SendTravelService.
            JobSendData.start_job(context, TimeUnit.SECONDS.toMillis(30),"SendTravelService");

        }
    }
}
