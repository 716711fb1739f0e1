/*
 * Hosts the screen for editing a saved travel's recorded track, for one or more days, on an
 * osmdroid map. onCreate reads the travel id, day set and colour from the intent and asks
 * TrackEditViewModel whether editing is allowed. If it is, onCreate builds the map with the chosen
 * tile source and registers observers on the view model's LiveData; loadPoint then feeds track
 * points, drawn path overlays and temporary highlight paths back through those observers. Marker
 * selections arrive through markerClickedData and, depending on the select mode picked in the
 * bottom navigation, mark single points or a path range whose details fill the bottom sheet. The
 * sheet's action button applies the edit through the view model, and saveTrack hands each day back
 * to it, setting RESULT_OK for the caller.
 */
package com.app.LiveGPSTracker.app.trackedit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.app.LiveGPSTracker.app.MapFragment;
import com.app.LiveGPSTracker.app.TravelManager;
import com.app.LiveGPSTracker.app.TravelManager.TravelPoint;
import com.app.lgt.settings.Activity_Settings_Map;
import com.app.lgt.settings.SettingsScreen;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.reader.MapFile;
import org.osmdroid.mapsforge.MapsForgeTileProvider;
import org.osmdroid.mapsforge.MapsForgeTileSource;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.ScaleBarOverlay;

/**
 * Screen state is split: selection, track data and the changed flag live in TrackEditViewModel,
 * which outlives configuration changes, while the views, map and listeners below are rebuilt in
 * every onCreate.
 */
public class TrackEditActivity extends AppCompatActivity {
    //BLOCK OF ACTIVITY FIELDS
    private final String Tag = getClass().getName();
    /**
     * Travel whose track is edited. -1, the intent default, means no id was passed; onCreate then
     * shows an error dialog that finishes the activity when closed.
     */
    private int travelId;
    private SharedPreferences preferences;
    /**
     * Progress dialog for the current view-model task. A new instance is created each time
     * taskRunning turns true, and it is dismissed when the flag turns false.
     */
    private ProgressDialog pd;
    private TrackEditViewModel trackEditViewModel;
    /**
     * Path colour passed by the caller. White is the default and is treated as "no colour given":
     * paths and unselected markers then take colours from the view model's palette instead.
     */
    private int color = Color.WHITE;

    /**
     * zoomTrack lets the first non-empty path load zoom the map to the track's bounding box
     * exactly once. isZoom is false for that zoom, so it is applied without animation.
     */
    private boolean zoomTrack = true, isZoom = false;
    private MapController mapController;
    /**
     * Pending task that hides the zoom controls and centre button. It is null when no hide is
     * scheduled, and the touch listener uses that to decide whether to schedule one.
     */
    private Timer zoomTimer;

    //BLOCK OF VIEWS
    private Toolbar toolbar;
    private BottomNavigationView bottomNavigation;
    private LinearLayout bottom_sheet, extPointsLayout;
    private RecyclerView pointsRV;
    private SheetPointAdapter pointAdapter;
    /**
     * Same list object the sheet adapter displays, so code clears and refills it in place and then
     * calls notifyDataSetChanged rather than handing the adapter a new list.
     */
    private List<TravelManager.TravelPoint> pointsList;
    /**
     * pointCoordsText shows the "selected/total" counter and pointDateText the number of assigned
     * points, or "-" when there is none to show.
     */
    private TextView deletePointButton, cancelDeletePointButton, pointCoordsText, pointDateText,
            startPointButton, endPointButton;
    /**
     * Both boxes are passed to the delete calls. Hiding the sheet resets joinPointsCheck to
     * checked and assignedCheck to unchecked.
     */
    private AppCompatCheckBox joinPointsCheck, assignedCheck;
    private ImageView expandButton, saveTrackButton;
    /**
     * Behaviour of the bottom sheet that shows the counters and the assigned-point list. Its state
     * also decides what the back button does.
     */
    private BottomSheetBehavior sheetBehavior;
    private FloatingActionButton centerButton;
    /**
     * Day numbers of the travel being edited, parsed from the JSON "days" extra. It is an empty
     * set when the extra is missing, empty or parses to null, and every per-day operation loops
     * over it.
     */
    private Set<Integer> daysSet;

    //BLOCK MAP VIEWS
    private FrameLayout mainLayout;
    private MapView mapView;
    private ZoomControls zoomControls;

    public TrackEditActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Commons.initLocale(this);

