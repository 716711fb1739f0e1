/*
 * Backs a track-editing map screen: loadPoint reads the chosen days of a travel on a worker thread
 * into a day-to-points map held in LiveData, and records each day's original time and distance and
 * a padded bounding box. drawPath and drawDeletedPath turn point lists into osmdroid polylines and
 * markers, and each marker's title holds its point id. That id is how getPoint, getPathPoints and
 * the delete and split methods map a selection of two markers back to a run of points. Edits
 * change the shared lists and point objects in place and flag trackChanged; saveTrack then writes
 * the edited day locally or to the server and corrects the travel's stored totals. Most methods
 * read tracksListData.getValue() without a null check, so they need loadPoint to have posted its
 * map first.
 */
package com.app.LiveGPSTracker.app.trackedit;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.App_Application;
import com.app.LiveGPSTracker.app.Commons;
import com.app.LiveGPSTracker.app.MapFragment;
import com.app.LiveGPSTracker.app.ServiceManagerImpl;
import com.app.LiveGPSTracker.app.TravelManager;
import com.app.LiveGPSTracker.app.TravelManager.Travel;
import com.app.LiveGPSTracker.app.TravelManager.TravelPoint;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

/**
 * Background work runs on plain threads and hands results back through postValue. Code that calls
 * setValue directly (startTask, stopTask and the marker click listeners) must run on the main
 * thread, which LiveData requires for setValue.
 */
public class TrackEditViewModel extends AndroidViewModel {
    /**
     * Runtime class name, used as the logger tag and passed to the network check in saveTrack.
     */
    private final String Tag = getClass().getName();

    /**
     * Travel manager link
     */
    private TravelManager travelManager;

    /**
     * Marked for update value
     */
    private MutableLiveData<Boolean> trackChanged = new MutableLiveData<>();

    /**
     * Default params of distance and time for all days
     */
    public static class TrackParams {
        /**
         * Immutable pair of one day's summed time and distance, in the units the point timestamps
         * and TravelManager.distanceBetween produce; saveTrack compares an old and a new pair for
         * the same day.
         */
        private final long time;
        private final long distance;

        public TrackParams(long time, long distance) {
            this.time = time;
            this.distance = distance;
        }

        public long getDistance() {
            return distance;
        }

        public long getTime() {
            return time;
        }
    }
    /**
     * Baseline TrackParams per day number. Only calcBoundingBox writes it, when a day is loaded,
     * so edits never change it; saveTrack subtracts the loaded value from the travel totals and
     * adds the edited one.
     */
    private HashMap<Integer, TrackParams> defaultParams = new HashMap<>();


    /**
     * Old map layer type backup
     */
    private int oldMapLayer = 0;

    /**
     * Select parts mode vars
     */
    public static final int SINGLE_MODE_SELECT = 0;
    public static final int MULTIPLY_MODE_SELECT = 1;
    public static final int LINK_MODE_SELECT = 2;

    /**
     * The mode only passes through getSelectMode and setSelectMode; no method in this class
     * branches on it.
     */
    private int selectMode = SINGLE_MODE_SELECT;

    /**
     * Current tracks list per day
     */
    private final MutableLiveData<HashMap<Integer, ArrayList<TravelPoint>>> tracksListData = new MutableLiveData<>();
    /**
     * Receives a clone of the loaded map. HashMap.clone copies only the map itself, so its day
     * lists and point objects are the same ones later edited through tracksListData.
     */
    private final MutableLiveData<HashMap<Integer, ArrayList<TravelPoint>>> tracksOriginalData = new MutableLiveData<>();

    /**
     * Current bounding box
     */
    private final BoundingBox boundingBox = new BoundingBox();

    /**
     * True if track has points already sent to server
     */
    private boolean trackSendedOnServer = false;

    /**
     * Task running data
     */
    private final MutableLiveData<Boolean> taskRunning = new MutableLiveData<>();

    /**
     * setValue requires the main thread, and loadPoint, saveTrack, deletePoints and deletePoint
     * call this before starting their worker, so they too must be called from the main thread.
     * None of them lowers the flag, so it stays true until stopTask is called.
     */
    public void startTask() {
        taskRunning.setValue(true);
    }

    public void stopTask() {
        taskRunning.setValue(false);
    }

    /**
     * Paths data
     */
    private final MutableLiveData<List<Overlay>> pathsData = new MutableLiveData<>();

    /**
     * Marker selected event data
     */
    private MutableLiveData<Marker> markerClickedData = new MutableLiveData<>();

    /**
     * Selected marker
     */
    private Marker selectedMarker = null;

    /**
     * Save results observing data
     */
    private MutableLiveData<Integer> saveTrackResult = new MutableLiveData<>();

    /**
     * TrackEdit temp data
     */
    private MutableLiveData<List<Overlay>> temPathData = new MutableLiveData<>();

    /**
     * Assigned points list
     */
    private ArrayList<TravelPoint> assignedPoints;

    /**
     * Color vars
     */
    private final List<Integer> colors;

    /**
     * Selected markers list
     */
    private ArrayList<Marker> selectedMarkers;

    /**
     * Map folder for tiles
     */
    private String mapFolder;

    /**
     * Get color list
     */
    public List<Integer> getColors() {
        // Returns the live list built in the constructor; index 0 is the user's track colour and
        // is the fallback used by redrawSelectedMarkers when trackColor is -1.
        return colors;
    }

    /**
     * Mapsforge map folder
     */
    private String mapsForgeFolder;

    /**
     * Preferences
     */
    private SharedPreferences preferences;

    /**
     * Current map layer type
     */
    private int currentMapType;

    /**
     * Application context
     */
    private Context context;

    public TrackEditViewModel(Application application) {
        super(application);

        // Starts false so that isTrackChanged can unbox it before any edit. splitPath,
        // deletePoints and deletePoint later post true, and nothing in this class sets it back to
        // false.
        trackChanged.setValue(false);

        // Holding the application context rather than an activity lets this ViewModel outlive
        // screen recreation without keeping a destroyed activity alive.
        this.context = getApplication().getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

        // Map settings are read once here. setCurrentMapType, setMapFolder and setMapsForgeFolder
        // change only these fields and do not write back to the preferences.
        currentMapType = preferences.getInt("map_layer_type", 0);
        mapFolder = preferences.getString("pref_map_folder", Commons.getMapPath(context));
        mapsForgeFolder = preferences.getString("pref_mapsforge_folder", Commons.getMapsforgePath(context));


        // Taken from the application singleton. loadPoint, saveTrack, drawPath and the other
        // workers guard against it being null, and canEditTrackNow returns false in that case.
        travelManager = App_Application.getInstance().getTravelManager();

        // Queue of assigned points that deletePoints and deletePoint removed from the edited
        // lists. saveTrack deletes them on the server and clears the queue, but only when saving
        // to the server.
        assignedPoints = new ArrayList<>();

        // Thirteen colours: the first comes from the track_color preference, falling back to
        // color1, and the other twelve are fixed resources.
        colors = new ArrayList<>();
        colors.add(preferences.getInt("track_color", context.getResources().getColor(R.color.color1)));
        colors.add(context.getResources().getColor(R.color.color2));
        colors.add(context.getResources().getColor(R.color.color3));
        colors.add(context.getResources().getColor(R.color.color4));
        colors.add(context.getResources().getColor(R.color.color5));
        colors.add(context.getResources().getColor(R.color.color6));
        colors.add(context.getResources().getColor(R.color.color7));
        colors.add(context.getResources().getColor(R.color.color8));
        colors.add(context.getResources().getColor(R.color.color9));
        colors.add(context.getResources().getColor(R.color.color10));
        colors.add(context.getResources().getColor(R.color.color11));
        colors.add(context.getResources().getColor(R.color.color12));
        colors.add(context.getResources().getColor(R.color.color13));

        // Selection shared with the screen through getSelectedMarkers. getPathPoints needs at
        // least two entries, while deletePoints and the range highlighting in
        // redrawSelectedMarkers act only when there are exactly two.
        selectedMarkers = new ArrayList<>();
    }

