/*
 * Shows the points of one travel as a list that can be sorted, multi-selected, sent to the site,
 * deleted, published to social links, or extended with picked images. Points come from a StatModel
 * shared with the activity: loadPoints feeds getPointsData, whose observer refills travelPoints,
 * re-sorts it by the checked radio button and refreshes PointsAdapter, which reads the same list
 * object. Per-point publish results from SocialPublishHistory and queued posts from
 * SocialViewModel decide the social status icons on each row. Actions that need the notification
 * permission first record a mode code in StatModel so notificationLauncher can resume them, and
 * broadcasts and activity results trigger reloads of points, history and post data.
 */
package com.app.LiveGPSTracker.app;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.models.StatModel;
import com.app.LiveGPSTracker.app.socials.PostWorker;
import com.app.LiveGPSTracker.app.socials.PublishLogActivity;
import com.app.LiveGPSTracker.app.socials.SocialLinksAdapter;
import com.app.LiveGPSTracker.app.socials.SocialPublishHistory;
import com.app.LiveGPSTracker.app.socials.SocialViewModel;
import com.app.LiveGPSTracker.app.socials.SocialsActivity;
import com.app.LiveGPSTracker.app.socials.SocialsApi;
import com.app.LiveGPSTracker.app.socials.linkclasses.SocialLink;
import com.app.lgt.permissions.PermissionActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The host activity must be LiveGPSTracker, because onCreateView, the delete observer and the send
 * observer cast it to that type. The travel shown is the one whose id arrives in the "id" fragment
 * argument.
 */
public class PointFragment extends Fragment {
    private View mView;
    /**
     * Logger tag built from the runtime class name.
     */
    private final String Tag = this.getClass().getName();
    /**
     * One list shared by reference with PointsAdapter from its construction onward, so every later
     * update clears and refills it or sorts it in place; the adapter sees changes only through
     * this same object plus a notify call.
     */
    private ArrayList<TravelManager.TravelPoint> travelPoints;
    private LinearLayout sortLayout;
    private LinearLayout nodataLayout;
    private RadioGroup rg;
    private RadioButton dateUpButton;
    private RadioButton dateDownButton;
    private RadioButton typeButton;
    private RadioButton nameUpButton;
    private RadioButton nameDownButton;
    /**
     * Selected rows keyed by their position in travelPoints as currently ordered, with true as the
     * value. Deselecting deletes the key, so size() is always the number of selected rows.
     */
    private SparseBooleanArray selectedItems;
    private RecyclerView rv;
    private RelativeLayout publishGroupsLayout;
    private RelativeLayout publishNameLayout;
    private TextInputEditText name;
    private CardView soical_bottom_layout;
    private CardView publish_bottom_layout;
    /**
     * Bottom sheet for choosing social links and then a publish name; its hide callback resets it
     * to the link page and clears the name.
     */
    private BottomSheetBehavior sheetBehavior;
    /**
     * Bottom sheet showing the app and social publish status of the row whose more button was
     * tapped.
     */
    private BottomSheetBehavior socialSheetBehavior;
    private RecyclerView socialRV;
    private SocialPublishHistory socialPublishHistory;
    private ArrayList<SocialLink> socialLinks;
    private SocialLinksAdapter socialLinksAdapter;
    private TextView cancelBottomButton;
    private TextView applyBottomButton;
    private TextView publishCloseButton;
    private TextView publishDetailsButton;
    private TextView publishTitleText;
    private ImageButton addButton;
    private ImageButton delButton;
    private ImageButton sendButton;
    private CardView subMenuCard;
    private BlurView blurView;

    private TextView bottomLgtStatus;
    private TextView bottomVkStatus;
    private TextView bottomTgStatus;
    private TextView bottomInsStatus;
    private TextView bottomFbStatus;


    private LinearLayout subCreateButton;
    private LinearLayout subSortButton;
    private LinearLayout subDeleteButton;
    private LinearLayout subUploadButton;
    private LinearLayout subPublishButton;
    private ImageView subMenuButton;
    private TextView noSocialText;

    /**
     * Travel id from the "id" fragment argument; it stays 0 when no arguments were given. Used for
     * point loads, intents and publish lookups.
     */
    private int id;


    private SocialViewModel socialViewModel;

    private SharedPreferences preferences;

    /**
     * When true, taps on cards toggle selection instead of opening the point. A long press turns
     * it on, and removing the last selection turns it off again.
     */
    private boolean selectMode = false;


    private PointsAdapter pointsAdapter;

    /**
     * Id of the point to highlight in the list; 0 means no highlight, and a long press resets it
     * to 0.
     */
    private int pointId =0;

    /**
     * Request code for the image picker opened in createPoint; onActivityResult passes the picked
     * images to StatModel.
     */
    private final int PICK_IMAGE = 1002;

    private TravelManager travelManager;
    private TravelManager.Travel currentTravel;

    /**
     * Scrolls to the row whose point has the given id, remembers that id as the highlight and
     * rebinds the row. Does nothing while the list is null or empty; the loop keeps scanning after
     * a match, so with duplicate ids the last match is where the list ends up scrolled.
     */
    public void setPoint(int pointId) {
        int position;

        if(travelPoints == null || travelPoints.size() == 0)
            return;

        for(position = 0 ;position < travelPoints.size(); position++){
            if(travelPoints.get(position).getId() == pointId){
                rv.scrollToPosition(position);
                this.pointId = pointId;
                pointsAdapter.notifyItemChanged(position);
            }
        }

    }

    /**
     * Binds each travel point to a card with its date, name, preview image and status icons for
     * the app and four social slots. Publish history and queued post data are handed in through
     * setPublishesList and setPostData, so callers must notify the adapter after changing either.
     */
    public class PointsAdapter extends RecyclerView.Adapter<PointsAdapter.PointsViewHolder> {
        private ArrayList<TravelManager.TravelPoint> pointList;
        /**
         * Pixel width of one 50dp social icon slot, used to work out how many slots fit across a
         * row's grid.
         */
        private int socialLayoutWidth;

        /**
         * Posts waiting to be published, delivered by SocialViewModel and used to count queued
         * items per social slot; null until the first delivery.
         */
        private List<SocialsApi.PostPhoto> postData;
        /**
         * Publish results per point and social id from SocialPublishHistory; null or empty makes
         * every slot read as having no history entry.
         */
        private ArrayList<SocialPublishHistory.Publish> publishesList;

        /**
         * Adapter position whose more button opened the status sheet; -1 while the sheet is
         * hidden.
         */
        private int clickedPosition =-1;

        /**
         * getItemViewType returns RV_ITEM for every position, so point_item_layout is the layout
         * inflated for each row.
         */
        private final int RV_ITEM = 1;
        private final int RV_PHOTO = 2;

        @Override
        public void onViewRecycled(@NonNull PointsViewHolder holder) {
            super.onViewRecycled(holder);
        }


        /**
         * Looks up every row view once and installs the card's click and long-click handlers,
         * which read the holder's adapter position at tap time rather than the position from the
         * last bind.
         */
        public class PointsViewHolder extends RecyclerView.ViewHolder  {
            TextView dateText;
            TextView nameText;
            TextView statusText;


            ImageView previewImage;

            CardView cv;

            ImageView appStatusIcon;

            ImageView vkIcon;
            ImageView vkStatusIcon;

            ImageView tgIcon;
            ImageView tgStatusIcon;

            ImageView insIcon;
            ImageView insStatusIcon;

            ImageView fbIcon;
            ImageView fbStatusIcon;

            GridLayout gridLayout;

            RelativeLayout lgtLayout;
            RelativeLayout vkLayout;
            RelativeLayout tgLayout;
            RelativeLayout iLayout;
            RelativeLayout fbLayout;

            ImageView moreButton;

            PointsViewHolder(View rowView) {
                super(rowView);
                dateText = (TextView) rowView.findViewById(R.id.point_date_text);
                nameText = (TextView) rowView.findViewById(R.id.point_name_text);
                previewImage = (ImageView) rowView.findViewById(R.id.preview_image);
                statusText = (TextView) rowView.findViewById(R.id.point_status_text);
                cv = (CardView) rowView.findViewById(R.id.point_cardview);

                appStatusIcon = (ImageView) rowView.findViewById(R.id.app_status_icon);


                vkIcon = (ImageView) rowView.findViewById(R.id.vk_icon);
                vkStatusIcon = (ImageView) rowView.findViewById(R.id.vk_status_icon);

                tgIcon = (ImageView) rowView.findViewById(R.id.tg_icon);
                tgStatusIcon = (ImageView) rowView.findViewById(R.id.tg_status_icon);

                insIcon = (ImageView) rowView.findViewById(R.id.ins_icon);
                insStatusIcon = (ImageView) rowView.findViewById(R.id.ins_status_icon);

                fbIcon = (ImageView) rowView.findViewById(R.id.fb_icon);
                fbStatusIcon = (ImageView) rowView.findViewById(R.id.fb_status_icon);

                gridLayout = (GridLayout) rowView.findViewById(R.id.grid_layout);

                lgtLayout = (RelativeLayout) rowView.findViewById(R.id.app_sc_layout);
                vkLayout = (RelativeLayout) rowView.findViewById(R.id.vk_sc_layout);
                tgLayout = (RelativeLayout) rowView.findViewById(R.id.tg_sc_layout);
                iLayout = (RelativeLayout) rowView.findViewById(R.id.instagram_sc_layout);
                fbLayout = (RelativeLayout) rowView.findViewById(R.id.fb_sc_layout);
                moreButton = (ImageView) rowView.findViewById(R.id.more_button);

                // Outside select mode a tap opens PointActivity for that point; inside it, the tap
                // flips the row's selection and its card color.
                cv.setOnClickListener(view -> {
                    Intent intent;
                    if (!selectMode) {

                        int position;
                        Context context;
                        TravelManager.TravelPoint point = null;

                        // NO_POSITION means the row is being removed or not yet laid out, so the
                        // tap is ignored.
                        position = getAdapterPosition();
                        if(position == RecyclerView.NO_POSITION)
                            return;

                        context = getContext();
                        intent = new Intent(context, PointActivity.class);

                        // The position is checked against the list size because observers can
                        // clear and refill the list between layout and the tap.
                        if(position < pointList.size())
                            point =  pointList.get(position).clone();

                        if(point == null)
                            return;

                        // The thumbnail is nulled on the object returned by clone() before
                        // serializing, so the thumbnail string is left out of the JSON extra sent
                        // to PointActivity.
                        point.setThumbnail(null);
                        Gson gson = new Gson();

                        intent.putExtra("point", gson.toJson(point));

                        intent.putExtra("id", id);
                        // POINT_REQUEST brings the result back to onActivityResult, which reloads
                        // the points and sends the WritePoint broadcast.
                        startActivityForResult(intent, POINT_REQUEST);

                    } else {
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION) {
                            // Selected cards use the opaque gray and unselected ones the
                            // translucent gray; onBindViewHolder applies the same two colors, so
                            // recycled rows match their selection state.
                            if (!selectedItems.get(position)) {
                                cv.setCardBackgroundColor(Color.parseColor("#868686"));
                                selectedItems.append(position, true);
                            } else {
                                cv.setCardBackgroundColor(Color.parseColor("#44868686"));
                                selectedItems.delete(position);

                            }
                        }
                        // Removing the last selection leaves select mode, so the next tap opens a
                        // point again.
                        if (selectedItems.size() == 0)
                            selectMode = false;
                    }
                });

