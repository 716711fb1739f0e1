/*
 * Stores travels and their points on the phone and keeps them in step with the server. Travel rows
 * sit in the shared app database, and each travel's points, info totals and per-day boxes sit in
 * its own travel.db, which every call opens and closes under the static DB_LOCK. After any change
 * to the rows, invalidate() rebuilds the static travel list and current travel, so every instance
 * reads the same stored state. Recording runs writePoint, then pointsCache, then writeCacheToDB,
 * and updates the two odometers published as LiveData. Server requests run on a shared thread pool
 * and report back to listener interfaces through mainHandler; photo helpers scale, convert and
 * copy EXIF data for point images.
 */
package com.app.LiveGPSTracker.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.documentfile.provider.DocumentFile;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.socials.linkclasses.SocialLink;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.MultipartUtility;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polygon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's data layer: travels (trips), their days ("child code", 1-based), track points and
 * time/text/photo points, the current travel, premodes, odometers, and the calls to the maker's server.
 *
 * Storage
 * - The travel list is lgtabase.table_trips (created by App_Application); the columns the Travel needs
 *   beyond trip_siteid/trip_name/trip_premode/trip_send_type are added here. Travel id = _id.
 * - Each travel has a folder prefs_app_folder/Trips/travel_ID (as StatFragment shows it) with travel.db
 *   (points, info, days_index), ToSend/ (resized photos to send), Photo/ (the travel's photo album) and Log/.
 * - The current travel is the row with trip_is_current = TRIP_CURRENT; a Gson copy of it is kept in the
 *   preference "current_travel" (read before the instance exists, getCurrentTravelLog); whether it is
 *   being recorded is the preference "travel_started".
 * - Track points are buffered in memory (writePoint) and written by writeCacheToDB, when the buffer is
 *   full, or at once for time/text/photo points.
 *
 * Units, where the callers disagree (majority followed):
 * - Travel.created/finished are unix seconds: 10 read sites read them as seconds, while 5 of 6 setters
 *   pass System.currentTimeMillis(); setCreated/setFinished therefore take a value above 1e11 as ms.
 * - TravelPoint.getId() is an int (the local row id), TravelPoint.unixtime is in seconds, utc in hours.
 * - Point types: 0 track, 1 time point, 2 text/icon point, 3 photo point.
 *
 * Server (form POSTs through HttpTools, username + passmd = MD5(pref_lgt_passwd)):
 * - {api}/trip_app_list.php act=list | get(id) -> JSON array of LoadTravel, or [{"result":"100x"}];
 *   act=add -> new site id (> 100) or a code; act=update | finish(finished) -> 0 or a code;
 *   act=track(id) -> JSON array of points; act=bbox(id, bbox) -> 0 or a code.
 *   Codes: 2 name exists, 4 closed on server, 5/6 deleted on server / other account, 7 no access.
 *   Reported per travel to OnAddTravelListener as {old site id: code}: -1 not signed in,
 *   1 nothing to do on the server (travel not synced), 3 no answer (to be synced later).
 * - {main}/uplgtdata.php id, mode (append|replace), day, data = JSON array of points -> 1000 OK,
 *   1007 travel deleted on server, 1013 travel changed on server; -2 here = no answer, 0 = nothing to send.
 * - {api}/phpb/lgtpoint.php act=setpoint|getpoint|delpoint, travel (site id), id (point site id), point
 *   fields, multipart "photo" -> [{"result":"1000","id":..., point fields, "photo": url}].
 * Point fields: lat, lng, alt, speed, azimuth, utime, dt ("yyyy-MM-dd HH:mm:ss"), utc, battery, accuracy,
 * hdop, sat, day, begin, type, icon, name, desc.
 */
public class TravelManager {

    /**
     * Value of trip_is_current for the current row. insertTravel and saveTravel clear it on the
     * other rows before writing one that has it. If several rows still carry it, invalidate keeps
     * the last match in its newest-first list, which is the lowest id.
     */
    public static final int TRIP_CURRENT = 1;
    /** Highest day number of a travel (TravelParamsActivity refuses to make a travel current past it) */
    static final int DAY_LIMIT = 31;
    /**
     * Server success code. Also the fixed return value of updateLocalTrack, so
     * updateTrackOnServer's callers can test local and remote results the same way.
     */
    static final int SEND_OK = 1000;
    /**
     * Result when no answer came: uploadTrack and resendPoint return it as a number, updatePoint
     * as the string "-2", and getServerAnswer turns it into a message.
     */
    static final int NO_ANSWER = -2;

    private static final String TRIPS_TABLE = "table_trips";
    private static final String TRAVEL_DB = "travel.db";
    private static final String PREF_CURRENT = "current_travel";
    private static final String PREF_STARTED = "travel_started";
    private static final String PREF_LOCAL_ODOMETER = "local_odometer";
    private static final String PREF_LAST_SENDED = "last_sended_points";
    /**
     * writePoint writes the buffer out once it holds this many points. A time, text or photo point
     * is written at once whatever the count.
     */
    private static final int CACHE_SIZE = 20;
    /**
     * Longest side, in pixels, of the thumbnails that bitmapToString makes.
     */
    private static final int THUMBNAIL_SIZE = 256;
    /** the order travels are sent in: oldest first, so the server's ids follow the travels' order */
    private static final Comparator<Travel> OLDEST_FIRST = Comparator.comparingInt(t -> t.id);

    /**
     * Static, so managers on different threads (the app's and a service's) serialise both the
     * shared database and every travel.db. Java monitors are reentrant, so a method holding the
     * lock can call openTravelDb or updateTrip, which take it again.
     */
    private static final Object DB_LOCK = new Object();
    /**
     * Static pool shared by every instance, created lazily in getExecutorService.
     */
    private static ExecutorService executorService;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Every listener callback of the asynchronous methods goes through this handler, so listeners
     * run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Prefix of this instance's log lines; setTag replaces it.
     */
    private String Tag = "TravelManager";

    // one list for every instance: what SendTravelService's own manager writes is what the app's manager reads
    private static volatile ArrayList<Travel> travels;
    /**
     * Replaced only by invalidate, which sets it together with the travel list.
     */
    private static volatile Travel currentTravel;
    /**
     * Per-instance buffer of points not yet in travel.db. Its monitor also guards lastTrackPoint
     * and the odometer sums updated in writePoint.
     */
    private final ArrayList<TravelPoint> pointsCache = new ArrayList<>();
    /**
     * Previous track point of this recording. The next track point's distance and time are
     * measured from it. Set to null when the current travel changes or a new recording starts, so
     * the first point after that adds nothing.
     */
    private TravelPoint lastTrackPoint;
    private final ArrayList<OnAddTravelListener> addTravelListeners = new ArrayList<>();
    private OnTravelDaysOverflowListener daysOverflowListener;
    private Location photoPointLocation;
    private String postImageFile;
    private ArrayList<SocialLink> socialLinksList;
    /**
     * Checked per row by queryPoints when cancellable; another thread sets it through
     * setTrackLoadCancel.
     */
    private volatile boolean trackLoadCancel;
    private final MutableLiveData<OdometerData> travelOdometers = new MutableLiveData<>();
    private final MutableLiveData<OdometerData> localTravelOdometers = new MutableLiveData<>();
    /**
     * Total distance and time of the current travel. invalidate seeds it from the info table,
     * writePoint adds each segment, and writeCacheToDB and writeTravelInfo store or overwrite it.
     */
    private OdometerData travelOdometer;
    /**
     * Distance and time since the recording started (startTravel, resetLocalTime). It is kept
     * across restarts as JSON in PREF_LOCAL_ODOMETER.
     */
    private OdometerData localOdometer;
    /**
     * 0 when the Trips folder exists or could be made, 1 otherwise; set by the constructor and by
     * initTravelData.
     */
    private int result;

    /**
     * Order matters here: the missing columns are added before invalidate reads the rows, and the
     * local odometer is loaded before invalidate compares its travel id with the current travel.
     */
    public TravelManager(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Must run before invalidate(). readTravels reads every added column with
        // getColumnIndexOrThrow, which throws for a column the table lacks.
        addTripColumns();
        result = new File(getTripsPath()).exists() || new File(getTripsPath()).mkdirs() ? 0 : 1;
        // Gson returns null for the empty default, so a first run starts with no local odometer;
        // invalidate then starts one at zero for the current travel.
        localOdometer = new Gson().fromJson(preferences.getString(PREF_LOCAL_ODOMETER, ""), OdometerData.class);
        invalidate();
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public int getResult() {
        return result;
    }

    public ExecutorService getExecutorService() {
        // Locks on the class because the pool field is static, so two instances never create two
        // pools.
        synchronized (TravelManager.class) {
            if (executorService == null)
                executorService = Executors.newCachedThreadPool();
            return executorService;
        }
    }

    // ------------------------------------------------------------------ paths

    private String getTripsPath() {
        return getTripsPath(context);
    }

    /**
     * Static so getCurrentTravelLog and getPhotoAlbumPath work without an instance. With
     * prefs_app_folder unset the result is just "/Trips".
     */
    private static String getTripsPath(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("prefs_app_folder", "") + "/Trips";
    }

    public String getTravelPath(int id) {
        return getTripsPath() + "/travel_" + id;
    }

    /**
     * With no current travel this is the Trips folder itself.
     */
    public String getCurrentTravelPath() {
        Travel travel = getCurrentTravel();
        return travel == null ? getTripsPath() : getTravelPath(travel.getId());
    }

    /**
     * Reads the Gson copy that invalidate writes to PREF_CURRENT, so it needs no manager. An empty
     * preference parses to null and gives "".
     */
    public static String getCurrentTravelLog(Context context) {
        Travel travel = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_CURRENT, ""), Travel.class);
        if (travel == null)
            return "";
        return getTripsPath(context) + "/travel_" + travel.getId() + "/Log";
    }

    /**
     * With a null travel this gives Trips/Photo.
     */
    public static String getPhotoAlbumPath(Context context, Travel travel) {
        return getTripsPath(context) + (travel == null ? "" : "/travel_" + travel.getId()) + "/Photo";
    }

    public File getImageFile(Travel travel, TravelPoint point) {
        return getImageFile(travel, point.getImageFile());
    }

    /** The image of a point: an absolute path, or a file name in the travel's album or ToSend folder */
    public File getImageFile(Travel travel, String imageFile) {
        // Returns null when there is no name or no travel.
        if (imageFile == null || imageFile.isEmpty() || travel == null)
            return null;
        // A path with a slash is used as it is if the file exists. Otherwise only its file name is
        // kept and searched first in the album, then in ToSend.
        if (imageFile.contains("/")) {
            File file = new File(imageFile);
            if (file.exists())
                return file;
            imageFile = file.getName();
        }
        File file = new File(getPhotoAlbumPath(context, travel), imageFile);
        // The ToSend file is returned whether or not it exists, so callers check exists()
        // themselves.
        if (!file.exists())
            file = new File(getTravelPath(travel.getId()) + "/ToSend", imageFile);
        return file;
    }

    private File getTravelDbFile(int id) {
        return new File(getTravelPath(id), TRAVEL_DB);
    }

    // ------------------------------------------------------------------ storage

    private static final String[][] TRIP_COLUMNS = {
            {"trip_switch_premode", "integer"}, {"trip_send_interval", "integer"}, {"trip_access_mode", "integer"},
            {"trip_comment_mode", "integer"}, {"trip_send_comment", "integer"}, {"trip_chat_code", "integer"},
            {"trip_view_mode", "integer"}, {"trip_active", "integer"}, {"trip_is_current", "integer"},
            {"trip_join_parts", "integer"}, {"trip_created", "integer"}, {"trip_finished", "integer"},
            {"trip_bbox", "text"}, {"trip_data_present", "integer"}, {"trip_no_send_data", "integer"}};

    private void addTripColumns() {
        synchronized (DB_LOCK) {
            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
            try {
                ArrayList<String> present = new ArrayList<>();
                Cursor cursor = db.rawQuery("PRAGMA table_info(" + TRIPS_TABLE + ")", null);
                while (cursor.moveToNext())
                    present.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                cursor.close();
                for (String[] column : TRIP_COLUMNS) {
                    if (!present.contains(column[0]))
                        db.execSQL("ALTER TABLE " + TRIPS_TABLE + " ADD COLUMN " + column[0] + " " + column[1]
                                + " default " + (column[1].equals("text") ? "''" : "0"));
                }
            } finally {
                SQL_DataBaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Makes the travel folder and file when they are missing and re-runs the three CREATE TABLE IF
     * NOT EXISTS on every open, so any travel.db this returns has its tables. The caller must
     * close it, and every caller here does so inside DB_LOCK.
     */
    private SQLiteDatabase openTravelDb(int id) {
        File file = getTravelDbFile(id);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        // send_id 0 marks a point not yet sent and anything else a sent one. site_id is the
        // server's id of a time, text or photo point.
        db.execSQL("CREATE TABLE IF NOT EXISTS points (_id integer primary key autoincrement, site_id integer, "
                + "send_id integer, child_code integer, begin_section integer, lat real, lon real, alt real, "
                + "azimuth integer, speed real, accuracy real, hdop real, charge integer, sat_count integer, "
                + "utc integer, unixtime integer, mdate text, mtime text, point_type integer, image_file text, "
                + "icon integer, name text, descr text, thumbnail blob)");
        // Meant to hold one row of totals; writeInfo updates it or inserts it when the table is
        // empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS info (updated integer default 0, distance integer default 0, time integer default 0, "
                + "send_count integer default 0)");
        // Cache of each day's box and time span. Rows are deleted whenever a day's points change,
        // and getDayBox rebuilds them on demand.
        db.execSQL("CREATE TABLE IF NOT EXISTS days_index (child_code integer primary key, min_lat real, max_lat real, "
                + "min_lon real, max_lon real, first_time integer, last_time integer)");
        return db;
    }

    /** The app data of the travels is there: the Trips folder, and the database of the current travel */
    public boolean isMainDbPresent() {
        // Reads the static field once, so the null test and the use see the same travel.
        Travel travel = currentTravel;
        return new File(getTripsPath()).exists() && (travel == null || getTravelDbFile(travel.getId()).exists());
    }

    /** Makes the Trips folder and the folder and database of every travel that lacks them */
    public void initTravelData() {
        // Same folder check as the constructor, repeated so a changed prefs_app_folder takes
        // effect.
        result = new File(getTripsPath()).exists() || new File(getTripsPath()).mkdirs() ? 0 : 1;
        synchronized (DB_LOCK) {
            // Reads the rows from storage rather than the cached list. Opening and closing a
            // travel.db is enough to create the file with its tables.
            for (Travel travel : readTravels()) {
                if (!getTravelDbFile(travel.getId()).exists())
                    openTravelDb(travel.getId()).close();
            }
        }
        Logger.v(Tag, "Travel data initialised in " + getTripsPath() + ", result " + result, true);
    }

    /**
     * Builds fresh Travel objects, newest first. The 0/1 integer columns become the two booleans.
     * The shared database stays open only while DB_LOCK is held.
     */
    private ArrayList<Travel> readTravels() {
        ArrayList<Travel> list = new ArrayList<>();
        synchronized (DB_LOCK) {
            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
            try {
                Cursor c = db.rawQuery("SELECT * FROM " + TRIPS_TABLE + " ORDER BY _id DESC", null);
                while (c.moveToNext()) {
                    Travel t = new Travel();
                    t.id = c.getInt(c.getColumnIndexOrThrow("_id"));
                    t.siteId = c.getInt(c.getColumnIndexOrThrow("trip_siteid"));
                    t.travelName = c.getString(c.getColumnIndexOrThrow("trip_name"));
                    t.preMode = c.getInt(c.getColumnIndexOrThrow("trip_premode"));
                    t.sendType = c.getInt(c.getColumnIndexOrThrow("trip_send_type"));
                    t.switchPremode = c.getInt(c.getColumnIndexOrThrow("trip_switch_premode"));
                    t.sendInterval = c.getInt(c.getColumnIndexOrThrow("trip_send_interval"));
                    t.accessMode = c.getInt(c.getColumnIndexOrThrow("trip_access_mode"));
                    t.commentMode = c.getInt(c.getColumnIndexOrThrow("trip_comment_mode"));
                    t.sendComment = c.getInt(c.getColumnIndexOrThrow("trip_send_comment"));
                    t.chatCode = c.getInt(c.getColumnIndexOrThrow("trip_chat_code"));
                    t.viewMode = c.getInt(c.getColumnIndexOrThrow("trip_view_mode"));
                    t.active = c.getInt(c.getColumnIndexOrThrow("trip_active"));
                    t.isCurrent = c.getInt(c.getColumnIndexOrThrow("trip_is_current"));
                    t.joinParts = c.getInt(c.getColumnIndexOrThrow("trip_join_parts"));
                    t.created = c.getLong(c.getColumnIndexOrThrow("trip_created"));
                    t.finished = c.getLong(c.getColumnIndexOrThrow("trip_finished"));
                    t.boundingBox = c.getString(c.getColumnIndexOrThrow("trip_bbox"));
                    t.dataPresent = c.getInt(c.getColumnIndexOrThrow("trip_data_present")) != 0;
                    t.noSendData = c.getInt(c.getColumnIndexOrThrow("trip_no_send_data")) != 0;
                    list.add(t);
                }
                c.close();
            } finally {
                SQL_DataBaseManager.getInstance().closeDatabase();
            }
        }
        return list;
    }

    /**
     * Null name and box are stored as "". The row id is not part of the values, so the same set
     * serves insert and update.
     */
    private static ContentValues tripValues(Travel t) {
        ContentValues v = new ContentValues();
        v.put("trip_siteid", t.siteId);
        v.put("trip_name", t.travelName == null ? "" : t.travelName);
        v.put("trip_premode", t.preMode);
        v.put("trip_send_type", t.sendType);
        v.put("trip_switch_premode", t.switchPremode);
        v.put("trip_send_interval", t.sendInterval);
        v.put("trip_access_mode", t.accessMode);
        v.put("trip_comment_mode", t.commentMode);
        v.put("trip_send_comment", t.sendComment);
        v.put("trip_chat_code", t.chatCode);
        v.put("trip_view_mode", t.viewMode);
        v.put("trip_active", t.active);
        v.put("trip_is_current", t.isCurrent);
        v.put("trip_join_parts", t.joinParts);
        v.put("trip_created", t.created);
        v.put("trip_finished", t.finished);
        v.put("trip_bbox", t.boundingBox == null ? "" : t.boundingBox);
        v.put("trip_data_present", t.dataPresent ? 1 : 0);
        v.put("trip_no_send_data", t.noSendData ? 1 : 0);
        return v;
    }

    /** Inserts a new travel row (the id of the object is set) and makes its folder and database */
    private void insertTravel(Travel travel) {
        if (travel.created == 0)
            travel.created = System.currentTimeMillis() / 1000;
        synchronized (DB_LOCK) {
            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
            try {
                if (travel.isCurrent == TRIP_CURRENT)
                    db.execSQL("UPDATE " + TRIPS_TABLE + " SET trip_is_current = 0");
                // SQLiteDatabase.insert returns the new row id, or -1 when no row was written;
                // either becomes the travel's id.
                travel.id = (int) db.insert(TRIPS_TABLE, null, tripValues(travel));
            } finally {
                SQL_DataBaseManager.getInstance().closeDatabase();
            }
            openTravelDb(travel.id).close();
        }
        Logger.v(Tag, "Travel " + travel.travelName + " added with id " + travel.id, true);
    }

    /**
     * withSiteId false leaves the stored trip_siteid alone, so a site id that setSiteIdLocal wrote
     * meanwhile is not replaced by the object's older value.
     */
    private void saveTravel(Travel travel, boolean withSiteId) {
        synchronized (DB_LOCK) {
            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
            try {
                if (travel.isCurrent == TRIP_CURRENT)
                    db.execSQL("UPDATE " + TRIPS_TABLE + " SET trip_is_current = 0 WHERE _id <> " + travel.id);
                ContentValues values = tripValues(travel);
                if (!withSiteId)
                    values.remove("trip_siteid");
                db.update(TRIPS_TABLE, values, "_id = " + travel.id, null);
            } finally {
                SQL_DataBaseManager.getInstance().closeDatabase();
            }
        }
    }

    /** Writes only the given columns of a travel row */
    private void updateTrip(int id, ContentValues values) {
        synchronized (DB_LOCK) {
            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
            try {
                db.update(TRIPS_TABLE, values, "_id = " + id, null);
            } finally {
                SQL_DataBaseManager.getInstance().closeDatabase();
            }
        }
    }

    private void setSiteIdLocal(int id, int siteId) {
        ContentValues values = new ContentValues();
        values.put("trip_siteid", siteId);
        updateTrip(id, values);
    }

    /**
     * Writes only trip_data_present and trip_no_send_data as 0/1.
     */
    private void setDataFlags(Travel travel) {
        ContentValues values = new ContentValues();
        values.put("trip_data_present", travel.dataPresent ? 1 : 0);
        values.put("trip_no_send_data", travel.noSendData ? 1 : 0);
        updateTrip(travel.id, values);
    }

    /**
     * Dates are written as they are, in seconds; no conversion happens here.
     */
    private void setDates(Travel travel) {
        ContentValues values = new ContentValues();
        values.put("trip_created", travel.created);
        values.put("trip_finished", travel.finished);
        updateTrip(travel.id, values);
    }

    /** Reloads the travel list and the current travel from storage */
    public void invalidate() {
        // Every instance shares the list it builds. The loop keeps the last current row it meets.
        ArrayList<Travel> list = readTravels();
        Travel current = null;
        for (Travel t : list)
            if (t.isCurrent == TRIP_CURRENT)
                current = t;
        // Remembered before the swap, so the odometer is re-seeded only when the current travel
        // changes.
        int oldId = currentTravel == null ? -1 : currentTravel.id;
        travels = list;
        currentTravel = current;
        // Keeps the Gson copy that static readers such as getCurrentTravelLog use; "" when there
        // is no current travel.
        preferences.edit().putString(PREF_CURRENT, current == null ? "" : new Gson().toJson(current)).apply();
        if (current == null) {
            travelOdometer = null;
        } else if (current.id != oldId || travelOdometer == null) {
            TravelStatInfo info = getTravelInfoById(current.id);
            travelOdometer = new OdometerData(current.id, info.distanceWay, info.timeWay);
            synchronized (pointsCache) {
                lastTrackPoint = null;
            }
            travelOdometers.postValue(travelOdometer);
        }
        // today's odometer belongs to the current travel: none yet, or another current travel, starts it at 0
        if (current != null && (localOdometer == null || localOdometer.travelId != current.id))
            resetLocalTime();
        else if (localOdometer != null)
            localTravelOdometers.postValue(localOdometer);
    }

    public ArrayList<Travel> getTravelsList() {
        // Loads on first use. The returned list is a copy, but its Travel objects are the cached
        // ones, so changes to them are seen by every instance until the next invalidate.
        if (travels == null)
            invalidate();
        return new ArrayList<>(travels);
    }

    public int getTravelsCount() {
        return getTravelsList().size();
    }

    public Travel getCurrentTravel() {
        return currentTravel;
    }

    /**
     * Searches the cached list and returns the cached object itself.
     */
    public Travel getTravelById(int id) {
        for (Travel t : getTravelsList())
            if (t.id == id)
                return t;
        return null;
    }

    /**
     * Reads storage rather than the cache, so it finds rows added moments ago by another instance
     * or thread.
     */
    private Travel getTravelBySiteId(int siteId) {
        for (Travel t : readTravels())
            if (t.siteId == siteId)
                return t;
        return null;
    }

    /**
     * Exact, case-sensitive comparison against every other travel; a null name never matches.
     */
    public boolean isTravelNameExist(Travel travel) {
        for (Travel t : getTravelsList())
            if (t.id != travel.id && t.travelName != null && t.travelName.equals(travel.travelName))
                return true;
        return false;
    }

    /** A new local site id for a travel not (yet) on the server: below every site id in use, and below 0 */
    public int getLastSiteId() {
        // Starts at 0 so the result is always below 0. Site ids {1200, -1, -3} give min -3, so the
        // result is -4; with no negative id the result is -1.
        int min = 0;
        for (Travel t : readTravels())
            min = Math.min(min, t.siteId);
        return min - 1;
    }

    /** Adds a new travel as the current one */
    public void addLocalTravel(Travel travel) {
        // Unlike addTravel this makes the travel current and sends nothing to the server.
        travel.isCurrent = TRIP_CURRENT;
        insertTravel(travel);
        invalidate();
    }

    public void updateLocalTravel(Travel travel, boolean withSiteId) {
        saveTravel(travel, withSiteId);
        invalidate();
    }

    /**
     * Writes only the two flags, then copies them into the cached object, so the cache matches
     * without a full invalidate.
     */
    public void setTravelDataPresent(Travel travel) {
        setDataFlags(travel);
        Travel cached = getTravelById(travel.id);
        if (cached != null) {
            cached.dataPresent = travel.dataPresent;
            cached.noSendData = travel.noSendData;
        }
    }

    /**
     * Runs on the pool; onComplete, if given, is posted to the main thread.
     */
    public void setTravelDataPresent(Travel travel, Runnable onComplete) {
        getExecutorService().execute(() -> {
            setTravelDataPresent(travel);
            if (onComplete != null)
                mainHandler.post(onComplete);
        });
    }

    /** Sets the created (when from != 0) and finished dates of a travel, given in ms */
    public void setTravelDate(long from, long to, int travelId) {
        // A travel missing from the cache is ignored. Example: from = 5,000 ms is stored as 5 s,
        // and to = 0 stores a finished date of 0.
        Travel travel = getTravelById(travelId);
        if (travel == null)
            return;
        if (from != 0)
            travel.created = from / 1000;
        travel.finished = to / 1000;
        setDates(travel);
    }

    /** Deletes local travels; with deleteFiles their folders (database, photos, logs) go too */
    public boolean deleteNotSyncedTravels(ArrayList<Travel> list, boolean deleteFiles) {
        // ok becomes false when any delete does not remove exactly one row. Folders are deleted
        // whatever the row result, and the cache is reloaded at the end.
        boolean ok = true;
        synchronized (DB_LOCK) {
            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
            try {
                for (Travel travel : list) {
                    ok &= db.delete(TRIPS_TABLE, "_id = " + travel.id, null) == 1;
                    if (deleteFiles)
                        deleteFolder(new File(getTravelPath(travel.id)));
                    Logger.v(Tag, "Travel " + travel.id + " deleted locally", true);
                }
            } finally {
                SQL_DataBaseManager.getInstance().closeDatabase();
            }
        }
        invalidate();
        return ok;
    }

    /**
     * Depth first: the contents go before the folder. For a plain file listFiles returns null, so
     * the file is just deleted.
     */
    private static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null)
            for (File f : files)
                deleteFolder(f);
        folder.delete();
    }

    // ------------------------------------------------------------------ points

    private static ContentValues pointValues(TravelPoint p) {
        // The local _id is left out, so an insert gets a new autoincrement id and an update keeps
        // the old one.
        ContentValues v = new ContentValues();
        v.put("site_id", p.siteid);
        v.put("send_id", p.sendId);
        v.put("child_code", p.childCode);
        v.put("begin_section", p.beginSection);
        v.put("lat", p.latitude);
        v.put("lon", p.longitude);
        v.put("alt", p.altitude);
        v.put("azimuth", p.azimuth);
        v.put("speed", p.speed);
        v.put("accuracy", p.accuracy);
        v.put("hdop", p.hdop);
        v.put("charge", p.charge);
        v.put("sat_count", p.satCount);
        v.put("utc", p.utc);
        v.put("unixtime", p.unixtime);
        v.put("mdate", p.mDate);
        v.put("mtime", p.mTime);
        v.put("point_type", p.pointType);
        v.put("image_file", p.imageFile);
        v.put("icon", p.iconPoint);
        v.put("name", p.namePoint);
        v.put("descr", p.descPoint);
        v.put("thumbnail", p.thumbnail);
        return v;
    }

    /**
     * Maps one row back to a point, reading every column by name.
     */
    private static TravelPoint readPoint(Cursor c) {
        TravelPoint p = new TravelPoint();
        p.id = c.getInt(c.getColumnIndexOrThrow("_id"));
        p.siteid = c.getInt(c.getColumnIndexOrThrow("site_id"));
        p.sendId = c.getInt(c.getColumnIndexOrThrow("send_id"));
        p.childCode = c.getInt(c.getColumnIndexOrThrow("child_code"));
        p.beginSection = c.getInt(c.getColumnIndexOrThrow("begin_section"));
        p.latitude = c.getDouble(c.getColumnIndexOrThrow("lat"));
        p.longitude = c.getDouble(c.getColumnIndexOrThrow("lon"));
        p.altitude = c.getDouble(c.getColumnIndexOrThrow("alt"));
        p.azimuth = c.getInt(c.getColumnIndexOrThrow("azimuth"));
        p.speed = c.getDouble(c.getColumnIndexOrThrow("speed"));
        p.accuracy = c.getFloat(c.getColumnIndexOrThrow("accuracy"));
        p.hdop = c.getFloat(c.getColumnIndexOrThrow("hdop"));
        p.charge = c.getInt(c.getColumnIndexOrThrow("charge"));
        p.satCount = c.getInt(c.getColumnIndexOrThrow("sat_count"));
        p.utc = c.getInt(c.getColumnIndexOrThrow("utc"));
        p.unixtime = c.getLong(c.getColumnIndexOrThrow("unixtime"));
        p.mDate = c.getString(c.getColumnIndexOrThrow("mdate"));
        p.mTime = c.getString(c.getColumnIndexOrThrow("mtime"));
        p.pointType = c.getInt(c.getColumnIndexOrThrow("point_type"));
        p.imageFile = c.getString(c.getColumnIndexOrThrow("image_file"));
        p.iconPoint = c.getInt(c.getColumnIndexOrThrow("icon"));
        p.namePoint = c.getString(c.getColumnIndexOrThrow("name"));
        p.descPoint = c.getString(c.getColumnIndexOrThrow("descr"));
        p.thumbnail = c.getBlob(c.getColumnIndexOrThrow("thumbnail"));
        return p;
    }

    private ArrayList<TravelPoint> queryPoints(int travelId, String where) {
        return queryPoints(travelId, where, false);
    }

    /**
     * Returns an empty list without touching a missing travel.db, because openTravelDb would
     * create it. Ordering by unixtime then _id keeps points with the same second in the order they
     * were written.
     */
    private ArrayList<TravelPoint> queryPoints(int travelId, String where, boolean cancellable) {
        ArrayList<TravelPoint> list = new ArrayList<>();
        if (!getTravelDbFile(travelId).exists())
            return list;
        synchronized (DB_LOCK) {
            SQLiteDatabase db = openTravelDb(travelId);
            try {
                Cursor c = db.rawQuery("SELECT * FROM points" + (where == null ? "" : " WHERE " + where)
                        + " ORDER BY unixtime, _id", null);
                while (c.moveToNext()) {
                    // A cancel stops reading and leaves a partial list; getTrackByIdWithCancel
                    // empties it.
                    if (cancellable && trackLoadCancel)
                        break;
                    list.add(readPoint(c));
                }
                c.close();
            } finally {
                db.close();
            }
        }
        return list;
    }

    /**
     * Returns the first column of the first row, or 0 when the file or row is missing. A NULL
     * result, such as MAX over an empty table, also reads as 0.
     */
    private long queryLong(int travelId, String sql) {
        if (!getTravelDbFile(travelId).exists())
            return 0;
        synchronized (DB_LOCK) {
            SQLiteDatabase db = openTravelDb(travelId);
            try {
                Cursor c = db.rawQuery(sql, null);
                long value = c.moveToFirst() ? c.getLong(0) : 0;
                c.close();
                return value;
            } finally {
                db.close();
            }
        }
    }

    /**
     * One transaction for the batch: if any step throws, endTransaction runs without the success
     * mark and nothing is kept. Each point gets its new local id.
     */
    private void insertPoints(int travelId, List<TravelPoint> points) {
        synchronized (DB_LOCK) {
            SQLiteDatabase db = openTravelDb(travelId);
            try {
                db.beginTransaction();
                for (TravelPoint p : points) {
                    p.id = (int) db.insert("points", null, pointValues(p));
                    // Drops the cached box of the point's day, so getDayBox rebuilds it with this
                    // point.
                    db.delete("days_index", "child_code = " + p.childCode, null);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Rewrites every column of each point by its local id. A point with id 0, never stored,
     * matches no row.
     */
    private void updatePoints(int travelId, List<TravelPoint> points) {
        synchronized (DB_LOCK) {
            SQLiteDatabase db = openTravelDb(travelId);
            try {
                db.beginTransaction();
                for (TravelPoint p : points)
                    db.update("points", pointValues(p), "_id = " + p.id, null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /** Appends a point to the current travel (track points are buffered, see writeCacheToDB) */
    public void writePoint(TravelPoint point) {
        // Nothing is buffered without a current travel.
        Travel travel = getCurrentTravel();
        if (travel == null)
            return;
        boolean flush;
        synchronized (pointsCache) {
            if (point.pointType == 0) {
                // A segment counts unless the travel keeps its parts apart (joinParts 0) and this
                // point begins a new section. Example: the last point, then one 100 m away 60 s
                // later, adds 100 m and 60 s to both odometers.
                if (lastTrackPoint != null && !(travel.joinParts == 0 && point.beginSection == 1)) {
                    double distance = distanceBetween(lastTrackPoint, point);
                    // Clamped at 0, so a point older than the previous one adds distance but no
                    // time.
                    long time = Math.max(0, point.unixtime - lastTrackPoint.unixtime);
                    if (travelOdometer != null) {
                        travelOdometer.distance += distance;
                        travelOdometer.time += time;
                    }
                    // A local odometer left from another travel starts again at zero.
                    if (localOdometer == null || localOdometer.travelId != travel.id)
                        localOdometer = new OdometerData(travel.id, 0, 0);
                    localOdometer.distance += distance;
                    localOdometer.time += time;
                }
                lastTrackPoint = point;
            }
            pointsCache.add(point);
            // Example: 19 buffered track points plus one more make 20, which triggers a write; a
            // photo point triggers one at once and takes the buffered track points with it.
            flush = point.pointType != 0 || pointsCache.size() >= CACHE_SIZE;
        }
        if (flush)
            writeCacheToDB();
        // postValue is safe from any thread; observers get the latest value on the main thread.
        if (travelOdometer != null)
            travelOdometers.postValue(travelOdometer);
        if (localOdometer != null)
            localTravelOdometers.postValue(localOdometer);
    }

    /**
     * The buffer is copied and cleared under its own lock, then written outside it, so writePoint
     * on another thread is not held up by disk work. The points go to whichever travel is current
     * at write time.
     */
    public void writeCacheToDB() {
        Travel travel = getCurrentTravel();
        ArrayList<TravelPoint> points;
        synchronized (pointsCache) {
            points = new ArrayList<>(pointsCache);
            pointsCache.clear();
        }
        if (travel == null || points.isEmpty())
            return;
        insertPoints(travel.id, points);
        synchronized (DB_LOCK) {
            SQLiteDatabase db = openTravelDb(travel.id);
            try {
                ContentValues values = new ContentValues();
                values.put("updated", System.currentTimeMillis() / 1000);
                // Distance and time are stored only when the live odometer belongs to this travel;
                // the update time is stored always.
                if (travelOdometer != null && travelOdometer.travelId == travel.id) {
                    values.put("distance", Math.round(travelOdometer.distance));
                    values.put("time", travelOdometer.time);
                }
                writeInfo(db, values);
            } finally {
                db.close();
            }
        }
        // Also saves the local odometer, so it survives a restart of the app.
        preferences.edit().putString(PREF_LOCAL_ODOMETER, localOdometer == null ? "" : new Gson().toJson(localOdometer)).apply();
        Logger.v(Tag, "Write " + points.size() + " points of travel " + travel.id + " to db", false);
    }

    /**
     * Runs on the caller's thread, and onComplete runs on the same thread right after.
     */
    public void writeCacheToDB(Runnable onComplete) {
        writeCacheToDB();
        if (onComplete != null)
            onComplete.run();
    }

    /**
     * Updates every row and inserts one only when none was changed, which keeps info to a single
     * row.
     */
    private static void writeInfo(SQLiteDatabase db, ContentValues values) {
        if (db.update("info", values, null, null) == 0)
            db.insert("info", null, values);
    }

    public void createPointFromPhoto(TravelPoint point, int travelId, boolean endDay) {
        // A point with no date gets its date, time and zone offset from unixtime in the device's
        // default zone. The offset is integer hours: +5:30 is 19,800,000 ms / 3,600,000 = 5.
        if (point.mDate == null || point.mDate.isEmpty()) {
            point.mDate = getDateFieldFormat(point.unixtime * 1000L);
            point.mTime = getTimeFieldFormat(point.unixtime * 1000L);
            point.utc = TimeZone.getDefault().getOffset(point.unixtime * 1000L) / 3600000;
        }
        ArrayList<TravelPoint> points = new ArrayList<>();
        // The copy is shallow, so the track point clears its own thumbnail reference and leaves
        // the photo point's array alone. It is inserted first, so it comes before the photo at the
        // same time.
        if (endDay) {
            // past the end of the recorded day: the track goes on to the photo, as GPSService writes it
            TravelPoint track = point.clone();
            track.pointType = 0;
            track.imageFile = "";
            track.namePoint = "";
            track.descPoint = "";
            track.thumbnail = null;
            points.add(track);
        }
        points.add(point);
        insertPoints(travelId, points);
    }

    /**
     * Rewrites one stored point by its local id.
     */
    public void updateLocalPoint(TravelPoint point, int travelId) {
        ArrayList<TravelPoint> list = new ArrayList<>();
        list.add(point);
        updatePoints(travelId, list);
    }

    /**
     * Deletes by local id and drops the cached box of each point's day.
     */
    public void deletePoint(List<TravelPoint> points, int travelId) {
        synchronized (DB_LOCK) {
            SQLiteDatabase db = openTravelDb(travelId);
            try {
                db.beginTransaction();
                for (TravelPoint p : points) {
                    db.delete("points", "_id = " + p.id, null);
                    db.delete("days_index", "child_code = " + p.childCode, null);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /** Replaces the points of a day of a travel by the given ones; 1000 when done */
    public int updateLocalTrack(Travel travel, ArrayList<TravelPoint> points, int day) {
        // Deletes the day and inserts the given points in one transaction. Every point is moved to
        // that day and gets a new local id. The result is always 1000; an exception propagates
        // instead.
        synchronized (DB_LOCK) {
            SQLiteDatabase db = openTravelDb(travel.id);
            try {
                db.beginTransaction();
                db.delete("points", "child_code = " + day, null);
                db.delete("days_index", "child_code = " + day, null);
                for (TravelPoint p : points) {
                    p.childCode = day;
                    p.id = (int) db.insert("points", null, pointValues(p));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
        return SEND_OK;
    }

    /**
     * Overwrites the row's dates, the info totals and, for the current travel, the live odometer.
     * The dates are expected in seconds, since nothing converts them here.
     */
    public void writeTravelInfo(TravelStatInfo info) {
        Travel travel = getTravelById(info.travelId);
        if (travel != null) {
            travel.created = info.createdDate;
            travel.finished = info.finishedDate;
            setDates(travel);
        }
        synchronized (DB_LOCK) {
            SQLiteDatabase db = openTravelDb(info.travelId);
            try {
                ContentValues values = new ContentValues();
                values.put("updated", System.currentTimeMillis() / 1000);
                values.put("distance", info.distanceWay);
                values.put("time", info.timeWay);
                writeInfo(db, values);
            } finally {
                db.close();
            }
        }
        if (travelOdometer != null && travelOdometer.travelId == info.travelId) {
            travelOdometer.distance = info.distanceWay;
            travelOdometer.time = info.timeWay;
            travelOdometers.postValue(travelOdometer);
        }
    }

    /** All the points of a day of a travel, track and time/text/photo points, in time order */
    public ArrayList<TravelPoint> getTrackById(int travelId, int day) {
        return queryPoints(travelId, "child_code = " + day);
    }

    /** Same as getTrackById; setTrackLoadCancel(true) meanwhile stops it with no points */
    public ArrayList<TravelPoint> getTrackByIdWithCancel(int travelId, int day) {
        // Clears the flag first, so a cancel set before this call is ignored. Clears it again
        // after a cancel, so the next load starts clean.
        trackLoadCancel = false;
        ArrayList<TravelPoint> list = queryPoints(travelId, "child_code = " + day, true);
        if (trackLoadCancel) {
            trackLoadCancel = false;
            list.clear();
        }
        return list;
    }

    public void setTrackLoadCancel(boolean cancel) {
        trackLoadCancel = cancel;
    }

    /** The time, text and photo points of a travel */
    public ArrayList<TravelPoint> getPointsById(int travelId) {
        return queryPoints(travelId, "point_type > 0");
    }

    /**
     * Looks up by local id and returns the point of any type, or null.
     */
    public TravelPoint getPhotoPoint(int travelId, long pointId) {
        ArrayList<TravelPoint> list = queryPoints(travelId, "_id = " + pointId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The last time, text or photo point of a travel */
    public TravelPoint getLastPointsById(int travelId) {
        return getLastPoint(travelId, "WHERE point_type > 0 ");
    }

    /**
     * Writes the buffer first when asking about the current travel, so points not yet written are
     * counted. The where text goes straight into the subquery and must be empty or end with a
     * space.
     */
    private TravelPoint getLastPoint(int travelId, String where) {
        Travel current = getCurrentTravel();
        if (current != null && current.id == travelId)
            writeCacheToDB();
        ArrayList<TravelPoint> list = queryPoints(travelId, "_id = (SELECT _id FROM points " + where + "ORDER BY unixtime DESC, _id DESC LIMIT 1)");
        return list.isEmpty() ? null : list.get(0);
    }

    /** For each time (s) at which the travel already has a time/text/photo point: that point's place */
    public ArrayList<PointStat> checkPoint(ArrayList<Long> times, int travelId) {
        ArrayList<PointStat> list = new ArrayList<>();
        for (Long time : times) {
            ArrayList<TravelPoint> points = queryPoints(travelId, "point_type > 0 AND unixtime = " + time);
            if (!points.isEmpty()) {
                PointStat stat = new PointStat();
                stat.lat = points.get(0).latitude;
                stat.lon = points.get(0).longitude;
                stat.time = time;
                list.add(stat);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ days

    /** Number of days (parts) of a travel: its highest child code */
    public int getChildCodeById(int travelId) {
        // 0 for a travel with no points or no travel.db.
        return (int) queryLong(travelId, "SELECT MAX(child_code) FROM points");
    }

    /**
     * Day a point written now belongs to: the last day while it is the same calendar day as its last
     * point, the next one after that
     */
    public int getTodayById(int travelId) {
        // Compares yyyyMMdd strings in the default zone. Example: a last point on day 3 with
        // today's date gives 3; one dated earlier gives 4; no points gives max(1, 0) = 1. Points
        // of every type count.
        String today = getDateFieldFormat(System.currentTimeMillis());
        TravelPoint last = getLastPoint(travelId, "");
        if (last == null)
            return Math.max(1, getChildCodeById(travelId));
        return today.equals(last.mDate) ? last.childCode : last.childCode + 1;
    }

    public int getChildCode() {
        // 1 without a current travel.
        Travel travel = getCurrentTravel();
        if (travel == null)
            return 1;
        TravelPoint last;
        // Prefers the newest buffered point, which may not be in travel.db yet.
        synchronized (pointsCache) {
            last = pointsCache.isEmpty() ? null : pointsCache.get(pointsCache.size() - 1);
        }
        if (last != null)
            return getDateFieldFormat(System.currentTimeMillis()).equals(last.mDate) ? last.childCode : last.childCode + 1;
        return getTodayById(travel.id);
    }

    public void setOnTravelDaysOverflowListener(OnTravelDaysOverflowListener listener) {
        daysOverflowListener = listener;
    }

    /** Past DAY_LIMIT days the current travel is full: the listener then makes a new one */
    public void checkTravelOnDayOverflow() {
        Travel travel = getCurrentTravel();
        // Example: a current travel whose next point falls on day 32 makes getChildCode() 32 > 31,
        // and the listener is called; day 31 passes.
        if (travel != null && daysOverflowListener != null && getChildCode() > DAY_LIMIT) {
            Logger.v(Tag, "Travel " + travel.id + " is over " + DAY_LIMIT + " days", true);
            daysOverflowListener.onOverflow(travel);
        }
    }

    /** Day and place in it of a point taken at the given time (s) */
    public PointPosition findChildCode(long unixtime, int travelId) {
        PointPosition position = new PointPosition();
        // One entry per day: its child code, its first and its last unixtime.
        ArrayList<long[]> days = new ArrayList<>(); // child code, first time, last time
        if (getTravelDbFile(travelId).exists()) {
            synchronized (DB_LOCK) {
                SQLiteDatabase db = openTravelDb(travelId);
                try {
                    Cursor c = db.rawQuery("SELECT child_code, MIN(unixtime), MAX(unixtime) FROM points GROUP BY child_code ORDER BY child_code", null);
                    while (c.moveToNext())
                        days.add(new long[]{c.getLong(0), c.getLong(1), c.getLong(2)});
                    c.close();
                } finally {
                    db.close();
                }
            }
        }
        // A travel with no points puts the point on day 1, after everything.
        if (days.isEmpty()) {
            position.childCode = 1;
            position.endDay = true;
            return position;
        }
        String date = getDateFieldFormat(unixtime * 1000L);
        position.childCode = (int) days.get(0)[0];
        // Walks the days in order and stops at the first day starting after the point. Example:
        // days 1 [100..200] and 2 [300..400]. Unixtime 250 on day 1's last date gives day 1,
        // endDay false. Unixtime 450 on another date than 400 gives day 3, endDay true. Unixtime
        // 50 gives day 1, endDay false.
        for (int i = 0; i < days.size(); i++) {
            long[] day = days.get(i);
            if (unixtime < day[1])
                break;
            position.childCode = (int) day[0];
            // After a day's last point and on another calendar date, the point opens the next day
            // number.
            if (unixtime > day[2] && !date.equals(getDateFieldFormat(day[2] * 1000L)))
                position.childCode = (int) day[0] + 1;
            position.endDay = i == days.size() - 1 && unixtime > day[2];
        }
        return position;
    }

    // ------------------------------------------------------------------ recording state

    public boolean startTravel() {
        // Refuses with no current travel or a closed one (active 1).
        Travel travel = getCurrentTravel();
        if (travel == null || travel.active == 1)
            return false;
        // A second call while recording keeps the running local odometer; only a fresh start
        // zeroes it.
        if (!isTravelStarted()) {
            localOdometer = new OdometerData(travel.id, 0, 0);
            localTravelOdometers.postValue(localOdometer);
            synchronized (pointsCache) {
                lastTrackPoint = null;
            }
        }
        // commit writes the flag before returning, unlike apply.
        preferences.edit().putBoolean(PREF_STARTED, true).commit();
        Logger.v(Tag, "Travel " + travel.id + " started", true);
        return true;
    }

    public void stopTravel() {
        // Buffered points are written before the flag goes off.
        writeCacheToDB();
        preferences.edit().putBoolean(PREF_STARTED, false).commit();
        Logger.v(Tag, "Travel stopped", true);
    }

    public boolean isTravelStarted() {
        return preferences.getBoolean(PREF_STARTED, false);
    }

    /**
     * Zeroes the local odometer for the current travel, or for travel id 0 when there is none,
     * then saves and posts it.
     */
    public void resetLocalTime() {
        Travel travel = getCurrentTravel();
        localOdometer = new OdometerData(travel == null ? 0 : travel.id, 0, 0);
        preferences.edit().putString(PREF_LOCAL_ODOMETER, new Gson().toJson(localOdometer)).apply();
        localTravelOdometers.postValue(localOdometer);
    }

    public LiveData<OdometerData> getTravelOdometers() {
        return travelOdometers;
    }

    public LiveData<OdometerData> getLocalTravelOdometers() {
        return localTravelOdometers;
    }

    public void setPhotoPointLocation(Location location) {
        photoPointLocation = location;
    }

    public Location getPhotoPointLocation() {
        return photoPointLocation;
    }

    public void setPostImageFile(String file) {
        postImageFile = file;
    }

    public void setSocialLinksList(ArrayList<SocialLink> links) {
        socialLinksList = links;
    }

    /**
     * Text with the device and the current travel's settings, for logs sent with reports.
     */
    public String createTechLog() {
        Travel t = getCurrentTravel();
        String log = "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + "), " + Build.MANUFACTURER + " " + Build.MODEL + "\n";
        if (t != null)
            log += "Travel: " + t.travelName + ", id " + t.id + ", site id " + t.siteId + ", premode " + t.preMode
                    + ", switch premode " + t.switchPremode + ", send type " + t.sendType + ", interval " + t.sendInterval
                    + ", join parts " + t.joinParts + ", access " + t.accessMode + ", active " + t.active
                    + ", started " + isTravelStarted() + "\n";
        return log;
    }

    // ------------------------------------------------------------------ statistics

    public TravelStatInfo getTravelInfoById(int travelId) {
        TravelStatInfo info = new TravelStatInfo();
        info.travelId = travelId;
        Travel travel = getTravelById(travelId);
        if (travel != null) {
            info.createdDate = travel.created;
            info.finishedDate = travel.finished;
        }
        if (getTravelDbFile(travelId).exists()) {
            synchronized (DB_LOCK) {
                SQLiteDatabase db = openTravelDb(travelId);
                try {
                    Cursor c = db.rawQuery("SELECT updated, distance, time FROM info", null);
                    if (c.moveToFirst()) {
                        info.updatedDate = c.getLong(0);
                        info.distanceWay = c.getLong(1);
                        info.timeWay = c.getLong(2);
                    }
                    c.close();
                } finally {
                    db.close();
                }
            }
        }
        return info;
    }

    /**
     * Altitude and speed figures use track points only. An empty table reads as zeros. The day
     * count comes from the highest day over points of every type.
     */
    public TravelIndicator getTravelIndicatorsById(int travelId) {
        TravelIndicator indicator = new TravelIndicator();
        if (getTravelDbFile(travelId).exists()) {
            synchronized (DB_LOCK) {
                SQLiteDatabase db = openTravelDb(travelId);
                try {
                    Cursor c = db.rawQuery("SELECT MIN(alt), MAX(alt), MAX(speed), AVG(speed), MAX(child_code) FROM points WHERE point_type = 0", null);
                    if (c.moveToFirst()) {
                        indicator.minaltitude = c.getDouble(0);
                        indicator.maxaltitude = c.getDouble(1);
                        indicator.maxspeed = c.getDouble(2);
                        indicator.avgspeed = c.getDouble(3);
                    }
                    c.close();
                } finally {
                    db.close();
                }
            }
        }
        indicator.dayCount = getChildCodeById(travelId);
        return indicator;
    }

    public PointsCounter getPointCount(int travelId) {
        PointsCounter counter = new PointsCounter();
        // Time and text points (types 1 and 2) count as simple, type 3 as photo.
        counter.simpleCount = (int) queryLong(travelId, "SELECT COUNT(*) FROM points WHERE point_type IN (1, 2)");
        counter.photoCount = (int) queryLong(travelId, "SELECT COUNT(*) FROM points WHERE point_type = 3");
        counter.totalCount = counter.simpleCount + counter.photoCount;
        return counter;
    }

    /** Number of points of a travel not sent yet */
    public int getNoSendData(int travelId) {
        // Counts unsent points of every type.
        return (int) queryLong(travelId, "SELECT COUNT(*) FROM points WHERE send_id = 0");
    }

    /**
     * Each figure is a separate query and opens travel.db again.
     */
    public SendInfo getSendInfo(int travelId) {
        SendInfo info = new SendInfo();
        info.sendCount = (int) queryLong(travelId, "SELECT send_count FROM info");
        info.sendPoint = (int) queryLong(travelId, "SELECT COUNT(*) FROM points WHERE point_type = 0 AND send_id <> 0");
        info.noSendPoint = (int) queryLong(travelId, "SELECT COUNT(*) FROM points WHERE point_type = 0 AND send_id = 0");
        info.sendTextPoint = (int) queryLong(travelId, "SELECT COUNT(*) FROM points WHERE point_type IN (1, 2) AND send_id <> 0");
        info.noSendTextPoint = (int) queryLong(travelId, "SELECT COUNT(*) FROM points WHERE point_type IN (1, 2) AND send_id = 0");
        info.sendPhotoPoint = (int) queryLong(travelId, "SELECT COUNT(*) FROM points WHERE point_type = 3 AND send_id <> 0");
        info.noSendPhotoPoint = (int) queryLong(travelId, "SELECT COUNT(*) FROM points WHERE point_type = 3 AND send_id = 0");
        return info;
    }

    public void getSendInfo(int travelId, OnSendInfoListener listener) {
        // Counts on the pool and posts the result to the listener on the main thread.
        getExecutorService().execute(() -> {
            SendInfo info = getSendInfo(travelId);
            mainHandler.post(() -> listener.onComlete(info));
        });
    }

    public int getCountlastSendedPoints() {
        // The number of points saved by the last sendTrack called with saveCount.
        return preferences.getInt(PREF_LAST_SENDED, 0);
    }

    // ------------------------------------------------------------------ premodes

    public ArrayList<Premode> getPremodes() {
        return readPremodes(null);
    }

    public Premode getPremodeById(int id) {
        ArrayList<Premode> list = readPremodes("_id = " + id);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Reads table_premodes from the shared database, ordered by id; where is spliced into the SQL
     * as it is.
     */
    private ArrayList<Premode> readPremodes(String where) {
        ArrayList<Premode> list = new ArrayList<>();
        synchronized (DB_LOCK) {
            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
            try {
                Cursor c = db.rawQuery("SELECT * FROM table_premodes" + (where == null ? "" : " WHERE " + where) + " ORDER BY _id", null);
                while (c.moveToNext()) {
                    Premode p = new Premode();
                    p.id = c.getInt(c.getColumnIndexOrThrow("_id"));
                    p.name = c.getString(c.getColumnIndexOrThrow("premode_name"));
                    p.angle = c.getInt(c.getColumnIndexOrThrow("premode_angle"));
                    p.acceleration = c.getFloat(c.getColumnIndexOrThrow("premode_acceleration"));
                    p.speed = c.getDouble(c.getColumnIndexOrThrow("premode_speed"));
                    p.time = c.getLong(c.getColumnIndexOrThrow("premode_time"));
                    p.length = c.getInt(c.getColumnIndexOrThrow("premode_length"));
                    list.add(p);
                }
                c.close();
            } finally {
                SQL_DataBaseManager.getInstance().closeDatabase();
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ server: travels

    public boolean isSignin() {
        // Signed in means both a login and a password are stored.
        return !preferences.getString("pref_lgt_login", "").isEmpty() && !preferences.getString("pref_lgt_passwd", "").isEmpty();
    }

    private HashMap<String, String> authParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", preferences.getString("pref_lgt_login", ""));
        // The password goes out as its MD5 string from CustomTools, never as plain text.
        params.put("passmd", CustomTools.getMD5String(preferences.getString("pref_lgt_passwd", "")));
        return params;
    }

    /** The server's answer, or null when none came */
    private String post(String url, HashMap<String, String> params) {
        // Returns null on a timeout result or an empty answer; otherwise the answer trimmed.
        HttpTools.getRequestResult();
        String answer = HttpTools.get_https_post_response(context, url, params);
        if (HttpTools.getRequestResult() == HttpTools.TIMOUT_EXCEPTION || answer == null || answer.isEmpty())
            return null;
        return answer.trim();
    }

    /** "result" of a [{"result":...}] answer, or 0 when the answer is no such error */
    private static int errorResult(String answer) {
        // Example: [{"result":"1007"}] gives 1007. "1234" gives 0 because it does not start with
        // "[". A list whose first object has no "result" throws inside the try and also gives 0.
        if (answer == null || !answer.startsWith("[") || !answer.contains("result"))
            return 0;
        try {
            return Integer.parseInt(new JSONArray(answer).getJSONObject(0).getString("result"));
        } catch (JSONException | NumberFormatException e) {
            return 0;
        }
    }

    private static int codeOf(String answer) {
        // Example: "1234" gives 1234; a non-number such as "ok" gives 3, the code that also means
        // no answer.
        try {
            return Integer.parseInt(answer);
        } catch (NumberFormatException e) {
            return 3;
        }
    }

    /**
     * Access and comment modes are converted for the server. "finished" carries the active state
     * and "created" the seconds value.
     */
    private HashMap<String, String> travelParams(Travel t) {
        HashMap<String, String> params = authParams();
        params.put("name", t.travelName == null ? "" : t.travelName);
        params.put("premode", String.valueOf(t.preMode));
        params.put("premodeswitch", String.valueOf(t.switchPremode));
        params.put("sendtype", String.valueOf(t.sendType));
        params.put("interval", String.valueOf(t.sendInterval));
        params.put("pvt", String.valueOf(toPvt(t.accessMode)));
        params.put("pvtcomm", String.valueOf(toPvt(t.commentMode)));
        params.put("sendcomm", String.valueOf(t.sendComment));
        params.put("chatcode", String.valueOf(t.chatCode));
        params.put("view", String.valueOf(t.viewMode));
        params.put("finished", String.valueOf(t.active));
        params.put("created", String.valueOf(t.created));
        return params;
    }

    /** access mode 0 all, 1 friends, 2 me -> server pvt 3, 2, 1 (TravelParamsActivity reads it back so) */
    private static int toPvt(int mode) {
        return mode == 2 ? 1 : mode == 1 ? 2 : 3;
    }

    /**
     * Inverse of toPvt: 1 gives 2, 2 gives 1, and 3 or any other value gives 0, so a mode survives
     * a send and a load unchanged.
     */
    private static int fromPvt(int pvt) {
        return pvt == 1 ? 2 : pvt == 2 ? 1 : 0;
    }

    /** Holder of the overall result of a batch of travel requests: 0, or the server's error (100x) */
    private static class Report {
        /**
         * Holds the last server error of the batch; one error hides earlier ones.
         */
        int resultCode = 0;
        /**
         * Keyed by the site id the travel had before the request, which the sender passed in.
         */
        final HashMap<String, String> values = new HashMap<>();
    }

    /** Creates (site id < 0) or updates a travel on the server; the code goes into the report */
    private void sendTravel(Travel travel, Report report) {
        String key = String.valueOf(travel.siteId);
        if (!isSignin()) {
            report.values.put(key, "-1");
            return;
        }
        // A negative site id means the travel is not on the server yet, so it is added; any other
        // id is updated.
        boolean add = travel.siteId < 0;
        HashMap<String, String> params = travelParams(travel);
        params.put("act", add ? "add" : "update");
        if (!add)
            params.put("id", String.valueOf(travel.siteId));
        String answer = post(WebApi.getTripAppPhpPath(context), params);
        if (answer == null) {
            report.values.put(key, "3");
            return;
        }
        int error = errorResult(answer);
        // An error list sets only the report's overall code; this travel then has no entry in
        // values.
        if (error != 0) {
            report.resultCode = error;
            return;
        }
        int code = codeOf(answer);
        report.values.put(key, String.valueOf(code));
        // Example: the answer "1234" to an add is the new site id and is stored locally; "2" (name
        // exists) stays only a code. The travel object in the caller keeps its old id until the
        // cache is reloaded.
        if (add && code > 100)
            setSiteIdLocal(travel.id, code);
        Logger.v(Tag, "Travel " + travel.id + " " + (add ? "added" : "updated") + " on server: " + code, true);
    }

    /**
     * Site ids of 100 or less are not synced travels, so the code is 1 and no request is made.
     */
    private void finishTravelOnServer(Travel travel, Report report) {
        String key = String.valueOf(travel.siteId);
        if (!isSignin()) {
            report.values.put(key, "-1");
            return;
        }
        if (travel.siteId <= 100) {
            report.values.put(key, "1");
            return;
        }
        HashMap<String, String> params = authParams();
        params.put("act", "finish");
        params.put("id", String.valueOf(travel.siteId));
        params.put("finished", String.valueOf(travel.active));
        String answer = post(WebApi.getTripAppPhpPath(context), params);
        if (answer == null) {
            report.values.put(key, "3");
            return;
        }
        int error = errorResult(answer);
        if (error != 0)
            report.resultCode = error;
        else
            report.values.put(key, String.valueOf(codeOf(answer)));
    }

    /**
     * A listener is kept only until the next report, which removes it.
     */
    public void addOnAddTravelListener(OnAddTravelListener listener) {
        synchronized (addTravelListeners) {
            addTravelListeners.add(listener);
        }
    }

    /** Reports to the listeners added since the last report, on the main thread */
    private void report(Report report) {
        ArrayList<OnAddTravelListener> listeners;
        synchronized (addTravelListeners) {
            listeners = new ArrayList<>(addTravelListeners);
            addTravelListeners.clear();
        }
        // Reloads before posting, so listeners see new site ids and flags in getTravelsList.
        invalidate();
        mainHandler.post(() -> {
            for (OnAddTravelListener listener : listeners)
                listener.OnAddItem(report.resultCode, report.values);
        });
    }

    /** Saves a new travel and creates it on the server */
    public void addTravel(Travel travel) {
        // The row and the cache update on the caller's thread; only the request runs on the pool.
        // Unlike addLocalTravel, isCurrent is left as the caller set it.
        insertTravel(travel);
        invalidate();
        getExecutorService().execute(() -> {
            Report report = new Report();
            sendTravel(travel, report);
            report(report);
        });
    }

    public void updateTravel(Travel travel) {
        updateTravel(travel, false);
    }

    /** Saves a travel and sends it to the server; recreate: it is sent anew, with all its points */
    public void updateTravel(Travel travel, boolean recreate) {
        saveTravel(travel, true);
        invalidate();
        // Clears the sent marks before the request, so the next track send carries every point.
        if (recreate)
            resetSendState(travel.id);
        getExecutorService().execute(() -> {
            Report report = new Report();
            sendTravel(travel, report);
            report(report);
        });
    }

    public void sendTravelToServer(ArrayList<Travel> list) {
        // Sorts a copy, so the caller's list keeps its order. One report covers the whole batch.
        ArrayList<Travel> toSend = new ArrayList<>(list);
        toSend.sort(OLDEST_FIRST);
        getExecutorService().execute(() -> {
            Report report = new Report();
            for (Travel travel : toSend)
                sendTravel(travel, report);
            report(report);
        });
    }

    /** Sends the travel and all its points anew */
    public void resendTravelData(Travel travel) {
        // Only the points are marked unsent; the travel row is not saved here.
        resetSendState(travel.id);
        getExecutorService().execute(() -> {
            Report report = new Report();
            sendTravel(travel, report);
            report(report);
        });
    }

    /** Writes back the given (earlier) parameters of a travel */
    public void restoreTravel(Travel travel) {
        // Saves synchronously with no server call. The report maps the site id to itself, so
        // listeners see their travel unchanged.
        saveTravel(travel, true);
        Report report = new Report();
        report.values.put(String.valueOf(travel.siteId), String.valueOf(travel.siteId));
        report(report);
    }

    /** Saves the travel's state (active 1 closed, 2 continued) and tells the server */
    public void finishTravel(Travel travel) {
        // Closing sets the finished time to now if it is unset and writes buffered points first.
        // The row is saved without its site id.
        if (travel.active == 1 && travel.finished == 0)
            travel.finished = System.currentTimeMillis() / 1000;
        if (travel.active == 1)
            writeCacheToDB();
        saveTravel(travel, false);
        invalidate();
        getExecutorService().execute(() -> {
            Report report = new Report();
            finishTravelOnServer(travel, report);
            report(report);
        });
    }

    public void sendFinishTravelToServer(ArrayList<Travel> list) {
        // Sent in the caller's order, in one report.
        ArrayList<Travel> toSend = new ArrayList<>(list);
        getExecutorService().execute(() -> {
            Report report = new Report();
            for (Travel travel : toSend)
                finishTravelOnServer(travel, report);
            report(report);
        });
    }

    /**
     * Every point becomes unsent and loses its server id, so later sends treat them all as new.
     */
    private void resetSendState(int travelId) {
        synchronized (DB_LOCK) {
            SQLiteDatabase db = openTravelDb(travelId);
            try {
                db.execSQL("UPDATE points SET send_id = 0, site_id = 0");
            } finally {
                db.close();
            }
        }
    }

    /** Travel list of the account (JSON); the local travels on it take the server's parameters */
    public void loadTravelsFromServer(OnLoadTravelsFromServer listener) {
        loadTravels(null, listener);
    }

    public void loadTravelFromServer(int siteId, OnLoadTravelsFromServer listener) {
        loadTravels(siteId, listener);
    }

    /**
     * An answer containing "result" is an error list: it is not parsed but still reaches the
     * listener. With no answer the listener gets "". Gson's parse failures are RuntimeExceptions,
     * so a malformed list is logged and left unparsed.
     */
    private void loadTravels(Integer siteId, OnLoadTravelsFromServer listener) {
        getExecutorService().execute(() -> {
            HashMap<String, String> params = authParams();
            params.put("act", siteId == null ? "list" : "get");
            if (siteId != null)
                params.put("id", String.valueOf(siteId));
            String answer = post(WebApi.getTripAppPhpPath(context), params);
            if (answer != null && !answer.contains("result")) {
                try {
                    ArrayList<LoadTravel> list = new Gson().fromJson(answer, new TypeToken<ArrayList<LoadTravel>>() {
                    }.getType());
                    // travels of the account that this phone does not hold yet: DownloadTrackService loads them with their tracks
                    ArrayList<Travel> download = new ArrayList<>();
                    // Travels already here take the server's settings. In list mode, unknown ones
                    // are gathered for download; a single get only updates a travel already here.
                    for (LoadTravel load : list) {
                        Travel travel = getTravelBySiteId(load.id);
                        if (travel != null) {
                            applyLoadTravel(travel, load);
                            // Saved without the site id, which is the same anyway since the travel
                            // was found by it.
                            saveTravel(travel, false);
                        } else if (siteId == null) {
                            travel = new Travel();
                            applyLoadTravel(travel, load);
                            download.add(travel);
                        }
                    }
                    if (!download.isEmpty()) {
                        // commit stores the list before the work is queued, so the worker can read
                        // it when it starts.
                        preferences.edit().putString("download_tracks", new Gson().toJson(download)).commit();
                        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(DownloadTrackService.class).build());
                    }
                    invalidate();
                } catch (RuntimeException e) {
                    Logger.e(Tag, "Wrong travel list", e, true);
                }
            }
            String result = answer == null ? "" : answer;
            mainHandler.post(() -> listener.OnLoadItems(result));
        });
    }

    /**
     * Copies the server's settings. Any chat code text becomes 1 and none becomes 0; the server's
     * finished value becomes active. Created and finished dates are left alone.
     */
    private static void applyLoadTravel(Travel travel, LoadTravel load) {
        travel.travelName = load.name;
        travel.siteId = load.id;
        travel.preMode = load.premode;
        travel.switchPremode = load.premodeswitch;
        travel.sendType = load.sendtype;
        travel.sendInterval = load.interval;
        travel.accessMode = fromPvt(load.pvt);
        travel.commentMode = fromPvt(load.pvtcomm);
        travel.sendComment = load.sendcomm;
        travel.chatCode = load.chatcode == null || load.chatcode.isEmpty() ? 0 : 1;
        travel.viewMode = load.view;
        travel.active = load.finished;
        travel.boundingBox = load.bbox;
    }

    /**
     * First sync after signing in: the local travels that are not on the server are created there.
     * When the account changed (oldLogin set and not the current login) the travels of the old account
     * count as local ones too.
     */
    public void syncNow(String oldLogin, OnSyncListener listener) {
        getExecutorService().execute(() -> {
            String login = preferences.getString("pref_lgt_login", "");
            ArrayList<Travel> list = new ArrayList<>();
            for (Travel travel : readTravels()) {
                // After an account change, travels with server ids (above 100) get a fresh
                // negative id and all their points become unsent. getLastSiteId reads storage each
                // time, so ids 1200 and 1300 become -1, then -2.
                if (oldLogin != null && !oldLogin.isEmpty() && !oldLogin.equals(login) && travel.siteId > 100) {
                    travel.siteId = getLastSiteId();
                    setSiteIdLocal(travel.id, travel.siteId);
                    resetSendState(travel.id);
                }
                // Negative ids are the travels the server does not have yet.
                if (travel.siteId < 0)
                    list.add(travel);
            }
            list.sort(OLDEST_FIRST);
            int failed = 0;
            for (int i = 0; i < list.size(); i++) {
                Report report = new Report();
                sendTravel(list.get(i), report);
                String code = report.values.get(String.valueOf(list.get(i).siteId));
                // A travel fails unless it got a new site id above 100. No entry (error list), not
                // signed in (-1), no answer (3) or a server code all count.
                if (code == null || codeOf(code) <= 100)
                    failed++;
                int progress = i + 1;
                mainHandler.post(() -> listener.onProgress(progress, list.size()));
            }
            // Reloads once at the end, so the cache shows every new site id.
            invalidate();
            int result = failed;
            mainHandler.post(() -> listener.onSyncComplete(result));
        });
    }

    // ------------------------------------------------------------------ server: track and points

    private JSONObject pointJson(TravelPoint p) throws JSONException {
        // dt formats unixtime in the device's default zone. icon, name and desc are not in this
        // object; updatePoint adds them for single points.
        JSONObject json = new JSONObject();
        json.put("lat", p.latitude);
        json.put("lng", p.longitude);
        json.put("alt", p.altitude);
        json.put("speed", p.speed);
        json.put("azimuth", p.azimuth);
        json.put("utime", p.unixtime);
        json.put("dt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(p.unixtime * 1000L)));
        json.put("utc", p.utc);
        json.put("battery", p.charge);
        json.put("accuracy", p.accuracy);
        json.put("hdop", p.hdop);
        json.put("sat", p.satCount);
        json.put("day", p.childCode);
        json.put("begin", p.beginSection);
        json.put("type", p.pointType);
        return json;
    }

    private static TravelPoint pointFromJson(JSONObject json) {
        // Points from the server count as sent (sendId 1). Date and time are recomputed in the
        // local zone, a day of 0 or none becomes 1, and missing fields default to 0 or "".
        TravelPoint p = new TravelPoint();
        p.siteid = json.optInt("id");
        p.sendId = 1;
        p.latitude = json.optDouble("lat", 0);
        p.longitude = json.optDouble("lng", 0);
        p.altitude = json.optDouble("alt", 0);
        p.speed = json.optDouble("speed", 0);
        p.azimuth = json.optInt("azimuth");
        p.unixtime = json.optLong("utime");
        p.mDate = getDateFieldFormat(p.unixtime * 1000L);
        p.mTime = getTimeFieldFormat(p.unixtime * 1000L);
        p.utc = json.optInt("utc");
        p.charge = json.optInt("battery");
        p.accuracy = (float) json.optDouble("accuracy", 0);
        p.hdop = (float) json.optDouble("hdop", 0);
        p.satCount = json.optInt("sat");
        p.childCode = Math.max(1, json.optInt("day", 1));
        p.beginSection = json.optInt("begin");
        p.pointType = json.optInt("type");
        p.iconPoint = json.optInt("icon");
        p.namePoint = json.optString("name", "");
        p.descPoint = json.optString("desc", "");
        return p;
    }

    /** Whether the travel has track points up to the time (s) that are not on the server yet */
    public boolean isNeedToSend(Travel travel, long time) {
        // Counts only track points, so unsent time, text or photo points do not make this true.
        return queryLong(travel.id, "SELECT COUNT(*) FROM points WHERE point_type = 0 AND send_id = 0 AND unixtime <= " + time) != 0;
    }

    /** Sends the travel's unsent track points up to the time (s); saveCount keeps their number for SendStatActivity */
    public void sendTrackToServer(Travel travel, long time, OnTrackSendCompleted listener, boolean saveCount) {
        getExecutorService().execute(() -> {
            int code = sendTrack(travel, time, saveCount);
            mainHandler.post(() -> listener.onCompete(code));
        });
    }

    private int sendTrack(Travel travel, long time, boolean saveCount) {
        // Writes the buffer first for the current travel, so buffered points up to the time are
        // sent too. With nothing to send it returns 0 and makes no request.
        Travel current = getCurrentTravel();
        if (current != null && current.id == travel.id)
            writeCacheToDB();
        ArrayList<TravelPoint> points = queryPoints(travel.id, "point_type = 0 AND send_id = 0 AND unixtime <= " + time);
        if (points.isEmpty())
            return 0;
        int code = uploadTrack(travel, points, 0, false);
        // 1000, 1011 and 1012 all mark the points as sent and raise send_count by one. Any other
        // code leaves them unsent, so the next call sends them again.
        if (code == SEND_OK || code == 1011 || code == 1012) {
            for (TravelPoint p : points)
                p.sendId = 1;
            updatePoints(travel.id, points);
            synchronized (DB_LOCK) {
                SQLiteDatabase db = openTravelDb(travel.id);
                try {
                    Cursor c = db.rawQuery("SELECT send_count FROM info", null);
                    ContentValues values = new ContentValues();
                    values.put("send_count", (c.moveToFirst() ? c.getInt(0) : 0) + 1);
                    c.close();
                    writeInfo(db, values);
                } finally {
                    db.close();
                }
            }
            if (saveCount)
                preferences.edit().putInt(PREF_LAST_SENDED, points.size()).apply();
        }
        Logger.v(Tag, "Track of travel " + travel.id + " sent, " + points.size() + " points: " + code, true);
        return code;
    }

    /**
     * Every point goes in one JSON array in the form field "data". sendTrack passes day 0 in
     * append mode; updateTrackOnServer passes a real day. Result: no answer gives -2, an error
     * list gives its code, otherwise the number in the answer, or 3 for text.
     */
    private int uploadTrack(Travel travel, List<TravelPoint> points, int day, boolean replace) {
        HashMap<String, String> params = authParams();
        params.put("id", String.valueOf(travel.siteId));
        params.put("mode", replace ? "replace" : "append");
        params.put("day", String.valueOf(day));
        JSONArray data = new JSONArray();
        try {
            for (TravelPoint p : points)
                data.put(pointJson(p));
        } catch (JSONException e) {
            Logger.e(Tag, "", e, false);
        }
        params.put("data", data.toString());
        String answer = post(WebApi.getUpLgtDataPhpPath(context), params);
        if (answer == null)
            return NO_ANSWER;
        int error = errorResult(answer);
        return error != 0 ? error : codeOf(answer);
    }

    /** Replaces (replace = true) or extends a day of the travel's track on the server, then locally; 1000 when done */
    public int updateTrackOnServer(Travel travel, ArrayList<TravelPoint> points, int day, boolean replace) {
        int code = uploadTrack(travel, points, day, replace);
        // The local day is replaced only after the server accepted it, and only track points are
        // marked sent; the other points keep their own state.
        if (code == SEND_OK) {
            for (TravelPoint p : points)
                if (p.pointType == 0)
                    p.sendId = 1;
            updateLocalTrack(travel, points, day);
        }
        return code;
    }

    /** Sends the unsent points of a type (1 time, 2 text, 3 photo); the listener gets their codes, or null if none */
    public void sendPoint(Travel travel, int type, OnSendPointComplete listener) {
        // Points go one after another on one worker thread; codes are in query order (time, then
        // id).
        getExecutorService().execute(() -> {
            ArrayList<TravelPoint> points = queryPoints(travel.id, "point_type = " + type + " AND send_id = 0");
            int[] codes = null;
            if (!points.isEmpty()) {
                codes = new int[points.size()];
                for (int i = 0; i < points.size(); i++)
                    codes[i] = resendPoint(travel, points.get(i));
            }
            int[] result = codes;
            mainHandler.post(() -> listener.onComplete(result));
        });
    }

    /** Sends one point (with its photo); 1000 when the server took it */
    public int resendPoint(Travel travel, TravelPoint point) {
        File photo = null;
        // A photo is looked for first as the resized copy in ToSend, then wherever getImageFile
        // finds it.
        if (point.pointType == 3 && point.imageFile != null && !point.imageFile.isEmpty()) {
            photo = new File(getTravelPath(travel.id) + "/ToSend", new File(point.imageFile).getName());
            if (!photo.exists())
                photo = getImageFile(travel, point);
        }
        String answer = updatePoint(travel, point, "setpoint", photo);
        if (answer == null || answer.equals(String.valueOf(NO_ANSWER)))
            return NO_ANSWER;
        int code = errorResult(answer);
        // On these codes the server's "id" becomes the point's site id (kept if missing) and the
        // point is stored as sent.
        if (code == SEND_OK || code == 1011 || code == 1012) {
            try {
                int siteId = new JSONArray(answer).getJSONObject(0).optInt("id", point.siteid);
                point.siteid = siteId;
            } catch (JSONException e) {
                Logger.e(Tag, "", e, false);
            }
            point.sendId = 1;
            updateLocalPoint(point, travel.id);
        }
        // An answer without a result code gives 3. Example: [{"result":"1000","id":"77"}] gives
        // 1000 and site id 77.
        return code == 0 ? 3 : code;
    }

    /**
     * Returns 0 at once; the real code reaches the listener on the main thread as a one-element
     * array.
     */
    public int resendPoint(Travel travel, TravelPoint point, OnSendPointComplete listener) {
        getExecutorService().execute(() -> {
            int code = resendPoint(travel, point);
            mainHandler.post(() -> listener.onComplete(new int[]{code}));
        });
        return 0;
    }

    /** A point request (setpoint, getpoint, delpoint) to the server: its answer, "-2" when none came */
    public String updatePoint(Travel travel, TravelPoint point, String request, File image) {
        // For setpoint, every pointJson field becomes a form field, plus icon, name and desc. An
        // existing image goes as multipart with the part "photo"; otherwise it is a plain form
        // post. An IOException gives "-2".
        HashMap<String, String> params = authParams();
        params.put("act", request);
        params.put("travel", String.valueOf(travel.siteId));
        params.put("id", String.valueOf(point.siteid));
        if (request.equals("setpoint")) {
            try {
                JSONObject json = pointJson(point);
                for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    params.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                Logger.e(Tag, "", e, false);
            }
            params.put("icon", String.valueOf(point.iconPoint));
            params.put("name", point.namePoint == null ? "" : point.namePoint);
            params.put("desc", point.descPoint == null ? "" : point.descPoint);
        }
        String answer;
        if (image != null && image.exists()) {
            try {
                MultipartUtility multipart = new MultipartUtility(WebApi.getLgtPointPhpPath(context));
                for (HashMap.Entry<String, String> entry : params.entrySet())
                    multipart.addFormField(entry.getKey(), entry.getValue());
                multipart.addFilePart("photo", image);
                answer = new String(multipart.finish(), StandardCharsets.UTF_8).trim();
            } catch (IOException e) {
                Logger.w(Tag, "Point with photo not sent", e, true);
                answer = null;
            }
        } else {
            answer = post(WebApi.getLgtPointPhpPath(context), params);
        }
        Logger.v(Tag, "Point request " + request + " for point " + point.id + ": " + answer, true);
        return answer == null || answer.isEmpty() ? String.valueOf(NO_ANSWER) : answer;
    }

    /**
     * Returns "" at once. The listener gets the server's answer first and the request name second.
     */
    public String updatePoint(Travel travel, TravelPoint point, String request, File image, OnUpdatePoint listener) {
        getExecutorService().execute(() -> {
            String answer = updatePoint(travel, point, request, image);
            mainHandler.post(() -> listener.OnUpdate(answer, request));
        });
        return "";
    }

    /** Text of a server code */
    public String getServerAnswer(int code) {
        // No answer and 1000 have fixed texts; 1001 to 1013 and 1101 have their own strings; any
        // other code gives the generic text followed by the number.
        switch (code) {
            case NO_ANSWER:
                return context.getString(R.string.serv_answer_11);
            case SEND_OK:
                return context.getString(R.string.map_loaded_notif_desc);
            case 1001:
                return context.getString(R.string.server_answer_1001);
            case 1002:
                return context.getString(R.string.server_answer_1002);
            case 1003:
                return context.getString(R.string.server_answer_1003);
            case 1004:
                return context.getString(R.string.server_answer_1004);
            case 1005:
                return context.getString(R.string.server_answer_1005);
            case 1006:
                return context.getString(R.string.server_answer_1006);
            case 1007:
                return context.getString(R.string.server_answer_1007);
            case 1008:
                return context.getString(R.string.server_answer_1008);
            case 1009:
                return context.getString(R.string.server_answer_1009);
            case 1010:
                return context.getString(R.string.server_answer_1010);
            case 1011:
                return context.getString(R.string.server_answer_1011);
            case 1012:
                return context.getString(R.string.server_answer_1012);
            case 1013:
                return context.getString(R.string.server_answer_1013);
            case 1101:
                return context.getString(R.string.server_answer_1101);
            default:
                return context.getString(R.string.server_answer) + " " + code;
        }
    }

    // ------------------------------------------------------------------ search, index, bounding boxes

    /** Bounding box and time span of a day: the days_index row, made from the points when missing */
    private double[] getDayBox(int travelId, int day) {
        // Result layout: {minLat, maxLat, minLon, maxLon, firstTime, lastTime}, with the times as
        // doubles; null when the day has no points.
        synchronized (DB_LOCK) {
            SQLiteDatabase db = openTravelDb(travelId);
            try {
                Cursor c = db.rawQuery("SELECT min_lat, max_lat, min_lon, max_lon, first_time, last_time FROM days_index WHERE child_code = " + day, null);
                if (!c.moveToFirst()) {
                    c.close();
                    // The aggregate query lists its first six columns in the same order as the
                    // days_index query, so the cursor read below works for either. COUNT(*) shows
                    // an empty day, whose MIN and MAX are NULL.
                    c = db.rawQuery("SELECT MIN(lat), MAX(lat), MIN(lon), MAX(lon), MIN(unixtime), MAX(unixtime), COUNT(*) FROM points WHERE child_code = " + day, null);
                    if (!c.moveToFirst() || c.getInt(6) == 0) {
                        c.close();
                        return null;
                    }
                    ContentValues v = new ContentValues();
                    v.put("child_code", day);
                    v.put("min_lat", c.getDouble(0));
                    v.put("max_lat", c.getDouble(1));
                    v.put("min_lon", c.getDouble(2));
                    v.put("max_lon", c.getDouble(3));
                    v.put("first_time", c.getLong(4));
                    v.put("last_time", c.getLong(5));
                    db.insert("days_index", null, v);
                }
                double[] box = {c.getDouble(0), c.getDouble(1), c.getDouble(2), c.getDouble(3), c.getLong(4), c.getLong(5)};
                c.close();
                return box;
            } finally {
                db.close();
            }
        }
    }

    public IndexTravelTask createTravelsIndex(OnSearchListener listener) {
        // Starts at once; the caller may interrupt the returned thread.
        IndexTravelTask task = new IndexTravelTask(this, listener);
        task.start();
        return task;
    }

    public SearchTravelTask searchTravel(Activity activity, Polygon zone, String name, String dateFrom, String dateTo,
                                         boolean way, boolean points, OnSearchListener listener) {
        SearchTravelTask task = new SearchTravelTask(this, activity, zone, name, dateFrom, dateTo, way, points, listener);
        task.start();
        return task;
    }

    /** Computes the bounding box of every travel on the server and sends it there */
    public void createTravelsBbox(FragmentActivity activity, OnBboxListener listener) {
        // Runs on its own thread rather than the pool. Only travels with server ids above 100 are
        // covered. Day boxes are merged by min/max, and the result is stored locally and then
        // sent.
        new Thread(() -> {
            ArrayList<Travel> list = new ArrayList<>();
            for (Travel t : getTravelsList())
                if (t.siteId > 100)
                    list.add(t);
            ArrayList<Travel> done = new ArrayList<>();
            String status = "";
            for (int i = 0; i < list.size(); i++) {
                Travel travel = list.get(i);
                double[] box = null;
                for (int day = 1; day <= getChildCodeById(travel.id); day++) {
                    double[] d = getDayBox(travel.id, day);
                    if (d == null)
                        continue;
                    box = box == null ? d : new double[]{Math.min(box[0], d[0]), Math.max(box[1], d[1]),
                            Math.min(box[2], d[2]), Math.max(box[3], d[3])};
                }
                if (box != null) {
                    // Order is minLat,minLon,maxLat,maxLon. Example: lat 10..12 and lon 20..25
                    // give "10.000000,20.000000,12.000000,25.000000".
                    travel.boundingBox = String.format(Locale.US, "%.6f,%.6f,%.6f,%.6f", box[0], box[2], box[1], box[3]);
                    ContentValues values = new ContentValues();
                    values.put("trip_bbox", travel.boundingBox);
                    updateTrip(travel.id, values);
                    HashMap<String, String> params = authParams();
                    params.put("act", "bbox");
                    params.put("id", String.valueOf(travel.siteId));
                    params.put("bbox", travel.boundingBox);
                    String answer = post(WebApi.getTripAppPhpPath(context), params);
                    // status keeps the last answer only. done holds the travels that got an answer
                    // of any kind.
                    status = answer == null ? String.valueOf(NO_ANSWER) : answer;
                    if (answer != null)
                        done.add(travel);
                }
                int progress = i + 1;
                activity.runOnUiThread(() -> listener.OnProgress(progress, list.size()));
            }
            String result = status;
            activity.runOnUiThread(() -> listener.OnComplete(done, result));
        }).start();
    }

    /**
     * Even-odd ray test with latitude as y and longitude as x: each polygon edge crossing the ray
     * from the point toward higher longitude flips the result. An edge of constant latitude fails
     * the first test, so its division never runs.
     */
    private static boolean inZone(List<GeoPoint> zone, double lat, double lon) {
        boolean inside = false;
        for (int i = 0, j = zone.size() - 1; i < zone.size(); j = i++) {
            double yi = zone.get(i).getLatitude(), xi = zone.get(i).getLongitude();
            double yj = zone.get(j).getLatitude(), xj = zone.get(j).getLongitude();
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi)
                inside = !inside;
        }
        return inside;
    }

    /** Indexes the bounding box of every day of every travel (days_index) */
    public static class IndexTravelTask extends Thread {
        private final TravelManager manager;
        private final OnSearchListener listener;

        IndexTravelTask(TravelManager manager, OnSearchListener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        /**
         * Fills days_index for every day of every travel. Interruption is checked only between
         * travels. The completion call carries the travels read and an empty day map, even after
         * an interruption.
         */
        @Override
        public void run() {
            ArrayList<Travel> list = new ArrayList<>(manager.getTravelsList());
            for (int i = 0; i < list.size() && !isInterrupted(); i++) {
                int days = manager.getChildCodeById(list.get(i).id);
                for (int day = 1; day <= days; day++)
                    manager.getDayBox(list.get(i).id, day);
                int progress = i + 1;
                manager.mainHandler.post(() -> listener.OnProgress(progress, list.size()));
            }
            manager.mainHandler.post(() -> listener.OnSearchComplete(list, new HashMap<>()));
        }
    }

    /** Finds the days of travels by name, date span (dd.MM.yyyy) and zone (its track and/or its points) */
    public static class SearchTravelTask extends Thread {
        private final TravelManager manager;
        private final Activity activity;
        private final List<GeoPoint> zone;
        private final String name;
        private final long from;
        private final long to;
        private final boolean way;
        private final boolean points;
        private final OnSearchListener listener;

        SearchTravelTask(TravelManager manager, Activity activity, Polygon zone, String name, String dateFrom, String dateTo,
                         boolean way, boolean points, OnSearchListener listener) {
            this.manager = manager;
            this.activity = activity;
            // The polygon's points are copied. With fewer than three, no zone filter applies.
            this.zone = zone == null ? new ArrayList<>() : new ArrayList<>(zone.getPoints());
            // Matched as a lower-case substring in the default locale; an empty name matches every
            // travel.
            this.name = name == null ? "" : name.trim().toLowerCase(Locale.getDefault());
            // from is the start of dateFrom's day in the default zone, in seconds. to is the last
            // second of dateTo's day: a day parsed to T gives T + 86399. An empty dateTo gives a
            // value above every time that cannot overflow when 86399 is added.
            this.from = parseDate(dateFrom, 0);
            this.to = parseDate(dateTo, Long.MAX_VALUE / 1000 - 86400) + 86399;
            this.way = way;
            this.points = points;
            this.listener = listener;
        }

        /**
         * An empty or unparsable date gives the fallback value.
         */
        private static long parseDate(String date, long empty) {
            if (date == null || date.isEmpty())
                return empty;
            try {
                return new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(date).getTime() / 1000;
            } catch (ParseException e) {
                return empty;
            }
        }

        @Override
        public void run() {
            ArrayList<Travel> list = new ArrayList<>(manager.getTravelsList());
            ArrayList<Travel> found = new ArrayList<>();
            HashMap<Integer, ArrayList<Integer>> days = new HashMap<>();
            // The zone's own box lets days lying wholly outside it be skipped without reading
            // their points.
            double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
            for (GeoPoint p : zone) {
                minLat = Math.min(minLat, p.getLatitude());
                maxLat = Math.max(maxLat, p.getLatitude());
                minLon = Math.min(minLon, p.getLongitude());
                maxLon = Math.max(maxLon, p.getLongitude());
            }
            for (int i = 0; i < list.size(); i++) {
                // An interrupted search returns with no completion call.
                if (isInterrupted())
                    return;
                Travel travel = list.get(i);
                int progress = i + 1;
                // Progress counts every travel, including those the name filter skips.
                activity.runOnUiThread(() -> listener.OnProgress(progress, list.size()));
                if (!name.isEmpty() && (travel.travelName == null || !travel.travelName.toLowerCase(Locale.getDefault()).contains(name)))
                    continue;
                ArrayList<Integer> travelDays = new ArrayList<>();
                int count = manager.getChildCodeById(travel.id);
                for (int day = 1; day <= count; day++) {
                    double[] box = manager.getDayBox(travel.id, day);
                    // A day matches when its time span overlaps [from, to].
                    if (box == null || box[5] < from || box[4] > to)
                        continue;
                    if (zone.size() >= 3) {
                        if (box[0] > maxLat || box[1] < minLat || box[2] > maxLon || box[3] < minLon)
                            continue;
                        boolean hit = false;
                        for (TravelPoint p : manager.getTrackById(travel.id, day)) {
                            // way selects track points and points selects the others; with both
                            // false no day can match a zone.
                            if (((way && p.pointType == 0) || (points && p.pointType > 0)) && inZone(zone, p.latitude, p.longitude)) {
                                hit = true;
                                break;
                            }
                        }
                        if (!hit)
                            continue;
                    }
                    travelDays.add(day);
                }
                if (!travelDays.isEmpty()) {
                    found.add(travel);
                    days.put(travel.id, travelDays);
                }
            }
            activity.runOnUiThread(() -> listener.OnSearchComplete(found, days));
        }
    }

    /** Downloads the tracks and points of travels from the server into the local travels (made when missing) */
    public static class LoadTrackTask extends Thread {
        private final Context context;
        private final ArrayList<Travel> travels;
        private final TravelManager manager;
        private final OnLoadTrackListener listener;
        private final boolean onMainThread;

        public LoadTrackTask(Context context, ArrayList<Travel> travels, TravelManager manager, OnLoadTrackListener listener,
                             boolean onMainThread) {
            this.context = context;
            this.travels = new ArrayList<>(travels);
            this.manager = manager;
            this.listener = listener;
            this.onMainThread = onMainThread;
        }

        /**
         * With onMainThread false the listener runs on this worker thread.
         */
        private void deliver(Runnable runnable) {
            if (onMainThread)
                manager.mainHandler.post(runnable);
            else
                runnable.run();
        }

        /**
         * For each travel: fetch its track, make the local travel if missing, replace its sent
         * track with the server's, add the server's time, text and photo points not already here,
         * and recompute its totals. Travels with no answer, an error list or bad JSON go to
         * failed.
         */
        @Override
        public void run() {
            ArrayList<Travel> failed = new ArrayList<>();
            Travel recent = null;
            for (int i = 0; i < travels.size(); i++) {
                Travel travel = travels.get(i);
                int progress = i + 1;
                deliver(() -> listener.onProgressUpdate(progress, travels.size()));
                HashMap<String, String> params = manager.authParams();
                params.put("act", "track");
                params.put("id", String.valueOf(travel.siteId));
                String answer = manager.post(WebApi.getTripAppPhpPath(context), params);
                // Any answer containing "result" is treated as an error list.
                if (answer == null || answer.contains("result")) {
                    failed.add(travel);
                    continue;
                }
                ArrayList<TravelPoint> points = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(answer);
                    for (int k = 0; k < array.length(); k++)
                        points.add(pointFromJson(array.getJSONObject(k)));
                } catch (JSONException e) {
                    failed.add(travel);
                    continue;
                }
                Travel local = manager.getTravelBySiteId(travel.siteId);
                if (local == null) {
                    local = new Travel();
                    local.siteId = travel.siteId;
                    local.travelName = travel.travelName;
                    local.preMode = travel.preMode;
                    local.switchPremode = travel.switchPremode;
                    local.sendType = travel.sendType;
                    local.sendInterval = travel.sendInterval;
                    local.accessMode = travel.accessMode;
                    local.commentMode = travel.commentMode;
                    local.sendComment = travel.sendComment;
                    local.chatCode = travel.chatCode;
                    local.viewMode = travel.viewMode;
                    local.active = travel.active;
                    local.created = travel.created;
                    local.boundingBox = travel.boundingBox;
                    manager.insertTravel(local);
                }
                // Remembers the loaded travel with the highest site id.
                if (recent == null || local.siteId > recent.siteId)
                    recent = local;
                int id = local.id;
                double distance = 0;
                long time = 0;
                TravelPoint last = null;
                for (TravelPoint p : points) {
                    if (p.pointType != 0)
                        continue;
                    // Same segment rule as writePoint, so the totals match what recording would
                    // have counted.
                    if (last != null && !(local.joinParts == 0 && p.beginSection == 1)) {
                        distance += distanceBetween(last, p);
                        time += Math.max(0, p.unixtime - last.unixtime);
                    }
                    last = p;
                }
                ArrayList<TravelPoint> newPoints = new ArrayList<>();
                synchronized (DB_LOCK) {
                    SQLiteDatabase db = manager.openTravelDb(id);
                    try {
                        // the sent track is replaced by the server's; time/text/photo points already here stay
                        db.delete("points", "point_type = 0 AND send_id <> 0", null);
                        // All cached boxes are dropped, because any day may have changed.
                        db.delete("days_index", null, null);
                        for (TravelPoint p : points) {
                            // Track points are always kept. A server point of another type is
                            // skipped when a local point already has its site id, which avoids
                            // duplicates.
                            Cursor c = db.rawQuery("SELECT COUNT(*) FROM points WHERE point_type > 0 AND site_id = " + p.siteid, null);
                            if (p.pointType == 0 || !c.moveToFirst() || c.getInt(0) == 0)
                                newPoints.add(p);
                            c.close();
                        }
                        ContentValues values = new ContentValues();
                        values.put("updated", System.currentTimeMillis() / 1000);
                        values.put("distance", Math.round(distance));
                        values.put("time", time);
                        writeInfo(db, values);
                    } finally {
                        db.close();
                    }
                }
                // Inserted after the lock is released; insertPoints takes it again itself.
                manager.insertPoints(id, newPoints);
                // Once data is present the flag stays true even if the server sent nothing.
                local.dataPresent = !points.isEmpty() || local.dataPresent;
                local.noSendData = manager.getNoSendData(id) != 0;
                manager.setDataFlags(local);
            }
            manager.invalidate();
            if (manager.getCurrentTravel() == null && recent != null) {
                // a phone with no current travel takes the most recent travel loaded as its current one
                recent.isCurrent = TRIP_CURRENT;
                manager.updateLocalTravel(recent, true);
            }
            deliver(() -> listener.onLoadComplete(failed));
        }
    }

    // ------------------------------------------------------------------ dates

    /** ms -> yyyyMMdd (TravelPoint.mDate) */
    public static String getDateFieldFormat(long time) {
        // Formats in the device's default time zone, as the other date helpers below do.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
    }

    /** ms -> HHmmss (TravelPoint.mTime) */
    public static String getTimeFieldFormat(long time) {
        return new SimpleDateFormat("HHmmss", Locale.US).format(new Date(time));
    }

    /** unix seconds -> dd-MM-yyyy */
    public static String getNormalDate(long time) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(time * 1000L));
    }

    /** ms -> HH:mm */
    public static String getTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(time));
    }

    // ------------------------------------------------------------------ photos

    public static double distanceBetween(TravelPoint a, TravelPoint b) {
        // Metres along the ellipsoid, from Location.distanceBetween, in float precision.
        float[] results = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results);
        return results[0];
    }

    public static double distanceBetween(Location a, Location b) {
        return a.distanceTo(b);
    }

    /** JPEG bytes of a thumbnail of the bitmap (TravelPoint.thumbnail) */
    public static byte[] bitmapToString(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // The scale is capped at 1, so small images are never enlarged. Example: 1024x768 gives
        // scale 0.25, so 256x192. Each side is at least 1 pixel, and the JPEG quality is 80.
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    public static void stringToBitmap(FragmentActivity activity, byte[] bytes, ImageView imageView) {
        // Glide loads the bytes into the view asynchronously, bound to the activity's lifecycle.
        Glide.with(activity).load(bytes).into(imageView);
    }

    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        // Null when the file cannot be opened or decoded.
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static int sampleSize(String path, int maxSide) {
        // Decodes only the size, then doubles the sample while half the long side is still at
        // least maxSide. Example: 4000 px with 1024: 4000/2 = 2000 >= 1024 gives 2, 4000/4 = 1000
        // < 1024 stops, so the image decodes at 2000 px.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide)
            sample *= 2;
        return sample;
    }

    private static int exifRotation(String path) {
        // 0 when the EXIF data cannot be read.
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }

    /** The image, turned upright as its EXIF orientation says */
    public static Bitmap getBitmap(Context context, String path) {
        Bitmap bitmap = getBitmapWithoutRotate(context, path);
        int rotation = exifRotation(path);
        return bitmap == null || rotation == 0 ? bitmap : rotateBitmap(bitmap, rotation);
    }

    public static Bitmap getBitmapWithoutRotate(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sampling keeps the decoded long side between 1024 and twice that, unless the image is
        // smaller.
        options.inSampleSize = sampleSize(path, 1024);
        return decodeFile(path, options);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The matrix rotation makes a new bitmap sized to the rotated bounds.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static void writeScaled(Bitmap bitmap, File dst, int maxSide, boolean byLongSide) throws IOException {
        // The scale is capped at 1, so nothing is enlarged. Example: 3000x2000 with maxSide 1000
        // by the long side gives 1000x667; a 2000x3000 image limited by width gives 1000x1500. The
        // pixels are not rotated; the copied EXIF orientation still turns them when shown.
        int side = byLongSide ? Math.max(bitmap.getWidth(), bitmap.getHeight()) : bitmap.getWidth();
        float scale = Math.min(1f, (float) maxSide / side);
        Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true) : bitmap;
        try (FileOutputStream out = new FileOutputStream(dst)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Copy of the image whose longer side is at most maxSide, with its EXIF data (orientation included) */
    public static void resizeImageFileMainThread(Context context, File src, File dst, int maxSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sample first so large photos decode small, then scale exactly in writeScaled.
            options.inSampleSize = sampleSize(src.getAbsolutePath(), maxSide);
            Bitmap bitmap = decodeFile(src.getAbsolutePath(), options);
            if (bitmap == null)
                return;
            writeScaled(bitmap, dst, maxSide, true);
            copyExif(src.getAbsolutePath(), dst.getAbsolutePath(), true);
        } catch (IOException e) {
            Logger.e("TravelManager", "Image not resized", e, true);
        }
    }

    /**
     * Decodes the document at full size, with no sampling, then scales and copies its EXIF data
     * from the Uri.
     */
    public static void resizeImageFileMainThread(Context context, DocumentFile src, File dst, int maxSide) {
        try {
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(src.getUri())) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null)
                return;
            writeScaled(bitmap, dst, maxSide, true);
            copyExif(context, src.getUri(), dst.getAbsolutePath(), true);
        } catch (IOException e) {
            Logger.e("TravelManager", "Image not resized", e, true);
        }
    }

    public static void resizeImageFile(Context context, File src, File dst, int maxSide, OnResizeFile listener) {
        // Runs on its own thread. The listener is posted to the main thread even when the resize
        // failed.
        new Thread(() -> {
            resizeImageFileMainThread(context, src, dst, maxSide);
            new Handler(Looper.getMainLooper()).post(listener::OnResize);
        }).start();
    }

    public static void resizePublishImageMainThread(Context context, File src, File dst, int maxSide) {
        resizePublishImageMainThread(context, src, dst, maxSide, true);
    }

    /** Image for publishing: at most maxSide on its longer side (byLongSide) or in width, with its EXIF data */
    public static void resizePublishImageMainThread(Context context, File src, File dst, int maxSide, boolean byLongSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(src.getAbsolutePath(), maxSide);
            Bitmap bitmap = decodeFile(src.getAbsolutePath(), options);
            if (bitmap == null)
                return;
            writeScaled(bitmap, dst, maxSide, byLongSide);
            copyExif(src.getAbsolutePath(), dst.getAbsolutePath(), true);
        } catch (IOException e) {
            Logger.e("TravelManager", "Image not resized", e, true);
        }
    }

    /** The image as a .jpg file: itself when it is one, otherwise a JPEG copy beside it */
    public File refactorFileToJpg(File file, String tag) {
        String name = file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
            return file;
        // Only the last extension is replaced: "img.png" becomes "img.jpg", "a.b.heic" becomes
        // "a.b.jpg". The JPEG quality is 95, and a file that cannot be decoded is returned
        // unchanged.
        File jpg = new File(file.getParentFile(), file.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        Bitmap bitmap = decodeFile(file.getAbsolutePath(), new BitmapFactory.Options());
        if (bitmap == null)
            return file;
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            copyExif(file.getAbsolutePath(), jpg.getAbsolutePath(), true);
        } catch (IOException e) {
            Logger.e(tag, "File not converted to jpg", e, true);
            return file;
        }
        return jpg;
    }

    /** The document as a .jpg: itself when it is one, otherwise a JPEG copy in the travel's album */
    public DocumentFile refactorFileToJpg(int travelId, DocumentFile file, String tag) {
        // A document with no name is written as image.jpg. Without a cached travel the copy goes
        // to Trips/Photo. A failed EXIF copy is logged, and the JPEG is still returned.
        String name = file.getName() == null ? "image" : file.getName();
        if (name.toLowerCase(Locale.US).endsWith(".jpg") || name.toLowerCase(Locale.US).endsWith(".jpeg"))
            return file;
        File album = new File(getPhotoAlbumPath(context, getTravelById(travelId)));
        album.mkdirs();
        File jpg = new File(album, name.replaceAll("\\.[^.]*$", "") + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(file.getUri());
             FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null)
                return file;
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Logger.e(tag, "File not converted to jpg", e, true);
            return file;
        }
        try {
            copyExif(context, file.getUri(), jpg.getAbsolutePath(), true);
        } catch (IOException e) {
            Logger.e(tag, "", e, false);
        }
        return DocumentFile.fromFile(jpg);
    }

    /**
     * Streams the document to the file in 8 KB blocks; both streams close even on failure.
     */
    public static void copy(Context context, DocumentFile src, File dst) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(src.getUri());
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        }
    }

    /**
     * Orientation is not in the list; copyExif adds it only when asked.
     */
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_OFFSET_TIME, ExifInterface.TAG_OFFSET_TIME_ORIGINAL, ExifInterface.TAG_OFFSET_TIME_DIGITIZED,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_PROCESSING_METHOD,
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_IMAGE_DESCRIPTION, ExifInterface.TAG_USER_COMMENT,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, ExifInterface.TAG_WHITE_BALANCE};

    /**
     * Copies only the tags the source has; saveAttributes then rewrites the destination file with
     * them.
     */
    private static void copyExif(ExifInterface from, String dst, boolean withOrientation) throws IOException {
        ExifInterface to = new ExifInterface(dst);
        for (String tag : EXIF_TAGS) {
            String value = from.getAttribute(tag);
            if (value != null)
                to.setAttribute(tag, value);
        }
        if (withOrientation && from.getAttribute(ExifInterface.TAG_ORIENTATION) != null)
            to.setAttribute(ExifInterface.TAG_ORIENTATION, from.getAttribute(ExifInterface.TAG_ORIENTATION));
        to.saveAttributes();
    }

    /** Copies the EXIF data (date, offset, GPS, camera) of a JPEG to another; the orientation only when asked */
    public static void copyExif(String src, String dst, boolean withOrientation) throws IOException {
        copyExif(new ExifInterface(src), dst, withOrientation);
    }

    /**
     * Reads the source EXIF data from a content Uri stream instead of a path.
     */
    public static void copyExif(Context context, Uri src, String dst, boolean withOrientation) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(src)) {
            copyExif(new ExifInterface(in), dst, withOrientation);
        }
    }

    public static void showErrorDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(R.string.close, null)
                .show();
    }

    // ------------------------------------------------------------------ nested types

    /** A travel; Gson-serialised into preferences and intents */
    public static class Travel {
        /**
         * Local row id in table_trips.
         */
        private int id;
        /**
         * Negative while the travel is only local; above 100 once the server created it.
         */
        private int siteId;
        private String travelName = "";
        private int preMode;
        private int switchPremode;
        private int sendType;
        private int sendInterval;
        private int accessMode;
        private int commentMode;
        private int sendComment;
        private int chatCode;
        private int viewMode;
        /**
         * 1 closed, 2 continued (see finishTravel); sent to the server as "finished".
         */
        private int active;
        /**
         * TRIP_CURRENT for the current travel, 0 otherwise.
         */
        private int isCurrent;
        /**
         * 0 keeps sections apart: a point beginning a section adds no distance or time to the
         * odometers.
         */
        private int joinParts;
        private long created;
        private long finished;
        private String boundingBox = "";
        private boolean dataPresent;
        private boolean noSendData;

        /** Send intervals by send type, as R.array.timeinterval, lengthinterval and filesizeinterval (KB) list them */
        private static final int[] MINUTES = {10, 15, 20, 30, 45, 60, 120, 240, 360};
        private static final int[] METERS = {10000, 20000, 30000, 50000, 100000};
        private static final int[] KILOBYTES = {10, 20, 30, 50, 100};

        public Travel() {
        }

        /** Values above 1e11 are taken as ms (see the class comment) */
        private static long toSeconds(long time) {
            // Example: 1,500,000,000,000 becomes 1,500,000,000, while 1,500,000,000 is kept.
            return time > 100000000000L ? time / 1000 : time;
        }

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public int getSiteId() { return siteId; }
        public void setSiteId(int siteId) { this.siteId = siteId; }
        public String getTravelName() { return travelName; }
        public void setTravelName(String travelName) { this.travelName = travelName; }
        public int getPreMode() { return preMode; }
        public void setPreMode(int preMode) { this.preMode = preMode; }
        public int getSwitchPremode() { return switchPremode; }
        public void setSwitchPremode(int switchPremode) { this.switchPremode = switchPremode; }
        public int getSendType() { return sendType; }
        public void setSendType(int sendType) { this.sendType = sendType; }
        public int getSendInterval() { return sendInterval; }
        public void setSendInterval(int sendInterval) { this.sendInterval = sendInterval; }
        public int getAccessMode() { return accessMode; }
        public void setAccessMode(int accessMode) { this.accessMode = accessMode; }
        public int getCommentMode() { return commentMode; }
        public void setCommentMode(int commentMode) { this.commentMode = commentMode; }
        public int getSendComment() { return sendComment; }
        public void setSendComment(int sendComment) { this.sendComment = sendComment; }
        public int getChatCode() { return chatCode; }
        public void setChatCode(int chatCode) { this.chatCode = chatCode; }
        public int getViewMode() { return viewMode; }
        public void setViewMode(int viewMode) { this.viewMode = viewMode; }
        public int getActive() { return active; }
        public void setActive(int active) { this.active = active; }
        public int getIsCurrent() { return isCurrent; }
        public void setIsCurrent(int isCurrent) { this.isCurrent = isCurrent; }
        public int getJoinParts() { return joinParts; }
        public void setJoinParts(int joinParts) { this.joinParts = joinParts; }
        public long getCreated() { return created; }
        public void setCreated(long created) { this.created = toSeconds(created); }
        public long getFinished() { return finished; }
        public void setFinished(long finished) { this.finished = toSeconds(finished); }
        public void setBoundingBox(String boundingBox) { this.boundingBox = boundingBox; }
        public boolean isDataPresent() { return dataPresent; }
        public void setDataPresent(boolean dataPresent) { this.dataPresent = dataPresent; }
        public boolean isNoSendData() { return noSendData; }
        public void setNoSendData(boolean noSendData) { this.noSendData = noSendData; }

        private static int pick(int[] values, int index) {
            // Clamps the index to the array. Example: sendInterval 7 gives MINUTES[7] = 240; with
            // METERS it gives the last entry, 100000; a negative index gives the first.
            return values[Math.max(0, Math.min(values.length - 1, index))];
        }

        public int getIntervalInMinutes() { return pick(MINUTES, sendInterval); }
        public int getIntervalInMeters() { return pick(METERS, sendInterval); }
        /**
         * Index 2 gives 30 KB, that is 30 x 1024 = 30720 bytes.
         */
        public int getIntervalInBytes() { return pick(KILOBYTES, sendInterval) * 1024; }

        /** Same parameters (TravelParamsActivity compares an edited travel with the stored one) */
        @Override
        public boolean equals(Object o) {
            // dataPresent and noSendData are left out, so a change in them alone does not count as
            // an edit.
            if (this == o)
                return true;
            if (!(o instanceof Travel))
                return false;
            Travel t = (Travel) o;
            return id == t.id && siteId == t.siteId && preMode == t.preMode && switchPremode == t.switchPremode
                    && sendType == t.sendType && sendInterval == t.sendInterval && accessMode == t.accessMode
                    && commentMode == t.commentMode && sendComment == t.sendComment && chatCode == t.chatCode
                    && viewMode == t.viewMode && active == t.active && isCurrent == t.isCurrent && joinParts == t.joinParts
                    && created == t.created && finished == t.finished && Objects.equals(travelName, t.travelName)
                    && Objects.equals(boundingBox, t.boundingBox);
        }

        @Override
        public int hashCode() {
            // Uses a subset of the fields in equals, so equal travels always hash alike.
            return Objects.hash(id, siteId, travelName);
        }
    }

    /** A point: track (type 0), time (1), text/icon (2) or photo (3); Gson-serialised into intents */
    public static class TravelPoint implements Cloneable {
        /**
         * Local row id, set on insert; 0 until the point is stored.
         */
        private int id;
        private int siteid;
        /**
         * 0 until the point is sent, then 1.
         */
        private int sendId;
        private int childCode;
        /**
         * 1 when the point starts a new section of the track.
         */
        private int beginSection;
        private double latitude;
        private double longitude;
        private double altitude;
        private int azimuth;
        private double speed;
        private float accuracy;
        private float hdop;
        private int charge;
        private int satCount;
        private int utc;
        private long unixtime;
        private String mDate = "";
        private String mTime = "";
        private int pointType;
        private String imageFile = "";
        private int iconPoint;
        private String namePoint = "";
        private String descPoint = "";
        private byte[] thumbnail;

        public TravelPoint() {
        }

        @Override
        public TravelPoint clone() {
            try {
                return (TravelPoint) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        public int getId() { return id; }
        public int getSiteid() { return siteid; }
        public int getSendId() { return sendId; }
        public void setSendId(int sendId) { this.sendId = sendId; }
        public int getChildCode() { return childCode; }
        public void setChildCode(int childCode) { this.childCode = childCode; }
        public int getBeginSection() { return beginSection; }
        public void setBeginSection(int beginSection) { this.beginSection = beginSection; }
        public double getLatitude() { return latitude; }
        public void setLatitude(double latitude) { this.latitude = latitude; }
        public double getLongitude() { return longitude; }
        public void setLongitude(double longitude) { this.longitude = longitude; }
        public double getAltitude() { return altitude; }
        public void setAltitude(double altitude) { this.altitude = altitude; }
        public int getAzimuth() { return azimuth; }
        public void setAzimuth(int azimuth) { this.azimuth = azimuth; }
        public double getSpeed() { return speed; }
        public void setSpeed(double speed) { this.speed = speed; }
        public float getAccuracy() { return accuracy; }
        public void setAccuracy(double accuracy) { this.accuracy = (float) accuracy; }
        public float getHdop() { return hdop; }
        public void setHdop(double hdop) { this.hdop = (float) hdop; }
        public void setCharge(int charge) { this.charge = charge; }
        public int getSatCount() { return satCount; }
        public void setSatCount(int satCount) { this.satCount = satCount; }
        public int getUtc() { return utc; }
        public void setUtc(int utc) { this.utc = utc; }
        public long getUnixtime() { return unixtime; }
        public void setUnixtime(long unixtime) { this.unixtime = unixtime; }
        public String getmDate() { return mDate; }
        public void setmDate(String mDate) { this.mDate = mDate; }
        public String getmTime() { return mTime; }
        public void setmTime(String mTime) { this.mTime = mTime; }
        public int getPointType() { return pointType; }
        public void setPointType(int pointType) { this.pointType = pointType; }
        public String getImageFile() { return imageFile; }
        public void setImageFile(String imageFile) { this.imageFile = imageFile; }
        public int getIconPoint() { return iconPoint; }
        public void setIconPoint(int iconPoint) { this.iconPoint = iconPoint; }
        public String getNamePoint() { return namePoint; }
        public void setNamePoint(String namePoint) { this.namePoint = namePoint; }
        public String getDescPoint() { return descPoint; }
        public void setDescPoint(String descPoint) { this.descPoint = descPoint; }
        public byte[] getThumbnail() { return thumbnail; }
        public void setThumbnail(byte[] thumbnail) { this.thumbnail = thumbnail; }

        /** The point as a line of a track file (GPSService counts these bytes for sending by size) */
        public String getFileString() {
            return String.format(Locale.US, "%.6f,%.6f,%.1f,%.1f,%d,%s,%s,%d,%d\n", latitude, longitude, altitude,
                    speed, azimuth, mDate, mTime, satCount, charge);
        }
    }

    /** One travel of the server's list (trip_app_list.php) */
    public static class LoadTravel {
        /**
         * Field names match the server's JSON keys, which Gson maps by name.
         */
        public int id;
        public String name;
        public int premode;
        public int premodeswitch;
        public int sendtype;
        public int interval;
        public int pvt;
        public int pvtcomm;
        public int sendcomm;
        public String chatcode = "";
        public int view;
        public int finished;
        public String bbox = "";
    }

    /** Movement mode from table_premodes: the thresholds GPSService filters points with */
    public static class Premode {
        private int id;
        private String name;
        private int angle;
        private float acceleration;
        private double speed;
        private long time;
        private int length;

        public int getId() { return id; }
        public String getName() { return name; }
        public int getAngle() { return angle; }
        public float getAcceleration() { return acceleration; }
        public double getSpeed() { return speed; }
        public long getTime() { return time; }
        public int getLength() { return length; }

        public String getParams() {
            return name + " (angle " + angle + ", acceleration " + acceleration + ", speed " + speed + ", time " + time
                    + ", length " + length + ")";
        }
    }

    public static class SendInfo {
        private int sendCount;
        private int sendPoint;
        private int noSendPoint;
        private int sendTextPoint;
        private int noSendTextPoint;
        private int sendPhotoPoint;
        private int noSendPhotoPoint;

        public int getSendCount() { return sendCount; }
        public int getSendPoint() { return sendPoint; }
        public int getNoSendPoint() { return noSendPoint; }
        public int getSendTextPoint() { return sendTextPoint; }
        public int getNoSendTextPoint() { return noSendTextPoint; }
        public int getSendPhotoPoint() { return sendPhotoPoint; }
        public int getNoSendPhotoPoint() { return noSendPhotoPoint; }
    }

    /** Dates in unix seconds, distance in m, time in s */
    public static class TravelStatInfo {
        private int travelId;
        private long createdDate;
        private long finishedDate;
        private long updatedDate;
        private long distanceWay;
        private long timeWay;

        public long getCreatedDate() { return createdDate; }
        public long getFinishedDate() { return finishedDate; }
        public long getUpdatedDate() { return updatedDate; }
        public long getDistanceWay() { return distanceWay; }
        public void setDistanceWay(long distanceWay) { this.distanceWay = distanceWay; }
        public long getTimeWay() { return timeWay; }
        public void setTimeWay(long timeWay) { this.timeWay = timeWay; }
    }

    /** Altitudes in m, speeds in m/s */
    public static class TravelIndicator {
        private double minaltitude;
        private double maxaltitude;
        private double maxspeed;
        private double avgspeed;
        private int dayCount;

        public double getMinaltitude() { return minaltitude; }
        public double getMaxaltitude() { return maxaltitude; }
        public double getMaxspeed() { return maxspeed; }
        public double getAvgspeed() { return avgspeed; }
        public int getDayCount() { return dayCount; }
    }

    public static class PointsCounter {
        private int totalCount;
        private int simpleCount;
        private int photoCount;

        public int getTotalCount() { return totalCount; }
        public int getSimpleCount() { return simpleCount; }
        public int getPhotoCount() { return photoCount; }
    }

    /** Distance (m) and time (s) of a travel */
    public static class OdometerData {
        /**
         * Public fields, so Gson can save and load the local odometer directly.
         */
        public int travelId;
        public double distance;
        public long time;

        public OdometerData(int travelId, double distance, long time) {
            this.travelId = travelId;
            this.distance = distance;
            this.time = time;
        }
    }

    public static class PointStat {
        public double lat;
        public double lon;
        public long time;
    }

    /** Day of a point and whether it comes after the last point of the travel */
    public static class PointPosition {
        public int childCode;
        public boolean endDay;
    }

    /** EXIF GPS values */
    public static class GPS {
        /** Degrees as the EXIF rational "d/1,m/1,s/1000" */
        public static String convert(double value) {
            // The sign is dropped; latitudeRef and longitudeRef give the hemisphere. Example:
            // 55.755 gives 55 degrees, then 0.755 x 60 = 45.3 gives 45 minutes, then 0.3 x 60 x
            // 1000 = 18000, so the result is "55/1,45/1,18000/1000".
            value = Math.abs(value);
            int degrees = (int) value;
            value = (value - degrees) * 60;
            int minutes = (int) value;
            int seconds = (int) Math.round((value - minutes) * 60 * 1000);
            return degrees + "/1," + minutes + "/1," + seconds + "/1000";
        }

        public static String latitudeRef(double latitude) {
            return latitude < 0 ? "S" : "N";
        }

        public static String longitudeRef(double longitude) {
            return longitude < 0 ? "W" : "E";
        }
    }

    public interface OnAddTravelListener {
        /**
         * ResultCode is the last server error of the batch, or 0. newValues maps each travel's
         * site id before the request to its result code.
         */
        void OnAddItem(int ResultCode, HashMap<String, String> newValues);
    }

    public interface OnBboxListener {
        void OnComplete(ArrayList<Travel> list, String status);

        void OnProgress(int progress, int max);
    }

    public interface OnLoadTrackListener {
        void onLoadComplete(ArrayList<Travel> failed);

        void onProgressUpdate(int progress, int total);
    }

    public interface OnLoadTravelsFromServer {
        /**
         * The server's raw answer, or "" when none came.
         */
        void OnLoadItems(String result);
    }

    public interface OnResizeFile {
        void OnResize();
    }

    public interface OnSearchListener {
        void OnProgress(int n, int total);

        /**
         * days maps a local travel id to its matching day numbers; IndexTravelTask passes it
         * empty.
         */
        void OnSearchComplete(ArrayList<Travel> travels, HashMap<Integer, ArrayList<Integer>> days);
    }

    public interface OnSendInfoListener {
        void onComlete(SendInfo info);
    }

    public interface OnSendPointComplete {
        /**
         * One code per point sent, or null when nothing was waiting.
         */
        void onComplete(int[] statusCode);
    }

    public interface OnSyncListener {
        void onProgress(int progress, int progressMax);

        /**
         * Number of travels that did not get a site id from the server.
         */
        void onSyncComplete(int result);
    }

    public interface OnTrackSendCompleted {
        /**
         * 0 when nothing was sent, -2 when no answer came, otherwise the server's code.
         */
        void onCompete(int statusCode);
    }

    public interface OnTravelDaysOverflowListener {
        void onOverflow(Travel travel);
    }

    public interface OnUpdatePoint {
        /**
         * The first argument is the server's answer, the second the request name.
         */
        void OnUpdate(String request, String typeRequest);
    }
}
