/*
 * Shows the publish history of one travel point: each entry's social link parameters, status and
 * error detail, in the order set by the Publish type's own comparison. The travel and point ids
 * come from the intent. SocialPublishHistory loads the data on a separate thread and delivers it
 * through an observed LiveData, and the observer filters it down to this point before the adapter
 * draws it. A delete button clears the point's history after confirmation and then reloads.
 */
package com.app.LiveGPSTracker.app.socials;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.App_Application;
import com.app.LiveGPSTracker.app.Commons;
import com.app.LiveGPSTracker.app.TravelManager;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class PublishLogActivity extends AppCompatActivity {

    private final String Tag = this.getClass().getName();
    private RecyclerView recyclerView;
    private ArrayList<SocialPublishHistory.Publish> publishesList;
    private PublishAdapter publishAdapter;
    private ProgressBar progressBar;
    private TextView emptyLogText;
    private SocialPublishHistory socialPublishHistory;
    private TravelManager tm;
    private int travelId;
    /**
     * Read from an int extra and widened to long to match the history lookups.
     */
    private long pointId;
    private TravelManager.TravelPoint travelPoint;
    private ImageView delButton;
    private Toolbar toolbar;

    @Override
    protected void attachBaseContext(Context newBase) {
        Logger.v(Tag, "OnAttach", false);
        // The locale is applied to the base context before the activity uses it. SplitCompat then
        // makes split-installed code and resources reachable from this activity.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.publish_log_activity_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> finish());
        progressBar = findViewById(R.id.progress);
        recyclerView = findViewById(R.id.log_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        delButton = findViewById(R.id.delete_button);

        // Missing extras leave both ids at 0.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("travel_id")) {
                travelId = getIntent().getExtras().getInt("travel_id", 0);
            }
            if (getIntent().getExtras().containsKey("point_id")) {
                pointId = getIntent().getExtras().getInt("point_id", 0);
            }
        }

        tm = App_Application.getInstance().getTravelManager();
        // Without a travel manager no history object is created, and onCreate returns below with
        // the empty text shown and nothing loaded.
        if (tm != null) {
            socialPublishHistory = new SocialPublishHistory(this, tm, travelId);
            Logger.v(Tag, "Get point by id " + pointId + " for travel id " + travelId, false);
            travelPoint = socialPublishHistory.getPhotoPoint(pointId);
        }

        publishesList = new ArrayList<>();
        publishAdapter = new PublishAdapter(publishesList);
        recyclerView.setAdapter(publishAdapter);
        emptyLogText = findViewById(R.id.no_data);

        // The list is still empty here, so the no-data text shows until the first load arrives.
        if (publishAdapter.getItemCount() == 0) {
            emptyLogText.setVisibility(View.VISIBLE);
        } else {
            emptyLogText.setVisibility(View.GONE);
        }

        if (socialPublishHistory == null) {
            return;
        }

        // Each delivery replaces the whole list. The data is sorted by the Publish type's natural
        // order, then only entries for this point are kept. Null data just clears the list, and
        // the empty-text check runs in both cases.
        socialPublishHistory.getPublishData().observe(this, data -> {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            publishesList.clear();
            if (data != null) {
                Collections.sort(data);

                for (SocialPublishHistory.Publish publish : data) {
                    if (publish.getPointId() == pointId) {
                        publishesList.add(publish);
                    }
                }
                publishAdapter.notifyDataSetChanged();
            }

            if (publishAdapter.getItemCount() == 0) {
                emptyLogText.setVisibility(View.VISIBLE);
            } else {
                emptyLogText.setVisibility(View.GONE);
            }
        });

        progressBar.setVisibility(View.VISIBLE);
        // Loading runs off the main thread; the progress bar stays visible until the observer
        // receives data.
        new Thread(() -> socialPublishHistory.loadData()).start();

        delButton.setOnClickListener(v -> {

            // Asks for confirmation first; the negative button has no listener and only dismisses
            // the dialog.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warning_title)
                    .setMessage(R.string.delete_publish_history_message)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        progressBar.setVisibility(View.VISIBLE);
                        // Deletion and reload share one thread, so the reload sees the deletion
                        // and the observer then refreshes the list.
                        new Thread(() -> {
                            socialPublishHistory.deleteForPoint(pointId);
                            socialPublishHistory.loadData();
                        }).start();
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on every resume, not only at creation.
        toolbar.setTitle(R.string.publish_log_title);
    }


    /**
     * Binds publish entries to cards. It holds the activity's own list, so the observer's
     * clear-and-fill shows up after notifyDataSetChanged.
     */
    private class PublishAdapter extends RecyclerView.Adapter<PublishAdapter.PublishViewHolder> {

        private final ArrayList<SocialPublishHistory.Publish> publishes;
        /**
         * Formats the publish date as day-month-year on one line and the time on the next.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy\nHH:mm:ss");

        public PublishAdapter(ArrayList<SocialPublishHistory.Publish> publishes) {
            this.publishes = publishes;
        }

        @Override
        public PublishViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.publish_item, parent, false);
            PublishViewHolder holder = new PublishViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(PublishViewHolder holder, final int listPosition) {
            SocialPublishHistory.Publish item = publishes.get(listPosition);

            // Ids 1 to 4 each pick an icon; any other id leaves the icon as inflated or as last
            // bound.
            if (item.getSocialId() == 2) {
                holder.icon.setImageResource(R.drawable.vk);
            }
            if (item.getSocialId() == 1) {
                holder.icon.setImageResource(R.drawable.telegram);
            }
            if (item.getSocialId() == 3) {
                holder.icon.setImageResource(R.drawable.facebook);
            }
            if (item.getSocialId() == 4) {
                holder.icon.setImageResource(R.drawable.instagram);
            }

            // The card text starts with the point name when the point was found, then adds
            // sections based on the publish result.
            StringBuilder title = new StringBuilder();

            if (travelPoint != null) {
                title.append(travelPoint.getNamePoint());
            }

            // Result 0 shows the success status, and result 1 shows the failure status plus error
            // detail. Any other result shows only the point name.
            if (item.getPublishResult() == 0) {

                setLinkParams(item, title);

                title.append("\n\n" + getString(R.string.status_title) + " " + getString(R.string.status_publish_ok));

            } else if (item.getPublishResult() == 1) {

                setLinkParams(item, title);

                title.append("\n\n" + getString(R.string.status_title) + " " + getString(R.string.status_publish_fail));
                title.append("\n\n" + getString(R.string.error_detail_message) + "\n");

                SocialsApi.PublishError error = null;

                // The stored message is JSON for a PublishError. When it is empty or fails to
                // parse, nothing follows the detail header.
                String message = item.getMessage();

                if (message != null && !message.isEmpty()) {
                    try {
                        error = new Gson().fromJson(message, SocialsApi.PublishError.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        error = null;
                    }
                }

                if (error != null) {
                    // Code -1 has no code-specific text, so only the raw message is appended.
                    if (error.getErrorCode() != -1) {
                        title.append(error.getError(getApplicationContext(), error.getErrorCode()) + "\n");
                    }
                    title.append(error.getMessage());
                }
            }

            holder.title.setText(title.toString());
            holder.date.setText(sdf.format(item.getPublishDate()));
        }

        /**
         * Appends a block describing where the post went, but only when the entry has a link. The
         * blank-line separator is added only after existing text, so a missing point name does not
         * leave leading blank lines.
         */
        private void setLinkParams(SocialPublishHistory.Publish item, StringBuilder title) {
            if (item.getLink() != null) {
                title.append((title.length() != 0 ? "\n\n" : "") + getString(R.string.publish_params_title) + "\n");
                if (item.getSocialId() == 2) {
                    // Owner id 0 shows the own-wall label; any other owner is shown by name.
                    if (item.getLink().getOwnerId() == 0) {
                        title.append("- " + getString(R.string.vk_my_wall));
                    } else {
                        title.append("- " + item.getLink().getOwnerName());
                    }
                } else if (item.getSocialId() == 1) {
                    // An empty bot name falls back to the generic bot-API label, and the owner
                    // name is listed in both cases.
                    if (item.getLink().getBotName().isEmpty()) {
                        title.append("- " + getString(R.string.telegram_bot_api_name) + "\n- " + item.getLink().getOwnerName());
                    } else {
                        title.append("- " + item.getLink().getBotName() + "\n- " + item.getLink().getOwnerName());
                    }
                } else if (item.getSocialId() == 3) {
                    if (item.getLink().getOwnerId() == 0) {
                        title.append("- " + getString(R.string.vk_my_wall));
                    } else {
                        title.append("- " + item.getLink().getOwnerName());
                    }
                } else if (item.getSocialId() == 4) {
                    if (item.getLink().getOwnerId() == 0) {
                        title.append("- " + getString(R.string.instagram_my_wall));
                    } else {
                        title.append("- " + item.getLink().getOwnerName());
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts zero for a null list.
            return publishes != null ? publishes.size() : 0;
        }

        /**
         * Returns null for a position at or past the end instead of throwing.
         */
        public SocialPublishHistory.Publish getItem(int position) {
            if (publishes != null && position < publishes.size()) {
                return publishes.get(position);
            } else {
                return null;
            }
        }

        public class PublishViewHolder extends RecyclerView.ViewHolder {

            private final CardView cardView;
            private final TextView title;
            private final TextView date;
            private final ImageView icon;

            public PublishViewHolder(View v) {
                super(v);
                cardView = v.findViewById(R.id.card_view);
                title = v.findViewById(R.id.title);
                date = v.findViewById(R.id.date);
                icon = v.findViewById(R.id.icon);

            }
        }

    }

}
