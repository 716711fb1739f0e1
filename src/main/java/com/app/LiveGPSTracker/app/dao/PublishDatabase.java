package com.app.LiveGPSTracker.app.dao;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.app.LiveGPSTracker.app.socials.SocialsApi;
import com.app.LiveGPSTracker.app.socials.linkclasses.SocialLink;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

// Room database "publish_history" (App_Application): the queue of posts waiting for PostWorker
@Database(entities = {SocialsApi.PostPhoto.class}, version = 1, exportSchema = false)
@TypeConverters(PublishDatabase.Converters.class)
public abstract class PublishDatabase extends RoomDatabase {

    public abstract PublishDao publishDao();

    // the lists of a post are kept as Gson JSON, as the app keeps its other lists
    public static class Converters {
        @TypeConverter
        public static String fromPhotos(List<SocialsApi.Photo> photos) {
            // Gson writes a null list as "null" and reads it back as null, so null survives the
            // round trip.
            return new Gson().toJson(photos);
        }

        @TypeConverter
        public static List<SocialsApi.Photo> toPhotos(String json) {
            // The TypeToken keeps the element type; with plain List.class Gson would give back
            // maps instead of Photo objects.
            return new Gson().fromJson(json, new TypeToken<List<SocialsApi.Photo>>(){}.getType());
        }

        @TypeConverter
        public static String fromLinks(List<SocialLink> links) {
            return new Gson().toJson(links);
        }

        @TypeConverter
        public static List<SocialLink> toLinks(String json) {
            // Same TypeToken need as for photos, here for SocialLink elements.
            return new Gson().fromJson(json, new TypeToken<List<SocialLink>>(){}.getType());
        }
    }
}
