// Stand-in for com.vk.api.sdk.VKApiManager (VK Android SDK). VK's API is a sign-in and social-network service, so it
// is not rebuilt: the calls the app makes are answered here, in memory, in the formats VK answers them. It keeps the
// photos uploaded to it and the wall posts made, and answers with the ids the callers parse. No network is used.
package com.vk.api.sdk;

import android.net.Uri;

import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VKApiManager {

    private static final int USER_ID = 1;
    private static final int WALL_ALBUM_ID = -14;

    private final VKApiConfig config = new VKApiConfig();
    private final Map<String, byte[]> uploadedPhotos = new LinkedHashMap<>();
    private final Map<Integer, byte[]> savedPhotos = new LinkedHashMap<>();
    private final List<Map<String, String>> wallPosts = new ArrayList<>();

    public VKApiConfig getConfig() {
        return config;
    }

    // the wall posts received, each with the arguments of its wall.post call
    public synchronized List<Map<String, String>> getWallPosts() {
        return new ArrayList<>(wallPosts);
    }

    // the photos saved to the wall album, by photo id
    public synchronized Map<Integer, byte[]> getSavedPhotos() {
        return new LinkedHashMap<>(savedPhotos);
    }

    /**
     * Only these four methods are answered, from memory, and the call's version is neither sent
     * nor checked; the SDK's manager sends each call to VK's servers.
     */
    public synchronized <T> T execute(VKMethodCall call, VKApiJSONResponseParser<T> parser)
            throws InterruptedException, IOException, VKApiException {
        checkAuthorized();
        Map<String, String> args = call.getArgs();

        try {
            JSONObject answer = new JSONObject();

            switch (call.getMethod()) {
                case "photos.getWallUploadServer":
                    answer.put("response", new JSONObject()
                            .put("upload_url", "standin://vk/wall_upload")
                            .put("album_id", WALL_ALBUM_ID)
                            .put("user_id", USER_ID));
                    break;
                case "photos.saveWallPhoto": {
                    byte[] data = uploadedPhotos.remove(args.get("photo"));
                    if (data == null) {
                        throw new VKApiExecutionException(100, "One of the parameters specified was missing or invalid: photo");
                    }
                    int id = savedPhotos.size() + 1;
                    savedPhotos.put(id, data);
                    answer.put("response", new JSONArray().put(new JSONObject()
                            .put("id", id)
                            .put("album_id", WALL_ALBUM_ID)
                            .put("owner_id", USER_ID)));
                    break;
                }
                case "wall.post":
                    wallPosts.add(new LinkedHashMap<>(args));
                    answer.put("response", new JSONObject().put("post_id", wallPosts.size()));
                    break;
                case "groups.get":
                    // the signed-in user of the stand-in manages no groups
                    answer.put("response", new JSONObject().put("count", 0).put("items", new JSONArray()));
                    break;
                default:
                    throw new VKApiExecutionException(3, "Unknown method passed: " + call.getMethod());
            }

            return parse(answer, parser);
        } catch (JSONException e) {
            throw new VKApiIllegalResponseException(e);
        }
    }

    /**
     * The upload URL is never contacted and the listener is never called, unlike the SDK, which
     * posts the file to that URL; the bytes are read from the URI's path, so a URI whose path is
     * no file fails with IOException.
     */
    public synchronized <T> T execute(VKHttpPostCall call, VKApiProgressListener listener, VKApiJSONResponseParser<T> parser)
            throws InterruptedException, IOException, VKApiException {
        checkAuthorized();

        try {
            Uri uri = call.getFiles().get("photo");
            if (uri == null) {
                throw new VKApiExecutionException(100, "One of the parameters specified was missing or invalid: photo");
            }
            byte[] data = Files.readAllBytes(new File(uri.getPath()).toPath());
            String photo = "upload" + (uploadedPhotos.size() + savedPhotos.size() + 1);
            uploadedPhotos.put(photo, data);

            JSONObject upload = new JSONObject()
                    .put("server", "1")
                    .put("photo", photo)
                    .put("hash", Integer.toHexString(Arrays.hashCode(data)));

            return parse(new JSONObject().put("root_response", upload.toString()), parser);
        } catch (JSONException e) {
            throw new VKApiIllegalResponseException(e);
        }
    }

    /**
     * Sign-in is judged by VK.isLoggedIn rather than by an access token, and error 5 is raised
     * here, not by a server.
     */
    private void checkAuthorized() throws VKApiExecutionException {
        if (!VK.isLoggedIn()) {
            throw new VKApiExecutionException(5, "User authorization failed: no access_token passed.");
        }
    }

    private static <T> T parse(JSONObject answer, VKApiJSONResponseParser<T> parser) throws VKApiException {
        try {
            return parser.parse(answer);
        } catch (VKApiException e) {
            throw e;
        } catch (Exception e) {
            throw new VKApiIllegalResponseException(e);
        }
    }
}
