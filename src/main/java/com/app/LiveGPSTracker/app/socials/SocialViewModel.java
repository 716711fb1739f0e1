/*
 * Holds the queued photo posts and the groups a user can post to for the publishing screens. Each
 * load runs on a new plain thread and hands its result back through LiveData with postValue. Post
 * lists come from SocialsApi and are changed through the Room PublishDao; the DAO is looked up on
 * each call and skipped when the app has no publish database. The VK and Facebook group loads
 * first raise taskStarted, then post their result, so a screen can show progress until the group
 * LiveData changes. The remaining fields are plain screen state that survives configuration
 * changes with the ViewModel.
 */
package com.app.LiveGPSTracker.app.socials;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.app.LiveGPSTracker.app.App_Application;
import com.app.LiveGPSTracker.app.dao.PublishDao;
import com.app.LiveGPSTracker.app.dao.PublishDatabase;
import com.app.LiveGPSTracker.app.socials.linkclasses.SocialLink;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.lib.logger.Logger;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.exceptions.VKApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

// The queue of posts (Room PublishDao) for the publishing screens, and the state of SocialsActivity:
// its bottom sheet modes, the VK and Facebook groups it loads, its progress
public class SocialViewModel extends AndroidViewModel {
    private static final String Tag = "SocialViewModel";

    /**
     * Set by loadPostPhotoData; deletePosts reads its current value to turn list positions into
     * posts.
     */
    private final MutableLiveData<List<SocialsApi.PostPhoto>> postPhotoData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> onDeletePosts = new MutableLiveData<>();
    private final MutableLiveData<Boolean> taskStarted = new MutableLiveData<>();
    private final MutableLiveData<VKGroupsResult> vkGroupList = new MutableLiveData<>();
    private final MutableLiveData<List<Group>> facebookGroupsData = new MutableLiveData<>();
    private SocialsApi.PostPhoto postPhoto;
    private SocialLink socialLink;
    /**
     * checkState and logoutState are only stored and returned here; the screen gives them their
     * meaning.
     */
    private boolean checkState = false;
    private boolean logoutState = false;

    public SocialViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<SocialsApi.PostPhoto>> getPostPhotoData() {
        return postPhotoData;
    }

    public void loadPostPhotoData() {
        // Each call starts a new thread, so two quick calls can finish in either order, and the
        // later postValue wins.
        new Thread(() -> postPhotoData.postValue(SocialsApi.getPhotoPostList(getApplication()))).start();
    }

    // positions in the list getPostPhotoData() holds
    public void deletePosts(Set<Integer> positions) {
        // Positions are resolved on the calling thread before the worker starts, so the list must
        // already be loaded and every position must be in range, or get throws.
        List<SocialsApi.PostPhoto> list = postPhotoData.getValue();
        List<SocialsApi.PostPhoto> posts = new ArrayList<>();

        for (int position : positions) {
            posts.add(list.get(position));
        }

        new Thread(() -> {
            // Without a database the rows are left as they are, but the post files below are still
            // deleted.
            PublishDao publishDao = getPublishDao();

            if (publishDao != null) {
                for (SocialsApi.PostPhoto post : posts) {
                    publishDao.delete(post);
                }
            }

            SocialsApi.deleteFilesFromPostFolder(getApplication(), posts);
            Logger.v(Tag, posts.size() + " posts deleted from publish queue.", true);
            // Posted once both steps are done, whether or not the DAO was available, so observers
            // learn that the worker finished.
            onDeletePosts.postValue(true);
        }).start();
    }

    public LiveData<Boolean> getOnDeletePosts() {
        return onDeletePosts;
    }

    /**
     * Writes each post back through the DAO on a worker thread; nothing is posted when it ends,
     * and without a database it does nothing.
     */
    public void updatePublishList(List<SocialsApi.PostPhoto> posts) {
        new Thread(() -> {
            PublishDao publishDao = getPublishDao();

            if (publishDao != null) {
                for (SocialsApi.PostPhoto post : posts) {
                    publishDao.update(post);
                }
            }
        }).start();
    }

    public void setPostPhoto(SocialsApi.PostPhoto postPhoto) {
        this.postPhoto = postPhoto;
    }

    public void setSocialLink(SocialLink socialLink) {
        this.socialLink = socialLink;
    }

