/*
 * Draws the tracks of one travel, chosen by the "id" argument, on an osmdroid map and keeps them
 * current while recording runs. DrawPathTask reads each selected day from TravelManager on a
 * worker thread, then on the UI thread calls drawPath per day to add lines, a summary marker and
 * point markers, fills the bottom-sheet list and fits the view. selectedDays, childCode,
 * todayCount, the clusterer and the overlay list are state that DrawPathTask reads and that the
 * broadcast receiver, the day dialog and the saved-state restore change before asking for a redraw
 * through drawPaths. Tiles come from numbered online sources, Bing or offline mapsforge files,
 * picked in initMap from the "map_layer_type" preference. The fragment also hosts a chart
 * fragment, a day picker, a layer picker and the drawables used as marker icons.
 */
package com.app.LiveGPSTracker.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.images.RoundedCornersTransformation;
import com.app.LiveGPSTracker.app.trackedit.TrackEditActivity;
import com.app.lgt.permissions.PermissionActivity;
import com.app.lgt.settings.Activity_Settings_Map;
import com.app.lgt.settings.SettingsScreen;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.reader.MapFile;
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.bonuspack.clustering.StaticCluster;
import org.osmdroid.mapsforge.MapsForgeTileProvider;
import org.osmdroid.mapsforge.MapsForgeTileSource;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.TileSourcePolicy;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.tilesource.bing.BingMapTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Must be hosted by LiveGPSTracker: the touch handler and setNewDateParams cast requireActivity()
 * to that class to reach its view pager and travel name.
 */
public class MapFragment extends Fragment {
    /**
     * Request code shared by the storage permission screen and the folder picker for offline maps;
     * onActivityResult answers it by storing the granted folder and then either restoring the
     * previous layer or switching to mapsforge maps.
     */
    public static final int WRITE_MAP_REQUEST = 5000;
    private final String Tag = "MapFragment";
    private TextView noDataText;
    private ZoomControls zoomControls;
    /**
     * id is the travel shown, where -1 means none and makes the menus show a toast instead.
     * childCode serves as the travel's day count and bounds every loop over selectedDays;
     * todayCount is the day whose summary marker becomes the live arrow while recording. Both are
     * read from TravelManager and refreshed on date change, start, stop and new points.
     */
    private int id = 1, todayCount = 1, childCode = 1;
    private long timeInt;
    /**
     * Layer types stored under "map_layer_type"; the values below MAP_BING double as the case
     * numbers of setTile, so their order has to match that switch.
     */
    public static final int MAP_ONLINE = 0, DE_ONLINE = 1, HOT_ONLINE = 2, FR_ONLINE = 3,
            OTM_ONLINE = 4, CYCL_ONLINE = 5, HYDDA_ONLINE = 6, STAMEN_ONLINE = 7,
            CARTO_ONLINE = 8, MAP_BING = 9, MAP_OFFLINE = 10;
    private SharedPreferences settings;
    private View mView;
    private MapView mapView;
    private ImageView sheetExpandButton, sheetIcon;
    private MapController mapController;
    private Marker myLocation;
    /**
     * isNeedReload is set only when this fragment shows the travel TravelManager reports as
     * current, and gates the live redraws driven by broadcasts; selectMap is saved with the state
     * so the layer dialog reopens after recreation; isAutoZoom lets a finished redraw fit the map
     * to all tracks.
     */
    private boolean isData = false, isAutoZoom = true, selectMap = false, isNeedReload;
    /**
     * Day selection by list position: position 0 is the newest day (childCode) and position i is
     * day childCode - i, the same order as the day dialog and getDays. It starts with only the
     * newest day selected.
     */
    private SparseBooleanArray selectedDays = new SparseBooleanArray();
    BroadcastReceiver broadcastReceiver;
    private FloatingActionButton centerButton, trackEditButton,
            hidePointButton, layerButton;
    private FrameLayout fml;
    private Marker chartMarker;
    private LinearLayout navigation, dayButton, chartButton, bottom_sheet;
    /**
     * Copy of selectedDays taken when the day dialog opens and put back if that dialog is
     * cancelled.
     */
    private SparseBooleanArray tempselected = new SparseBooleanArray();
    /**
     * Border colour, corner radius, margin and border width handed to RoundedCornersTransformation
     * for photo point thumbnails.
     */
    public static String sColor = "#FFFFFF";
    public static int sCorner = 15;
    public static int sMargin = 2;
    public static int sBorder = 10;
    /**
     * Track palette indexed by a day's position in the drawn list; entry 0 is the user's
     * "track_color" and is replaced in onResume when that setting changes.
     */
    ArrayList<Integer> colors = new ArrayList<>();
    /**
     * Point markers held back while points are hidden: the hide button moves the clusterer's
     * markers here and the show button moves them back.
     */
    private ArrayList<Marker> tempList;
    private MyRadiusMarkerClusterer clusterer;
    private TextView sheetNameText, sheetDateText, sheetEditButton, sheetCloseButton;
    private RecyclerView sheetRV;
    private SheetTrackAdapter trackAdapter;
    private List<TrackItem> trackItems;
    private BottomSheetBehavior sheetBehavior;
    private ArrayList<TravelManager.TravelPoint> cache = new ArrayList<>();
    /**
     * Layer type in force before the latest pick in the layer dialog; written back to the
     * preference when offline maps can't be used or their dialog is cancelled.
     */
    private int oldMapLayer = 0;
    private int SETTINGS_MAP = 1001;
    private final int POINT_REQUEST = 1002;
    private int curentWidth, currentColor;
    /**
     * isCenterOnPointExit, when false, makes the next finished redraw skip re-centering once and
     * then resets to true, used after a point screen closes. isActivityOpen stops repeated taps
     * from opening a second point screen. centerOnDevice lets redraws keep following the live
     * marker until the user pans the map.
     */
    private boolean isCenterOnPointExit = true, isActivityOpen = false, isShowPoints = true, centerOnDevice = true;
    /**
     * Time of the last broadcast-driven redraw in milliseconds, used to throttle redraws while the
     * GPS service runs.
     */
    private long lastDrawTime = 0;
    private DrawPathTask drawPathTask;
    private boolean firstOpenBottomSheet = true;
    private int curTrackColor = Color.RED;
    /**
     * Map scroll offsets read on touch release to decide whether the user panned.
     */
    float dx = 0, dy = 0;
    /**
     * zoom_timer hides the controls five seconds after the last touch; returnTrackerTimer turns
     * following the live marker back on twenty seconds after a pan.
     */
    private Timer zoom_timer, returnTrackerTimer;
    /**
     * Set by the date-change broadcast and kept across recreation; setNewDateParams consumes it on
     * the next update to pick up the new day.
     */
    private boolean dateChanged = false;
    /**
     * Shared TravelManager from the application, left null without write permission; currentTravel
     * is the travel shown, whose join setting and image files drawPath uses.
     */
    private TravelManager travelManager;
    private TravelManager.Travel currentTravel;
    /**
     * Layer type last applied by initMap, compared with the preference in onResume to notice a
     * change made elsewhere.
     */
    private int currentMapType = MAP_ONLINE;

    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the fragment is created. When the editor returns, point markers are dropped and all selected
     * days are redrawn.
     */
    private ActivityResultLauncher<Intent> trackEditLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (clusterer != null)
                    clusterer.getItems().clear();

