/*
 * Publishes queued photo posts to social networks as a background WorkManager job and records each
 * attempt in a per-travel publish history. The constructor loads the queue, the default bot
 * credentials and the DAO. doWork then walks every queued post and every selected link, sends to
 * the VK branch or the Telegram branch, and writes one history row per photo and link. Handled
 * posts are then deleted from the DAO. A status notification under one fixed id is shown at the
 * start, replaced on completion or cancelled, and a package-local broadcast announces that a
 * publishing pass ran.
 */
package com.app.LiveGPSTracker.app.socials;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.preference.PreferenceManager;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.AddPhotoShareActivity;
import com.app.LiveGPSTracker.app.App_Application;
import com.app.LiveGPSTracker.app.Commons;
import com.app.LiveGPSTracker.app.TravelManager;
import com.app.LiveGPSTracker.app.dao.PublishDao;
import com.app.LiveGPSTracker.app.dao.PublishDatabase;
import com.app.LiveGPSTracker.app.socials.linkclasses.SocialLink;
import com.google.gson.Gson;
import com.lib.logger.Logger;
import com.pengrad.telegrambot.response.MessagesResponse;
import com.pengrad.telegrambot.response.SendResponse;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKApiExecutionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Worker that runs either a publishing pass or, when the input flag "garbage" is true, only a
 * cleanup of the post folder.
 */
public class PostWorker extends Worker {

    /**
     * Broadcast action sent once after a pass over a non-empty queue; the intent is limited to
     * this app's package.
     */
    public static String PUBLISH_POINT_INTENT = "com.app.LiveGPSTracker.app.publish_point";

    private final String Tag = this.getClass().getName();

    /**
     * Gets one entry per VK attempt: the code returned by the post call, or -1 when it threw.
     */
    private final List<Integer> results;
    /**
     * Set after a VK send that completes without exception or after any Telegram send attempt; it
     * decides between the completion notification and cancelling the started one.
     */
    private boolean photoWasUploaded = false;
    /**
     * Read from input data only when publish mode is 2; when true, posts without the send-now flag
     * are skipped.
     */
    private boolean publishNow = false;
    /**
     * When true (publish mode 2 only), every post is taken regardless of its send-now flag.
     */
    private boolean handMode = false;
    private boolean garbageMode = false;
    /**
     * Queue snapshot read once in the constructor; doWork iterates this list and never reloads it.
     */
    private List<SocialsApi.PostPhoto> postPhotos;
    /**
     * History store for a single travel id; it is closed and reopened whenever the next post
     * belongs to another travel.
     */
    private SocialPublishHistory publishHistory;
    /**
     * Shared by the start and completion notifications so the second replaces the first, and by
     * the cancel call that removes it.
     */
    private static final int NOTIFY_ID = 1112;
    private TravelManager travelManager;
    /**
     * Default Telegram credentials from string resources, used unless a link carries its own
     * non-empty bot name and token.
     */
    private final String botToken;
    private final String botName;

    /**
     * Stays null when the application has no publish database; every DAO use below is guarded by a
     * null check.
     */
    private PublishDao publishDao;

    /**
     * Loads all state up front, so the queue reflects the stored posts at construction time, not
     * when doWork starts.
     */
    public PostWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        Logger.v(Tag, "Create worker.", false);

        PreferenceManager.getDefaultSharedPreferences(context);
        this.results = new ArrayList<>();

        // The size log on the next line calls size() directly, so this call is expected to return
        // a list, possibly empty.
        this.postPhotos = SocialsApi.getPhotoPostList(getApplicationContext());

        Logger.v(this.Tag, "Post photos queue size: " + postPhotos.size(), true);

        this.travelManager = App_Application.getInstance().getTravelManager();
        this.botToken = getApplicationContext().getString(R.string.telegram_bot_api_token);
        this.botName = getApplicationContext().getString(R.string.telegram_bot_api_name);

