/*
 * Collects export settings for one travel (file name, target folder, format, UTC mode, waypoint
 * option and a set of days) and passes them to ExportService as intent extras. Days are zero-based
 * indexes in selectedDays. The day-picker sheet's adapter edits that set in place, and it is saved
 * as JSON across recreation. Progress comes back through the application's export-progress
 * LiveData, which showProgressDialog observes to show, update, complete or dismiss a bottom sheet.
 * The folder is picked in FileActivity and returned through onActivityResult.
 */
package com.app.LiveGPSTracker.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.filemanager.FileActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ExportActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognise the folder picker's result.
     */
    private static final int CHOOSE_FOLDER_REQUEST = 5000;
    private final String Tag = getClass().getName();
    private TextInputEditText fileText, dirText,dayText;
    private MaterialAutoCompleteTextView typeSpinner,utcSpinner;
    private Toolbar toolbar;
    private Button exportBtn;
    private MaterialCheckBox exportWayPointsCheck;
    private TravelManager travelManager;
    private TextInputLayout fLayout, dLayout, dayLayout;
    private String[] types,utcModes;
    /**
     * Travel id from the launching intent; it sets the default file name and, through
     * getChildCodeById, the number of days.
     */
    private int id = 0;
    private String name = "";
    /**
     * Shares its reference with DaysAdapter, so toggles in the sheet change this set at once. It
     * holds positions in the day list, not day numbers.
     */
    private Set<Integer> selectedDays = new HashSet<>();
    /**
     * Snapshot taken when the day sheet opens, so cancelling the sheet can restore it.
     */
    private Set<Integer> tempselected = new HashSet<>();

    @SuppressWarnings("AccessStaticViaInstance")
    @Override
    protected void attachBaseContext(Context newBase) {
        Logger.v(Tag, "OnAttach",false);
        // The base context is wrapped with the app locale before super, so resources load in that
        // language; SplitCompat then makes installed split modules available to this activity.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Commons.initLocale(this);

        setContentView(R.layout.export_activity_layout);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> finish());

        typeSpinner = findViewById(R.id.type_spinner);
        utcSpinner = findViewById(R.id.utc_type_spinner);

        fileText = findViewById(R.id.name_edit);
        dirText = findViewById(R.id.dir_text);
        dayText = findViewById(R.id.day_text);
        fLayout = findViewById(R.id.name_layout);
        dLayout = findViewById(R.id.dir_layout);
        dayLayout = findViewById(R.id.day_layout);

        exportBtn = findViewById(R.id.export_button);

        exportWayPointsCheck = findViewById(R.id.way_point_export_check);

        // Day index 0 is selected by default; restored state below replaces the whole set.
        selectedDays.add(0);

        dirText.setOnClickListener(view -> dirDlg());

        types = getResources().getStringArray(R.array.exprot_format);
        utcModes = getResources().getStringArray(R.array.utc_zone_export_mode);

        // The launching intent must carry extras with "id", or getExtras() returns null and this
        // throws.
        id = getIntent().getExtras().getInt("id");
        name = getIntent().getExtras().getString("name");

        typeSpinner.setSimpleItems(types);
        // Passing false sets the text without filtering the dropdown; the first entry is the
        // default choice.
        typeSpinner.setText(types[0],false);

        utcSpinner.setSimpleItems(utcModes);
        utcSpinner.setText(utcModes[0],false);

        travelManager = App_Application.getInstance().getTravelManager();

        if (savedInstanceState != null) {
            fileText.setText(savedInstanceState.getString("name"));
            dirText.setText(savedInstanceState.getString("dir"));
            // This replaces the set object; selectDays builds a new adapter each time, so the
            // adapter still gets the current set.
            selectedDays = new Gson().fromJson(savedInstanceState.getString("selected"), new TypeToken<HashSet<Integer>>() {}.getType());
            typeSpinner.setSelection(savedInstanceState.getInt("spin"));
        } else {

            // Default name built from the id, e.g. id 7 gives "travel_7".
            fileText.setText("travel_" + id);
            dirText.setText(travelManager.getTravelPath(id));
        }

        // Only indexes below the day count are counted, so stale entries are ignored: selected {0,
        // 5} with 3 days shows 1.
        int selecteds = 0;
        for (int k = 0; k < travelManager.getChildCodeById(id); k++) {
            if (selectedDays.contains(k)) selecteds++;
        }

        dayText.setText(getString(R.string.days_select_text) + " " + selecteds);

        dayText.setOnClickListener(view -> selectDays());

        fileText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the "required" error set by the export button.
                fLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Done hides the keyboard and drops focus; returning true consumes the action, and other
        // actions fall through.
        fileText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Commons.hideKeyboard(ExportActivity.this);
                fileText.clearFocus();
                return true;
            }
            return false;
        });

        // Format positions 1 and 2 force waypoint export off and lock the box. Other positions
        // unlock it but leave it unchecked.
        typeSpinner.setOnItemClickListener((parent, view, position, id) -> {
            if(position == 1 || position == 2){
                exportWayPointsCheck.setChecked(false);
                exportWayPointsCheck.setEnabled(false);
            }else {
                exportWayPointsCheck.setEnabled(true);
            }
            findViewById(R.id.type_layout).clearFocus();
        });

        utcSpinner.setOnItemClickListener((parent, view, position, id) -> {
            findViewById(R.id.utc_type_layout).clearFocus();
        });

        // Export needs a non-blank file name and at least one selected index within the current
        // day count.
        exportBtn.setOnClickListener(view -> {
            if (fileText.getText().toString().trim().isEmpty()) {
                fLayout.setError(getString(R.string.field_required));
                fileText.requestFocus();
                return;
            }
            boolean okay = false;
            for (int k = 0; k < travelManager.getChildCodeById(id); k++) {
                if (selectedDays.contains(k)) {
                    okay = true;
                }
            }

            if (!okay) {
                dayLayout.setError(getString(R.string.noselectedday_caption));
                return;
            }

            // A click while the service is already running starts nothing and shows no sheet.
            if (!ServiceManagerImpl.isServiceRunning(ExportActivity.this, "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.ExportService")) {
                Intent svc = new Intent(ExportActivity.this, ExportService.class);
                svc.setPackage(getPackageName());
                // Positions are recovered by matching the field text against the arrays, and days
                // go over as a JSON array of indexes.
                svc.putExtra("type", getSelectedItemPosition(typeSpinner,types));
                svc.putExtra("utc_type", getSelectedItemPosition(utcSpinner,utcModes));
                svc.putExtra("selected", new Gson().toJson(selectedDays));
                svc.putExtra("id", id);
                svc.putExtra("file", fileText.getText().toString());
                svc.putExtra("dir", dirText.getText().toString());
                svc.putExtra("waypoints",exportWayPointsCheck.isChecked());
                // API 26 and above use the foreground-service start path, and older versions use a
                // plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CustomTools.startForegroundService(ExportActivity.this, svc);
                } else
                    startService(svc);

                showProgressDialog();
            }
        });

        // After recreation, an export whose last progress is below 100 gets its sheet reopened.
        if(App_Application.getInstance().getExportProgress().getValue() != null &&
                (App_Application.getInstance().getExportProgress().getValue().progress < 100)){
            showProgressDialog();
        }

    }

    /**
     * Visibility follows the progress observer. A value of -1 dismisses the sheet, values below
     * 100 show it and update the caption and bar, and 100 or more switches to a completed view.
     * The sheet is not shown directly here.
     */
    private void showProgressDialog()
    {

        BottomSheetDialog dlg = new BottomSheetDialog(ExportActivity.this);

        LayoutInflater dv = getLayoutInflater();

        View layout = dv.inflate(R.layout.export_track_dialog_layout, null);

        dlg.setContentView(layout);

        TextView caption = dlg.findViewById(R.id.group_title_text);
        TextView closeBtn = dlg.findViewById(R.id.close_bottom_button);
        TextView stopBtn = dlg.findViewById(R.id.stop_bottom_button);
        LinearProgressIndicator progressIndicator = dlg.findViewById(R.id.progress);

        // Stop goes through the same start path, sending an intent with action
        // "stop_service_action" to the service.
        stopBtn.setOnClickListener(v->{
            Intent svcIntent = new Intent(ExportActivity.this, ExportService.class);
            svcIntent.setAction("stop_service_action");
            if (Build.VERSION.SDK_INT >= 26) {
                CustomTools.startForegroundService(ExportActivity.this, svcIntent);
            } else
                startService(svcIntent);
        });

        // The observer is bound to this activity's lifecycle, so it stops delivering once the
        // activity is destroyed.
        App_Application.getInstance().getExportProgress().observe(ExportActivity.this,exportProgress -> {
            if(exportProgress!= null){
                if(exportProgress.progress == -1){
                    if(dlg != null){
                        if(dlg.isShowing())
                            dlg.dismiss();
                    }
                }else if(exportProgress.progress < 100){
                    if(dlg != null){
                        if(!dlg.isShowing())
                            dlg.show();
                    }
                    caption.setText(getString(R.string.export_track_process_hint,
                            exportProgress.fileName,exportProgress.currentPoint,
                            exportProgress.pointsCount));

                    progressIndicator.setProgress(exportProgress.progress);

                }else {

                    // On completion the bar and stop button are hidden, and the close button is
                    // relabelled as the ready button.
                    progressIndicator.setVisibility(View.GONE);
                    stopBtn.setVisibility(View.GONE);

                    caption.setText(getString(R.string.export_track_process_completed_hint,exportProgress.fileName));
                    closeBtn.setText(R.string.ready_button);

                    // Clearing the value marks the finished export as consumed, so close and
                    // cancel take the notification-cancel branch and onCreate will not reopen the
                    // sheet.
                    App_Application.getInstance().getExportProgress().postValue(null);

                }
            }
        });


        // Observers are removed first so later updates cannot reopen the sheet. A non-null value
        // means an export is still under way, and the activity finishes. Null means a completed
        // export, so only its notification is cancelled.
        closeBtn.setOnClickListener(view -> {
            App_Application.getInstance().getExportProgress().removeObservers(ExportActivity.this);
            if(App_Application.getInstance().getExportProgress().getValue() != null)
                finish();
            else
                NotificationManagerCompat.from(getApplicationContext()).cancel(ExportService.NOTIFY_ID);
            dlg.dismiss();
        });

        // Swiping or tapping outside the sheet follows the same path as the close button.
        dlg.setOnCancelListener(dialog -> {
            App_Application.getInstance().getExportProgress().removeObservers(ExportActivity.this);
            if(App_Application.getInstance().getExportProgress().getValue() != null)
                finish();
            else
                NotificationManagerCompat.from(getApplicationContext()).cancel(ExportService.NOTIFY_ID);
            dlg.dismiss();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is reapplied on every resume.
        toolbar.setTitle(R.string.export_title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a day picker whose adapter edits selectedDays live. Apply keeps the edits and
     * refreshes the count label, and cancel restores the snapshot.
     */
    private void selectDays() {
        BottomSheetDialog dlg = new BottomSheetDialog(ExportActivity.this);
        dlg.setContentView(R.layout.select_days_bottom_dialog_layout);
        RecyclerView view = dlg.findViewById(R.id.days_recycler_view);

        ArrayList<String> items = new ArrayList<>();

        tempselected.clear();
        tempselected.addAll(selectedDays);

        // Labels are added in descending order. With 3 days, positions 0, 1 and 2 read "Day 3",
        // "Day 2" and "Day 1", so index 0 is the highest-numbered label.
        for (int k = travelManager.getChildCodeById(id); k > 0; k--) {
            items.add(getString(R.string.day_caption) + " " + (k));
        }

        DaysAdapter adapter = new DaysAdapter(ExportActivity.this, items, selectedDays);


        view.setLayoutManager(new LinearLayoutManager(ExportActivity.this));
        view.setAdapter(adapter);

        TextView noDaysText = dlg.findViewById(R.id.no_days_text);
        MaterialCheckBox checkBox = dlg.findViewById(R.id.select_check);

        // Select-all adds or removes indexes 0 to itemCount-1 directly in the live set, then
        // rebinds every row.
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {

            if (b) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    selectedDays.add(i);
                }
                adapter.notifyDataSetChanged();
            } else {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    selectedDays.remove(i);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // A travel with no days shows the empty text and locks the select-all box.
        if (items.size() == 0) {
            noDaysText.setVisibility(View.VISIBLE);
            checkBox.setChecked(false);
            checkBox.setEnabled(false);
        } else {
            noDaysText.setVisibility(View.GONE);
            checkBox.setEnabled(true);
        }

        Button applyBtn = dlg.findViewById(R.id.apply_button);

        // Recounts only in-range indexes, as onCreate does, before closing the sheet.
        applyBtn.setOnClickListener(view1 -> {
            int selecteds = 0;
            for (int k = 0; k < travelManager.getChildCodeById(id); k++) {
                if (selectedDays.contains(k)) selecteds++;
            }

            dayText.setText(getString(R.string.days_select_text) + " " + selecteds);

            dlg.dismiss();
        });

        // Cancelling the sheet discards the changes made in it
        dlg.setOnCancelListener(dialogInterface -> {
            selectedDays.clear();
            selectedDays.addAll(tempselected);
        });

        // Opening the picker clears any earlier "no day selected" error.
        dayLayout.setError("");

        // Zero peek height with skipCollapsed opens the sheet fully expanded, and dragging it down
        // hides it instead of leaving it collapsed.
        dlg.getBehavior().setPeekHeight(0);
        dlg.getBehavior().setSkipCollapsed(true);
        dlg.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dlg.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved as JSON under "selected", which onCreate parses back into a HashSet.
        outState.putString("selected", new Gson().toJson(selectedDays));
        outState.putString("name", fileText.getText().toString());
        outState.putString("dir", dirText.getText().toString());
        outState.putInt("spin", getSelectedItemPosition(typeSpinner,types));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void dirDlg() {
        // The picker opens at the folder currently shown and reports back under
        // CHOOSE_FOLDER_REQUEST.
        FileActivity.start(ExportActivity.this, dirText.getText().toString(), CHOOSE_FOLDER_REQUEST, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK for this request is used; the data must then carry a "folder" string.
        if (requestCode == CHOOSE_FOLDER_REQUEST && resultCode == RESULT_OK) {

            Bundle bundle = data.getExtras();

            String folder = bundle.getString("folder");
            dirText.setText(folder);
        }
    }

    /**
     * Linear search by text; with no match the result equals items.length, e.g. 3 for a 3-entry
     * array.
     */
    private int getSelectedItemPosition(MaterialAutoCompleteTextView textView,String[] items){
        String selectedItem = textView.getText().toString();
        int currentItem = 0;
        for (String item : items) {
            if (selectedItem.equals(item)) {
                break;
            } else {
                currentItem++;
            }
        }
        return currentItem;
    }

    /**
     * Keeps the caller's set by reference rather than a copy, so every toggle here updates the
     * activity's selection directly.
     */
    private static class DaysAdapter extends RecyclerView.Adapter<DaysAdapter.ViewHolder> {

        private OnItemClickListener onItemClickListener;
        private Set<Integer> selectedDays;
        private Context context;
        private ArrayList<String> items;

        public DaysAdapter(Context context, ArrayList<String> items, Set<Integer> selectedDays) {
            this.context = context;
            this.items = items;
            this.selectedDays = selectedDays;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView title;
            private MaterialCheckBox checked;
            private MaterialCardView cv;

            public ViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                checked = view.findViewById(R.id.checkbox);
                cv = view.findViewById(R.id.base_layout);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.day_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.title.setText(items.get(position));

            // Checkbox state is derived from the shared set on every bind, so recycled rows show
            // the right state.
            if (selectedDays.contains(position)) {
                holder.checked.setChecked(true);
            } else
                holder.checked.setChecked(false);

            // Tapping the card toggles the bound position in the set and rebinds that row, so the
            // checkbox is redrawn from the set.
            holder.cv.setOnClickListener(view -> {
                if (!selectedDays.contains(position)) {
                    selectedDays.add(position);
                } else

                    selectedDays.remove(position);
                notifyItemChanged(position);
            });

            // The checkbox forwards to the card, so both go through one toggle path and the rebind
            // resets the box to match the set.
            holder.checked.setOnClickListener(view -> holder.cv.callOnClick());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        public interface OnItemClickListener {
            void onClick(int position);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }
}
