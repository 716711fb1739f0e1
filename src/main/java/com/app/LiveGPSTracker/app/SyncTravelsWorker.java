/*
 * Background work that uploads the travels whose ids are stored as a JSON set under
 * "not_sync_travels". doWork matches those ids against the manager's travel list. If any match and
 * the network is up, sendToServer registers a completion listener, starts the upload and blocks on
 * a one-shot latch until the listener counts it down. The listener leaves its verdict in
 * result[0]: 0 gives success and removes the sent ids from the stored set, anything else gives a
 * retry. Matches without a network also retry, and no matches succeed.
 */
package com.app.LiveGPSTracker.app;

import android.content.Context;
import android.content.Intent;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

public class SyncTravelsWorker extends Worker {

    private static final String Tag = "SyncTravelsWorker";

    /**
     * A count of one means a single listener call releases the waiting worker thread.
     */
    private final CountDownLatch syncLatch = new CountDownLatch(1);

    /**
     * An array so the lambda can write to it: 0 is success, 1 is a non-zero status or a per-travel
     * code from 2 to 99, and 7 is the server code checked below.
     */
    final int[] result = {0};

    private TravelManager travelManager;
    private ArrayList<TravelManager.Travel> travelsList;
    private SharedPreferences preferences;

    public SyncTravelsWorker(@NonNull Context context, @NonNull WorkerParameters params) {

        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        travelsList = new ArrayList<>();

        travelManager = App_Application.getInstance().getTravelManager();

        HashSet<Integer> ids = new HashSet<>();

        String not_sync_travels_str = preferences.getString("not_sync_travels", "");

        if(not_sync_travels_str.length() != 0) {

            Gson gson = new Gson();

            // Gson parses the stored string into a set of Integer ids, e.g. "[3,8]" gives {3, 8}.
            ids.addAll(gson.fromJson(not_sync_travels_str, new TypeToken<HashSet<Integer>>() {
            }.getType()));

            if(travelManager != null && (travelManager.getTravelsList() != null && travelManager.getTravelsList().size() != 0)) {

                for (TravelManager.Travel travel : travelManager.getTravelsList()) {

                    if (ids.contains(travel.getId())) {

                        travelsList.add(travel);

                    }

                }

            }

        }

        // Result.retry() lets WorkManager run the work again later, so unsent travels are retried
        // after a failed upload and when offline.
        if(travelsList.size() != 0 && CustomTools.haveNetworkConnection(getApplicationContext(),Tag)) {

            sendToServer();

            if(result[0] == 0){

                return Result.success();

            }else{

                return Result.retry();

            }

        }else if(travelsList.size() != 0){

            return Result.retry();

        }else{

            return Result.success();

        }

    }

    private void sendToServer(){

        if(travelManager != null){

            Logger.v(Tag,"Start travels sync.",true);

            travelManager.addOnAddTravelListener((status, sendResults) -> {

                if(status == 0){

                    for(int i=0;i<travelsList.size();i++){

                        // sendResults is keyed by each travel's site id as a string; a missing or
                        // empty entry skips that travel.
                        String equalRes = sendResults.get(String.valueOf(travelsList.get(i).getSiteId()));

                        if(equalRes == null || equalRes.equals("")){continue;}

                        int res = 0;

                        try {
                            res = Integer.valueOf(equalRes);
                            // === Success on server ==== //

                            if (res > 100){

                                // A value above 100 becomes the site id only when the travel's
                                // current site id is negative. Example: site id -1 with result
                                // "250" becomes 250, while results of 100 or less never change the
                                // site id.
                                if(travelsList.get(i).getSiteId() < 0) {

                                    travelsList.get(i).setSiteId(res);

                                }

                            }

                            // Codes 2 to 99 fail the whole sync; 0, 1 and 100 do not.
                            if(res > 1 && res < 100){

                                result[0] = 1;

                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }

                    // Every value is scanned, not only those matched to a travel, so a "7" under
                    // any key fails the sync and overwrites an earlier 1.
                    Iterator it = sendResults.values().iterator();
                    while(it.hasNext()){

                        String res = (String)it.next();

                        // code 7 from the server marks the sync as failed
                        if(res.equals("7")){

                            result[0] = 7;

                        }

                    }

                    if(result[0] == 0){

                        // all travels sended.

                        HashSet<Integer> storedIds = new HashSet<>();

                        // The stored set is read again rather than reusing the ids from doWork, so
                        // ids added after the work started stay in it. Only the sent travels' ids
                        // are removed, and an emptied set is saved as an empty string.
                        String storedStr = preferences.getString("not_sync_travels", "");

                        if(storedStr.length() != 0) {

                            storedIds.addAll(new Gson().fromJson(storedStr, new TypeToken<HashSet<Integer>>() {
                            }.getType()));

                        }

                        for (TravelManager.Travel travel : travelsList) {

                            storedIds.remove(travel.getId());

                        }

                        preferences.edit().putString("not_sync_travels", storedIds.isEmpty() ? "" : new Gson().toJson(storedIds)).commit();

                        getApplicationContext().sendBroadcast(new Intent("lgt_update_activity_intent"));

                        Logger.v(Tag,"Travels sync completed successfully.",true);

                    }else{

                        Logger.v(Tag,"Travels sync completed failed.",true);

                    }

                    // The manager is invalidated for both verdicts of a status-0 reply, before the
                    // latch is released.
                    travelManager.invalidate();

                    syncLatch.countDown();

                }else{

                    // A non-zero status fails the whole run without reading the per-travel
                    // results.
                    result[0] = 1;

                    syncLatch.countDown();

                }

            });

            // The listener must be registered before this call. The await then blocks the worker
            // thread until the listener counts down, and an interrupt ends the wait with result[0]
            // as it stands.
            travelManager.sendTravelToServer(travelsList);

            try {

                syncLatch.await();

            } catch (InterruptedException e) {

                e.printStackTrace();
            }

        }

    }

}
