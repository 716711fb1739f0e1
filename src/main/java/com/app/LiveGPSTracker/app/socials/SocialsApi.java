/*
 * Collects static helpers that share travel photo points to social networks. User choices
 * (per-network toggles and selected links) are stored as Gson JSON in the default shared
 * preferences. The post methods build a PostPhoto record: VK and Telegram posts are inserted into
 * the Room publish database, and a WorkManager job is scheduled to send them later through the VK
 * SDK or the Telegram bot library. Facebook and Instagram are shared from an Activity through the
 * Facebook share dialog or an Instagram share intent. Each interactive outcome is written to
 * publish history and announced by a broadcast scoped to the app package.
 */
package com.app.LiveGPSTracker.app.socials;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.preference.PreferenceManager;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.AddPhotoShareActivity;
import com.app.LiveGPSTracker.app.App_Application;
import com.app.LiveGPSTracker.app.Commons;
import com.app.LiveGPSTracker.app.ServiceManagerImpl;
import com.app.LiveGPSTracker.app.TravelManager;
import com.app.LiveGPSTracker.app.dao.PublishDao;
import com.app.LiveGPSTracker.app.dao.PublishDatabase;
import com.app.LiveGPSTracker.app.socials.linkclasses.SocialLink;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;
import com.pengrad.telegrambot.TelegramBot;
import com.pengrad.telegrambot.UpdatesListener;
import com.pengrad.telegrambot.model.request.InputMedia;
import com.pengrad.telegrambot.model.request.InputMediaPhoto;
import com.pengrad.telegrambot.model.request.ParseMode;
import com.pengrad.telegrambot.request.SendMediaGroup;
import com.pengrad.telegrambot.request.SendMessage;
import com.pengrad.telegrambot.request.SendPhoto;
import com.pengrad.telegrambot.response.MessagesResponse;
import com.pengrad.telegrambot.response.SendResponse;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.exceptions.VKApiException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stateless holder of static methods and nested model types; every method takes its Context or
 * Activity as an argument and keeps no state of its own between calls.
 */
public class SocialsApi {
    /**
     * Network ids compared against SocialLink.getSocialId() throughout; the same values 1 to 4 are
     * used as the ids of the default SocialPost entries.
     */
    public static final int SOCIAL_TELEGRAM = 1;
    public static final int SOCIAL_VKONTAKTE = 2;
    public static final int SOCIAL_FACEBOOK = 3;
    public static final int SOCIAL_INSTAGRAM = 4;

    /**
     * Error codes stored in PublishError; PublishError.getError uses them directly as indexes into
     * the publish_errors string array, so their order must match that array. Success records use
     * -1 instead of any of these codes.
     */
    public static final int VK_LOGOUT_ERROR = 0;
    public static final int TG_CHANNEL_EMPTY_ERROR = 1;
    public static final int TG_NULL_RESPONSE_ERROR = 2;
    public static final int VK_ACCESS_DENIED_ERROR = 3;
    public static final int INSTAGRAM_ERROR = 4;
    public static final int FB_LOGOUT_ERROR = 5;

    private static final String Tag = "SocialsApi";

    /**
     * Built from the app path plus a "Posts" child with no trailing separator;
     * deleteFilesFromPostFolder(Context, List) relies on this exact string for its substring test.
     */
    public static String getPostFolder(Context context) {
        return Commons.getAppPath(context) + File.separator + "Posts";
    }

    /**
     * Removes every entry listed directly inside the post folder without recursing; File.delete on
     * a non-empty subdirectory returns false, so such directories stay. Does nothing when the
     * folder does not exist.
     */
    public static void deleteFilesFromPostFolder(Context context) {
        File folder = new File(getPostFolder(context));

        if(folder.exists()) {
            for (File f : folder.listFiles()) {
                if (f != null && f.exists()) {
                    f.delete();
                }
            }
        }
    }

    public static void deleteFilesFromPostFolder(Context context, List<SocialsApi.PostPhoto> data) {
        String postPath = SocialsApi.getPostFolder(context);

        for(PostPhoto post : data) {
            for(Photo path : post.getPhotoPathsList()) {
                File file = new File(Uri.parse(path.getPath()).getPath());

                // The substring test against the post folder path means photos picked from
                // anywhere else, such as the gallery, are never deleted by this method.
                if(file.getAbsolutePath().contains(postPath) && file.exists()) {
                    Logger.v(Tag, "File " + file.getAbsolutePath() + " was deleted from post folder after publishing.", true);

                    file.delete();
                }
            }
        }
    }

    /**
     * Returns true as soon as any link targets VK or Telegram, the only two networks that post()
     * queues for the background worker. Facebook and Instagram links alone give false, and an
     * empty list also gives false.
     */
    public static boolean isNeedWorkerRun(ArrayList<SocialLink> links) {
        for(SocialLink link : links) {
            if(link.getSocialId() == SOCIAL_VKONTAKTE || link.getSocialId() == SOCIAL_TELEGRAM) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the toggle list stored under "socials_post". When the key is missing, holds an empty
     * string, or parses to an empty list, four unchecked entries with ids 1 to 4 are created and
     * written back. The result is therefore never null or empty.
     */
    public static List<SocialsApi.SocialPost> getSoocialsList(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<SocialPost> list;

        String jsonText = mPrefs.getString("socials_post", "");

        if(!jsonText.isEmpty()) {
            Gson gson = new Gson();
            list = gson.fromJson(jsonText, new TypeToken<List<SocialPost>>(){}.getType());
        } else {
            list = null;
        }

        // Gson returns null for blank JSON, so the null test covers that case as well as an
        // explicitly empty array.
        if(list == null || list.size() == 0) {
            list = new ArrayList<>();

            list.add(new SocialPost(1));
            list.add(new SocialPost(2));
            list.add(new SocialPost(3));
            list.add(new SocialPost(4));

            saveSocialsList(mPrefs, list);
        }

        return  list;
    }

    /**
     * Writes the list as JSON under "socials_post" using apply(), so the write finishes
     * asynchronously. A null preferences object is ignored. A null or empty list is replaced by
     * the same four unchecked defaults used by getSoocialsList.
     */
    public static void saveSocialsList(SharedPreferences mPrefs, List<SocialPost> list) {
        if(mPrefs != null) {
            if(list == null || list.size() == 0) {
                list = new ArrayList<>();

                list.add(new SocialPost(1));
                list.add(new SocialPost(2));
                list.add(new SocialPost(3));
                list.add(new SocialPost(4));

                mPrefs.edit().putString("socials_post", new Gson().toJson(list)).apply();
            } else {
                mPrefs.edit().putString("socials_post", new Gson().toJson(list)).apply();
            }
        }
    }

    /**
     * Same behaviour as the SharedPreferences overload, but it resolves the default preferences
     * from the context first.
     */
    public static void saveSocialsList(Context context, List<SocialPost> list) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        if(mPrefs != null) {
            if(list == null || list.size() == 0) {
                list = new ArrayList<>();

                list.add(new SocialPost(1));
                list.add(new SocialPost(2));
                list.add(new SocialPost(3));
                list.add(new SocialPost(4));

                mPrefs.edit().putString("socials_post", new Gson().toJson(list)).apply();
            } else {
                mPrefs.edit().putString("socials_post", new Gson().toJson(list)).apply();
            }
        }
    }

    public static String getPath(Context context, Uri uri) {
        String result;

        if(uri.getScheme().equals("file")) {
            if(uri.getPath() != null) {
                result = uri.toString();
            } else {
                result = "";
            }
        } else{
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider does not
            // expose the DATA column.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            result = "file://" + cursor.getString(column_index);
        }

        return result;
    }

    /**
     * A null or empty list is stored as an empty string rather than "[]", which getSocialLinks
     * treats as "no links".
     */
    public static void saveSocialLinks(Context context, List<SocialLink> links) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mPrefs.edit();

        if(links != null && links.size() != 0) {
            editor.putString("social_post_links", new Gson().toJson(links)).apply();
        } else {
            editor.putString("social_post_links", "").apply();
        }
    }