                // A long press toggles the row's selection the same way and then sets select mode
                // from whether anything is still selected. Returning true consumes the event so
                // the click handler does not also run.
                cv.setOnLongClickListener(view -> {
                    int position = getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION) {
                        // Starting a selection drops the highlighted point set through setPoint or
                        // setPointId.
                        pointId = 0;
                        if (!selectedItems.get(position)) {
                            cv.setCardBackgroundColor(Color.parseColor("#868686"));
                            selectedItems.append(position, true);
                        } else {
                            cv.setCardBackgroundColor(Color.parseColor("#44868686"));
                            selectedItems.delete(position);

                        }
                    }
                    if (selectedItems.size() == 0)
                        selectMode = false;
                    else
                        selectMode = true;
                    return true;
                });
            }

        }

        /**
         * socialLayoutWidth converts 50dp to pixels with the display density; at density 2.0 it is
         * 100.
         */
        public PointsAdapter(ArrayList<TravelManager.TravelPoint> pointList) {

            this.pointList = pointList;
            socialLayoutWidth = (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        }

        @NonNull
        @Override
        public PointsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            View rowView = null;
            if (viewType == RV_ITEM) {
                rowView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.point_item_layout, viewGroup, false);
            }
            else
                rowView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.photo_point_item_layout, viewGroup, false);

            return new PointsViewHolder(rowView);
        }

        /**
         * Fills one card: name or a placeholder, formatted timestamp, app send status, one icon
         * per social slot from history and queue, the status sheet handler, the grid column count,
         * and a preview image chosen by point type. Positions past the list end are skipped
         * because the list may have changed before the bind.
         */
        @SuppressLint("DefaultLocale")
        @Override
        public void onBindViewHolder(@NonNull final PointsViewHolder vh, final int position) {
            if(pointList == null || pointList.size() == 0 || position >= pointList.size())
                return;

            if (selectedItems.get(position)) {
                vh.cv.setCardBackgroundColor(Color.parseColor("#868686"));
            } else {
                vh.cv.setCardBackgroundColor(Color.parseColor("#44868686"));
            }

            TravelManager.TravelPoint point =  pointList.get(position);
            // An empty name shows the noname_point string instead of a blank line.
            if (point.getNamePoint().equals(""))
                vh.nameText.setText(getString(R.string.noname_point));
            else
                vh.nameText.setText(point.getNamePoint());
            // mDate is read as eight characters and mTime as six: characters 0-4, 4-6 and 6-8 of
            // the date and the three pairs of the time become "yyyy-MM-dd HH:mm:ss". Shorter
            // strings make substring throw StringIndexOutOfBoundsException.
            String date = point.getmDate().substring(0, 4) + "-" + point.getmDate().substring(4, 6) + "-"
                    + point.getmDate().substring(6, 8) + " " +
                    point.getmTime().substring(0, 2) + ":" + point.getmTime().substring(2, 4) + ":" + point.getmTime().substring(4, 6);
            vh.dateText.setText(date);

            // A sendId of 0 marks a point not yet sent from the app and gets the white, rotated
            // more icon; any other value gets the check icon in color2.
            if(point.getSendId() == 0) {
                vh.appStatusIcon.setImageResource(R.drawable.ic_action_more);
                vh.appStatusIcon.setRotation(90);
                vh.appStatusIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorWhite));
            }else{
                vh.appStatusIcon.setImageResource( R.drawable.ic_check);
                vh.appStatusIcon.setRotation(0);
                vh.appStatusIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color2));
            }



            // statuses holds the setIconVisibility result for the vk, tg, ins and fb slots in that
            // order: -1 when there is no history entry, otherwise the stored publish result.
            int  [] statuses = new int[4];
            // the app's own status icon is always shown
            int count = 1;
            // Queue sizes use social id 2 for vk, 1 for tg, 4 for ins and 3 for fb; the same ids
            // go to setIconVisibility below, so a slot's queue count and history lookup always
            // refer to the same social.
            int queueForVk = SocialsApi.getQueueSizeForSocialId(requireContext(), postData, 2, getTravelId(), pointList.get(position).getId());
            int queueForTg = SocialsApi.getQueueSizeForSocialId(requireContext(), postData, 1, getTravelId(), pointList.get(position).getId());
            int queueForIns = SocialsApi.getQueueSizeForSocialId(requireContext(), postData, 4, getTravelId(), pointList.get(position).getId());
            int queueForFb = SocialsApi.getQueueSizeForSocialId(requireContext(), postData, 3, getTravelId(), pointList.get(position).getId());

            // count grows for each slot with a history entry. A slot shown only because it is
            // queued returns -1 and is not counted.
            statuses[0] = setIconVisibility(vh.vkIcon, vh.vkStatusIcon, vh.vkLayout, position, 2, queueForVk);
            if(statuses[0] != -1)
                count++;
            statuses[1] =  setIconVisibility(vh.tgIcon, vh.tgStatusIcon, vh.tgLayout, position, 1, queueForTg);
            if(statuses[1] != -1)
                count++;
            statuses[2] = setIconVisibility(vh.insIcon, vh.insStatusIcon, vh.iLayout, position, 4, queueForIns);
            if(statuses[2] != -1)
                count++;
            statuses[3] = setIconVisibility(vh.fbIcon, vh.fbStatusIcon, vh.fbLayout, position, 3, queueForFb);
            if(statuses[3] != -1)
                count++;


            // The handler captures this bind's position, statuses and queue sizes, so the sheet
            // shows the state from the last bind until the row is bound again.
            vh.moreButton.setOnClickListener(view -> {
                clickedPosition = position;
                // A tap while the status sheet is already expanded only updates clickedPosition.
                if(socialSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {

                    // Each slot's sheet text: with no history entry it reads queued when the queue
                    // is non-empty and never published otherwise; with an entry, 0 reads as
                    // published and 1 as failed.
                    if(statuses[0] == -1) {
                        if(queueForVk == 0)
                            bottomVkStatus.setText(R.string.status_never_publish);
                        else
                            bottomVkStatus.setText(R.string.status_queue_publish);
                    }
                    else {
                        if (statuses[0] == 0)
                            bottomVkStatus.setText(R.string.status_publish_ok);
                        else
                        if (statuses[0] == 1)
                            bottomVkStatus.setText(R.string.status_publish_fail);
                    }


                    if(statuses[1] == -1) {
                        if(queueForTg == 0)
                            bottomTgStatus.setText(R.string.status_never_publish);
                        else
                            bottomTgStatus.setText(R.string.status_queue_publish);
                    }
                    else {
                        if (statuses[1] == 0)
                            bottomTgStatus.setText(R.string.status_publish_ok);
                        else
                        if (statuses[1] == 1)
                            bottomTgStatus.setText(R.string.status_publish_fail);
                    }


                    if(statuses[2] == -1) {
                        bottomInsStatus.setText(R.string.status_never_publish);
                        if(queueForIns == 0)
                            bottomInsStatus.setText(R.string.status_never_publish);
                        else
                            bottomInsStatus.setText(R.string.status_queue_publish);
                    }
                    else {

                        if (statuses[2] == 0)
                            bottomInsStatus.setText(R.string.status_publish_ok);
                        else
                        if (statuses[2] == 1)
                            bottomInsStatus.setText(R.string.status_publish_fail);
                    }


                    if(statuses[3] == -1) {
                        if(queueForFb == 0)
                            bottomFbStatus.setText(R.string.status_never_publish);
                        else
                            bottomFbStatus.setText(R.string.status_queue_publish);
                    }
                    else {
                        if (statuses[3] == 0)
                            bottomFbStatus.setText(R.string.status_publish_ok);
                        else
                        if (statuses[3] == 1)
                            bottomFbStatus.setText(R.string.status_publish_fail);
                    }

                    // The app line follows sendId the same way the row's app icon does.
                    if(point.getSendId() == 0)
                        bottomLgtStatus.setText(R.string.status_not_sent);
                    else
                        bottomLgtStatus.setText(R.string.status_sent);

                    // The sheet opens only while the captured position still indexes the list.
                    if(position < pointList.size()) {
                        publishTitleText.setText(pointList.get(position).getNamePoint());
                        socialSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            });


            // The grid width is 0 before the row has been laid out, so the column fit is skipped
            // on a first bind and applied on a later one.
            int width = vh.gridLayout.getWidth();
            if(width != 0) {
                    // Example: a 400 px grid with 100 px slots gives countGrid 4; with the app
                    // plus four slots that have history, count is 5, so the grid drops to 4
                    // columns and the fifth icon wraps.
                    int countGrid =  width / socialLayoutWidth;
                    if(count > countGrid) {

                        Logger.d(Tag, "Count grid = " + countGrid + " w: " + width + " s: " + socialLayoutWidth, false);

                        // Each child gets fresh LayoutParams that keep width, height and margins
                        // but carry no row or column spec, so GridLayout places the children again
                        // under the new column count.
                        if (vh.gridLayout.getColumnCount() != countGrid && countGrid != 0) {
                            int childCount = vh.gridLayout.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View view = vh.gridLayout.getChildAt(i);
                                GridLayout.LayoutParams oldParams = (GridLayout.LayoutParams) view.getLayoutParams();
                                GridLayout.LayoutParams newParams = new GridLayout.LayoutParams();

                                newParams.width = oldParams.width;
                                newParams.height = oldParams.height;

                                newParams.setMargins(oldParams.leftMargin, oldParams.topMargin, oldParams.rightMargin, oldParams.bottomMargin);

                                view.setLayoutParams(newParams);
                            }

                            vh.gridLayout.setColumnCount(countGrid);
                        }
                    }

            }


            // The status label ends with a colon; no time value is added here.
            vh.statusText.setText(getString(R.string.tracker_sendtime) + ":");

            // Highlight color for the point set through setPoint or setPointId; the selection
            // colors at the end of this method are applied after it and set the card's final
            // background.
            if (pointId != 0 && point.getId() == pointId)
                vh.cv.setCardBackgroundColor(Color.parseColor("#99868686"));
            else
                vh.cv.setCardBackgroundColor(Color.parseColor("#44868686"));


            // Type 3 points show a photo: the default photo icon first, then the image file
            // through Glide when it exists on disk, else the stored thumbnail string when it is
            // non-empty.
            if (point.getPointType() == 3) {
                vh.previewImage.setImageResource(R.drawable.point_photo);
                if (!point.getImageFile().equals("")) {
                    File f = null;

                    f = travelManager.getImageFile( currentTravel, point);

                    if (f != null && f.exists()) {



                        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
                        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());

                        // DiskCacheStrategy.NONE keeps Glide from writing this image to its disk
                        // cache, so a photo replaced at the same path is read from the file again.
                        Glide.with(getActivity()).load(f).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(vh.previewImage);



                    } else if (point.getThumbnail() != null && !point.getThumbnail().equals("")) {
                        // Fallback when the image file is missing: TravelManager.stringToBitmap
                        // draws the thumbnail string into the preview.
                        TravelManager.stringToBitmap(getActivity(),point.getThumbnail(),vh.previewImage );
                    }
                }
            }

            // Type 1 points use the plain point icon.
            if (point.getPointType() == 1)
                vh.previewImage.setImageResource(R.drawable.point);

            // Type 2 points start with the text-point icon, and iconPoint replaces it when it
            // matches a case; values without a case, such as 9 or 28, keep that icon.
            if (point.getPointType() == 2) {
                int iconPoint = point.getIconPoint();

                vh.previewImage.setImageResource(R.drawable.point_text);
                switch (iconPoint)
                {
                    case 1: vh.previewImage.setImageResource(R.drawable.mm_20_red); break;
                    case 2: vh.previewImage.setImageResource(R.drawable.mm_20_blue); break;
                    case 3: vh.previewImage.setImageResource(R.drawable.mm_20_yellow); break;
                    case 4: vh.previewImage.setImageResource(R.drawable.mm_20_white); break;
                    case 5: vh.previewImage.setImageResource(R.drawable.mm_20_orange); break;
                    case 6: vh.previewImage.setImageResource(R.drawable.mm_20_purple); break;
                    case 7: vh.previewImage.setImageResource(R.drawable.mm_20_green); break;
                    case 8: vh.previewImage.setImageResource(R.drawable.mm_20_black); break;


                    case 12: vh.previewImage.setImageResource(R.drawable.konus_red); break;
                    case 13: vh.previewImage.setImageResource(R.drawable.konus_red_white); break;
                    case 14: vh.previewImage.setImageResource(R.drawable.palatka); break;
                    case 15: vh.previewImage.setImageResource(R.drawable.bad); break;
                    case 16: vh.previewImage.setImageResource(R.drawable.elka); break;
                    case 17: vh.previewImage.setImageResource(R.drawable.food); break;
                    case 18: vh.previewImage.setImageResource(R.drawable.petrol); break;
                    case 19: vh.previewImage.setImageResource(R.drawable.dps); break;


                    case 20: vh.previewImage.setImageResource(R.drawable.flag_red); break;
                    case 21: vh.previewImage.setImageResource(R.drawable.flag_blue); break;
                    case 22: vh.previewImage.setImageResource(R.drawable.flag_yellow); break;
                    case 23: vh.previewImage.setImageResource(R.drawable.flag_pink); break;
                    case 24: vh.previewImage.setImageResource(R.drawable.flag_orange); break;
                    case 25: vh.previewImage.setImageResource(R.drawable.flag_purple); break;
                    case 26: vh.previewImage.setImageResource(R.drawable.flag_green); break;


                    case 27: vh.previewImage.setImageResource(R.drawable.dom);  break;


                    case 29: vh.previewImage.setImageResource(R.drawable.klad);  break;
                    case 30: vh.previewImage.setImageResource(R.drawable.klad2);  break;
                    case 31: vh.previewImage.setImageResource(R.drawable.lyzhnik);  break;
                    case 32: vh.previewImage.setImageResource(R.drawable.peshehod);  break;
                    case 33: vh.previewImage.setImageResource(R.drawable.plyazh);  break;
                    case 34: vh.previewImage.setImageResource(R.drawable.samolet);  break;
                    case 35: vh.previewImage.setImageResource(R.drawable.velik);  break;
                    case 36: vh.previewImage.setImageResource(R.drawable.vigvam);  break;
                    case 37: vh.previewImage.setImageResource(R.drawable.v_lyzhnik);  break;
                    case 38: vh.previewImage.setImageResource(R.drawable.yakor);  break;
                    case 39: vh.previewImage.setImageResource(R.drawable.shop);  break;

                    case 40: vh.previewImage.setImageResource(R.drawable.ancientmonument);  break;
                    case 41: vh.previewImage.setImageResource(R.drawable.parking);  break;
                }

            }

            // The selection color is applied last, so it decides the card background on every
            // bind.
            if(selectedItems.get(position)){
                vh.cv.setCardBackgroundColor(Color.parseColor("#868686"));
            }
            else
                vh.cv.setCardBackgroundColor(Color.parseColor("#44868686"));

        }

        /**
         * Shows or hides one social slot and returns its history status. With no history entry
         * (-1) the slot is shown with a white, rotated more icon only when postData is loaded and
         * the queue is non-empty, otherwise hidden. With an entry, 0 shows a check in color2 and
         * any other value a red warning. The id parameter is the social id and hides the
         * fragment's travel id field here; positions past the list return 0 without touching the
         * views.
         */
        private int setIconVisibility(View iconView, View status, RelativeLayout layout, int position, int id, int queueSize) {
            int publishResult = 0;
            if(position < travelPoints.size()) {
                TravelManager.TravelPoint point = travelPoints.get(position);
                publishResult = getUploadStatus(point, id);
                if(publishResult == -1 ) {
                    if(postData != null && queueSize > 0){
                        iconView.setVisibility(View.VISIBLE);
                        status.setVisibility(View.VISIBLE);
                        layout.setVisibility(View.VISIBLE);
                        ImageView image = (ImageView) status;
                        image.setImageResource(R.drawable.ic_action_more);
                        // Rotation is reset on the other paths, since a recycled view may still
                        // carry this 90 degree turn from a queued state.
                        image.setRotation(90);
                        image.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorWhite));
                        return publishResult;
                    }else {
                        iconView.setVisibility(View.GONE);
                        status.setVisibility(View.GONE);
                        layout.setVisibility(View.GONE);
                        ImageView image = (ImageView) status;
                        image.setRotation(0);
                    }
                }
                else {
                    ImageView image = (ImageView) status;
                    image.setRotation(0);;
                    iconView.setVisibility(View.VISIBLE);
                    status.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.VISIBLE);
                    if (publishResult == 0) {
                        image.setImageResource(R.drawable.ic_check);
                        image.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color2));
                    } else {
                        image.setImageResource(R.drawable.ic_warning);
                        image.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorRed));
                    }
                }

            }

            return publishResult;
        }

        @Override
        public int getItemCount() {
            if (pointList.size() != 0)
                return pointList.size();
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            super.getItemViewType(position);
            return RV_ITEM;
        }

        /**
         * Linear scan of the publish history where the first entry matching both the point id and
         * the social id gives the result. Returns -1 for a null or empty list or when nothing
         * matches.
         */
        private int getUploadStatus(TravelManager.TravelPoint point, int socialId){
            if(publishesList == null || publishesList.size() == 0)
                return -1;

            for(SocialPublishHistory.Publish publish : publishesList){
                if(publish.getPointId() == point.getId() && publish.getSocialId() == socialId)
                    return publish.getPublishResult();
            }


            return -1;
        }

        public int getClickedPosition() {
            return clickedPosition;
        }

        public List<SocialsApi.PostPhoto> getPostData() {
            return postData;
        }

        public ArrayList<SocialPublishHistory.Publish> getPublishesList() {
            return publishesList;
        }

        public void setClickedPosition(int clickedPosition) {
            this.clickedPosition = clickedPosition;
        }

        public void setPostData(List<SocialsApi.PostPhoto> postData) {
            this.postData = postData;
        }

        public void setPublishesList(ArrayList<SocialPublishHistory.Publish> publishesList) {
            this.publishesList = publishesList;
        }
    }

    public  PointFragment() {

    }

    /**
     * Builds the whole screen: restores state, resolves the travel and its publish history, binds
     * views, sets up the blurred menu, the list with its saved sort, the action buttons and both
     * bottom sheets, then starts the history and post data loads. The point list itself arrives
     * later through the StatModel observers attached in onViewCreated.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        mView = inflater.inflate(R.layout.point_fragment_layout, container, false);

        Logger.v("PointFragment", "OnCreate", false);

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        socialViewModel = new ViewModelProvider(this).get(SocialViewModel.class);

        // Gson reads the "travel" string from saved state; a missing key gives null, which the
        // empty-list fallback below replaces.
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            TypeToken<TravelManager.TravelPoint> typeToken = new TypeToken<TravelManager.TravelPoint>() {
            };
            String point_data = savedInstanceState.getString("travel");

            travelPoints = gson.fromJson(point_data, typeToken.getType());

            Logger.v("PointFragment", "Restore point array. Size = " + ((travelPoints != null) ? travelPoints.size() : "null"), false);


        }

        if (travelPoints == null)
            travelPoints = new ArrayList<>();

        // The cast fails unless the host is LiveGPSTracker; its TravelManager supplies the travel,
        // its points and their image files.
        travelManager = ((LiveGPSTracker)getActivity()).getTravelManager();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            id = bundle.getInt("id");
        }

        // isNeedReload is set only when this fragment shows the travel that is currently active;
        // the receiver then reloads on general update broadcasts.
        if(travelManager != null && travelManager.getCurrentTravel() != null && travelManager.getCurrentTravel().getId() == id)
            isNeedReload = true;

        if(travelManager != null) {
           currentTravel = travelManager.getTravelById(id);
           // SocialPublishHistory is created only when a TravelManager exists; without it, history
           // loading and per-point history deletion are skipped.
           socialPublishHistory = new SocialPublishHistory(requireContext(), travelManager, currentTravel);
        }

        // The observer is tied to the fragment rather than its view; the isAdded and isDetached
        // check skips deliveries while the fragment is not attached.
        if(socialPublishHistory != null)
            socialPublishHistory.getPublishData().observe(this, list -> {
                if(!isAdded() || isDetached())
                    return;

                if(list != null) {
                    Logger.v(Tag, "Count of publish history is "+ list.size(), false);
                    if(pointsAdapter != null) {
                        pointsAdapter.setPublishesList(list);
                        pointsAdapter.notifyDataSetChanged();
                    }
                }
            });


        selectedItems = new SparseBooleanArray();
        sortLayout = (LinearLayout) mView.findViewById(R.id.sort_layout);
        nodataLayout = (LinearLayout) mView.findViewById(R.id.nodata_layout);
        rg = (RadioGroup) mView.findViewById(R.id.radio_group);
        dateUpButton = (RadioButton) mView.findViewById(R.id.b1);
        dateDownButton = (RadioButton) mView.findViewById(R.id.b2);
        typeButton = (RadioButton) mView.findViewById(R.id.b3);
        nameUpButton = (RadioButton) mView.findViewById(R.id.b4);
        nameDownButton = (RadioButton) mView.findViewById(R.id.b5);
        rv = (RecyclerView) mView.findViewById(R.id.points_recycle);
        addButton = (ImageButton) mView.findViewById(R.id.add_button_image);
        delButton = (ImageButton) mView.findViewById(R.id.del_button_image);
        sendButton = (ImageButton) mView.findViewById(R.id.send_button);
        subMenuCard = (CardView) mView.findViewById(R.id.submenu_card);
        blurView = (BlurView) mView.findViewById(R.id.blurView);

        subCreateButton = (LinearLayout) mView.findViewById(R.id.sub_create);
        subSortButton = (LinearLayout) mView.findViewById(R.id.sub_sort);
        subDeleteButton = (LinearLayout) mView.findViewById(R.id.sub_delete);
        subUploadButton = (LinearLayout) mView.findViewById(R.id.sub_upload);
        subPublishButton  = (LinearLayout) mView.findViewById(R.id.sub_publish);
        subMenuButton = (ImageView)  mView.findViewById(R.id.menu_button_image);


        noSocialText = (TextView) mView.findViewById(R.id.no_social_text);

        // These status views are found in the fragment's own layout and cast to TextView; they
        // hold the per-social text of the status sheet.
        bottomLgtStatus  = (TextView) mView.findViewById(R.id.app_status_icon);

        bottomVkStatus  = (TextView) mView.findViewById(R.id.vk_status_icon);
        bottomTgStatus  = (TextView) mView.findViewById(R.id.tg_status_icon);
        bottomInsStatus  = (TextView) mView.findViewById(R.id.i_status_icon);
        bottomFbStatus  = (TextView) mView.findViewById(R.id.fb_status_icon);

        publishCloseButton = (TextView)  mView.findViewById(R.id.publish_close_bottom_button);
        publishDetailsButton  = (TextView) mView.findViewById(R.id.details_bottom_button);
        publishTitleText = (TextView) mView.findViewById(R.id.publish_title_text);

        // Hiding the status sheet runs its callback, which resets clickedPosition to -1.
        publishCloseButton.setOnClickListener(view -> {
            socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        });

        // Opens the publish log for this travel, plus the tapped point's id when its position is
        // still in range; returning from it reloads the history through logActivityLauncher.
        publishDetailsButton.setOnClickListener(view -> {
            socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            if(pointsAdapter.getClickedPosition() != -1){
                Intent intent = new Intent(requireContext(), PublishLogActivity.class);
                intent.putExtra("travel_id", id);

                if(pointsAdapter.getClickedPosition() < travelPoints.size())
                    intent.putExtra("point_id", travelPoints.get(pointsAdapter.getClickedPosition()).getId());

                logActivityLauncher.launch(intent);

            }
        });


        // blurView's visibility serves as the open flag of the action menu: the open reveal shows
        // it when the card animation starts, and every close path hides it. The sort panel is
        // stripped of its slide animation and hidden whenever the menu toggles.
        subMenuButton.setOnClickListener(view -> {
            try {
                sortLayout.clearAnimation();
                sortLayout.setVisibility(View.INVISIBLE);
                if(blurView.getVisibility() != View.VISIBLE) {
                    menuOpenReveal(subMenuButton, subMenuCard);
                }else{
                    blurView.setVisibility(View.INVISIBLE);
                    menuExitReveal(subMenuButton, subMenuCard);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });

        // Tapping the blurred backdrop closes the menu the same way the menu button does.
        blurView.setOnClickListener(view -> {
            blurView.setVisibility(View.INVISIBLE);
            menuExitReveal(subMenuButton, subMenuCard);
        });


        // BlurView is set to blur the activity's content view, clearing each frame with the window
        // background and using RenderScriptBlur at radius 4.
        View rootView = requireActivity().getWindow().getDecorView();
        ViewGroup rootViewGroup = (ViewGroup) rootView.findViewById(android.R.id.content);

        Drawable windowBackground = rootView.getBackground();

        blurView.setupWith(rootViewGroup)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(requireContext()))
                .setBlurRadius(4)
                .setHasFixedTransformationMatrix(true);



        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives travelPoints itself, so sorting the list in place and calling
        // notifyDataSetChanged is enough to update the rows.
        this.pointsAdapter = new PointsAdapter(travelPoints);


        rv.setAdapter(pointsAdapter);

        // These setChecked calls run before the RadioGroup listener is attached below, so they
        // restore the saved sort without calling slideDown or writing the preference again.
        dateUpButton.setChecked(true);

        // sort_type stores the resource id of the checked radio button; R.id.b1, newest date first
        // through DateUpComp, is the default.
        int sortType = preferences.getInt("sort_type", R.id.b1);

        if (sortType == R.id.b1) {
            dateUpButton.setChecked(true);
            Collections.sort(travelPoints,  new DateUpComp());
        }

        if (sortType == R.id.b2) {
            dateDownButton.setChecked(true);
            Collections.sort(travelPoints, new DateDownComp());
        }
        if (sortType == R.id.b3) {
            typeButton.setChecked(true);
            Collections.sort(travelPoints, new TypeComp());
        }
        if (sortType == R.id.b4) {
            nameUpButton.setChecked(true);
            Collections.sort(travelPoints, new NameUpComp());
        }

        if (sortType == R.id.b5) {
            nameDownButton.setChecked(true);
            Collections.sort(travelPoints, new NameDownComp());
        }

        pointsAdapter.notifyDataSetChanged();

        // Sort panel visibility is restored only after a recreation; a fresh view keeps the
        // layout's own visibility.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("sort")) {
                sortLayout.setVisibility(View.VISIBLE);
            }else
                sortLayout.setVisibility(View.INVISIBLE);
        }

        // Upload, publish and create need the notification permission. When it is missing, a mode
        // code (2 upload, 4 publish, 5 create) is saved in StatModel before PermissionActivity
        // opens, and notificationLauncher resumes that action on return.
        subUploadButton.setOnClickListener((view) -> {
            if(!CustomTools.check_permission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)){
                // statModel is assigned in onViewCreated, which runs before the view can receive
                // taps.
                statModel.setNotifyLaunchMode(2);
                PermissionActivity.startLauncher(requireActivity(),
                        new String[] {Manifest.permission.POST_NOTIFICATIONS},
                        notificationLauncher);
            }else
                uploadPoint();
        });

        // The toolbar send button closes the menu if it is open, then goes through the same
        // permission gate as the menu upload entry.
        sendButton.setOnClickListener(view -> {
            if (blurView.getVisibility() == View.VISIBLE) {
                blurView.setVisibility(View.INVISIBLE);
                menuExitReveal(subMenuButton, subMenuCard);
            }
            if(!CustomTools.check_permission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)){
                statModel.setNotifyLaunchMode(2);
                PermissionActivity.startLauncher(requireActivity(),
                        new String[] {Manifest.permission.POST_NOTIFICATIONS},
                        notificationLauncher);
            }else
               uploadPoint();
        });

        // Changing the sort hides the sort panel, sorts travelPoints in place with the matching
        // comparator, refreshes all rows and saves the choice with commit(), which writes
        // synchronously.
        rg.setOnCheckedChangeListener((group, checkedId) -> {

            slideDown(sortLayout);

            if (checkedId == R.id.b1) {
                Collections.sort(travelPoints,  new DateUpComp());
            }

            if (checkedId == R.id.b2) {
                Collections.sort(travelPoints,  new DateDownComp());
            }
            if (checkedId == R.id.b3) {
                Collections.sort(travelPoints,  new TypeComp());
            }
            if (checkedId == R.id.b4) {
                Collections.sort(travelPoints,  new NameUpComp());
            }

            if (checkedId == R.id.b5) {
                Collections.sort(travelPoints,  new NameDownComp());
            }
            pointsAdapter.notifyDataSetChanged();
            preferences.edit().putInt("sort_type", checkedId).commit();

        });

        // The sort entry hides the menu card and the backdrop at once, without the exit animation,
        // then toggles the sort panel.
        subSortButton.setOnClickListener(view -> {
            blurView.setVisibility(View.INVISIBLE);
            subMenuCard.setVisibility(View.INVISIBLE);
            if (sortLayout.getVisibility() == View.VISIBLE) {
                slideDown(sortLayout);
            } else {
                slideUp(sortLayout);
            }
        });

        subCreateButton.setOnClickListener( view -> {
            blurView.setVisibility(View.INVISIBLE);
            menuExitReveal(subMenuButton, subMenuCard);
            if(!CustomTools.check_permission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)){
                statModel.setNotifyLaunchMode(5);
                PermissionActivity.startLauncher(requireActivity(),
                        new String[] {Manifest.permission.POST_NOTIFICATIONS},
                        notificationLauncher);
            }else
                createPoint();
        });




        // The toolbar add button goes straight to createPoint, without the notification permission
        // check used by the menu create entry.
        addButton.setOnClickListener(view -> {
            if (blurView.getVisibility() == View.VISIBLE) {
                blurView.setVisibility(View.INVISIBLE);
                menuExitReveal(subMenuButton, subMenuCard);
            }
            createPoint();

        });

        // Delete needs at least one selected row; otherwise a toast is shown and no dialog opens.
        subDeleteButton.setOnClickListener(view -> {
            blurView.setVisibility(View.INVISIBLE);
            menuExitReveal(subMenuButton, subMenuCard);
            if (selectedItems.size() == 0)
                CustomTools.ShowToast(getContext(), getString(R.string.image_del_error));
            else
                deleteDialog();
        });



        delButton.setOnClickListener(view -> {
            if (blurView.getVisibility() == View.VISIBLE) {
                blurView.setVisibility(View.INVISIBLE);
                menuExitReveal(subMenuButton, subMenuCard);
            }
            if (selectedItems.size() == 0)
                CustomTools.ShowToast(getContext(), getString(R.string.image_del_error));
            else
                deleteDialog();
        });

        // Mode code 4 routes notificationLauncher back to publishButtonClick once the permission
        // screen returns.
        subPublishButton.setOnClickListener(view -> {
            if(!CustomTools.check_permission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)){
                statModel.setNotifyLaunchMode(4);
                PermissionActivity.startLauncher(requireActivity(),
                new String[] {Manifest.permission.POST_NOTIFICATIONS},
                notificationLauncher);
            } else {
                publishButtonClick();
            }
        });

        // The groups sheet starts hidden; publishButtonClick and the load-point observer expand
        // it.
        soical_bottom_layout = (CardView) mView.findViewById(R.id.vk_groups_bottom_dialog_layout);
        sheetBehavior = BottomSheetBehavior.from(soical_bottom_layout);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        socialRV = (RecyclerView) mView.findViewById(R.id.vk_group_recycler_view);
        cancelBottomButton = (TextView) mView.findViewById(R.id.cancel_bottom_button);
        applyBottomButton = (TextView) mView.findViewById(R.id.apply_bottom_button);

        publishGroupsLayout = (RelativeLayout) mView.findViewById(R.id.vk_groups_layout);
        publishNameLayout = (RelativeLayout) mView.findViewById(R.id.publish_name_layout);

        name = (TextInputEditText) mView.findViewById(R.id.pname_edit);

        // The name page stays hidden until a link is selected and the first apply press switches
        // to it.
        publishNameLayout.setVisibility(View.GONE);

        publish_bottom_layout = (CardView) mView.findViewById(R.id.social_publish_bottom_dialog_layout);
        socialSheetBehavior = BottomSheetBehavior.from(publish_bottom_layout);
        socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // socialLinks is later refilled in place by reloadSocialLinks, because socialLinksAdapter
        // is built on this same list.
        socialLinks = SocialsApi.getSocialLinks(requireContext());


        socialLinksAdapter = new SocialLinksAdapter(requireActivity(), socialLinks, true);
        socialRV.setLayoutManager(new LinearLayoutManager(requireActivity()));
        socialRV.setAdapter(socialLinksAdapter);

        cancelBottomButton.setOnClickListener(view -> {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        });

        // Two-step apply: with links configured, at least one selected and the groups page
        // showing, the first press switches to the name page; otherwise the entered name is stored
        // in StatModel, the sheet hides and publishPoints runs. With no links configured the
        // button opens SocialsActivity instead.
        applyBottomButton.setOnClickListener(view -> {
            if(socialLinks.size() != 0 ){
                if (socialLinksAdapter.getSelectedLinks().size() != 0 && publishGroupsLayout.getVisibility() == View.VISIBLE) {

                    applyBottomButton.setText(R.string.apply);
                    publishGroupsLayout.setVisibility(View.GONE);
                    publishNameLayout.setVisibility(View.VISIBLE);

                } else {
                    statModel.setPublishName(name.getText().toString());
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    publishPoints();
                }
            }else
                startActivity(new Intent(requireContext(), SocialsActivity.class));

        });

        // Hiding the groups sheet resets it to the link page and clears the name, so the next
        // opening starts from link selection.
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {


                    publishGroupsLayout.setVisibility(View.VISIBLE);
                    publishNameLayout.setVisibility(View.GONE);


                    name.setText("");

                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // The button caption follows the link state: go-to-settings with no links, Next when some
        // are selected, Apply otherwise; the checked-change listener keeps it current as links are
        // toggled.
        if(socialLinks.size() == 0) {
            applyBottomButton.setText(R.string.go_settings_button);
            noSocialText.setVisibility(View.VISIBLE);
        }else {
            if (socialLinksAdapter.getSelectedLinks().size() != 0)
                applyBottomButton.setText(R.string.next);
            else
                applyBottomButton.setText(R.string.apply);


            socialLinksAdapter.setCheckedChangeListener((buttonView, isChecked) -> {
                if (socialLinksAdapter.getSelectedLinks().size() != 0)
                    applyBottomButton.setText(R.string.next);
                else
                    applyBottomButton.setText(R.string.apply);

            });
        }

        // Hiding the status sheet by any path clears the adapter's clicked position.
        socialSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {

                    if(pointsAdapter != null)
                        pointsAdapter.setClickedPosition(-1);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Publish history loads on a background thread; the LiveData observer above hands it to
        // the adapter.
        loadHistoryData();

        // Queued posts reach the adapter without a notify call, so rows show them on their next
        // bind, such as after the history observer's notifyDataSetChanged.
        socialViewModel.getPostPhotoData().observe(this, list -> {
            if(!isAdded() || isDetached())
                return;

            if(list != null){
                pointsAdapter.setPostData(list);
            }
        });

        socialViewModel.loadPostPhotoData();

        return mView;
    }

    /**
     * Starts publishing the selected rows: publish mode 0 makes publishPoints read travelPoints
     * and selectedItems, the menu closes, and with a selection the link list is refreshed and the
     * groups sheet opens. An empty selection only shows a toast.
     */
    private void publishButtonClick() {
        statModel.setPublishMode(0);
        blurView.setVisibility(View.INVISIBLE);
        menuExitReveal(subMenuButton, subMenuCard);
        if (selectedItems.size() == 0)
            CustomTools.ShowToast(getContext(), getString(R.string.publish_point_no_selected));
        else {

            if(socialLinks.size() == 0) {
                applyBottomButton.setText(R.string.go_settings_button);

                noSocialText.setVisibility(View.VISIBLE);
            }else {
                if (socialLinksAdapter.getSelectedLinks().size() != 0)
                    applyBottomButton.setText(R.string.next);
                else
                    applyBottomButton.setText(R.string.apply);

                noSocialText.setVisibility(View.GONE);
            }

            // Links are reloaded only when the sheet is not already expanded, so a repeated tap
            // leaves the current link list alone.
            if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                reloadSocialLinks();

                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

        }
    }

    /**
     * Each call starts a new thread for SocialPublishHistory.loadData; the results come back
     * through its LiveData observer in onCreateView.
     */
    private void loadHistoryData() {

        if(socialPublishHistory!= null) {
            new Thread(() -> socialPublishHistory.loadData()).start();
        }

    }

    /**
     * Closes the menu, then requires a network connection and a non-empty selection before showing
     * the send confirmation; each failing check shows its own toast and stops.
     */
    private void uploadPoint() {
        blurView.setVisibility(View.INVISIBLE);
        menuExitReveal(subMenuButton, subMenuCard);

        if(!CustomTools.haveNetworkConnection(requireContext(), Tag)){

            CustomTools.ShowToast(requireContext(), getString(R.string.no_internet_connection));

            return;
        }

        if (selectedItems.size() == 0)
            CustomTools.ShowToast(getContext(), getString(R.string.image_send_error));
        else
            sendDialog();
    }


    /**
     * Prepares a social post on a worker thread and submits it on the UI thread. Mode 0 uses the
     * selected rows of travelPoints, mode 1 the points StatModel loaded from picked images. Each
     * image is resized into the post folder, rotated when an orientation is reported, and added as
     * a Photo with its point id; then SocialsApi.post creates the post, selection ends and the
     * Instagram dialog opens. Nothing runs when no links are selected.
     */
    private void publishPoints() {
        ArrayList groups = socialLinksAdapter.getSelectedLinks();

        if(statModel.getPublishMode() == 0) {

            if (groups.size() != 0) {
                new Thread(() -> {
                    String description = "";
                    String namePublish = "";
                    List<SocialsApi.Photo> photos = new ArrayList<>();

                    String versionName = "";
                    // When package info is not found, versionName stays empty and the site message
                    // is built with it as is.
                    try {
                        PackageInfo pInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
                        versionName = pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Several points with a site id above 100 get the site message with travel
                    // name, site id and version, prefixed by the custom name and a blank line when
                    // one was entered; several points otherwise get an empty title. A single point
                    // uses the custom name, or its own name and description when none was entered.
                    if(selectedItems.size() > 1) {
                        if(travelManager.getTravelById(id).getSiteId() > 100) {
                            if(!statModel.getPublishName().isEmpty())
                                namePublish = statModel.getPublishName() +"\n\n" +
                                        getString(R.string.show_travel_on_site_message1, travelManager.getTravelById(id).getTravelName(),
                                                travelManager.getTravelById(id).getSiteId(), versionName) + "\n";
                            else
                                namePublish = getString(R.string.show_travel_on_site_message1, travelManager.getTravelById(id).getTravelName(),
                                        travelManager.getTravelById(id).getSiteId(), versionName) + "\n";
                        }
                    }else if(selectedItems.size() == 1) {
                        if(!statModel.getPublishName().isEmpty())
                            namePublish = statModel.getPublishName();
                        else {
                            namePublish = travelPoints.get(selectedItems.keyAt(0)).getNamePoint();
                            description = travelPoints.get(selectedItems.keyAt(0)).getDescPoint();
                        }
                    }

                    // Walks list positions and keeps those marked in selectedItems; points without
                    // an image file add no photo.
                    for (int x = 0; x < travelPoints.size(); x++) {

                        if (selectedItems.get(x)) {

                            String file = travelPoints.get(x).getImageFile();

                            if (file == null || file.isEmpty())
                                continue;

                            File f = travelManager.getImageFile(travelManager.getTravelById(id), file);

                            // mkdir creates only the last folder level, so the post folder's
                            // parent must already exist.
                            File dir = new File(SocialsApi.getPostFolder(requireContext()));

                            if(!dir.exists()){
                                dir.mkdir();
                            }

                            // The copy keeps the source file's name inside the post folder, so
                            // points whose images share a name write to the same copy.
                            File newFile = new File(dir, f.getName());

                            if (f.exists()) {
                                TravelManager.resizePublishImageMainThread(requireContext(),f, newFile, 2000);
                            }

                            // A nonzero orientation read from the copy is undone by rotating by
                            // its negative; for 90 the copy is rotated by -90 and the rotated file
                            // is renamed over newFile.
                            int orientation = Commons.getCameraPhotoOrientation(newFile);
                            if(orientation != 0) {
                                Logger.v(Tag, "Orientation of  photo = " + orientation, true);

                                Commons.rotateImage(requireContext(), newFile, -orientation, Tag, "").renameTo(newFile);
                            }



                            if (f != null) {
                                Uri mediaUri = Uri.fromFile(newFile);
                                photos.add(new SocialsApi.Photo(SocialsApi.getPath(requireContext(), mediaUri), "",
                                        travelPoints.get(x).getId()));
                            }
                        }
                    }

                    String finalNamePublish = namePublish;
                    String finalDescription = description;
                    // SocialsApi.post and all view updates run on the UI thread; the worker thread
                    // only prepares the files and text.
                    requireActivity().runOnUiThread(() -> {

                        SocialsApi.PostPhoto postPhoto = SocialsApi.post(requireContext(), finalNamePublish, finalDescription, photos, groups,
                                travelManager.getTravelById(id).getId(), true, 3);

                        // The start toast shows when the publish mode setting is not 2 or
                        // StatModel's send flag is set, and only when the chosen links need the
                        // worker.
                        if(Commons.getPublishMode(requireContext()) != 2 || statModel.getSendChecked())
                            if(SocialsApi.isNeedWorkerRun(groups))
                                CustomTools.ShowToast(requireContext(), getString(R.string.map_begin_load));

                        // Selection ends once a post is created, as it does after sending and
                        // deleting.
                        selectedItems.clear();
                        selectMode = false;

                        if(pointsAdapter != null)
                            pointsAdapter.notifyDataSetChanged();

                        socialViewModel.setPostPhoto(postPhoto);

                        socialViewModel.setSocialLink(SocialsApi.getInstagramLink(groups));

                        // The returned FacebookData is kept in data for instagramLauncher, which
                        // continues with Facebook or the publish record when the Instagram step
                        // returns.
                        data = SocialsApi.openInstagramDialog(requireActivity(), postPhoto, groups, false, instagramLauncher);



                    });
                }).start();
            }
        }else{
            if(groups.size() != 0) {

                new Thread(() -> {
                    // Mode 1 needs StatModel's point list; when it is null the thread ends without
                    // posting.
                    if(statModel.getPoints() == null)
                        return;

                    String description = "";
                    String versionName = "";
                    try {
                        PackageInfo pInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
                        versionName = pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    List<SocialsApi.Photo> photos = new ArrayList<>();

                    // Mode 1 text: several points with a site id above 100 get the site message, a
                    // single point gets its name plus a newline, and that text becomes the post
                    // title. A custom name, when entered, replaces it and leaves the description
                    // empty.
                    if(statModel.getPoints().size() > 1) {
                        if(travelManager.getTravelById(id).getSiteId() > 100) {

                            description = getString(R.string.show_travel_on_site_message1, travelManager.getTravelById(id).getTravelName(),
                                    travelManager.getTravelById(id).getSiteId(), versionName) + "\n";
                        }
                    }else if(statModel.getPoints().size() == 1) {
                        description = statModel.getPoints().get(0).getNamePoint() + "\n";
                    }

                    for (int x = 0; x < statModel.getPoints().size(); x++) {

                            String file = statModel.getPoints().get(x).getImageFile();

                            if (file == null || file.isEmpty())
                                continue;

                            File f = travelManager.getImageFile(travelManager.getTravelById(id), file);

                            if (f != null) {


                                File dir = new File(SocialsApi.getPostFolder(requireContext()));

                                if(!dir.exists()){
                                    dir.mkdir();
                                }

                                File newFile = new File(dir, f.getName());

                                if (f.exists()) {
                                    TravelManager.resizePublishImageMainThread(requireContext(),f, newFile, 2000);
                                }

                                int orientation = Commons.getCameraPhotoOrientation(newFile);
                                if(orientation != 0) {
                                    Logger.v(Tag, "Orientation of  photo = " + orientation, true);

                                    Commons.rotateImage(requireContext(), newFile, -orientation, Tag, "").renameTo(newFile);
                                }

                                Uri mediaUri = Uri.fromFile(newFile);
                                photos.add(new SocialsApi.Photo(SocialsApi.getPath(requireContext(), mediaUri), "",
                                        statModel.getPoints().get(x).getId()));
                            }

                    }

                    String finalNamePublish = description;
                    String finalDescription = "";
                    requireActivity().runOnUiThread(() -> {

                        SocialsApi.PostPhoto postPhoto = SocialsApi.post(requireContext(), !statModel.getPublishName().isEmpty() ? statModel.getPublishName() : finalNamePublish,
                                !statModel.getPublishName().isEmpty() ? "" :  finalDescription, photos, groups,
                                travelManager.getTravelById(id).getId(), true, 3);

                        if(Commons.getPublishMode(requireContext()) != 2 || statModel.getSendChecked())
                            if(SocialsApi.isNeedWorkerRun(groups))
                                CustomTools.ShowToast(requireContext(), getString(R.string.map_begin_load));

                        selectedItems.clear();
                        selectMode = false;

                        if(pointsAdapter != null)
                            pointsAdapter.notifyDataSetChanged();

                        // The imported points are cleared after posting; the load-point observer
                        // opens the groups sheet only while this list is non-empty.
                        statModel.getPoints().clear();
                        socialViewModel.setPostPhoto(postPhoto);
                        socialViewModel.setSocialLink(SocialsApi.getInstagramLink(groups));

                        data = SocialsApi.openInstagramDialog(requireActivity(), postPhoto, groups, false, instagramLauncher);


                    });
                }).start();
            }


        }
    }

    /**
     * Adds points from images: checks storage and media-location permissions, then opens a
     * multi-select JPEG picker whose result reaches onActivityResult as PICK_IMAGE. Social links
     * are reloaded first for the groups sheet that may open after the import.
     */
    private void createPoint() {
        List<String> permissions = new ArrayList<>();
        reloadSocialLinks();
        // On API 29 and above, missing write permission on devices where FileUtils reports the new
        // API is not required goes into the request list; otherwise a missing
        // ACCESS_MEDIA_LOCATION opens the media permission dialog and stops here, with
        // permLauncher retrying. Below API 29 only WRITE_EXTERNAL_STORAGE is checked.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!Commons.checkWritePermission(requireContext()) || !CustomTools.check_permission(getContext(), Manifest.permission.ACCESS_MEDIA_LOCATION)) {
                if (!FileUtils.isNewApiRequired() && !Commons.checkWritePermission(requireContext())) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    if (!CustomTools.check_permission(getContext(), Manifest.permission.ACCESS_MEDIA_LOCATION)) {
                        AddPhotoShareActivity.showMediaPermissionDialog(requireActivity(), permLauncher, false);
                        return;
                    }
                }
            }
        }else {
            if (!CustomTools.check_permission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // With any permission still missing, PermissionActivity is started with request code 1011
        // and the picker is not opened in this call.
        if (permissions.size() != 0)
            PermissionActivity.startForResult(getActivity(),
                    permissions.toArray(new String[permissions.size()]),
                    1011);
        else {

            Intent intent = new Intent();
            intent.setType("image/jpeg");
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // EXTRA_ALLOW_MULTIPLE lets several images come back at once; StatModel.loadPoints
            // reads them from the result intent.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);


            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);


        }
    }

    /**
     * Refills socialLinks in place from SocialsApi and notifies the links adapter, which holds
     * this same list.
     */
    private void reloadSocialLinks() {
        ArrayList<SocialLink> refreshLinks = SocialsApi.getSocialLinks(requireContext());


        socialLinks.clear();
        socialLinks.addAll(refreshLinks);
        socialLinksAdapter.notifyDataSetChanged();


    }

    /**
     * Makes the view visible and slides it in from one view-width to the right into place over 200
     * ms; fillAfter keeps it at the end position.
     */
    public void slideUp(View view) {

        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = null;
        animate = new TranslateAnimation(
                view.getWidth(),// fromXDelta
                0,  // toXDelta
                0,  // fromYDelta
                0); // toYDelta
        animate.setDuration(200);
        animate.setFillAfter(true);

        view.startAnimation(animate);

    }

    /**
     * Slides the view right by its own width over 200 ms, then clears the animation and makes the
     * view invisible, so the kept end offset does not stay applied once it is hidden.
     */
    public void slideDown(View view) {

        TranslateAnimation animate = null;
        animate = new TranslateAnimation(
                0,  // fromXDelta
                view.getWidth(),// toXDelta
                0,  // fromYDelta
                0); // toYDelta
        animate.setDuration(200);
        animate.setFillAfter(true);

        view.startAnimation(animate);
        // The listener is attached right after startAnimation, before the next frame actually runs
        // the animation, so onAnimationEnd still fires.
        animate.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                view.setVisibility(View.INVISIBLE);

            }
        });


    }

    /**
     * Reloads the travel's points each time the fragment resumes; the getPointsData observer then
     * rebuilds the list.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(statModel != null)
            statModel.loadPoints(id);

    }

    /**
     * Only the sort panel's open state is saved; onCreateView restores it from the "sort" key.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);


        if(sortLayout != null)
            savedInstanceState.putBoolean("sort", sortLayout.getVisibility() == View.VISIBLE);

    }

    /**
     * Handles three broadcasts: publish results reload the history, a send-service "stop" command
     * reloads points and post data, and the app's update broadcast reloads them when this travel
     * is the current one and the extras lack "gpsservice", or whenever the extras carry "toast".
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(PostWorker.PUBLISH_POINT_INTENT))
                loadHistoryData();

            if(intent.getAction().equals(SendTravelService.SEND_SERVICE_INTENT)) {
                String message;

                Bundle bundle = intent.getExtras();
                // The send-service broadcast is expected to carry extras holding a "command"
                // string.
                message = bundle.getString("command");

                if(message != null  && message.equals("stop")) {
                    if (statModel != null)
                        statModel.loadPoints(id);
                    socialViewModel.loadPostPhotoData();
                }
            }



            if (intent.getAction().equals("lgt_update_activity_intent")) {


                if (intent.getExtras() != null && !intent.getExtras().containsKey("gpsservice") && isNeedReload) {
                    Logger.v("PointFragment", "Reload point on broadcast", false);
                    if (statModel != null)
                        statModel.loadPoints(id);
                    socialViewModel.loadPostPhotoData();
                }


                if (intent.getExtras() != null && intent.getExtras().containsKey("toast")) {
                    Logger.v("PointFragment", "Reload point on broadcast for create point", false);
                    if (statModel != null)
                        statModel.loadPoints(id);
                    socialViewModel.loadPostPhotoData();
                }
            }


        }


    };

    /**
     * Request code for PointActivity, started by tapping a card.
     */
    private static final int POINT_REQUEST = 1001;
    /**
     * Activity-scoped model shared with other screens; assigned in onViewCreated, so it is null
     * before then, which the null checks in onResume and the receiver account for.
     */
    private StatModel statModel;
    /**
     * True when this fragment shows the currently active travel; lets update broadcasts reload the
     * list.
     */
    private boolean isNeedReload = false;

    /**
     * Reveals a menu view with a circular animation. A RelativeLayout target is moved to start at
     * the source's screen y when it fits below, or to end there otherwise, and grows from its
     * top-left corner over 200 ms. Other targets, such as the CardView menu, grow from the
     * source's screen position to the larger side of blurView over 100 ms, with the blur backdrop
     * shown as the animation starts.
     */
    private void menuOpenReveal(View sourceView, View targetView) {
        int[] location = new int[2];

        sourceView.getLocationOnScreen(location);
        int cx = location[0] ;
        int cy = location[1];
        Logger.v(Tag, "Button Location x = "+cx +" y = " + cy , false);

        if(targetView instanceof RelativeLayout) {
            int menuHeight = targetView.getHeight();

            // Example: display height 2000, source y 1500 and menu height 600 leave only 500 px
            // below, so the menu spans 900 to 1500 above the source.
            if(requireActivity().getWindowManager().getDefaultDisplay().getHeight() -cy >= menuHeight) {
                targetView.setTop(cy);
                targetView.setBottom(cy+menuHeight);
            }else {
                targetView.setBottom(cy);
                targetView.setTop(cy - menuHeight);
            }


            cy = 0;
            cx = 0;
        }



        targetView.setVisibility(View.VISIBLE);

        int width;
        int height;

        if(targetView instanceof RelativeLayout) {
            width = targetView.getWidth();
            height = targetView.getHeight();
        }else {
            width = blurView.getWidth();
            height = blurView.getHeight();
        }

        // createCircularReveal takes its center in the target's own coordinates; on the CardView
        // path the source's screen position is passed as that center.
        Animator revealAnimator = ViewAnimationUtils.createCircularReveal(targetView, cx, cy, 0, Math.max(width, height));
        if(targetView instanceof RelativeLayout)
            revealAnimator.setDuration(200);
        else
            revealAnimator.setDuration(100);
        revealAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(targetView instanceof CardView) {
                    try {
                        blurView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        revealAnimator.start();

    }

    /**
     * Shrinks the target with a circular reveal from its width down to 0 over 200 ms and makes it
     * invisible when the animation ends. The center is the top-left corner for a RelativeLayout,
     * and the source's screen x and y for other targets.
     */
    private void menuExitReveal(View sourceView, View targetView) {
        int[] location = new int[2];

        sourceView.getLocationOnScreen(location);
        int cx = 0;
        int cy = location[1];

        if(targetView instanceof RelativeLayout)
            cy = 0;
        else
            cx = location[0];


        Animator revealAnimator = ViewAnimationUtils.createCircularReveal(targetView, cx, cy, targetView.getWidth(), 0);
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                targetView.setVisibility(View.INVISIBLE);
            }});
        revealAnimator.setDuration(200);
        revealAnimator.start();
    }

    /**
     * Travel id the adapter uses when counting queued posts for each point.
     */
    public int getTravelId() {
        return id;
    }

    /**
     * Launchers are registered in field initializers because registerForActivityResult must be
     * called before the fragment is created; the publish log result only reloads the history.
     */
    private ActivityResultLauncher<Intent>  logActivityLauncher=  registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                loadHistoryData();
            });

    /**
     * Runs after the permission screen whatever its outcome, replays the action recorded in the
     * mode code after 500 ms, then resets the mode to 0 so a later return does not replay it. Each
     * resumed action checks its own preconditions again, such as selection or network.
     */
    private ActivityResultLauncher<Intent> notificationLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (statModel.getNotifyLaunchMode() == 2) {
                    new Handler().postDelayed(this::uploadPoint, 500);
                }

                if (statModel.getNotifyLaunchMode() == 4) {
                    new Handler().postDelayed(this::publishButtonClick, 500);
                }

                if (statModel.getNotifyLaunchMode() == 5) {
                    new Handler().postDelayed(this::createPoint, 500);
                }

                statModel.setNotifyLaunchMode(0);
            });

    /**
     * Retries createPoint after the media permission dialog, but only when ACCESS_FINE_LOCATION is
     * granted.
     */
    private final ActivityResultLauncher<Intent> permLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if(CustomTools.check_permission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    createPoint();
                }
            });


    /**
     * Registers the broadcast receiver, fetches the activity-scoped StatModel and attaches its
     * observers for deleted points, imported points, loaded point lists and send results.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter();

        filter.addAction("lgt_update_activity_intent");
        filter.addAction(SendTravelService.SEND_SERVICE_INTENT);
        filter.addAction(PostWorker.PUBLISH_POINT_INTENT);

        // Registered on the activity for all three actions; onDestroy unregisters it.
        getActivity().registerReceiver(receiver, filter);

        statModel = new ViewModelProvider(requireActivity()).get(StatModel.class);

        // vals holds the deleted count, the sync-failure count and the total; for example [3, 1,
        // 4] gives a toast of 3/4 plus a sync-failure line with 1.
        statModel.getDeletePoints().observe(getViewLifecycleOwner(), vals -> {
            if(!isAdded() || isDetached())
                return;

            if(vals != null) {
                int del = vals[0];
                int sync = vals[1];
                int count = vals[2];

                if(sync != 0)
                    CustomTools.ShowToast(getContext(), getString(R.string.del_complete) + " " + del + "/" + count + "\n" + getString(R.string.del_sync_fail) + " " + sync);
                else
                    CustomTools.ShowToast(getContext(), getString(R.string.del_complete) + " " + del + "/" + count);

                selectedItems.clear();
                selectMode = false;

                if(pointsAdapter != null) {
                    // The list is rebuilt from TravelManager after invalidate and re-sorted by the
                    // checked button, before StatModel reloads the points again below.
                    travelPoints.clear();
                    travelManager.invalidate();
                    travelPoints.addAll(travelManager.getPointsById(id));
                    if (rg.getCheckedRadioButtonId()== R.id.b1) {
                        Collections.sort(travelPoints,  new DateUpComp());
                    }

                    if (rg.getCheckedRadioButtonId()== R.id.b2) {
                        Collections.sort(travelPoints,  new DateDownComp());
                    }
                    if (rg.getCheckedRadioButtonId()== R.id.b3) {
                        Collections.sort(travelPoints,  new TypeComp());
                    }
                    if (rg.getCheckedRadioButtonId()== R.id.b4) {
                        Collections.sort(travelPoints,  new NameUpComp());
                    }

                    if (rg.getCheckedRadioButtonId()== R.id.b5) {
                        Collections.sort(travelPoints,  new NameDownComp());
                    }
                    pointsAdapter.notifyDataSetChanged();
                    if (travelPoints.size() == 0)
                        nodataLayout.setVisibility(View.VISIBLE);
                    getActivity().sendBroadcast(new Intent("lgt_update_activity_intent").putExtra("deletepoint", 1));
                }

                Logger.v("PointFragment", "Delete observer load points", false);

                statModel.loadPoints(id);



                // When this travel is the current one, this broadcast also reaches this fragment's
                // receiver, which reloads the points as well.
                Intent intent = new Intent();
                intent.setAction("lgt_update_activity_intent");
                intent.putExtra("delete", true);

                LiveGPSTracker activity = (LiveGPSTracker) requireActivity();

                if(!isDetached() && activity != null) {

                    activity.sendBroadcast(intent);
                    activity.notifyMenuAdapter();

                    statModel.loadTravelStat(currentTravel.getId());
                }

                // The value is reset to null so the same result is not handled again when an
                // observer attaches later, such as after the view is recreated; the null check
                // above skips that reset value.
                statModel.getDeletePoints().setValue(null);
            }

        });

        // vals holds two flags: every picked image was a duplicate, or only some were. The travel
        // is marked as having unsent data before the menu refresh and point reload run in the
        // TravelManager callback.
        statModel.getLoadPoint().observe(getViewLifecycleOwner(), vals -> {
            if(!isAdded() || isDetached())
                return;

            if(vals != null) {
                boolean allDouble = vals[0];
                boolean partDouble = vals[1];

                if(getActivity() != null) {
                    currentTravel.setDataPresent(true);
                    currentTravel.setNoSendData(true);

                    travelManager.setTravelDataPresent(currentTravel, () -> {
                        ((LiveGPSTracker)getActivity()).notifyMenuAdapter();

                        Logger.v("PointFragment", "Load point observer load points", false);

                        if(statModel != null)
                            statModel.loadPoints(id);
                        socialViewModel.loadPostPhotoData();
                    });


                    // Sends the same WritePoint broadcast with lastpointupdate that
                    // onActivityResult sends after a point is edited.
                    Intent intent1 = new Intent("com.app.LiveGPSTracker.WritePoint");
                    intent1.putExtra("lastpointupdate", true);
                    requireActivity().sendBroadcast(intent1);
                }
                // The all-duplicate notice takes priority; the partial notice shows only when not
                // every image was a duplicate.
                if(allDouble){
                    allDoubleDialog();
                }else if(partDouble){
                    partDoubleDialog();
                }

                statModel.getLoadPoint().setValue(null);

                // When the import left points in StatModel, publish mode 1 is set and the groups
                // sheet opens so those points can be posted.
                if(statModel.getPoints() != null && statModel.getPoints().size() != 0){

                    statModel.setPublishMode(1);
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            }});

        // Replaces travelPoints in place and re-sorts it by the checked radio button; a null or
        // empty list, or an id of -1, leaves it empty and shows the no-data layout.
        statModel.getPointsData().observe(getViewLifecycleOwner(), list -> {
            if(!isAdded() || isDetached())
                return;

            Logger.v("PointFragment", "Get travel points for travel id " + id + " List size = " + ((list != null) ? list.size(): "null"), false);

            travelPoints.clear();
            if(list != null && list.size() != 0 && id != -1){
                travelPoints.addAll(list);

                if (rg.getCheckedRadioButtonId()== R.id.b1) {
                    Collections.sort(travelPoints,  new DateUpComp());
                }

                if (rg.getCheckedRadioButtonId()== R.id.b2) {
                    Collections.sort(travelPoints,  new DateDownComp());
                }
                if (rg.getCheckedRadioButtonId()== R.id.b3) {
                    Collections.sort(travelPoints,  new TypeComp());
                }
                if (rg.getCheckedRadioButtonId()== R.id.b4) {
                    Collections.sort(travelPoints,  new NameUpComp());
                }

                if (rg.getCheckedRadioButtonId()== R.id.b5) {
                    Collections.sort(travelPoints,  new NameDownComp());
                }
            }
            pointsAdapter.notifyDataSetChanged();
            if (travelPoints.size() == 0)
                nodataLayout.setVisibility(View.VISIBLE);
            else
                nodataLayout.setVisibility(View.GONE);
        });



        // Observed with the activity as lifecycle owner, so it stays attached after this
        // fragment's view is gone, and the isAdded check skips deliveries then. It clears the task
        // flag and the selection, reloads points and post data, notifies the activity, and starts
        // the post worker when the publish mode setting is 2.
        statModel.getSendPointsResult().observe(requireActivity(), r -> {
            if(!isAdded() || isDetached())
                return;


            statModel.getTaskStart().setValue(false);

            selectedItems.clear();

            selectMode = false;

            pointsAdapter.notifyDataSetChanged();

            statModel.loadPoints(id);
            socialViewModel.loadPostPhotoData();

            Intent intent = new Intent();
            intent.setAction("lgt_update_activity_intent");
            intent.putExtra("delete", true);

            if(!isDetached()) {
                try {
                    LiveGPSTracker activity = (LiveGPSTracker) requireActivity();
                    activity.sendBroadcast(intent);
                    activity.notifyMenuAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            int publishMode = Commons.getPublishMode(requireContext());

            if(publishMode == 2)
                SocialsApi.startPostWorker(requireContext(), publishMode, false, true, 15);

        });

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets the highlighted point id and rebinds all rows. Called before the view exists, it builds
     * an adapter on the current list so the notify call has a target.
     */
    public void setPointId(int pointId) {
        this.pointId = pointId;

        if(pointsAdapter == null) {
            if(travelPoints != null)
                pointsAdapter = new PointsAdapter(travelPoints);
        }

        if(pointsAdapter != null)
            pointsAdapter.notifyDataSetChanged();
    }

    /**
     * Unregistering is wrapped because unregisterReceiver throws when the receiver was never
     * registered, for example if onViewCreated did not run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(receiver);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POINT_REQUEST reloads the points and sends the WritePoint broadcast whatever the result
     * code. PICK_IMAGE with RESULT_OK and data passes the picked images to StatModel.loadPoints,
     * whose outcome comes back through the load-point observer. Every result, including other
     * request codes, ends by reloading history and queued posts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == POINT_REQUEST) {

            if(statModel != null)
                statModel.loadPoints(id);

            Intent intent1 = new Intent("com.app.LiveGPSTracker.WritePoint");
            intent1.putExtra("lastpointupdate", true);
            requireActivity().sendBroadcast(intent1);



        }

        if (requestCode == PICK_IMAGE){

            if (resultCode == Activity.RESULT_OK) {
                if (data != null){
                    if(statModel != null)
                        statModel.loadPoints(getActivity(), data);
                }
            }
        }

        loadHistoryData();
        socialViewModel.loadPostPhotoData();

    }

    /**
     * One-button notice for an import where every picked image was a duplicate; the text switches
     * to the media access warning when ACCESS_MEDIA_LOCATION is not granted.
     */
    public void allDoubleDialog(){

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dlg_two_buttons, null, false);

        final Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Panel);
        Rect rect = new Rect();
        Window window = dialog.getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);




        int orientation = getResources().getConfiguration().orientation;


        // Size comes from the visible frame width only: landscape is 0.7 by 0.5 of it and portrait
        // a 0.9 square, so a 1080 px wide portrait frame gives 972 by 972.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setLayout((int) (rect.width() * 0.7f), (int) (rect.width() * 0.5f));
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.setLayout((int) (rect.width() * 0.9f), (int) (rect.width() * 0.9f));
        }


        Button cancel_Button = dialog.findViewById(R.id.cancel_btn_dlg);
        // The cancel button is hidden, so OK is the only choice shown.
        cancel_Button.setVisibility(View.GONE);
        Button apply_Button = dialog.findViewById(R.id.apply_btn_dlg);

        apply_Button.setText(getString(R.string.ok));
        apply_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cancel_Button.setText(getString(R.string.cancel));
        cancel_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });


        TextView editText = dialog.findViewById(R.id.caption_text);

        if( CustomTools.check_permission(requireContext(), Manifest.permission.ACCESS_MEDIA_LOCATION))
        editText.setText(getString(R.string.double_point_message));
        else
            editText.setText(getString(R.string.access_media_denied));

        dialog.show();

    }

    /**
     * Same one-button layout and sizing as allDoubleDialog, shown when only part of the picked
     * images were duplicates.
     */
    public void partDoubleDialog(){

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dlg_two_buttons, null, false);

        final Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Panel);
        Rect rect = new Rect();
        Window window = dialog.getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);




        int orientation = getResources().getConfiguration().orientation;


        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setLayout((int) (rect.width() * 0.7f), (int) (rect.width() * 0.5f));
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.setLayout((int) (rect.width() * 0.9f), (int) (rect.width() * 0.9f));
        }


        Button cancel_Button = dialog.findViewById(R.id.cancel_btn_dlg);
        cancel_Button.setVisibility(View.GONE);
        Button apply_Button = dialog.findViewById(R.id.apply_btn_dlg);

        apply_Button.setText(getString(R.string.ok));
        apply_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cancel_Button.setText(getString(R.string.cancel));
        cancel_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });


        TextView editText = dialog.findViewById(R.id.caption_text);

        editText.setText(getString(R.string.double_point_message2));

        dialog.show();

    }

    /**
     * Handles one back press and returns true when it closed something: first the groups sheet,
     * stepping from the name page back to the link page, then the status sheet, the action menu,
     * the sort panel, and finally select mode. Returns false when nothing was open so the caller
     * can handle back itself.
     */
    public boolean hideSortLayout() {

        if(sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            if(publishNameLayout.getVisibility() == View.VISIBLE) {
                publishNameLayout.setVisibility(View.GONE);
                publishGroupsLayout.setVisibility(View.VISIBLE);
                // Going back to the link page sets Next, since reaching the name page required a
                // selected link.
                applyBottomButton.setText(R.string.next);
            }else
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            return  true;
        }

        if(socialSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            return true;
        }

        if(blurView.getVisibility() == View.VISIBLE) {
            subMenuButton.callOnClick();
            return true;
        }

        if (sortLayout.getVisibility() == View.VISIBLE) {
            slideDown(sortLayout);
            return true;
        }

        if(selectMode) {
            selectMode = false;
            selectedItems.clear();
            pointsAdapter.notifyDataSetChanged();
            return true;
        }

        return false;
    }

    /**
     * The status sheet is closed when the fragment pauses, which also clears clickedPosition
     * through its callback.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (socialSheetBehavior !=  null &&  socialSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Yes/No confirmation for deleting the selected rows. Yes requires a network connection; the
     * selected points' publish history is removed on a background thread, and
     * StatModel.deletePoint receives the list with its selection, reporting back through the
     * delete observer. No clears the selection.
     */
    public void deleteDialog(){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dlg_two_buttons, null, false);

        final Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Panel);
        Rect rect = new Rect();
        Window window = dialog.getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);




        int orientation = getResources().getConfiguration().orientation;


        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setLayout((int) (rect.width() * 0.7f), (int) (rect.width() * 0.5f));
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.setLayout((int) (rect.width() * 0.9f), (int) (rect.width() * 0.9f));
        }


        Button cancel_Button = dialog.findViewById(R.id.cancel_btn_dlg);
        Button apply_Button = dialog.findViewById(R.id.apply_btn_dlg);
        apply_Button.setText(getString(R.string.yes));

        apply_Button.setOnClickListener(view -> {

            if (CustomTools.haveNetworkConnection(getContext(), "Point editor")) {

                Logger.i("Point editor", "Start of points delete", true);

                // points is a new list object, so the background loop does not iterate
                // travelPoints while observers clear and refill it.
                List<TravelManager.TravelPoint> points = new ArrayList<>();


                for (int x = 0; x < travelPoints.size(); x++) {
                    if (selectedItems.get(x)) {
                        points.add(travelPoints.get(x));
                    }
                }



                new Thread(() -> {
                    for (TravelManager.TravelPoint point : points){

                        if(socialPublishHistory != null) {
                            socialPublishHistory.deleteForPoint(point.getId());
                            socialPublishHistory.loadData();
                        }

                    }

                }).start();


                // deletePoint gets the live list and the position-keyed selection, so both must
                // still match the rows the user selected.
                if(statModel != null)
                    statModel.deletePoint(travelPoints, selectedItems);

                dialog.dismiss();
            } else {
                CustomTools.ShowToast(getContext(), getString(R.string.no_internet_connection));
                Logger.i("Point editor", "Start of points delete. No internet connection", true);
                dialog.dismiss();
            }
        });

        cancel_Button.setText(getString(R.string.no));

        cancel_Button.setOnClickListener(view -> {
            selectedItems.clear();
            selectMode = false;
            if (pointsAdapter != null)
                pointsAdapter.notifyDataSetChanged();
            dialog.dismiss();
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });


        TextView editText = dialog.findViewById(R.id.caption_text);

        editText.setText(getString(R.string.image_del_warning));

        dialog.show();


    }

    /**
     * Yes/No confirmation for sending selected points to the site. Only selected points whose
     * getSiteid() is 0 or less are sent, through StatModel with the task flag set until the
     * send-result observer clears it; if none qualify a toast says there are no unsent points.
     */
    public void sendDialog(){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dlg_two_buttons, null, false);

        final Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Panel);
        Rect rect = new Rect();
        Window window = dialog.getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(rect);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);




        int orientation = getResources().getConfiguration().orientation;


        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setLayout((int) (rect.width() * 0.7f), (int) (rect.width() * 0.5f));
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.setLayout((int) (rect.width() * 0.9f), (int) (rect.width() * 0.9f));
        }


        Button cancel_Button = dialog.findViewById(R.id.cancel_btn_dlg);
        Button apply_Button = dialog.findViewById(R.id.apply_btn_dlg);
        apply_Button.setText(getString(R.string.yes));

        apply_Button.setOnClickListener(view -> {

            if (CustomTools.haveNetworkConnection(getContext(), "Point editor")) {

                Logger.i("Point editor", "Start of points delete", true);

                List<TravelManager.TravelPoint> points = new ArrayList<>();


                for (int x = 0; x < travelPoints.size(); x++) {
                    // Example: three selected rows with site ids 0, 57 and 0 send two points.
                    if (selectedItems.get(x) && travelPoints.get(x).getSiteid() <= 0) {
                        points.add(travelPoints.get(x));
                    }
                }

                if (points.size() != 0) {

                    statModel.getTaskStart().setValue(true);
                    statModel.sendPoints(travelManager, currentTravel, points);

                }else
                    CustomTools.ShowToast(getContext(), getString(R.string.no_unsended_points));

                dialog.dismiss();
            } else {
                CustomTools.ShowToast(getContext(), getString(R.string.no_internet_connection));
                Logger.i("Point editor", "Start of points delete. No internet connection", true);
                dialog.dismiss();
            }
        });

        cancel_Button.setText(getString(R.string.no));

        cancel_Button.setOnClickListener(view -> {
            selectedItems.clear();
            selectMode = false;
            if (pointsAdapter != null)
                pointsAdapter.notifyDataSetChanged();
            dialog.dismiss();
        });

        dialog.setOnCancelListener(dialogInterface -> {
        });


        TextView editText = dialog.findViewById(R.id.caption_text);

        editText.setText(getString(R.string.image_send_warning));

        dialog.show();


    }

    /**
     * Orders newest first: dates are compared second to first, and equal dates fall back to times
     * compared the same reversed way, ignoring case. For eight-digit year-month-day strings, text
     * order matches calendar order.
     */
    public static class DateUpComp implements Comparator<TravelManager.TravelPoint> {

        @Override
        public int compare(TravelManager.TravelPoint e1, TravelManager.TravelPoint e2) {

          if(e1.getmDate().compareTo(e2.getmDate()) == 0)
              return  e2.getmTime().compareToIgnoreCase(e1.getmTime());

          return  e2.getmDate().compareTo(e1.getmDate());

        }
    }

    /**
     * Oldest first, the reverse of DateUpComp: dates compared first to second, then times for
     * equal dates.
     */
    public static class DateDownComp implements Comparator<TravelManager.TravelPoint> {

        @Override
        public int compare(TravelManager.TravelPoint e1, TravelManager.TravelPoint e2) {

            if(e2.getmDate().compareTo(e1.getmDate()) == 0)
                return  e1.getmTime().compareToIgnoreCase(e2.getmTime());

            return  e1.getmDate().compareTo(e2.getmDate());

        }
    }

    // Higher point types first; equal types are ordered by name
    public static class TypeComp implements Comparator<TravelManager.TravelPoint> {

        @Override
        public int compare(TravelManager.TravelPoint e1, TravelManager.TravelPoint e2) {

            if(Integer.valueOf(e1.getPointType()).compareTo(Integer.valueOf(e2.getPointType())) == 0)
                return  e1.getNamePoint().compareToIgnoreCase(e2.getNamePoint());

            if(Integer.valueOf(e1.getPointType()).compareTo(Integer.valueOf(e2.getPointType())) == 1)
                return -1;

            return 1;

        }
    }

    /**
     * A to Z by name, ignoring case, so "abc" and "ABC" tie.
     */
    public static class NameUpComp implements Comparator<TravelManager.TravelPoint> {

        @Override
        public int compare(TravelManager.TravelPoint e1, TravelManager.TravelPoint e2) {
            return e1.getNamePoint().compareToIgnoreCase(e2.getNamePoint());

        }
    }

    /**
     * Z to A by name, ignoring case.
     */
    public static class NameDownComp implements Comparator<TravelManager.TravelPoint> {

        @Override
        public int compare(TravelManager.TravelPoint e1, TravelManager.TravelPoint e2) {
            return  e2.getNamePoint().compareToIgnoreCase(e1.getNamePoint());

        }
    }

    /**
     * Result of the last openInstagramDialog call, read by instagramLauncher when the Instagram
     * step returns; null until a post has been made.
     */
    private SocialsApi.FacebookData data;

    /**
     * After the Instagram step, a Facebook link among the selected links leads to recording the
     * Instagram publish with -1 and then opening the Facebook dialog. Otherwise the record is
     * written when a post exists, and the post worker is removed when the selected links do not
     * need it.
     */
    private  ActivityResultLauncher<Intent> instagramLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if(data != null) {

                    Object facebookLink = data.selectedLinks != null ? SocialsApi.getFacebookLink(data.selectedLinks) : null;
                    if (facebookLink != null) {
                        Logger.v(Tag, "Start facebook dialog.", false);

                        SocialsApi.writeToPublishDb(requireActivity(), data.postPhoto, SocialsApi.getInstagramLink(data.selectedLinks), -1,  () ->
                                SocialsApi.openFacebookDialog(requireActivity(), data.postPhoto, data.selectedLinks, data.needFinish)

                        );



                    } else {
                        if(data.postPhoto != null) {
                            SocialsApi.writeToPublishDb(requireActivity(), data.postPhoto, SocialsApi.getInstagramLink(data.selectedLinks), -1, () -> {

                                if (!SocialsApi.isNeedWorkerRun((ArrayList) data.selectedLinks))
                                    SocialsApi.deletePostWorker(requireActivity());
                            });
                        }
                    }
                }

            });
}