                drawPaths(status -> {
                    // A status of 0 means DrawPathTask loaded no points, so there is nothing to
                    // fit and the map falls back to the last known position; if a point screen has
                    // just closed, only the skip flag is reset.
                    if (status == 0) {
                        if (isCenterOnPointExit) {
                            setMapCenter();
                        } else {
                            isCenterOnPointExit = true;
                        }

                        mapView.invalidate();
                    }
                });
            }
    );


    /**
     * Lets the host activity offer Back here first: an expanded sheet collapses, a collapsed sheet
     * hides, and true tells the activity the press was used. With the sheet hidden or moving
     * between states it returns false.
     */
    public boolean backPressed() {
        Logger.v(Tag, "Back pressed fragment", false);
        if (sheetBehavior != null) {
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return true;
            } else if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                return true;
            }
        }
        return false;
    }


    /**
     * Builds the screen: binds views, restores the day selection and flags from the saved state,
     * creates the MapView, installs the click, touch and broadcast handlers and registers the
     * receiver. The first track load happens afterwards in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_map_layout, parent, false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Colour and width are remembered so onResume can tell whether the settings screen changed
        // them and a redraw is due.
        currentColor = settings.getInt("track_color", getResources().getColor(R.color.color1));
        curentWidth = settings.getInt("track_width", 10);
        noDataText = mView.findViewById(R.id.nodata_text);
        layerButton = mView.findViewById(R.id.layer_button);
        hidePointButton = mView.findViewById(R.id.point_fab);
        trackEditButton = mView.findViewById(R.id.edit_track_fab);
        dayButton = mView.findViewById(R.id.day_layout);
        chartButton = mView.findViewById(R.id.chart_layout);
        centerButton = mView.findViewById(R.id.center_fab);
        bottom_sheet = mView.findViewById(R.id.bottom_sheet);
        // The sheet starts hidden; the edit button opens it only when more than one day is
        // selected.
        sheetBehavior = BottomSheetBehavior.from(bottom_sheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetCloseButton = mView.findViewById(R.id.close_sheet_button);
        sheetExpandButton = mView.findViewById(R.id.expand_sheet_button);
        sheetRV = mView.findViewById(R.id.sheet_recycler_view);
        sheetNameText = mView.findViewById(R.id.tracK_sheet_name);
        sheetDateText = mView.findViewById(R.id.track_sheet_date);
        sheetIcon = mView.findViewById(R.id.track_sheet_icon);
        sheetEditButton = mView.findViewById(R.id.edit_sheet_button);


        trackItems = new ArrayList<>();
        trackAdapter = new SheetTrackAdapter(trackItems);
        sheetRV.setLayoutManager(new LinearLayoutManager(requireContext()));
        sheetRV.setAdapter(trackAdapter);

        // Hiding the sheet shows every track again; the first expansion after each hide isolates
        // the selected day and zooms to it, later expansions leave the view alone.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View v, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Logger.v(Tag, "Bottom sheet hidden", false);
                        // -1 makes showTrack show all lines and markers again.
                        showTrack(-1);
                        mapView.invalidate();
                        firstOpenBottomSheet = true;
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        sheetExpandButton.setRotation(180);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        sheetExpandButton.setRotation(0);
                        if (firstOpenBottomSheet) {
                            firstOpenBottomSheet = false;
                            if (trackAdapter != null && trackAdapter.getSelected() != null) {
                                showTrack(trackAdapter.getSelected().getDay());

                                // Posted to the map's queue so the zoom runs after this callback
                                // returns; the box gets a 0.02 degree margin on each side.
                                mapView.post(() -> {
                                    BoundingBox bb = getBoundingBoxForTrack(trackAdapter.getSelected().getTrack(), 0.02);
                                    mapView.zoomToBoundingBox(bb, true);
                                    mapView.invalidate();
                                });
                            }
                        }
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View v, float slideOffset) {

            }
        });

        // Entry 0 follows the user's colour and entries 1 to 12 are fixed resource colours, giving
        // 13 colours before DrawPathTask wraps back to the first.
        colors.add(settings.getInt("track_color", getResources().getColor(R.color.color1)));
        colors.add(getResources().getColor(R.color.color2));
        colors.add(getResources().getColor(R.color.color3));
        colors.add(getResources().getColor(R.color.color4));
        colors.add(getResources().getColor(R.color.color5));
        colors.add(getResources().getColor(R.color.color6));
        colors.add(getResources().getColor(R.color.color7));
        colors.add(getResources().getColor(R.color.color8));
        colors.add(getResources().getColor(R.color.color9));
        colors.add(getResources().getColor(R.color.color10));
        colors.add(getResources().getColor(R.color.color11));
        colors.add(getResources().getColor(R.color.color12));
        colors.add(getResources().getColor(R.color.color13));

        navigation = mView.findViewById(R.id.navigation);
        dayButton.setOnClickListener(buttonsClickListener);
        chartButton.setOnClickListener(buttonsClickListener);

        // Without write permission travelManager stays null, so drawPaths only clears the map and
        // the TravelManager lookups below are skipped.
        if (Commons.checkWritePermission(requireContext())) {
            travelManager = (App_Application.getInstance()).getTravelManager();
        }

        // Without arguments the field keeps its initial value 1.
        Bundle b = getArguments();
        if (b != null) {
            id = b.getInt("id");
        }
        if (travelManager != null) {
            todayCount = travelManager.getTodayById(id);
            childCode = travelManager.getChildCodeById(id);
            currentTravel = travelManager.getTravelById(id);
        }

        // Marks that this fragment shows the travel being recorded, so update broadcasts about it
        // should redraw the map.
        if (travelManager != null && travelManager.getCurrentTravel() != null) {
            if (travelManager.getCurrentTravel().getId() == id) {
                isNeedReload = true;
            }
        }
        if (travelManager != null && travelManager.getCurrentTravel() != null) {
            if (travelManager.getCurrentTravel().getId() == id && travelManager.isTravelStarted()) {
                getActivity().sendBroadcast(new Intent("write_cache_travel"));
            }
        }

        // With more than one selected day the button opens the sheet to choose the day to edit;
        // with one day or none it goes straight to the editor with the day numbers from getDays.
        trackEditButton.setOnClickListener(v -> {
            if (getDays().size() > 1) {
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    setButtonsVisibility(false);
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            } else {
                Set<Integer> setDays = getDays();
                TrackEditActivity.start(requireContext(), id, setDays, trackEditLauncher);
            }

        });
        sheetCloseButton.setOnClickListener(v -> sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));
        // Edits only the day highlighted in the sheet and passes its track colour along.
        sheetEditButton.setOnClickListener(v -> {
            Set<Integer> set = new HashSet<>();
            if (trackAdapter != null && trackAdapter.getSelected() != null) {
                set.add(trackAdapter.getSelected().getDay());
                TrackEditActivity.start(requireContext(), id, set, trackAdapter.getSelected().getColor(), trackEditLauncher);
            }
        });
        sheetExpandButton.setOnClickListener(v -> {
            if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                sheetExpandButton.setRotation(0);
            } else {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                sheetExpandButton.setRotation(180);
            }
        });

        // Default selection is the newest day; a saved state replaces it with the saved positions,
        // keeping only those below the travel's current day count.
        selectedDays.append(0, true);
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            // The saved "selected" value is a JSON set of list positions written by
            // onSaveInstanceState; "[0,2]" restores positions 0 and 2.
            Set<Integer> set = gson.fromJson(savedInstanceState.getString("selected"), new TypeToken<Set<Integer>>(){}.getType());
            selectedDays = new SparseBooleanArray();

            if (set != null) {
                if (set.size() != 0) {
                    if (travelManager != null) {
                        for (int i = 0; i < travelManager.getChildCodeById(id); i++) {
                            if (set.contains(i)) selectedDays.append(i, true);
                        }
                    }
                }
            }

            isAutoZoom = savedInstanceState.getBoolean("zoom");
            selectMap = savedInstanceState.getBoolean("mapview");
            isShowPoints = savedInstanceState.getBoolean("show_points");
            dateChanged = savedInstanceState.getBoolean("date");
        }

        if (isShowPoints) {
            hidePointButton.setImageResource(R.drawable.ic_point_show);
        } else {
            hidePointButton.setImageResource(R.drawable.ic_point_hide);
        }


        FrameLayout frameLayoutMap = mView.findViewById(R.id.map_view);
        // The MapView is created in code, configured by initMap and added to the map_view
        // container further down.
        mapView = new MapView(getContext());
        initMap();

        zoomControls = mView.findViewById(R.id.zoomcontrols);
        setButtonsVisibility(false);

        centerButton.setOnClickListener(v -> {
            if (myLocation != null) {
                mapView.post(new Runnable() {
                    public void run() {
                        mapController.zoomTo(16);
                        mapController.animateTo(myLocation.getPosition());
                        mapController.setCenter(myLocation.getPosition());
                        centerOnDevice = true;
                    }
                });
            } else {
                setMapCenter();
            }
        });
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mapController.zoomIn();
            }
        });
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mapController.zoomOut();
            }
        });

        fml = mView.findViewById(R.id.chart_view);

        // The chart container takes a third of the screen along its longer side: on a 1080x2340
        // portrait screen its height becomes 780; in landscape its width is set to a third
        // instead.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams params = fml.getLayoutParams();
        if (height > width) {
            params.height = height / 3;
        } else {
            params.width = width / 3;
        }
        fml.setLayoutParams(params);

        ScaleBarOverlay mScaleBarOverlay = new ScaleBarOverlay(mapView);
        mScaleBarOverlay.setLineWidth(1);
        mScaleBarOverlay.setTextSize(11);
        mapView.getOverlays().add(mScaleBarOverlay);


        mapController = (MapController) mapView.getController();

        // A press shows the controls, collapses the sheet and locks page swiping unless it lands
        // in the right-edge strip; a release unlocks swiping, starts the five-second hide timer
        // and, after a real pan, pauses following the live marker for twenty seconds.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new press cancels a pending hide so the controls stay visible while
                        // the user works with the map.
                        if (zoom_timer != null) {
                            zoom_timer.cancel();
                            zoom_timer = null;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                setButtonsVisibility(true);
                            }
                        });
                        if (sheetBehavior != null) {
                            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        }
                        float orientedX = event.getX();
                        Logger.d(Tag, "Touch on x = " + orientedX, false);

                        DisplayMetrics metrics = new DisplayMetrics();
                        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // The strip is a seventh of the screen width but at least 100 px: on a
                        // 1080 px wide screen 1080/7 = 154, so presses at x below 926 lock the
                        // pager and presses further right let it swipe.
                        int actionMargin = Math.max(metrics.widthPixels / 7, 100);

                        // Touches outside the right edge strip keep the pager from swiping
                        if(orientedX < metrics.widthPixels - actionMargin) {
                            LockableViewPager viewPager  = ((LiveGPSTracker) requireActivity()).getViewPager();
                            if (viewPager != null) {
                                Logger.d(Tag, "Lock view pager swap", false);
                                viewPager.setSwipeLocked(true);
                            }
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        LockableViewPager viewPager  = ((LiveGPSTracker) requireActivity()).getViewPager();
                        if (viewPager != null) {
                            Logger.d(Tag, "Unlock view pager swap", false);
                            viewPager.setSwipeLocked(false);
                        }

                        // Only one hide timer runs at a time; HideControlsTask sets the field back
                        // to null when it fires.
                        if (zoom_timer == null) {
                            zoom_timer = new Timer();
                            zoom_timer.schedule(new HideControlsTask(), 5000);
                        }

                        dx = mapView.getMapScrollX();
                        dy = mapView.getMapScrollY();

                        // More than 30 px of scroll in either direction counts as the user taking
                        // over the view, so redraws stop re-centering on the live marker.
                        if (Math.abs(dx) > 30 ||
                                Math.abs(dy) > 30) {
                            centerOnDevice = false;
                        }

                        // Any earlier return timer is replaced, so the 20 s count restarts from
                        // the latest pan; ReturnToObject then turns following back on.
                        if (!centerOnDevice) {
                            if (returnTrackerTimer != null) {
                                returnTrackerTimer.cancel();
                                returnTrackerTimer = null;
                            }
                            if (returnTrackerTimer == null) {
                                returnTrackerTimer = new Timer();
                                returnTrackerTimer.schedule(new ReturnToObject(), 20000);
                            }
                        }

                        break;
                }

                // The event still reaches the map so panning and pinch zoom keep working.
                return mapView.onTouchEvent(event);
            }
        });


        // The saved zoom and centre are posted, so they run after the zoomTo(16) just below and
        // take precedence over it.
        if (savedInstanceState != null) {
            mapView.post(new Runnable() {
                public void run() {
                    mapView.getController().setZoom(savedInstanceState.getDouble("zoomlevel"));
                    mapView.setExpectedCenter(new GeoPoint(savedInstanceState.getDouble("x"),
                            savedInstanceState.getDouble("y")));

                }
            });
        }
        mapController.zoomTo(16.0);

        frameLayoutMap.addView(mapView);

        layerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sheetBehavior != null) {
                    if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                selectMapLayer();
            }
        });


        // Reopens the layer dialog if it was open when the fragment was recreated.
        if (selectMap) selectMapLayer();

        // One clusterer gathers all point markers; a radius of 80 pixels groups markers that close
        // on screen into one cluster icon.
        clusterer = new MyRadiusMarkerClusterer(getContext());
        clusterer.setRadius(80);
        Drawable myCustomIcon = getResources().getDrawable(R.drawable.ic_marker);

        // The cluster icon is loaded through Glide at 200x200 and its bitmap handed to the
        // clusterer when ready; the result is cast to BitmapDrawable to reach that bitmap.
        Glide.with(getContext()).load(myCustomIcon)
                .fitCenter()
                .into(new CustomTarget<Drawable>(200, 200) {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        Bitmap b = ((BitmapDrawable) resource).getBitmap();
                        clusterer.setIcon(b);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        // Toggles point markers without reloading: hiding moves the clusterer's markers into
        // tempList, showing puts them back. Markers that finish loading while hidden also land in
        // tempList through drawPath.
        hidePointButton.setOnClickListener(view -> {
            if (sheetBehavior != null) {
                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            // -1 means no travel is shown, so there are no points to toggle.
            if (id == -1) {
                CustomTools.ShowToast(getContext(), getString(R.string.travel_epsent1));
                return;
            }

            if (isShowPoints) {
                hidePointButton.setImageResource(R.drawable.ic_point_hide);
                isShowPoints = false;

                tempList = new ArrayList<>();
                tempList.addAll(clusterer.getItems());
                clusterer.getItems().clear();

            } else {
                hidePointButton.setImageResource(R.drawable.ic_point_show);
                if (tempList != null) {
                    clusterer.getItems().clear();
                    clusterer.getItems().addAll(tempList);
                }
                isShowPoints = true;
            }

            clusterer.invalidate();
            mapView.invalidate();
        });

        // Handles a written point, recording start and stop, the app's update request, the system
        // date change and the per-minute time tick, which is only logged.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.app.LiveGPSTracker.WritePoint");
        intentFilter.addAction("com.app.LiveGPSTracker.start");
        intentFilter.addAction("com.app.LiveGPSTracker.stop");
        intentFilter.addAction("lgt_update_activity_intent");
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                if (arg1.getAction().equals(Intent.ACTION_TIME_TICK)) Logger.v(Tag, "Time tick intent", false);

                if (arg1.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
                    Logger.v(Tag, "Date change intent", false);
                    dateChanged = true;
                }

                // The update request redraws only when its extras exist and lack "gpsservice".
                if (arg1.getAction().equals("lgt_update_activity_intent")) {
                    Logger.v(Tag, "Update activity intent", false);
                    if (arg1.getExtras() != null) {
                        if (arg1.getExtras().containsKey("gpsservice") == false) {
                            Logger.v(Tag, "Redraw paths on the map", false);
                            // While the GPS service runs, updates within 9 s of the last redraw
                            // are dropped unless they carry "toast" or "delete": with a redraw at
                            // 0 s, an update at 5 s is skipped and one at 10 s redraws.
                            boolean needRedraw = true;
                            long threshold = 9_000;
                            if (ServiceManagerImpl.isServiceRunning(getActivity(), "com.app.LiveGPSTracker",
                                    "com.app.LiveGPSTracker.app.GPSService") && (System.currentTimeMillis() - lastDrawTime <= threshold)) {
                                needRedraw = false;
                            }

                            if (isNeedReload && (needRedraw || arg1.getExtras().containsKey("toast") || arg1.getExtras().containsKey("delete"))) {
                                lastDrawTime = System.currentTimeMillis();

                                // childCode is re-read when it is zero or differs from todayCount,
                                // so a day started by recording reaches the day list.
                                if ((childCode == 0 || childCode != todayCount) && travelManager != null) childCode = travelManager.getChildCode();

                                setNewDateParams();

                                // With an empty selection and at least one day, the newest day is
                                // selected so the redraw has something to show.
                                if (selectedDays.size() == 0 && childCode != 0) {
                                    selectedDays.append(0, true);
                                }

                                // flag is true when any position below childCode is selected;
                                // without one only the view is centred.
                                boolean flag = false;
                                for (int i = 0; i < childCode; i++) {
                                    if (selectedDays.get(i)) flag = true;
                                }
                                if (flag) {
                                    drawPaths(status -> {
                                        if (status == 0) {
                                            if (!ServiceManagerImpl.isServiceRunning(getActivity(), "com.app.LiveGPSTracker",
                                                    "com.app.LiveGPSTracker.app.GPSService")) {
                                                if (isCenterOnPointExit) {
                                                    setMapCenter();
                                                } else {
                                                    isCenterOnPointExit = true;
                                                }
                                            }
                                        }

                                        mapView.invalidate();
                                    });
                                } else {
                                    if (isCenterOnPointExit) {
                                        setMapCenter();
                                    } else {
                                        isCenterOnPointExit = true;
                                    }

                                    mapView.invalidate();
                                }
                            }

                        }
                    }
                }

                // Start and stop matter only for the recorded travel: start refreshes the day
                // count from the live travel, stop reads it by id and redraws.
                if (arg1.getAction().equals("com.app.LiveGPSTracker.start") ||
                        arg1.getAction().equals("com.app.LiveGPSTracker.stop")) {

                    Logger.v(Tag, "Start/stop intent", false);
                    if (mapView != null && isNeedReload) {
                        if (arg1.getAction().equals("com.app.LiveGPSTracker.start") && isNeedReload) {
                            if (travelManager != null) childCode = travelManager.getChildCode();
                        }
                        if (arg1.getAction().equals("com.app.LiveGPSTracker.stop") && isNeedReload) {
                            if (travelManager != null) childCode = travelManager.getChildCodeById(id);
                            drawPaths(status -> {});
                        }

                        // Swaps the icon of the last summary marker between the live arrow and the
                        // numbered circle. Its id has the form start_marker_<day>_<color>, so
                        // after splitting on "_" index 2 holds the day and index 3 the colour;
                        // "start_marker_3_-65536" yields day "3" and colour -65536.
                        List<Overlay> overlays = mapView.getOverlays();
                        if (overlays != null) {
                            for (Overlay overlay : overlays) {
                                if (myLocation != null) {
                                    String[] res = myLocation.getId().split("_");
                                    String day = res[2];
                                    int color = Integer.valueOf(res[3]);

                                    // The arrow is used only while this travel records and the
                                    // marker belongs to today's day.
                                    if (travelManager.isTravelStarted() &&
                                            travelManager.getCurrentTravel().getId() == id &&
                                            day.equals(String.valueOf(todayCount))) {
                                        MarkerDrawable markerDrawable = new MarkerDrawable(getContext(), getResources(), color, 24);
                                        myLocation.setIcon(markerDrawable);
                                    } else {
                                        TextDrawable t = new TextDrawable(getResources(), day, color, 34);
                                        myLocation.setIcon(t);
                                    }
                                    mapView.invalidate();
                                }
                            }
                        }
                    }
                }

                // Each written point triggers a full redraw; the day count is refreshed first so
                // the point's day is included.
                if (arg1.getAction().equals("com.app.LiveGPSTracker.WritePoint")) {
                    if ((childCode == 0 || childCode != todayCount) && travelManager != null) childCode = travelManager.getChildCodeById(id);
                    setNewDateParams();

                    Logger.v(Tag, "Write point intent", false);
                    drawPaths((status) -> {});
                }
            }
        };

        // Unregistered in onDestroy, so the receiver keeps running while the fragment is paused.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        return mView;
    }

    /**
     * First draw once the view exists: with a travel set, TravelManager available, storage
     * writable and a selected day, tracks are loaded; in the other cases the map only centres on
     * the last known position.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (id != -1) {
            if (travelManager != null && Commons.checkWritePermission(requireContext())) {
                boolean flag = false;
                for (int i = 0; i < childCode; i++) {
                    if (selectedDays.get(i)) flag = true;
                }
                if (flag) {
                    drawPaths(status -> {
                        if (status == 0) {
                            if (isCenterOnPointExit) {
                                setMapCenter();
                            } else {
                                isCenterOnPointExit = true;
                            }

                            mapView.invalidate();
                        }
                    });
                } else {
                    if (isCenterOnPointExit) {
                        setMapCenter();
                    } else {
                        isCenterOnPointExit = true;
                    }

                    mapView.invalidate();
                }

            } else {
                if (isCenterOnPointExit) {
                    setMapCenter();
                } else {
                    isCenterOnPointExit = true;
                }

                mapView.invalidate();
            }
        }
    }

    /**
     * Routes the day and chart buttons of the navigation bar to their dialogs.
     */
    private View.OnClickListener buttonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.chart_layout) {
                selectChart();
            } else if (viewId == R.id.day_layout) {
                selectDays();
            }
        }
    };

    /**
     * Builds the comma-separated day numbers passed to the point screen, turning each position i
     * into day childCode - i. With childCode 3 and positions 0 and 2 selected it returns "3,1".
     */
    private String getSelectedDays(int id) {
        String res = "";

        for (int i = 0; i < childCode; i++) {
            if (selectedDays.get(i)) {
                if (i > 0) res += ",";
                res += String.valueOf(childCode - i);
            }
        }

        return res;
    }

    /**
     * Shows or hides the controls together; the navigation bar and layer button become INVISIBLE
     * and keep their space, the others become GONE.
     */
    private void setButtonsVisibility(boolean visibility) {
        if (visibility) {
            zoomControls.setVisibility(View.VISIBLE);
            navigation.setVisibility(View.VISIBLE);
            layerButton.setVisibility(View.VISIBLE);
            hidePointButton.setVisibility(View.VISIBLE);
            trackEditButton.setVisibility(View.VISIBLE);
            centerButton.setVisibility(View.VISIBLE);
        } else {
            zoomControls.setVisibility(View.GONE);
            navigation.setVisibility(View.INVISIBLE);
            layerButton.setVisibility(View.INVISIBLE);
            hidePointButton.setVisibility(View.GONE);
            trackEditButton.setVisibility(View.GONE);
            centerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turns selected positions into day numbers: with childCode 4 and positions 0 and 1 selected
     * it returns {4, 3}. Positions at or beyond childCode are ignored.
     */
    private Set<Integer> getDays() {
        Set<Integer> set = new HashSet<>();

        for (int i = 0; i < childCode; i++) {
            if (selectedDays.get(i)) {
                set.add(childCode - i);
            }
        }

        return set;
    }

    /**
     * Shows a non-cancellable message dialog 80% as wide as the visible window, with only an OK
     * button; the layout's No button is hidden.
     */
    public static void show_alert(final Context cont, Window window, String msg) {
        LayoutInflater inflater = (LayoutInflater) cont.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View viewtor = inflater.inflate(R.layout.custom_alert, null, false);

        Rect displayRectangle = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        final Dialog dialog = new Dialog(cont, android.R.style.Theme_Panel);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(viewtor);
        dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final TextView tv = (TextView) viewtor.findViewById(R.id.Alert_Message);
        tv.setText(msg);

        TextView ok = (TextView) viewtor.findViewById(R.id.Alert_Yes);
        ok.setText(cont.getString(R.string.ok));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 2.2f;
        layoutParams.gravity = Gravity.CENTER;
        ok.setLayoutParams(layoutParams);
        ok.setOnClickListener(v -> {
            dialog.dismiss();
        });

        TextView no = (TextView) viewtor.findViewById(R.id.Alert_No);
        no.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * Applies the layer stored under "map_layer_type" to mapView: a numbered online source, Bing,
     * or offline mapsforge files, each with its zoom limits. It runs at creation, after layer or
     * map settings change, and once more with the online default when offline maps lack
     * permission.
     */
    private void initMap() {
        currentMapType = settings.getInt("map_layer_type", 0);
        boolean isPermission = Commons.checkWriteMapsForgePermission(requireContext());
        String pref_map_folder = settings.getString("pref_map_folder", Commons.getMapPath(requireContext()));

        // osmdroid's base path and tile cache move to the chosen map folder only when it is
        // writable; otherwise osmdroid keeps its defaults and, if mapsforge permission is already
        // granted, the user is told the folder can't be used.
        if (CustomTools.is_write_access(pref_map_folder)) {
            org.osmdroid.config.Configuration.getInstance().setOsmdroidBasePath(new File(pref_map_folder));
            org.osmdroid.config.Configuration.getInstance().setOsmdroidTileCache(new File(pref_map_folder + "/tiles"));
            org.osmdroid.config.Configuration.getInstance().setUserAgentValue("lgtmd");
        } else {
            if (isPermission) {
                Window window  = getActivity().getWindow();
                show_alert(getActivity(), window, getString(R.string.map_folder_error));
            }
        }

        // Zoom out is limited to level 3; online and Bing layers are capped at 19.9.
        mapView.setMinZoomLevel(3.);
        // A fresh basic tile provider is installed before every layer change; offline maps replace
        // it below.
        MapTileProviderBasic mapTiles = new MapTileProviderBasic(getContext());
        mapView.setTileProvider(mapTiles);

        // Types below MAP_BING are the numbered online sources handled by setTile.
        if (currentMapType < MAP_BING) {
            setTile(mapView, currentMapType);
            mapView.setMaxZoomLevel(19.9);
        }

        if (currentMapType == MAP_BING) {
            setBingTile(getActivity(), mapView);
            // Bing tiles are drawn without scaling to screen density.
            mapView.setTilesScaledToDpi(false);
            mapView.setMaxZoomLevel(19.9);
        }

        // Offline maps need mapsforge permission. AndroidGraphicFactory is created before any map
        // file is opened, and the osmarender theme is read from assets; a failure there is logged
        // and leaves the theme null.
        if (currentMapType == MAP_OFFLINE) {
            if (isPermission) {
                String pref_mapsforge_folder = settings.getString("pref_mapsforge_folder", Environment.getExternalStorageDirectory().getAbsolutePath() + "/rtt");
                AndroidGraphicFactory.createInstance(requireActivity().getApplication());
                AssetsRenderTheme renderTheme = null;
                try {
                    renderTheme = new AssetsRenderTheme(getActivity().getAssets(), "mapsforge/", "osmarender.xml");
                } catch (Exception ex) {
                    Logger.e(Tag, ex.getMessage(), false);
                }

                // On newer storage rules maps are read through the folder tree the user granted:
                // each readable .map file is opened via the content resolver and wrapped in a
                // MapFile, and files that fail to open are logged and skipped.
                if (FileUtils.isNewApiRequired()) {
                    String mapsForgeStorage = FileUtils.getMapsForgeStorage(requireContext());
                    if (mapsForgeStorage.length() == 0) {  downloadMapDialog(R.string.mapsforge_scoped_empty_message); }
                    else {
                        Uri uri = Uri.parse(mapsForgeStorage);
                        DocumentFile documentFile = DocumentFile.fromTreeUri(requireContext(), uri);
                        Logger.v(Tag, "Found file " + uri.getPath() + " path: " + FileUtils.getFullPathFromTreeUri(requireContext(), uri), true);
                        if (documentFile != null && documentFile.exists() && documentFile.canRead()) {
                            Logger.v(Tag, "Mapsforge folder access granted", true);
                            DocumentFile[] files = documentFile.listFiles();
                            Logger.v(Tag, "Mapsforge folder access granted.", true);
                            if (files != null) {
                                int count = 0;
                                ArrayList<MapFile> mapFiles = new ArrayList<>();
                                for (DocumentFile file : files) {
                                    if (file.canRead() && file.getName().toLowerCase().endsWith(".map")) {
                                        try {
                                            mapFiles.add(new MapFile((FileInputStream) requireActivity().getContentResolver().openInputStream(file.getUri())));
                                            count++;
                                            Logger.v(Tag, "Found file " + file.getName() + " with size " + file.length() + " URI " + file.getUri().getLastPathSegment() + ". File loaded", true);
                                        } catch (Exception exc) {
                                            exc.printStackTrace();
                                            Logger.v(Tag, "Found file " + file.getName() + " with size " + file.length() + " URI " + file.getUri().getLastPathSegment() + ". File corrupted", true);
                                        }
                                    }
                                }
                                Logger.v(Tag, "Loaded " + count + " map files.", true);

                                // A tile provider is built only when at least one file loaded; its
                                // cache is cleared so tiles from an earlier map set are not
                                // reused.
                                if (count != 0) {
                                    MapsForgeTileSource tileSource = MapsForgeTileSource.createFromFiles(mapFiles.toArray(new MapFile[mapFiles.size()]), renderTheme, "osmarender.xml");
                                    MapsForgeTileProvider forgeTileProvider = new MapsForgeTileProvider(new SimpleRegisterReceiver(getContext()), tileSource, null);
                                    forgeTileProvider.clearTileCache();
                                    mapView.setTileProvider(forgeTileProvider);
                                } else {
                                    downloadMapDialog(R.string.map_nofiles_message);
                                }
                                if (count == 0) {
                                    downloadMapDialog(R.string.map_nofiles_message);
                                }
                            } else {
                                downloadMapDialog(R.string.map_nofiles_message);
                            }
                        } else {
                            downloadMapDialog(R.string.mapsforge_scoped_empty_message);
                        }
                    }
                } else {
                    // On older storage rules the .map files are found by scanning the configured
                    // folder directly.
                    Set<File> set = findMapFiles(pref_mapsforge_folder);
                    if (set.size() == 0) downloadMapDialog(R.string.map_nofiles_message);
                    File[] files = set.toArray(new File[set.size()]);
                    try {
                        if (!FileUtils.isNewApiRequired()) {
                            MapsForgeTileSource tileSource = MapsForgeTileSource.createFromFiles(files, renderTheme, "osmarender.xml");
                            MapsForgeTileProvider forgeTileProvider = new MapsForgeTileProvider(new SimpleRegisterReceiver(getContext()), tileSource, null);
                            forgeTileProvider.clearTileCache();
                            mapView.setTileProvider(forgeTileProvider);
                        }
                    } catch (RuntimeException e) {
                        Logger.v(Tag, e.toString(), false);
                        // Find the map file that fails to open and offer to delete it
                        int index = 0;
                        try {
                            for (int i = 0; i < files.length; i++) {
                                index = i;
                                MapFile mapFile = new MapFile(files[i]);
                            }
                        } catch (RuntimeException err) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Panel));
                            builder.setTitle(getString(R.string.error));
                            // The error text may carry a byte count after a colon, shown in
                            // megabytes: a message ending in ": 52428800" gives 50 Mb. Without a
                            // number the generic load message is shown instead.
                            String[] temp = err.getMessage().split(":");
                            long mem = 0;
                            try {
                                String m = temp[1];
                                mem = Long.valueOf(m.trim());
                                mem = mem / (1024 * 1024);
                            } catch (RuntimeException ee) {

                            }
                            if (mem != 0) {
                                builder.setMessage(files[index].getName() + "\n" +
                                        getString(R.string.map_load_error) + " " + String.valueOf(mem) + " Mb\n" +
                                        getString(R.string.map_question_error));
                            } else {
                                builder.setMessage(files[index].getName() + "\n" +
                                        getString(R.string.map_load1_error) + " " + getString(R.string.map_question_error));
                            }
                            File finalMaps = files[index];
                            // Either answer finishes the activity; Yes first deletes the map file
                            // that failed to open.
                            builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finalMaps.delete();
                                    getActivity().finish();
                                }
                            });
                            builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            });
                            builder.show();
                        }

                    }
                }
            } else {
                // Without permission the layer falls back to MAP_ONLINE and initMap runs again,
                // now taking the online branch, so the recursion stops after one step.
                settings.edit().putInt("map_layer_type", MAP_ONLINE).commit();
                initMap();
            }
        }

        // Settings shared by every layer: network tiles allowed, built-in zoom buttons off in
        // favour of the fragment's ZoomControls, and multi-touch gestures on.
        mapView.setUseDataConnection(true);
        mapView.setBuiltInZoomControls(false);
        mapView.setClickable(true);
        mapView.setMultiTouchControls(true);
    }

    /**
     * Returns the .map files directly inside the folder, or an empty set if the folder does not
     * exist.
     */
    public static Set<File> findMapFiles(final String mapfilePath) {
        Set<File> res = new HashSet<>();
        File psth = new File(mapfilePath);
        if (psth.exists()) {
            res.addAll(MapFragment.scan(new File(mapfilePath)));
        }
        return res;
    }

    /**
     * Handles the three screens this fragment starts for a result: storage access for offline
     * maps, map settings and the point screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WRITE_MAP_REQUEST) {
            // On newer storage rules the granted folder is stored first; then the permission check
            // decides between restoring the previous layer and showing offline maps.
            if (FileUtils.isNewApiRequired() && resultCode == Activity.RESULT_OK && data != null) { Commons.writeMapsforgeFolderOnGrantPermission(requireContext(), resultCode, data.getData(), "MapFragment"); }

            if (!Commons.checkWriteMapsForgePermission(requireContext())) {
                Logger.v(Tag, "Permission WRITE_EXTERNAL_STORAGE not granted", false);
                settings.edit().putInt("map_layer_type", oldMapLayer).commit();
            } else {
                Logger.v(Tag, "Permission WRITE_EXTERNAL_STORAGE granted", false);
                showMapsForge();
            }
        }
        // Map settings may have changed the folder or layer, so the map is rebuilt.
        if (requestCode == SETTINGS_MAP) initMap();
        // Back from a point screen: the next redraw keeps the current view, taps may open a point
        // screen again, and the map animates to the marker of the returned point id. The prefix
        // ends in "_" so point 1 does not match a marker of point 12.
        if (requestCode == POINT_REQUEST) {
            isCenterOnPointExit = false;
            isActivityOpen = false;
            int pointId = data.getExtras().getInt("id");

            for (Marker m : clusterer.getItems()) {
                if (m.getId().startsWith("point_" + pointId + "_")) {
                    mapView.getController().animateTo(m.getPosition());
                }
            }
        }
    }

    /**
     * Checks that offline map files exist before switching: with at least one readable .map file
     * initMap builds the mapsforge provider, and with none the dialog explains how to add maps.
     */
    private void showMapsForge() {
        String pref_mapsforge_folder = settings.getString("pref_mapsforge_folder", Environment.getExternalStorageDirectory().getAbsolutePath() + "/rtt");
        AndroidGraphicFactory.createInstance(requireActivity().getApplication());

        if (FileUtils.isNewApiRequired()) {
            String mapsForgeStorage = FileUtils.getMapsForgeStorage(requireContext());
            if (mapsForgeStorage.length() == 0) {  downloadMapDialog(R.string.mapsforge_scoped_empty_message); }
            else {
                Uri uri = Uri.parse(mapsForgeStorage);
                DocumentFile documentFile = DocumentFile.fromTreeUri(requireContext(), uri);
                Logger.v(Tag, "Found file " + uri.getPath() + " path: " + FileUtils.getFullPathFromTreeUri(requireContext(), uri), true);
                if (documentFile != null && documentFile.exists() && documentFile.canRead()) {
                    Logger.v(Tag, "Mapsforge folder access granted", true);
                    DocumentFile[] files = documentFile.listFiles();
                    Logger.v(Tag, "Mapsforge folder access granted.", true);
                    if (files != null) {
                        int count = 0;
                        for (DocumentFile file : files) {
                            if (file.canRead() && file.getName().toLowerCase().endsWith(".map")) {
                                count++;
                            }
                        }
                        if (count != 0) { initMap(); }
                        else { downloadMapDialog(R.string.map_nofiles_message); }
                    } else { downloadMapDialog(R.string.map_nofiles_message); }
                }
            }
        } else {
            Set<File> set = findMapFiles(pref_mapsforge_folder);
            if (set.size() == 0) downloadMapDialog(R.string.map_nofiles_message);
            else { initMap(); }
        }
    }

    /**
     * Offers the map settings screen when offline maps are missing; the parameter is the message
     * string resource. Cancelling restores the layer from before the pick and rebuilds the map.
     */
    private void downloadMapDialog(int id) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View viewtor = inflater.inflate(R.layout.dlg_two_buttons, null, false);
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Panel);

        Rect displayRectangle = new Rect();
        dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(viewtor);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
        }

        Button cancel = (Button) dialog.findViewById(R.id.cancel_btn_dlg);
        cancel.setVisibility(View.GONE);
        Button apply = (Button) dialog.findViewById(R.id.apply_btn_dlg);
        apply.setText(getString(R.string.map_settings_go_text));
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A stored settings password must be entered before map settings open; a wrong one
                // closes the dialog with a toast.
                if (settings.getString(getString(R.string.pref_in_passwd), "").length() != 0) {
                    SettingsScreen.enterPropertiesPasswordDlg(requireActivity(), new SettingsScreen.OnSettingsPasswordInputListener() {
                        @Override
                        public void onPasswordInput(boolean check) {
                            if (check) {
                                Intent intent = new Intent(getContext(), Activity_Settings_Map.class);
                                startActivityForResult(intent, SETTINGS_MAP);
                                dialog.dismiss();
                            } else {
                                CustomTools.ShowToast(getContext(), getString(R.string.enter_passwd_error));
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onPasswordCancel() {
                            dialog.dismiss();
                        }
                    });
                } else {
                    Intent intent = new Intent(getContext(), Activity_Settings_Map.class);
                    startActivityForResult(intent, SETTINGS_MAP);
                    dialog.dismiss();
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                settings.edit().putInt("map_layer_type", oldMapLayer).commit();
                initMap();
            }
        });

        TextView tvCaption = (TextView) dialog.findViewById(R.id.caption_text);
        tvCaption.setText(getString(id));

        dialog.show();
    }

    /**
     * Lists the files of one folder, without descending into sub-folders, whose names end in .map
     * in any letter case; an unreadable folder yields an empty list.
     */
    public static Collection<? extends File> scan(File directoryToScan) {
        List<File> files = new ArrayList<>();
        File[] fileArray = directoryToScan.listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.getName().toLowerCase().endsWith(".map");
            }
        });
        if (fileArray != null) {
            for (int i = 0; i < fileArray.length; i++) {
                files.add(fileArray[i]);
            }
        }

        return files;
    }

    /**
     * Switches mapView to Bing aerial imagery with labels, retrieving the key through the context
     * first. The language tag repeats the locale's three-letter code on both sides of the dash.
     * Any failure is logged and the earlier tile source stays.
     */
    public static void setBingTile(Context context, MapView mapView) {
        try {
            BingMapTileSource bing;
            String lang = Locale.getDefault().getISO3Language() + "-" + Locale.getDefault().getISO3Language();

            bing = new BingMapTileSource(lang);
            BingMapTileSource.retrieveBingKey(context);

            bing.setStyle("AerialWithLabels");
            mapView.setTileSource(bing);

        } catch (Exception e) {
            Logger.e("set bing tile", "", e, false);
        }
    }

    /**
     * Applies a tile source: Bing goes through setBingTile and is not scaled to density, the
     * others are.
     */
    private void setMapTile(ITileSource new_tile, boolean bing) {
        if (bing) {
            setBingTile(getActivity(), mapView);
            mapView.setTilesScaledToDpi(false);
        } else {
            mapView.setTileSource(new_tile);
            mapView.setTilesScaledToDpi(true);
        }
        mapView.invalidate();
    }

    /**
     * Collects the selected positions below childCode from the fragment's selectedDays. The set is
     * what the saved state keeps and what the chart fragment receives as "days".
     */
    private Set<Integer> SparseToHashSet(SparseBooleanArray array) {
        Set<Integer> res = new HashSet<>();
        for (int i = 0; i < childCode; i++) {
            if (selectedDays.get(i)) {
                res.add(i);
            }
        }
        return res;
    }

    /**
     * Saves the day selection, map zoom and centre, and the dialog, point and date flags that
     * onCreateView reads back; "x" holds the latitude and "y" the longitude.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Gson gson = new Gson();
        String json = gson.toJson(SparseToHashSet(selectedDays));
        outState.putString("selected", json);
        outState.putBoolean("zoom", isAutoZoom);

        if (mapView != null) {
            outState.putDouble("zoomlevel", mapView.getZoomLevelDouble());
            outState.putDouble("x", mapView.getMapCenter().getLatitude());
            outState.putDouble("y", mapView.getMapCenter().getLongitude());
        }
        outState.putBoolean("mapview", selectMap);
        outState.putBoolean("show_points", isShowPoints);
        outState.putBoolean("date", dateChanged);
    }

    /**
     * Draws one day: lines through its track points split at section starts, a marker per text,
     * icon or photo point, and a summary marker with distance, time, speed, altitude and point
     * counts. tagName is the day number and goes into every overlay id so showTrack can filter by
     * day. Point markers appear later, as Glide finishes their icons. An empty list only shows a
     * toast when not recording.
     */
    public void drawPath(final ArrayList<TravelManager.TravelPoint> tracks, int color, final String tagName) {
        if (tracks.size() == 0) {
            if (!ServiceManagerImpl.isServiceRunning(getActivity(), "com.app.LiveGPSTracker",
                    "com.app.LiveGPSTracker.app.GPSService")) {
                CustomTools.ShowToast(getContext(), getString(R.string.track_empty));
            }
            return;
        }

        List<GeoPoint> geoPoints = new ArrayList<>();
        Polyline path = new Polyline();

        // Maximum and minimum values start from the first point so the comparisons have a real
        // seed.
        double vavg = 0;
        double vmax = tracks.get(0).getSpeed();
        double hmax = tracks.get(0).getAltitude();
        double hmin = tracks.get(0).getAltitude();

        TravelManager.TravelPoint last_point = null;
        int tcount = 0, ptcount = 0, pcount = 0;
        double length = 0, etime = 0;

        for (final TravelManager.TravelPoint point : tracks) {
            if (vmax < point.getSpeed()) vmax = point.getSpeed();
            hmax = (hmax < point.getAltitude()) ? point.getAltitude() : hmax;
            if (hmin > point.getAltitude()) hmin = point.getAltitude();
            vavg += point.getSpeed();
            // Point types: 0 is a track point, 1 and 2 are text points, 3 a photo point; only type
            // 0 points form the line.
            if (point.getPointType() == 0) tcount++;
            if (point.getPointType() >0 && point.getPointType()<3) ptcount++;
            if (point.getPointType() == 3) pcount++;

            // Distance and elapsed time add up between consecutive points, but when the travel
            // does not join parts, a point that begins a section adds nothing, so gaps between
            // sections are not counted.
            if (last_point != null) {
                if (currentTravel != null) {
                    if (currentTravel.getJoinParts() == 0 && point.getBeginSection() == 1) {
                        length += 0;
                        etime += 0;
                    } else {
                        length += TravelManager.distanceBetween(last_point, point);
                        etime += point.getUnixtime() - last_point.getUnixtime();
                    }
                } else {
                    length += TravelManager.distanceBetween(last_point, point);
                    etime += point.getUnixtime() - last_point.getUnixtime();
                }
            }

            GeoPoint gPt = new GeoPoint(point.getLatitude(), point.getLongitude());
            // A section start closes the current line, adds it to the map and starts a new one, so
            // separate sections are not joined. These closed pieces get no id; only the last piece
            // does.
            if (point.getBeginSection() == 1) {
                path.setPoints(geoPoints);
                path.setColor(color);
                // Width comes from "track_width", falling back to the line's current width.
                path.setWidth(settings.getInt("track_width", Math.round(path.getWidth())));
                mapView.getOverlays().add(path);
                path = new Polyline();
                geoPoints = new ArrayList<>();
            }

            if (point.getPointType() == 0) geoPoints.add(gPt);

            if (point.getPointType() == 3) {
                // Photo points prefer stored thumbnail bytes, loaded without disk or memory cache,
                // then the point's image file, then a generic photo icon; the first two get the
                // rounded border.
                if (point.getThumbnail() != null && point.getThumbnail().length != 0) {
                    byte[] b = point.getThumbnail();
                    Glide.with(getContext())
                            .load(b)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .override(150)
                            .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(getContext(),
                                    sCorner, sMargin, sColor, sBorder)))
                            .into(new CustomTarget<Drawable>(150, 150) {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    // The map may be gone when Glide finishes, so the marker is
                                    // built only while mapView exists.
                                    if (mapView == null) return;
                                    Marker marker = null;
                                    try {
                                        marker = new Marker(mapView);
                                    } catch (Exception ex) {

                                    }
                                    if (marker != null) {
                                        GeoPoint gPt = new GeoPoint(point.getLatitude(), point.getLongitude());
                                        marker.setPosition(gPt);
                                        marker.setAnchor(0.5f, 0.5f);
                                        marker.setIcon(resource);
                                        // Point marker ids have the form point_<pointId>_<day>;
                                        // onActivityResult and showTrack rely on it.
                                        marker.setId("point_" + point.getId() + "_" + tagName);
                                        marker.setTitle(point.getNamePoint());
                                        marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                                            @Override
                                            public boolean onMarkerClick(Marker marker, MapView mapView) {
                                                Intent intent = new Intent(getContext(), PointActivity.class);
                                                // A copy without the thumbnail is sent as JSON, so
                                                // the image bytes are not serialized into the
                                                // Intent.
                                                TravelManager.TravelPoint temp = point.clone();
                                                temp.setThumbnail(null);
                                                intent.putExtra("point", new Gson().toJson(temp));
                                                intent.putExtra("id", id);
                                                intent.putExtra("days", getSelectedDays(id));

                                                // Only one point screen at a time; onActivityResult
                                                // clears the flag.
                                                if (!isActivityOpen) {
                                                    startActivityForResult(intent, POINT_REQUEST);
                                                    isActivityOpen = true;
                                                }

                                                return true;
                                            }
                                        });
                                        // A marker joins the clusterer only if none with the same
                                        // id is there, so repeated loads don't duplicate it; while
                                        // points are hidden it waits in tempList.
                                        if (isShowPoints) {
                                            if (!isMarkerExist(marker)) {
                                                clusterer.add(marker);
                                            }
                                        } else {
                                            if (tempList == null) tempList = new ArrayList<>();
                                            tempList.add(marker);
                                        }
                                        mapView.invalidate();
                                        clusterer.invalidate();
                                    }
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                } else {
                    // Without a thumbnail, a named image file is used if TravelManager finds it on
                    // disk, otherwise the generic photo icon.
                    if (!point.getImageFile().equals("")) {
                        File temp = travelManager.getImageFile(currentTravel, point);

                        if (temp != null && temp.exists()) {

                            Glide.with(getContext())
                                    .load(temp)
                                    .fitCenter()
                                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(getContext(),
                                            sCorner, sMargin, sColor, sBorder)))
                                    .into(new CustomTarget<Drawable>(150, 150) {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            Marker marker = new Marker(mapView);
                                            GeoPoint gPt = new GeoPoint(point.getLatitude(), point.getLongitude());
                                            marker.setPosition(gPt);
                                            marker.setAnchor(0.5f, 0.5f);
                                            marker.setIcon(resource);
                                            marker.setId("point_" + point.getId() + "_" + tagName);
                                            marker.setTitle(point.getNamePoint());
                                            // Markers made from image files are drawn turned by 45
                                            // degrees.
                                            marker.setRotation(45);
                                            marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                                                @Override
                                                public boolean onMarkerClick(Marker marker, MapView mapView) {
                                                    Intent intent = new Intent(getContext(), PointActivity.class);
                                                    TravelManager.TravelPoint temp = point.clone();
                                                    temp.setThumbnail(null);
                                                    intent.putExtra("point", new Gson().toJson(temp));
                                                    intent.putExtra("id", id);
                                                    intent.putExtra("days", getSelectedDays(id));

                                                    if (!isActivityOpen) {
                                                        startActivityForResult(intent, POINT_REQUEST);
                                                        isActivityOpen = true;
                                                    }

                                                    return true;
                                                }
                                            });
                                            if (isShowPoints) {
                                                if (!isMarkerExist(marker)) {
                                                    clusterer.add(marker);
                                                }
                                            } else {
                                                if (tempList == null) tempList = new ArrayList<>();
                                                tempList.add(marker);
                                            }
                                            mapView.invalidate();
                                            clusterer.invalidate();
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });

                        } else {
                            Glide.with(getContext())
                                    .load(getResources().getDrawable(R.drawable.map_point_photo))
                                    .fitCenter()
                                    .into(new CustomTarget<Drawable>(100, 100) {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            Marker marker = new Marker(mapView);
                                            GeoPoint gPt = new GeoPoint(point.getLatitude(), point.getLongitude());
                                            marker.setPosition(gPt);
                                            marker.setAnchor(0.5f, 0.5f);
                                            marker.setIcon(resource);
                                            marker.setId("point_" + point.getId() + "_" + tagName);
                                            marker.setTitle(point.getNamePoint());
                                            marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                                                @Override
                                                public boolean onMarkerClick(Marker marker, MapView mapView) {
                                                    Intent intent = new Intent(getContext(), PointActivity.class);
                                                    TravelManager.TravelPoint temp = point.clone();
                                                    temp.setThumbnail(null);
                                                    intent.putExtra("point", new Gson().toJson(temp));
                                                    intent.putExtra("id", id);
                                                    intent.putExtra("days", getSelectedDays(id));

                                                    if (!isActivityOpen) {
                                                        startActivityForResult(intent, POINT_REQUEST);
                                                        isActivityOpen = true;
                                                    }

                                                    return true;
                                                }
                                            });
                                            if (isShowPoints) {
                                                if (!isMarkerExist(marker)) {
                                                    clusterer.add(marker);
                                                }
                                            } else {
                                                if (tempList == null) tempList = new ArrayList<>();
                                                tempList.add(marker);
                                            }
                                            mapView.invalidate();
                                            clusterer.invalidate();
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        }
                    }
                }
            }

            // Icon points use the picture getIcon picks from the point's icon number.
            if (point.getPointType() == 2) {
               int drawable = getIcon(point.getIconPoint());

                Glide.with(getContext())
                        .load(getResources().getDrawable(drawable))
                        .fitCenter()
                        .into(new CustomTarget<Drawable>(100, 100) {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                if (mapView == null) return;
                                Marker marker = null;
                                try {
                                    marker = new Marker(mapView);
                                } catch (Exception ex) {

                                }
                                if (marker != null) {
                                    GeoPoint gPt = new GeoPoint(point.getLatitude(), point.getLongitude());
                                    marker.setPosition(gPt);
                                    marker.setAnchor(0.5f, 0.5f);
                                    marker.setIcon(resource);
                                    marker.setId("point_" + point.getId() + "_" + tagName);
                                    marker.setTitle(point.getNamePoint());
                                    marker.setOnMarkerClickListener((marker1, mapView) -> {
                                        Intent intent = new Intent(getContext(), PointActivity.class);
                                        TravelManager.TravelPoint temp = point.clone();
                                        temp.setThumbnail(null);
                                        intent.putExtra("point", new Gson().toJson(temp));
                                        intent.putExtra("id", id);
                                        intent.putExtra("days", getSelectedDays(id));

                                        if (!isActivityOpen) {
                                            startActivityForResult(intent, POINT_REQUEST);
                                            isActivityOpen = true;
                                        }

                                        return true;
                                    });
                                    if (isShowPoints) {
                                        if (!isMarkerExist(marker)) {
                                            clusterer.add(marker);
                                        }
                                    } else {
                                        if (tempList == null) tempList = new ArrayList<>();
                                        tempList.add(marker);
                                    }
                                    mapView.invalidate();
                                    clusterer.invalidate();
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }

            // Type 1 text points share one generic marker picture.
            if (point.getPointType() == 1) {
                Glide.with(getContext())
                        .load(getResources().getDrawable(R.drawable.map_point))
                        .fitCenter()
                        .into(new CustomTarget<Drawable>(100, 100) {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                if (mapView == null) return;
                                Marker marker = null;
                                try {
                                    marker = new Marker(mapView);
                                } catch (Exception ex) {

                                }
                                if (marker != null) {
                                    GeoPoint gPt = new GeoPoint(point.getLatitude(), point.getLongitude());
                                    marker.setPosition(gPt);
                                    marker.setAnchor(0.5f, 0.5f);
                                    marker.setIcon(resource);
                                    marker.setId("point_" + point.getId() + "_" + tagName);
                                    marker.setTitle(point.getNamePoint());
                                    marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                                        @Override
                                        public boolean onMarkerClick(Marker marker, MapView mapView) {
                                            Intent intent = new Intent(getContext(), PointActivity.class);
                                            TravelManager.TravelPoint temp = point.clone();
                                            temp.setThumbnail(null);
                                            intent.putExtra("point", new Gson().toJson(temp));
                                            intent.putExtra("id", id);
                                            intent.putExtra("days", getSelectedDays(id));

                                            if (!isActivityOpen) {
                                                startActivityForResult(intent, POINT_REQUEST);
                                                isActivityOpen = true;
                                            }

                                            return true;
                                        }
                                    });
                                    if (isShowPoints) {
                                        if (!isMarkerExist(marker)) {
                                            clusterer.add(marker);
                                        }
                                    } else {
                                        if (tempList == null) tempList = new ArrayList<>();
                                        tempList.add(marker);
                                    }
                                    mapView.invalidate();
                                    clusterer.invalidate();
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }

            last_point = point;
        }

        // Average speed is the plain mean over every point of the day, whatever its type.
        vavg = vavg / tracks.size();

        // The last piece of line carries the day as id, which showTrack and the click handler
        // below use.
        path.setPoints(geoPoints);
        path.setId(tagName);
        path.setColor(color);
        path.setWidth(settings.getInt("track_width", Math.round(path.getWidth())));
        // A tap removes and re-adds the line so it is drawn after the other days' lines; markers
        // whose id equals the line's id are moved up the same way.
        path.setOnClickListener(new Polyline.OnClickListener() {
            @Override
            public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
                String table = polyline.getId();
                mapView.getOverlays().remove(polyline);
                mapView.getOverlayManager().add(polyline);
                for (Overlay o : mapView.getOverlays()) {
                    if (o instanceof Marker) {
                        String id = ((Marker) o).getId();
                        if (id.equals(table)) {
                            mapView.getOverlays().remove(o);
                            mapView.getOverlayManager().add((Marker) o);
                        }
                    }
                }
                mapView.invalidate();
                return true;
            }
        });

        mapView.getOverlays().add(path);
        Marker startMarker = new Marker(mapView);

        // The summary marker sits on the last track point, or on the last point of any type when
        // the day has none.
        TravelManager.TravelPoint last_tcount = null;
        for (int i = tracks.size() - 1; i >= 0; i--) {
            if (tracks.get(i).getPointType() == 0) {
                last_tcount = tracks.get(i);
                break;
            }
        }
        if (last_tcount == null) last_tcount = tracks.get(tracks.size() - 1);

        startMarker.setPosition(new GeoPoint(last_tcount.getLatitude(), last_tcount.getLongitude()));
        // While this travel records and the day is today, the marker is the direction arrow
        // rotated to 360 minus the last point's azimuth; otherwise it is a circle showing the day
        // number.
        if (travelManager.isTravelStarted() &&
                travelManager.getCurrentTravel().getId() == id &&
                tagName.equals(String.valueOf(todayCount))) {
            startMarker.setAnchor(0.5f, 0.5f);
            MarkerDrawable markerDrawable = new MarkerDrawable(getContext(), getResources(), color, 24);
            startMarker.setIcon(markerDrawable);
            startMarker.setRotation(360 - tracks.get(tracks.size() - 1).getAzimuth());
        } else {
            startMarker.setAnchor(0.5f, 0.5f);
            TextDrawable t = new TextDrawable(getResources(), tagName, color, 34);
            startMarker.setIcon(t);
        }

        // Elapsed time is formatted as a UTC clock time so it reads as a duration: an etime of
        // 3725 becomes 3725000 ms and prints 01:02:05.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The start/stop handler parses this id back into day and colour.
        startMarker.setId("start_marker_" + tagName + "_" + color);
        startMarker.setTitle(getString(R.string.track_data_title));
        // HTML for the info window. Distance is length/1000 with two decimals; speeds are
        // multiplied by 3.6 and rounded to whole numbers above 1, else shown with two decimals, so
        // 10 prints 36 and 0.2 prints 0.72.
        startMarker.setSnippet("<br><b><font color=\"#00BCD4\">" + getString(R.string.distance_label) +
                "</font></b> " + String.format("%.2f", length / 1_000) + " " +
                getString(R.string.dist_vlt_text) + "<br><b><font color=\"#00BCD4\">" +
                getString(R.string.time_label) + "</font></b> " + formatter.format(etime * 1_000) +
                "<br><br><b>" + getString(R.string.speed_label) + "</b><br><b><font color=\"#00BCD4\">  " + getString(R.string.vmax_label)
                + "</font></b> " + (vmax * 3.6 > 1 ? Math.round(vmax * 3.6) : String.format("%.2f", vmax * 3.6)) + " " + getString(R.string.speed_vlt_text) +
                "<br><b><font color=\"#00BCD4\">  " + getString(R.string.vavg_label) + "</font></b> " +
                (vavg * 3.6 > 1 ? Math.round(vavg * 3.6) : String.format("%.2f", vavg * 3.6)) + " " +
                getString(R.string.speed_vlt_text) + "<br><br><b>" + getString(R.string.alt_label) + "</b><br><b><font color=\"#00BCD4\">  "
                + getString(R.string.hmax_label) + "</font></b> " + String.format("%.1f", hmax)
                + " " + getString(R.string.alt_vlt_text) + "<br><b><font color=\"#00BCD4\">  "
                + getString(R.string.hmin_label) + "</font></b> " + String.format("%.1f", hmin)
                + " " + getString(R.string.alt_vlt_text) + "<br><br>" + getString(R.string.track_label) + " " + tcount +
                "<br>" + getString(R.string.textpoint_label) + " " + ptcount + "<br>" +
                getString(R.string.photopoint_label) + " " + pcount + "<br>");

        startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker, MapView map) {
                startMarker.showInfoWindow();
                return true;
            }
        });

        // The clusterer and summary marker are added after the lines so they draw above them.
        // myLocation ends as the summary marker of the last day drawn, which in DrawPathTask's
        // order is the newest one.
        mapView.getOverlays().add(clusterer);
        mapView.getOverlays().add(startMarker);
        myLocation = startMarker;

        mapView.invalidate();
        clusterer.invalidate();
    }

    /**
     * Keeps the screen on while this travel records, restores the chart area when the chart
     * fragment exists, sets the empty-state text, redraws when colour or width changed, and
     * rebuilds the map when the layer preference changed elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (travelManager != null && travelManager.getCurrentTravel() != null) {
            if (travelManager.getCurrentTravel().getId() == id && travelManager.isTravelStarted()) {
                if (getActivity() != null) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }

        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().findFragmentByTag("chartfragment") != null) {
                navigation.setVisibility(View.VISIBLE);
                fml.setVisibility(View.VISIBLE);
            }
        }

        if (Commons.checkWritePermission(requireContext())) {
            noDataText.setText(R.string.nodata_caption);
        } else {
            noDataText.setText(R.string.map_no_write_permission);
        }
            int newcolor = settings.getInt("track_color", getResources().getColor(R.color.color1));
            int neww = settings.getInt("track_width", 10);
            // A new colour replaces palette entry 0 so the redraw uses it; the width is read per
            // line from the preference in drawPath.
            if (currentColor != newcolor || curentWidth != neww) {
                colors.set(0, newcolor);
                currentColor = newcolor;
                curentWidth = neww;

                if (id != -1) {
                    if (travelManager != null && Commons.checkWritePermission(requireContext())) {
                        boolean flag = false;
                        for (int i = 0; i < childCode; i++) {
                            if (selectedDays.get(i)) flag = true;
                        }
                        if (flag) {
                            drawPaths(status -> {
                                if (status == 0) {
                                    if (isCenterOnPointExit) {
                                        setMapCenter();
                                    } else {
                                        isCenterOnPointExit = true;
                                    }

                                    mapView.invalidate();
                                }
                            });
                        }
                    }
                }
            }


        // Catches layer changes made in other screens.
        if (currentMapType != settings.getInt("map_layer_type", MAP_ONLINE)) initMap();
    }

    /**
     * Cancels the pending hide, hides the controls, drops the keep-screen-on flag set in onResume
     * and hides the sheet, whose callback also shows all tracks again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (zoom_timer != null) zoom_timer.cancel();
        setButtonsVisibility(false);

        if (travelManager != null && travelManager.getCurrentTravel() != null) {
            if (travelManager.getCurrentTravel().getId() == id && travelManager.isTravelStarted()) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Unregisters the receiver from onCreateView; an exception, such as for a receiver that was
     * never registered, is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(broadcastReceiver);
            } catch (Exception ex) { }
        }
    }

    /**
     * Smallest box holding every non-null point, seeded from the first one; for an empty list all
     * four bounds stay 0. Points (10, 20) and (12, 18) give north 12, south 10, east 20, west 18.
     */
    public static BoundingBox computeArea(ArrayList<TravelManager.TravelPoint> tracks) {
        double north = 0;
        double east = 0;
        double west = 0;
        double south = 0;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i) != null) {
                double latitude = tracks.get(i).getLatitude();
                double longitude = tracks.get(i).getLongitude();


                if (i == 0 || longitude > east) {
                    east = longitude;
                }
                if (i == 0 || longitude < west) {
                    west = longitude;
                }
                if (i == 0 || latitude < south) {
                    south = latitude;
                }
                if (i == 0 || latitude > north) {
                    north = latitude;
                }
            }
        }
        return new BoundingBox(north, east, south, west);
    }


    /**
     * Clusterer that zooms in on multi-marker clusters when tapped.
     */
    public static class MyRadiusMarkerClusterer extends RadiusMarkerClusterer {
        public MyRadiusMarkerClusterer(Context ctx) {
            super(ctx);
        }

        /**
         * For each cluster whose first marker's projected pixel lies within 50 px of the tap on
         * both axes, zooms in two levels if it holds more than one marker. The default tap
         * handling runs afterwards and the tap is reported as consumed.
         */
        @Override
        public boolean onSingleTapConfirmed(final MotionEvent event, final MapView mapView) {
            final List<StaticCluster> staticClusters = super.clusterer(mapView);
            for (StaticCluster staticCluster : staticClusters) {
                if (staticCluster != null) {
                    if (staticCluster.getItem(0) != null) {

                        final long mouseX = mapView.getProjection().getLongPixelXFromLongitude(staticCluster.getItem(0).getPosition().getLongitude());
                        final long mouseY = mapView.getProjection().getLongPixelYFromLatitude(staticCluster.getItem(0).getPosition().getLatitude());
                        float diffX = Math.abs(mouseX - event.getX());
                        float diffY = Math.abs(mouseY - event.getY());

                        if (diffX < 50 && diffY < 50) {
                            if (staticCluster.getSize() > 1) {
                                mapView.getController().zoomTo(mapView.getZoomLevelDouble() + 2);
                            }
                        }
                    }
                }
            }

            super.onSingleTapConfirmed(event, mapView);
            return true;
        }
    }

    /**
     * Centres on the last known position stored as strings under "lostlat" and "lostlon"; empty or
     * "0.0" values fall back to a fixed point. Zoom is reset to 16 either way, but the map moves
     * only while following the device.
     */
    private void setMapCenter() {
        String lostLat = settings.getString("lostlat", "");
        String lostLon = settings.getString("lostlon", "");
        GeoPoint centerPos;
        if (lostLat != null && lostLon != null && lostLat.equals("") == false && lostLon.equals("") == false
                && lostLat.equals("0.0") == false && lostLon.equals("0.0") == false) {
            centerPos = new GeoPoint(Double.valueOf(lostLat), Double.valueOf(lostLon));
        } else {
            // The fallback depends only on the country preference: "ru" or "by" pick one fixed
            // point, any other value the second.
            if (WebApi.getCountryPreference(requireContext()).equalsIgnoreCase("ru") || WebApi.getCountryPreference(requireContext()).equalsIgnoreCase("by")) {
                centerPos = new GeoPoint(55.75222,37.61714);
            } else {
                centerPos = new GeoPoint(59.43739, 24.74539);
            }
        }

        final GeoPoint center = centerPos;
        mapView.post(new Runnable() {
            public void run() {
                if (center != null) {
                    mapController.zoomTo(16.0);
                    if (centerOnDevice) {
                        mapController.animateTo(center);
                        mapController.setCenter(center);
                    }
                }
            }
        });
    }


    /**
     * Shows the "chart" marker at the given coordinates and centres on it. A zero latitude or
     * longitude counts as no position and falls back to the fixed point. The marker is created
     * once and moved afterwards; DrawPathTask and hideMarker drop it.
     */
    public void setMapPoint(double lat, double lon) {
        final GeoPoint center;
        if (lat != 0 && lon != 0) {
            center = new GeoPoint(Double.valueOf(lat), Double.valueOf(lon));
        } else {
            if (WebApi.getCountryPreference(requireContext()).equalsIgnoreCase("ru") || WebApi.getCountryPreference(requireContext()).equalsIgnoreCase("by")) {
                center = new GeoPoint(55.75222,37.61714);
            } else {
                center = new GeoPoint(59.43739, 24.74539);
            }
        }

        if (chartMarker == null) {
            chartMarker = new Marker(mapView);
            chartMarker.setPosition(center);
            chartMarker.setAnchor(0.5f, 0.5f);
            chartMarker.setId("chart");
            TextDrawable t = new TextDrawable(getResources(), "", getResources().getColor(R.color.colorAccent), 18);
            chartMarker.setIcon(t);
            mapView.getOverlays().add(chartMarker);
        } else {
            chartMarker.setPosition(center);
        }

        mapView.invalidate();

        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                if (center != null) {
                    mapController.animateTo(center);
                    mapController.setCenter(center);
                }
            }
        });
    }

    /**
     * Starts a redraw: the task's constructor clears the map on this thread at once, and the
     * loading runs on TravelManager's executor. Without a TravelManager the map stays cleared and
     * the listener is never called.
     */
    private void drawPaths(OnDrawPathListener listener) {
        drawPathTask = new DrawPathTask(listener);
        if (travelManager != null) {
            travelManager.getExecutorService().execute(drawPathTask);
        }
    }

    /**
     * Marker icon with white text on a filled circle of the given colour. The circle radius is
     * size in pixels and the text size 15 sp; the intrinsic size follows the measured text, so
     * empty text gives width 0.
     */
    public static class TextDrawable extends Drawable {
        private static final int DEFAULT_COLOR = Color.WHITE;
        private static final int DEFAULT_TEXTSIZE = 15;
        private Paint mPaint;
        private CharSequence mText;
        private int mIntrinsicWidth, mIntrinsicHeight;
        private int color;
        private int size;
        private Resources resources;

        public TextDrawable(Resources res, CharSequence text, int color, int size) {
            super();
            resources = res;
            this.color = color;
            this.size = size;
            mText = text;
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(DEFAULT_COLOR);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP,
                            DEFAULT_TEXTSIZE, res.getDisplayMetrics()));

            // Adding 0.5 before the int cast rounds to the nearest pixel.
            mIntrinsicWidth = (int) (mPaint.measureText(mText, 0, mText.length()) + 0.5); // round
            mIntrinsicHeight = mPaint.getFontMetricsInt(null);
        }

        @Override
        public void draw(Canvas canvas) {
            final Rect bounds = getBounds();
            mPaint.setColor(color);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), size, mPaint);

            mPaint.setColor(DEFAULT_COLOR);
            Rect rect = new Rect();
            mPaint.getTextBounds(mText.toString(), 0, mText.length(), rect);
            // CENTER alignment centres the text horizontally; its baseline sits a third of the
            // bounds' height below the centre.
            canvas.drawText(mText, 0, mText.length(), bounds.centerX(), bounds.centerY() + bounds.height() / 3, mPaint);
        }

        @Override
        public int getOpacity() {
            return mPaint.getAlpha();
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }

        @Override
        public int getIntrinsicHeight() {
            return mIntrinsicHeight;
        }

        @Override
        public int getIntrinsicWidth() {
            return mIntrinsicWidth;
        }
    }

    /**
     * Row adapter for the day dialog that ticks each checkbox from the given selection by row
     * position; the array is the one the dialog toggles, so notifyDataSetChanged is enough to
     * refresh the boxes.
     */
    public class Adapter_Widgets_MultiSelect extends ArrayAdapter<String> {
        private Context context;
        private ArrayList<String> items = new ArrayList();
        private SparseBooleanArray selectedDays = new SparseBooleanArray();

        public Adapter_Widgets_MultiSelect(Context context, int textViewResourceId, ArrayList<String> objects,
                                           SparseBooleanArray mSelectedItems) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.context = context;
            this.selectedDays = mSelectedItems;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.checked_list_row, parent, false);
            }

            TextView tv = (TextView) view.findViewById(R.id.textview_caption);
            tv.setText(items.get(position));
            CheckBox chb = (CheckBox) view.findViewById(R.id.chekbox_selected);

            if (selectedDays.get(position)) {
                chb.setChecked(true);
            } else {
                chb.setChecked(false);
            }

            return view;
        }
    }

    /**
     * Maps a point's icon number to its drawable; numbers not listed, such as 9 to 11 and 28, get
     * the generic text point picture.
     */
    public static int getIcon(int id) {
        switch (id) {
            case 1:
                return R.drawable.mm_20_red;
            case 2:
                return R.drawable.mm_20_blue;
            case 3:
                return R.drawable.mm_20_yellow;
            case 4:
                return R.drawable.mm_20_white;
            case 5:
                return R.drawable.mm_20_orange;
            case 6:
                return R.drawable.mm_20_purple;
            case 7:
                return R.drawable.mm_20_green;
            case 8:
                return R.drawable.mm_20_black;

            case 12:
                return R.drawable.konus_red;
            case 13:
                return R.drawable.konus_red_white;
            case 14:
                return R.drawable.palatka;
            case 15:
                return R.drawable.bad;
            case 16:
                return R.drawable.elka;
            case 17:
                return R.drawable.food;
            case 18:
                return R.drawable.petrol;
            case 19:
                return R.drawable.dps;
            case 20:
                return R.drawable.flag_red;
            case 21:
                return R.drawable.flag_blue;
            case 22:
                return R.drawable.flag_yellow;
            case 23:
                return R.drawable.flag_pink;
            case 24:
                return R.drawable.flag_orange;
            case 25:
                return R.drawable.flag_purple;
            case 26:
                return R.drawable.flag_green;
            case 27:
                return R.drawable.dom;

            case 29:
                return R.drawable.klad;
            case 30:
                return R.drawable.klad2;
            case 31:
                return R.drawable.lyzhnik;
            case 32:
                return R.drawable.peshehod;
            case 33:
                return R.drawable.plyazh;
            case 34:
                return R.drawable.samolet;
            case 35:
                return R.drawable.velik;
            case 36:
                return R.drawable.vigvam;
            case 37:
                return R.drawable.v_lyzhnik;
            case 38:
                return R.drawable.yakor;
            case 39:
                return R.drawable.shop;
            case 40:
                return R.drawable.ancientmonument;
            case 41:
                return R.drawable.parking;
            default:
                return R.drawable.map_point_text;
        }
    }

    /**
     * Linear search of the clusterer's markers for the same id; false when there is no clusterer.
     */
    private boolean isMarkerExist(Marker marker) {
        boolean res = false;
        if (clusterer != null) {
            for (Marker m : clusterer.getItems()) {
                if (m.getId().equals(marker.getId())) {
                    res = true;
                }
            }
        }

        return res;
    }

    /**
     * Fires on the Timer thread; UI work is posted to the main thread. Clearing zoom_timer lets
     * the next touch schedule a new hide, and the navigation bar stays visible while the chart is
     * open.
     */
    private class HideControlsTask extends TimerTask {
        public void run() {
            Logger.v(Tag, "Timer Task enabled", false);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            zoom_timer = null;
                            if (getActivity() != null) {
                                if (getActivity().getSupportFragmentManager().findFragmentByTag("chartfragment") == null) {
                                    navigation.setVisibility(View.INVISIBLE);
                                }
                            }
                            setButtonsVisibility(false);
                        }
                    });
                }
        }
    }

    /**
     * Runs on the Timer thread 20 s after a pan and turns following the live marker back on for
     * the next redraw.
     */
    private class ReturnToObject extends TimerTask {
        public void run() {
            centerOnDevice = true;
            returnTrackerTimer = null;
        }
    }

    /**
     * Filled arrowhead in the given colour, used as the live position marker. Its intrinsic size
     * is size dp in pixels: size 24 at density 2 gives 48 px square.
     */
    public static class MarkerDrawable extends Drawable {
        private static final int DEFAULT_COLOR = Color.RED;
        private static final int DEFAULT_TEXTSIZE = 15;
        private Paint mPaint;
        private int mIntrinsicWidth, mIntrinsicHeight;
        private int color;
        private int size;
        private Resources resources;
        private Context context;

        public MarkerDrawable(Context context, Resources res, int color, int size) {
            super();
            this.resources = res;
            this.color = color;
            this.size = size;
            this.context = context;
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(DEFAULT_COLOR);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP,
                            DEFAULT_TEXTSIZE, res.getDisplayMetrics()));
            float scaleFactor = context.getResources().getDisplayMetrics().density * size;

            mIntrinsicHeight = Math.round(scaleFactor);
            mIntrinsicWidth = Math.round(scaleFactor);
        }

        @Override
        public void draw(Canvas canvas) {
            final Rect bounds = getBounds();
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);

            // With a 48 px scale the tip is 32 px above centre, the two base corners 24 px left
            // and right and 32 px below, and the notch 19 px below centre (48/2.5 rounded).
            float scaleFactor = context.getResources().getDisplayMetrics().density * size;

            Path path = new Path();
            path.moveTo(bounds.centerX(), bounds.centerY() - Math.round(scaleFactor / 1.5));
            path.setFillType(Path.FillType.EVEN_ODD);
            path.lineTo(bounds.centerX() - Math.round(scaleFactor / 2), bounds.centerY() + Math.round(scaleFactor / 1.5));
            path.lineTo(bounds.centerX(), bounds.centerY() + Math.round(scaleFactor / 2.5));
            path.lineTo(bounds.centerX() + Math.round(scaleFactor / 2), bounds.centerY() + Math.round(scaleFactor / 1.5));
            path.lineTo(bounds.centerX(), bounds.centerY() - Math.round(scaleFactor / 1.5));
            path.close();
            canvas.drawPath(path, mPaint);
        }

        @Override
        public int getOpacity() {
            return mPaint.getAlpha();
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }

        @Override
        public int getIntrinsicHeight() {
            return mIntrinsicHeight;
        }

        @Override
        public int getIntrinsicWidth() {
            return mIntrinsicWidth;
        }
    }

    /**
     * One redraw: the constructor, run on the caller's thread, empties the map and point lists;
     * run loads the selected days on a worker thread and then draws them and updates the sheet on
     * the UI thread. dataSize counts all loaded points and goes to the listener.
     */
    private class DrawPathTask implements Runnable {
        private int dataSize = 0, pathsCount = 0, count = 0;
        private List<ArrayList<TravelManager.TravelPoint>> paths;
        private BoundingBox boundingBox = null;
        private OnDrawPathListener listener;

        public DrawPathTask(OnDrawPathListener listener) {
            this.listener = listener;
            paths = new ArrayList<>();

            // All overlays go, so lines, clusterer and markers from the previous draw don't stack
            // up.
            mapView.getOverlays().clear();
            chartMarker = null;
            isData = false;
            InfoWindow.closeAllInfoWindowsOn(mapView);
            // While points are hidden the held markers are dropped too, since the redraw recreates
            // them.
            if (!isShowPoints) {
                if (tempList != null) tempList.clear();
            }
            if (clusterer != null) clusterer.getItems().clear();
        }

        @Override
        public void run() {
            count = childCode;
            Logger.v(Tag, "Start load travel track", false);
            // Positions run from childCode-1 down to 0 and each loads day count - position, so
            // days load oldest first: with childCode 3 and all selected the order is 1, 2, 3.
            for (int i = count; i > 0; i--) {
                if (selectedDays.get(i - 1)) {
                    ArrayList<TravelManager.TravelPoint> temp_cache = travelManager.getTrackById(id, count - (i - 1));
                    dataSize += temp_cache.size();
                    pathsCount++;
                    paths.add(temp_cache);
                }
            }

            // The fragment may have been removed while loading; the work stops both here and on
            // the UI thread in that case.
            if (isAdded() == false || isDetached()) return;
            requireActivity().runOnUiThread(() -> {
                if (isDetached() || isAdded() == false) return;
                if (mapView == null) return;
                trackItems.clear();
                int k = 0;
                // k is the colour index and advances for every day, empty or not, so a day's
                // colour follows its position; it wraps to 0 after the last palette entry.
                for (int i = 0; i < paths.size(); i++) {
                    if (paths.get(i).size() == 0) {
                        k++;
                        continue;
                    }

                    isData = true;

                    if (k > colors.size() - 1) k = 0;

                    if (i == 1) curTrackColor = colors.get(k);

                    if (mapView != null) {
                        try {
                            // The day number from the first point tags every overlay; a day that
                            // fails to draw is logged and the others still draw.
                            drawPath(paths.get(i), colors.get(k), String.valueOf(paths.get(i).get(0).getChildCode()));
                        } catch (Exception ex) {
                            Logger.v(Tag, "Error of draw path. " + ex.getMessage(), true);
                        }
                    }

                    if (paths != null) {
                        if (paths.get(i).size() != 0) {
                            // Each non-empty day gets a sheet row with its day number, colour and
                            // the date of its first point.
                            TrackItem trackItem = new TrackItem(paths.get(i).get(0).getChildCode(), colors.get(k), TravelManager.getNormalDate(paths.get(i).get(0).getUnixtime()));
                            trackItem.setTrack(paths.get(i));
                            trackItems.add(trackItem);
                        }
                    }

                    // The combined box grows to the extremes of every drawn day.
                    if (boundingBox == null) {
                        boundingBox = computeArea(paths.get(i));
                    } else {
                        BoundingBox temp = computeArea(paths.get(i));
                        boundingBox.set(Math.max(boundingBox.getLatNorth(), temp.getLatNorth()),
                                Math.max(boundingBox.getLonEast(), temp.getLonEast()),
                                Math.min(boundingBox.getLatSouth(), temp.getLatSouth()),
                                Math.min(boundingBox.getLonWest(), temp.getLonWest()));
                    }
                    k++;
                }

                // Reversed so the sheet lists the newest day first and selects it.
                Collections.reverse(trackItems);

                if (trackItems.size() != 0) {
                    trackAdapter.setSelected(trackItems.get(0));
                }
                trackAdapter.notifyDataSetChanged();

                // When not recording, the map fits all drawn tracks unless auto-zoom is off or a
                // point screen just closed, in which case the one-time skip is used up. While
                // recording it follows the live marker unless the user has panned.
                if (!ServiceManagerImpl.isServiceRunning(getActivity(), "com.app.LiveGPSTracker",
                        "com.app.LiveGPSTracker.app.GPSService")) {
                    if (boundingBox != null && isAutoZoom && isCenterOnPointExit) {
                        BoundingBox finalBoundingBox = boundingBox;
                        mapView.post(new Runnable() {
                            public void run() {
                                mapView.zoomToBoundingBox(finalBoundingBox, true);
                                mapView.setMinZoomLevel(3.0);
                            }
                        });
                    } else {
                        isCenterOnPointExit = true;
                    }
                } else {
                    if (centerOnDevice && myLocation != null && mapView != null) {
                        mapView.post(new Runnable() {
                            public void run() {
                                mapController.animateTo(myLocation.getPosition());
                                mapController.setCenter(myLocation.getPosition());
                            }
                        });
                    }
                }

                mapView.invalidate();

                // The empty text shows only when nothing was drawn and the service is not
                // recording.
                if (noDataText != null) {
                    if (!isData && !ServiceManagerImpl.isServiceRunning(getActivity(), "com.app.LiveGPSTracker",
                            "com.app.LiveGPSTracker.app.GPSService")) {
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        noDataText.setVisibility(View.GONE);
                    }
                }

                // Runs after drawing; point markers may still be loading at this point.
                if (listener != null) listener.onDraw(dataSize);
            });
        }

    }

    /**
     * Lists days newest first as "Day N" rows bound to selectedDays, with select-all and clear-all
     * buttons. Apply needs at least one day, redraws with auto-zoom on and rebuilds an open chart
     * for the new days with its current speed and height options; cancelling restores the earlier
     * selection.
     */
    private void selectDays() {
        if (id == -1) {
            CustomTools.ShowToast(getContext(),
                    getString(R.string.travel_epsent1));
            return;
        }

        isAutoZoom = true;
        final Dialog dialog = initAlert(getContext(), getActivity(), R.layout.dlg_list_with_apply_check);

        int count = childCode;
        ArrayList<String> items = new ArrayList<>();

        tempselected.clear();
        tempselected = selectedDays.clone();
        for (int i = count; i > 0; i--) {
            items.add(getString(R.string.day_caption) + " " + i);
        }
        final Adapter_Widgets_MultiSelect adapter = new Adapter_Widgets_MultiSelect(getContext(), R.layout.checked_list_row, items, selectedDays);
        final ListView list = (ListView) dialog.findViewById(R.id.list_dlg);

        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // append on an existing key replaces its value, so this toggles the row's position
                // in place.
                if (selectedDays.get(position)) {
                    selectedDays.append(position, false);
                } else {
                    selectedDays.append(position, true);
                }
                adapter.notifyDataSetChanged();
            }
        });

        Button select = (Button) dialog.findViewById(R.id.select);
        Button unselect = (Button) dialog.findViewById(R.id.unselect);
        // Select all and clear all cover every listed row, one per day.
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = list.getCount();
                for (int i = 0; i < count; i++) {
                    selectedDays.append(i, true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        unselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = list.getCount();
                for (int i = 0; i < count; i++) {
                    selectedDays.append(i, false);
                }
                adapter.notifyDataSetChanged();
            }
        });

        Button applyButton = (Button) dialog.findViewById(R.id.apply_btn_dlg);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean flag = false;
                for (int i = 0; i < childCode; i++) {
                    if (selectedDays.get(i)) flag = true;
                }
                if (flag) {
                    drawPaths(status -> {});

                    // An open chart is removed and a new one added with the same options, since
                    // its days come in through its arguments.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ChartFragment chartFr = (ChartFragment) fm.findFragmentByTag("chartfragment");

                    if (chartFr != null) {
                        navigation.setVisibility(View.VISIBLE);

                        Bundle bundle = new Bundle();
                        bundle.putInt("id", id);

                        Gson gson = new Gson();
                        String s = gson.toJson(SparseToHashSet(selectedDays));
                        bundle.putString("days", s);
                        bundle.putBoolean("speed", chartFr.isSpeed());
                        bundle.putBoolean("height", chartFr.isHeight());
                        ft.remove(chartFr).commit();

                        FragmentTransaction ftTab = fm.beginTransaction();
                        ChartFragment f = new ChartFragment();
                        f.setArguments(bundle);
                        ftTab.replace(R.id.chart_view, f, "chartfragment");
                        ftTab.commit();
                        fml.setVisibility(View.VISIBLE);
                    }
                    dialog.dismiss();
                } else {
                    CustomTools.ShowToast(getActivity(), getString(R.string.noselectedday_caption));
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                // Puts back a copy of the selection taken when the dialog opened.
                selectedDays = tempselected.clone();
            }
        });

        dialog.show();
    }

    /**
     * Both speed and height start ticked and at least one must stay; with a day selected the chart
     * fragment replaces chart_view, receiving the travel id, the selected positions as JSON and
     * the two options.
     */
    private void selectChart() {
        if (id == -1) {
            CustomTools.ShowToast(getContext(),
                    getString(R.string.travel_epsent1));
            return;
        }

        final Dialog dialog = initAlert(getContext(), getActivity(), R.layout.dlg_list_with_apply_check_chart);
        TextView tv = (TextView) dialog.findViewById(R.id.title_text);
        tv.setText(getString(R.string.chart_dlg_caption));

        final CheckBox speed = (CheckBox) dialog.findViewById(R.id.speed_check);
        final CheckBox heigth = (CheckBox) dialog.findViewById(R.id.height_check);
        speed.setChecked(true);
        heigth.setChecked(true);

        Button applyButton = (Button) dialog.findViewById(R.id.apply_btn_dlg);
        applyButton.setText(getString(R.string.map_dlg_button));
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!speed.isChecked() && !heigth.isChecked()) {
                    CustomTools.ShowToast(getActivity(), getString(R.string.noselected_caption));
                } else {
                    boolean flag = false;
                    for (int i = 0; i < childCode; i++) {
                        if (selectedDays.get(i)) flag = true;
                    }
                    if (flag) {
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        navigation.setVisibility(View.VISIBLE);
                        ChartFragment f = new ChartFragment();

                        Bundle bundle = new Bundle();
                        bundle.putInt("id", id);

                        Gson gson = new Gson();
                        String s = gson.toJson(SparseToHashSet(selectedDays));
                        bundle.putString("days", s);
                        bundle.putBoolean("speed", speed.isChecked());
                        bundle.putBoolean("height", heigth.isChecked());
                        f.setArguments(bundle);

                        ft.replace(R.id.chart_view, f, "chartfragment");
                        ft.commit();
                        fml.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    } else {
                        CustomTools.ShowToast(getActivity(), getString(R.string.noselectedday_caption));
                    }
                }

            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {

            }
        });

        dialog.show();
    }

    /**
     * Marks the current layer; picking another saves it at once and remembers the old one in
     * oldMapLayer. Offline maps first go through storage permission, with a folder picker on newer
     * storage rules and the permission screen otherwise, answered in onActivityResult; other
     * layers reload straight away.
     */
    private void selectMapLayer() {
        selectMap = true;
        final Dialog dialog = initAlert(getContext(), getActivity(),
                R.layout.map_layers_dlg_layout);
        TextView tv = (TextView) dialog.findViewById(R.id.title_text);
        tv.setText(getString(R.string.map_title));

        final CheckBox speed = (CheckBox) dialog.findViewById(R.id.speed_check);
        final CheckBox heigth = (CheckBox) dialog.findViewById(R.id.height_check);

        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radiogroup);
        RadioButton osm = (RadioButton) dialog.findViewById(R.id.osm_button);
        RadioButton bing = (RadioButton) dialog.findViewById(R.id.bing_button);
        RadioButton mapsforge = (RadioButton) dialog.findViewById(R.id.mapsforge_button);

        RadioButton de = (RadioButton) dialog.findViewById(R.id.de_button);
        RadioButton hot = (RadioButton) dialog.findViewById(R.id.hot_button);
        RadioButton fr = (RadioButton) dialog.findViewById(R.id.fr_button);
        RadioButton otm = (RadioButton) dialog.findViewById(R.id.otm_button);
        RadioButton cycl = (RadioButton) dialog.findViewById(R.id.cycl_button);
        RadioButton hyydle = (RadioButton) dialog.findViewById(R.id.hydda_button);
        RadioButton stamen = (RadioButton) dialog.findViewById(R.id.stamen_button);
        RadioButton carto = (RadioButton) dialog.findViewById(R.id.carto_button);

        int ttt = settings.getInt("map_layer_type", MAP_ONLINE);
        if (ttt == MAP_ONLINE) osm.setChecked(true);
        if (ttt == DE_ONLINE) de.setChecked(true);
        if (ttt == HOT_ONLINE) hot.setChecked(true);
        if (ttt == FR_ONLINE) fr.setChecked(true);
        if (ttt == OTM_ONLINE) otm.setChecked(true);
        if (ttt == CYCL_ONLINE) cycl.setChecked(true);
        if (ttt == HYDDA_ONLINE) hyydle.setChecked(true);
        if (ttt == STAMEN_ONLINE) stamen.setChecked(true);
        if (ttt == CARTO_ONLINE) carto.setChecked(true);
        if (ttt == MAP_BING) bing.setChecked(true);
        if (ttt == MAP_OFFLINE) mapsforge.setChecked(true);

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            oldMapLayer = settings.getInt("map_layer_type", MAP_ONLINE);
            // Each ternary keeps the previous result unless its button is the checked one, so an
            // unknown id ends as MAP_ONLINE.
            int res = checkedId == R.id.de_button ? DE_ONLINE : MAP_ONLINE;
            res = checkedId == R.id.hot_button ? HOT_ONLINE : res;
            res = checkedId == R.id.fr_button ? FR_ONLINE : res;
            res = checkedId == R.id.otm_button ? OTM_ONLINE : res;
            res = checkedId == R.id.cycl_button ? CYCL_ONLINE : res;
            res = checkedId == R.id.hydda_button ? HYDDA_ONLINE : res;
            res = checkedId == R.id.stamen_button ? STAMEN_ONLINE : res;
            res = checkedId == R.id.carto_button ? CARTO_ONLINE : res;
            res = checkedId == R.id.bing_button ? MAP_BING : res;
            res = checkedId == R.id.mapsforge_button ? MAP_OFFLINE : res;

            settings.edit().putInt("map_layer_type", res).commit();

            dialog.dismiss();
            selectMap = false;

            if (res == MAP_OFFLINE) {
                if (!Commons.checkWriteMapsForgePermission(requireContext())) {
                    if (FileUtils.isNewApiRequired()) {
                        Commons.showAppFolderDialog(requireActivity(), "mapsforge_folder_tree", getString(R.string.api31_app_folder_message), WRITE_MAP_REQUEST, new CustomTools.OnFolderSelectListener() {
                            @Override
                            public void onPositivButtonClick() {
                            }
                            @Override
                            public void onNegativeButtonClick() {
                                Commons.showAppFolderError(requireActivity(), R.string.share_mode_error);
                            }
                            @Override
                            public void onCancelDialog() {
                                Commons.showAppFolderError(requireActivity(), R.string.share_mode_error);
                            }
                        });
                    } else {
                        PermissionActivity.startForResult(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                WRITE_MAP_REQUEST);
                    }
                } else {
                    showMapsForge();
                }
            } else {
                initMap();
            }

        });

        Button applyButton = (Button) dialog.findViewById(R.id.apply_btn_dlg);
        applyButton.setText(getString(R.string.map_settings_button));
        // Opens map settings, asking for the settings password first when one is set.
        applyButton.setOnClickListener(v -> {
            dialog.dismiss();
            selectMap = false;
            if (settings.getString(getString(R.string.pref_in_passwd), "").length() != 0) {
                SettingsScreen.enterPropertiesPasswordDlg(requireActivity(), new SettingsScreen.OnSettingsPasswordInputListener() {
                    @Override
                    public void onPasswordInput(boolean check) {
                        if (check) {
                            Intent intent = new Intent(getContext(), Activity_Settings_Map.class);
                            startActivityForResult(intent, SETTINGS_MAP);
                        } else {
                            CustomTools.ShowToast(getContext(), getString(R.string.enter_passwd_error));
                        }
                    }

                    @Override
                    public void onPasswordCancel() {
                    }
                });
            } else {
                Intent intent = new Intent(getContext(), Activity_Settings_Map.class);
                startActivityForResult(intent, SETTINGS_MAP);
            }
        });

        // Cancelling leaves selectMap set, so the dialog reopens if the fragment is recreated.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                selectMap = true;
            }
        });

        dialog.show();
    }

    /**
     * Removes the chart fragment when present.
     */
    public void closeChart() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ftTab = fm.beginTransaction();
        ChartFragment chartFr = (ChartFragment) fm.findFragmentByTag("chartfragment");
        if (chartFr != null) {
            ftTab.remove(chartFr);
            ftTab.commit();
        }
    }

    /**
     * Builds, without showing, a cancellable panel dialog on a transparent background, sized from
     * the activity's visible frame: landscape 70% by 50% of its width, portrait 90% by 90%, so a
     * 1000 px wide portrait frame gives 900x900.
     */
    public static Dialog initAlert(Context context, Activity act, int layout_id) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View viewtor = inflater.inflate(layout_id, null, false);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Panel);

        Rect displayRectangle = new Rect();
        act.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(viewtor);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
        }

        return dialog;
    }

    /**
     * After a date change, re-reads the day count (from the live travel while it records, by id
     * otherwise) and today's number, selects one more position and refreshes the travel name.
     * Appending at the current size selects the next free position: with only position 0 stored it
     * adds position 1, so if the count grew by one, the new day and the one selected before are
     * both shown.
     */
    private void setNewDateParams() {
        if (dateChanged) {
            if (travelManager != null) {
                if (isNeedReload &&
                        ServiceManagerImpl.isServiceRunning(getActivity(), "com.app.LiveGPSTracker",
                                "com.app.LiveGPSTracker.app.GPSService")) {
                    childCode = travelManager.getChildCode();
                } else {
                    childCode = travelManager.getChildCodeById(id);
                }

                todayCount = travelManager.getTodayById(id);

                LiveGPSTracker liveGPSTracker = (LiveGPSTracker) requireActivity();
                selectedDays.append(selectedDays.size(), true);

                if (liveGPSTracker != null) liveGPSTracker.setTravelName();

                dateChanged = false;
            }
        }
    }

    /**
     * Removes the chart marker, hides the chart area and hides the navigation bar unless the
     * controls are shown.
     */
    public void hideMarker() {
        mapView.getOverlays().remove(chartMarker);
        if (zoomControls.getVisibility() != View.VISIBLE) {
            navigation.setVisibility(View.INVISIBLE);
        }
        chartMarker = null;
        mapView.invalidate();
        fml.setVisibility(View.GONE);
    }

    /**
     * Sets numbered online source 0 to 8 on the map: 0 is osmdroid's built-in MAPNIK, the others
     * are XYTileSource definitions with zoom 1 to 20, 256 px PNG tiles, three mirrors each and one
     * shared download policy. Other numbers leave the source unchanged.
     */
    public static void setTile(MapView osm, int type_tile) {
        switch (type_tile) {
            case 0: {
                osm.setTileSource(TileSourceFactory.MAPNIK);
                break;
            }
            case 1: {
                osm.setTileSource(new XYTileSource("OpenStreetMap.DE",
                        1, 20, 256, ".png", new String[] {
                        "https://a.tile.openstreetmap.de/tiles/osmde/",
                        "https://b.tile.openstreetmap.de/tiles/osmde/",
                        "https://c.tile.openstreetmap.de/tiles/osmde/" },
                        "© OpenStreetMap contributors",
                        new TileSourcePolicy(2, 15)));
                break;
            }
            case 2: {
                osm.setTileSource(new XYTileSource("OpenStreetMap.HOT",
                        1, 20, 256, ".png", new String[] {
                        "https://a.tile.openstreetmap.fr/hot/",
                        "https://b.tile.openstreetmap.fr/hot/",
                        "https://c.tile.openstreetmap.fr/hot/" },
                        "© OpenStreetMap contributors",
                        new TileSourcePolicy(2, 15)));
                break;
            }
            case 3: {
                osm.setTileSource(new XYTileSource("OpenStreetMap.France",
                        1, 20, 256, ".png", new String[] {
                        "https://a.tile.openstreetmap.fr/osmfr/",
                        "https://b.tile.openstreetmap.fr/osmfr/",
                        "https://c.tile.openstreetmap.fr/osmfr/" },
                        "© OpenStreetMap contributors",
                        new TileSourcePolicy(2, 15)));
                break;
            }
            case 4: {
                osm.setTileSource(new XYTileSource("OpenTopoMap",
                        1, 20, 256, ".png", new String[] {
                        "https://a.tile.opentopomap.org/",
                        "https://b.tile.opentopomap.org/",
                        "https://c.tile.opentopomap.org/" },
                        "© OpenStreetMap contributors",
                        new TileSourcePolicy(2, 15)));
                break;
            }
            case 5: {
                osm.setTileSource(new XYTileSource("CyclOSM",
                        1, 20, 256, ".png", new String[] {
                        "https://dev.a.tile.openstreetmap.fr/cyclosm/",
                        "https://dev.b.tile.openstreetmap.fr/cyclosm/",
                        "https://dev.c.tile.openstreetmap.fr/cyclosm/" },
                        "© OpenStreetMap contributors",
                        new TileSourcePolicy(2, 15)));
                break;
            }
            case 6: {
                osm.setTileSource(new XYTileSource("Hydda.Full",
                        1, 20, 256, ".png", new String[] {
                        "https://a.tile.openstreetmap.se/hydda/full/",
                        "https://b.tile.openstreetmap.se/hydda/full/",
                        "https://c.tile.openstreetmap.se/hydda/full/" },
                        "© OpenStreetMap contributors",
                        new TileSourcePolicy(2, 15)));
                break;
            }
            case 7: {
                osm.setTileSource(new XYTileSource("Stamen.Terrain",
                        1, 20, 256, ".png", new String[] {
                        "https://stamen-tiles-a.a.ssl.fastly.net/terrain/",
                        "https://stamen-tiles-b.a.ssl.fastly.net/terrain/",
                        "https://stamen-tiles-c.a.ssl.fastly.net/terrain/" },
                        "© OpenStreetMap contributors",
                        new TileSourcePolicy(2, 15)));
                break;
            }
            case 8: {
                osm.setTileSource(new XYTileSource("CartoDB.Voyager",
                        1, 20, 256, ".png", new String[] {
                        "https://a.basemaps.cartocdn.com/rastertiles/voyager/",
                        "https://b.basemaps.cartocdn.com/rastertiles/voyager/",
                        "https://c.basemaps.cartocdn.com/rastertiles/voyager/" },
                        "© OpenStreetMap contributors",
                        new TileSourcePolicy(2, 15)));
                break;
            }
        }
    }

    /**
     * Filters the map by day: -1 shows every line and marker; another day shows only lines whose
     * id equals it and markers whose id contains "_" plus the day. Line pieces without an id, the
     * closed section pieces, are hidden while filtering.
     */
    public void showTrack(int day) {
        if (mapView != null) {
            for (Overlay overlay : mapView.getOverlays()) {
                if (overlay != null) {
                    if (overlay instanceof Polyline) {
                        Polyline polyline = (Polyline) overlay;
                        if (day == -1) {
                            polyline.setVisible(true);
                        } else {
                            if (polyline.getId() != null && polyline.getId().equals(String.valueOf(day))) {
                                polyline.setVisible(true);
                            } else {
                                polyline.setVisible(false);
                            }
                        }
                    }

                    if (overlay instanceof Marker) {
                        Marker marker = (Marker) overlay;
                        if (day == -1) {
                            marker.setVisible(true);
                        } else {
                            if (marker.getId() != null && marker.getId().contains("_" + String.valueOf(day))) {
                                marker.setVisible(true);
                            } else {
                                marker.setVisible(false);
                            }
                        }
                    }
                }
            }
        }
    }




    /**
     * Bottom-sheet list of drawn days; it shares trackItems with DrawPathTask, which fills the
     * list and calls notifyDataSetChanged.
     */
    private class SheetTrackAdapter extends RecyclerView.Adapter<SheetTrackAdapter.ViewHolder> {
        private TrackItem selected = null;
        private List<TrackItem> days;

        public SheetTrackAdapter(List<TrackItem> days) {
            this.days = days;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView name;
            private TextView date;
            private ImageView icon;
            private CardView cv;

            public ViewHolder(View v) {
                super(v);
                this.name = v.findViewById(R.id.name);
                this.date = v.findViewById(R.id.date);
                this.icon = v.findViewById(R.id.icon);
                this.cv = v.findViewById(R.id.card_view);
            }
        }

        public void setDays(List<TrackItem> days) {
            this.days = days;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_item_layout, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A tap selects the day, filters the map to it, zooms to its track with a 0.02 degree
            // margin and collapses the sheet.
            holder.name.setText(getString(R.string.travel_path_title, days.get(position).getDay()));
            holder.date.setText(days.get(position).getDate());
            holder.icon.setColorFilter(days.get(position).getColor());
            holder.cv.setOnClickListener(v -> {
                setSelected(days.get(position));
                showTrack(selected.day);
                mapView.post(() -> {
                    BoundingBox bb = getBoundingBoxForTrack(selected.track, 0.02);
                    if (bb != null) {
                        mapView.zoomToBoundingBox(bb, true);
                    }
                    mapView.invalidate();
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                });
            });
        }

        @Override
        public int getItemCount() {
            return days != null ? days.size() : 0;
        }

        /**
         * Updates the sheet header with the selected day's name, date and colour; skipped once the
         * fragment is detached.
         */
        public void setSelected(TrackItem selected) {
            this.selected = selected;

            if (isDetached()) return;
            if (sheetNameText != null) {
                sheetNameText.setText(getString(R.string.travel_path_title, selected.getDay()));
            }

            if (sheetDateText != null) {
                sheetDateText.setText(selected.getDate());
            }

            if (sheetIcon != null) {
                sheetIcon.setColorFilter(selected.getColor());
            }
        }

        public TrackItem getSelected() {
            return selected;
        }
    }

    /**
     * One sheet row: day number, palette colour and formatted date, plus the day's points used for
     * zooming.
     */
    public static class TrackItem {
        private final int day;
        private final int color;
        private final String date;
        private List<TravelManager.TravelPoint> track;

        public TrackItem(int day, int color, String date) {
            this.day = day;
            this.color = color;
            this.date = date;
        }

        public int getColor() {
            return color;
        }

        public String getDate() {
            return date;
        }

        public int getDay() {
            return day;
        }

        public List<TravelManager.TravelPoint> getTrack() {
            return track;
        }

        public void setTrack(List<TravelManager.TravelPoint> track) {
            this.track = track;
        }
    }

    /**
     * Box around the track widened by offset degrees on each side: latitudes 10.00 to 10.05 with
     * offset 0.02 give 9.98 to 10.07.
     */
    private BoundingBox getBoundingBoxForTrack(List<TravelManager.TravelPoint> track, double offset) {
        BoundingBox bb = new BoundingBox();
        Double maxLat = null, maxLon = null, minLat = null, minLon = null;
        if (track != null) {
            for (TravelManager.TravelPoint tp : track) {
                maxLat = maxLat == null ? tp.getLatitude() : Math.max(maxLat, tp.getLatitude());
                minLat = minLat == null ? tp.getLatitude() : Math.min(minLat, tp.getLatitude());

                maxLon = maxLon == null ? tp.getLongitude() : Math.max(maxLon, tp.getLongitude());
                minLon = minLon == null ? tp.getLongitude() : Math.min(minLon, tp.getLongitude());
            }
        }
        maxLat = maxLat + offset;
        minLat = minLat - offset;
        maxLon = maxLon + offset;
        minLon = minLon - offset;

        bb.set(maxLat, maxLon, minLat, minLon);

        return bb;
    }

    /**
     * Called on the UI thread with the total number of loaded points; callers treat 0 as nothing
     * to show.
     */
    private interface OnDrawPathListener {
        void onDraw(int dataSize);
    }
}
