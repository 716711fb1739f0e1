/*
 * Shows a list of social links as cards. Each card gets a title and icon chosen by the link's
 * social id, owner text, a count of queued posts and an enable switch. Binding depends on three
 * flags: onlyShow hides the popup menu and counts queued posts for one travel and point,
 * selectedMode swaps the switch for single-row selection, and disabled forces every switch off.
 * The adapter keeps the caller's list by reference, and both search and delete change it in place.
 * Callers set postData, travelId and pointId before binding, because the queue counts read them.
 */
package com.app.LiveGPSTracker.app.socials;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.socials.linkclasses.Social;
import com.app.LiveGPSTracker.app.socials.linkclasses.SocialLink;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lib.customtools.CustomTools;

import java.util.ArrayList;
import java.util.List;

public class SocialLinksAdapter extends RecyclerView.Adapter<SocialLinksAdapter.SocialViewHolder> {

    /**
     * Looks up the views of one social_link_item card once, so binding only reads these fields.
     */
    public static class SocialViewHolder extends RecyclerView.ViewHolder {

        private final CardView cardView;
        private final TextView title;
        private final TextView owner;
        private final TextView queue;
        private final ImageView icon;
        private final ImageView moreButton;
        private final SwitchCompat enableSwitch;

        public SocialViewHolder(View socialLinkViewHolder) {
            super(socialLinkViewHolder);
            cardView = socialLinkViewHolder.findViewById(R.id.card_view);
            title = socialLinkViewHolder.findViewById(R.id.title);
            owner = socialLinkViewHolder.findViewById(R.id.owner);
            queue = socialLinkViewHolder.findViewById(R.id.queue_text);
            icon = socialLinkViewHolder.findViewById(R.id.icon);
            moreButton = socialLinkViewHolder.findViewById(R.id.more_button);
            enableSwitch = socialLinkViewHolder.findViewById(R.id.on_off_button);
        }
    }

    /**
     * -1 means no row is selected; it is only read in selected mode, to pick the highlight colour.
     */
    private int selectedPosition = -1;
    private final String Tag = getClass().getName();
    private final Activity context;
    private final ArrayList<SocialLink> socialLinks;
    private OnCheckedChangeListener checkedChangeListener;
    private OnPopupItemClickListener popupItemClickListener;
    private OnItemClickListener listener;

    /**
     * Null until setPostData is called, and passed as is to the SocialsApi queue counters on every
     * bind.
     */
    private List<SocialsApi.PostPhoto> postData;

    /**
     * Can only be set through the three-argument constructor, so it stays fixed for the adapter's
     * life.
     */
    private boolean onlyShow = false;

    private boolean selectedMode = false;

    /**
     * Changed by disablePublishLinks and enablePublishLinks; it turns every switch off on screen
     * but leaves each link's stored enabled flag untouched.
     */
    private boolean disabled = false;
    private int travelId = 0;
    private int pointId = 0;

    public SocialLinksAdapter(Activity context, ArrayList<SocialLink> socialLinks) {
        this.context = context;
        this.socialLinks = socialLinks;
    }

    public SocialLinksAdapter(Activity context, ArrayList<SocialLink> socialLinks, boolean onlyShow) {
        this.context = context;
        this.socialLinks = socialLinks;
        this.onlyShow = onlyShow;
    }

    /**
     * Clears and refills the same list object the constructor received, so the caller's list
     * changes too. Passing getItems() here would clear the source before copying it, leaving the
     * list empty.
     */
    public void search(ArrayList<SocialLink> _socialLinks) {
        socialLinks.clear();
        socialLinks.addAll(_socialLinks);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SocialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_link_item, parent, false);
        return new SocialViewHolder(v);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(SocialViewHolder holder, final int position) {
        // Only social ids 1 to 4 set the title, icon and owner text; any other id leaves those
        // views unchanged.
        SocialLink socialLink = socialLinks.get(position);

        if (socialLink.getSocialId() == 2) {
            holder.title.setText(R.string.vkontakte);
            // The remote avatar is used only when the network check passes and the image URL is
            // non-null and non-empty; otherwise the bundled drawable is shown. The image is not
            // written to Glide's disk cache.
            if (CustomTools.haveNetworkConnection(context, Tag)) {
                if (socialLink.getImageLink() != null && !socialLink.getImageLink().isEmpty()) {
                    Glide.with(context)
                            .load(socialLink.getImageLink())
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.icon);
                } else holder.icon.setImageResource(R.drawable.vk);
            } else holder.icon.setImageResource(R.drawable.vk);
            holder.owner.setText(socialLink.getOwnerName());
        }