    public boolean isCheckState() {
        return checkState;
    }

    public void setCheckState(boolean checkState) {
        this.checkState = checkState;
    }

    public boolean getLogoutState() {
        return logoutState;
    }

    public void setLogoutState(boolean logoutState) {
        this.logoutState = logoutState;
    }

    /**
     * Returned as MutableLiveData, so callers can also reset the flag themselves.
     */
    public MutableLiveData<Boolean> getTaskStarted() {
        return taskStarted;
    }

    public LiveData<VKGroupsResult> getVkGroupList() {
        return vkGroupList;
    }

    // the communities the signed-in VK user manages, for posting to their walls
    public void getVkGroups() {
        // postValue rather than setValue, so the call is allowed from any thread.
        taskStarted.postValue(true);

        new Thread(() -> {
            try {
                // executeSync blocks this worker thread until VK answers; the three filters
                // request communities where the user is admin, editor or moderator.
                List<VKGroup> vkGroups = VK.executeSync(new VKGroupCommand(
                        Arrays.asList(VKGroupCommand.FILTER_ADMIN, VKGroupCommand.FILTER_EDITOR, VKGroupCommand.FILTER_MODER),
                        new ArrayList<>(), true));
                List<Group> groups = new ArrayList<>();

                for (VKGroup group : vkGroups) {
                    groups.add(new Group(group.getId(), group.getName(), group.getPhotoLink()));
                }

                // Code 0 carries the list; code 1 with a null list stands for any of the caught
                // failures.
                vkGroupList.postValue(new VKGroupsResult(0, groups));
            } catch (InterruptedException | IOException | VKApiException e) {
                Logger.v(Tag, "Load VK groups failure. " + e.getMessage(), true);
                vkGroupList.postValue(new VKGroupsResult(1, null));
            }
        }).start();
    }

    public LiveData<List<Group>> getFacebookGroupsData() {
        return facebookGroupsData;
    }

    // the groups of the signed-in Facebook user
    public void getFacebookGroups() {
        taskStarted.postValue(true);

        new Thread(() -> {
            // Stays null on a Graph error, an empty response body or a JSON failure. Observers
            // therefore get null on failure and a list, possibly empty, on success.
            List<Group> groups = null;

            try {
                // executeAndWait runs the request synchronously on this worker thread with the
                // current access token.
                GraphResponse response = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/groups", null).executeAndWait();

                if (response.getError() == null && response.getJSONObject() != null) {
                    JSONArray data = response.getJSONObject().getJSONArray("data");
                    groups = new ArrayList<>();

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject group = data.getJSONObject(i);
                        // org.json getLong also accepts numeric strings. An entry missing its id
                        // or name throws JSONException, which discards the whole list. No photo is
                        // requested, so the photo link is empty.
                        groups.add(new Group(group.getLong("id"), group.getString("name"), ""));
                    }
                } else {
                    Logger.v(Tag, "Load Facebook groups failure. " + response.getError(), true);
                }
            } catch (JSONException e) {
                Logger.v(Tag, "Load Facebook groups failure. " + e.getMessage(), true);
            }

            facebookGroupsData.postValue(groups);
        }).start();
    }

    /**
     * Returns null when the application has no publish database; every caller checks for that.
     */
    private PublishDao getPublishDao() {
        PublishDatabase publishDatabase = App_Application.getInstance().getPublishDatabase();

        return publishDatabase != null ? publishDatabase.publishDao() : null;
    }

    /**
     * Carries the outcome of getVkGroups in a single LiveData value, so failure and data arrive
     * together.
     */
    public static class VKGroupsResult {
        private final int resultCode;
        private final List<Group> vkGroupList;

        // resultCode 0: loaded
        public VKGroupsResult(int resultCode, List<Group> vkGroupList) {
            this.resultCode = resultCode;
            this.vkGroupList = vkGroupList;
        }

        public int getResultCode() {
            return resultCode;
        }

        public List<Group> getVkGroupList() {
            return vkGroupList;
        }
    }

    // a VK community or a Facebook group, as SocialsActivity lists it
    public static class Group {
        private final long id;
        private final String name;
        private final String photoLink;

        public Group(long id, String name, String photoLink) {
            this.id = id;
            this.name = name;
            this.photoLink = photoLink;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhotoLink() {
            return photoLink;
        }
    }
}