        // The DAO is taken only if the database instance exists.
        PublishDatabase publishDatabase = App_Application.getInstance().getPublishDatabase();
        if (publishDatabase != null) {
            this.publishDao = publishDatabase.publishDao();
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        // The garbage flag is read first because it selects between the two top-level paths.
        if (getInputData() != null) {
            garbageMode = getInputData().getBoolean("garbage", false);
        }

        // Publishing path: the started notification is shown before any network work.
        if (!garbageMode) {
            showPostNotification(getApplicationContext(), getApplicationContext().getString(R.string.notify_load_track_started));
            final List<SocialsApi.PostPhoto> publishedPhotos = new ArrayList<>();
            Logger.v(this.Tag, "Start post worker to send photo points at socials networks.", true);

            // Only publish mode 2 reads the hand and publish-now flags; in other modes both stay
            // false and every post that passes the link check is processed.
            if (Commons.getPublishMode(getApplicationContext()) == 2 && getInputData() != null) {

                publishNow = getInputData().getBoolean("publishNow", false);
                handMode = getInputData().getBoolean("handMode", false);
                garbageMode = getInputData().getBoolean("garbage", false);
            }

            // With a null or empty queue none of the sends, the completion notification or the
            // broadcast happen; only the cancel and deletePostWorker below run.
            if (this.postPhotos != null && this.postPhotos.size() != 0) {
                Logger.v(this.Tag, "Publish " + postPhotos.size() + " record to post.", true);
                int recordNum = 1;
                for (SocialsApi.PostPhoto photo : this.postPhotos) {

                    // Posts rejected here reach the continue at the end of this if, so they are
                    // neither added to publishedPhotos nor deleted from the DAO.
                    if (SocialsApi.isNeedWorkerRun((ArrayList<SocialLink>) photo.getSelectedLinks())) {

                        // Hand mode takes every post; otherwise, in publish-now mode, a post
                        // without its send-now flag is skipped and stays queued.
                        if (handMode) {
                            ;
                        } else if (publishNow && !photo.isSendNow()) {
                            Logger.v(this.Tag, "Post " + photo.getName() + " don't have publish now flag. Skipped.", false);
                            continue;
                        }

                        final List<SocialLink> selectedLinks = photo.getSelectedLinks();

                        // A post with a null or empty link list sends nothing but still falls
                        // through to the DAO delete below.
                        if (selectedLinks != null && selectedLinks.size() != 0) {

                            Logger.v(this.Tag, "Count of selected networks: " + selectedLinks.size(), true);
                            Logger.v(this.Tag, "Publish record #" + recordNum + ". Number of photo: " + photo.getPhotoPathsList().size() + ". Travel id is " + photo.getTravelId(), true);
                            recordNum++;

                            for (SocialLink socialLink : selectedLinks) {

                                // Reuses the open history while consecutive posts share a travel
                                // id; on a change the old store is closed before the new one is
                                // opened.
                                if (this.publishHistory == null || (this.publishHistory != null && this.publishHistory.getTravelId() != photo.getTravelId())) {
                                    if (this.publishHistory != null) {
                                        this.publishHistory.close();
                                    }

                                    this.publishHistory = new SocialPublishHistory(getApplicationContext(), this.travelManager, photo.getTravelId());
                                }

                                // Social id 2 is the branch that requires a VK login and calls the
                                // VK post methods.
                                if (socialLink.getSocialId() == 2) {
                                    if (VK.isLoggedIn()) {
                                        Logger.v(this.Tag, "Make post to VK with group ownerId = " + socialLink.getOwnerId(), true);
                                        Integer resultPoint = 0;
                                        if (photo.getPhotoPathsList() != null && photo.getPhotoPathsList().size() > 0) {

                                            // Coordinates are filled from the first photo's EXIF
                                            // when either stored coordinate is zero; both are
                                            // reset to 0 first, so a missing tag or reference
                                            // leaves that axis at 0.
                                            if (photo.getLatitude() == 0 || photo.getLongitude() == 0) {
                                                double latitude = 0;
                                                double longitude = 0;

                                                try {

                                                    Uri photoUri = Uri.parse(photo.getPhotoPathsList().get(0).getPath());

                                                    ExifInterface exifInterface = AddPhotoShareActivity.getExif(getApplicationContext(), photoUri.getPath(), this.Tag);

                                                    String exifLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                                                    String exifLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);

                                                    if ((exifLatitude != null) && !exifLatitude.isEmpty()) {

                                                        String latitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);

                                                        if (latitudeRef != null) {
                                                            // Turns the EXIF rational degrees string into a
                                                            // signed decimal using the hemisphere reference.
                                                            latitude = AddPhotoShareActivity.convertRationalLatLonToFloat(exifLatitude, latitudeRef);
                                                        }
                                                    }

                                                    if ((exifLongitude != null) && !exifLongitude.isEmpty()) {
                                                        String longitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

                                                        if (longitudeRef != null) {
                                                            longitude = AddPhotoShareActivity.convertRationalLatLonToFloat(exifLongitude, longitudeRef);
                                                        }
                                                    }

                                                } catch (IOException ex) {
                                                    // On a read failure both coordinates are still
                                                    // written back as 0 below.
                                                    ex.printStackTrace();
                                                }

                                                // Written into the post object so the VK post call,
                                                // which receives the whole PostPhoto, sees them.
                                                photo.setLatitude(latitude);
                                                photo.setLongitude(longitude);
                                            }
                                        }

                                        try {
                                            // Ten or fewer photos go out as one post; owner id 0
                                            // selects the overload without an owner, otherwise the
                                            // id is negated, following the VK API's negative owner
                                            // ids for communities.
                                            if (photo.getPhotoPathsList().size() <= 10) {
                                                if (socialLink.getOwnerId() == 0) {
                                                    resultPoint = SocialsApi.VKPostPhotoPoint(getApplicationContext(), photo);
                                                } else {
                                                    resultPoint = SocialsApi.VKPostPhotoPoint(getApplicationContext(), photo, -socialLink.getOwnerId());
                                                }
                                                // Records a success row for each photo in the post's
                                                // current photo list.
                                                this.writeLog(photo, socialLink, resultPoint);
                                            } else {
                                                // VK accepts at most 10 photos per post, so send them in chunks
                                                ArrayList<SocialsApi.Photo> cloneList = (ArrayList<SocialsApi.Photo>) ((ArrayList<SocialsApi.Photo>) photo.getPhotoPathsList()).clone();
                                                // Separate copy of the full list, used to restore
                                                // the post after chunking so later links see every
                                                // photo.
                                                ArrayList<SocialsApi.Photo> allPhotos = new ArrayList<>(cloneList);
                                                while (cloneList.size() != 0) {
                                                    photo.getPhotoPathsList().clear();

                                                    int pCount = 0;
                                                    for (SocialsApi.Photo photoI : cloneList) {
                                                        photo.getPhotoPathsList().add(photoI);
                                                        if (++pCount == 10) {
                                                            break;
                                                        }
                                                    }

                                                    for (SocialsApi.Photo photoI : photo.getPhotoPathsList()) {
                                                        // Removes the chunk just taken from the pending
                                                        // list, so the next loop pass starts at the
                                                        // following photo.
                                                        cloneList.remove(photoI);
                                                    }

                                                    if (socialLink.getOwnerId() == 0) {
                                                        resultPoint = SocialsApi.VKPostPhotoPoint(getApplicationContext(), photo);
                                                    } else {
                                                        resultPoint = SocialsApi.VKPostPhotoPoint(getApplicationContext(), photo, -socialLink.getOwnerId());
                                                    }
                                                    this.writeLog(photo, socialLink, resultPoint);
                                                }
                                                // Restores the original photo list after the last
                                                // chunk.
                                                photo.getPhotoPathsList().clear();
                                                photo.getPhotoPathsList().addAll(allPhotos);
                                            }

                                            // Reached only if no send threw, so a VK failure does
                                            // not count as an upload.
                                            photoWasUploaded = true;
                                        } catch (final VKApiException | IOException | InterruptedException | IllegalArgumentException ex) {
                                            // Failure rows are written for the photos currently in
                                            // the list; in the chunked path that is the chunk that
                                            // failed, not the whole post.
                                            resultPoint = -1;
                                            for (SocialsApi.Photo photoI : photo.getPhotoPathsList()) {
                                                SocialsApi.PublishError err = null;
                                                if (ex instanceof VKApiExecutionException) {
                                                    // An execution exception with API code 214 is stored
                                                    // with error code 3; every other exception is stored
                                                    // with error code -1 and its message.
                                                    if (((VKApiExecutionException) ex).getCode() == 214) {
                                                        err = new SocialsApi.PublishError(3, ex.getMessage());
                                                    }
                                                }

                                                if (err == null) {
                                                    err = new SocialsApi.PublishError(-1, ex.getMessage());
                                                }

                                                long pointId = SocialsApi.searchPoint(getApplicationContext(), photo, photoI);

                                                // searchPoint returns -1 when no stored point
                                                // matches the photo, and then no history row is
                                                // written.
                                                if (pointId != -1) {
                                                    SocialPublishHistory.Publish publish = new SocialPublishHistory.Publish(pointId, 2, System.currentTimeMillis(), 1, new Gson().toJson(err), socialLink);
                                                    this.publishHistory.insert(publish);
                                                }
                                            }

                                            ex.printStackTrace();
                                            Logger.v(this.Tag, "Photo posted failure. " + ex.getMessage(), true);
                                        }
                                        // One entry per VK link attempt, holding -1 when the send
                                        // threw.
                                        results.add(resultPoint);
                                    } else {
                                        // When VK is logged out, each photo gets a failure row
                                        // with error code 0 and no send is tried.
                                        for (SocialsApi.Photo photoI : photo.getPhotoPathsList()) {
                                            SocialsApi.PublishError err = new SocialsApi.PublishError(0, "");
                                            long pointId = SocialsApi.searchPoint(getApplicationContext(), photo, photoI);
                                            if (pointId != -1) {
                                                SocialPublishHistory.Publish publish = new SocialPublishHistory.Publish(pointId, 2, System.currentTimeMillis(), 1, new Gson().toJson(err), socialLink);
                                                this.publishHistory.insert(publish);
                                            }
                                        }

                                        Logger.v(this.Tag, "Photo posted failure. VK is logout.", true);
                                    }
                                } else if (socialLink.getSocialId() == 1) {
                                    // A non-zero owner id is used as a numeric chat id string;
                                    // otherwise the owner name is the channel.
                                    String channelName = socialLink.getOwnerId() != 0 ? String.valueOf(socialLink.getOwnerId()) : socialLink.getOwnerName();
                                    String botName = this.botName;
                                    String botToken = this.botToken;

                                    // An empty channel writes failure rows with error code 1 and
                                    // leaves photoWasUploaded unchanged.
                                    if (channelName.isEmpty()) {
                                        Logger.e(this.Tag, "Post to telegram is failure. Channel name is empty.", true);
                                        for (SocialsApi.Photo photoI : photo.getPhotoPathsList()) {

                                            SocialsApi.PublishError err = new SocialsApi.PublishError(1, "");
                                            long pointId = SocialsApi.searchPoint(getApplicationContext(), photo, photoI);
                                            if (pointId != -1) {
                                                SocialPublishHistory.Publish publish = new SocialPublishHistory.Publish(pointId, 2, System.currentTimeMillis(), 1, new Gson().toJson(err), socialLink);
                                                this.publishHistory.insert(publish);
                                            }
                                        }
                                    } else {
                                        // Per-link credentials replace the defaults only when both
                                        // name and token are non-empty.
                                        if (!socialLink.getBotName().isEmpty() && !socialLink.getBotToken().isEmpty()) {
                                            botName = socialLink.getBotName();
                                            botToken = socialLink.getBotToken();
                                        }
                                        // Caption is the post name, plus a newline and the
                                        // description when the description is non-empty.
                                        String message = photo.getName() + (!photo.getDescription().isEmpty() ? "\n" + photo.getDescription() : "");
                                        // A single photo uses the one-file send; a response
                                        // carrying a message counts as success (fourth argument
                                        // 0), anything else is stored as error code 2 with 1.
                                        if (photo.getPhotoPathsList().size() == 1) {

                                            SendResponse sendResponse = SocialsApi.sendInTelegram(getApplicationContext(), botName, botToken, channelName, message, photo.getPhotoPathsList().get(0).getPath(), photo);
                                            if (sendResponse != null && sendResponse.message() != null) {
                                                for (SocialsApi.Photo photoI : photo.getPhotoPathsList()) {
                                                    SocialsApi.PublishError err = new SocialsApi.PublishError(-1, sendResponse.message().toString());
                                                    long pointId = SocialsApi.searchPoint(getApplicationContext(), photo, photoI);
                                                    if (pointId != -1) {
                                                        SocialPublishHistory.Publish publish = new SocialPublishHistory.Publish(pointId, 1, System.currentTimeMillis(), 0, new Gson().toJson(err), socialLink);
                                                        this.publishHistory.insert(publish);
                                                    }
                                                }
                                            } else {
                                                for (SocialsApi.Photo photoI : photo.getPhotoPathsList()) {
                                                    SocialsApi.PublishError err = new SocialsApi.PublishError(2, "");
                                                    long pointId = SocialsApi.searchPoint(getApplicationContext(), photo, photoI);
                                                    if (pointId != -1) {
                                                        SocialPublishHistory.Publish publish = new SocialPublishHistory.Publish(pointId, 1, System.currentTimeMillis(), 1, new Gson().toJson(err), socialLink);
                                                        this.publishHistory.insert(publish);
                                                    }
                                                }
                                            }
                                        } else if (photo.getPhotoPathsList().size() <= 10) {
                                            this.sendTelegram(photo, socialLink, channelName, botName, botToken, message);
                                        } else {
                                            // Telegram media groups hold at most 10 photos; send in chunks with a pause between them
                                            int pCount = 0;

                                            ArrayList<SocialsApi.Photo> cloneList = (ArrayList<SocialsApi.Photo>) ((ArrayList<SocialsApi.Photo>) photo.getPhotoPathsList()).clone();
                                            ArrayList<SocialsApi.Photo> allPhotos = new ArrayList<>(cloneList);
                                            while (cloneList.size() != 0) {
                                                photo.getPhotoPathsList().clear();

                                                if (pCount != 0) {
                                                    try {
                                                        Thread.sleep(2000);
                                                    } catch (InterruptedException ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    // Reset here so the next chunk again counts up to
                                                    // ten.
                                                    pCount = 0;
                                                }

                                                for (SocialsApi.Photo photoI : cloneList) {
                                                    photo.getPhotoPathsList().add(photoI);
                                                    if (++pCount == 10) {
                                                        break;
                                                    }
                                                }

                                                for (SocialsApi.Photo photoI : photo.getPhotoPathsList()) {
                                                    cloneList.remove(photoI);
                                                }

                                                this.sendTelegram(photo, socialLink, channelName, botName, botToken, message);
                                            }
                                            // Restores the full list so later links and the DAO
                                            // delete see the original post.
                                            photo.getPhotoPathsList().clear();
                                            photo.getPhotoPathsList().addAll(allPhotos);
                                        }
                                        // Set after any Telegram send attempt, whatever its
                                        // outcome.
                                        photoWasUploaded = true;
                                    }
                                }
                            }
                        }
                    } else {
                        continue;
                    }

                    // Every post that reaches this point is dropped from the DAO, including ones
                    // whose sends failed, since failures are kept in the history.
                    publishedPhotos.add(photo);
                    if (this.publishDao != null) {
                        this.publishDao.delete(photo);
                    }
                }

                // Replaces the started notification, which uses the same id.
                if (photoWasUploaded) {
                    showPostNotification(getApplicationContext(), getApplicationContext().getString(R.string.notify_load_track_complete));
                }

                // Sent once after any non-empty queue pass, even when nothing was uploaded.
                getApplicationContext().sendBroadcast(new Intent(PUBLISH_POINT_INTENT).setPackage(getApplicationContext().getPackageName()));
            }

            // Removes the started notification when no send counted as an upload.
            if (!photoWasUploaded) {
                NotificationManagerCompat notificationManager2 = NotificationManagerCompat.from(getApplicationContext());
                if (notificationManager2 != null) {
                    notificationManager2.cancel(NOTIFY_ID);
                }
            }

            // Runs at the end of every publishing pass, whether or not the queue was empty.
            SocialsApi.deletePostWorker(getApplicationContext());
        } else {
            // Cleanup removes post-folder files only when the DAO exists and holds no queued
            // posts, so files of pending posts are kept.
            if (this.publishDao != null && this.publishDao.count() == 0) {
                SocialsApi.deleteFilesFromPostFolder(getApplicationContext());
            }
        }

