/*
 * Backs the travel parameters screen: it loads a travel's data from the server, downloads tracks,
 * and adds or updates a travel through TravelManager. Each result is published through LiveData,
 * alongside a shared taskStart busy flag. Two flags set from outside steer the flow. isLoadTrack
 * keeps the busy flag on after travel data arrives, for a track load to follow. recreateTravel
 * makes the next update a recreating one and is then reset.
 */
package com.app.LiveGPSTracker.app.models;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.app.LiveGPSTracker.app.TravelManager;

import java.util.ArrayList;
import java.util.HashMap;

public class TravelParamsViewModel extends AndroidViewModel {

    /**
     * Carries the result code and value map delivered by TravelManager.OnAddTravelListener.
     */
    public static class AddTravelResult{
        public int resultCode;
        public HashMap<String,String> map;

        public AddTravelResult(int resultCode, HashMap<String, String> map) {
            this.resultCode = resultCode;
            this.map = map;
        }
    }

    MutableLiveData<String> travelLoadData = new MutableLiveData<>();
    MutableLiveData<Boolean> taskStart = new MutableLiveData<>();
    MutableLiveData<ArrayList<TravelManager.Travel>> trackData = new MutableLiveData<>();
    MutableLiveData<AddTravelResult> addTravelResult = new MutableLiveData<>();

    private boolean isLoadTrack = false;
    private boolean recreateTravel = false;

    public TravelParamsViewModel(@NonNull Application application) {
        super(application);
        taskStart.setValue(false);
    }

    /**
     * Loads the travel by its site id. A null result code is published as "", so observers never
     * receive null.
     */
    public void loadTavelData(final TravelManager.Travel editTravel, final TravelManager travelManager){
        if(travelManager!=null && editTravel!=null){
            taskStart.setValue(true);
            travelManager.loadTravelFromServer(editTravel.getSiteId(), new TravelManager.OnLoadTravelsFromServer() {
                @Override
                public void OnLoadItems(String resultCode) {
                    if (resultCode == null)
                        resultCode = "";

                    // While a track load is expected, the busy flag stays on here and loadTrack's
                    // completion clears it.
                    if (!isLoadTrack )
                        taskStart.setValue(false);

                    travelLoadData.setValue(resultCode);
                }
            });
        }
    }

    /**
     * Does nothing for a null or empty list. On completion it publishes the tracks that failed to
     * load and clears the busy flag. Progress updates are ignored.
     */
    public void loadTrack(final ArrayList<TravelManager.Travel> travels, final TravelManager travelManager){
        if(travelManager!=null && travels!=null && travels.size()!=0){
            taskStart.setValue(true);
            new TravelManager.LoadTrackTask(getApplication().getApplicationContext(), travels, travelManager, new TravelManager.OnLoadTrackListener() {

                @Override
                public void onLoadComplete( ArrayList<TravelManager.Travel> failTracks) {
                    trackData.setValue(failTracks);
                    taskStart.setValue(false);
                }

                @Override
                public void onProgressUpdate(int currentTrack, int numOfTracks) {
                }

            }, true).start();
        }
    }

    /**
     * When go is true, the busy flag is not set, but the listener still sets it to false on
     * completion. A new listener is registered on every call.
     */
    public void addTravel( final TravelManager travelManager, TravelManager.Travel mNewTravel, boolean go, boolean isUpdate ){
        if (travelManager != null && mNewTravel != null) {
            if (!go)
                taskStart.setValue(true);

            travelManager.addOnAddTravelListener(new TravelManager.OnAddTravelListener(){
                @Override
                public void OnAddItem(int ResultCode, HashMap<String, String> newValue) {
                    addTravelResult.setValue(new AddTravelResult(ResultCode,newValue));
                    taskStart.setValue(false);
                }
            });

            // New travels get their creation time in milliseconds before being added. Updates use
            // the recreating variant only when recreateTravel is set, and it is reset right after,
            // so it applies to one call.
            if ( !isUpdate) {
                mNewTravel.setCreated(System.currentTimeMillis());
                travelManager.addTravel(mNewTravel);
            } else if(!recreateTravel) {
                travelManager.updateTravel(mNewTravel);
            } else {
                travelManager.updateTravel(mNewTravel, true);
                recreateTravel = false;
            }
        }
    }


    public MutableLiveData<AddTravelResult> getAddTravelResult() {
        return addTravelResult;
    }

    public MutableLiveData<Boolean> getTaskStart() {
        return taskStart;
    }

    public MutableLiveData<ArrayList<TravelManager.Travel>> getTrackData() {
        return trackData;
    }

    public MutableLiveData<String> getTravelLoadData() {
        return travelLoadData;
    }

    public boolean isLoadTrack() {
        return isLoadTrack;
    }

    public boolean isRecreateTravel() {
        return recreateTravel;
    }

    /**
     * Set to true before loadTavelData when a track load will follow, so the busy flag is not
     * cleared in between.
     */
    public void setLoadTrack(boolean loadTrack) {
        isLoadTrack = loadTrack;
    }

    /**
     * Makes the next updating addTravel call pass true to updateTravel; addTravel clears it again
     * after that call.
     */
    public void setRecreateTravel(boolean recreateTravel) {
        this.recreateTravel = recreateTravel;
    }
}
