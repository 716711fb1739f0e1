/*
 * Shows queued social posts and lets the user delete them or mark them to be sent now. The
 * ViewModel's LiveData fills postPhotoList, filtered to the SocialLink picked by the "position"
 * extra, and each emission builds a new PostAdapter. Selection and "uploaded" marks live in the
 * adapter as sets of list positions, so they reset whenever the adapter is rebuilt. Sending sets
 * sendNow on publish-database records off the main thread and then starts the post worker. The
 * worker's PUBLISH_POINT_INTENT broadcast, received only while the activity is resumed, clears the
 * uploaded marks and reloads the list.
 */
package com.app.LiveGPSTracker.app.socials;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.collection.ArraySet;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.App_Application;
import com.app.LiveGPSTracker.app.Commons;
import com.app.LiveGPSTracker.app.TravelManager;
import com.app.LiveGPSTracker.app.dao.PublishDao;
import com.app.LiveGPSTracker.app.dao.PublishDatabase;
import com.app.LiveGPSTracker.app.socials.linkclasses.SocialLink;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PostQueueActivity extends AppCompatActivity {

    /**
     * Runtime class name, used both as the log tag and as the tag for network checks.
     */
    private final String Tag = this.getClass().getName();

    private RecyclerView recyclerView;
    private PostAdapter postAdapter;
    private List<SocialsApi.PostPhoto> postPhotoList;
    private TextView noDataText;
    private Toolbar toolbar;
    private ImageView deleteButton;
    private ImageView sendAllButton;
    private SocialLink socialLink;
    private SocialViewModel socialViewModel;
    private TravelManager travelManager;

    /**
     * Fires when the post worker announces a publish: rows hidden as uploaded are reset and the
     * queue is reloaded from the ViewModel.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PostWorker.PUBLISH_POINT_INTENT.equals(intent.getAction())) {
                postAdapter.getUploadedItems().clear();
                postAdapter.notifyDataSetChanged();
                socialViewModel.loadPostPhotoData();
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        Logger.v(Tag, "OnAttach", false);
        // The base context is wrapped with the app locale before the activity uses it, and
        // SplitCompat gives the activity access to split-module code and resources.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.post_queue_activity_layout);
        travelManager = App_Application.getInstance().getTravelManager();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        deleteButton = findViewById(R.id.del_button);
        recyclerView = findViewById(R.id.post_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The same list instance is handed to every adapter, so clearing and refilling it in the
        // observer is what the adapter renders.
        postPhotoList = new ArrayList<>();
        postAdapter = new PostAdapter(postPhotoList);
        recyclerView.setAdapter(postAdapter);

        noDataText = findViewById(R.id.no_data);
        sendAllButton = findViewById(R.id.send_all_button);

        socialViewModel = new ViewModelProvider(this).get(SocialViewModel.class);
        // LiveData delivers only once the activity is started, which is after onCreate has set
        // socialLink below, so the first list shown is already filtered.
        socialViewModel.getPostPhotoData().observe(this,list -> {
            if (list != null) {
                if(socialLink!=null) {
                    // With a chosen link only its assigned posts are shown; with none every queued
                    // post is listed.
                    List<SocialsApi.PostPhoto> assignedPostsForSocialLink = SocialsApi.getAssignedPostsForSocialLink(list, socialLink);
                    postPhotoList.clear();
                    postPhotoList.addAll(assignedPostsForSocialLink);
                }
                else{
                    postPhotoList.clear();
                    postPhotoList.addAll(list);
                }
                // A fresh adapter starts with empty selected and uploaded sets, which keeps stale
                // positions from pointing at different rows after a reload.
                postAdapter = new PostAdapter(postPhotoList);
                recyclerView.setAdapter(postAdapter);
            }
            // Toggles the empty-queue message from the adapter's current row count.
            if (postAdapter.getItemCount() == 0)
                noDataText.setVisibility(View.VISIBLE);
            else
                noDataText.setVisibility(View.GONE);
        });

        socialViewModel.loadPostPhotoData();

        deleteButton.setOnClickListener(v -> {
            // Deleting needs at least one selected row; otherwise only a toast is shown.
            if (postAdapter.getSelectedItems().size() == 0) {
                CustomTools.ShowToast(this, getString(R.string.publish_point_no_del));
            }
            else {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.warning_title)
                        .setMessage(R.string.publish_queue_was_deleted)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, (dialog, which) -> {
                            // Deletion runs in the ViewModel; its completion is handled by the
                            // getOnDeletePosts observer below, which resets selection and reloads.
                            socialViewModel.deletePosts(postAdapter.getSelectedItems());
                        }).show();
            }
        });

        sendAllButton.setOnClickListener(view -> {
            // Both send paths stop early without a network connection, before any dialog is shown.
            if (!CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
                CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_inent_connection));
                return;
            }
            int s = postAdapter.getSelectedItems().size();
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.warning_title)
                    .setMessage(R.string.publish_queue_was_all_sended)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                // With nothing selected the whole visible queue is sent: every position is marked
                // uploaded, hiding each send button, and the worker is started through the
                // overload that takes two boolean flags.
                if (postAdapter.getSelectedItems().size() == 0) {
                    for (int i = 0; i < postPhotoList.size(); i++)
                    {
                        postAdapter.addUploaded(i);
                    }
                    postAdapter.notifyDataSetChanged();
                    SocialsApi.startPostWorker(getApplicationContext(), Commons.getPublishMode(getApplicationContext()),true,true,3);
                } else {
                    // Selected rows are written to the database on a background thread; the
                    // adapter refresh and the worker start go back to the main thread through
                    // runOnUiThread.
                    Thread thread = new Thread(() -> {
                        PublishDatabase publishDatabase = App_Application.getInstance().getPublishDatabase();
                        if (publishDatabase != null) {
                            PublishDao publishDao = publishDatabase.publishDao();
                            if (publishDao != null) {
                                // Selected values are positions in postPhotoList; for example a
                                // selection of {0, 2} updates the first and third rows and marks
                                // both uploaded.
                                for (int postIndex : postAdapter.getSelectedItems()) {
                                    SocialsApi.PostPhoto postPhoto = postPhotoList.get(postIndex);
                                    postPhoto.setSendNow(true);
                                    publishDao.update(postPhoto);
                                    postAdapter.addUploaded(postIndex);
                                }
                            }
                        }
                        runOnUiThread(() -> {
                            postAdapter.notifyDataSetChanged();
                            SocialsApi.startPostWorker(getApplicationContext(), Commons.getPublishMode(getApplicationContext()),true,3);
                        });
                    });
                    thread.start();
                }
            }).show();
        });

        ArrayList<SocialLink> socialLinks = SocialsApi.getSocialLinks(this);
        // Bundle.getInt returns 0 for a missing key, selecting the first link; a position at or
        // past the list size leaves socialLink null, so all posts are shown.
        int position = getIntent().getExtras().getInt("position");
        if (socialLinks != null && position < socialLinks.size())
            socialLink = socialLinks.get(position);

        // Deleting shifts positions, so both position sets are cleared before the queue is
        // reloaded.
        socialViewModel.getOnDeletePosts().observe(this, aBoolean -> {
            if (aBoolean != null) {
                postAdapter.getSelectedItems().clear();
                postAdapter.getUploadedItems().clear();
                postAdapter.notifyDataSetChanged();
                socialViewModel.loadPostPhotoData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits broadcast handling to while the
        // screen is in the foreground.
        IntentFilter filter = new IntentFilter();
        filter.addAction(PostWorker.PUBLISH_POINT_INTENT);
        registerReceiver(broadcastReceiver, filter);
        toolbar.setTitle(R.string.publish_queue);
        postAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Failure to unregister, such as when the receiver was never registered, is logged and
            // not rethrown.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each queued post to a card and keeps per-row selection and uploaded state keyed by
     * adapter position.
     */
    private class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {

        private final List<SocialsApi.PostPhoto> postPhotos;

        /**
         * Both sets hold positions rather than post identities, so they are only valid for the
         * current order of postPhotos.
         */
        private Set<Integer> selectedItems;
        private Set<Integer> uploadedItems;

        public PostAdapter(List<SocialsApi.PostPhoto> postPhotos) {
            this.postPhotos = postPhotos;
            this.selectedItems = new ArraySet<>();
            uploadedItems = new ArraySet<>();
        }

        @NonNull
        @Override
        public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_queue_item, parent, false);
            return new PostViewHolder(view);
        }

        public boolean isUploaded(int position)
        {
            return uploadedItems.contains(position);
        }

        public void addUploaded(int i)
        {
            uploadedItems.add(i);
        }

        @Override
        public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
            // The travel name is resolved through TravelManager from the post's travel id on every
            // bind.
            holder.travelName.setText(travelManager.getTravelById(postPhotos.get(position).getTravelId()).getTravelName());
            holder.title.setText(postPhotos.get(position).getName());
            holder.description.setText(postPhotos.get(position).getDescription());
            // Hides the description view when the text is empty, so the card does not reserve an
            // empty line.
            if(postPhotos.get(position).getDescription().isEmpty())
                holder.description.setVisibility(View.GONE);
            else
                holder.description.setVisibility(View.VISIBLE);

            List<SocialsApi.Photo> photoList = postPhotos.get(position).getPhotoPathsList();
            if(photoList == null || photoList.size() == 0)
                holder.photoLayout.setVisibility(View.GONE);
            else
            {
                holder.photoLayout.setVisibility(View.VISIBLE);
                int dps = 70;

                // Converts 70 dp to pixels for the square thumbnails; at a density of 2.0 this
                // gives 140 px.
                final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps,getResources().getDisplayMetrics());

                holder.cardView.getWidth();

                // Views from a previously bound post are removed first, because holders are
                // recycled between rows.
                holder.photoLayout.removeAllViews();
                // At least four slots are drawn: two photos give two images plus two bordered
                // placeholders, while six photos give six images.
                for (int i = 0; i < Math.max(photoList.size(), 4); i++) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
                    layoutParams.setMargins(3, 2, 3, 2);
                    ImageView imageView = new ImageView(PostQueueActivity.this);
                    imageView.setId(i);
                    imageView.setLayoutParams(layoutParams);
                    if (i < photoList.size()) {
                        Uri uri = Uri.parse(photoList.get(i).getPath());
                        File file = new File(uri.getPath());
                        Glide.with(PostQueueActivity.this)
                                .load(file)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(imageView);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        imageView.setBackground(getResources().getDrawable(R.drawable.buttons_background_with_border));
                    }
                    holder.photoLayout.addView(imageView);
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Each link adds lines and then a blank line. Social id 2 adds the VK label and either
            // "my wall", when the owner id is 0, or the owner's name. Social id 1 adds the
            // Telegram label and the owner's name. Any other id adds only the blank line.
            for(SocialLink link : postPhotos.get(position).getSelectedLinks())
            {
                if(link.getSocialId() == 2) {
                    stringBuilder.append("- " + getString(R.string.vkontakte) + "\n");
                    if(link.getOwnerId() == 0L)
                        stringBuilder.append("- " + getString(R.string.vk_my_wall) + "\n");
                    else
                        stringBuilder.append("- " + link.getOwnerName() + "\n");
                }
                if(link.getSocialId() == 1) {
                    stringBuilder.append("- " + getString(R.string.telegram) + "\n");
                    stringBuilder.append("- " + link.getOwnerName() + "\n");
                }
                stringBuilder.append("\n");
            }
            // Only a post with no selected links produces empty text, and then the data view is
            // hidden.
            if(stringBuilder.toString().isEmpty())
                holder.data.setVisibility(View.GONE);
            else
            {
                holder.data.setVisibility(View.VISIBLE);
                holder.data.setText(stringBuilder.toString());
            }

            // Card color reflects whether this position is in the selection set.
            if (selectedItems.contains(position))
                holder.cardView.setCardBackgroundColor(getResources().getColor(R.color.colorNavigationSemi));
            else
                holder.cardView.setCardBackgroundColor(getResources().getColor(R.color.colorScreenSubCard));

            // A long press toggles the row's selection and recolors the card at once, without
            // rebinding; returning true consumes the press so no plain click follows.
            holder.cardView.setOnLongClickListener(v -> {
                if (selectedItems.contains(position)) {
                    // Set has only remove(Object), so the int position is boxed and removed by
                    // value.
                    selectedItems.remove(position);
                    holder.cardView.setCardBackgroundColor(getResources().getColor(R.color.colorScreenSubCard));
                } else {
                    selectedItems.add(position);
                    holder.cardView.setCardBackgroundColor(getResources().getColor(R.color.colorNavigationSemi));
                }
                return true;
            });

            holder.cardView.setOnClickListener(v -> {
                // A plain tap toggles selection only once something is already selected; with an
                // empty selection it does nothing.
                if (selectedItems.size() != 0) {
                    if (selectedItems.contains(position)) {
                        selectedItems.remove(position);
                        holder.cardView.setCardBackgroundColor(getResources().getColor(R.color.colorScreenSubCard));
                    } else {
                        selectedItems.add(position);
                        holder.cardView.setCardBackgroundColor(getResources().getColor(R.color.colorNavigationSemi));
                    }
                }
            });

            // Rows already queued for sending hide their send button so they cannot be sent twice
            // from the screen.
            if(uploadedItems.contains(position))
                holder.sendButton.setVisibility(View.GONE);
            else
                holder.sendButton.setVisibility(View.VISIBLE);

            holder.sendButton.setOnClickListener(v -> {
                if (!CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_inent_connection));
                    return;
                }
                new AlertDialog.Builder(PostQueueActivity.this)
                        .setTitle(R.string.warning_title)
                        .setMessage(R.string.send_queue_started)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, (dialog, which) -> {
                    Thread thread = new Thread(() -> {
                        // The post is marked uploaded and flagged sendNow before the database
                        // write, and the button is hidden on the main thread afterwards.
                        SocialsApi.PostPhoto postPhoto = postPhotos.get(position);
                        uploadedItems.add(position);
                        postPhoto.setSendNow(true);
                        PublishDatabase publishDatabase = App_Application.getInstance().getPublishDatabase();
                        if (publishDatabase != null) {
                            PublishDao publishDao = publishDatabase.publishDao();
                            if (publishDao != null) {
                                publishDao.update(postPhoto);
                            }
                        }
                        runOnUiThread(() -> {
                            holder.sendButton.setVisibility(View.GONE);
                            // Starts the worker through the same overload used for a multi-row
                            // selection, with the publish mode read from Commons.
                            SocialsApi.startPostWorker(getApplicationContext(), Commons.getPublishMode(getApplicationContext()),true,3);
                        });
                    });
                    thread.start();
                }).show();
            });
        }

        /**
         * Replaces the contents of the adapter's list in place and redraws every row.
         */
        public void setPostPhotos(List<SocialsApi.PostPhoto> postPhotos) {
            this.postPhotos.clear();
            this.postPhotos.addAll(postPhotos);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list is counted as zero rows.
            return postPhotos != null ? postPhotos.size() : 0;
        }

        public Set<Integer> getSelectedItems() {
            return selectedItems;
        }

        public Set<Integer> getUploadedItems() {
            return uploadedItems;
        }

        /**
         * Holds the card's views, found once per inflated item so binding does not search the view
         * tree again.
         */
        private class PostViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView title;
            private TextView description;
            private TextView data;
            private CardView cardView;
            private ImageView sendButton;
            private TextView travelName;
            private LinearLayout photoLayout;

            public PostViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                title = itemView.findViewById(R.id.title);
                description = itemView.findViewById(R.id.description);
                data = itemView.findViewById(R.id.data_text);
                cardView = itemView.findViewById(R.id.card_view);
                sendButton = itemView.findViewById(R.id.send_button);
                travelName = itemView.findViewById(R.id.travel_name);
                photoLayout = itemView.findViewById(R.id.linear);
            }
        }
    }
}