    /**
     * Method returned permission for track editing
     *
     * @return Edit permission if true
     */
    public boolean canEditTrackNow(int travelid) {
        // Decision order: with no TravelManager or no current travel, editing is refused; a travel
        // other than the current one is always editable; the current travel is editable only while
        // the GPS service, looked up by package and class name, is not running.
        Logger.v(Tag, "Check for running of current travel", false);

        if (travelManager == null || travelManager.getCurrentTravel() == null) {
            Logger.v(Tag, "TravelManager or current travel are nulls. Edit impossible.", false);
            return false;
        } else {
            if (travelManager.getCurrentTravel().getId() != travelid) {
                Logger.v(Tag, "Travel is not current. Edit possible.", false);
                return true;
            } else {
                // Example: travelid 7 equal to the current travel id 7 returns false while the
                // service runs, and the same call returns true after the service stops.
                if (ServiceManagerImpl.isServiceRunning(context, "com.app.LiveGPSTracker",
                        "com.app.LiveGPSTracker.app.GPSService")) {
                    Logger.v(Tag, "Travel is current and service running. Edit impossible.", false);
                    return false;
                } else {
                    Logger.v(Tag, "Travel is current and service not running. Edit possible.", false);
                    return true;
                }
            }
        }
    }

    /**
     * Method for async load point data
     *
     * @param travelid Id of current travel
     */
    public void loadPoint(int travelid, final Set<Integer> dayList) {
        // Without a TravelManager nothing is loaded, nothing is posted and the task flag is not
        // raised.
        if (travelManager != null) {
            startTask();

            Thread thread = new Thread(() -> {
                // A fresh map is filled off the main thread and posted only when complete, so
                // observers never see a partly loaded set of days.
                HashMap<Integer, ArrayList<TravelPoint>> tracksList = new HashMap<>();

                // Besides filling the map, this sets defaultParams, boundingBox and
                // trackSendedOnServer as side effects on the worker thread.
                calcBoundingBox(travelid, dayList, tracksList);

                tracksListData.postValue(tracksList);

                tracksOriginalData.postValue((HashMap<Integer, ArrayList<TravelPoint>>) tracksList.clone());
            });

            thread.start();
        }
    }

    /**
     * Method will be calculate new bounding box for map view centering
     *
     * @param trackList Current track list
     */
    private void calcBoundingBox(int travelid, Set<Integer> dayList, HashMap<Integer, ArrayList<TravelPoint>> trackList) {
        // Days for which getTrackById returns null are left out of the map, so later lookups of
        // such a day get null; getTrackSize reports 0 for them.
        if (trackList != null) {
            Double tempLatMax = null;
            Double tempLatMin = null;
            Double tempLongMax = null;
            Double tempLongMin = null;

            for (int integer : dayList) {
                ArrayList<TravelPoint> track = travelManager.getTrackById(travelid, integer);
                if (track != null) {
                    trackList.put(integer, track);

                    // The baseline is computed from the list as loaded, before any edit, and
                    // replaces any earlier value stored for the same day.
                    TrackParams trackParams = calcTrackTimeAndDistance(travelid, track);
                    defaultParams.put(integer, trackParams);

                    for (TravelPoint point : track) {
                        // The box spans every point of every loaded day. Starting each bound at
                        // null lets the first point set all four bounds without a sentinel value.
                        tempLatMax = tempLatMax == null ? point.getLatitude() : Math.max(tempLatMax, point.getLatitude());
                        tempLatMin = tempLatMin == null ? point.getLatitude() : Math.min(tempLatMin, point.getLatitude());
                        tempLongMax = tempLongMax == null ? point.getLongitude() : Math.max(tempLongMax, point.getLongitude());
                        tempLongMin = tempLongMin == null ? point.getLongitude() : Math.min(tempLongMin, point.getLongitude());

                        // Marks the whole travel as already sent. A point of type 0 counts once it
                        // has a nonzero send id; any other type needs both a nonzero send id and a
                        // nonzero site id. The flag is only ever raised here and is never reset.
                        if (point.getPointType() == 0) {
                            if (point.getSendId() != 0) trackSendedOnServer = true;
                        } else {
                            if (point.getSendId() != 0 && point.getSiteid() != 0) trackSendedOnServer = true;
                        }
                    }
                }
            }

            // When no day yielded a point, the box keeps its previous value. Otherwise each side
            // is widened by 0.003 degrees: for example, latitudes 55.750 to 55.760 become 55.747
            // to 55.763. BoundingBox.set takes north, east, south and west in that order.
            if (tempLatMax != null && tempLatMin != null && tempLongMax != null && tempLongMin != null) {
                tempLatMax += 0.003;
                tempLatMin -= 0.003;
                tempLongMax += 0.003;
                tempLongMin -= 0.003;

                boundingBox.set(tempLatMax, tempLongMax, tempLatMin, tempLongMin);
            }
        }
    }