        setContentView(R.layout.track_edit_activity_layout);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Scoped to this activity, so track data and the current selection survive recreation of
        // the views.
        trackEditViewModel = new ViewModelProvider(this).get(TrackEditViewModel.class);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Unsaved edits send the toolbar's back arrow through the save prompt instead of
               // closing the screen.
               if(trackEditViewModel.isTrackChanged()) {
                   showSaveDialog();
               }
               else {
                   finish();
               }
            }
        });

        bottom_sheet = findViewById(R.id.edit_bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(bottom_sheet);
        // Starts hidden; the marker observer expands it once something is selected.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        pointCoordsText = findViewById(R.id.track_sheet_coords);
        pointDateText = findViewById(R.id.track_sheet_date);
        extPointsLayout = findViewById(R.id.ext_points_layout);
        pointsRV = findViewById(R.id.points_recycle);
        expandButton = findViewById(R.id.expand_sheet_button);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        deletePointButton = findViewById(R.id.delete_sheet_button);
        cancelDeletePointButton = findViewById(R.id.close_sheet_button);
        joinPointsCheck = findViewById(R.id.join_check);
        assignedCheck = findViewById(R.id.assigned_check);
        saveTrackButton = findViewById(R.id.save_track_button);
        centerButton = findViewById(R.id.center_fab);
        startPointButton = findViewById(R.id.select_start_button);
        endPointButton = findViewById(R.id.select_end_button);

        String travelDays = "";
        if (getIntent() != null) {
            travelDays = getIntent().getStringExtra("days");
            // -1 marks a missing id and leads to the error dialog at the end of onCreate.
            travelId = getIntent().getIntExtra("travel_id", -1);
            Logger.v(Tag, "Get tracks for travels with ID: "+travelId, false);
            // Only the start overload that takes a colour puts this extra; otherwise white is used
            // and palette colours apply.
            color = getIntent().getIntExtra("color", Color.WHITE);
        }
        if(travelId != -1) {
            // When editing is not allowed right now, an error dialog closes the activity, and none
            // of the map setup or observers inside this branch are created.
            boolean result = trackEditViewModel.canEditTrackNow(travelId);
            if(result) {
                if (travelDays != null && !travelDays.isEmpty()) {
                    // The extra is the JSON array written by start(); the TypeToken keeps the
                    // Set<Integer> generic type for Gson.
                    Type listType = new TypeToken<Set<Integer>>() {}.getType();
                    daysSet = new Gson().fromJson(travelDays, listType);
                    Logger.v(Tag, "Get " + (daysSet != null ? daysSet.size() : "null") + " days for track edit", false);
                }
                // Ensures daysSet is non-null, so the per-day loops below run zero times instead
                // of failing.
                if(daysSet == null) {
                    daysSet = new HashSet<>();
                }
                //INIT MAP
                mainLayout = findViewById(R.id.map_view);
                // The map view is created in code and added to mainLayout only after its tile
                // source, overlays and listeners have been configured.
                mapView = new MapView(this);
                initMap();
                zoomControls = findViewById(R.id.zoomcontrols);
                // The zoom controls and centre button start hidden and appear only while the user
                // interacts with the map.
                zoomControls.setVisibility(View.GONE);
                centerButton.hide();
                // The scale bar is added as an overlay here, but the tracks observer clears all
                // overlays before it draws paths.
                ScaleBarOverlay mBarOverlay = new ScaleBarOverlay(mapView);
                mBarOverlay.setLineWidth(1f);
                mBarOverlay.setTextSize(11f);
                mapView.getOverlays().add(mBarOverlay);

                mapController = (MapController) mapView.getController();
                mapView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // A press shows the controls and cancels any pending hide. A release
                        // schedules a hide after 5000 ms if none is pending. HideControlsTask
                        // resets zoomTimer to null, so every release after a hide schedules a new
                        // one.
                        switch(motionEvent.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        zoomControls.setVisibility(View.VISIBLE);
                                        centerButton.show();
                                    }
                                });
                                if(zoomTimer != null) {
                                    zoomTimer.cancel();
                                    zoomTimer = null;
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                if(zoomTimer == null) {
                                    zoomTimer = new Timer();
                                    zoomTimer.schedule( new HideControlsTask(), 5000 );
                                }
                                break;
                        }
                        // Passes the event on to the map so panning and pinch zoom keep working;
                        // the listener only adds the visibility behaviour.
                        return TrackEditActivity.this.mapView.onTouchEvent(motionEvent);
                    }
                });

                zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mapController.zoomIn();
                    }
                });
                zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mapController.zoomOut();
                    }
                });

                // Centres on the last saved position before any track loads. The path-data
                // observer later zooms to the track's bounds.
                setMapCenter();

                mainLayout.addView(mapView);

                pointsList = new ArrayList<>();
                pointAdapter = new TrackEditActivity.SheetPointAdapter(pointsList);
                pointsRV.setLayoutManager(new LinearLayoutManager(this));
                pointsRV.setAdapter(pointAdapter);

                // Shows a blocking progress dialog while a view-model task runs. stopTask calls
                // elsewhere in this class end it through this same LiveData.
                trackEditViewModel.getTaskRunning().observe(this, running -> {
                    if (running != null) {
                        if (running) {
                            pd = new ProgressDialog(this);
                            pd.setMessage(getString(R.string.load_message));
                            pd.setCancelable(false);
                            pd.show();
                        } else {
                            if (pd != null && pd.isShowing()) {
                                // dismiss can throw if the dialog's window is no longer attached,
                                // so a failure is only printed.
                                try {
                                    pd.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

                saveTrackButton.setOnClickListener(v -> {
                    saveTrack();
                });

                expandButton.setOnClickListener(view -> {
                    // Toggles between expanded and collapsed. The arrow rotation is kept in step
                    // with the state callback, which sets the same angles.
                    if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        expandButton.setRotation(0);
                    } else {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        expandButton.setRotation(180);
                    }
                });
                // Switching the edit tool discards the current selection. It hides the sheet,
                // clears the selected markers and temporary paths, and redraws the markers of
                // every day in normal colours before the new mode is set.
                bottomNavigation.setOnItemSelectedListener(item -> {
                    if(sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }
                    trackEditViewModel.getSelectedMarkers().clear();
                    trackEditViewModel.clearTempPaths(mapView);

                    for (int dayNumber : daysSet) {
                        trackEditViewModel.redrawSelectedMarkers(mapView, color, String.valueOf(dayNumber));
                    }

                    mapView.invalidate();
                    // Select mode codes used throughout: 0 for single points (delete_point), 1 for
                    // a path range (delete_path), 2 for linking or splitting (link_path).
                    if (item.getItemId() == R.id.delete_point) {
                        showMessage(getString(R.string.select_point_for_delete));
                        trackEditViewModel.setSelectMode(0);
                    }
                    if (item.getItemId() == R.id.delete_path) {
                        showMessage(getString(R.string.select_point_for_delete_path));
                        trackEditViewModel.setSelectMode(1);
                    }
                    if (item.getItemId() == R.id.link_path) {
                        showMessage(getString(R.string.select_point_for_link));
                        trackEditViewModel.setSelectMode(2);
                    }
                    return true;
                });
                // Counts the points in all days and the points this edit would remove, so the
                // action is refused when nothing would be left.
                deletePointButton.setOnClickListener(v -> {
                    int trackSize = 0;
                    int selectPointsSize = 0;

                    // In mode 0 the removed count is the selected markers resolved for each day.
                    // In mode 1 it is the path points between the selected ends. Mode 2 adds
                    // nothing here, so only the assigned points can raise its count.
                    for(int day: daysSet) {
                        trackSize += trackEditViewModel.getTrackSize(day);
                        if(trackEditViewModel.getSelectMode() == 0) {
                            selectPointsSize += getPoints(day).size();
                        }
                        else if(trackEditViewModel.getSelectMode() == 1) {
                            selectPointsSize += trackEditViewModel.getPathPoints(day).size();
                        }
                        else {
                            continue;
                        }
                    }
                    // With the box ticked, the assigned points listed in the sheet are counted as
                    // well, since the box is also passed to the delete calls.
                    if(assignedCheck.isChecked()) {
                        selectPointsSize += pointAdapter.getPoints().size();
                    }
                    // Example: a 10-point track with 4 selected points and 3 assigned points
                    // ticked gives 7 < 10, so the edit proceeds. A count of 10 or more shows the
                    // deny dialog instead.
                    if(selectPointsSize < trackSize){
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        if(trackEditViewModel.getSelectMode() == 0) {
                            for(int day: daysSet) {
                                List<TravelPoint> markerPoints = getPoints(day);
                                trackEditViewModel.deletePoint(day, markerPoints, pointAdapter.getPoints(),
                                        joinPointsCheck.isChecked(), assignedCheck.isChecked());
                            }
                        }
                        else if(trackEditViewModel.getSelectMode() == 1){
                            // Only the path points of the last day the loop visits are kept for
                            // the size check below.
                            List<TravelPoint> points = null;
                            for(int day: daysSet) {
                                points = trackEditViewModel.getPathPoints(day);
                            }
                            // A path deletion is refused with a warning when the selected path has
                            // two or fewer points; otherwise each day's path is deleted.
                            if (points != null && points.size() <= 2) {
                                new AlertDialog.Builder(this)
                                        .setTitle(R.string.warning_title)
                                        .setMessage(R.string.delete_three_point_requered)
                                        .setPositiveButton(R.string.close, null)
                                        .show();
                            }
                            else {
                                for(int day: daysSet) {
                                    trackEditViewModel.deletePoints(day, pointAdapter.getPoints(), joinPointsCheck.isChecked(), assignedCheck.isChecked());
                                }
                            }
                        }
                        else {
                            List<TravelPoint> points = null;
                            for(int day: daysSet) {
                                points = trackEditViewModel.getPathPoints(day);
                            }

                            // Splitting needs exactly two path points. Any other count shows the
                            // warning, and a null result falls through to splitPath for every day.
                            if (points != null && points.size() != 2) {
                                new AlertDialog.Builder(this)
                                        .setTitle(R.string.warning_title)
                                        .setMessage(R.string.split_point_requered)
                                        .setPositiveButton(R.string.close, null)
                                        .show();
                            }
                            else {
                                for(int day: daysSet) {
                                    trackEditViewModel.splitPath(day);
                                }
                            }
                        }
                    }
                    else {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.warning_title)
                                .setMessage(R.string.delete_deny_message)
                                .setPositiveButton(R.string.i_agree_button, null)
                                .show();
                    }
                });

                cancelDeletePointButton.setOnClickListener(view -> {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                });

                // Shows the save button whenever the view model reports unsaved changes. The
                // button is hidden again after a successful save resets the flag.
                trackEditViewModel.getTrackChanged().observe(this, changed -> {
                    if(changed != null) {
                        if(changed) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.ready_button));
                            saveTrackButton.setVisibility(View.VISIBLE);
                        }
                        else {
                            saveTrackButton.setVisibility(View.GONE);
                        }
                    }
                });

                sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        switch (newState) {
                            // Hiding the sheet is the single reset point for a selection. Markers
                            // are redrawn unselected, the checkboxes return to their defaults, and
                            // the start/end buttons give way to the action button.
                            case BottomSheetBehavior.STATE_HIDDEN:
                                Logger.v(Tag, "Bottom sheet hidden", false);
                                trackEditViewModel.getSelectedMarkers().clear();
                                trackEditViewModel.clearTempPaths(mapView);
                                for (int day: daysSet) {
                                    trackEditViewModel.redrawSelectedMarkers(mapView, color, String.valueOf(day));
                                }
                                joinPointsCheck.setChecked(true);
                                assignedCheck.setChecked(false);
                                mapView.invalidate();

                                startPointButton.setVisibility(View.GONE);
                                endPointButton.setVisibility(View.GONE);
                                deletePointButton.setVisibility(View.VISIBLE);
                                break;
                            case BottomSheetBehavior.STATE_COLLAPSED:
                                // Rotation 180 in collapsed and 0 in expanded matches what the
                                // expand button sets when it changes the state itself.
                                expandButton.setRotation(180);
                                break;
                            case BottomSheetBehavior.STATE_EXPANDED:
                                expandButton.setRotation(0);
                                break;
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                    }
                });

                // Receives the loaded points keyed by day. With no data the map is only centred
                // and the progress dialog ends. Otherwise every overlay is removed, and each
                // requested day present in the data extends the bounding box and is drawn through
                // drawPath.
                trackEditViewModel.getTracksListData().observe(this, tracksData -> {
                    if(tracksData == null || tracksData.size() == 0) {
                        setMapCenter();//Установим центр карты в соотвествии с настройками
                        trackEditViewModel.stopTask();
                    }
                    else {
                        mapView.getOverlays().clear();
                        int i = 0;
                        for(int day: daysSet) {
                            if (tracksData.containsKey(day)) {
                                ArrayList<TravelPoint> points = tracksData.get(day);
                                Logger.v(Tag, "Loaded track for day number "+ day+". Count of points: "+(points != null ? points.size() : "null"), false);
                                trackEditViewModel.setNewBoundingBox(points);
                                // With a non-white caller colour, i never leaves 0, so every day
                                // uses that colour. With white, days take palette entries 0, 1, 2
                                // in loop order. Example: white with days {1, 2} gives palette[0]
                                // and palette[1], while red gives red for both.
                                int markerColor = color;
                                if(markerColor == Color.WHITE || i != 0) {
                                    markerColor = trackEditViewModel.getColors().get(i);
                                    i++;
                                }
                                trackEditViewModel.drawPath(mapView, travelId, points, markerColor, String.valueOf(day));
                            }
                        }
                    }
                });

                // Adds the drawn path overlays, zooms to the track once, ends the progress dialog
                // and appends the day list to the title.
                trackEditViewModel.getPathsData().observe(this, pathsList -> {
                    if(pathsList != null && pathsList.size() != 0) {
                        for (Overlay overlay : pathsList) {
                            mapView.getOverlays().add(overlay);
                        }
                        if(zoomTrack) {
                            zoomTrack = false;
                            BoundingBox bbox = trackEditViewModel.getBoundingBox();

                            // A box with any of the tested edges at zero is skipped, so no zoom
                            // happens for it.
                            if(bbox != null && bbox.getLatNorth() != 0 && bbox.getLonEast() != 0 &&
                                    bbox.getLonEast() != 0 && bbox.getLonWest() != 0) {
                                if (mapView != null) {
                                    // Posted to the map's message queue so the zoom runs after
                                    // pending layout work on the view.
                                    mapView.post(() -> {
                                        Logger.v(Tag, "Set zoom to bbox (" + bbox.getLatNorth() + ", "+bbox.getLonEast()+", "+bbox.getLonEast()+", "
                                                +bbox.getLonWest()+", ", false);
                                        mapView.zoomToBoundingBox(bbox, isZoom);
                                        isZoom = true;
                                    });
                                }
                            }
                        }
                        mapView.invalidate();
                    }
                    // Runs even when no overlays arrived, so the progress dialog always ends once
                    // path data is delivered.
                    trackEditViewModel.stopTask();
                    if(daysSet == null || daysSet.size() == 0) {
                        return;
                    }

                    // Builds " (1, 3 <day caption>)" for days {1, 3}, in the set's iteration
                    // order, with the caption lowercased.
                    String dayDescription = "";
                    for(int day: daysSet) {
                        dayDescription += ((dayDescription.isEmpty() ? " (" :  ", ")+day);
                    }
                    if(!dayDescription.isEmpty()) {
                        dayDescription += (" "+getString(R.string.day_caption).toLowerCase()+")");
                    }
                    toolbar.setTitle(getString(R.string.track_edit_title)+dayDescription);
                });
                // Zooms again to the current track bounds, this time always animated, using the
                // same zero-edge check as the first load.
                centerButton.setOnClickListener(view -> {
                    BoundingBox bbox = trackEditViewModel.getBoundingBox();
                    if(bbox != null && bbox.getLatNorth() != 0 && bbox.getLonEast() != 0 &&
                            bbox.getLonEast() != 0 && bbox.getLonWest() != 0) {
                        if(mapView != null) {
                            mapView.post(() -> {
                                Logger.v(Tag, "Set zoom to bbox ("+bbox.getLatNorth()+ ", "+bbox.getLonEast()+", "+bbox.getLatSouth()+", "+bbox.getLonWest()+", ", false);
                                mapView.zoomToBoundingBox(bbox, true);
                            });
                        }
                    }
                });
                // Temporary highlight paths are inserted two positions below the end of the
                // overlay list, so the last two overlays stay drawn above them. The check skips
                // insertion only when the list is empty. Selected markers are then redrawn for
                // every day.
                trackEditViewModel.getTempPathData().observe(this, pathsList -> {
                    if(pathsList != null && pathsList.size() != 0) {
                        for(Overlay overlay: pathsList) {
                            if(mapView.getOverlays().size() != 0) {
                                mapView.getOverlays().add(mapView.getOverlays().size() - 2, overlay);
                            }
                        }
                        for(int day: daysSet) {
                            trackEditViewModel.redrawSelectedMarkers(mapView, color, String.valueOf(day));
                        }
                        mapView.invalidate();
                    }
                });
                // Starts loading the points for every requested day. The results come back through
                // the observers registered above.
                trackEditViewModel.loadPoint(travelId, daysSet);
            }
            else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.track_edit_current_travel_running_error)
                        .setPositiveButton(R.string.close, (dialog, which) -> {
                            finish();
                        })
                        .show();
            }
        }
        else{
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.track_edit_get_travel_id_error)
                    .setPositiveButton(R.string.close, (dialog, which) -> {
                        finish();
                    })
                    .show();
        }

        // Registered even when editing is refused. 1000 is the success code: it clears the changed
        // flag, which hides the save button. Any other code shows the travel manager's text for
        // that code.
        trackEditViewModel.getSaveTrackResult().observe(this, resultCode -> {
            if(resultCode != null) {
                if (resultCode != 1000) {
                    TravelManager travelManager = trackEditViewModel.getTravelManager();
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.error)
                            .setMessage(travelManager.getServerAnswer(resultCode))
                            .setPositiveButton(R.string.close, null)
                            .show();
                }
                else {
                    trackEditViewModel.getTrackChanged().setValue(false);
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.ready_button));
                }
            }
            trackEditViewModel.stopTask();
        });

        // Picks the track's first point as a path end. It takes the first point of the last day in
        // the loop that has points, then finds the first Marker overlay at exactly that latitude
        // and longitude. That marker is posted to markerClickedData as if it had been tapped.
        startPointButton.setOnClickListener(view -> {
            List<Overlay> overlays = mapView.getOverlays();
            if(overlays != null) {
                TravelPoint startPoint = null;

                for (int day: daysSet) {
                    ArrayList<TravelPoint> points = trackEditViewModel.getTracksListData().getValue().get(day);
                    if (points != null && points.size() != 0) {
                        startPoint = points.get(0);
                    }
                }

                if(startPoint != null) {
                    for (Overlay overlay : overlays) {
                        if (overlay != null && overlay instanceof Marker) {
                            Marker marker = (Marker) overlay;
                            GeoPoint pointMarker = marker.getPosition();

                            if (pointMarker.getLatitude() == startPoint.getLatitude() && pointMarker.getLongitude() == startPoint.getLongitude()) {
                                trackEditViewModel.getMarkerClickedData().setValue(marker);
                                break;
                            }
                        }
                    }
                }
            }
        });

        // Works like the start button but for the end. It takes the last point of type 0 and
        // searches the overlay list from the top down, so the topmost marker at those coordinates
        // is chosen.
        endPointButton.setOnClickListener(view -> {
            List<Overlay> overlays = mapView.getOverlays();
            if(overlays != null) {
                TravelPoint endPoint = null;

                for (int day: daysSet) {
                    ArrayList<TravelPoint> points = trackEditViewModel.getTracksListData().getValue().get(day);
                    if (points != null && points.size() != 0) {
                        for(int i = points.size() - 1; i >= 0; i--) {
                            if(points.get(i).getPointType() == 0) {
                                endPoint = points.get(i);
                                break;
                            }
                        }
                    }
                }

                if(endPoint != null) {
                    for(int i = overlays.size() - 1; i >= 0; i--) {
                        Overlay overlay = overlays.get(i);
                        if (overlay != null && overlay instanceof Marker) {
                            Marker marker = (Marker) overlay;
                            GeoPoint pointMarker = marker.getPosition();

                            if (pointMarker.getLatitude() == endPoint.getLatitude() && pointMarker.getLongitude() == endPoint.getLongitude()) {
                                trackEditViewModel.getMarkerClickedData().setValue(marker);
                                break;
                            }
                        }
                    }
                }
            }
        });
        // Central selection handler; markers without an id are ignored. size is the total point
        // count across all days and forms the denominator of the "selected/total" counter.
        trackEditViewModel.getMarkerClickedData().observe(this, marker -> {
            if(marker != null && marker.getId() != null) {
                int size = 0;
                for(int day: daysSet) {
                    size += trackEditViewModel.getTrackSize(day);
                }
                // Mode 0 toggles. A marker that is already selected is restored to its normal look
                // and removed; any other marker is highlighted and added.
                if(trackEditViewModel.getSelectMode() == 0) {
                    ArrayList<Marker> markers = trackEditViewModel.getSelectedMarkers();
                    if(markers != null && markers.contains(marker)) {
                        // Start markers show a text label taken from their id and use a text
                        // drawable. Other markers use a plain marker drawable, at size 16 when
                        // unselected and 22 when selected.
                        if(marker.getId() != null && !marker.getId().contains("start_marker_")) {
                            marker.setIcon(new MapFragment.MarkerDrawable(TrackEditActivity.this, getResources(),
                                    (color != Color.WHITE ? color : trackEditViewModel.getColors().get(0)), 16));
                        }
                        else {
                            String markerText = getMarkerText(marker);
                            marker.setIcon(new MapFragment.TextDrawable(getResources(), markerText,
                                    (color != Color.WHITE ? color : trackEditViewModel.getColors().get(0)), 34));
                        }
                        markers.remove(marker);
                        List<TravelPoint> assignedPoints = null;
                        // An empty selection hides the sheet and clears the list. Otherwise the
                        // assigned points for the remaining selection are recomputed.
                        if(markers.size() == 0) {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                            pointsList.clear();
                            pointAdapter.notifyDataSetChanged();
                            extPointsLayout.setVisibility(View.GONE);
                        }
                        else {
                            List<TravelPoint> markerPoints = null;
                            for(int day: daysSet) {
                                markerPoints = getPoints(day);
                                // assignedPoints ends up holding the result for the last day the
                                // loop visits.
                                assignedPoints = trackEditViewModel.getAssignedPoints(markerPoints, day);
                            }
                            pointsList.clear();
                            pointsList.addAll(assignedPoints);
                            pointAdapter.notifyDataSetChanged();
                            if(assignedPoints.size() == 0) {
                                extPointsLayout.setVisibility(View.GONE);
                            }
                            else {
                                extPointsLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        pointCoordsText.setText(String.valueOf(trackEditViewModel.getSelectedMarkers().size()) + "/" + size);
                        if(assignedPoints != null) {
                            pointDateText.setText(String.valueOf(assignedPoints.size()));
                        }
                        else {
                            pointDateText.setText("-");
                        }

                        if(sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }
                    else {
                        if(marker.getId() != null && marker.getId().contains("start_marker_")) {
                            String markerText = getMarkerText(marker);
                            marker.setIcon(new MapFragment.TextDrawable(getResources(), markerText, Color.parseColor("#004ba0"), 34));
                        }
                        else {
                            marker.setIcon(new MapFragment.MarkerDrawable(TrackEditActivity.this, getResources(), Color.parseColor("#004ba0"), 22));
                        }

                        markers.add(marker);
                        List<TravelPoint> markerPoints = null;
                        for(int day: daysSet) {
                            markerPoints = getPoints(day);
                            // As in the removal branch, only the last day's assigned points
                            // survive the loop and fill the sheet list.
                            markerPoints = trackEditViewModel.getAssignedPoints(markerPoints, day);
                        }
                        pointsList.clear();
                        pointsList.addAll(markerPoints);
                        pointAdapter.notifyDataSetChanged();

                        if(markerPoints.size() == 0) {
                            extPointsLayout.setVisibility(View.GONE);
                        }
                        else {
                            extPointsLayout.setVisibility(View.VISIBLE);
                        }
                        // 165 dp converted to pixels for this screen. For example, at display
                        // density 2.0 the peek height is 330 px.
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165, getResources().getDisplayMetrics());
                        sheetBehavior.setPeekHeight(height);

                        pointCoordsText.setText(String.valueOf(trackEditViewModel.getSelectedMarkers().size()) + "/" + size);
                        if(markerPoints != null) {
                            pointDateText.setText(String.valueOf(markerPoints.size()));
                        }
                        else {
                            pointDateText.setText("-");
                        }

                        if(sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }
                }
                else {

                    // Modes 1 and 2 select path ends. The tapped marker is always highlighted, and
                    // the selection holds at most two markers kept in point-id order.
                    if(marker.getId() != null && marker.getId().contains("start_marker_")) {
                        String markerText = getMarkerText(marker);
                        marker.setIcon(new MapFragment.TextDrawable(getResources(), markerText, Color.parseColor("#004ba0"), 34));
                    }
                    else {
                        marker.setIcon(new MapFragment.MarkerDrawable(TrackEditActivity.this, getResources(), Color.parseColor("#004ba0"), 22));
                    }

                    if(trackEditViewModel.getSelectedMarkers().size() == 0) {
                        trackEditViewModel.getSelectedMarkers().add(marker);
                    }
                    else {
                        if(!trackEditViewModel.getSelectedMarkers().contains(marker)) {
                            // Example by point id: [10], tap 5 gives [5, 10]. Tap 7: 7 is not
                            // below 5, so slot 1 is replaced, giving [5, 7]. Tap 3 gives [3, 7].
                            // Tapping a marker that is already selected leaves the list unchanged.
                            if(trackEditViewModel.getSelectedMarkers().size() != 2) {
                                int id = trackEditViewModel.getPointIdFromMarker(marker);
                                if(id < trackEditViewModel.getPointIdFromMarker(trackEditViewModel.getSelectedMarkers().get(0))) {
                                    trackEditViewModel.getSelectedMarkers().add(0, marker);
                                }
                                else {
                                    trackEditViewModel.getSelectedMarkers().add(marker);
                                }
                            }
                            else{
                                int id = trackEditViewModel.getPointIdFromMarker(marker);
                                if(id < trackEditViewModel.getPointIdFromMarker(trackEditViewModel.getSelectedMarkers().get(0))) {
                                    trackEditViewModel.getSelectedMarkers().set(0, marker);
                                }
                                else{
                                    trackEditViewModel.getSelectedMarkers().set(1, marker);
                                }
                            }
                        }

                        for(int day: daysSet) {
                            // Redraws, for every day, the highlighted path between the selected
                            // ends.
                            trackEditViewModel.drawDeletedPath(mapView, travelId, Color.parseColor("#004ba0"), day);
                        }
                    }
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165, getResources().getDisplayMetrics());
                    sheetBehavior.setPeekHeight(height);

                    // In mode 1 the sheet lists the points assigned to the path. The counter shows
                    // path points over total, falling back to the number of selected markers while
                    // no path points exist.
                    if(trackEditViewModel.getSelectMode() == 1) {
                        List<TravelPoint> pathPoints = null;
                        List<TravelPoint> assignedPoints = null;
                        for(int day: daysSet) {
                            pathPoints = trackEditViewModel.getPathPoints(day);
                            if(pathPoints != null) {
                                assignedPoints = trackEditViewModel.getAssignedPoints(pathPoints, day);
                            }
                        }
                        if(assignedPoints == null || assignedPoints.size() == 0) {
                            extPointsLayout.setVisibility(View.GONE);
                        }
                        else {
                            pointsList.clear();
                            pointsList.addAll(assignedPoints);
                            pointAdapter.notifyDataSetChanged();
                            extPointsLayout.setVisibility(View.VISIBLE);
                        }
                        pointCoordsText.setText(String.valueOf(pathPoints == null || pathPoints.size() == 0 ? trackEditViewModel.getSelectedMarkers().size() :
                                pathPoints.size()) + "/" + size);
                        if(assignedPoints != null) {
                            pointDateText.setText(String.valueOf(assignedPoints.size()));
                        }
                        else {
                            pointDateText.setText("-");
                        }
                    }
                    else {
                        // Mode 2 has no assigned-point list, so only the counter is updated, from
                        // the last day's path points.
                        pointsList.clear();
                        pointAdapter.notifyDataSetChanged();
                        pointDateText.setText("-");
                        extPointsLayout.setVisibility(View.GONE);

                        List<TravelPoint> points = null;
                        for(int day: daysSet) {
                            points = trackEditViewModel.getPathPoints(day);
                        }
                        pointCoordsText.setText(String.valueOf(points == null || points.size() == 0 ? trackEditViewModel.getSelectedMarkers().size() :
                                points.size()) + "/" + size);
                    }
                    // Mode 1 shows the join box and labels the button Delete. Mode 2 hides the
                    // join box and labels the button Split or Merge, based on needSplit for the
                    // last day looped.
                    if(trackEditViewModel.getSelectMode() == 1) {
                        joinPointsCheck.setVisibility(View.VISIBLE);
                        deletePointButton.setText(getString(R.string.delete));
                    }
                    else if(trackEditViewModel.getSelectMode() == 2) {
                        joinPointsCheck.setVisibility(View.INVISIBLE);

                        boolean needSplit = false;

                        for(int day: daysSet) {
                            needSplit = trackEditViewModel.needSplit(day);
                        }
                        if(needSplit) {
                            deletePointButton.setText(getString(R.string.split));
                        }
                        else {
                           deletePointButton.setText(getString(R.string.merge));
                        }
                    }

                    if( trackEditViewModel.getSelectMode() == 1) {
                        // With one end chosen in mode 1, the start and end buttons replace the
                        // action button so the other end can be the track's first or last point.
                        // The sheet then peeks at 205 dp to fit them, and at 165 dp otherwise.
                        if(trackEditViewModel.getSelectedMarkers().size() == 1) {
                            startPointButton.setVisibility(View.VISIBLE);
                            endPointButton.setVisibility(View.VISIBLE);
                            deletePointButton.setVisibility(View.GONE);
                            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 205, getResources().getDisplayMetrics());
                            sheetBehavior.setPeekHeight(height);
                        }
                        else {
                            startPointButton.setVisibility(View.GONE);
                            endPointButton.setVisibility(View.GONE);
                            deletePointButton.setVisibility(View.VISIBLE);
                            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165, getResources().getDisplayMetrics());
                            sheetBehavior.setPeekHeight(height);
                        }

                        if(sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }
                    else {
                        // In mode 2 the sheet opens only once two ends are selected.
                        if(trackEditViewModel.getSelectedMarkers().size() > 1) {
                            if(sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }
                    }
                }
                // A single redraw after any icon or overlay change above.
                mapView.invalidate();
            }
        });
        // Default result. saveTrack switches it to RESULT_OK, so leaving without saving reports
        // cancellation.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Resolves every selected marker to its TravelPoint for one day, in selection order; getPoint
     * in the view model decides how a marker maps to a point.
     */
    private List<TravelPoint> getPoints(Integer day) {
        List<TravelPoint> markerPoints = new ArrayList<>();
        for (Marker markerItem : trackEditViewModel.getSelectedMarkers()) {
            markerPoints.add(trackEditViewModel.getPoint(markerItem, day));
        }
        return markerPoints;
    }


    /**
     * Offered when leaving with unsaved changes. Save only starts saving and leaves the activity
     * open; No reports cancellation and closes.
     */
    private void showSaveDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.warning_title)
                .setMessage(R.string.unsaved_track_message)
                .setPositiveButton(R.string.save,(dialog, which) -> {
                    saveTrack();
                })
                .setNegativeButton(R.string.no,(dialog, which) -> {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                })
                .show();
    }

    /**
     * The server flag is set only for travels with a site id above 100 whose track the view model
     * reports as already sent. In that case a network connection is required; without one a toast
     * is shown and nothing is saved. Otherwise RESULT_OK is set and each day is handed to the view
     * model's saveTrack with the flag.
     */
    private void saveTrack() {
        boolean sendOnServer = false;

        TravelManager.Travel travel = trackEditViewModel.getTravelManager().getTravelById(travelId);
        if(travel != null) {
            if (travel.getSiteId() > 100 && trackEditViewModel.isTrackSendedOnServer()) {
                Logger.v(Tag, "Travel synced and track sent. Update on server is possible.", false);
                sendOnServer = true;
            } else {
                Logger.v(Tag, "Travel not synced or track not sent. Update on server is impossible.", false);
            }
        }

        if(sendOnServer && !CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
            CustomTools.ShowToast(getApplicationContext(), getString(R.string.save_track_error_no_internet_connection));
        }
        else {
            setResult(Activity.RESULT_OK);
            for(int day: daysSet) {
                trackEditViewModel.saveTrack(travelId, day, sendOnServer);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back unwinds the sheet first. Expanded goes to collapsed when the assigned-point list is
        // showing, or straight to hidden. Collapsed goes to hidden. Only in any other sheet state
        // does back prompt to save or close.
        if(sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            if(extPointsLayout.getVisibility() == View.VISIBLE) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            else{
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
        else if(sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        else {
            if (trackEditViewModel.isTrackChanged()) {
                showSaveDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Lists the points shown in the bottom sheet. It holds the activity's pointsList by reference,
     * so callers change that list and then notify; setDays replaces the reference instead.
     */
    private class SheetPointAdapter extends RecyclerView.Adapter<TrackEditActivity.SheetPointAdapter.ViewHolder> {
        private List<TravelPoint> points;

        public SheetPointAdapter(List<TravelPoint> points) {
            this.points = points;
        }
        public void setDays(List<TravelPoint> points) {
            this.points = points;
            notifyDataSetChanged();
        }
        // Create new views (invoked by the layout manager)
        @Override
        public TrackEditActivity.SheetPointAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                                 int viewType) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.point_item, parent, false);
            TrackEditActivity.SheetPointAdapter.ViewHolder vh = new TrackEditActivity.SheetPointAdapter.ViewHolder(view);
            return vh;
        }
        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(TrackEditActivity.SheetPointAdapter.ViewHolder holder, int position) {

            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            String namePoint = points.get(position).getNamePoint();
            // Dates are digit strings. mDate needs at least 8 characters ordered year, month, day,
            // and mTime at least 6 ordered hour, minute, second. For example, "YYYYMMDD" and
            // "hhmmss" become "YYYY-MM-DD hh:mm:ss". Shorter strings make substring throw.
            String dateText = points.get(position).getmDate().substring(0,4)+"-"
                    +points.get(position).getmDate().substring(4,6)+"-"
                    +points.get(position).getmDate().substring(6,8)+" "
                    +points.get(position).getmTime().substring(0,2) + ":"
                    +points.get(position).getmTime().substring(2,4) + ":"
                    +points.get(position).getmTime().substring(4,6);

            // An empty name collapses the name row; namePoint must be non-null.
            if (!namePoint.isEmpty()) {
                holder.name.setText(namePoint);
                holder.name.setVisibility(View.VISIBLE);
            } else {
                holder.name.setVisibility(View.GONE);
            }

            holder.date.setText(dateText);
            // Chooses the icon by point type; types 0 to 3 each have their own drawable.
            if(points.get(position).getPointType() == 0)
                holder.icon.setImageResource(R.drawable.ic_location);
            else if(points.get(position).getPointType() == 1)
                holder.icon.setImageResource(R.drawable.point);
            else if(points.get(position).getPointType() == 2)
                holder.icon.setImageResource(R.drawable.point_text);
            else if(points.get(position).getPointType() == 3)
                holder.icon.setImageResource(R.drawable.point_photo);

            // Five decimal places, latitude then longitude, separated by a semicolon.
            holder.coords.setText(String.format("%.5f; %.5f", points.get(position).getLatitude(), points.get(position).getLongitude()));
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            if(points != null) {
                return points.size();
            }
            else {
                return 0;
            }
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView name, date, coords;
            private ImageView icon;
            private CardView cv;

            /**
             * Caches the item's child views once per holder, so binding only sets text, visibility
             * and icons.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                date = itemView.findViewById(R.id.date);
                coords = itemView.findViewById(R.id.coords);
                icon = itemView.findViewById(R.id.icon);
                cv = itemView.findViewById(R.id.card_view);
            }
        }

        public List<TravelPoint> getPoints() {
            return points;
        }
    }

    /**
     * Shows a 2000 ms snackbar, restyled and lifted by the bottom navigation's height plus 10 px
     * so the bar does not cover it. The cast assumes the snackbar's layout parameters are
     * CoordinatorLayout ones.
     */
    private void showMessage(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, 2000);
        View snackView = snackbar.getView();
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        textView.setTextSize(17);
        textView.setTextColor(getResources().getColor(R.color.colorWhite));
        snackbar.setBackgroundTint(getResources().getColor(R.color.colorScreenSubCard));
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        CoordinatorLayout.LayoutParams params =(CoordinatorLayout.LayoutParams)snackView.getLayoutParams();
        params.setMargins(params.leftMargin+10,
                params.topMargin,
                params.rightMargin +10,
                params.bottomMargin + bottomNavigation.getHeight() + 10);
        snackView.setLayoutParams(params);
        snackView.setBackgroundColor(getResources().getColor(R.color.colorNavBackground));
        snackbar.show();
    }
    /**
     * Returns the third "_"-separated part of a marker id when the id has exactly four parts,
     * otherwise an empty string. Example: "start_marker_7_x" gives "7".
     */
    private String getMarkerText(Marker selectedMarker) {
        String markerText = "";
        String idParts[] = selectedMarker.getId().split("_");
        if(idParts != null && idParts.length == 4) {
            markerText = idParts[2];
        }
        return markerText;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the title to the bare caption on each resume. Only the path-data observer appends
        // the day list.
        toolbar.setTitle(R.string.track_edit_title);
    }

    /**
     * Sets the map's storage and tile source from the view model's map type: below 9 is a stock
     * source, 9 is Bing, and 10 is offline Mapsforge files. It runs again when map settings
     * return, when the download dialog is cancelled, and when type 10 lacks permission.
     */
    private void initMap() {
        boolean permission = Commons.checkWritePermission(getApplicationContext());
        String folder = trackEditViewModel.getMapFolder();
        // osmdroid's base path and tile cache move to the map folder only when it is writable.
        // Otherwise the library defaults stay, and an alert is shown only if write permission is
        // held.
        if(CustomTools.is_write_access(folder)) {
            org.osmdroid.config.Configuration.getInstance().setOsmdroidBasePath(new File(folder));
            org.osmdroid.config.Configuration.getInstance().setOsmdroidTileCache(new File(folder + "/tiles"));
            org.osmdroid.config.Configuration.getInstance().setUserAgentValue("lgtmd");
        }
        else {
            if(permission) {
                MapFragment.show_alert(this, getWindow(), getString(R.string.map_folder_error));
            }
        }
        mapView.setMinZoomLevel(3.0);
        // The basic provider is the starting point; the Mapsforge branch replaces it only when at
        // least one map file loads.
        mapView.setTileProvider(new MapTileProviderBasic(this));

        int tileID = trackEditViewModel.getCurrentMapType();

        // Types below 9 are applied through MapFragment.setTile, with maximum zoom 30.
        if (tileID < 9) {
            MapFragment.setTile(mapView, tileID);
            mapView.setMaxZoomLevel(30.0);
        }
        // Bing tiles are not scaled to screen density and stop at zoom 19.9.
        if (tileID == 9) {
            MapFragment.setBingTile(this, mapView);
            mapView.setTilesScaledToDpi(false);
            mapView.setMaxZoomLevel(19.9);
        }

        // Mapsforge needs storage permission. Without it the type falls back to 0, is saved as
        // map_layer_type, and initMap runs again to set up that source.
        if (tileID == 10) {
            if (Commons.checkWritePermission(getApplicationContext())) {
                String mapsForgeFolder = trackEditViewModel.getMapsForgeFolder();
                // Mapsforge's Android graphic factory has to exist before map files or render
                // themes are created.
                AndroidGraphicFactory.createInstance(this);
                AssetsRenderTheme renderTheme = null;

                try {
                    // The render theme comes from the app assets. If loading fails, the error is
                    // logged and renderTheme stays null.
                    renderTheme = new AssetsRenderTheme(getAssets(), "mapsforge/", "osmarender.xml");
                } catch (Exception e) {
                    Logger.e("MapFragment", e.getMessage(), false);
                }

                // Where scoped storage applies, map files come from a document tree the user
                // granted, stored as a URI string; an empty string means none has been chosen.
                if(FileUtils.isNewApiRequired()) {
                    String  path = FileUtils.getMapsForgeStorage(this);
                    if(path.length() == 0) {
                        downloadMapDialog(R.string.mapsforge_scoped_empty_message);
                    }
                    else {
                        Uri uri = Uri.parse(path);
                        DocumentFile df = DocumentFile.fromTreeUri(getApplicationContext(), uri);
                        Logger.v(Tag, "Found file "+uri.getPath()+" path: "+FileUtils.getFullPathFromTreeUri(getApplicationContext(), uri), true);
                        if (df != null && df.exists() && df.canRead()) {
                            Logger.v(Tag, "Mapsforge folder access granted", true);
                            DocumentFile[] files = df.listFiles();
                            Logger.v(Tag, "Mapsforge folder access granted.", true);
                            if (files != null) {
                                int i = 0;
                                ArrayList<MapFile> mapFiles = new ArrayList<MapFile>();
                                for (DocumentFile file : files) {
                                    if (file.canRead() && file.getName().toLowerCase().endsWith(".map")) {
                                        try {
                                            // Each readable .map document is opened through the
                                            // content resolver, and the stream is cast to
                                            // FileInputStream for MapFile. Files that fail to open
                                            // are logged as corrupted and skipped, so i counts
                                            // only loaded files.
                                            MapFile mp = new MapFile((FileInputStream) getContentResolver().openInputStream(file.getUri()));
                                            mapFiles.add(mp);
                                            i++;
                                            Logger.v(Tag, "Found file " + file.getName() + " with size " + file.length() + " URI " + file.getUri().getLastPathSegment() + ". File loaded", true);
                                        }
                                        catch(Exception e) {
                                            e.printStackTrace();
                                            Logger.v(Tag, "Found file " + file.getName() + " with size " + file.length() + " URI " + file.getUri().getLastPathSegment() + ". File corrupted", true);
                                        }
                                    }
                                }
                                Logger.v(Tag, "Loaded "+ i +" map files.", true);
                                if (i != 0) {
                                    // All loaded files are combined into one tile source. The tile
                                    // cache is cleared before the provider is attached to the map.
                                    MapsForgeTileSource mapsForgeTileSource = MapsForgeTileSource.createFromFiles(mapFiles.toArray(new MapFile[mapFiles.size()]),
                                            renderTheme, "osmarender.xml");
                                    MapsForgeTileProvider mapsForgeTileProvider = new MapsForgeTileProvider(
                                            new SimpleRegisterReceiver(getApplicationContext()), mapsForgeTileSource, null);
                                    mapsForgeTileProvider.clearTileCache();
                                    mapView.setTileProvider(mapsForgeTileProvider);
                                }
                                else {
                                    downloadMapDialog(R.string.map_nofiles_message);
                                }
                                if (i == 0) {
                                    downloadMapDialog(R.string.map_nofiles_message);
                                }
                            }
                            else {
                                downloadMapDialog(R.string.map_nofiles_message);
                            }
                        }
                        else {
                         downloadMapDialog(R.string.mapsforge_scoped_empty_message);
                        }
                    }
                }
                else {
                    // Legacy storage: the folder is scanned for map files, and an empty result
                    // brings up the download prompt.
                    Set<File> mapsForgeFiles = MapFragment.findMapFiles(mapsForgeFolder);
                    if (mapsForgeFiles.size() == 0) {
                        downloadMapDialog(R.string.map_nofiles_message);
                    }

                    File[] files = mapsForgeFiles.toArray(new File[mapsForgeFiles.size()]);
                    int i = 0;
                    try {
                        // Opening all files at once throws a RuntimeException when one of them
                        // cannot be read. The catch then opens the files one by one to find which
                        // one fails.
                        if(!FileUtils.isNewApiRequired()) {
                            MapsForgeTileSource mapsForgeTileSource = MapsForgeTileSource.createFromFiles(files, renderTheme,
                                    "osmarender.xml");

                            MapsForgeTileProvider mapsForgeTileProvider = new MapsForgeTileProvider(
                                    new SimpleRegisterReceiver(getApplicationContext()), mapsForgeTileSource, null);
                            mapsForgeTileProvider.clearTileCache();
                            mapView.setTileProvider(mapsForgeTileProvider);
                        }
                    } catch (RuntimeException rex) {
                        Logger.v(Tag, rex.toString(), false);
                        for (i = 0; i < files.length; i++) {
                            try{
                                MapFile mapFile = new MapFile(files[i]);
                            }
                            catch(RuntimeException e) {
                                // Theme_Panel shows the error builder's dialog without the usual
                                // window frame.
                                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Panel));
                                builder.setTitle(getString(R.string.error));

                                long fsize = 0;
                                // The exception message is read as "text: number" and the number
                                // after the colon is converted to megabytes; for example,
                                // 104857600 becomes 100. If parsing fails, fsize stays 0 and the
                                // generic load message is shown instead.
                                String prts[] = e.getMessage().split(":");
                                try {
                                    fsize = Long.valueOf(prts[1].trim())/(1024 * 1024);
                                }
                                catch (RuntimeException ee)
                                {
                                }
                                if(fsize != 0) {
                                    builder.setMessage(files[i].getName() + "\n"+getString(R.string.map_load_error)+" "+String.valueOf(fsize)+" Mb\n"+getString(R.string.map_question_error));
                                }
                                else {
                                    builder.setMessage(files[i].getName() + "\n"+getString(R.string.map_load1_error)+" "+ getString(R.string.map_question_error));
                                }

                                // Yes deletes the failing file and closes the screen; No only
                                // closes it. Because of the break, only the first failing file is
                                // reported.
                                final File finalMaps = files[i];
                                builder.setPositiveButton(getString(android.R.string.yes),
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                finalMaps.delete();
                                                finish();
                                            }
                                        });
                                builder.setNegativeButton(getString(android.R.string.no),
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                finish();
                                            }
                                        });
                                builder.show();
                                break;
                            }
                        }
                    }
                }
            }
            else {
                trackEditViewModel.setCurrentMapType(0);
                preferences.edit().putInt("map_layer_type", 0).commit();
                initMap();
             }
        }
        // Settings for every map type: tile downloads over the network allowed, built-in zoom
        // buttons off because the ZoomControls widget is used, and multi-touch zoom on.
        mapView.setUseDataConnection(true);
        mapView.setBuiltInZoomControls(false);
        mapView.setClickable(true);
        mapView.setMultiTouchControls(true);
    }
    /**
     * Centres on the last saved position, stored as strings under lostlat and lostlon. Missing,
     * empty or "0.0" values fall back to a fixed default pair chosen by the country preference:
     * one pair for "ru" or "by" and another for every other value.
     */
    private void setMapCenter() {
        GeoPoint pos;
        String l = "";
        String ll = "";
        l = preferences.getString("lostlat", "");
        ll = preferences.getString("lostlon", "");
        if (l == null || ll == null || l.equals("") || ll.equals("") || l.equals("0.0") || ll.equals("0.0")) {
            if(!WebApi.getCountryPreference(this).equalsIgnoreCase("ru") &&
                    !WebApi.getCountryPreference(this).equalsIgnoreCase("by")) {
                Logger.d(Tag, "Set et position", false);
                l = "59.43739";
                ll = "24.74539";
            }
            else {
                Logger.d(Tag, "Set ru position", false);
                l = "55.75222";
                ll = "37.61714";
            }
            pos = new GeoPoint(Double.valueOf(l), Double.valueOf(ll));
        }
        else {
            Logger.d(Tag, "Set saved position", false);
            pos = new GeoPoint(Double.valueOf(l), Double.valueOf(ll));
        }
        GeoPoint finalPos = pos;
        // Posted because onCreate calls this before the map is added to its layout. View.post runs
        // the zoom and centring once the view is attached.
        mapView.post(() -> {
            mapController.setZoom(16.0);
            mapController.setCenter(finalPos);
        });
    }

    /**
     * Full-screen panel dialog that points the user to the map settings screen; message is the
     * string resource shown as its caption.
     */
    private void downloadMapDialog(int message) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dlg_two_buttons,
                null, false);
        final Dialog dlg = new Dialog(this, android.R.style.Theme_Panel);
        final Rect displayRectangle = new Rect();
        dlg.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(layout);

        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        // Size comes from the visible frame width: 70% by 50% of it in landscape, 90% by 90% in
        // portrait. Example: a 1000 px wide frame in portrait gives 900 x 900.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() *
                            0.70f),
                    (int) ((displayRectangle.width() * 0.50f)));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() *
                            0.90f),
                    (int) ((displayRectangle.width() * 0.90f)));
        }
        Button cancel = dlg.findViewById(R.id.cancel_btn_dlg);
        // Only the apply button is offered; the dialog is left through that button or by
        // cancelling.
        cancel.setVisibility(View.GONE);
        Button apply = dlg.findViewById(R.id.apply_btn_dlg);

        apply.setText(getString(R.string.map_settings_go_text));
        apply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When a settings password is set, it has to be entered before map settings open.
                // A wrong password only shows a toast and closes the dialog.
                if (preferences.getString(getString(R.string.pref_in_passwd), "").length() != 0) {
                    SettingsScreen.enterPropertiesPasswordDlg(TrackEditActivity.this, new SettingsScreen.OnSettingsPasswordInputListener() {
                        @Override
                        public void onPasswordInput(boolean result) {
                            if (result) {
                                Intent openSettingsMap = new Intent(TrackEditActivity.this, Activity_Settings_Map.class);
                                // The launcher reruns initMap when the settings screen returns, so
                                // a newly chosen folder or map type takes effect.
                                settingsMapLauncher.launch(openSettingsMap);
                                dlg.dismiss();
                            } else {
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.enter_passwd_error));
                                dlg.dismiss();
                            }
                        }

                        @Override
                        public void onPasswordCancel() {
                            dlg.dismiss();
                        }
                    });
                } else {
                    Intent openSettingsMap = new Intent(getApplicationContext(), Activity_Settings_Map.class);
                    settingsMapLauncher.launch(openSettingsMap);
                    dlg.dismiss();
                }
            }
        });

        // Cancelling, for example with Back, restores the previous map layer type in preferences
        // and rebuilds the map. Touching outside does not cancel.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                preferences.edit().putInt("map_layer_type", trackEditViewModel.getOldMapLayer()).commit();
                initMap();
            }
        });

        ((TextView) dlg.findViewById(R.id.caption_text)).setText(getString(message));

        dlg.show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        Logger.v(Tag, "OnAttach", false);
        // Wraps the base context with the app locale before the activity uses it.
        // SplitCompat.installActivity makes code and resources from split installs available to
        // this activity.
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.installActivity(this);
    }

    /**
     * Launches the editor for one travel and a set of days, serialised as JSON into the days
     * extra. With no colour extra, paths use palette colours.
     */
    public static void start(Context context, int travelId, Set<Integer> days, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(context, TrackEditActivity.class);
        String daysIds = new Gson().toJson(days);

        intent.putExtra("travel_id", travelId);
        if(daysIds != null) {
            intent.putExtra("days", daysIds);
        }
        launcher.launch(intent);
    }

    /**
     * Same as the other start, plus the caller's path colour; passing Color.WHITE has the same
     * effect as leaving it out.
     */
    public static void start(Context context, int travelId, Set<Integer> days, int color, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(context, TrackEditActivity.class);
        String daysIds = new Gson().toJson(days);

        intent.putExtra("travel_id", travelId);
        intent.putExtra("color", color);
        if(daysIds != null) {
            intent.putExtra("days", daysIds);
        }
        launcher.launch(intent);
    }

    /**
     * Registered in a field initialiser, so registration happens before the activity starts, as
     * the Activity Result API requires. Every return from map settings reinitialises the map.
     */
    private ActivityResultLauncher<Intent> settingsMapLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> initMap());

    /**
     * Single-shot task scheduled 5000 ms after a touch release on the map; a new press cancels it
     * through zoomTimer.
     */
    private class HideControlsTask extends TimerTask
    {

        /**
         * Hides the zoom controls and the center button on the UI thread
         * after a period without touches.
         */
        @Override
        public void run()
        {
            Logger.v(Tag, "Timer Task enabled", false);
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Clearing the field lets the next touch release schedule a fresh hide.
                    zoomTimer = null;
                    zoomControls.setVisibility(View.GONE);
                    centerButton.hide();
                }
            });
        }
    }
}
