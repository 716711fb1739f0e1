/*
 * Backs a RecyclerView list of travels that can be filtered by name, with one travel highlighted
 * as selected by its id. The constructor copies the given list into the shown list and keeps the
 * given list itself as the full source that search and invalidate refill from. Each bind colours a
 * row from the travel's state, a status looked up in a site-id map, and whether the GPS service is
 * running. Row clicks and play/stop taps are handed to listeners set by the caller.
 */
package com.app.LiveGPSTracker.app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.ServiceManagerImpl;
import com.app.LiveGPSTracker.app.TravelManager;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class TravelMenuAdapter extends RecyclerView.Adapter<TravelMenuAdapter.TravelMenuViewHolder> {

    /**
     * View types chosen by getItemViewType from the sign of a travel's id; both inflate the same
     * layout.
     */
    private final static int ITEM_HOLDER = 1;
    private final static int GROUP_HOLDER = 2;

    /**
     * Values passed to OnButtonClickListener.OnClick to tell the play tap from the stop tap.
     */
    public final static int PLAY = 0;
    public final static int STOP = 1;

    private OnItemClickListener listener;
    private OnButtonClickListener buttonClickListener;

    /**
     * Id of the selected travel, not its position; 0 means none chosen yet, and onBindViewHolder
     * then picks the first shown travel.
     */
    private int selected = 0;
    private SharedPreferences preferences;
    /**
     * Rows currently shown, a filtered subset of allTravels; getItemCount, binding and row clicks
     * all index this list.
     */
    private ArrayList<TravelManager.Travel> travels;
    private ArrayList<TravelManager.Travel> allTravels;
    private RecyclerView recyclerView;
    /**
     * Upload status per travel, keyed by site id as a string with the status number as a string;
     * an empty map leaves every row at status 0.
     */
    private HashMap<String, String> map = new HashMap<>();
    private Context context;

    public TravelMenuAdapter(Context context, ArrayList<TravelManager.Travel> travels, RecyclerView recyclerView) {
        this.context = context;
        this.travels = travels;
        this.recyclerView = recyclerView;
        // The shown list is a separate copy so search can clear and refill it without touching
        // allTravels, which keeps the caller's list reference.
        this.travels = new ArrayList<>();
        this.travels.addAll(travels);
        this.allTravels = travels;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Preselects the first travel so a row is highlighted before any setSelection call.
        if (travels != null && travels.size() != 0) selected = travels.get(0).getId();
    }

    /**
     * Selects by position in the shown list. An empty shown list is first refilled from
     * allTravels, and a position past the end falls back to the first row, e.g. position 7 with 3
     * rows selects row 0. If both lists are empty nothing changes and no redraw is requested.
     */
    public void setSelection(int position) {
        if (this.travels.size() == 0)
            this.travels.addAll(allTravels);
        if (this.travels.size() != 0) {
            if (position < this.travels.size())
                selected = this.travels.get(position).getId();
            else
                selected = this.travels.get(0).getId();
            Logger.v("TravelMenuAdapter", "Set current travel id: " + selected, false);
            notifyDataSetChanged();
        }
    }

    /**
     * Nonzero ids are stored as given without checking that such a travel is listed; an id of 0 is
     * treated as position 0, selecting the first shown travel.
     */
    public void setSelectionId(int id) {
        if (id != 0) {
            selected = id;
            Logger.v("TravelMenuAdapter", "Set current travel id: " + selected, false);
            notifyDataSetChanged();
        } else {
            setSelection(id);
        }
    }

    /**
     * Matching is case-insensitive substring on the trimmed text, so "  rome " matches "Trip to
     * Rome". Blank or whitespace-only text shows every travel again.
     */
    public void search(String text) {
        if (text.trim().length() == 0) {
            travels.clear();
            travels.addAll(allTravels);
            notifyDataSetChanged();
        } else {
            travels.clear();
            for (TravelManager.Travel travel : allTravels) {
                if (travel.getTravelName().toLowerCase().contains(text.trim().toLowerCase())) {
                    travels.add(travel);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Drops any search filter by refilling the shown list from allTravels and redrawing.
     */
    public void invalidate() {
        travels.clear();
        travels.addAll(allTravels);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TravelMenuAdapter.TravelMenuViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        TravelMenuAdapter.TravelMenuViewHolder pvh = null;
        // Every branch inflates travel_menu_item, so the view type only affects binding, not
        // layout.
        switch (i) {
            case ITEM_HOLDER:
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.travel_menu_item, viewGroup, false);
                pvh = new TravelMenuAdapter.TravelMenuViewHolder(v);
                break;

            case GROUP_HOLDER:
                View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.travel_menu_item, viewGroup, false);
                pvh = new TravelMenuAdapter.TravelMenuViewHolder(v1);
                break;

            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.travel_menu_item, viewGroup, false);
                pvh = new TravelMenuAdapter.TravelMenuViewHolder(v);
        }
        return pvh;
    }

    @Override
    public void onBindViewHolder(@NonNull TravelMenuAdapter.TravelMenuViewHolder travelMenuViewHolder, final int position) {
        // Lazily picks the first shown travel when nothing is selected; this needs at least one
        // row, which holds whenever a bind is requested.
        if (selected == 0) {
            selected = travels.get(0).getId();
        }

        // Group rows (negative id) are left unbound.
        if (getItemViewType(position) != GROUP_HOLDER) {
            int status = 0;
            // Integer.valueOf(null) throws NumberFormatException, so a site id missing from the
            // map also ends as status 0 through the catch below.
            if (map.size() != 0) {
                try {
                    status = Integer.valueOf(map.get(String.valueOf(travels.get(position).getSiteId())));
                } catch (NumberFormatException e){
                    e.printStackTrace();
                    status = 0;
                }
            }

            travelMenuViewHolder.caption.setText(travels.get(position).getTravelName());
            // Builds the state suffix. A current open trip gives "\n<current>, <opened>" with the
            // second word lowercased; any other trip gives "\n<Closed>" or "\n<Opened>", where
            // getActive() == 1 means closed.
            String closedText = "";
            if (travels.get(position).getIsCurrent() == TravelManager.TRIP_CURRENT)
                closedText = "\n" + context.getString(R.string.travel_current_text);

            if (closedText.isEmpty()) {
                closedText += "\n" + ((travels.get(position).getActive() == 1) ? context.getString(R.string.travel_closed_text) : context.getString(R.string.travel_opened_text));
            } else {
                closedText += ", " + ((travels.get(position).getActive() == 1) ? context.getString(R.string.travel_closed_text).toLowerCase() : context.getString(R.string.travel_opened_text).toLowerCase());
            }

            // Shows the not-sent notice for travels flagged as not sending, with a negative site
            // id, or with status 3; the same test recolours the row yellow further down.
            if (travels.get(position).isNoSendData() || (travels.get(position).getSiteId() < 0) || status == 3) {
                travelMenuViewHolder.data.setText(context.getString(R.string.travel_nosend_text));
                travelMenuViewHolder.data.setVisibility(View.VISIBLE);
            } else {
                travelMenuViewHolder.data.setVisibility(View.GONE);
            }

            // The created value goes to getNormalDate as is, but is multiplied by 1000L for
            // getTime, so getTime receives it as milliseconds; the long literal keeps the product
            // from overflowing int.
            travelMenuViewHolder.created.setText(context.getString(R.string.created) + " " + TravelManager.getNormalDate(travels.get(position).getCreated())
                    + " " + TravelManager.getTime(travels.get(position).getCreated() * 1000L)
                    + closedText);

            // The selected row gets a stronger tint of the same grey as the other rows.
            if (travels.get(position).getId() == selected)
                travelMenuViewHolder.cv.setBackgroundColor(Color.parseColor("#44868686"));
            else
                travelMenuViewHolder.cv.setBackgroundColor(Color.parseColor("#11868686"));
            // The play/stop controls appear only on the current trip when it is still open and is
            // not the selected row.
            if (travels.get(position).getIsCurrent() == TravelManager.TRIP_CURRENT && travels.get(position).getId() != selected && travels.get(position).getActive() != 1)
                travelMenuViewHolder.playLayout.setVisibility(View.VISIBLE);
            else
                travelMenuViewHolder.playLayout.setVisibility(View.GONE);

            // Button states follow the live service state on each bind: while the GPS service
            // runs, play is greyed and stop is white, and the reverse when it is stopped.
            if (ServiceManagerImpl.isServiceRunning(context, "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
                travelMenuViewHolder.playButton.setEnabled(false);
                travelMenuViewHolder.stopButton.setEnabled(true);
                travelMenuViewHolder.playButton.setColorFilter(Color.parseColor("#868686"));
                travelMenuViewHolder.stopButton.setColorFilter(Color.parseColor("#FFFFFF"));
            } else {
                travelMenuViewHolder.playButton.setEnabled(true);
                travelMenuViewHolder.stopButton.setEnabled(false);
                travelMenuViewHolder.stopButton.setColorFilter(Color.parseColor("#868686"));
                travelMenuViewHolder.playButton.setColorFilter(Color.parseColor("#FFFFFF"));
            }

            // The colour blocks that follow run in order and each later match overrides the
            // earlier ones: no-data grey or primary, then green for the current trip, yellow for
            // not-sent, error colour for status 2, 4, 5 or 6, and finally the site-id 5 icon. For
            // example a current trip with status 4 ends with the error icon and error colour, not
            // green.
            if (!travels.get(position).isDataPresent() && travels.get(position).getIsCurrent() != TravelManager.TRIP_CURRENT) {
                travelMenuViewHolder.icon.setImageResource(R.drawable.ic_nodata);
                travelMenuViewHolder.caption.setTextColor(context.getResources().getColor(R.color.colorNavigation));
                travelMenuViewHolder.created.setTextColor(context.getResources().getColor(R.color.colorNavigation));
                travelMenuViewHolder.data.setTextColor(context.getResources().getColor(R.color.colorNavigation));
                travelMenuViewHolder.icon.setColorFilter(context.getResources().getColor(R.color.colorNavigation));

            } else {
                travelMenuViewHolder.icon.setImageResource(R.drawable.ic_menu_travel);
                travelMenuViewHolder.icon.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                travelMenuViewHolder.caption.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                travelMenuViewHolder.created.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                travelMenuViewHolder.data.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
            if (travels.get(position).getIsCurrent() == TravelManager.TRIP_CURRENT) {
                travelMenuViewHolder.icon.setColorFilter(ContextCompat.getColor(context, R.color.colorGreen), PorterDuff.Mode.SRC_IN);
                travelMenuViewHolder.caption.setTextColor(context.getResources().getColor(R.color.colorGreen));
                travelMenuViewHolder.created.setTextColor(context.getResources().getColor(R.color.colorGreen));
                travelMenuViewHolder.data.setTextColor(context.getResources().getColor(R.color.colorGreen));
                travelMenuViewHolder.icon.setColorFilter(context.getResources().getColor(R.color.colorGreen));
            }

            // Yellow also replaces the icon, so a not-sent current trip shows the error icon
            // instead of the green travel icon.
            if (travels.get(position).isNoSendData() || (travels.get(position).getSiteId() < 0) || status == 3) {
                    travelMenuViewHolder.icon.setImageResource(R.drawable.ic_error);
                    travelMenuViewHolder.icon.setColorFilter(ContextCompat.getColor(context, R.color.colorYellow), PorterDuff.Mode.SRC_IN);
                    travelMenuViewHolder.caption.setTextColor(context.getResources().getColor(R.color.colorYellow));
                    travelMenuViewHolder.created.setTextColor(context.getResources().getColor(R.color.colorYellow));
                    travelMenuViewHolder.data.setTextColor(context.getResources().getColor(R.color.colorYellow));
                    travelMenuViewHolder.icon.setColorFilter(context.getResources().getColor(R.color.colorYellow));
            }

            if (status == 2 || status == 4 || status == 5 || status == 6) {
                travelMenuViewHolder.icon.setImageResource(R.drawable.ic_error);
                travelMenuViewHolder.caption.setTextColor(context.getResources().getColor(R.color.colorError));
                travelMenuViewHolder.created.setTextColor(context.getResources().getColor(R.color.colorError));
                travelMenuViewHolder.data.setTextColor(context.getResources().getColor(R.color.colorError));
                travelMenuViewHolder.icon.setColorFilter(context.getResources().getColor(R.color.colorError));
            }

            // Only the icon differs from the status-based error block above; the colours are the
            // same.
            if (travels.get(position).getSiteId() == 5) {
                travelMenuViewHolder.icon.setImageResource(R.drawable.ic_do_not_on_server);
                travelMenuViewHolder.caption.setTextColor(context.getResources().getColor(R.color.colorError));
                travelMenuViewHolder.created.setTextColor(context.getResources().getColor(R.color.colorError));
                travelMenuViewHolder.data.setTextColor(context.getResources().getColor(R.color.colorError));
                travelMenuViewHolder.icon.setColorFilter(context.getResources().getColor(R.color.colorError));
            }

        }
    }

    @Override
    public int getItemCount() {
        return travels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A negative id marks a group row; zero and positive ids are ordinary travel rows.
        if (travels.get(position).getId() >= 0) {
            return ITEM_HOLDER;
        } else {
            return GROUP_HOLDER;
        }
    }

    public class TravelMenuViewHolder extends RecyclerView.ViewHolder {

        private TextView caption;
        private TextView created;
        private TextView data;
        private ImageView icon;
        private RelativeLayout playLayout;
        private ImageView playButton;
        private ImageView stopButton;
        private RelativeLayout cv;

        public TravelMenuViewHolder(View v) {
            super(v);

            caption = v.findViewById(R.id.caption);
            created = v.findViewById(R.id.created);
            data = v.findViewById(R.id.data);
            icon = v.findViewById(R.id.icon);
            playLayout = v.findViewById(R.id.play_layout);
            playButton = v.findViewById(R.id.play);
            stopButton = v.findViewById(R.id.stop);
            cv = v.findViewById(R.id.item_layout);

            // getAdapterPosition is NO_POSITION while the row is being removed or rebound, so the
            // click is ignored then. Otherwise the travel comes from the shown list, matching what
            // the user sees under a filter.
            cv.setOnClickListener(v1 -> {
                if (listener != null) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                        listener.OnClick(travels.get(position), position);
                }
            });

            // After play is reported, play is greyed at once, and stop is enabled only after 3000
            // ms on a Handler bound to the calling (UI) thread's looper. This gives the service
            // time to start before it can be stopped.
            playButton.setOnClickListener(view -> {
                if (buttonClickListener != null) {
                    buttonClickListener.OnClick(PLAY);
                    playButton.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopButton.setEnabled(true);
                            stopButton.setColorFilter(Color.parseColor("#FFFFFF"));
                        }
                    }, 3000);
                    playButton.setColorFilter(Color.parseColor("#868686"));
                }
            });

            stopButton.setOnClickListener(view -> {
                // Stop reacts only while the GPS service is running. Play is re-enabled 1000 ms
                // later, and stop is greyed immediately.
                if (buttonClickListener != null && ServiceManagerImpl.isServiceRunning(context, "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
                    buttonClickListener.OnClick(STOP);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                            playButton.setColorFilter(Color.parseColor("#FFFFFF"));
                        }
                    }, 1000);
                    stopButton.setEnabled(false);
                    stopButton.setColorFilter(Color.parseColor("#868686"));
                }
            });
        }
    }

    /**
     * Returns the selected travel's id, not its position in the list.
     */
    public int getSelectedItem() {
        return selected;
    }

    public void setButtonClickListener(OnButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * Replaces the status map without redrawing; call notifyDataSetChanged afterwards for rows
     * already on screen to show the new statuses.
     */
    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }

    /**
     * Returns the live map instance, so changes made to it are seen by later binds.
     */
    public HashMap<String, String> getMap() {
        return map;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Interface allows to receive information about the selected travel in the list
     */
    public interface OnItemClickListener {

        /**
         * Method for processing, is received when the item is clicked
         *
         * @param travel the selected travel
         * @param position location of the selected item in the list
         */
        void OnClick(TravelManager.Travel travel, int position);
    }

    /**
     * Interface allows to receive clicks on the play and stop buttons
     */
    public interface OnButtonClickListener {

        /**
         * Method for processing, is received when a button is clicked
         *
         * @param button PLAY or STOP
         */
        void OnClick(int button);
    }
}
