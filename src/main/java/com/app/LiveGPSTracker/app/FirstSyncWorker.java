/*
 * Runs as a background WorkManager job that asks TravelManager to load travels from the server and
 * shows a toast about the result. When the "isSync" input flag is set, it then starts a sync for
 * the login passed in the "login" input. Both TravelManager calls answer through callbacks, so
 * doWork blocks on a one-count latch that the last callback releases. The worker therefore returns
 * success only after the load, and the sync if one was asked for, have called back.
 */
package com.app.LiveGPSTracker.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.app.LiveGPSTracker.R;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.concurrent.CountDownLatch;

public class FirstSyncWorker extends Worker {

    private final String Tag = "FirstSyncWorker";
    private TravelManager travelManager;
    private SharedPreferences preferences;
    /**
     * Counted down once: right after the load callback when no sync is requested, or in
     * onSyncComplete otherwise; doWork waits on it before returning.
     */
    private final CountDownLatch syncLatch = new CountDownLatch(1);
    private boolean isSync;
    private String oldLogin;

    public FirstSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Commons.initLocale(getApplicationContext());
        travelManager = App_Application.getInstance().getTravelManager();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Missing input keys fall back to false for the sync flag and to null for the login, which
        // is passed as is to syncNow.
        isSync = getInputData().getBoolean("isSync", false);
        oldLogin = getInputData().getString("login");

        syncTravels();

        try {
            // Blocks the worker thread until a callback counts the latch down; an interrupt ends
            // the wait early and the worker still reports success.
            syncLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return Result.success();
    }

    private void syncTravels() {
        Logger.v(Tag, "Load travels from server.", false);
        if (travelManager != null) {
            travelManager.loadTravelsFromServer(new TravelManager.OnLoadTravelsFromServer() {
                @Override
                public void OnLoadItems(String result) {
                    Logger.v(Tag, "Load travels from server compeleted.", false);
                    // A null or empty result shows no toast; a non-empty result containing
                    // "result" shows the error string, and any other non-empty text shows the
                    // caption string.
                    if (result != null && result.length() != 0) {
                        if (result.contains("result"))
                            CustomTools.ShowToast(getApplicationContext(), getApplicationContext().getString(R.string.travel_send_error));
                        else
                            CustomTools.ShowToast(getApplicationContext(), getApplicationContext().getString(R.string.travel_send_caption));
                    }

                    if (isSync) {
                        Logger.v(Tag, "Start sync travels.", false);
                        travelManager.syncNow(oldLogin, new TravelManager.OnSyncListener() {
                            @Override
                            public void onSyncComplete(int result) {
                                Logger.v(Tag, "Travels was synced.", false);
                                // commit writes the "new_travel" flag synchronously before the
                                // latch is released, so the value is stored by the time doWork
                                // returns.
                                preferences.edit().putBoolean("new_travel", true).commit();
                                syncLatch.countDown();
                            }

                            @Override
                            public void onProgress(int progress, int progressMax) {
                            }
                        });
                    } else {
                        syncLatch.countDown();
                    }
                }
            });
        }
    }
}
