/*
 * Lets the user publish one travel point (name, description and photo) to the social links set up
 * in the app. onCreateView reads the point from the arguments that newInstance builds, resolves
 * its image file and fills a selectable list of links. The publish button first checks
 * notification permission and then calls saveButtonClick. That method merges the choice with posts
 * already stored for the point, queues a new post and hands off to a chain of dialogs and a
 * background worker. A broadcast from the worker reloads post data and re-enables the button; the
 * receiver is registered only between onResume and onPause.
 */
package com.app.LiveGPSTracker.app.socials;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.App_Application;
import com.app.LiveGPSTracker.app.Commons;
import com.app.LiveGPSTracker.app.TravelManager;
import com.app.LiveGPSTracker.app.models.StatModel;
import com.app.LiveGPSTracker.app.socials.linkclasses.SocialLink;
import com.app.lgt.permissions.PermissionActivity;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishFragment extends Fragment {

    private final String Tag = this.getClass().getName();
    private View mView;
    private RelativeLayout mainLayout;
    private StatModel statModel;
    private RecyclerView socialRV;
    private SocialLinksAdapter socialLinksAdapter;
    private CardView settingsButton;
    private TextView title;
    private ArrayList<SocialLink> socialLinks;
    /**
     * Point data copied from the arguments; each keeps its empty or zero default when its key is
     * absent.
     */
    private String pointName = "";
    private String pointDesc = "";
    private String imageFile = "";
    private int travelId = 0;
    private int pointId = 0;
    /**
     * Stays null when the fragment has no arguments, which makes saveButtonClick show the file
     * error instead of publishing.
     */
    private File imagePath;
    private TravelManager travelManager;
    /**
     * Runs when the links settings screen returns. Freshly read links are appended to the list
     * already shown, and the settings card and publish button swap visibility. An empty result
     * leaves the screen as it was.
     */
    private ActivityResultLauncher<Intent> socialsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        ArrayList<SocialLink> list = SocialsApi.getSocialLinks(requireContext());
        Logger.v(Tag, "Set social list on activity result", false);
        if (list.size() != 0) {
            socialLinks.addAll(list);
            socialLinksAdapter.notifyDataSetChanged();
            if (socialLinks.size() != 0) {
                settingsButton.setVisibility(View.GONE);
                this.saveButton.setVisibility(View.VISIBLE);
            } else {
                settingsButton.setVisibility(View.VISIBLE);
                this.saveButton.setVisibility(View.GONE);
            }
        }

    });
    private SocialViewModel socialViewModel;
    private SocialsApi.FacebookData data;

    /**
     * On the worker's publish broadcast, reloads post data so the adapter's observer redraws, and
     * re-enables the publish button that saveButtonClick disabled while posts were pending.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (PostWorker.PUBLISH_POINT_INTENT.equals(intent.getAction())) {

                socialViewModel.loadPostPhotoData();
                saveButton.setEnabled(true);
            }
        }
    };
    private Button saveButton;
    private Button undoButton;
    /**
     * Runs after the dialog opened by openInstagramDialog returns, using the data it produced in
     * saveButtonClick. The post is written to the publish store with the instagram link in both
     * branches. When a facebook link was also selected, the facebook dialog opens only after that
     * write completes, so the two dialogs run one after the other.
     */
    private ActivityResultLauncher<Intent> instagramLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

        SocialLink facebookLink = data != null && data.selectedLinks != null ? SocialsApi.getFacebookLink(data.selectedLinks) : null;
        if (data != null && facebookLink != null) {
            Logger.v(Tag, "Start facebook dialog.", false);
            SocialsApi.writeToPublishDb(requireActivity(), data.postPhoto, SocialsApi.getInstagramLink(data.selectedLinks), -1, () -> {
                SocialsApi.openFacebookDialog(requireActivity(), data.postPhoto, data.selectedLinks, data.needFinish);
            });

        } else {
            if (data != null && data.postPhoto != null) {
                SocialsApi.writeToPublishDb(requireActivity(), data.postPhoto, SocialsApi.getInstagramLink(data.selectedLinks), -1, () -> {
                    // With no facebook step left, the worker is removed when none of the selected
                    // links still needs it.
                    if (!SocialsApi.isNeedWorkerRun((ArrayList<SocialLink>) data.selectedLinks)) {
                        SocialsApi.deletePostWorker(requireActivity());
                    }
                });
            }
        }
    });
    /**
     * Called on return from the permission screen. Mode 4 was set by the publish button, so
     * publishing resumes whatever the user chose; the half-second delay posts the click after the
     * fragment is back. The mode is reset so a later return does not publish again.
     */
    private ActivityResultLauncher<Intent> notificationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (statModel.getNotifyLaunchMode() == 4) {
            new Handler().postDelayed(this::saveButtonClick, 500);
        }
        statModel.setNotifyLaunchMode(0);
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.publish_socials_layout, container, false);
        mainLayout = mView.findViewById(R.id.socials_layout);
        socialViewModel = new ViewModelProvider(this).get(SocialViewModel.class);
        statModel = new ViewModelProvider(this).get(StatModel.class);
        mainLayout.setVisibility(View.VISIBLE);
        undoButton = mView.findViewById(R.id.btn_point_undo);
        saveButton = mView.findViewById(R.id.btn_point_save);
        socialRV = mView.findViewById(R.id.socials_recycler_view);
        settingsButton = mView.findViewById(R.id.settings_button);
        title = mView.findViewById(R.id.sc_title);

        // Links are read once here and the adapter shares this same list, so later additions only
        // need a data-set-changed call.
        socialLinks = SocialsApi.getSocialLinks(requireContext());
        socialLinksAdapter = new SocialLinksAdapter(requireActivity(), socialLinks, true);
        socialRV.setLayoutManager(new LinearLayoutManager(requireActivity()));
        socialRV.setAdapter(socialLinksAdapter);
        undoButton.setVisibility(View.GONE);
        saveButton.setText(R.string.publish_button);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) saveButton.getLayoutParams();
        // setMargins takes pixels, so these margins are not scaled by screen density.
        params.setMargins(30, 0, 30, 0);
        saveButton.setLayoutParams(params);
        title.setVisibility(View.GONE);

        // The keys read here are the ones newInstance writes.
        if (getArguments() != null) {
            if (getArguments().containsKey("name")) {
                pointName = getArguments().getString("name", "");
            }
            if (getArguments().containsKey("desc")) {
                pointDesc = getArguments().getString("desc", "");
            }
            if (getArguments().containsKey("image")) {
                imageFile = getArguments().getString("image", "");
            }
            if (getArguments().containsKey("id")) {
                travelId = getArguments().getInt("id", 0);
            }
            if (getArguments().containsKey("point_id")) {
                pointId = getArguments().getInt("point_id", 0);
            }

            travelManager = App_Application.getInstance().getTravelManager();
            // The stored image name is resolved against its travel to get the file that will be
            // posted.
            imagePath = travelManager.getImageFile(travelManager.getTravelById(travelId), imageFile);
            Logger.v(Tag, "Start publish fragment for point:" +
                    "\nID: " + travelId +
                    "\nName: " + pointName +
                    "\nDesc: " + pointDesc +
                    "\nImage: " + imageFile +
                    "\nImage path: " + imagePath, false);
        }

        socialLinksAdapter.setTravelId(travelId);
        socialLinksAdapter.setPointId(pointId);

        saveButton.setOnClickListener((View v) -> {

            // Without notification permission the request is launched first, and mode 4 marks that
            // notificationLauncher must replay the click when the result comes back.
            if (!CustomTools.check_permission(requireContext(), "android.permission.POST_NOTIFICATIONS")) {
                statModel.setNotifyLaunchMode(4);
                PermissionActivity.startLauncher(requireActivity(), new String[]{"android.permission.POST_NOTIFICATIONS"}, notificationLauncher);
            } else {
                saveButtonClick();
            }

        });

        // With no configured links only the settings card is offered, so the user can add one;
        // otherwise only the publish button shows.
        if (socialLinks.size() != 0) {
            settingsButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            settingsButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        }

        settingsButton.setOnClickListener(v -> {

            Intent intent = new Intent(requireContext(), SocialsActivity.class);
            socialsLauncher.launch(intent);

        });

        // Every non-null value of post data is pushed into the adapter. The load call below
        // delivers the first value, and the broadcast receiver triggers later ones.
        socialViewModel.getPostPhotoData().observe(this, data -> {
            if (data != null) {
                socialLinksAdapter.setPostData(data);
                socialLinksAdapter.notifyDataSetChanged();
            }
        });

        socialViewModel.loadPostPhotoData();

        return mView;

    }

    /**
     * Publishes the point to the links selected in the adapter and does nothing when none are
     * selected. Stored posts for this point are resent, links they already cover are dropped from
     * the selection, and only the remaining links go into a new post. Example: selected [A, B, C]
     * and a stored post with [B] gives a resend of that post plus a new post for [A, C].
     */
    private void saveButtonClick() {
        ArrayList<SocialLink> selectedLinks = socialLinksAdapter.getSelectedLinks();

        if (selectedLinks.size() != 0) {
            String postFolderPath = SocialsApi.getPostFolder(requireContext());
            File folder = new File(postFolderPath);
            // mkdir creates only the last folder level, so the parent must already exist.
            if (!folder.exists()) {
                folder.mkdir();
            }

            if (imagePath != null) {
                File newImage = null;
                int orient = Commons.getCameraPhotoOrientation(imagePath);

                // A photo with a non-zero orientation value is rotated into a new file, and that
                // file is posted instead of the original.
                if (orient != 0) {
                    Logger.v(Tag, "Orientation of photo = " + orient, true);
                    newImage = Commons.rotateImage(requireContext(), imagePath, orient, Tag, "");
                }

                // Stored posts for this travel point, taken from the post data currently held by
                // the view model.
                List<SocialsApi.PostPhoto> repostsData = SocialsApi.getPostsForPoint(socialViewModel.getPostPhotoData().getValue(), travelId, pointId);
                List<SocialsApi.PostPhoto> reposts = new ArrayList<>();
                //drop selected links that are already in the point's posts (except facebook and instagram)
                for (SocialsApi.PostPhoto post : repostsData) {
                    List<SocialLink> repostLinks = post.getSelectedLinks();
                    if (repostLinks != null) {
                        // Walking the indices downward lets remove(i) run without shifting entries
                        // not yet visited. The break stops at the first match, so each selected
                        // link is removed at most once per post.
                        for (int i = selectedLinks.size() - 1; i >= 0; i--) {
                            for (SocialLink rLink : repostLinks) {
                                if (rLink.getSocialId() == 3 || rLink.getSocialId() == 4) {
                                    continue;
                                }
                                if (selectedLinks.get(i).equals(rLink)) {
                                    selectedLinks.remove(i);
                                    break;
                                }
                            }
                        }

                        // Each post whose link list is not null is marked for immediate sending
                        // and resent, even when none of its links matched.
                        post.setSendNow(true);
                        reposts.add(post);
                    }
                }

                if (reposts.size() != 0) {
                    socialViewModel.updatePublishList(reposts);
                }

                // Only links not covered by a stored post get a new post; the dialog data returned
                // is kept for instagramLauncher.
                if (selectedLinks.size() != 0) {
                    SocialsApi.PostPhoto current = SocialsApi.post(requireContext(), pointName, pointDesc, newImage != null ? newImage.getAbsolutePath() : imagePath.getAbsolutePath(), selectedLinks, travelId, pointId, true, 3);
                    //open dialog if instagram link
                    data = SocialsApi.openInstagramDialog(requireActivity(), current, selectedLinks, false, instagramLauncher);
                } else {
                    // When every selected link was already covered, no post is created and the
                    // worker is started directly to send the marked reposts.
                    SocialsApi.startPostWorker(requireContext(), Commons.getPublishMode(requireContext()), true, 5);
                }

                //check need worker
                if (selectedLinks.size() != 0 || reposts.size() != 0) {
                    // The button stays disabled until the worker's broadcast reaches
                    // broadcastReceiver, so the point cannot be published again while posts are
                    // pending.
                    if (SocialsApi.isNeedWorkerRun(selectedLinks)) {
                        CustomTools.ShowToast(requireContext(), getString(R.string.map_begin_load));
                        saveButton.setEnabled(false);
                    }
                }
            } else {
                // Reached when the fragment had no arguments to resolve an image from.
                CustomTools.ShowToast(requireContext(), getString(R.string.social_publish_file_error));
            }
        }
    }

    /**
     * Packs the point into the argument keys that onCreateView reads back.
     */
    public static PublishFragment newInstance(int travelId, TravelManager.TravelPoint point) {

        Bundle args = new Bundle();

        args.putString("name", point.getNamePoint());
        args.putString("desc", point.getDescPoint());
        args.putString("image", point.getImageFile());
        args.putInt("id", travelId);
        args.putInt("point_id", point.getId());

        PublishFragment fragment = new PublishFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so worker broadcasts only update the button
        // and list while the fragment is in front.
        IntentFilter filter = new IntentFilter();
        filter.addAction(PostWorker.PUBLISH_POINT_INTENT);
        requireActivity().registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws; the exception is only printed.
        try {
            requireActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