    /**
     * Method for get TravelPoint by marker
     *
     * @param marker   Current marker
     * @param currentDay Current day of travel
     * @return TravelPoint
     */
    public TravelPoint getPoint(Marker marker, int currentDay) {
        // Resolves a marker made by drawPath back to its point. The title must parse as an integer
        // equal to the point id, and the marker position must equal the point's coordinates
        // exactly. Example: a marker titled "42" at the stored position of point 42 returns that
        // point. A moved marker, a blank or non-numeric title, or a day not in the map gives null.
        if (marker != null && marker.getTitle() != null) {
            String markerTitle = marker.getTitle();
            GeoPoint geoPoint = marker.getPosition();
            int time = -1;

            if (!markerTitle.isEmpty()) {
                try {
                    // A title that fails to parse leaves the value at -1, which the check below
                    // treats as no match.
                    time = Integer.parseInt(markerTitle);
                } catch (NumberFormatException numberFormatException) {
                    numberFormatException.printStackTrace();
                    Logger.e(Tag, "Error of parsing time for marker.", false);
                }

                if (time != -1 && geoPoint != null) {
                    // getValue() is dereferenced directly, so this needs the map from loadPoint to
                    // have been posted.
                    ArrayList<TravelPoint> track = tracksListData.getValue().get(currentDay);
                    if (track != null) {
                        for (TravelPoint itr : track) {
                            if (itr.getLatitude() == geoPoint.getLatitude() && itr.getLongitude() == geoPoint.getLongitude()) {
                                if (itr.getId() == time) return itr;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Assigned list getter
     *
     * @param travelPoint base points
     * @return Assigned list of points
     */
    public List<TravelPoint> getAssignedPoints(TravelPoint travelPoint, int currentDay) {
        // A point counts as assigned to the given one when it has the same exact coordinates, a
        // unixtime differing by less than 2 (so 0 or 1), a type other than 0 and a different id.
        // Example: a base point at time 1000 matches a type 1 point at 1001 in the same place, but
        // not one at 1002. A null point or a missing day gives an empty list.
        List<TravelPoint> assignedPoints = new ArrayList<>();

        if (travelPoint != null) {
            List<TravelPoint> track = tracksListData.getValue().get(currentDay);
            if (track != null) {
                for (TravelPoint point : track) {
                    if (point.getLatitude() == travelPoint.getLatitude() && point.getLongitude() == travelPoint.getLongitude() &&
                            Math.abs(point.getUnixtime() - travelPoint.getUnixtime()) < 2 &&
                            point.getPointType() != 0 &&
                            point.getId() != travelPoint.getId()) {

                        Logger.v(Tag, "Found assigned point.", false);
                        assignedPoints.add(point);
                    }
                }
            }
        }

        return assignedPoints;
    }

    /**
     * Method for delete assigned points from server and local db
     *
     * @param travelId Id of current travel
     * @param points   Assigned points list
     * @return True, if points deleted successfully
     */
    private boolean deleteAssignedPoints(int travelId, List<TravelPoint> points) {
        // Sorts each point into one of three outcomes. Synchronized points, with both send id and
        // site id nonzero, are deleted on the server. Never-sent points, with both ids zero, are
        // deleted locally only. Points with just one of the two ids set are counted as errors and
        // kept.
        int pointsCount = 0;
        int pointsDelCount = 0;
        int pointsDelError = 0;

        if (points != null && travelManager != null) {
            Travel travel = travelManager.getTravelById(travelId);

            List<TravelPoint> deletedPoints = new ArrayList<>();

            for (TravelPoint point : points) {
                Logger.i("Point editor", "Deleting point: siteid = " + point.getSiteid() + " sendid = " + point.getSendId(), true);

                String serverAnswer;
                if (point.getSendId() != 0 && point.getSiteid() != 0) {
                    Logger.i("Point editor", "Point synchronized with server. Trying to delete", true);

                    //Send delete point to server
                    int counter = 0;
                    boolean tryAgain;
                    do {
                        // Up to three attempts per point. Only a null or empty answer triggers a
                        // retry, so any non-empty answer, including a failure, ends the loop.
                        serverAnswer = travelManager.updatePoint(travel, point, "delpoint", null);

                        tryAgain = (serverAnswer == null || serverAnswer.length() == 0);
                        counter++;
                    } while (tryAgain && counter < 3);
                    // A point counts as deleted on the server when the answer contains the
                    // substring "1000" or "1007" anywhere in it; any other answer leaves the point
                    // out of both counters.
                    Logger.i("Point editor", "Server answer: " + serverAnswer, true);

                    //If answer is success deleted add point in deleted list
                    if (serverAnswer != null && (serverAnswer.contains("1000") || serverAnswer.contains("1007"))) {
                        deletedPoints.add(point);
                        pointsDelCount++;
                        Logger.i("Point editor", "Point deleted from server succesfully", true);
                    } else {
                        Logger.i("Point editor", "Point not deleted from server", true);
                    }
                } else {
                    if (point.getSiteid() == 0 && point.getSendId() == 0) {
                        deletedPoints.add(point);
                        pointsDelCount++;
                        Logger.i("Point editor", "Point doesn't added to server. Trying to delete from local database", true);
                    } else {
                        pointsDelError++;
                        Logger.i("Point editor", "Point doesn't synchronized with server. Can't delete this point", true);
                    }
                }

                pointsCount++;
            }

            Logger.i("Point editor", "Count of deleting points: " + pointsCount + " deleted from server: " + pointsDelCount, true);

            //Deleting local points
            if (deletedPoints.size() != 0) {
                // Only points that were deleted on the server or never sent are removed from the
                // local database, in one call for the whole batch.
                Logger.i("Point editor", "Start of points delete from local db. Count of points: " + deletedPoints.size(), true);
                travelManager.deletePoint(deletedPoints, travelId);
            } else {
                Logger.i("Point editor", "Local deletion not completed. Count of points, removing from server is 0", true);
            }

            Logger.i("Point editor", "End of points delete", true);
        }

        // True only when no point had a half-set id pair and every input point was deleted. A
        // single failed server answer makes the result false even though the other points were
        // removed.
        return pointsDelError == 0 && pointsDelCount == points.size();
    }

    /**
     * Method for save edited local track to db
     *
     * @param travelId   Id of current travel
     * @param currentDay Current day number
     * @param saveServer Save to server if true
     */
    public void saveTrack(int travelId, int currentDay, boolean saveServer) {
        // Flow on the worker: compute the edited day's time and distance, correct the travel
        // totals in memory, optionally delete queued assigned points on the server, write the day
        // locally or to the server, persist the totals only on result 1000, and post the result
        // code.
        startTask();

        Thread thread = new Thread(() -> {
            int result = 0;

            // Computed from the current list for the day, so it reflects every edit made since
            // loading.
            TrackParams newTrackParams = calcTrackTimeAndDistance(travelId, currentDay);

            if (travelManager != null) {
                TravelManager.TravelStatInfo info = travelManager.getTravelInfoById(travelId);

                if (info != null) {
                    Logger.v(Tag, "Track time for current travel is: " + info.getTimeWay(), false);
                    Logger.v(Tag, "Track distance for current travel is: " + info.getDistanceWay(), false);

                    TrackParams oldTrackParams = defaultParams.get(currentDay);
                    if (oldTrackParams != null) {
                        // Swaps the day's old contribution for the new one. Example: a travel time
                        // of 10000, a loaded day time of 3000 and an edited day time of 2500 give
                        // 9500. A result below zero is stored as 0. Without a baseline for the
                        // day, the totals are left unchanged.
                        long newTimeWay = info.getTimeWay() - oldTrackParams.getTime() + newTrackParams.getTime();
                        long newDistanceWay = info.getDistanceWay() - oldTrackParams.getDistance() + newTrackParams.getDistance();

                        if (newTimeWay >= 0) {
                            info.setTimeWay(newTimeWay);
                        } else {
                            info.setTimeWay(0);
                        }

                        if (newDistanceWay >= 0) {
                            info.setDistanceWay(newDistanceWay);
                        } else {
                            info.setDistanceWay(0);
                        }

                        Logger.v(Tag, "New track time for current travel is: " + info.getTimeWay(), false);
                        Logger.v(Tag, "New track distance for current travel is: " + info.getDistanceWay(), false);
                    }
                }

                boolean deletedAssignedPointsResult = true;

                // Saving to the server without a network connection skips the whole write, so the
                // result stays 0; a local save does not check the network.
                if (saveServer && !CustomTools.haveNetworkConnection(context, Tag)) {
                    deletedAssignedPointsResult = false;
                    Logger.v(Tag, "No internet conection. Delete assigned points is failure", false);
                } else {
                    Logger.v(Tag, "Start to delete assigned points", false);
                    // Queued assigned points are deleted, and the queue cleared, only on a server
                    // save. After a local save they stay queued for the next server save.
                    if (assignedPoints.size() != 0 && saveServer) {
                        deletedAssignedPointsResult = deleteAssignedPoints(travelId, assignedPoints);
                        assignedPoints.clear();
                    }

                    if (deletedAssignedPointsResult) {
                        Logger.v(Tag, "All assigned points deleted successfully.", false);
                        try {
                            if (saveServer) {
                                // The travel is looked up again by id, and the day's list is
                                // passed as held in tracksListData, with all in-memory edits.
                                result = travelManager.updateTrackOnServer(travelManager.getTravelById(travelId), tracksListData.getValue().get(currentDay), currentDay, true);
                                Logger.v(Tag, "Result of track update = " + result, false);
                            } else {
                                result = travelManager.updateLocalTrack(travelManager.getTravelById(travelId), tracksListData.getValue().get(currentDay), currentDay);
                                Logger.v(Tag, "Result of local track update = " + result, false);
                            }
                        } catch (Exception e) {
                            // Any exception thrown by either update is printed and leaves the
                            // result at 0.
                            e.printStackTrace();
                        }
                    } else {
                        Logger.v(Tag, "Assigned points deleted failure.", false);
                    }
                }

                // The totals adjusted in memory above are written only if the assigned points were
                // handled and the update returned 1000; otherwise they are not stored.
                if (info != null && deletedAssignedPointsResult && result == 1000) travelManager.writeTravelInfo(info);
            }

            // A result is always posted. It is 0 when there is no TravelManager, when a server
            // save has no network, when deleting an assigned point fails, or when an update
            // throws.
            saveTrackResult.postValue(result);
        });

        thread.start();
    }

    /**
     * Method for calculating time and distance of current track
     *
     * @param travelId       Id of current travel
     * @param currentDayPosition Current day number
     */
    public TrackParams calcTrackTimeAndDistance(int travelId, int currentDayPosition) {
        // Looks up the day in the loaded map; for a day not in the map, the overload below returns
        // zero time and distance.
        return calcTrackTimeAndDistance(travelId, tracksListData.getValue().get(currentDayPosition));
    }

    /**
     * Method for calculating time and distance of current track
     *
     * @param travelId    Id of current travel
     * @param currentTrack Current track for update
     */
    public TrackParams calcTrackTimeAndDistance(int travelId, List<TravelPoint> currentTrack) {
        // Sums time and distance over consecutive points. When the travel's joinParts is 1, every
        // gap counts. Otherwise the gap leading into a point with beginSection 1 is skipped, so
        // breaks between sections add nothing. Example: times 0, 10, 30 and 40, with beginSection
        // 1 on the third point, give 40 when joined and 10 + 10 = 20 when not joined.
        long timeDelta = 0;
        long distanceDelta = 0;

        if (travelManager != null && currentTrack != null) {
            // getTravelById must return a travel here, since its result is dereferenced.
            Travel travel = travelManager.getTravelById(travelId);

            boolean isJoined = travel.getJoinParts() == 1;

            TravelPoint previousPoint = null;
            for (TravelPoint point : currentTrack) {
                if (previousPoint != null) {
                    if (isJoined) {
                        timeDelta += point.getUnixtime() - previousPoint.getUnixtime();
                        distanceDelta += TravelManager.distanceBetween(previousPoint, point);
                    } else {
                        if (point.getBeginSection() != 1) {
                            timeDelta += point.getUnixtime() - previousPoint.getUnixtime();
                            distanceDelta += TravelManager.distanceBetween(previousPoint, point);
                        }
                    }
                }
                previousPoint = point;
            }
        }

        Logger.v(Tag, "Track time for current day is: " + timeDelta, false);
        Logger.v(Tag, "Track distance for current day is: " + distanceDelta, false);

        return new TrackParams(timeDelta, distanceDelta);
    }

    /**
     * Assigned list getter
     *
     * @param selectedPointsList base points
     * @return Assigned list of points
     */
    public List<TravelPoint> getAssignedPoints(List<TravelPoint> selectedPointsList, int currentDay) {
        // Applies the same rule as the single-point overload to each selected point. A track point
        // that matches several selected points is added once per match, so the result can hold
        // duplicates.
        List<TravelPoint> assignedPointList = new ArrayList<>();

        if (selectedPointsList != null) {
            List<TravelPoint> track = tracksListData.getValue().get(currentDay);
            if (track != null) {
                for (TravelPoint point : track) {
                    for (TravelPoint selectedPoint : selectedPointsList) {
                        if (point.getLatitude() == selectedPoint.getLatitude() && point.getLongitude() == selectedPoint.getLongitude() &&
                                Math.abs(point.getUnixtime() - selectedPoint.getUnixtime()) < 2 &&
                                point.getPointType() != 0 &&
                                point.getId() != selectedPoint.getId()) {

                            Logger.v(Tag, "Found assigned point.", false);
                            assignedPointList.add(point);
                        }
                    }
                }
            }
        }

        return assignedPointList;
    }

    /**
     * Method for getting points between the selected markers
     *
     * @return Points list for current path
     */
    public List<TravelPoint> getPathPoints(int currentDay) {
        // Needs at least two selected markers. Picks the markers with the smallest and largest
        // numeric title, skipping any comparison in which a title does not parse, and resolves
        // both to points with getPoint.
        List<TravelPoint> pointsList = new ArrayList<>();

        if (selectedMarkers != null && selectedMarkers.size() >= 2) {
            Marker minMarker = selectedMarkers.get(0);
            Marker maxMarker = selectedMarkers.get(0);

            for (Marker marker : selectedMarkers) {
                if (minMarker.getTitle() != null && marker.getTitle() != null) {
                    try {
                        int minMarkerTitle = Integer.parseInt(minMarker.getTitle());
                        int markerTitle = Integer.parseInt(marker.getTitle());

                        if (minMarkerTitle > markerTitle) minMarker = marker;
                    } catch (NumberFormatException numberFormatException) {
                        numberFormatException.printStackTrace();
                    }
                }

                if (maxMarker.getTitle() != null && marker.getTitle() != null) {
                    try {
                        int maxMarkerTitle = Integer.parseInt(maxMarker.getTitle());
                        int markerTitle = Integer.parseInt(marker.getTitle());

                        if (maxMarkerTitle < markerTitle) maxMarker = marker;
                    } catch (NumberFormatException numberFormatException) {
                        numberFormatException.printStackTrace();
                    }
                }
            }

            TravelPoint geoPointMin = getPoint(minMarker, currentDay);
            TravelPoint geoPointMax = getPoint(maxMarker, currentDay);

            List<TravelPoint> track = tracksListData.getValue().get(currentDay);

            if (track != null && geoPointMin != null && geoPointMax != null) {
                for (TravelPoint point : track) {
                    // The range is by id, not by list position, and the result keeps track order.
                    // Example: selected markers titled 120 and 105 return every point of the day
                    // with an id from 105 to 120, including points of types other than 0 that have
                    // no marker. If either end does not resolve, the list is empty.
                    if (point.getId() >= geoPointMin.getId() && point.getId() <= geoPointMax.getId()) {
                        Logger.v(Tag, "Found assigned point.", false);
                        pointsList.add(point);
                    }
                }
            }
        }

        return pointsList;
    }

    /**
     * Method for drawing path
     *
     * @param mapView     MapView object for the markers
     * @param travelId    Travel ID
     * @param travelTrack Track list for drawing
     */
    public void drawPath(final MapView mapView, int travelId, ArrayList<TravelPoint> travelTrack, int trackColor, final String pathId) {
        // Builds overlays on a worker thread and posts them to pathsData. travelTrack must not be
        // null, and an empty track posts an empty list.
        Thread thread = new Thread(() -> {
            List<Overlay> result = new ArrayList<>();
            List<Overlay> resultMarkers = new ArrayList<>();

            if (travelManager != null && travelTrack.size() != 0) {
                travelManager.getTravelById(travelId);
                int color = trackColor;

                List<GeoPoint> points = new ArrayList<>();
                Polyline poly = new Polyline();

                travelManager.getTodayById(travelId);

                Marker marker;

                TravelPoint lastPoint = null;

                Logger.v(Tag, "Draw path. Points count is " + travelTrack.size(), false);

                // Finds the point for the text marker by scanning from the end. In a track of two
                // or more points it is the last point of type 0; in a one-point track it is that
                // point, whatever its type. If no type 0 point exists, it stays null.
                int i;
                //Get start point
                for (i = travelTrack.size() - 1; i >= 0; i--) {
                    if (travelTrack.size() > 1) {
                        if (travelTrack.get(i).getPointType() == 0) {
                            lastPoint = travelTrack.get(i);
                            break;
                        }
                    } else {
                        lastPoint = travelTrack.get(i);
                        break;
                    }
                }

                int count = 0;
                for (TravelPoint point : travelTrack) {
                    // In a track of two or more points only type 0 points are drawn, so points of
                    // other types get neither a line vertex nor a marker.
                    if (travelTrack.size() > 1 && point.getPointType() != 0) {
                        continue;
                    }

                    final GeoPoint pt = new GeoPoint(point.getLatitude(), point.getLongitude());

                    // A point that starts a new section closes the current polyline and opens a
                    // new one, so sections are drawn unconnected. These intermediate polylines get
                    // no id. If the first drawn point starts a section, an empty polyline is added
                    // first.
                    if (point.getBeginSection() == 1) {
                        poly.setPoints(points);
                        poly.setColor(color);
                        poly.setWidth(preferences.getInt("track_width", Math.round(poly.getWidth())));
                        result.add(poly);

                        poly = new Polyline();
                        points = new ArrayList<>();
                    }

                    if (point.getPointType() == 0) {
                        points.add(pt);
                    }

                    if (count < travelTrack.size()) {
                        // No arrow marker is made for a point that shares either its latitude or
                        // its longitude with the text-marker point. This includes that point
                        // itself, since it gets its own marker below.
                        if (lastPoint != null && (lastPoint.getLatitude() == pt.getLatitude() || lastPoint.getLongitude() == pt.getLongitude())) {
                            Logger.v(Tag, "Skip point marker number " + (count + 1) + ". Lat = " + pt
                                    .getLatitude() + " Lon = " + pt.getLongitude(), false);
                        } else {
                            // Each arrow marker forwards clicks to markerClickedData and returns
                            // true, which consumes the click and replaces osmdroid's default
                            // marker click handling.
                            marker = new Marker(mapView);
                            marker.setPosition(pt);
                            marker.setOnMarkerClickListener((m, mapView1) -> {
                                markerClickedData.setValue(m);
                                return true;
                            });

                            marker.setIcon(new MapFragment.MarkerDrawable(context, context.getResources(), color, 16));

                            // The icon is turned by 360 minus the azimuth, so an azimuth of 90
                            // gives a rotation of 270. The title carries the point id for
                            // getPoint. Marker ids take the form point_<pathId>_<count>, where
                            // count counts only drawn points.
                            marker.setRotation(360 - point.getAzimuth());
                            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
                            marker.setTitle(String.valueOf(point.getId()));
                            marker.setId("point_" + pathId + "_" + count);
                            resultMarkers.add(marker);

                            Logger.v(Tag, "Set point marker number " + (count + 1) + ". Lat = " + pt
                                    .getLatitude() + " Lon = " + pt.getLongitude(), false);
                        }
                    }

                    count++;
                }

                // The last open polyline is the only one that carries pathId as its id.
                poly.setPoints(points);
                poly.setId(pathId);
                poly.setColor(color);
                poly.setWidth(preferences.getInt("track_width", Math.round(poly.getWidth())));
                result.add(poly);

                // The text marker shows pathId instead of an arrow, and its id starts with
                // start_marker_, which redrawSelectedMarkers uses to keep the text icon when
                // recolouring.
                marker = new Marker(mapView);
                if (lastPoint == null && travelTrack.size() != 0)
                    travelTrack.get(travelTrack.size() - 1);
                if (lastPoint != null) {
                    marker.setPosition(new GeoPoint(lastPoint.getLatitude(), lastPoint.getLongitude()));
                    marker.setOnMarkerClickListener((m, mapView12) -> {
                        markerClickedData.setValue(m);
                        return true;
                    });
                    marker.setTitle(String.valueOf(lastPoint.getId()));
                    marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
                    marker.setIcon(new MapFragment.TextDrawable(context.getResources(), pathId, color, 34));

                    SimpleDateFormat utcFormat = new SimpleDateFormat("HH:mm:ss");
                    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    marker.setId("start_marker_" + pathId + "_" + trackColor);
                    resultMarkers.add(marker);
                    Logger.v(Tag, "Set start marker. Lat = " + lastPoint
                            .getLatitude() + " Lon = " + lastPoint.getLongitude(), false);
                } else
                    Logger.v(Tag, "Set start marker failed. Geo point is null", false);
            }

            // Polylines come first in the posted list and markers after them, so adding the
            // overlays in list order draws the markers above the lines.
            result.addAll(resultMarkers);
            pathsData.postValue(result);
        });

        thread.start();
    }

    /**
     * is other point present on current time
     *
     * @param point Candidate of check for existing other point in this time
     */
    private boolean isOtherPointPresent(TravelPoint point, int currentDay) {
        // True when another point of the day, with a different id, sits at exactly the same
        // coordinates with a unixtime difference below 15. The delete methods use it to avoid
        // starting a new section after such a point. The day must be present in the map.
        ArrayList<TravelPoint> myTracksList = tracksListData.getValue().get(currentDay);

        for (TravelPoint myPoint : myTracksList) {
            if (myPoint.getId() != point.getId() &&
                    myPoint.getLatitude() == point.getLatitude() &&
                    myPoint.getLongitude() == point.getLongitude() &&
                    Math.abs(myPoint.getUnixtime() - point.getUnixtime()) < 15) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check path for begin split point
     *
     * @param currentDay Current day of travel track
     */
    public boolean needSplit(int currentDay) {
        // True only when the selected path has at least two points and its last point, the highest
        // id in the range, has beginSection 0, so a split would start a new section there. False
        // when that point already starts one.
        ArrayList<TravelPoint> track = tracksListData.getValue().get(currentDay);
        List<TravelPoint> pathPoints = getPathPoints(currentDay);

        if (pathPoints.size() >= 2) {
            TravelPoint lastPoint = pathPoints.get(pathPoints.size() - 1);
            if (lastPoint != null) {
                for (TravelPoint curPoint : track) {
                    if (curPoint.getId() == lastPoint.getId()) {
                        if (curPoint.getBeginSection() == 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Split method for current path
     *
     * @param currentDay Current day of travel track
     */
    public void splitPath(int currentDay) {
        // Toggles beginSection of the last point of the selected path between 0 and 1, so calling
        // this twice undoes the split. It needs a non-empty path, so the two selected markers must
        // resolve to points.
        Thread thread = new Thread( () -> {
            ArrayList<TravelPoint> track = tracksListData.getValue().get(currentDay);
            List<TravelPoint> pathPoints = getPathPoints(currentDay);

            TravelPoint lastPoint = pathPoints.get(pathPoints.size() - 1);
            if (lastPoint != null) {
                for (TravelPoint curPoint : track) {
                    if (curPoint.getId() == lastPoint.getId()) {
                        if (curPoint.getBeginSection() == 0) {
                            curPoint.setBeginSection(1);
                        } else {
                            curPoint.setBeginSection(0);
                        }
                    }
                }
            }

            // The point object is changed in place inside the shared list; the same map is posted
            // again so that observers are notified.
            HashMap<Integer, ArrayList<TravelPoint>> tracksList = tracksListData.getValue();
            tracksList.put(currentDay, track);
            tracksListData.postValue(tracksList);

            trackChanged.postValue(true);
        });

        thread.start();
    }

    /**
     * Method for get size of current track
     *
     * @param currentDay Current day of track
     * @return Size of current track in points
     */
    public int getTrackSize(int currentDay) {
        // Returns 0 for a day not in the map.
        return tracksListData.getValue().get(currentDay) != null ? tracksListData.getValue().get(currentDay).size() : 0;
    }

    /**
     * Delete points of the path between the selected markers
     *
     * @param currentDay     Current day of track
     * @param assignedPoints Assigned points list
     * @param joinParts      Join track parts at the deleted path if true
     * @param needDelAssig   Set on delete assigned points
     */
    public void deletePoints(int currentDay, List<TravelPoint> assignedPoints,
                             boolean joinParts, boolean needDelAssig) {
        // Acts only when exactly two markers are selected; otherwise nothing happens and the task
        // flag is not raised.
        if (selectedMarkers != null && selectedMarkers.size() == 2) {
            startTask();

            Thread thread = new Thread(() -> {
                ArrayList<TravelPoint> track = tracksListData.getValue().get(currentDay);
                Logger.v(Tag, "Start delete points from track. Points count " + (assignedPoints != null ? assignedPoints.size() : "null")
                        + " from " + (track != null ? track.size() : "null"), true);

                List<TravelPoint> pathPoints = getPathPoints(currentDay);

                if (track != null) {
                    // Handles a path of three or more points. The last path point's beginSection
                    // is set from joinParts. Both ends are then kept unless they are the ends of
                    // the whole track, and every point between them is removed.
                    if (pathPoints.size() > 2) {
                        //Set begin section
                        if (pathPoints.get(pathPoints.size() - 1) != null) {
                            if (joinParts) {
                                pathPoints.get(pathPoints.size() - 1).setBeginSection(0);
                            } else {
                                pathPoints.get(pathPoints.size() - 1).setBeginSection(1);
                            }
                        }

                        //Keep last point if it is not the track last point
                        if (!pathPoints.get(pathPoints.size() - 1).equals(track.get(track.size() - 1))) {
                            // Example: a path of ids 10 to 15 in the middle of the track deletes
                            // 11 to 14 and keeps 10 and 15, with 15 carrying the new beginSection.
                            // If 15 is the track's last point, it is deleted as well.
                            pathPoints.remove(pathPoints.size() - 1);
                        }

                        //Keep first point if it is not the track first point
                        if (!pathPoints.get(0).equals(track.get(0))) {
                            pathPoints.remove(0);
                        }

                        int index = 0;
                        int nextPointindex;
                        // lastPoint is now the last point to delete, and the point after it in the
                        // track gets its section state. At index 0 that next point inherits
                        // lastPoint's beginSection. In the middle of the track it follows
                        // joinParts, unless another point shares lastPoint's place within 15. At
                        // the track end nothing changes.
                        TravelPoint lastPoint = pathPoints.get(pathPoints.size() - 1);
                        for (TravelPoint curPoint : track) {
                            if (lastPoint.getId() == curPoint.getId()) {
                                if (index == 0) {
                                    if (track.size() >= 2) {
                                        nextPointindex = index + 1;
                                        track.get(nextPointindex).setBeginSection(lastPoint.getBeginSection());
                                    }
                                } else if (index < track.size() - 1) {
                                    if (joinParts) {
                                        if(!isOtherPointPresent(curPoint, currentDay)) {
                                            nextPointindex = index + 1;
                                            track.get(nextPointindex).setBeginSection(0);
                                        }
                                    } else {
                                        if(!isOtherPointPresent(curPoint, currentDay)) {
                                            nextPointindex = index + 1;
                                            track.get(nextPointindex).setBeginSection(1);
                                        }
                                    }
                                }
                                // Stops at the first id match, so only one following point is
                                // adjusted.
                                break;
                            }
                            index++;
                        }

                        //Call delete
                        for (TravelPoint point : pathPoints) {
                            // ArrayList.remove(Object) removes the first element equal to each
                            // path point, using TravelPoint's equals.
                            track.remove(point);
                        }
                    } else {
                        // With two or fewer path points nothing is removed. Only the last path
                        // point's beginSection is set from joinParts, which joins or splits the
                        // track at that point.
                        for (TravelPoint curPoint : track) {
                            if (curPoint.getId() == pathPoints.get(pathPoints.size() - 1).getId()) {
                                if (joinParts) {
                                    curPoint.setBeginSection(0);
                                } else {
                                    curPoint.setBeginSection(1);
                                }
                                break;
                            }
                        }
                    }

                    if (needDelAssig) {
                        // The assigned points are queued for saveTrack and removed from the day
                        // list by id. The loop runs backwards so that a removal does not shift
                        // indices still to be visited.
                        if (assignedPoints != null) this.assignedPoints.addAll(assignedPoints);

                        //Deleting assigned points from track
                        for (int i = track.size() - 1; i >= 0; i--) {
                            TravelPoint curPoint = track.get(i);
                            if (assignedPoints != null && assignedPoints.size() != 0) {
                                for (TravelPoint point : assignedPoints) {
                                    if (curPoint.getId() == point.getId()) {
                                        track.remove(i);
                                    }
                                }
                            }
                        }
                    }
                }

                // The list was changed in place, so the same map is posted again for observers to
                // redraw. The bounding box is then recomputed from this day's remaining points.
                HashMap<Integer, ArrayList<TravelPoint>> tracksList = tracksListData.getValue();
                tracksList.put(currentDay, track);
                tracksListData.postValue(tracksList);

                trackChanged.postValue(true);

                setNewBoundingBox(track);

                Logger.v(Tag, "Points was deleted. Track size is " + (track != null ? track.size() : "null"), true);
            });
            thread.start();
        }
    }

    /**
     * New bounding box
     *
     * @param track Current track
     */
    public void setNewBoundingBox(ArrayList<TravelPoint> track) {
        // Recomputes the box from one list, with the same 0.003 degree margin used at load. A null
        // or empty list leaves the box unchanged.
        Double tempLatMax = null;
        Double tempLatMin = null;
        Double tempLongMax = null;
        Double tempLongMin = null;

        if (track != null && track.size() != 0) {
            for (TravelPoint point : track) {
                tempLatMax = tempLatMax == null ? point.getLatitude() : Math.max(tempLatMax, point.getLatitude());
                tempLatMin = tempLatMin == null ? point.getLatitude() : Math.min(tempLatMin, point.getLatitude());
                tempLongMax = tempLongMax == null ? point.getLongitude() : Math.max(tempLongMax, point.getLongitude());
                tempLongMin = tempLongMin == null ? point.getLongitude() : Math.min(tempLongMin, point.getLongitude());
            }
        }

        if (tempLatMax != null && tempLatMin != null && tempLongMax != null && tempLongMin != null) {
            tempLatMax += 0.003;
            tempLatMin -= 0.003;
            tempLongMax += 0.003;
            tempLongMin -= 0.003;

            boundingBox.set(tempLatMax, tempLongMax, tempLatMin, tempLongMin);
        }

    }

    /**
     * Delete point method
     *
     * @param currentDay     Current day of track
     * @param point          Selected points list
     * @param assignedPoints Assigned points list
     * @param joinParts      Join track parts at the deleted points if true
     * @param needDelAssig   Set on delete assigned points
     */
    public void deletePoint(int currentDay, List<TravelPoint> point, List<TravelPoint> assignedPoints,
                            boolean joinParts, boolean needDelAssig) {
        // Deletes each given point by id, one at a time, adjusting the following point's section
        // state before each removal. Unlike deletePoints, this does not recompute the bounding
        // box.
        if (point != null) {
            startTask();

            Thread thread = new Thread(() -> {
                ArrayList<TravelPoint> track = tracksListData.getValue().get(currentDay);

                if (track != null) {
                    Logger.v(Tag, "Start delete points from track. Points count " + (point != null ? point.size() : "null")
                            + " from " + (track != null ? track.size() : "null"), true);

                    for (TravelPoint selectedPoint : point) {
                        int index = 0;
                        int nextPointIndex;
                        for (TravelPoint curPoint : track) {
                            if (selectedPoint.getId() == curPoint.getId()) {
                                // Deleting the first point passes its beginSection to the new
                                // first point. Deleting a middle point with joinParts sets the
                                // next point to 0; without joinParts it sets the next point to 1,
                                // unless another point shares the deleted point's place within 15.
                                // Deleting the last point changes nothing else.
                                if (index == 0) {
                                    if (track.size() >= 2) {
                                        nextPointIndex = index + 1;
                                        track.get(nextPointIndex).setBeginSection(selectedPoint.getBeginSection());
                                    }
                                } else if (index < track.size() - 1) {
                                    if (joinParts) {
                                        nextPointIndex = index + 1;
                                        track.get(nextPointIndex).setBeginSection(0);
                                    } else {
                                        if(!isOtherPointPresent(curPoint, currentDay)) {
                                            nextPointIndex = index + 1;
                                            track.get(nextPointIndex).setBeginSection(1);
                                        }
                                    }
                                }
                                // The break right after the removal ends the for-each at once,
                                // which keeps the ArrayList iterator from throwing on the modified
                                // list.
                                track.remove(curPoint);
                                break;
                            }
                            index++;
                        }
                    }

                    if (needDelAssig) {
                        // Queues the assigned points and removes them backwards, the same way
                        // deletePoints does.
                        if (assignedPoints != null) this.assignedPoints.addAll(assignedPoints);

                        //Deleting assigned points from track
                        for (int i = track.size() - 1; i >= 0; i--) {
                            TravelPoint curPoint = track.get(i);
                            if (assignedPoints != null && assignedPoints.size() != 0) {
                                for (TravelPoint point_ : assignedPoints) {
                                    if (curPoint.getId() == point_.getId()) {
                                        track.remove(i);
                                    }
                                }
                            }
                        }
                    }
                }

                HashMap<Integer, ArrayList<TravelPoint>> tracksList = tracksListData.getValue();
                tracksList.put(currentDay, track);
                tracksListData.postValue(tracksList);

                trackChanged.postValue(true);

                Logger.v(Tag, "Points was deleted. Track size is " + (track != null ? track.size() : "null"), true);
            });
            thread.start();
        }

    }

    /**
     * Method for checking currentTravel modify by user
     *
     * @return Return true if points was modify by user
     */
    public boolean isTrackChanged() {
        // Reads the current value. A postValue from a worker becomes visible only after the main
        // thread has dispatched it, so right after an edit starts this can still return false.
        return trackChanged.getValue();
    }

    public void drawDeletedPath(final MapView mapView, int travelId, int trackColor, int currentDay) {
        // Removes the previous temporary overlays synchronously, before the worker starts, so this
        // must be called on the main thread that owns the MapView.
        clearTempPaths(mapView);

        Thread thread = new Thread(() -> {
            List<Overlay> result = new ArrayList<>();
            List<Overlay> resultMarkers = new ArrayList<>();

            // Draws the currently selected path in the given colour. Sections are split only when
            // the travel's joinParts is 0, and only type 0 points become vertices. Only the final
            // polyline gets the id temp_for_delete.
            List<TravelPoint> deletedPath = getPathPoints(currentDay);

            if (travelManager != null && deletedPath != null && deletedPath.size() != 0) {
                Travel travel = travelManager.getTravelById(travelId);
                int color = trackColor;

                List<GeoPoint> points = new ArrayList<>();
                Polyline poly = new Polyline();

                travelManager.getTodayById(travelId);

                Logger.v(Tag, "Draw temp path. Points count is " + deletedPath.size(), false);

                for (TravelPoint point : deletedPath) {
                    final GeoPoint pt = new GeoPoint(point.getLatitude(), point.getLongitude());

                    if (travel != null && travel.getJoinParts() == 0) {
                        if (point.getBeginSection() == 1) {
                            poly.setPoints(points);
                            poly.setColor(color);
                            poly.setWidth(preferences.getInt("track_width", Math.round(poly.getWidth())));
                            result.add(poly);

                            poly = new Polyline();
                            points = new ArrayList<>();
                        }
                    }

                    if (point.getPointType() == 0) {
                        points.add(pt);
                    }
                }

                poly.setPoints(points);
                poly.setId("temp_for_delete");
                poly.setColor(color);
                poly.setWidth(preferences.getInt("track_width", Math.round(poly.getWidth())));
                result.add(poly);
            }

            result.addAll(resultMarkers);
            // Posts an empty list when there is no TravelManager or the selection yields no
            // points.
            temPathData.postValue(result);
        });

        thread.start();
    }

    public void clearTempPaths(MapView mapView) {
        if (mapView != null) {
            // Iterates over a copy of the overlay list, so removals during the loop do not disturb
            // the iteration. Polylines and markers whose id contains temp_for_delete are removed.
            for (Overlay overlay : new ArrayList<>(mapView.getOverlays())) {
                if (overlay instanceof Polyline) {
                    Polyline poly = (Polyline) overlay;
                    if (poly.getId() != null && poly.getId().contains("temp_for_delete")) {
                        mapView.getOverlays().remove(overlay);
                    }
                }

                if (overlay instanceof Marker) {
                    Marker marker = (Marker) overlay;
                    if (marker.getId() != null && marker.getId().contains("temp_for_delete")) {
                        mapView.getOverlays().remove(overlay);
                    }
                }
            }
        }
    }

    public int getPointIdFromMarker(Marker marker) {
        // Returns 0 when the title is null or not an integer, since Integer.parseInt throws
        // NumberFormatException in both cases; callers treat 0 as no id.
        int result = 0;
        try {
            result = Integer.parseInt(marker.getTitle());
        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        }

        return result;
    }

    public void redrawSelectedMarkers(MapView mapView, int trackColor, String serialNumber) {
        // Recolours every marker on the map. With exactly two selected markers, their ids form a
        // range, ordered so that either selection order works. Arrow markers inside the range get
        // the highlight colour and grow from size 16 to 22, and the text marker is redrawn with
        // serialNumber in the highlight colour. Example: selected ids 140 and 120 become 120 to
        // 140, so marker 130 is highlighted and marker 150 is not.
        if (mapView != null) {
            for (Overlay overlay : mapView.getOverlays()) {
                if (overlay instanceof Marker) {
                    Marker marker = (Marker) overlay;
                    int idMarker = getPointIdFromMarker(marker);
                    int id1Marker = 0;
                    int id2Marker = 0;

                    if (selectedMarkers.size() == 2) id1Marker = getPointIdFromMarker(selectedMarkers.get(0));
                    if (selectedMarkers.size() == 2) id2Marker = getPointIdFromMarker(selectedMarkers.get(1));

                    if (id1Marker > id2Marker) {
                        int temp = id1Marker;
                        id1Marker = id2Marker;
                        id2Marker = temp;
                    }

                    // Any id of 0, from a missing selection or an unparsed title, turns
                    // highlighting off and restores the normal colour. A trackColor of -1 falls
                    // back to the first entry of colors.
                    if (id1Marker != 0 && id2Marker != 0 && idMarker != 0) {
                        if (idMarker >= id1Marker && idMarker <= id2Marker) {
                            if (marker.getId() != null && marker.getId().contains("start_marker_")) {
                                marker.setIcon(new MapFragment.TextDrawable(context.getResources(), serialNumber, Color.parseColor("#004ba0"), 34));
                            } else {
                                marker.setIcon(new MapFragment.MarkerDrawable(context, context.getResources(), Color.parseColor("#004ba0"), 22));
                            }
                        } else {
                            if (!marker.getId().contains("start_marker_")) {
                                marker.setIcon(new MapFragment.MarkerDrawable(context, context.getResources(), trackColor != -1 ? trackColor : getColors().get(0), 16));
                            } else {
                                marker.setIcon(new MapFragment.TextDrawable(context.getResources(), serialNumber, trackColor != -1 ? trackColor : getColors().get(0), 34));
                            }
                        }
                    } else {
                        if (!marker.getId().contains("start_marker_")) {
                            marker.setIcon(new MapFragment.MarkerDrawable(context, context.getResources(), trackColor != -1 ? trackColor : getColors().get(0), 16));
                        } else {
                            marker.setIcon(new MapFragment.TextDrawable(context.getResources(), serialNumber, trackColor != -1 ? trackColor : getColors().get(0), 34));
                        }
                    }
                }
            }
        }
    }

    public BoundingBox getBoundingBox() {
        // Returns the single instance that is updated in place, so a caller holding it sees later
        // recalculations.
        return boundingBox;
    }

    public int getCurrentMapType() {
        return currentMapType;
    }

    public String getMapFolder() {
        return mapFolder;
    }

    public String getMapsForgeFolder() {
        return mapsForgeFolder;
    }

    public void setCurrentMapType(int currentMapType) {
        this.currentMapType = currentMapType;
    }

    public void setMapFolder(String mapFolder) {
        this.mapFolder = mapFolder;
    }

    public void setMapsForgeFolder(String mapsForgeFolder) {
        this.mapsForgeFolder = mapsForgeFolder;
    }

    public MutableLiveData<Marker> getMarkerClickedData() {
        return markerClickedData;
    }

    public int getOldMapLayer() {
        return oldMapLayer;
    }

    public MutableLiveData<List<Overlay>> getPathsData() {
        return pathsData;
    }

    public MutableLiveData<Integer> getSaveTrackResult() {
        return saveTrackResult;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public Marker getSelectedMarker() {
        return selectedMarker;
    }

    public ArrayList<Marker> getSelectedMarkers() {
        // Returns the live list, not a copy; the screen adds and removes markers here, and the
        // path methods read it.
        return selectedMarkers;
    }

    public MutableLiveData<Boolean> getTaskRunning() {
        return taskRunning;
    }

    public MutableLiveData<List<Overlay>> getTempPathData() {
        return temPathData;
    }

    public MutableLiveData<Boolean> getTrackChanged() {
        return trackChanged;
    }

    public MutableLiveData<HashMap<Integer, ArrayList<TravelPoint>>> getTracksListData() {
        // The map inside is the one the worker threads edit in place.
        return tracksListData;
    }

    public TravelManager getTravelManager() {
        return travelManager;
    }

    public boolean isTrackSendedOnServer() {
        // Meaningful only after loadPoint's worker has run calcBoundingBox.
        return trackSendedOnServer;
    }

    public void setOldMapLayer(int oldMapLayer) {
        this.oldMapLayer = oldMapLayer;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setSelectedMarker(Marker selectedMarker) {
        this.selectedMarker = selectedMarker;
    }
}