    /**
     * Never returns null. The empty-string default and a JSON null both end as an empty ArrayList.
     */
    public static ArrayList<SocialLink> getSocialLinks(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = mPrefs.getString("social_post_links", "");
        ArrayList<SocialLink> result;

        if(!json.isEmpty()) {
            Gson gson = new Gson();
            // Gson builds an ArrayList when deserializing to a List type, which is why the cast to
            // ArrayList holds for data written by saveSocialLinks.
            result = (ArrayList<SocialLink>)gson.fromJson(json, new TypeToken<List<SocialLink>>(){}.getType());
        } else {
            result = null;
        }

        if(result == null) {
            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * Posts with owner id 0, which VKWallPostCommand receives unchanged.
     */
    public static Integer VKPostPhotoPoint(Context context, PostPhoto post) throws VKApiException, IOException, InterruptedException {
        return VKPostPhotoPoint(context, post, 0);
    }

    /**
     * Blocks while VK.executeSync runs the wall-post command, so it refuses to run on the main
     * thread. The caller gets whatever Integer the command returns. The caption is assembled from
     * the post, its travel and the app version, and then split into labelled travel and app lines.
     */
    public static Integer VKPostPhotoPoint(Context context, PostPhoto post, long ownerId) throws VKApiException, IOException, InterruptedException {
        // The main-thread check compares thread names rather than thread objects.
        if(Looper.getMainLooper().getThread().getName().equals(Thread.currentThread().getName())) {
            throw new RuntimeException("Method can't run in main thread");
        }

        // The version name is inserted into the site link strings. If the package lookup fails it
        // stays empty and the link is still built.
        String appVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Logger.v(Tag, "Set post job for VK. Name of point: " + post.getName(), false);

        List<SocialsApi.Photo> photoUris = post.getPhotoPathsList();
        StringBuilder description = new StringBuilder();
        TravelManager travelManager = App_Application.getInstance().getTravelManager();

        // For one photo, the caption is the post name, or the current time formatted
        // "HH:mm/dd-MM-yyyy" when the name is empty. A blank line follows, with the description
        // before it when present, and then an optional site link for the photo's point.
        if(photoUris.size() == 1) {
            if(post.getName().isEmpty()) {
                description.append(new SimpleDateFormat("HH:mm/dd-MM-yyyy").format(System.currentTimeMillis()));
            } else {
                description.append(post.getName());
            }

            description.append("\n");

            if(!post.getDescription().isEmpty()) {
                description.append(post.getDescription());
                description.append("\n");
            }

            description.append("\n");

            if(travelManager != null) {
                TravelManager.TravelPoint point = travelManager.getPhotoPoint(post.getTravelId(), photoUris.get(0).getPointId());
                TravelManager.Travel travel = travelManager.getTravelById(post.getTravelId());

                // A link is added only when the point exists and the travel's site id is above
                // 100. The point's own site id then decides between the point link and the
                // whole-travel link.
                if(point != null && travel.getSiteId() > 100) {
                    if(point.getSiteid() > 100) {
                        Logger.v(Tag, "Travel was synced by site and point was synced. Add link to show point.", false);

                        description.append(context.getString(R.string.show_point_on_site_message, travel.getSiteId(), point.getSiteid(), point.getChildCode(), travel.getTravelName(), appVersion));
                        description.append("\n");
                    } else {
                        Logger.v(Tag, "Travel was synced by site. Add link to show travel.", false);

                        description.append(context.getString(R.string.show_travel_on_site_message, travel.getSiteId(), travel.getTravelName(), appVersion));
                        description.append("\n");
                    }
                }
            }
        } else {
            // With several photos, each Photo object in the post's own list gets its description
            // overwritten: point name, optional point description and a VK link. Photos without a
            // matching point get an empty string. When the travel manager is null, the existing
            // descriptions are kept.
            if(travelManager != null) {
                for(Photo photoUri : photoUris) {
                    Logger.v(Tag, "Check photo " + photoUri.getPointId() + " for travel id " + post.getTravelId(), false);

                    TravelManager.TravelPoint point = travelManager.getPhotoPoint(post.getTravelId(), photoUri.getPointId());
                    TravelManager.Travel travel = travelManager.getTravelById(post.getTravelId());

                    String pointDescription = "";

                    if(point != null) {
                        if(point.getSiteid() > 100) {
                            pointDescription = point.getNamePoint() + (point.getDescPoint().isEmpty() ? "" : "\n" + point.getDescPoint()) +
                                    "\n\n" + context.getString(R.string.show_point_on_site_vk_message, travelManager.getTravelById(post.getTravelId()).getSiteId(), point.getSiteid(), point.getChildCode(), travel.getTravelName(), appVersion);
                        } else {
                            pointDescription = point.getNamePoint() + (point.getDescPoint().isEmpty() ? "" : "\n" + point.getDescPoint()) +
                                    "\n\n" + context.getString(R.string.show_travel_on_site_vk_message, travelManager.getTravelById(post.getTravelId()).getSiteId(), travel.getTravelName(), appVersion);
                        }
                    }

                    photoUri.setDescription(pointDescription);
                }
            }

            // For multiple photos the post-level text is only the name plus the optional
            // description; the links live in the per-photo descriptions.
            description.append(post.getName());

            if(!post.getDescription().isEmpty()) {
                description.append("\n");
                description.append(post.getDescription());
            }
        }

        // Removes "[" and double quotes and turns "]" into a space. For example, "Hi [Trip](t)
        // [App](a)" becomes "Hi Trip (t) App (a)". The first parenthesised span "(t)" becomes
        // travelText and every copy of it is removed. The next span "(a)" becomes appText and is
        // removed the same way.
        String text = description.toString().replace("[", "").replace("]", " ").replace("\"", "");
        int travelStart = text.indexOf("(");
        int travelEnd = text.indexOf(")");

        // Moves the end index past ")" so that substring includes it. indexOf gives -1 when ")" is
        // absent, which stays -1 and fails the check below. The first ")" must come after the
        // first "(", or substring throws.
        if(travelEnd > 0) {
            travelEnd += 1;
        }

        String travelText;

        if(travelStart != -1 && travelEnd != -1) {
            travelText = text.substring(travelStart, travelEnd);
            text = text.replace(travelText, "");
        } else {
            travelText = "";
        }

        // Searches again on the shortened text, so this finds the second parenthesised span of the
        // original caption.
        travelStart = text.indexOf("(");
        travelEnd = text.indexOf(")");

        if(travelEnd > 0) {
            travelEnd += 1;
        }

        String appText;

        if(travelStart != -1 && travelEnd != -1) {
            appText = text.substring(travelStart, travelEnd);
            text = text.replace(appText, "");
        } else {
            appText = "";
        }

        // Always appends the travel and app title lines, with their spans stripped of parentheses.
        // When no span was found, the titles are formatted with empty strings.
        String text2 = text + "\n" +
                context.getString(R.string.travel_title, travelText.replace("(", "").replace(")", "")) + "\n" +
                context.getString(R.string.app_title, appText.replace("(", "").replace(")", ""));

        // The command receives the final text, the photo list carrying the per-photo descriptions
        // set above, the owner id and the post's EXIF coordinates.
        VKWallPostCommand wpCommand = new VKWallPostCommand(text2, photoUris, ownerId, post.getLatitude(), post.getLongitude(), context);

        return VK.executeSync(wpCommand);
    }

    /**
     * Returns every queued post from the publish database, or an empty list when the database or
     * DAO is unavailable. It throws on the main thread because the DAO query runs synchronously.
     */
    public static List<PostPhoto> getPhotoPostList(Context context) {
        if(Thread.currentThread().getName().equals(Looper.getMainLooper().getThread().getName())){
            Logger.v(Tag, "Can't run in main thread", true);

            throw new IllegalThreadStateException("Can't run in main thread");
        }

        PublishDao publishDao = null;
        PublishDatabase db = App_Application.getInstance().getPublishDatabase();
        List<PostPhoto> list = null;

        if(db != null) {
            publishDao = db.publishDao();

            if(publishDao != null) {
                list = publishDao.getAll();
            }
        }

        if(list == null) {
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * Uses a 15-second initial delay for the publish worker.
     */
    public static PostPhoto post(Context context, String name, String description, String imagePath, List<SocialLink> links, int travelId, long pointId, boolean isUserStart) {
        return post(context, name, description, imagePath, links, travelId, pointId, isUserStart, 15);
    }

    /**
     * Works in two phases. First, VK and Telegram links are filtered out; if any exist, a
     * PostPhoto carrying only those links is inserted into the publish database and the worker is
     * scheduled. Second, if any links were passed at all, a separate PostPhoto carrying every link
     * is built and returned for interactive Facebook or Instagram sharing. That returned object is
     * never persisted. Null is returned when links is null or empty.
     */
    public static PostPhoto post(Context context, String name, String description, String imagePath, List<SocialLink> links, int travelId, long pointId, boolean isUserStart, int timeout) {
        ArrayList<SocialLink> newLinks = new ArrayList<>();

        if(links != null) {
            for (SocialLink link : links) {
                if (link.getSocialId() == SOCIAL_VKONTAKTE || link.getSocialId() == SOCIAL_TELEGRAM) {
                    newLinks.add(link);
                }
            }
        }

        if(newLinks.size() != 0) {
            File file = new File(imagePath);
            List<Photo> list = new ArrayList<>();

            Uri uri = Uri.fromFile(file);

            // A point id of -1 means the point is not yet known, so the name is stored on the
            // photo for searchPoint to match by name later.
            if(pointId != -1) {
                list.add(new Photo(getPath(context, uri), description, pointId));
            } else {
                Photo item = new Photo(getPath(context, uri), description, pointId);
                item.setPointName(name);

                list.add(item);
            }

            // Coordinates stay 0 when the file has no EXIF data, lacks GPS tags, or reading it
            // throws an IOException.
            double lat = 0, lon = 0;

            try {
                ExifInterface exif = AddPhotoShareActivity.getExif(context, file.getAbsolutePath(), Tag);

                if(exif != null) {
                    String att = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);

                    if(att != null && !att.isEmpty()) {
                        lat = AddPhotoShareActivity.convertRationalLatLonToFloat(att, exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF).toString());
                    }

                    att = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);

                    if(att != null && !att.isEmpty()) {
                        lon = AddPhotoShareActivity.convertRationalLatLonToFloat(att, exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF).toString());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            Logger.v(Tag, "Add photo point:\nName: " + name + "\nDescription: " + description + "\nImage path: " + getPath(context, uri), true);

            PostPhoto photo = new PostPhoto(name, description, list, newLinks, lat, lon, travelId);
            photo.setSendNow(isUserStart);

            Logger.v(Tag, "Insert post task to db: " + photo.toString(), false);

            // The publish mode is read on the calling thread, before the insert thread starts.
            int mode = Commons.getPublishMode(context);

            // The insert runs on a new thread and nothing waits for it. Only the work request's
            // initial delay, `timeout` seconds, separates the insert from the worker's first run.
            Thread thread = new Thread(() -> {
                PublishDatabase publishDatabase = App_Application.getInstance().getPublishDatabase();

                if(publishDatabase != null) {
                    PublishDao publishDao = publishDatabase.publishDao();

                    if(publishDao != null) {
                        publishDao.insert(photo);
                    }
                }
            });
            thread.start();

            startPostWorker(context, mode, isUserStart, timeout);
        } else {
            Logger.v(Tag, "Social networks didn't selected. Post not needed.", true);
        }

        // Second phase: repeats the photo and EXIF work to build the object returned for Facebook
        // and Instagram sharing, this time keeping all the original links.
        if(links != null && links.size() != 0) {
            File file = new File(imagePath);
            List<Photo> list = new ArrayList<>();

            Uri uri = Uri.fromFile(file);

            if(pointId != -1) {
                list.add(new Photo(getPath(context, uri), description, pointId));
            } else {
                Photo item = new Photo(getPath(context, uri), description, pointId);
                item.setPointName(name);

                list.add(item);
            }

            double lat = 0, lon = 0;

            try {
                ExifInterface exif = AddPhotoShareActivity.getExif(context, file.getAbsolutePath(), Tag);

                if(exif != null) {
                    String att = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);

                    if(att != null && !att.isEmpty()) {
                        lat = AddPhotoShareActivity.convertRationalLatLonToFloat(att, exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF).toString());
                    }

                    att = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);

                    if(att != null && !att.isEmpty()) {
                        lon = AddPhotoShareActivity.convertRationalLatLonToFloat(att, exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF).toString());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            Logger.v(Tag, "Add photo point:\nName: " + name + "\nDescription: " + description + "\nImage path: " + getPath(context, uri), true);

            // Unlike the queued post, this object keeps the full link list, VK and Telegram
            // included, and is returned without being stored.
            PostPhoto photo = new PostPhoto(name, description, list, links, lat, lon, travelId);
            photo.setSendNow(isUserStart);

            Logger.v(Tag, "Created post task with facebook and instagram links: " + photo.toString(), false);

            return photo;
        }

        return null;
    }

    /**
     * Uses a 15-second initial delay for the publish worker.
     */
    public static PostPhoto post(Context context, String name, String description, List<Photo> imagePaths, List<SocialLink> links, int travelId, boolean isUserStart) {
        return post(context, name, description, imagePaths, links, travelId, isUserStart, 15);
    }

    /**
     * Multi-photo variant of post() with the same two phases. Coordinates come only from the first
     * photo's EXIF data. The caller's photo list is stored as is, so both PostPhoto objects and
     * the caller share one List instance.
     */
    public static PostPhoto post(Context context, String name, String description, List<Photo> imagePaths, List<SocialLink> links, int travelId, boolean isUserStart, int timeout) {
        ArrayList<SocialLink> newLinks = new ArrayList<>();

        if(links != null) {
            for (SocialLink link : links) {
                if (link.getSocialId() == SOCIAL_VKONTAKTE || link.getSocialId() == SOCIAL_TELEGRAM) {
                    newLinks.add(link);
                }
            }
        }

        if(newLinks.size() != 0) {
            Logger.v(Tag, "Add photo point:\nName: " + name + "\nDescription: " + description + "\nImages count: " + imagePaths.size(), true);

            double lat = 0;
            double lon = 0;

            if(imagePaths != null && imagePaths.size() > 0) {
                // Photo paths are URI strings, so the scheme is stripped before the EXIF file is
                // opened.
                Uri uri = Uri.parse(imagePaths.get(0).getPath());

                try {
                    ExifInterface exif = AddPhotoShareActivity.getExif(context, uri.getPath(), Tag);

                    if(exif != null) {
                        String att = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);

                        if(att != null && !att.isEmpty()) {
                            lat = AddPhotoShareActivity.convertRationalLatLonToFloat(att, exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF).toString());
                        }

                        att = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);

                        if(att != null && !att.isEmpty()) {
                            lon = AddPhotoShareActivity.convertRationalLatLonToFloat(att, exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF).toString());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            PostPhoto photo = new PostPhoto(name, description, imagePaths, newLinks, lat, lon, travelId);
            photo.setSendNow(isUserStart);

            Logger.v(Tag, "Insert post task to db: " + photo.toString(), false);

            int mode = Commons.getPublishMode(context);

            // As in the single-photo variant, the insert is not awaited; the worker's initial
            // delay is the only separation.
            Thread thread = new Thread(() -> {
                PublishDatabase publishDatabase = App_Application.getInstance().getPublishDatabase();

                if(publishDatabase != null) {
                    PublishDao publishDao = publishDatabase.publishDao();

                    if(publishDao != null) {
                        publishDao.insert(photo);
                    }
                }
            });
            thread.start();

            startPostWorker(context, mode, isUserStart, timeout);
        } else {
            Logger.v(Tag, "Social networks didn't selected. Post not needed.", true);
        }

        // Second phase: builds the returned post for Facebook and Instagram from the same photo
        // list, with all links.
        if(links != null && links.size() != 0) {
            Logger.v(Tag, "Add photo point:\nName: " + name + "\nDescription: " + description + "\nImages count: " + imagePaths.size(), true);

            double lat = 0;
            double lon = 0;

            if(imagePaths != null && imagePaths.size() > 0) {
                Uri uri = Uri.parse(imagePaths.get(0).getPath());

                try {
                    ExifInterface exif = AddPhotoShareActivity.getExif(context, uri.getPath(), Tag);

                    if(exif != null) {
                        String att = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);

                        if(att != null && !att.isEmpty()) {
                            lat = AddPhotoShareActivity.convertRationalLatLonToFloat(att, exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF).toString());
                        }

                        att = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);

                        if(att != null && !att.isEmpty()) {
                            lon = AddPhotoShareActivity.convertRationalLatLonToFloat(att, exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF).toString());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            PostPhoto photo = new PostPhoto(name, description, imagePaths, links, lat, lon, travelId);
            photo.setSendNow(isUserStart);

            Logger.v(Tag, "Created post task with facebook and instagram links: " + photo.toString(), false);

            return photo;
        }

        return null;
    }

    /**
     * Defaults to a 15-second delay and hand mode off.
     */
    public static void startPostWorker(Context context, int mode, boolean isUserStart) {
        startPostWorker(context, mode, isUserStart, 15);
    }

    /**
     * Defaults to hand mode off.
     */
    public static void startPostWorker(Context context, int mode, boolean isUserStart, int timeout) {
        startPostWorker(context, mode, isUserStart, false, timeout);
    }

    /**
     * Mode 2 schedules nothing unless the call is user-started or in hand mode. Mode 1 requires an
     * unmetered network. Any other mode, including 2 when it passes the check, requires only a
     * connection. For example, mode 1 with isUserStart true enqueues a request constrained to
     * UNMETERED, delayed by `timeout` seconds.
     */
    public static void startPostWorker(Context context, int mode, boolean isUserStart, boolean isHandMode, int timeout) {
        if(mode == 2 && !isUserStart && !isHandMode) {
            Logger.v(Tag, "Start work for publish photo to social network can't execute. Start mode: manually", true);
        } else {
            Logger.v(Tag, "Starts work for publish photo to social network. " + (mode == 0 ? "Start mode: always" : "Start mode: only on WiFi."), true);

            if(isUserStart) {
                Logger.v(Tag, "Start by manually publish.", true);
            }

            NetworkType mainType = NetworkType.CONNECTED;

            if(mode == 1) {
                mainType = NetworkType.UNMETERED;
            }

            // These flags reach PostWorker as its input data under the keys "publishNow" and
            // "handMode".
            Data.Builder builder = new Data.Builder();
            builder.putBoolean("publishNow", isUserStart);
            builder.putBoolean("handMode", isHandMode);

            Constraints uploadConstraints = new Constraints.Builder()
                    .setRequiredNetworkType(mainType)
                    .build();

            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(PostWorker.class)
                    .setConstraints(uploadConstraints)
                    .setInputData(builder.build())
                    .setInitialDelay(timeout, TimeUnit.SECONDS)
                    .build();

            // cancelAllWork cancels every request in this app's WorkManager, including pending
            // cleanup requests from deletePostWorker. Cancelling before enqueueing leaves only the
            // new publish request pending.
            WorkManager.getInstance(context).cancelAllWork();
            WorkManager.getInstance(context).enqueue(workRequest);
        }
    }

    /**
     * Schedules PostWorker with the "garbage" flag, no network constraint and a 300-second delay.
     * It does not cancel earlier work, but any later startPostWorker call cancels this request.
     */
    public static void deletePostWorker(Context context) {
        NetworkType mainType = NetworkType.NOT_REQUIRED;

        Logger.v(Tag, "Schedule for delete images from post folder.", false);

        Data.Builder builder = new Data.Builder();
        builder.putBoolean("garbage", true);

        Constraints uploadConstraints = new Constraints.Builder()
                .setRequiredNetworkType(mainType)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(PostWorker.class)
                .setConstraints(uploadConstraints)
                .setInputData(builder.build())
                .setInitialDelay(300, TimeUnit.SECONDS)
                .build();

        WorkManager.getInstance(context).enqueue(workRequest);
    }

    /**
     * Sends one post to a Telegram channel. Without an image it sends a plain message; with one it
     * sends the photo with a Markdown caption. Any exception is logged and null is returned. The
     * caption is the text or the current time, followed by a blank line and an optional site link
     * chosen by the same rules as the VK single-photo caption.
     */
    public static SendResponse sendInTelegram(Context context, final String botName, final String token, String channelTelegram, String text, String imagePath, PostPhoto post) {
        Logger.v(Tag, "Start upload photo point to telegram channel " + channelTelegram, true);

        String appVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TelegramBot bot = new TelegramBot(token);

        // The listener confirms every update it receives; it is removed again before the method
        // returns.
        bot.setUpdatesListener(telegram -> UpdatesListener.CONFIRMED_UPDATES_ALL);

        StringBuilder description = new StringBuilder();

        if(text.trim().isEmpty()) {
            description.append(new SimpleDateFormat("HH:mm/dd-MM-yyyy").format(System.currentTimeMillis()) + "\n\n");
        } else {
            description.append(text + "\n\n");
        }

        TravelManager travelManager = App_Application.getInstance().getTravelManager();

        if(travelManager != null) {
            List<Photo> photoUris = post.getPhotoPathsList();
            // Reads the first photo's point id, so the post's photo list must not be empty when a
            // travel manager exists.
            TravelManager.TravelPoint point = travelManager.getPhotoPoint(post.getTravelId(), photoUris.get(0).getPointId());
            TravelManager.Travel travel = travelManager.getTravelById(post.getTravelId());

            if (point != null && travel.getSiteId() > 100) {
                if (point.getSiteid() > 100) {
                    Logger.v(Tag, "Travel was synced by site and point was synced. Add link to show point.", false);

                    description.append(context.getString(R.string.show_point_on_site_message, travel.getSiteId(), point.getSiteid(), point.getChildCode(), travel.getTravelName(), appVersion));
                    description.append("\n");
                } else {
                    Logger.v(Tag, "Travel was synced by site. Add link to show travel.", false);

                    description.append(context.getString(R.string.show_travel_on_site_message, travel.getSiteId(), travel.getTravelName(), appVersion));
                    description.append("\n");
                }
            }
        }

        SendResponse response = null;

        try {
            // A null or empty path sends a text message with no parse mode. Only the photo caption
            // is parsed as Markdown.
            if(imagePath == null || imagePath.isEmpty()) {
                SendMessage request = new SendMessage(
                        channelTelegram, description.toString());

                response = bot.execute(request);

                Logger.v(Tag, "Photo is empty. Send message to telegram response result: " + response.message(), true);
            } else {
                // The image path is a URI string; its path part gives the file to upload.
                File imgFile = new File(Uri.parse(imagePath).getPath());
                SendPhoto request = new SendPhoto(
                        channelTelegram, imgFile);

                request.caption(description.toString());
                request.parseMode(ParseMode.Markdown);

                response = bot.execute(request);

                Logger.v(Tag, "Send photo to telegram response result: " + response.message(), true);
            }
        } catch (Exception e) {
            Logger.w(Tag, "Send photo to telegram channel " + channelTelegram + " is failure. Error: " + e.getMessage(), true);
        }

        bot.removeGetUpdatesListener();

        return response;
    }

    /**
     * Sends all photos as one Telegram media group and returns the library response, or null after
     * a logged exception. The input array has exactly one slot per photo, and every slot is filled
     * in list order.
     */
    public static MessagesResponse sendInTelegram(Context context, final String botName, final String token, String channelTelegram, String text, List<Photo> imagePaths, PostPhoto post) {
        Logger.v(Tag, "Start upload photo point to telegram channel " + channelTelegram, true);

        TelegramBot bot = new TelegramBot(token);
        bot.setUpdatesListener(telegram -> UpdatesListener.CONFIRMED_UPDATES_ALL);

        String appVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        StringBuilder description = new StringBuilder();

        if(text.trim().isEmpty()) {
            description.append(new SimpleDateFormat("HH:mm/dd-MM-yyyy").format(System.currentTimeMillis()));
        } else {
            description.append(text);
        }

        InputMedia[] inputMedias = new InputMedia[imagePaths.size()];
        int i = 0;
        TravelManager travelManager = App_Application.getInstance().getTravelManager();

        for(Photo imagePath : imagePaths) {
            String path = imagePath.getPath();

            if(travelManager != null) {
                // As a side effect, each Photo in the caller's list gets a description holding its
                // point name and site link. Photos without a point get an empty string.
                Logger.v(Tag, "Check photo " + imagePath.getPointId() + " for travel id " + post.getTravelId(), false);

                TravelManager.TravelPoint point = travelManager.getPhotoPoint(post.getTravelId(), imagePath.getPointId());
                TravelManager.Travel travel = travelManager.getTravelById(post.getTravelId());

                String pointDescription = "";

                if(point != null) {
                    if(point.getSiteid() > 100) {
                        pointDescription = point.getNamePoint() +
                                "\n\n" + context.getString(R.string.show_point_on_site_message, travelManager.getTravelById(post.getTravelId()).getSiteId(), point.getSiteid(), point.getChildCode(), travel.getTravelName(), appVersion);
                    } else {
                        pointDescription = point.getNamePoint() +
                                "\n\n" + context.getString(R.string.show_travel_on_site_message, travelManager.getTravelById(post.getTravelId()).getSiteId(), travel.getTravelName(), appVersion);
                    }
                }

                imagePath.setDescription(pointDescription);
            }

            File file = new File(Uri.parse(path).getPath());
            InputMediaPhoto media = new InputMediaPhoto(file);
            // Only the first photo of the group carries the caption
            media = media.caption(i == 0 ? description.toString() : "");
            media = media.parseMode(ParseMode.Markdown);

            inputMedias[i] = media;

            i++;
        }

        SendMediaGroup sendMedia = new SendMediaGroup(
                channelTelegram, inputMedias);

        MessagesResponse response = null;

        try {
            response = bot.execute(sendMedia);

            Logger.v(Tag, "Send photos as mediagroup to telegram response result: " + response.messages().toString(), true);
        } catch (Exception e) {
            Logger.e(Tag, "Send photos as mediagroup to telegram channel " + channelTelegram + " is failure. Error: " + e.getMessage(), true);
        }

        bot.removeGetUpdatesListener();

        return response;
    }

    /**
     * Returns the photo's point id unless it is -1. In that case, if the GPS service is running,
     * it first flushes the point cache so freshly recorded points are in the database. It then
     * scans the travel's points for one whose name equals the photo's point name and whose type is
     * 3. The loop does not stop early, so the last match wins. If nothing matches, -1 is returned.
     */
    public static long searchPoint(Context context, SocialsApi.PostPhoto post, SocialsApi.Photo photo) {
        long pointIdForStore = photo.getPointId();
        TravelManager travelManager = App_Application.getInstance().getTravelManager();

        if(pointIdForStore == -1) {
            Logger.v(Tag, "Get point with id = -1. Start search in travel db.", true);

            if(ServiceManagerImpl.isServiceRunning(context, "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
                Logger.v(Tag, "GPS service is running. Save points cache before search.", true);

                travelManager.writeCacheToDB();
            }

            ArrayList<TravelManager.TravelPoint> pointsList = travelManager.getPointsById(post.getTravelId());

            if(pointsList != null && pointsList.size() != 0) {
                for(TravelManager.TravelPoint point : pointsList) {
                    if(point.getNamePoint().equals(photo.getPointName()) && point.getPointType() == 3) {
                        pointIdForStore = point.getId();

                        Logger.v(Tag, "Point was found. New id = " + pointIdForStore, true);
                    }
                }
            } else {
                Logger.v(Tag, "Search failure. Points list is null or empty", true);
            }
        }

        return pointIdForStore;
    }

    /**
     * Shares a post to Facebook. Each existing photo file is decoded to a bitmap and added to a
     * SharePhotoContent, with the page id set when the link's owner id is positive. The content is
     * shown in a ShareDialog tied to the app's CallbackManager. When the dialog cannot show the
     * content, ShareApi.share is called with no callback, so no history is written. Photos that
     * are missing or fail to decode are skipped, and nothing is shared if none remain.
     */
    public static void sendInFacebook(Activity activity, final PostPhoto post, final SocialLink socialLink, boolean finish, boolean needDelete) {
        Logger.v(Tag, "Start upload photo point to facebook group with id " + socialLink.getOwnerId(), true);

        if(post != null) {
            List<SocialsApi.Photo> imagePaths = post.getPhotoPathsList();

            if(imagePaths != null) {
                List<SharePhoto> photos = new ArrayList<>();

                for (SocialsApi.Photo item : imagePaths) {
                    File file = new File(Uri.parse(item.getPath()).getPath());

                    if (file != null && file.exists()) {
                        Logger.v(Tag, "File for facebook exists. Open dialog", false);

                        Uri photoURI = Uri.fromFile(file.getAbsoluteFile());

                        try {
                            // Decoding goes through the content resolver from a file URI; a
                            // FileNotFoundException skips only that photo.
                            Bitmap image = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(photoURI));

                            if(image != null) {
                                SharePhoto photo = new SharePhoto.Builder()
                                        .setBitmap(image)
                                        .setCaption("#Tutorialwing")
                                        .setUserGenerated(true)
                                        .build();

                                photos.add(photo);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.v(Tag, "File for facebook not exists. Open dialog failure.", false);
                    }
                }

                if(photos.size() != 0) {
                    SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder().addPhotos(photos);

                    if(socialLink.getOwnerId() > 0) {
                        String pageId = String.valueOf(socialLink.getOwnerId());

                        contentBuilder.setPageId(pageId);
                        Bundle bundle = new Bundle();
                        bundle.putString("message", "This is a test message");
                    }

                    SharePhotoContent content = contentBuilder.build();
                    ShareDialog dialog = new ShareDialog(activity);

                    if(dialog.canShow(content)) {
                        // Every callback broadcasts PUBLISH_POINT_INTENT on the UI thread and
                        // finishes the activity when `finish` is set. History writes happen on
                        // separate threads because searchPoint and the database inserts block.
                        dialog.registerCallback(App_Application.getInstance().getCallbackManager(), new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                Thread doInBackground = new Thread(() -> {
                                    // Success is stored with error code -1 and the Facebook post
                                    // id as the message. A history row with status 0 is inserted
                                    // for every photo, even when its point id is still -1.
                                    PublishError error = new PublishError(-1, String.valueOf(result.getPostId()));
                                    SocialPublishHistory db = new SocialPublishHistory(activity, App_Application.getInstance().getTravelManager(), post.getTravelId());

                                    for(Photo photo : post.getPhotoPathsList()) {
                                        long pointIdForStore = SocialsApi.searchPoint(activity, post, photo);

                                        db.insert(new SocialPublishHistory.Publish(pointIdForStore, SocialsApi.SOCIAL_FACEBOOK, System.currentTimeMillis(),
                                                0, new Gson().toJson(error), socialLink));
                                    }

                                    // needDelete is passed by openFacebookDialog when no VK or
                                    // Telegram link exists, because then no publish worker will
                                    // run for this post and the cleanup request must be scheduled
                                    // here.
                                    if(needDelete) {
                                        deletePostWorker(activity);
                                    }

                                    if (activity != null) {
                                        activity.runOnUiThread(() -> {
                                            activity.sendBroadcast(new Intent(PostWorker.PUBLISH_POINT_INTENT).setPackage(activity.getPackageName()));

                                            if(finish) {
                                                if(activity != null) {
                                                    activity.finish();
                                                }
                                            }
                                        });
                                    }
                                });
                                doInBackground.start();
                            }

                            @Override
                            public void onCancel() {
                                if(activity != null) {
                                    activity.runOnUiThread(() -> {
                                        activity.sendBroadcast(new Intent(PostWorker.PUBLISH_POINT_INTENT).setPackage(activity.getPackageName()));

                                        if(finish) {
                                            if(activity != null) {
                                                activity.finish();
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(FacebookException error) {
                                Thread doInBackground = new Thread(() -> {
                                    // Failures are stored with status 1 and FB_LOGOUT_ERROR, but
                                    // only for photos whose point id resolves to something other
                                    // than -1.
                                    PublishError errorObj = new PublishError(SocialsApi.FB_LOGOUT_ERROR, String.valueOf(error.getMessage()));
                                    SocialPublishHistory db = new SocialPublishHistory(activity, App_Application.getInstance().getTravelManager(), post.getTravelId());

                                    for(Photo photo : post.getPhotoPathsList()) {
                                        long pointIdForStore = SocialsApi.searchPoint(activity, post, photo);

                                        if(pointIdForStore != -1) {
                                            db.insert(new SocialPublishHistory.Publish(pointIdForStore, SocialsApi.SOCIAL_FACEBOOK, System.currentTimeMillis(),
                                                    1, new Gson().toJson(errorObj), socialLink));
                                        }
                                    }

                                    activity.runOnUiThread(() -> {
                                        activity.sendBroadcast(new Intent(PostWorker.PUBLISH_POINT_INTENT).setPackage(activity.getPackageName()));

                                        if(finish) {
                                            if(activity != null) {
                                                activity.finish();
                                            }
                                        }
                                    });
                                });
                                doInBackground.start();
                            }
                        });
                        dialog.show(content, ShareDialog.Mode.AUTOMATIC);
                    } else {
                        ShareApi.share(content, null);
                    }
                }
            }
        }
    }

    /**
     * Collects posts whose selected links contain a link equal to socialLink, using
     * SocialLink.equals. The inner break adds each post at most once. Null input gives an empty
     * list, and null posts or link lists are skipped.
     */
    public static List<PostPhoto> getAssignedPostsForSocialLink(List<PostPhoto> data, SocialLink socialLink) {
        List<PostPhoto> result = new ArrayList<>();

        if(data != null && socialLink != null) {
            for (PostPhoto post : data) {
                if(post != null) {
                    List<SocialLink> selectedLinks = post.getSelectedLinks();

                    if(selectedLinks != null) {
                        for(SocialLink link : selectedLinks) {
                            if(socialLink.equals(link)) {
                                result.add(post);

                                break;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Counts the same posts that getAssignedPostsForSocialLink would return, each at most once,
     * and gives 0 for null input.
     */
    public static int getQueueSizeForSocialLink(List<PostPhoto> data, SocialLink socialLink) {
        int result = 0;

        if(data != null && socialLink != null) {
            for (PostPhoto post : data) {
                if(post != null) {
                    List<SocialLink> selectedLinks = post.getSelectedLinks();

                    if(selectedLinks != null) {
                        for(SocialLink link : selectedLinks) {
                            if(socialLink.equals(link)) {
                                result++;

                                break;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Counts posts of the given travel that contain a photo for pointId and select a link equal to
     * socialLink. A pointId of -1 never matches because unresolved photos are excluded explicitly.
     */
    public static int getQueueSizeForPoint(List<PostPhoto> data, SocialLink socialLink, int travelId, int pointId) {
        int result = 0;

        if(data != null && socialLink != null) {
            for (PostPhoto post : data) {
                if(post != null && post.getTravelId() == travelId) {
                    List<SocialLink> selectedLinks = post.getSelectedLinks();
                    List<Photo> pointsList = post.getPhotoPathsList();

                    if(selectedLinks != null && pointsList != null) {
                        boolean photoContain = false;

                        for(Photo p : pointsList) {
                            if(p.getPointId() != -1 && p.getPointId() == pointId) {
                                photoContain = true;
                            }
                        }

                        if(photoContain) {
                            for (SocialLink link : selectedLinks) {
                                if (socialLink.equals(link)) {
                                    result++;

                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Like getQueueSizeForPoint, but it matches links by network id instead of link equality, so
     * any VK link counts for SOCIAL_VKONTAKTE. Null or empty data gives 0.
     */
    public static int getQueueSizeForSocialId(Context context, List<PostPhoto> data, int socialId, int travelId, int pointId) {
        int result = 0;

        if(data != null && data.size() != 0) {
            for (PostPhoto post : data) {
                if(post != null && post.getTravelId() == travelId) {
                    List<SocialLink> selectedLinks = post.getSelectedLinks();
                    List<Photo> pointsList = post.getPhotoPathsList();

                    if(selectedLinks != null && pointsList != null) {
                        boolean photoContain = false;

                        for(Photo p : pointsList) {
                            if(p.getPointId() != -1 && p.getPointId() == pointId) {
                                photoContain = true;
                            }
                        }

                        if(photoContain) {
                            for (SocialLink link : selectedLinks) {
                                if (link.getSocialId() == socialId) {
                                    result++;

                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the travel's posts that contain a photo for pointId. A post is added once for each
     * matching photo, so a post with two photos of the same point appears twice. Posts with a null
     * link list are skipped even though the links are not otherwise read.
     */
    public static List<PostPhoto> getPostsForPoint(List<PostPhoto> data, int travelId, int pointId) {
        List<PostPhoto> result = new ArrayList<>();

        if(data != null) {
            for (PostPhoto post : data) {
                if(post != null && post.getTravelId() == travelId) {
                    List<SocialLink> selectedLinks = post.getSelectedLinks();
                    List<Photo> pointsList = post.getPhotoPathsList();

                    if(selectedLinks != null && pointsList != null) {
                        for(Photo p : pointsList) {
                            if(p.getPointId() != -1 && p.getPointId() == pointId) {
                                result.add(post);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Sends the fixed test string to the channel as a plain message and returns the response, or
     * null after a logged exception.
     */
    public static SendResponse sendTestTelegramMessage(Context context, final String botName, final String token, String channelTelegram) {
        Logger.v(Tag, "Start upload photo point to telegram channel " + channelTelegram, true);

        TelegramBot bot = new TelegramBot(token);
        bot.setUpdatesListener(telegram -> UpdatesListener.CONFIRMED_UPDATES_ALL);

        String description = context.getString(R.string.test_message_telegram);
        SendResponse response = null;

        try {
            SendMessage request = new SendMessage(
                    channelTelegram, description);

            response = bot.execute(request);
        } catch (Exception e) {
            Logger.w(Tag, "Send photo to telegram channel " + channelTelegram + " is failure. Error: " + e.getMessage(), true);
        }

        bot.removeGetUpdatesListener();

        return response;
    }

    /**
     * Logged in means a current access token exists and has not expired.
     */
    public static boolean isFacebookLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null && !accessToken.isExpired()) {
            return true;
        }

        return false;
    }

    /**
     * Checks only that a current token exists and lists the permission; the token's expiry is not
     * checked.
     */
    public static boolean isPermissionEnabled(String permission) {
        AccessToken token = AccessToken.getCurrentAccessToken();

        return token != null && token.getPermissions().contains(permission);
    }

    /**
     * Acts on the first Facebook link only. With a network connection it starts sendInFacebook;
     * otherwise it shows an upload-error toast. links must be an ArrayList at runtime because of
     * the cast passed to isNeedWorkerRun. The arguments are always returned wrapped in
     * FacebookData, even when post is null.
     */
    public static SocialsApi.FacebookData openFacebookDialog(Activity activity, PostPhoto post, List<SocialLink> links, boolean finishActivity) {
        if(post != null) {
            for (SocialLink link : links) {
                if (link.getSocialId() == SOCIAL_FACEBOOK) {
                    if(CustomTools.haveNetworkConnection(activity, Tag)) {
                        // needDelete is true only when no VK or Telegram link is present, because
                        // post() schedules the publish worker only for those links.
                        sendInFacebook(activity, post, link, finishActivity, !isNeedWorkerRun((ArrayList<SocialLink>) links));
                    } else {
                        String facebook = "";

                        if(link.getSocialId() == SOCIAL_FACEBOOK) {
                            facebook = activity.getString(R.string.facebook);
                        }

                        CustomTools.ShowToast(activity, activity.getString(R.string.error_upload_social, link.getSocialId() == SocialsApi.SOCIAL_INSTAGRAM ? activity.getString(R.string.instagram) : facebook));
                    }

                    break;
                }
            }
        }

        return new FacebookData(post, links, finishActivity);
    }

    public static SocialsApi.FacebookData openInstagramDialog(Activity activity, PostPhoto post, List<SocialLink> links, boolean finishActivity, ActivityResultLauncher startActivityForResult) {
        if(post != null) {
            // When a Facebook or Instagram link is enabled and the post has more than one photo,
            // the post name and description are copied to the clipboard for the user to paste.
            // Brackets are cleaned the same way as in the VK caption.
            if((isFacebookLinkSelected(links) || isInstagramLinkSelected(links)) && post.getPhotoPathsList().size() > 1) {
                String travelText = post.getName() + (post.getDescription().isEmpty() ? "" : "\n" + post.getDescription());
                // Every existing copy of the fixed store link is removed before one copy is
                // appended, so the copied text ends with exactly one.
                travelText = travelText.replace("[", "").replace("]", " ")
                        .replace("(https://play.google.com/store/apps/details?id=com.app.LiveGPSTracker)", "") +
                        " (https://play.google.com/store/apps/details?id=com.app.LiveGPSTracker)";

                Logger.v(Tag, "Copy post name to clipboard. Value: " + travelText, false);

                ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", travelText);

                clipboard.setPrimaryClip(clip);

                CustomTools.ShowToast(activity, activity.getString(R.string.copy_travel_clipboard));
            }

            boolean isInstagramOpen = false;

            // Only the first Instagram link is handled. isInstagramOpen becomes true whenever a
            // connection exists, even if sendInInstagram then finds Instagram missing. The
            // Facebook dialog opens only when no Instagram share was attempted.
            for (SocialLink link : links) {
                if (link.getSocialId() == SOCIAL_INSTAGRAM) {
                    if(CustomTools.haveNetworkConnection(activity, Tag)) {
                        sendInInstagram(activity, post, link, finishActivity, startActivityForResult);

                        isInstagramOpen = true;
                    } else {
                        String facebook = "";

                        if(link.getSocialId() == SOCIAL_FACEBOOK) {
                            facebook = activity.getString(R.string.facebook);
                        }

                        CustomTools.ShowToast(activity, activity.getString(R.string.error_upload_social, link.getSocialId() == SocialsApi.SOCIAL_INSTAGRAM ? activity.getString(R.string.instagram) : facebook));
                    }

                    break;
                }
            }

            if(!isInstagramOpen) {
                openFacebookDialog(activity, post, links, finishActivity);
            }
        }

        return new FacebookData(post, links, finishActivity);
    }

    /**
     * Matches any Facebook link whether enabled or not; compare isFacebookLinkSelected, which also
     * requires isEnabled().
     */
    public static boolean isContainFacebookLink(List<SocialLink> links) {
        for(SocialLink link : links) {
            if(link.getSocialId() == SocialsApi.SOCIAL_FACEBOOK) {
                return true;
            }
        }

        return false;
    }

    /**
     * Requires the Facebook link to be enabled as well as present.
     */
    public static boolean isFacebookLinkSelected(List<SocialLink> links) {
        for(SocialLink link : links) {
            if(link.getSocialId() == SocialsApi.SOCIAL_FACEBOOK && link.isEnabled()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Requires the Instagram link to be enabled as well as present.
     */
    public static boolean isInstagramLinkSelected(List<SocialLink> links) {
        for(SocialLink link : links) {
            if(link.getSocialId() == SocialsApi.SOCIAL_INSTAGRAM && link.isEnabled()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches any Instagram link, enabled or not.
     */
    public static boolean isContainInstagramLink(List<SocialLink> links) {
        for(SocialLink link : links) {
            if(link.getSocialId() == SocialsApi.SOCIAL_INSTAGRAM) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shares the post's photos to the Instagram app. Existing files are turned into FileProvider
     * content URIs, and missing files are skipped. Exactly one URI uses ACTION_SEND; any other
     * count uses ACTION_SEND_MULTIPLE, and with zero URIs the size check stops the launch. A
     * failed launch shows a toast and records an Instagram error. A missing app only shows a toast
     * and writes no history.
     */
    public static void sendInInstagram(Activity activity, final PostPhoto post, final SocialLink socialLink, boolean finish, ActivityResultLauncher startActivityForResult) {
        Logger.v(Tag, "Start upload photo point to instagram group with id " + socialLink.getOwnerId(), true);

        if(post != null) {
            List<SocialsApi.Photo> imagePaths = post.getPhotoPathsList();

            if(imagePaths != null) {
                ArrayList<Uri> uris = new ArrayList<>();
                Uri photoURI;

                for (SocialsApi.Photo item : imagePaths) {
                    File file = new File(Uri.parse(item.getPath()).getPath());

                    if (file != null && file.exists()) {
                        // The authority string must match the FileProvider authority the app
                        // declares, or getUriForFile throws.
                        photoURI = FileProvider.getUriForFile(activity, "com.app.LiveGPSTracker.fileprovider", file);
                        uris.add(photoURI);
                    }
                }

                if(isInstagramInstalled(activity)) {
                    if (uris.size() == 1) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                        shareIntent.setPackage("com.instagram.android");
                        // Lets the receiving app read the content URIs without holding storage
                        // permission itself.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            if (uris.size() != 0) {
                                // Without a launcher the intent goes through a system chooser;
                                // with one it is launched directly so the caller receives the
                                // result.
                                if(startActivityForResult == null) {
                                    activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.instagram)));
                                } else {
                                    startActivityForResult.launch(shareIntent);
                                }
                            }
                        } catch (Exception e) {
                            CustomTools.ShowToast(activity, activity.getString(R.string.instagram_not_installed));

                            e.printStackTrace();

                            writeInstagramError(activity, post, socialLink, finish, e);
                        }
                    } else {
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.setType("image/*");
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        shareIntent.setPackage("com.instagram.android");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            if (uris.size() != 0) {
                                if(startActivityForResult == null) {
                                    activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.instagram)));
                                } else {
                                    startActivityForResult.launch(shareIntent);
                                }
                            }
                        } catch (Exception e) {
                            CustomTools.ShowToast(activity, activity.getString(R.string.instagram_not_installed));

                            e.printStackTrace();

                            writeInstagramError(activity, post, socialLink, finish, e);
                        }
                    }
                } else {
                    CustomTools.ShowToast(activity, activity.getString(R.string.instagram_not_installed));
                }
            }
        }
    }

    /**
     * Records a failed Instagram share on a background thread. Each photo gets a status-1 row with
     * INSTAGRAM_ERROR and the exception message, even when its point id stays -1. Listeners are
     * then notified on the UI thread, and the activity finishes if requested.
     */
    private static void writeInstagramError(Activity activity, SocialsApi.PostPhoto post, SocialLink socialLink, boolean finish, Exception e) {
        Thread doInBackground = new Thread(() -> {
            PublishError error = new PublishError(SocialsApi.INSTAGRAM_ERROR, e.getMessage());
            SocialPublishHistory db = new SocialPublishHistory(activity, App_Application.getInstance().getTravelManager(), post.getTravelId());

            for(Photo photo : post.getPhotoPathsList()) {
                long pointIdForStore = SocialsApi.searchPoint(activity, post, photo);

                db.insert(new SocialPublishHistory.Publish(pointIdForStore, SocialsApi.SOCIAL_INSTAGRAM, System.currentTimeMillis(),
                        1, new Gson().toJson(error), socialLink));
            }

            if(activity != null) {
                activity.runOnUiThread(() -> {
                    activity.sendBroadcast(new Intent(PostWorker.PUBLISH_POINT_INTENT).setPackage(activity.getPackageName()));

                    if(finish) {
                        if(activity != null) {
                            activity.finish();
                        }
                    }
                });
            }
        });
        doInBackground.start();
    }

    /**
     * Installed means getPackageInfo finds the Instagram package; NameNotFoundException gives
     * false, and so does a null PackageManager.
     */
    public static boolean isInstagramInstalled(Context activity) {
        boolean installed = false;
        PackageManager pm = activity.getPackageManager();

        if(pm != null) {
            try {
                pm.getPackageInfo("com.instagram.android", 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                installed = false;
            }
        }

        return installed;
    }

    /**
     * Records a successful Instagram publish on a background thread. For every photo it stores a
     * status-0 row with error code -1 and pubId as the message. It then broadcasts
     * PUBLISH_POINT_INTENT and calls callBack.onDbWrite on the UI thread. Nothing happens when
     * post or socialLink is null. The network stored is always SOCIAL_INSTAGRAM.
     */
    public static void writeToPublishDb(Activity activity, SocialsApi.PostPhoto post, SocialLink socialLink, int pubId, OnSocialLogCallBack callBack) {
        if(socialLink != null && post != null) {
            Thread doInBackground = new Thread(() -> {
                PublishError error = new PublishError(-1, String.valueOf(pubId));
                SocialPublishHistory db = new SocialPublishHistory(activity, App_Application.getInstance().getTravelManager(), post.getTravelId());

                for(Photo photo : post.getPhotoPathsList()) {
                    long pointIdForStore = SocialsApi.searchPoint(activity, post, photo);

                    db.insert(new SocialPublishHistory.Publish(pointIdForStore, SOCIAL_INSTAGRAM, System.currentTimeMillis(),
                            0, new Gson().toJson(error), socialLink));
                }

                if(activity != null) {
                    activity.runOnUiThread(() -> {
                        activity.sendBroadcast(new Intent(PostWorker.PUBLISH_POINT_INTENT).setPackage(activity.getPackageName()));

                        if(callBack != null) {
                            callBack.onDbWrite();
                        }
                    });
                }
            });
            doInBackground.start();
        }
    }

    /**
     * Returns the first Instagram link, or null when there is none or the list is null.
     */
    public static SocialLink getInstagramLink(List<SocialLink> links) {
        if(links != null) {
            for (SocialLink link : links) {
                if (link.getSocialId() == SocialsApi.SOCIAL_INSTAGRAM) {
                    return link;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first Facebook link or null; unlike getInstagramLink it requires a non-null
     * list.
     */
    public static SocialLink getFacebookLink(List<SocialLink> links) {
        for(SocialLink link : links) {
            if(link.getSocialId() == SocialsApi.SOCIAL_FACEBOOK) {
                return link;
            }
        }

        return null;
    }

    /**
     * One per-network toggle from the "socials_post" list; id holds one of the SOCIAL_ values and
     * checked records the user's choice.
     */
    public static class SocialPost {
        private boolean checked;
        private final int id;

        public SocialPost(int id, boolean checked) {
            this.id = id;
            this.checked = checked;
        }

        public SocialPost(int id) {
            this.id = id;
            this.checked = false;
        }

        public int getId() {
            return id;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    public static class Photo {
        private String path;
        private String description;
        private final long pointId;
        private String pointName = "";

        public Photo(String path, String description, long pointId) {
            this.path = path;
            this.description = description;
            this.pointId = pointId;
        }

        /**
         * Photos built without a point id get 0 rather than -1, so searchPoint never tries to
         * resolve them by name.
         */
        public Photo(String path, String description) {
            this.path = path;
            this.description = description;
            pointId = 0;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public long getPointId() {
            return pointId;
        }

        public String getPointName() {
            return pointName;
        }

        public void setPointName(String pointName) {
            this.pointName = pointName;
        }
    }

    /**
     * Room entity for a queued post. id defaults to 0, which Room treats as unset for autoGenerate
     * and replaces on insert. sendNow carries whether the user started the post.
     */
    @Entity
    public static class PostPhoto {
        private String name;
        private String description;
        private List<SocialsApi.Photo> photoPathsList;
        private List<SocialLink> selectedLinks;
        private double latitude;
        private double longitude;
        private int travelId;
        @PrimaryKey(autoGenerate = true)
        private long id = 0;
        private boolean sendNow;

        public PostPhoto(String name, String description, List<SocialsApi.Photo> photoPathsList, List<SocialLink> selectedLinks, double latitude, double longitude, int travelId) {
            this.name = name;
            this.description = description;
            this.photoPathsList = photoPathsList;
            this.selectedLinks = selectedLinks;
            this.latitude = latitude;
            this.longitude = longitude;
            this.travelId = travelId;
            this.sendNow = false;
        }

        @NonNull
        @Override
        public String toString() {
            // Serializes the photo and link lists with Gson so the log shows their full contents.
            return "ID: " + id + "\nName: " + name + "\nDesc: " + description + "\nPhotoPaths: " + new Gson().toJson(photoPathsList) + "\nLinks: " + new Gson().toJson(selectedLinks) + "\nLat: " + latitude + "\nLon: " + longitude + "\nTravel ID: " + travelId + "\nSend now: " + sendNow;
        }

        @NonNull
        @Override
        public PostPhoto clone() {
            PostPhoto post = new PostPhoto(name, description, photoPathsList, selectedLinks, latitude, longitude, travelId);
            post.setSendNow(sendNow);
            post.setId(id);

            return post;
        }

        public String getDescription() {
            return description;
        }

        public long getId() {
            return id;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getName() {
            return name;
        }

        public List<SocialsApi.Photo> getPhotoPathsList() {
            return photoPathsList;
        }

        public List<SocialLink> getSelectedLinks() {
            return selectedLinks;
        }

        public int getTravelId() {
            return travelId;
        }

        public boolean isSendNow() {
            return sendNow;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhotoPathsList(List<Photo> photoPathsList) {
            this.photoPathsList = photoPathsList;
        }

        public void setSelectedLinks(List<SocialLink> selectedLinks) {
            this.selectedLinks = selectedLinks;
        }

        public void setSendNow(boolean sendNow) {
            this.sendNow = sendNow;
        }

        public void setTravelId(int travelId) {
            this.travelId = travelId;
        }
    }

    /**
     * Called on the UI thread once writeToPublishDb has stored its rows.
     */
    public interface OnSocialLogCallBack {
        void onDbWrite();
    }

    /**
     * VK photo identifiers. The constructor takes (id, albumId, ownerId), which is not the field
     * order, so arguments must be passed in the constructor's order.
     */
    public static class VKSaveInfo {
        private int id;
        private int ownerId;
        private int albumId;

        public VKSaveInfo(int id, int albumId, int ownerId) {
            this.id = id;
            this.ownerId = ownerId;
            this.albumId = albumId;
        }

        public VKSaveInfo() {
            this.id = 0;
            this.ownerId = 0;
            this.albumId = 0;
        }

        /**
         * Formats the VK attachment reference: owner 5 and id 42 give "photo5_42".
         */
        public String getAttachment() {
            return "photo" + ownerId + "_" + id;
        }

        public int getAlbumId() {
            return albumId;
        }

        public int getId() {
            return id;
        }

        public int getOwnerId() {
            return ownerId;
        }

        public void setAlbumId(int albumId) {
            this.albumId = albumId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setOwnerId(int ownerId) {
            this.ownerId = ownerId;
        }
    }

    /**
     * Upload target data for a VK photo: upload URL, album and user ids, defaulting to an empty
     * URL and zeros.
     */
    public static class VKServerUploadInfo {
        private String uploadUrl;
        private int albumId;
        private int userId;

        public VKServerUploadInfo(String uploadUrl, int albumId, int userId) {
            this.uploadUrl = uploadUrl;
            this.albumId = albumId;
            this.userId = userId;
        }

        public VKServerUploadInfo() {
            this.uploadUrl = "";
            this.albumId = 0;
            this.userId = 0;
        }

        public int getAlbumId() {
            return albumId;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public int getUserId() {
            return userId;
        }

        public void setAlbumId(int albumId) {
            this.albumId = albumId;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
    }

    /**
     * Fields from a VK photo file upload (server, photo, hash), defaulting to empty strings.
     */
    public static class VKFileUploadInfo {
        private String server;
        private String photo;
        private String hash;

        public VKFileUploadInfo(String server, String photo, String hash) {
            this.server = server;
            this.photo = photo;
            this.hash = hash;
        }

        public VKFileUploadInfo() {
            this.server = "";
            this.photo = "";
            this.hash = "";
        }

        public String getHash() {
            return hash;
        }

        public String getPhoto() {
            return photo;
        }

        public String getServer() {
            return server;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setServer(String server) {
            this.server = server;
        }
    }

    /**
     * Error record stored as JSON in publish history. Success rows use errorCode -1 with the post
     * or publish id as message; failures use a SocialsApi error code and the error text.
     */
    public static class PublishError {
        private final int errorCode;
        private final String message;

        public PublishError(int id, String message) {
            this.errorCode = id;
            this.message = message;
        }

        /**
         * Uses the errorCode argument, not the field, as an index into publish_errors, and returns
         * "" when it is past the end. Only the upper bound is checked, so callers must not pass
         * -1, the success code.
         */
        public String getError(Context context, int errorCode) {
            String[] list = context.getResources().getStringArray(R.array.publish_errors);

            if(list != null && errorCode < list.length) {
                return list[errorCode];
            }

            return "";
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Bundles the post, links and finish flag returned by openFacebookDialog and
     * openInstagramDialog, so the caller can repeat the share later.
     */
    public static class FacebookData {
        public SocialsApi.PostPhoto postPhoto;
        public List<SocialLink> selectedLinks;
        public boolean needFinish;

        public FacebookData(SocialsApi.PostPhoto postPhoto, List<SocialLink> selectedLinks, boolean needFinish) {
            this.postPhoto = postPhoto;
            this.selectedLinks = selectedLinks;
            this.needFinish = needFinish;
        }
    }
}
