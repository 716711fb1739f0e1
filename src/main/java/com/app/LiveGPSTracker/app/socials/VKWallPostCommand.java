/*
 * Publishes one wall post through the VK API and returns the new post's id. When photos are given,
 * onExecute first asks once for a wall upload server. For each photo it then posts the file to
 * that server and saves it with photos.saveWallPhoto, and it joins the resulting attachment
 * strings with commas into the wall.post call. All requests run in sequence through the same
 * manager, and each step needs the previous reply: first the upload URL, then the server, photo
 * and hash values. Each parser turns a missing key into VKApiIllegalResponseException.
 */
package com.app.LiveGPSTracker.app.socials;

import android.content.Context;
import android.net.Uri;

import com.app.LiveGPSTracker.app.socials.SocialsApi.VKFileUploadInfo;
import com.app.LiveGPSTracker.app.socials.SocialsApi.VKSaveInfo;
import com.app.LiveGPSTracker.app.socials.SocialsApi.VKServerUploadInfo;
import com.lib.logger.Logger;
import com.vk.api.sdk.VKApiJSONResponseParser;
import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKHttpPostCall;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VKWallPostCommand extends ApiCommand<Integer>
{
    /**
     * An instance field, not static, so only the inner ServerUploadInfoParser can use it; the
     * static parsers log with literal tags instead.
     */
    private final String Tag = this.getClass().getName();

    /**
     * Retry count for each photo file upload POST; the method calls set no retry count here.
     */
    private final int RETRY_COUNT = 3;
    /**
     * Must not be null: onExecute calls isEmpty on it unconditionally. An empty list posts without
     * attachments.
     */
    private final List<SocialsApi.Photo> photos;
    private final long ownerId;
    private final boolean friendsOnly;
    private final boolean fromGroup;
    /**
     * Coordinates stay 0.0 in the overloads that take none, and onExecute sends them only when
     * both are non-zero, so a point on the equator or the prime meridian is not sent.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private final String message;
    private final Context context;

    /**
     * Overloads that omit ownerId use 0, which leaves owner_id out of the request; those that omit
     * friendsOnly or fromGroup send 0 for them.
     */
    public VKWallPostCommand(String message, List<SocialsApi.Photo> photo,
                             double latitude, double longitude, Context context)
    {
        this.message = message;
        this.photos = photo;
        this.context = context;
        this.ownerId = 0;
        this.friendsOnly = false;
        this.fromGroup = false;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public VKWallPostCommand(String message, List<SocialsApi.Photo> photo, long ownerId,
                             double latitude, double longitude, Context context)
    {
        this.message = message;
        this.photos = photo;
        this.ownerId = ownerId;
        this.context = context;
        this.friendsOnly = false;
        this.fromGroup = false;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public VKWallPostCommand(String message, List<SocialsApi.Photo> photo, long ownerId, Context context)
    {
        this.message = message;
        this.photos = photo;
        this.ownerId = ownerId;
        this.context = context;
        this.friendsOnly = false;
        this.fromGroup = false;
    }

    public VKWallPostCommand(String message, List<SocialsApi.Photo> photo, long ownerId, boolean friendsOnly,
                             Context context)
    {
        this.message = message;
        this.photos = photo;
        this.ownerId = ownerId;
        this.friendsOnly = friendsOnly;
        this.context = context;
        this.fromGroup = false;
    }

    public VKWallPostCommand(String message, List<SocialsApi.Photo> photo, long ownerId, boolean friendsOnly,
                             boolean fromGroup, double latitude, double longitude, Context context)
    {
        this.message = message;
        this.photos = photo;
        this.ownerId = ownerId;
        this.friendsOnly = friendsOnly;
        this.fromGroup = fromGroup;
        this.latitude = latitude;
        this.longitude = longitude;
        this.context = context;
    }

    public VKWallPostCommand(String message, List<SocialsApi.Photo> photo, long ownerId, boolean friendsOnly,
                             boolean fromGroup, Context context)
    {
        this.message = message;
        this.photos = photo;
        this.ownerId = ownerId;
        this.friendsOnly = friendsOnly;
        this.fromGroup = fromGroup;
        this.context = context;
    }

    public VKWallPostCommand(String message, List<SocialsApi.Photo> photo, Context context)
    {
        this.message = message;
        this.photos = photo;
        this.context = context;
        this.ownerId = 0;
        this.friendsOnly = false;
        this.fromGroup = false;
    }

    @Override
    protected Integer onExecute(VKApiManager manager) throws InterruptedException, IOException, VKApiException
    {
        // friends_only and from_group are always sent, as 1 or 0, unlike the other arguments,
        // which are added only when set.
        VKMethodCall.Builder callBuilder = new VKMethodCall.Builder()
                .method("wall.post")
                .args("friends_only", friendsOnly ? 1 : 0)
                .args("from_group", fromGroup ? 1 : 0)
                .version(manager.getConfig().getVersion());

        // A null or empty message is left out of the request.
        if (this.message != null && !this.message.isEmpty())
            callBuilder.args("message", this.message);
        if (ownerId != 0)
            callBuilder.args("owner_id", ownerId);
        if (latitude != 0.0 && longitude != 0.0)
        {
            callBuilder.args("lat", String.valueOf(latitude));
            callBuilder.args("long", String.valueOf(longitude));
        }

        // One upload server is requested for all photos and reused for each upload.
        if (!photos.isEmpty())
        {
            VKServerUploadInfo uploadInfo = getServerUploadInfo(manager);
            StringBuilder stringBuilder = new StringBuilder();
            for(SocialsApi.Photo photo: photos)
            {
                Logger.v(Tag, "Add to vk image file: " + photo.getPath(), false);
                File photoFile = new File(photo.getPath());
                // Puts a comma before every attachment after the first, giving a list like a,b,c
                // for three photos.
                if (stringBuilder.length() > 0)
                    stringBuilder.append(",");
                // Captions are only sent when several photos are posted together
                stringBuilder.append(uploadPhoto(photo, uploadInfo, manager, photos.size() > 1));
            }

            callBuilder.args("attachments", stringBuilder.toString());
        }

        // Returns the post_id parsed from the wall.post reply.
        return manager.execute(callBuilder.build(), new ResponseApiParser());
    }

    /**
     * Uploads one photo file to the given server, then saves it for wall use and returns its
     * attachment string. The server, photo and hash from the upload reply go unchanged into
     * photos.saveWallPhoto, so the two calls must run in this order.
     */
    private String uploadPhoto(SocialsApi.Photo photo, VKServerUploadInfo info,
                               VKApiManager manager, boolean addCaption)
            throws VKApiException, IOException, InterruptedException
    {
        String path = photo.getPath();
        // With addCaption false the caption is an empty string, which both requests still send.
        String description = "";
        if (addCaption)
            description = photo.getDescription();
        String fileName = "";
        // Takes the text after the last slash as the upload file name, for example b.jpg from
        // /sdcard/a/b.jpg; a path with no slashes is used whole.
        if (path != null)
        {
            String[] parts = path.split("/");
            if (parts != null && parts.length != 0)
                fileName = parts[parts.length - 1];
        }
        // Posts the file at path to the upload URL as a multipart request with a five-minute
        // timeout, using image.jpg as the name when none was found.
        VKFileUploadInfo uploadInfo = manager.execute(
                new VKHttpPostCall.Builder()
                        .url(info.getUploadUrl())
                        .args("photo", Uri.parse(path),  fileName.isEmpty() ? "image.jpg" : fileName)
                        .args("caption", description)
                        .timeout(TimeUnit.MINUTES.toMillis(5))
                        .retryCount(RETRY_COUNT)
                        .build(),
                null,
                new FileUploadInfoParser());

        // Registers the uploaded file using the values from the upload reply; the caption is sent
        // again here.
        VKSaveInfo saveInfo = manager.execute(
                new VKMethodCall.Builder()
                        .method("photos.saveWallPhoto")
                        .args("server", uploadInfo.getServer())
                        .args("photo", uploadInfo.getPhoto())
                        .args("hash", uploadInfo.getHash())
                        .args("caption", description)
                        .version(manager.getConfig().getVersion())
                        .build(),
                new SaveInfoParser());

        return saveInfo.getAttachment();
    }

    /**
     * Asks for the URL that wall photos must be posted to; album and user ids come back with it.
     */
    private VKServerUploadInfo getServerUploadInfo(VKApiManager manager)
            throws VKApiException, IOException, InterruptedException
    {
        return manager.execute(
                new VKMethodCall.Builder()
                        .method("photos.getWallUploadServer")
                        .version(manager.getConfig().getVersion())
                        .build(), new ServerUploadInfoParser());
    }

    /**
     * Inner rather than static so it can log with the instance Tag. Reads upload_url, album_id and
     * user_id from the response object; a missing key or wrong type becomes
     * VKApiIllegalResponseException.
     */
    private class ServerUploadInfoParser implements VKApiJSONResponseParser<VKServerUploadInfo>
    {
        @Override
        public VKServerUploadInfo parse(JSONObject response) throws Exception {
            try
            {
                JSONObject responseObject = response.getJSONObject("response");
                return new VKServerUploadInfo(
                        responseObject.getString("upload_url"),
                        responseObject.getInt("album_id"),
                        responseObject.getInt("user_id"));
            }
            catch (JSONException e)
            {
                Logger.v(Tag, "Error of VK parsing response. Error message: " + e.getMessage(), true);
                throw new VKApiIllegalResponseException(e);
            }
        }
    }

    /**
     * The save reply is an array, and only its first element is read, since each call saves one
     * photo.
     */
    private static class SaveInfoParser implements VKApiJSONResponseParser<VKSaveInfo>
    {
        @Override
        public VKSaveInfo parse(JSONObject response) throws Exception
        {
            try
            {
                JSONObject responseObject = response.getJSONArray("response").getJSONObject(0);
                return new VKSaveInfo(
                        responseObject.getInt("id"),
                        responseObject.getInt("album_id"),
                        responseObject.getInt("owner_id"));
            }
            catch (JSONException e) {
                Logger.v("VKWallPostCommand", "Error of parsing VK response. Error message: " + e.getMessage(), true);
                throw new VKApiIllegalResponseException(e);
            }
        }
    }

    /**
     * The upload server's reply is expected as JSON text under root_response, so it is parsed a
     * second time before server, photo and hash are read as strings.
     */
    private static class FileUploadInfoParser implements VKApiJSONResponseParser<VKFileUploadInfo>
    {
        @Override
        public VKFileUploadInfo parse(JSONObject response) throws Exception
        {
            try
            {
                JSONObject responseObject = new JSONObject(response.getString("root_response"));
                Logger.v("FileUploadInfoParser", "Response: " + responseObject.toString(), false);
                return new VKFileUploadInfo(
                        responseObject.getString("server"),
                        responseObject.getString("photo"),
                        responseObject.getString("hash")
                );
            }
            catch (JSONException ex)
            {
                Logger.v("VKWallPostCommand", "Error of parsing VK response. Error message: " + ex.getMessage(), true);
                throw new VKApiIllegalResponseException(ex);
            }
        }
    }

    /**
     * Reads post_id from the response object; a missing key becomes VKApiIllegalResponseException.
     */
    private static class ResponseApiParser implements VKApiJSONResponseParser<Integer>
    {
        @Override
        public Integer parse(JSONObject response) throws Exception
        {
            try
            {
                return response.getJSONObject("response").getInt("post_id");
            }
            catch (JSONException e)
            {
                throw new VKApiIllegalResponseException(e);
            }
        }
    }
}
