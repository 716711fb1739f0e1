/*
 * Records, in a SQLite file kept per travel, the outcome of posting each point of one travel to a
 * social network. The constructor opens or creates publish.db in the travel's folder and creates
 * the table, so the other methods can assume the table exists. insert writes one row; loadData
 * reads every row newest first and posts the list to a LiveData; deleteForPoint drops all rows of
 * a point. close releases the database, and no other method may be used after it. The link object
 * is stored as Gson JSON text and rebuilt when loading.
 */
package com.app.LiveGPSTracker.app.socials;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.app.LiveGPSTracker.app.TravelManager;
import com.app.LiveGPSTracker.app.socials.linkclasses.SocialLink;
import com.google.gson.Gson;
import com.lib.logger.Logger;

import java.io.File;
import java.util.ArrayList;

// Results of publishing the points of one travel to the social networks: one row per point and network,
// kept in publish.db in the travel's folder, beside its other data
public class SocialPublishHistory {
    private static final String Tag = "SocialPublishHistory";
    private static final String TABLE = "publish_history";

    private final TravelManager travelManager;
    private final int travelId;
    private final SQLiteDatabase db;
    /**
     * Filled only by loadData through postValue, so observers get each new list on the main
     * thread; it holds no value before the first load.
     */
    private final MutableLiveData<ArrayList<Publish>> publishData = new MutableLiveData<>();

    public SocialPublishHistory(Context context, TravelManager travelManager, TravelManager.Travel travel) {
        this(context, travelManager, travel.getId());
    }

    public SocialPublishHistory(Context context, TravelManager travelManager, int travelId) {
        this.travelManager = travelManager;
        this.travelId = travelId;

        // Each travel gets its own database file inside its own folder, so histories of different
        // travels never mix.
        String path = travelManager.getTravelPath(travelId) + File.separator + "publish.db";
        db = context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
        // IF NOT EXISTS makes reopening an existing file harmless; message and link may be null,
        // and the other columns must always be set.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id integer primary key autoincrement, " +
                "point_id integer not null, social_id integer not null, publish_date integer not null, " +
                "publish_result integer not null, message text, link text)");
    }

    public int getTravelId() {
        return travelId;
    }

    public LiveData<ArrayList<Publish>> getPublishData() {
        return publishData;
    }

    public TravelManager.TravelPoint getPhotoPoint(long pointId) {
        return travelManager.getPhotoPoint(travelId, pointId);
    }

    public void insert(Publish publish) {
        ContentValues values = new ContentValues();
        values.put("point_id", publish.getPointId());
        values.put("social_id", publish.getSocialId());
        values.put("publish_date", publish.getPublishDate());
        values.put("publish_result", publish.getPublishResult());
        values.put("message", publish.getMessage());
        // Gson writes a null link as the text "null", which fromJson in loadData turns back into
        // null.
        values.put("link", new Gson().toJson(publish.getLink()));
        // Every call adds a new row; nothing here stops two rows for the same point and network.
        db.insert(TABLE, null, values);

        Logger.v(Tag, "Publish of point " + publish.getPointId() + " to social " + publish.getSocialId() + " stored with result " + publish.getPublishResult(), false);
    }

    // reads the history of the travel, newest first, into getPublishData(); called off the main thread
    public void loadData() {
        ArrayList<Publish> list = new ArrayList<>();

        // try-with-resources closes the cursor even if a column lookup throws; the DESC sort gives
        // the same newest-first order as Publish.compareTo.
        try (Cursor cursor = db.query(TABLE, null, null, null, null, null, "publish_date DESC")) {
            Gson gson = new Gson();

            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing,
                // which ends the load without posting.
                list.add(new Publish(
                        cursor.getLong(cursor.getColumnIndexOrThrow("point_id")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("social_id")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("publish_date")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("publish_result")),
                        cursor.getString(cursor.getColumnIndexOrThrow("message")),
                        gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("link")), SocialLink.class)));
            }
        }

        // postValue lets this run on a worker thread; an empty table yields an empty list, not
        // null.
        publishData.postValue(list);
    }

    public void deleteForPoint(long pointId) {
        // Removes the rows of every network for this point; the id is passed as a bound argument,
        // not spliced into the SQL.
        db.delete(TABLE, "point_id = ?", new String[]{String.valueOf(pointId)});
    }

    public void close() {
        db.close();
    }

    /**
     * One row of the history as an immutable value; all fields are set once in the constructor.
     */
    public static class Publish implements Comparable<Publish> {
        private final long pointId;
        private final int socialId;
        private final long publishDate;
        private final int publishResult;
        private final String message;
        private final SocialLink link;

        // socialId: SocialsApi.SOCIAL_*; publishResult: 0 published, 1 failed; message: SocialsApi.PublishError as JSON
        public Publish(long pointId, int socialId, long publishDate, int publishResult, String message, SocialLink link) {
            this.pointId = pointId;
            this.socialId = socialId;
            this.publishDate = publishDate;
            this.publishResult = publishResult;
            this.message = message;
            this.link = link;
        }

        // newest first
        @Override
        public int compareTo(@NonNull Publish other) {
            // The arguments are swapped so a later date sorts first: for dates 200 (this) and 100
            // (other), Long.compare(100, 200) is -1, so the 200 entry comes first.
            return Long.compare(other.publishDate, publishDate);
        }

        public SocialLink getLink() {
            return link;
        }

        public String getMessage() {
            return message;
        }

        public long getPointId() {
            return pointId;
        }

        public long getPublishDate() {
            return publishDate;
        }

        public int getPublishResult() {
            return publishResult;
        }

        public int getSocialId() {
            return socialId;
        }
    }
}
