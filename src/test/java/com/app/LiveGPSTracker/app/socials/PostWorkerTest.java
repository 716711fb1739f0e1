/*
 * Runs the photo-publishing path end to end under Robolectric. setUp marks the network as
 * validated, calls SandboxStatics.newWorkManager, and stores a travel with one photo point whose
 * JPEG sits in the travel's album. publishToVkWall calls SocialsApi.post and polls Room off the
 * main thread until the queue holds the record. After checking that record, it advances the main
 * looper until a WorkInfo tagged with PostWorker's class name has SUCCEEDED. The two tests then
 * read the SDK's wall posts, the travel's publish history and the queue count, once signed in with
 * wall scope and once signed out.
 */
package com.app.LiveGPSTracker.app.socials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.app.LiveGPSTracker.app.App_Application;
import com.app.LiveGPSTracker.app.TravelManager;
import com.app.LiveGPSTracker.app.dao.PublishDao;
import com.app.LiveGPSTracker.app.socials.linkclasses.SocialLink;
import com.lib.customtools.SandboxStatics;
import com.google.gson.Gson;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKScope;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class PostWorkerTest {

    private Application app;
    private TravelManager travelManager;
    private PublishDao publishDao;
    private TravelManager.Travel travel;
    private TravelManager.TravelPoint point;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a device online: the active network validated, as WorkManager's CONNECTED constraint asks on API 26+
        ConnectivityManager connectivityManager = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
        SandboxStatics.newWorkManager(app);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        travelManager = App_Application.getInstance().getTravelManager();
        publishDao = App_Application.getInstance().getPublishDatabase().publishDao();

        travel = new TravelManager.Travel();
        travel.setTravelName("Alps");
        travel.setSiteId(-1);
        travelManager.addLocalTravel(travel);

        // a photo point with its JPEG in the travel's album
        File album = new File(TravelManager.getPhotoAlbumPath(app, travel));
        album.mkdirs();
        File image = new File(album, "summit.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8×8 bitmap compressed as JPEG at quality 90 gives a real image file;
            // try-with-resources closes the stream before the path is handed on.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        point = new TravelManager.TravelPoint();
        point.setPointType(3);
        point.setNamePoint("Summit");
        point.setDescPoint("View from the top");
        point.setImageFile(image.getAbsolutePath());
        // unixtime is the current moment in seconds.
        point.setUnixtime(System.currentTimeMillis() / 1000);
        travelManager.createPointFromPhoto(point, travel.getId(), false);
    }

    // SocialsApi.post as PublishFragment calls it: the queue record, then PostWorker when WorkManager runs it
    private void publishToVkWall() throws Exception {
        // A single link for the VK wall; the assertions below read it back as the queue record's
        // first selected link.
        List<SocialLink> links = Collections.singletonList(new SocialLink(SocialsApi.SOCIAL_VKONTAKTE, 0L, "", "", true));
        SocialsApi.post(app, point.getNamePoint(), point.getDescPoint(), point.getImageFile(), links, travel.getId(), point.getId(), true, 3);

        long until = System.currentTimeMillis() + 10000;
        // Polls the queue count every 20 ms for up to 10 s of real time, so the record may appear
        // later than the post call; the assertion below fails if none came in time.
        while (offMain(publishDao::count) == 0 && System.currentTimeMillis() < until)
            Thread.sleep(20);
        List<SocialsApi.PostPhoto> queue = offMain(publishDao::getAll);
        // Exactly one record is expected: its first photo path's pointId ties it to the photo
        // point, and its first selected link is VK.
        assertEquals(1, queue.size());
        assertEquals(point.getId(), queue.get(0).getPhotoPathsList().get(0).getPointId());
        assertEquals(SocialsApi.SOCIAL_VKONTAKTE, queue.get(0).getSelectedLinks().get(0).getSocialId());

        // the start delay passes, the worker runs
        until = System.currentTimeMillis() + 20000;
        // Each pass idles the main looper for one second of its clock, then sleeps 20 ms of real
        // time, for at most 20 real seconds; the assertion after the loop turns a timeout into a
        // failure with a message.
        while (!postWorkerDone() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertTrue("PostWorker did not finish", postWorkerDone());
    }

    // Room refuses the main thread, on which the test runs
    private static <T> T offMain(Callable<T> task) throws Exception {
        // A fresh single-thread executor is created per call. get blocks the test thread until the
        // task ends and rethrows its exception wrapped in ExecutionException. shutdown in finally
        // lets the thread end either way.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(task).get();
        } finally {
            executor.shutdown();
        }
    }

    private boolean postWorkerDone() throws Exception {
        // getWorkInfosByTag returns a future whose get blocks until WorkManager answers; any
        // SUCCEEDED entry counts, while no entries, or only other states, give false.
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag(PostWorker.class.getName()).get())
            if (info.getState() == WorkInfo.State.SUCCEEDED)
                return true;
        return false;
    }

    private ArrayList<SocialPublishHistory.Publish> history() {
        SocialPublishHistory history = new SocialPublishHistory(app, travelManager, travel.getId());
        history.loadData();
        // Runs the tasks loadData queued on the main looper, so getValue below is read after they
        // have run.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<SocialPublishHistory.Publish> data = history.getPublishData().getValue();
        // The history is closed only after its value has been read.
        history.close();
        return data;
    }

    @Test
    public void publishesPhotoPointToVkWall() throws Exception {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        // Signs in through the SDK with wall scope from a bare ComponentActivity; the result
        // callback is left empty.
        VK.login(activity, result -> { }).launch(Collections.singletonList(VKScope.WALL));
        // Counting first makes the check relative: the run must add exactly one post, whatever the
        // list already held.
        int postsBefore = VK.getApiManager().getWallPosts().size();

        publishToVkWall();

        List<Map<String, String>> posts = VK.getApiManager().getWallPosts();
        assertEquals(postsBefore + 1, posts.size());
        Map<String, String> post = posts.get(posts.size() - 1);
        // The message begins with the point's name, a newline, then its description.
        assertTrue(post.get("message").startsWith("Summit\nView from the top"));
        // matches tests the whole string, so the attachment must be "photo1_" followed by digits
        // and nothing else.
        assertTrue(post.get("attachments").matches("photo1_\\d+"));

        ArrayList<SocialPublishHistory.Publish> history = history();
        assertEquals(1, history.size());
        assertEquals(point.getId(), history.get(0).getPointId());
        assertEquals(SocialsApi.SOCIAL_VKONTAKTE, history.get(0).getSocialId());
        // 0 marks a successful publish here; the failure test expects 1.
        assertEquals(0, history.get(0).getPublishResult());
        // The history message is JSON for a PublishError whose message is the new post count as
        // text, e.g. "1" when the wall held no posts before.
        assertEquals(String.valueOf(postsBefore + 1), new Gson().fromJson(history.get(0).getMessage(), SocialsApi.PublishError.class).getMessage());
        // The queue record is gone once the worker has succeeded.
        assertEquals(0, (int) offMain(publishDao::count));
    }

    @Test
    public void vkLoggedOutIsWrittenAsFailure() throws Exception {
        // Signed out before publishing, so the same path must end in a recorded failure.
        VK.logout();
        int postsBefore = VK.getApiManager().getWallPosts().size();

        publishToVkWall();

        assertEquals(postsBefore, VK.getApiManager().getWallPosts().size());
        ArrayList<SocialPublishHistory.Publish> history = history();
        assertEquals(1, history.size());
        // 1 marks the failure, and the JSON message carries VK_LOGOUT_ERROR as its error code.
        assertEquals(1, history.get(0).getPublishResult());
        assertEquals(SocialsApi.VK_LOGOUT_ERROR, new Gson().fromJson(history.get(0).getMessage(), SocialsApi.PublishError.class).getErrorCode());
        // The record leaves the queue even though the post failed.
        assertEquals(0, (int) offMain(publishDao::count));
    }
}
