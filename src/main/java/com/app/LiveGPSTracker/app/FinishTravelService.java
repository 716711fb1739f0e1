/*
 * WorkManager job that resends finished travels kept as a JSON list in the "finish_travels"
 * preference. It decodes the list and, when a network is available, registers a listener on the
 * shared TravelManager, calls sendFinishTravelToServer and blocks on a one-count latch until the
 * listener has saved the travels still pending. It reports success when nothing is pending or
 * everything was accepted, and retry when there is no network or travels remain.
 */
package com.app.LiveGPSTracker.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;


public class FinishTravelService extends Worker {

    private static final String Tag = FinishTravelService.class.getSimpleName();
    private SharedPreferences preferences;
    private TravelManager travelManager;
    /**
     * One count: doWork waits on it after sending, and the listener releases it once the remaining
     * list is saved.
     */
    private final CountDownLatch syncLatch = new CountDownLatch(1);
    public FinishTravelService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A one-element array lets the anonymous listener set the result, since locals captured by
        // inner classes must be effectively final.
        final boolean[] isUpload = {false};
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String ListFinish = preferences.getString("finish_travels", "");
        // An empty preference means nothing is waiting, so the job ends at once.
        if(ListFinish.length() == 0){
            return Result.success();
        }
        else {
            travelManager = App_Application.getInstance().getTravelManager();
            Gson gson = new Gson();
            final ArrayList<TravelManager.Travel> list =
                    gson.fromJson(ListFinish, new TypeToken<ArrayList<TravelManager.Travel>>() {}.getType());
            if(list == null || list.size() == 0){
                return Result.success();
            }
            else {
                if(CustomTools.haveNetworkConnection(getApplicationContext(),Tag)){
                    Logger.v(Tag, "Send finished travels. Count: "+ list.size(), true);
                    // Registered before sendFinishTravelToServer is called, so the reply's
                    // handling is already in place when the send runs.
                    travelManager.addOnAddTravelListener(new TravelManager.OnAddTravelListener() {
                        @Override
                        public void OnAddItem(int ResultCode, HashMap<String, String> NewValue) {
                            // On ResultCode 0 the map holds site id to result code. A missing or
                            // unparsable code counts as 0, and codes 0 and 1 drop the travel. E.g.
                            // travels 12, 15, 20 with {"12":"1","15":"3"} keep only 15.
                            if (ResultCode == 0) {
                                if (NewValue != null) {
                                    int resultCode;
                                    // Walks backwards so remove(i) shifts only entries already
                                    // visited.
                                    for (int i = list.size() - 1; i >= 0; i--) {
                                        TravelManager.Travel trvll = list.get(i);
                                        String siteId = String.valueOf(trvll.getSiteId());
                                        try {
                                            if (NewValue.containsKey(siteId)) {
                                                resultCode = Integer.valueOf(NewValue.get(siteId));
                                            }
                                            else {
                                                resultCode = 0;
                                            }
                                        }
                                        catch (NumberFormatException nfex) {
                                            nfex.printStackTrace();
                                            resultCode = 0;
                                        }
                                        // codes 0 and 1 mean the travel needs no further sending
                                        if (resultCode == 0 || resultCode == 1) {
                                            list.remove(i);
                                        }
                                    }
                                }
                            }
                            // The pending list is saved in every case, including a non-zero
                            // ResultCode, so the next run resends only what is left.
                            if (list.size() == 0) {
                                preferences.edit()
                                        .putString("finish_travels", "")
                                        .commit();
                                isUpload[0] = true;
                            } else {
                                preferences.edit()
                                        .putString("finish_travels", new Gson().toJson(list))
                                        .commit();
                                isUpload[0] = false;
                            }
                            syncLatch.countDown();
                        }
                    });
                    travelManager.sendFinishTravelToServer(list);
                    try {
                        // Blocks the worker thread until countDown; if interrupted, isUpload can
                        // still be false, which leads to retry.
                        syncLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                else {
                    // Without a network the list is left as stored and the job asks WorkManager to
                    // retry.
                    isUpload[0] = false;
                }

            }
        }
        if(isUpload[0]){
            return Result.success();
        }
        else {
            return Result.retry();
        }
    }
}