        // Always reports success, so failed sends are not retried by WorkManager; their outcome
        // lives in the history rows.
        return Result.success();
    }

    /**
     * Sends the post's current photo list as one group and writes one history row per photo: error
     * code 2 with 1 when no messages came back, otherwise 0 with the messages' text.
     */
    private void sendTelegram(SocialsApi.PostPhoto photo, SocialLink socialLink, String channelName, String botName, String botToken, String message) {
        MessagesResponse response = SocialsApi.sendInTelegram(getApplicationContext(), botName, botToken, channelName, message, photo.getPhotoPathsList(), photo);
        if (response.messages() == null) {
            for (SocialsApi.Photo photoI : photo.getPhotoPathsList()) {
                SocialsApi.PublishError err = new SocialsApi.PublishError(2, "");
                long pointId = SocialsApi.searchPoint(getApplicationContext(), photo, photoI);
                if (pointId != -1) {
                    SocialPublishHistory.Publish publish = new SocialPublishHistory.Publish(pointId, 1, System.currentTimeMillis(), 1, new Gson().toJson(err), socialLink);
                    this.publishHistory.insert(publish);
                }
            }
        } else {
            for (SocialsApi.Photo photoI : photo.getPhotoPathsList()) {
                SocialsApi.PublishError err = new SocialsApi.PublishError(-1, response.messages().toString());
                long pointId = SocialsApi.searchPoint(getApplicationContext(), photo, photoI);
                if (pointId != -1) {
                    SocialPublishHistory.Publish publish = new SocialPublishHistory.Publish(pointId, 1, System.currentTimeMillis(), 0, new Gson().toJson(err), socialLink);
                    this.publishHistory.insert(publish);
                }
            }
        }
    }

    /**
     * Writes a success row (fourth argument 0) for each photo in the current list, storing the VK
     * result code as the error text with code -1.
     */
    private void writeLog(SocialsApi.PostPhoto photo, SocialLink socialLink, Integer resultPoint) {
        Logger.v(this.Tag, "Photo was posted successfully. Result code = " + resultPoint, true);

        for (SocialsApi.Photo photoI : photo.getPhotoPathsList()) {
            long pointId = SocialsApi.searchPoint(getApplicationContext(), photo, photoI);
            if (pointId != -1) {
                SocialsApi.PublishError err = new SocialsApi.PublishError(-1, String.valueOf(resultPoint));
                SocialPublishHistory.Publish publish = new SocialPublishHistory.Publish(pointId, 2, System.currentTimeMillis(), 0, new Gson().toJson(err), socialLink);
                this.publishHistory.insert(publish);
            }
        }
    }

    /**
     * Shows or replaces the single status notification; on Android O and later the channel is
     * created first, which leaves an existing channel in place.
     */
    public static void showPostNotification(Context context, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Service_LGT", "Main channel", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationManagerCompat notification = NotificationManagerCompat.from(context);
        // Neither ongoing nor auto-cancel, so the notification stays until the user dismisses it
        // or the worker cancels it by NOTIFY_ID.
        notification.notify(NOTIFY_ID, new NotificationCompat.Builder(context, "Service_LGT")
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.social_post_title))
                .setOngoing(false)
                .build()
        );
    }
}