        if (socialLink.getSocialId() == 1) {
            String fullName = context.getString(R.string.telegram) + " (";
            // Builds "<telegram> (<bot>)", falling back to the default bot name string when the
            // link's bot name is empty.
            fullName += socialLink.getBotName().isEmpty() ? context.getString(R.string.telegram_bot_api_name) : socialLink.getBotName();
            fullName += ")";

            holder.title.setText(fullName);
            holder.icon.setImageResource(R.drawable.telegram);

            String tgOwnerInfo;
            // A non-zero owner id is shown instead of the owner name, and a non-empty description
            // is appended on its own line.
            if (socialLink.getOwnerId() != 0) tgOwnerInfo = String.valueOf(socialLink.getOwnerId());
            else tgOwnerInfo = socialLink.getOwnerName();

            if (!socialLink.getDescription().isEmpty())
                tgOwnerInfo += "\n" + socialLink.getDescription();

            holder.owner.setText(tgOwnerInfo);
        }

        if (socialLink.getSocialId() == 3) {
            holder.title.setText(R.string.facebook);
            if (CustomTools.haveNetworkConnection(context, Tag)) {
                if (socialLink.getImageLink() != null && !socialLink.getImageLink().isEmpty()) {
                    Glide.with(context)
                            .load(socialLink.getImageLink())
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.icon);
                } else holder.icon.setImageResource(R.drawable.facebook);
            } else holder.icon.setImageResource(R.drawable.facebook);
            holder.owner.setText(socialLink.getOwnerName());
        }

        // Instagram always uses the bundled icon, with no network load.
        if (socialLink.getSocialId() == 4) {
            holder.title.setText(R.string.instagram);
            holder.icon.setImageResource(R.drawable.instagram);
            holder.owner.setText(socialLink.getOwnerName());
        }

        // Computed once per bind; the popup lambda captures it, so the extra menu item reflects
        // the count at bind time.
        int queueSize;

        // Cleared first so the setChecked calls below don't fire a listener left by an earlier
        // bind of this recycled holder.
        holder.enableSwitch.setOnCheckedChangeListener(null);
        if (disabled) {
            holder.enableSwitch.setEnabled(false);
            holder.enableSwitch.setChecked(false);
            holder.cardView.setForeground(null);
        } else {
            holder.enableSwitch.setEnabled(true);
            holder.enableSwitch.setChecked(socialLink.isEnabled());
        }

        // In onlyShow mode only posts for the set travel and point are counted; otherwise all
        // queued posts for the link are counted.
        if (onlyShow) queueSize = SocialsApi.getQueueSizeForPoint(postData, socialLink, travelId, pointId);
        else queueSize = SocialsApi.getQueueSizeForSocialLink(postData, socialLink);

        if (onlyShow) {
            holder.moreButton.setVisibility(View.GONE);
            // With the menu hidden, the switch is pinned to the parent's right edge;
            // ALIGN_PARENT_RIGHT is a boolean rule that any non-zero value turns on.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.enableSwitch.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.scl_layout);
            holder.enableSwitch.setLayoutParams(lp);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setOnClickListener(v -> {
                Context wrapper = new ContextThemeWrapper(context, R.style.MyPopupMenu);
                PopupMenu popupMenu = new PopupMenu(wrapper, holder.moreButton);
                // Menu item id 1 appears only when posts are queued; id 0 (delete) is always
                // added.
                if (queueSize > 0) popupMenu.getMenu().add(0, 1, 0, context.getString(R.string.no_sent_publish));
                popupMenu.getMenu().add(0, 0, 0, context.getString(R.string.delete));

                popupMenu.setOnMenuItemClickListener(item -> {

                    if (item.getItemId() == 0) {
                        // Deletion needs a confirming "yes". It then removes the row at the bound
                        // position and rebinds every row, so the other rows' captured positions
                        // are refreshed. After that it reports (0, position).
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.warning_title)
                                .setMessage(R.string.social_link_remove_message)
                                .setPositiveButton(R.string.yes, (dialog, which) -> {
                                    socialLinks.remove(position);
                                    notifyDataSetChanged();
                                    if (popupItemClickListener != null)
                                        popupItemClickListener.onClick(item.getItemId(), position);
                                })
                                .setNegativeButton(R.string.no, null)
                                .show();
                    }
                    // Item 1 changes nothing locally and is only forwarded to the popup listener.
                    if (item.getItemId() == 1) {
                        if (popupItemClickListener != null)
                            popupItemClickListener.onClick(item.getItemId(), position);
                    }

                    // Returning true marks the menu click as handled.
                    return true;
                });
                popupMenu.show();
            });
        }

        if (!selectedMode) {

            // In normal mode a card tap flips the switch, which runs the switch listener below;
            // nothing happens while disabled.
            holder.cardView.setOnClickListener(v -> {
                if (!disabled) holder.enableSwitch.setChecked(!holder.enableSwitch.isChecked());
            });

            // Suppose Facebook link A is enabled and the user turns on Facebook link B. The loop
            // finds A, and setChecked(false) re-enters this listener with isChecked false. That
            // inner call clears B's flag and reports (position, false), then the outer call
            // returns without reporting true. Instagram (id 4) follows the same path.
            holder.enableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Only one Facebook link and one Instagram link may be enabled at a time
                boolean conflict = false;
                if (isChecked && socialLink.getSocialId() == 3) {
                    for (SocialLink link : socialLinks) {
                        if (link.getSocialId() == 3 && link.isEnabled() && !link.equals(socialLink)) {
                            socialLink.setEnabled(false);
                            holder.enableSwitch.setChecked(false);
                            CustomTools.ShowToast(context, context.getString(R.string.add_social_fb_error));
                            conflict = true;
                            break;
                        }
                    }
                } else if (isChecked && socialLink.getSocialId() == 4) {
                    for (SocialLink link : socialLinks) {
                        if (link.getSocialId() == 4 && link.isEnabled() && !link.equals(socialLink)) {
                            socialLink.setEnabled(false);
                            holder.enableSwitch.setChecked(false);
                            CustomTools.ShowToast(context, context.getString(R.string.add_social_fb_error));
                            conflict = true;
                            break;
                        }
                    }
                }
                if (conflict) return;
                // The stored flag is set before notifying, so a listener calling getSelectedLinks
                // already sees the new state.
                socialLink.setEnabled(isChecked);
                if (checkedChangeListener != null) checkedChangeListener.onChecked(position, isChecked);
            });
        } else {
            // In selected mode the switch and title are hidden, and a tap moves the selection.
            // Rebinding every row moves the highlight to the tapped card.
            holder.enableSwitch.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.cardView.setOnClickListener(v -> {
                selectedPosition = position;
                if (listener != null) listener.onClick(position);
                notifyDataSetChanged();
            });
            // Only the row matching selectedPosition gets the highlight colour; every other row
            // gets the default card colour, which resets recycled holders.
            if(selectedPosition != -1 && position == selectedPosition)
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorNavigationSemi));
            else
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorScreenSubCard));

        }
        // Runs in every mode, after the switch and menu setup.
        showPostQueueText(holder, queueSize);
    }

    /**
     * Shows "<post_queue> N" for a count above zero and hides the label otherwise.
     */
    private void showPostQueueText(SocialViewHolder holder, int queueSize) {
        if (queueSize > 0) {
            holder.queue.setVisibility(View.VISIBLE);
            holder.queue.setText(context.getString(R.string.post_queue) + " " + queueSize);
        } else holder.queue.setVisibility(View.GONE);
    }

    /**
     * Rebinds every row so all switches show off and cannot be used; the links' stored flags are
     * kept.
     */
    public void disablePublishLinks() {
        disabled = true;
        notifyDataSetChanged();
    }

    /**
     * Rebinds so each switch shows its link's stored enabled flag again.
     */
    public void enablePublishLinks() {
        disabled = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return socialLinks != null ? socialLinks.size() : 0;
    }

    /**
     * Returns null for a negative or too-large position, or a null list, rather than throwing.
     */
    public Social getItem(int position) {

        if (position >= 0 && socialLinks != null && position < socialLinks.size())
            return socialLinks.get(position);

        return null;
    }

    /**
     * Returns a new list of the links whose stored flag is enabled, in display order, or an empty
     * list. Because disabled mode does not clear the flags, those links are still returned while
     * switches appear off.
     */
    public ArrayList<SocialLink> getSelectedLinks(){
        ArrayList<SocialLink> links = new ArrayList<>();
        if(socialLinks != null){
            for (SocialLink link: socialLinks) {
                if(link.isEnabled())
                    links.add(link);
            }
        }
        return links;
    }

    /**
     * Returns the live backing list, so changing it changes what the adapter shows on its next
     * refresh.
     */
    public ArrayList<SocialLink> getItems(){
        return socialLinks;
    }

    public List<SocialsApi.PostPhoto> getPostData() {
        return postData;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does not refresh; the new point id is used on the next bind in onlyShow mode.
     */
    public void setPointId(int pointId) {
        this.pointId = pointId;
    }

    public void setPopupItemClickListener(OnPopupItemClickListener popupItemClickListener) {
        this.popupItemClickListener = popupItemClickListener;
    }

    /**
     * Does not refresh; queue counts change only when rows are rebound.
     */
    public void setPostData(List<SocialsApi.PostPhoto> postData) {
        this.postData = postData;
    }

    /**
     * Read during binding, so rows already on screen keep their old mode until they are rebound.
     */
    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
    }

    /**
     * Does not refresh; the highlight moves on the next bind.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Does not refresh; used with pointId for onlyShow queue counts.
     */
    public void setTravelId(int travelId) {
        this.travelId = travelId;
    }

    /**
     * Receives the bound position and the new switch state after the link's stored flag has been
     * updated.
     */
    public interface OnCheckedChangeListener {
        void onChecked(int position, boolean checked);
    }

    /**
     * Receives menu item id 0 after a confirmed delete, or 1 for the queued-posts item, with the
     * bound position.
     */
    public interface OnPopupItemClickListener {
        void onClick(int itemId, int position);
    }

    /**
     * Called only in selected mode, after selectedPosition has been set to the tapped row.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
