/*
 * Lets the user search stored travels by name, a dd.MM.yyyy date range and a zone drawn on an
 * osmdroid map, then lists the matching travel days and draws a chosen day's track, statistics and
 * point markers. onCreate wires the views. The find button clears the map and calls
 * TravelManager.searchTravel, and its completion callback expands the travel-to-days map into
 * SearchTravel rows sorted newest first. Tapping a row starts a LoadTrackTask thread that fetches
 * that day's points and hands them to drawPath on the UI thread. The fields searchTravels,
 * selectedTrack, progressDialog, loadTask and isActivityOpen are shared by the adapter, the
 * loader, the marker click handlers and onActivityResult, while the map source comes from the
 * "map_layer_type" preference read in initMap.
 */
package com.app.LiveGPSTracker.app.search;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.App_Application;
import com.app.LiveGPSTracker.app.Commons;
import com.app.LiveGPSTracker.app.LocationService;
import com.app.LiveGPSTracker.app.MapFragment;
import com.app.LiveGPSTracker.app.PointActivity;
import com.app.LiveGPSTracker.app.TravelManager;
import com.app.LiveGPSTracker.app.images.RoundedCornersTransformation;
import com.app.lgt.permissions.PermissionActivity;
import com.app.lgt.settings.Activity_Settings_Map;
import com.app.lgt.settings.SettingsScreen;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.reader.MapFile;
import org.osmdroid.mapsforge.MapsForgeTileProvider;
import org.osmdroid.mapsforge.MapsForgeTileSource;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.bing.BingMapTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Holds the search form, the result list and the map in one screen; most state lives in fields
 * because click listeners, worker threads, Glide callbacks and activity results all read and write
 * it.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * Tag passed to Logger for this activity's messages.
     */
    private final String Tag = "SearchActivity";

    /**
     * Request code for PointActivity, launched from a point marker; its result makes
     * onActivityResult reload and redraw the selected track.
     */
    private final static int POINT_REQUEST = 1002;

    private ImageView closeButton;
    private RelativeLayout paramsCard;
    private Toolbar toolbar;
    private FloatingActionButton fab;
    private LinearLayout zoneButton;

    private CheckBox wayCheck;
    private CheckBox pointCheck;
    private LinearLayout zoneButtonLayout;
    private Button applyZoneButton;
    private Button cancelZoneButton;
    private TextView selectButtonLabel;

    /**
     * Drawing layer over the map where the zone is edited; onCreate binds it to mapView and to
     * searchZone, and the apply button commits the drawn shape through setNewZone.
     */
    private CustomPaintingSurface paintingSurface;

    private TextInputEditText nameEdit;
    private TextInputEditText dateFromEdit;
    private TextInputEditText dateToEdit;
    private ImageView fromButton;
    private ImageView toButton;
    private ImageView deleteZoneButton;
    private Button findButton;

    private MapView mapView;
    private MapController mapController;
    /**
     * Groups point markers into clusters with radius 80 (set in onCreate); its items are cleared
     * before a search and before a track load, and drawPath adds it back to the overlays.
     */
    private MapFragment.MyRadiusMarkerClusterer clusterer;

    private ZoomControls zoomControls;
    /**
     * Non-null while a hide of the zoom controls is scheduled; HideControlsTask resets it so the
     * next touch-up can schedule a new hide.
     */
    private Timer zoom_timer;

    private FloatingActionButton locFab;
    private LocationService locationService;

    private TravelManager travelManager;
    /**
     * Card whose visibility the reveal animations, the search result callback and back handling
     * toggle; the circular reveal itself runs on paramsCard.
     */
    private CardView pCard;
    /**
     * Result list card, moved in and out with animationSlideUp and animationSlideDown.
     */
    private CardView listCard;
    /**
     * Running search thread, interrupted from the search progress dialog's cancel and from
     * onPause.
     */
    private TravelManager.SearchTravelTask searchTask;
    private TravelManager.IndexTravelTask indexTravelTask;

    private RecyclerView rv;
    private TravelAdapter listAdapter;
    /**
     * One dialog field shared by indexing, searching and track loading; callbacks dismiss
     * whichever dialog was assigned last.
     */
    private ProgressDialog progressDialog;
    private LoadTrackTask loadTask;
    /**
     * Zone polygon on the map; an empty point list means no zone is set, which is what the find
     * button's empty-criteria check tests.
     */
    private Polygon searchZone;
    /**
     * One row per matching travel day; adapter positions, selectedTrack and LoadTrackTask.position
     * are indexes into this list, so it must not change while a load is running.
     */
    private ArrayList<SearchTravel> searchTravels;
    /**
     * Copies of the two checkbox states taken when a search starts; drawPath reads these rather
     * than the live checkboxes.
     */
    private boolean showPoint;
    private boolean showTrack;

    /**
     * Layer value saved before the last radio change, written back to "map_layer_type" when
     * mapsforge access is refused or the download dialog is cancelled.
     */
    private int oldMapLayer = 0;
    private FloatingActionButton layerButton;
    /**
     * Set when PointActivity is started so a second marker tap cannot open another; cleared after
     * the track reload finishes, or on return when no track was selected.
     */
    private boolean isActivityOpen = false;

    /**
     * Index into searchTravels of the highlighted, loaded row, or -1 for none.
     */
    private int selectedTrack = -1;

    private SharedPreferences settings;
    /**
     * Request code for the map settings screen; its result recreates the activity.
     */
    private final int SETTINGS_MAP = 1001;

    private boolean selectMap = false;

    /**
     * Request code shared by the folder-tree picker and the storage permission screen used for the
     * mapsforge layer.
     */
    private static final int MAPSFORGE_WRITE_PERMISSION_REQUEST = 5000;

    /**
     * Styling values passed to RoundedCornersTransformation when photo thumbnails are turned into
     * markers.
     */
    public static String sColor = "#FFFFFF";
    public static int sBorder = 10;
    public static int sCorner = 15;
    public static int sMargin = 2;

    @Override
    protected void attachBaseContext(Context newBase) {
        Logger.v(Tag, "OnAttach", false);
        // The locale is applied to the base context before super so resources resolve in the
        // chosen language; SplitCompat is installed afterwards so split-delivered code and
        // resources can be reached from this activity.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(Tag, "activity create", true);

        Commons.initLocale(this);

        setContentView(R.layout.search_activity_layout);

        // Preferences are loaded before initMap, which reads the layer and folder keys from them.
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        paintingSurface = findViewById(R.id.search_surface);

        layerButton = findViewById(R.id.layer_button);
        layerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMapLayer();
            }
        });
        // Created before the adapter because getItemCount reads it on the first layout.
        searchTravels = new ArrayList<>();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow closes the screen with RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        travelManager = App_Application.getInstance().getTravelManager();

        // Used by setMapCenter to obtain a location fix for centring the map.
        locationService = new LocationService(this);

        FrameLayout frameLayout = findViewById(R.id.map_view);
        fab = findViewById(R.id.fab);
        locFab = findViewById(R.id.location_fab);

        paramsCard = findViewById(R.id.param_card);
        pCard = findViewById(R.id.params_card);
        closeButton = findViewById(R.id.close_button);

        zoneButton = findViewById(R.id.select_layout);
        zoneButtonLayout = findViewById(R.id.zone_buttons_layout);
        applyZoneButton = findViewById(R.id.apply_zone_button);
        cancelZoneButton = findViewById(R.id.cancel_zone_button);
        wayCheck = findViewById(R.id.way_check);
        pointCheck = findViewById(R.id.point_check);
        selectButtonLabel = findViewById(R.id.select_label);
        deleteZoneButton = findViewById(R.id.delete_zone_button);
        nameEdit = findViewById(R.id.name_edit);
        dateFromEdit = findViewById(R.id.from_edit);
        dateToEdit = findViewById(R.id.to_edit);
        findButton = findViewById(R.id.apply_button);
        fromButton = findViewById(R.id.from_button);
        toButton = findViewById(R.id.to_button);

        rv = findViewById(R.id.list_recycle);
        listCard = findViewById(R.id.list_card);

        rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        listAdapter = new TravelAdapter();
        rv.setAdapter(listAdapter);

        // The map view is built in code and configured by initMap before it is added to the frame,
        // so its tile source is set before it is first drawn.
        mapView = new MapView(getApplicationContext());
        initMap();

        zoomControls = findViewById(R.id.zoomcontrols);

        // Zoom buttons stay hidden until the map is touched; the touch listener below shows them.
        zoomControls.setVisibility(View.GONE);
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapController.zoomIn();
            }
        });
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapController.zoomOut();
            }
        });

        locFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapCenter(false);
            }
        });

        // Scale bar with a thin line and small text, added as the first overlay.
        ScaleBarOverlay scaleBarOverlay = new ScaleBarOverlay(mapView);
        scaleBarOverlay.setLineWidth(1);
        scaleBarOverlay.setTextSize(11);
        mapView.getOverlays().add(scaleBarOverlay);

        mapController = (MapController) mapView.getController();

        // A touch-down cancels any pending hide, shows the zoom controls and slides the result
        // list away; a touch-up schedules a hide after 5000 ms only if none is pending. The event
        // is then passed to mapView.onTouchEvent so panning and pinch zoom keep working.
        mapView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (zoom_timer != null) {
                            zoom_timer.cancel();
                            zoom_timer = null;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                zoomControls.setVisibility(View.VISIBLE);
                            }
                        });
                        if (listCard.getVisibility() == View.VISIBLE) {
                            animationSlideDown(listCard);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (zoom_timer == null) {
                            zoom_timer = new Timer();
                            zoom_timer.schedule(new HideControlsTask(), 5000);
                        }
                        break;
                }

                return mapView.onTouchEvent(event);
            }
        });

        // Starting zoom level; setMapCenter(true) sets 16 again once a location fix arrives.
        mapController.zoomTo(16);

        frameLayout.addView(mapView);

        // The drawing surface is bound after the map has been added to the frame.
        paintingSurface.init(mapView);

        setMapCenter(true);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterReveal();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitReveal();
            }
        });

        // Way search is on by default; both checkboxes stay disabled until a zone is applied, and
        // deleting the zone disables them again.
        wayCheck.setChecked(true);
        wayCheck.setEnabled(false);
        pointCheck.setEnabled(false);


        // Semi-transparent green polygon; returning true from its click listener consumes taps on
        // the zone so the map does nothing further with them.
        searchZone = new Polygon(mapView);
        searchZone.setFillColor(Color.argb(70, 0, 255, 0));
        searchZone.setStrokeColor(Color.GREEN);
        searchZone.setStrokeWidth(2.0f);
        searchZone.setOnClickListener(new Polygon.OnClickListener() {
            @Override
            public boolean onClick(Polygon polygon, MapView mapView, GeoPoint eventPos) {
                return true;
            }
        });
        mapView.getOverlays().add(searchZone);

        // Gives the drawing surface this polygon, which setNewZone fills when a drawn zone is
        // applied.
        paintingSurface.setGeoZone(searchZone);

        clusterer = new MapFragment.MyRadiusMarkerClusterer(this);

        clusterer.setRadius(80);

        // Entering zone mode hides the form, both fabs and the zoom controls. The drawing surface
        // and the apply/cancel buttons appear only when locFab's hide animation ends, so the
        // listener is registered before locFab.hide() is called.
        zoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paramsCard.setVisibility(View.INVISIBLE);
                locFab.addOnHideAnimationListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        zoneButtonLayout.setVisibility(View.VISIBLE);
                        paintingSurface.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                });
                fab.hide();
                locFab.hide();
                zoomControls.setVisibility(View.GONE);
                // When a zone already exists, its bounds go to the surface's setSize in the order
                // north latitude, west longitude, south latitude, east longitude.
                if (searchZone != null) {
                    if (searchZone.getPoints().size() != 0) {
                        BoundingBox boundingBox = searchZone.getBounds();
                        paintingSurface.setSize((float) boundingBox.getLatNorth(), (float) boundingBox.getLonWest(),
                                (float) boundingBox.getLatSouth(), (float) boundingBox.getLonEast());
                    }
                }
            }
        });

        // Cancel restores the form and fabs and leaves searchZone as it was.
        cancelZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paramsCard.setVisibility(View.VISIBLE);
                zoneButtonLayout.setVisibility(View.INVISIBLE);
                paintingSurface.setVisibility(View.INVISIBLE);
                fab.show();
                locFab.show();
            }
        });

        // Apply commits the drawn shape into searchZone through setNewZone, then has the surface
        // measure it with updateDistance before the label reads the result.
        applyZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintingSurface.setNewZone();
                paintingSurface.updateDistance();
                paramsCard.setVisibility(View.VISIBLE);
                zoneButtonLayout.setVisibility(View.INVISIBLE);
                paintingSurface.setVisibility(View.INVISIBLE);
                fab.show();
                locFab.show();
                // The label and checkboxes change only when the applied zone has points; for
                // getDistW 120 and getDistH 80 the label text receives "120m x 80m".
                if (searchZone.getPoints().size() != 0) {
                    String distStr = String.valueOf(paintingSurface.getDistW()) + "m x " + String.valueOf(paintingSurface.getDistH()) + "m";
                    selectButtonLabel.setText(getString(R.string.zone_selected, distStr));
                    deleteZoneButton.setVisibility(View.VISIBLE);
                    wayCheck.setEnabled(true);
                    pointCheck.setEnabled(true);
                }
            }
        });

        // Removing the zone empties the polygon in place, so the same object stays on the map and
        // in the drawing surface; the checkbox states are kept but disabled.
        deleteZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchZone.getPoints().clear();
                mapView.invalidate();
                deleteZoneButton.setVisibility(View.GONE);
                selectButtonLabel.setText(getString(R.string.zone_not_selected));
                wayCheck.setEnabled(false);
                pointCheck.setEnabled(false);
            }
        });

        // Together with the pointCheck listener this keeps at least one box checked: unchecking
        // way while point is unchecked checks way again.
        wayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && !pointCheck.isChecked()) {
                    wayCheck.setChecked(true);
                }
            }
        });

        // Mirror of the way listener for the point box.
        pointCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && !wayCheck.isChecked()) {
                    pointCheck.setChecked(true);
                }
            }
        });

        // Both calendar buttons share one listener, which tells them apart by view id.
        fromButton.setOnClickListener(dateListener);
        toButton.setOnClickListener(dateListener);

        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A search needs at least one criterion: a name, either date, or a zone with
                // points; otherwise a toast is shown and nothing else happens.
                if (nameEdit.getText().length() == 0 && dateFromEdit.getText().length() == 0 &&
                        dateToEdit.getText().length() == 0 && searchZone.getPoints().size() == 0) {

                    CustomTools.ShowToast(getApplicationContext(),
                            getString(R.string.search_not_start));
                    return;
                }
                // Dates are only checked against the dd.MM.yyyy pattern here; searchTravel
                // receives the raw strings. SimpleDateFormat is lenient by default, so
                // out-of-range numbers roll over instead of failing, and only text the pattern
                // cannot read, such as "abc", shows the error.
                if (dateFromEdit.getText().length() != 0) {
                    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
                    try {
                        Date date = formatter.parse(dateFromEdit.getText().toString());
                        Timestamp timestamp = new Timestamp(date.getTime());
                    } catch (ParseException e) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.date_error));
                        return;
                    }
                }

                if (dateToEdit.getText().length() != 0) {
                    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
                    try {
                        Date date = formatter.parse(dateToEdit.getText().toString());
                        Timestamp timestamp = new Timestamp(date.getTime());
                    } catch (ParseException e) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.date_error));
                        return;
                    }
                }

                // The map is reset before searching: overlays and info windows removed, clustered
                // markers dropped, and only the zone polygon put back.
                hideKeyboard(SearchActivity.this);
                mapView.getOverlays().clear();
                InfoWindow.closeAllInfoWindowsOn(mapView);
                if (clusterer != null) {
                    clusterer.getItems().clear();
                }
                mapView.getOverlays().add(searchZone);

                // Selection and list are cleared before the new search so no row points at results
                // from the previous one.
                selectedTrack = -1;

                searchTravels.clear();
                listAdapter.notifyDataSetChanged();
                mapView.invalidate();

                if (listCard.getVisibility() == View.VISIBLE) {
                    animationSlideDown(listCard);
                }

                // Checkbox states are frozen for drawPath, which runs later when a row is tapped.
                showPoint = pointCheck.isChecked();
                showTrack = wayCheck.isChecked();

                // Cancelling the dialog interrupts the search thread if it is still running.
                progressDialog = new ProgressDialog(SearchActivity.this);
                progressDialog.setMessage(getString(R.string.search_progress_message, "0/0"));
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (searchTask != null) {
                            if (searchTask.isAlive()) {
                                searchTask.interrupt();
                            }
                        }
                    }
                });
                progressDialog.show();

                // Zone, name, both date strings and both flags go to TravelManager, which reports
                // progress as n of total and finishes with the matching travels plus a map from
                // travel id to matching day numbers.
                searchTask = travelManager.searchTravel(SearchActivity.this, searchZone, nameEdit.getText().toString(),
                        dateFromEdit.getText().toString(), dateToEdit.getText().toString(),
                        wayCheck.isChecked(), pointCheck.isChecked(), new TravelManager.OnSearchListener() {

                            @Override
                            public void OnProgress(int n, int total) {
                                if (progressDialog != null) {
                                    progressDialog.setMessage(getString(R.string.search_progress_message,
                                            String.valueOf(n) + "/" +
                                                    String.valueOf(total)));
                                }
                            }

                            @Override
                            public void OnSearchComplete(ArrayList<TravelManager.Travel> searchList, HashMap<Integer, ArrayList<Integer>> list) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    searchTravels.clear();
                                    if (searchList != null && list != null) {
                                        for (TravelManager.Travel travel : searchList) {
                                            for (int day : list.get(travel.getId())) {
                                                searchTravels.add(new SearchTravel(travel, day));
                                            }
                                        }
                                    }

                                    Collections.sort(searchTravels, new DateComp());
                                    listAdapter.notifyDataSetChanged();

                                    if (searchTravels.size() != 0) {
                                        pCard.setVisibility(View.INVISIBLE);
                                        animationSlideUp(listCard);
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                                        builder.setTitle(getString(R.string.search_header));
                                        builder.setMessage(getString(R.string.search_not_found));
                                        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                        // Получаем экземпляр AlertDialog
                                        AlertDialog alert = builder.create();
                                        // Выводим на экран диалоговое окно
                                        alert.show();
                                    }
                                }
                            }
                        });

            }
        });

        // The marker drawable is rendered by Glide into a 200x200 target and its bitmap becomes
        // the cluster icon.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_marker);

        Glide.with(this).load(drawable).fitCenter().into(new CustomTarget<Drawable>(200, 200) {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                clusterer.setIcon(bitmap);
            }
        });

        // The "first_coords_index" flag starts true, so the first opening builds the travel index
        // behind a non-cancelable dialog; the flag is written false only on completion, so a run
        // that does not finish is repeated next time.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (preferences.getBoolean("first_coords_index", true)) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.index_message, "0/0"));
            progressDialog.setCancelable(false);
            progressDialog.show();

            indexTravelTask = travelManager.createTravelsIndex(new TravelManager.OnSearchListener() {
                @Override
                public void OnProgress(int n, int total) {
                    progressDialog.setMessage(getString(R.string.index_message, String.valueOf(n) +
                            "/" +
                            String.valueOf(total)));
                }

                @Override
                public void OnSearchComplete(ArrayList<TravelManager.Travel> searchList, HashMap<Integer, ArrayList<Integer>> list) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        // commit writes the flag synchronously before the callback returns.
                        preferences.edit().putBoolean("first_coords_index", false).commit();
                    }
                }
            });
        }
    }

    /**
     * Handles three request codes: mapsforge storage access, map settings, and a return from
     * PointActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MAPSFORGE_WRITE_PERMISSION_REQUEST) {
            // On newer storage APIs an accepted folder pick hands its tree URI to Commons before
            // access is checked again.
            if (FileUtils.isNewApiRequired()) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Commons.writeMapsforgeFolderOnGrantPermission(getApplicationContext(), resultCode, data.getData(), "SearchActivity");
                    }
                }
            }
            // With access granted the mapsforge files are checked and loaded; without it
            // "map_layer_type" falls back to the layer chosen before the radio change.
            if (Commons.checkWriteMapsForgePermission(this)) {
                Logger.v(Tag, "Permission WRITE_EXTERNAL_STORAGE granted", false);
                showMapsForge();
            } else {
                Logger.v(Tag, "Permission WRITE_EXTERNAL_STORAGE not granted", false);
                settings.edit().putInt("map_layer_type", oldMapLayer).commit();
            }
        }

        // Recreating the activity reruns onCreate and initMap with the new map settings.
        if (requestCode == SETTINGS_MAP) {
            recreate();
        }

        // A track shown before opening PointActivity is reloaded and redrawn; isActivityOpen stays
        // true until LoadTrackTask finishes, which makes it skip the zoom-to-bounds and keep the
        // current view. With no selection the flag is simply cleared.
        if (requestCode == POINT_REQUEST) {
            if (selectedTrack != -1) {
                loadTask = new LoadTrackTask(selectedTrack);
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.search_list_track));
                progressDialog.setOnCancelListener(di -> {
                    if (loadTask != null) {
                        if (loadTask.isAlive()) {
                            loadTask.interrupt();
                            travelManager.setTrackLoadCancel(true);
                        }
                    }
                });
                progressDialog.show();
                loadTask.start();
            } else {
                isActivityOpen = false;
            }
        }
    }


    /**
     * Resizes the form and list for the new orientation. In landscape the form takes width / 1.5
     * at full height on the right, e.g. 1920 px gives 1280 px, and the list takes half, 960 px; in
     * portrait the form spans the width and the list takes width / 1.2, e.g. 1080 px gives 900 px.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pCard.getLayoutParams();


        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() / 1.5);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) findViewById(R.id.list_layout).getLayoutParams();
            params2.width = getWindowManager().getDefaultDisplay().getWidth() / 2;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) findViewById(R.id.list_layout).getLayoutParams();
            params2.width = (int) (getWindowManager().getDefaultDisplay().getWidth() / 1.2);
        }

    }

    /**
     * Applies the same orientation sizing as onConfigurationChanged so the layout fits when the
     * activity first appears and when it comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pCard.getLayoutParams();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() / 1.5);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) findViewById(R.id.list_layout).getLayoutParams();
            params2.width = getWindowManager().getDefaultDisplay().getWidth() / 2;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) findViewById(R.id.list_layout).getLayoutParams();
            params2.width = (int) (getWindowManager().getDefaultDisplay().getWidth() / 1.2);
        }

        toolbar.setTitle(getString(R.string.search_header));

    }

    /**
     * Grows the search form as a circle from the fab's centre. The Y centre has the toolbar height
     * subtracted, and the end radius is the form's larger side, e.g. a 1000 x 600 form gives 1000.
     * The card is made visible after the animator is created and before it starts.
     */
    private void enterReveal() {

        int[] location_fab = new int[2];
        fab.getLocationInWindow(location_fab);

        // The close button is enabled here and disabled again by exitReveal.
        closeButton.setEnabled(true);

        int cx = ((int) fab.getX() + fab.getWidth() / 2);
        int cy = (int) fab.getY() + fab.getHeight() / 2 - toolbar.getHeight();

        int finalRadius = Math.max(paramsCard.getWidth(), paramsCard.getHeight());

        Animator anim = ViewAnimationUtils.createCircularReveal(paramsCard, cx, cy, 0, finalRadius);
        pCard.setVisibility(View.VISIBLE);
        anim.setDuration(500);
        anim.start();

        int orientation = getResources().getConfiguration().orientation;
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) zoomControls.getLayoutParams();
    }

    /**
     * Shrinks the form back into the fab with the same centre calculation; the close button is
     * disabled at once so it cannot start a second shrink, and the card is hidden only when the
     * animation ends.
     */
    private void exitReveal() {
        int[] temp = new int[2];

        fab.getLocationInWindow(temp);

        closeButton.setEnabled(false);

        int cx = ((int) fab.getX() + fab.getWidth() / 2);
        int cy = (int) fab.getY() + fab.getHeight() / 2 - toolbar.getHeight();

        int initialRadius = Math.max(paramsCard.getWidth(), paramsCard.getHeight());

        Animator anim = ViewAnimationUtils.createCircularReveal(paramsCard, cx, cy, initialRadius, 0);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                pCard.setVisibility(View.INVISIBLE);
            }
        });

        anim.setDuration(500);
        anim.start();

        hideKeyboard(this);
    }

    /**
     * Hides the soft keyboard using the focused view's window token, falling back to a fresh
     * unattached view when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        if (v == null) v = new View(activity);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Registers a fused location listener and starts the service; a non-null fix recentres the
     * map, zooms to 16 when zoom is true, and stops the service, while null fixes leave it
     * running.
     */
    private void setMapCenter(boolean zoom) {
        locationService.addFusedLocationListener(new LocationService.OnFusedLocationListener() {
            @Override
            public void OnChangeLocation(Location loc) {
                GeoPoint startPoint;

                if (loc != null) {

                    startPoint = new GeoPoint(loc.getLatitude(), loc.getLongitude());

                    if (zoom) {
                        mapController.zoomTo(16d);
                    }

                    mapController.animateTo(startPoint);
                    mapController.setCenter(startPoint);

                    locationService.stop();
                }
            }
        });
        locationService.start();
    }

    /**
     * Configures the map from preferences: the osmdroid storage folder first, then the tile source
     * chosen by "map_layer_type". Values below 9 go to MapFragment.setTile, 9 selects Bing, and 10
     * loads offline mapsforge files, falling back to layer 0 when storage access is missing.
     */
    private void initMap() {
        boolean permissionMissing = false;
        int osm_maps = 0;
        int mapLayer = settings.getInt("map_layer_type", 0);

        // The folder error alert below is skipped when storage access is missing.
        permissionMissing = !Commons.checkWriteMapsForgePermission(this);

        String folder = settings.getString("pref_map_folder", Commons.getMapPath(this));

        boolean writeAccess = CustomTools.is_write_access(folder);

        // osmdroid's base path and tile cache are pointed into the chosen folder only when it is
        // writable; otherwise they are not set here.
        if (writeAccess) {
            org.osmdroid.config.Configuration.getInstance().setOsmdroidBasePath(new File(folder));
            org.osmdroid.config.Configuration.getInstance().setOsmdroidTileCache(new File(folder + "/tiles"));
            org.osmdroid.config.Configuration.getInstance().setUserAgentValue("lgtmd");
        } else {
            if(!permissionMissing) {
                show_alert(SearchActivity.this, getWindow(), getString(R.string.map_folder_error));
            }
        }


        mapView.setMinZoomLevel(3d);

        // A basic tile provider is set first; the mapsforge branch replaces it when map files
        // load.
        MapTileProviderBasic mapProvider = new MapTileProviderBasic(this);

        mapView.setTileProvider(mapProvider);

        if (mapLayer < 9) {
            MapFragment.setTile(mapView, mapLayer);
            mapView.setMaxZoomLevel(19.9d);
        }

        if (mapLayer == 9) {
            setBingTile(this, mapView);
            mapView.setTilesScaledToDpi(false);
            mapView.setMaxZoomLevel(19.9d);
        }

        if (mapLayer == 10) {

            // Without storage access the layer is reset to 0 and initMap runs again, which then
            // takes the MapFragment.setTile branch, so the recursion stops after one call.
            if(Commons.checkWriteMapsForgePermission(this)) {
            String mapsForgeDefaultFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rtt";
            String mapsForgeFolder = settings.getString("pref_mapsforge_folder", mapsForgeDefaultFolder);

            // The render theme comes from the assets file "mapsforge/osmarender.xml"; if it cannot
            // be loaded the error is logged and a null theme is passed on.
            String renderTheme = "osmarender.xml";

            AndroidGraphicFactory.createInstance(getApplication());
            AssetsRenderTheme xmlRenderTheme = null;

            try {
                AssetsRenderTheme xmlRenderTheme1 = new AssetsRenderTheme(this.getAssets(), "mapsforge/", renderTheme);
                xmlRenderTheme = xmlRenderTheme1;
            } catch (Exception e) {
                Logger.e("MapFragment", e.getMessage(), false);
            }

            // On newer storage APIs the map folder is a saved tree URI; an empty string means no
            // folder was picked, and the download dialog is shown instead.
            if (FileUtils.isNewApiRequired()) {
                String filesPath = FileUtils.getMapsForgeStorage(this);

                if (filesPath.length() == 0) {
                    downloadMapDialog(R.string.mapsforge_scoped_empty_message);
                } else {
                    Uri file = Uri.parse(filesPath);
                    DocumentFile df = DocumentFile.fromTreeUri(this, file);

                    Logger.v(Tag, "Found file " + file.getPath() + " path: " + FileUtils.getFullPathFromTreeUri(this, file), true);

                    // Every readable ".map" file in the tree is opened through the content
                    // resolver and wrapped in a MapFile; a file that fails to open is logged and
                    // skipped, and osm_maps counts the ones that opened.
                    if (df != null && df.exists() && df.canRead()) {
                        Logger.v(Tag, "Mapsforge folder access granted", true);
                        DocumentFile[] files = df.listFiles();
                        Logger.v(Tag, "Mapsforge folder access granted.", true);
                        if (files != null) {
                            ArrayList<MapFile> array = new ArrayList<>();
                            for (DocumentFile file1 : files) {
                                if (file1.canRead() && file1.getName().toLowerCase().endsWith(".map")) {
                                    try {
                                        FileInputStream fin = (FileInputStream) getContentResolver().openInputStream(file1.getUri());
                                        array.add(new MapFile(fin));
                                        osm_maps++;
                                        Logger.v(Tag, "Found file " + file1.getName() + " with size " + file1.length() + " URI " + file1.getUri().getLastPathSegment() + ". File loaded", true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger.v(Tag, "Found file " + file1.getName() + " with size " + file1.length() + " URI " + file1.getUri().getLastPathSegment() + ". File corrupted", true);
                                    }
                                }
                            }

                            Logger.v(Tag,"Loaded " + osm_maps + " map files.", true);

                            if (osm_maps == 0) {
                                downloadMapDialog(R.string.map_nofiles_message);
                            } else {
                                // The opened files form one tile source with the asset theme; the
                                // new provider's tile cache is cleared before it replaces the
                                // current provider.
                                MapsForgeTileSource forgeTileSource = MapsForgeTileSource.createFromFiles(
                                        array.toArray(new MapFile[array.size()]),
                                        xmlRenderTheme, "osmarender.xml");

                                MapsForgeTileProvider mapsForgeTileProvider = new MapsForgeTileProvider(
                                        new SimpleRegisterReceiver(this),
                                        forgeTileSource,
                                        null);

                                mapsForgeTileProvider.clearTileCache();
                                mapView.setTileProvider(mapsForgeTileProvider);
                            }

                            if (osm_maps == 0) {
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
                // Older storage path: map files are looked up directly in the folder from
                // "pref_mapsforge_folder", which defaults to "rtt" under external storage.
                Set<File> mapFiles = MapFragment.findMapFiles(mapsForgeFolder);

                if (mapFiles.size() == 0) {
                    downloadMapDialog(R.string.map_nofiles_message);
                }
                File[] fList = mapFiles.toArray(new File[mapFiles.size()]);
                try {
                    if (!FileUtils.isNewApiRequired()) {
                        MapsForgeTileSource forgeTileSource = MapsForgeTileSource.createFromFiles(
                                fList,
                                xmlRenderTheme, "osmarender.xml");

                        MapsForgeTileProvider mapsForgeTileProvider = new MapsForgeTileProvider(
                                new SimpleRegisterReceiver(this),
                                forgeTileSource,
                                null);
                        mapsForgeTileProvider.clearTileCache();
                        mapView.setTileProvider(mapsForgeTileProvider);
                    }
                } catch (RuntimeException e) {
                    // When building the source fails, each file is opened on its own; the first
                    // one whose MapFile constructor throws is the one reported to the user.
                    Logger.v(Tag, e.toString(), false);
                    int pos = 0;
                    RuntimeException loadError = null;
                    for (int i = 0; i < fList.length; i++) {
                        try {
                            new MapFile(fList[i]);
                        } catch (RuntimeException e2) {
                            pos = i;
                            loadError = e2;
                            break;
                        }
                    }

                    // Only a map file that fails to open is reported
                    if (loadError != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Panel));
                        builder.setTitle(getString(R.string.error));
                        // The exception text is split on ":" and the second part is read as a byte
                        // count shown in megabytes, e.g. "...: 3145728" gives 3. If that part is
                        // missing or not a number, sz stays 0 and the message without a size is
                        // used.
                        String[] mess = loadError.getMessage().split(":");
                        long sz = 0;
                        try {
                            sz = Long.valueOf(mess[1].trim()) / (1024 * 1024);

                        } catch (RuntimeException e1) {
                        }
                        if (sz != 0) {
                            builder.setMessage(fList[pos].getName() + "\n" + getString(R.string.map_load_error) + " " +
                                    String.valueOf(sz) + " Mb\n" + getString(R.string.map_question_error));
                        } else {
                            builder.setMessage(fList[pos].getName() + "\n" + getString(R.string.map_load1_error) + " " +
                                    getString(R.string.map_question_error));
                        }
                        // Yes deletes the reported file and closes the activity; No only closes
                        // it.
                        File finalMaps = fList[pos];
                        builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finalMaps.delete();
                                finish();
                            }
                        });

                        builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                        // create alert dialog
                        AlertDialog alertDialog = builder.create();
                        // show it
                        alertDialog.show();
                    }
                }
            }
            } else {
                settings.edit().putInt("map_layer_type", 0).commit();
                initMap();
            }

        }


        mapView.setUseDataConnection(true);

        // Built-in zoom buttons are off because the activity shows its own ZoomControls;
        // multi-touch zoom stays on.
        mapView.setBuiltInZoomControls(false);
        mapView.setClickable(true);
        mapView.setMultiTouchControls(true);
    }

    /**
     * Shows a panel dialog with message resource n and a single button that opens map settings.
     * Its size comes from the visible frame width: landscape 0.7 by 0.5 of it, portrait 0.9 by
     * 0.9, e.g. 1080 px gives 972 x 972.
     */
    private void downloadMapDialog(int n) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View remoteView = inflater.inflate(R.layout.dlg_two_buttons, null, false);
        final Dialog dlg = new Dialog(SearchActivity.this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        Window window = dlg.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(remoteView);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) ((float) displayRectangle.width() * 0.7f), (int) ((float) displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) ((float) displayRectangle.width() * 0.9f), (int) ((float) displayRectangle.width() * 0.9f));
        }

        // The cancel button is hidden and outside touches do not cancel, so the back key is the
        // way to dismiss without opening settings.
        Button cancelBtn = (Button) dlg.findViewById(R.id.cancel_btn_dlg);
        cancelBtn.setVisibility(View.GONE);

        Button applyBtn = (Button) dlg.findViewById(R.id.apply_btn_dlg);
        applyBtn.setText(getString(R.string.map_settings_go_text));

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a settings password is stored it has to be entered first; a wrong password
                // shows a toast and closes the dialog without opening settings.
                if (settings.getString(getString(R.string.pref_in_passwd), "").length() != 0) {
                    SettingsScreen.enterPropertiesPasswordDlg(SearchActivity.this, new SettingsScreen.OnSettingsPasswordInputListener() {
                        @Override
                        public void onPasswordInput(boolean authorized) {
                            if (authorized) {
                                Intent intent = new Intent(SearchActivity.this, Activity_Settings_Map.class);
                                startActivityForResult(intent, SETTINGS_MAP);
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
                    Intent intent = new Intent(getApplicationContext(), Activity_Settings_Map.class);
                    startActivityForResult(intent, SETTINGS_MAP);
                    dlg.dismiss();
                }
            }
        });

        // Cancelling writes back the previous layer and rebuilds the map with it.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                settings.edit().putInt("map_layer_type", oldMapLayer).commit();
                initMap();
            }
        });

        TextView message = (TextView) dlg.findViewById(R.id.caption_text);
        message.setText(getString(n));

        dlg.show();

    }

    /**
     * Sets a Bing tile source in the "AerialWithLabels" style, reading the Bing key through the
     * context. The language string is the three-letter ISO 639-2 code joined with itself by "-",
     * e.g. "eng-eng". Any exception is logged and the map keeps its current source.
     */
    public static void setBingTile(Context context, MapView map) {
        try {
            String lang = ((Locale.getDefault().getISO3Language() + "-"
                    + Locale.getDefault().getISO3Language()));
            BingMapTileSource tile = new BingMapTileSource(lang);
            BingMapTileSource.retrieveBingKey(context);
            tile.setStyle("AerialWithLabels");
            map.setTileSource(tile);
        } catch (Exception e) {
            Logger.e("set bing tile", "", e, false);
        }
    }


    /**
     * Shows a non-cancelable panel alert with the message and a single OK button, 0.8 of the
     * window's visible width wide; OK is the way to close it.
     */
    public static void show_alert(Context ctx, Window window, String message) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View remoteView = inflater.inflate(R.layout.custom_alert, null, false);
        Rect displayRectangle = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        final Dialog custom_alert = new Dialog(ctx, android.R.style.Theme_Panel);
        custom_alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        custom_alert.setContentView(remoteView);
        custom_alert.getWindow().setLayout((int) ((float) displayRectangle.width() * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        custom_alert.setCancelable(false);
        custom_alert.setCanceledOnTouchOutside(false);
        TextView mess = (TextView) remoteView.findViewById(R.id.Alert_Message);
        mess.setText(message);
        TextView Yes_button = (TextView) remoteView.findViewById(R.id.Alert_Yes);
        Yes_button.setText(ctx.getString(R.string.ok));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 2.2f;
        lp.gravity = Gravity.CENTER;
        Yes_button.setLayoutParams(lp);
        Yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                custom_alert.dismiss();
            }
        });
        TextView No_button = (TextView) remoteView.findViewById(R.id.Alert_No);
        No_button.setVisibility(View.GONE);
        custom_alert.show();
    }

    /**
     * Both worker threads are interrupted when the activity pauses; Thread.interrupt only sets the
     * interrupt flag, so their work stops where the called code checks it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (searchTask != null) {
            if (searchTask.isAlive()) {
                searchTask.interrupt();
            }
        }

        if (loadTask != null) {
            if (loadTask.isAlive()) {
                loadTask.interrupt();
            }
        }
    }

    /**
     * Back closes the topmost panel first: the result list, then zone drawing (same as pressing
     * cancel), then the search form; only when none of these is open does the activity close.
     */
    @Override
    public void onBackPressed() {

        if (listCard.getVisibility() == View.VISIBLE) {
            animationSlideDown(listCard);
            return;
        }

        if (paintingSurface.getVisibility() == View.VISIBLE) {
            cancelZoneButton.callOnClick();
            return;
        }

        if (pCard.getVisibility() == View.VISIBLE) {
            exitReveal();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        return true;
    }


    /**
     * The search action toggles the result list, or shows a toast when there are no results; true
     * is returned for any item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_search) {

            if (listCard.getVisibility() == View.VISIBLE) {
                animationSlideDown(listCard);
            } else {
                if (searchTravels.size() != 0) {
                    animationSlideUp(listCard);
                } else {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.search_list_empty));
                }
            }
        }
        return true;
    }


    /**
     * Opens a date picker for the from or to field and writes the chosen day back in dd.MM.yyyy
     * form.
     */
    View.OnClickListener dateListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            int year = 0;
            int mon = 0;
            int day = 0;
            // Existing text split on "." pre-fills the picker, with the month stored zero-based;
            // when a part fails to parse, the values not yet parsed stay 0.
            if (v.getId() == R.id.from_button && dateFromEdit.getText().length() != 0) {
                String[] date = dateFromEdit.getText().toString().split("\\.");
                if (date.length == 3) {
                    try {
                        year = Integer.parseInt(date[2]);
                        mon = Integer.parseInt(date[1]) - 1;
                        day = Integer.parseInt(date[0]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            }

            if (v.getId() == R.id.to_button && dateToEdit.getText().length() != 0) {
                String[] date = dateToEdit.getText().toString().split("\\.");
                if (date.length == 3) {
                    try {
                        year = Integer.parseInt(date[2]);
                        mon = Integer.parseInt(date[1]) - 1;
                        day = Integer.parseInt(date[0]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            DatePickerDialog dialog;
            // Pre-fill is used only when all three values are non-zero; a January entry has month
            // index 0 and so opens on the default date.
            if (year != 0 && mon != 0 && day != 0) {
                dialog = new DatePickerDialog(SearchActivity.this, null, year, mon, day);
            } else {
                // On API 24 and later the no-argument constructor opens on today and the listener
                // is attached below; older versions pass today's calendar fields and the listener
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dialog = new DatePickerDialog(SearchActivity.this);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    dialog = new DatePickerDialog(SearchActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    if (v.getId() == R.id.from_button) {
                                        // Day and month are zero-padded: day 5 with month index 2
                                        // gives "05.03." followed by the year.
                                        dateFromEdit.setText((dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth) + "." + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "." + year);
                                    }
                                    if (v.getId() == R.id.to_button) {
                                        dateToEdit.setText((dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth) + "." + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "." + year);
                                    }
                                }
                            },
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                }
            }

            // On API 24 and later the listener is set here, for both the pre-filled and the
            // default dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (v.getId() == R.id.from_button) {
                            dateFromEdit.setText((dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth) + "." + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "." + year);
                        }
                        if (v.getId() == R.id.to_button) {
                            dateToEdit.setText((dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth) + "." + ((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "." + year);
                        }
                    }
                });
            }

            dialog.show();
        }
    };

    /**
     * Shows the view and slides it in from one view-width to the right over 200 ms; fillAfter
     * keeps it at its end position.
     */
    public static void animationSlideUp(View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation ta = new TranslateAnimation(view.getWidth(), 0, 0, 0);
        ta.setDuration(200);
        ta.setFillAfter(true);
        view.startAnimation(ta);
    }

    /**
     * Slides a visible view right by its width over 200 ms, then clears the animation and hides
     * it; a view that is not visible is left alone.
     */
    public static void animationSlideDown(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            TranslateAnimation ta = new TranslateAnimation(0, view.getWidth(), 0, 0);
            ta.setDuration(200);
            ta.setFillAfter(true);
            view.startAnimation(ta);
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.clearAnimation();
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Binds searchTravels rows; the selected row is drawn grey with white text, and tapping a row
     * loads that day's track.
     */
    private class TravelAdapter extends RecyclerView.Adapter<TravelAdapter.TravelViewHolder> {

        private SparseBooleanArray visibleList = new SparseBooleanArray();
        View v;

        public TravelAdapter() {
        }

        @Override
        public TravelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_list_item,
                    viewGroup, false);
            return new TravelViewHolder(v);
        }

        @Override
        public void onBindViewHolder(TravelViewHolder holder, final int position) {

            if (position == selectedTrack) {
                holder.cv.setBackgroundColor(Color.parseColor("#BDBDBD"));
                holder.titleText.setTextColor(Color.WHITE);
                holder.dayText.setTextColor(Color.WHITE);
                holder.createText.setTextColor(Color.WHITE);
                holder.icon.setColorFilter(getApplicationContext().getResources().getColor(R.color.colorWhite));
            } else {
                holder.cv.setBackgroundColor(Color.parseColor("#FFFFFF"));
                holder.titleText.setTextColor(getApplicationContext().getResources().getColor(R.color.colorList));
                holder.dayText.setTextColor(getApplicationContext().getResources().getColor(R.color.colorList));
                holder.createText.setTextColor(getApplicationContext().getResources().getColor(R.color.colorList));
                holder.icon.setColorFilter(getApplicationContext().getResources().getColor(R.color.colorList));
            }

            holder.titleText.setText(getString(R.string.search_name_label, searchTravels.get(position).getTravel().getTravelName()));

            // A day of 0 is shown with the load_track_empty text, and tapping such a row shows a
            // toast instead of loading.
            if (searchTravels.get(position).getDay() != 0) {
                holder.dayText.setText(getString(R.string.search_day_label, String.valueOf(searchTravels.get(position).getDay())));
            } else {
                holder.dayText.setText(getString(R.string.load_track_empty));
            }
            holder.createText.setText(getString(R.string.search_create_label, TravelManager.getNormalDate(searchTravels.get(position).getTravel().getCreated())));

            Logger.v("SearchActivity", String.valueOf("date: " + searchTravels.get(position).getTravel().getCreated()), false);

            holder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchTravels.get(position).getDay() != 0) {
                        // The LoadTrackTask constructor clears the map right away on the UI
                        // thread; selectedTrack is set before the thread starts so the row
                        // highlight and the marker click handlers use this row.
                        loadTask = new LoadTrackTask(position);

                        progressDialog = new ProgressDialog(SearchActivity.this);
                        progressDialog.setMessage(getString(R.string.search_list_track));

                        selectedTrack = position;
                        // Cancelling interrupts the loader and sets TravelManager's track-load
                        // cancel flag.
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (loadTask != null) {
                                    if (loadTask.isAlive()) {
                                        loadTask.interrupt();
                                        travelManager.setTrackLoadCancel(true);
                                    }
                                }
                            }
                        });
                        progressDialog.show();

                        loadTask.start();
                    } else {
                        animationSlideDown(listCard);
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.load_track_empty) + " " +
                                getString(R.string.load_track_message));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return searchTravels.size();
        }

        /**
         * Caches the row's views so binding does not look them up again.
         */
        private class TravelViewHolder extends RecyclerView.ViewHolder {

            private TextView titleText;
            private TextView dayText;
            private TextView createText;
            private CardView cv;
            private ImageView icon;

            public TravelViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.name_text);
                dayText = (TextView) itemView.findViewById(R.id.day_text);
                createText = (TextView) itemView.findViewById(R.id.create_text);
                cv = (CardView) itemView.findViewById(R.id.list_card);
                icon = itemView.findViewById(R.id.icon);
            }
        }
    }

    /**
     * Orders rows by travel creation time, newest first: created 200 against 100 returns -1, so
     * 200 sorts ahead. Comparing instead of subtracting avoids overflow on large values, and
     * Collections.sort is stable, so the days of one travel keep the order they were added in.
     */
    public static class DateComp implements Comparator<SearchTravel> {
        @Override
        public int compare(SearchTravel lhs, SearchTravel rhs) {
            if (lhs.getTravel().getCreated() < rhs.getTravel().getCreated())
                return 1;
            else if (lhs.getTravel().getCreated() > rhs.getTravel().getCreated())
                return -1;
            else
                return 0;
        }
    }

    /**
     * One result row: a travel plus one matching day number.
     */
    private class SearchTravel {

        TravelManager.Travel travel;
        int day;

        public SearchTravel(TravelManager.Travel travel, int day) {
            this.travel = travel;
            this.day = day;
        }

        public int getDay() {
            return day;
        }

        public TravelManager.Travel getTravel() {
            return travel;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setTravel(TravelManager.Travel travel) {
            this.travel = travel;
        }
    }

    /**
     * Draws one day of a travel: polylines for track points, clustered markers for text, icon and
     * photo points, and an end marker whose info window lists statistics. A single pass over the
     * list gathers max speed, max and min altitude, the speed sum, counts per point type, distance
     * and elapsed time, and builds the polylines at the same time.
     */
    public void drawPath(final ArrayList<TravelManager.TravelPoint> list, final int id, int color, String tag) {

        int trackPoint = 0;
        int textPoint = 0;
        int photoPoint = 0;
        double speed = 0;
        double vavg = 0;
        double hmax = 0;
        double hmin = 0;

        if (list.size() != 0) {
            ArrayList<GeoPoint> geoPoints = new ArrayList<>();
            Polyline pathList = new Polyline();

            // Extremes start from the first point rather than zero so negative altitudes and low
            // speeds are handled.
            speed = list.get(0).getSpeed();
            hmax = list.get(0).getAltitude();
            hmin = list.get(0).getAltitude();

            TravelManager.TravelPoint last = null;

            double distance = 0;
            double time = 0;

            for (TravelManager.TravelPoint tp : list) {
                if (speed < tp.getSpeed()) {
                    speed = tp.getSpeed();
                }
                hmax = hmax < tp.getAltitude() ? tp.getAltitude() : hmax;

                if (hmin > tp.getAltitude()) {
                    hmin = tp.getAltitude();
                }

                // Speed is summed over every point, not just track points, and averaged after the
                // loop.
                vavg += tp.getSpeed();

                // Point type 0 counts as track, 1 and 2 as text points, 3 as photo points.
                if (tp.getPointType() == 0) {
                    trackPoint++;
                }

                if (tp.getPointType() > 0 && tp.getPointType() < 3) {
                    textPoint++;
                }

                if (tp.getPointType() == 3) {
                    photoPoint++;
                }

                // Distance and time between neighbours are not added when the travel keeps its
                // parts separate (getJoinParts 0) and this point starts a section, so gaps between
                // sections add nothing.
                if (last != null) {
                    if ((travelManager.getTravelById(id).getJoinParts() == 0) &&
                            (tp.getBeginSection() == 1)) {
                        distance += 0;
                        time += 0;
                    } else {
                        distance += TravelManager.distanceBetween(last, tp);
                        time += (tp.getUnixtime() - last.getUnixtime());
                    }
                }

                GeoPoint geoPoint = new GeoPoint(tp.getLatitude(), tp.getLongitude());

                // Under the same condition the polyline collected so far is added to the map and a
                // new one started; this runs before the point is added, so a section's first point
                // opens the new line.
                if ((travelManager.getTravelById(id).getJoinParts() == 0) &&
                        (tp.getBeginSection() == 1)) {
                    pathList.setPoints(geoPoints);
                    pathList.setColor(color);
                    mapView.getOverlayManager().add(pathList);
                    pathList = new Polyline();
                    geoPoints = new ArrayList<>();
                }

                // Track points join the line only when track display was chosen for the search.
                if (showTrack && tp.getPointType() == 0) {
                    geoPoints.add(geoPoint);
                }

                // Photo points use an embedded thumbnail first, then the travel's image file, then
                // a default photo icon. Markers are added to the clusterer from Glide callbacks,
                // so they can appear after drawPath returns.
                if (tp.getPointType() == 3 && showPoint) {

                    if (tp.getThumbnail() != null && tp.getThumbnail().length != 0) {
                        byte[] img = tp.getThumbnail();

                        // Thumbnail bytes bypass Glide's disk and memory caches, are scaled to 150
                        // and get rounded corners.
                        Glide.with(getApplicationContext()).load(img).
                                diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                                .override(150)
                                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(getApplicationContext(), sCorner, sMargin,
                                        sColor, sBorder)))
                                .into(new CustomTarget<Drawable>(150, 150) {
                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }

                                    @Override
                                    public void onResourceReady(Drawable resource,
                                                                Transition<? super Drawable> transition) {
                                        Marker startMarker = new Marker(mapView);
                                        startMarker.setPosition(new GeoPoint(tp.getLatitude(),
                                                tp.getLongitude()));
                                        startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);

                                        startMarker.setIcon(resource);
                                        startMarker.setId("point_" + tp.getId());
                                        startMarker.setTitle(tp.getNamePoint());

                                        // A marker tap opens PointActivity with a JSON copy of the
                                        // point (a clone with the thumbnail removed), the travel
                                        // id and the selected row's day; isActivityOpen blocks a
                                        // second launch until the track reload finishes.
                                        startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                                            @Override
                                            public boolean onMarkerClick(Marker marker, MapView mapView) {

                                                Intent intent = new Intent(getApplicationContext(), PointActivity.class);
                                                TravelManager.TravelPoint tp2 = tp.clone();
                                                tp2.setThumbnail(null);

                                                intent.putExtra("point", new Gson().toJson(tp2));
                                                intent.putExtra("id", id);
                                                intent.putExtra("days", String.valueOf(searchTravels.get(selectedTrack).getDay()));
                                                if (!isActivityOpen) {
                                                    startActivityForResult(intent, POINT_REQUEST);
                                                    isActivityOpen = true;
                                                }
                                                return true;
                                            }
                                        });

                                        clusterer.add(startMarker);
                                        mapView.invalidate();
                                        clusterer.invalidate();
                                    }
                                });

                    } else if (!tp.getImageFile().equals("")) {
                        File photoFile = travelManager.getImageFile(travelManager.getTravelById(id), tp);

                        if (photoFile != null && photoFile.exists()) {
                            Glide.with(getApplicationContext()).load(photoFile).fitCenter()
                                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(getApplicationContext(), sCorner, sMargin, sColor, sBorder)))
                                    .into(new CustomTarget<Drawable>(150, 150) {
                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }

                                        @Override
                                        public void onResourceReady(Drawable resource,
                                                                    Transition<? super Drawable> transition) {
                                            Marker startMarker = new Marker(mapView);
                                            startMarker.setPosition(new GeoPoint(tp.getLatitude(),
                                                    tp.getLongitude()));
                                            startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);

                                            startMarker.setIcon(resource);
                                            startMarker.setId("point_" + tp.getId());
                                            startMarker.setTitle(tp.getNamePoint());

                                            startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                                                @Override
                                                public boolean onMarkerClick(Marker marker, MapView mapView) {
                                                    Intent intent = new Intent(getApplicationContext(), PointActivity.class);
                                                    TravelManager.TravelPoint tp2 = tp.clone();
                                                    tp2.setThumbnail(null);

                                                    intent.putExtra("point", new Gson().toJson(tp2));
                                                    intent.putExtra("id", id);
                                                    intent.putExtra("days", String.valueOf(searchTravels.get(selectedTrack).getDay()));

                                                    if (!isActivityOpen) {
                                                        startActivityForResult(intent, POINT_REQUEST);
                                                        isActivityOpen = true;
                                                    }

                                                    return true;
                                                }
                                            });

                                            clusterer.add(startMarker);
                                            mapView.invalidate();
                                            clusterer.invalidate();
                                        }
                                    });
                        } else {
                            Glide.with(getApplicationContext()).load(getResources().getDrawable(R.drawable.map_point_photo))
                                    .fitCenter()
                                    .into(new CustomTarget<Drawable>(100, 100) {
                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }

                                        @Override
                                        public void onResourceReady(Drawable resource,
                                                                    Transition<? super Drawable> transition) {
                                            Marker startMarker = new Marker(mapView);
                                            startMarker.setPosition(new GeoPoint(tp.getLatitude(),
                                                    tp.getLongitude()));
                                            startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);

                                            startMarker.setIcon(resource);
                                            startMarker.setId("point_" + tp.getId());
                                            startMarker.setTitle(tp.getNamePoint());

                                            startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                                                @Override
                                                public boolean onMarkerClick(Marker marker, MapView mapView) {
                                                    // This handler opens PointActivity only when a row
                                                    // is selected.
                                                    if (selectedTrack != -1) {
                                                        Intent intent = new Intent(getApplicationContext(), PointActivity.class);
                                                        TravelManager.TravelPoint tp2 = tp.clone();
                                                        tp2.setThumbnail(null);

                                                        intent.putExtra("point", new Gson().toJson(tp2));
                                                        intent.putExtra("id", id);
                                                        intent.putExtra("days", String.valueOf(searchTravels.get(selectedTrack).getDay()));

                                                        if (!isActivityOpen) {
                                                            startActivityForResult(intent, POINT_REQUEST);
                                                            isActivityOpen = true;
                                                        }
                                                    }
                                                    return true;
                                                }
                                            });

                                            clusterer.add(startMarker);
                                            mapView.invalidate();
                                            clusterer.invalidate();
                                        }
                                    });
                        }

                    }
                }

                // Type 2 points use the drawable MapFragment.getIcon picks for the point's icon
                // number; type 1 points use map_point.
                if (tp.getPointType() == 2 && showPoint) {
                    Glide.with(getApplicationContext())
                            .load(getResources().getDrawable(MapFragment.getIcon(tp.getIconPoint()))).fitCenter()
                            .into(new CustomTarget<Drawable>(100, 100) {
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }

                                @Override
                                public void onResourceReady(Drawable resource,
                                                            Transition<? super Drawable> transition) {
                                    Marker startMarker = new Marker(mapView);
                                    startMarker.setPosition(new GeoPoint(tp.getLatitude(),
                                            tp.getLongitude()));
                                    startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);

                                    startMarker.setIcon(resource);
                                    startMarker.setId("point_" + tp.getId());
                                    startMarker.setTitle(tp.getNamePoint());

                                    startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                                        @Override
                                        public boolean onMarkerClick(Marker marker, MapView mapView) {

                                            Intent intent = new Intent(getApplicationContext(), PointActivity.class);
                                            TravelManager.TravelPoint tp2 = tp.clone();
                                            tp2.setThumbnail(null);

                                            intent.putExtra("point", new Gson().toJson(tp2));
                                            intent.putExtra("id", id);
                                            intent.putExtra("days", String.valueOf(searchTravels.get(selectedTrack).getDay()));

                                            if (!isActivityOpen) {
                                                startActivityForResult(intent, POINT_REQUEST);
                                                isActivityOpen = true;
                                            }

                                            return true;
                                        }
                                    });
                                    clusterer.add(startMarker);
                                    mapView.invalidate();
                                    clusterer.invalidate();
                                }
                            });
                }

                if (tp.getPointType() == 1 && showPoint) {
                    Glide.with(getApplicationContext())
                            .load(getResources().getDrawable(R.drawable.map_point)).fitCenter()
                            .into(new CustomTarget<Drawable>(100, 100) {
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }

                                @Override
                                public void onResourceReady(Drawable resource,
                                                            Transition<? super Drawable> transition) {

                                    Marker startMarker = new Marker(mapView);
                                    startMarker.setPosition(new GeoPoint(tp.getLatitude(),
                                            tp.getLongitude()));
                                    startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);

                                    startMarker.setIcon(resource);
                                    startMarker.setId("point_" + tp.getId());
                                    startMarker.setTitle(tp.getNamePoint());

                                    startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                                        @Override
                                        public boolean onMarkerClick(Marker marker, MapView mapView) {

                                            Intent intent = new Intent(getApplicationContext(), PointActivity.class);
                                            TravelManager.TravelPoint tp2 = tp.clone();
                                            tp2.setThumbnail(null);

                                            intent.putExtra("point", new Gson().toJson(tp2));
                                            intent.putExtra("id", id);
                                            intent.putExtra("days", String.valueOf(searchTravels.get(selectedTrack).getDay()));

                                            if (!isActivityOpen) {
                                                startActivityForResult(intent, POINT_REQUEST);
                                                isActivityOpen = true;
                                            }

                                            return true;
                                        }
                                    });

                                    clusterer.add(startMarker);
                                    mapView.invalidate();
                                    clusterer.invalidate();
                                }
                            });
                }

                last = tp;
            }

            // Mean over all points, e.g. speeds 2, 4 and 6 give 4.
            vavg = vavg / list.size();

            pathList.setPoints(geoPoints);
            pathList.setId(tag);
            pathList.setColor(color);
            pathList.setId(tag);

            // Tapping the line removes and re-adds it, and the marker with the same id (the end
            // marker carries the tag), so both move to the top of the overlay stack.
            pathList.setOnClickListener(new Polyline.OnClickListener() {
                @Override
                public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
                    String id = polyline.getId();

                    mapView.getOverlays().remove(polyline);
                    mapView.getOverlayManager().add(polyline);

                    for (Overlay overlay : mapView.getOverlays()) {
                        if (overlay instanceof Marker) {
                            Marker marker = (Marker) overlay;
                            if (marker.getId().equals(id)) {
                                mapView.getOverlays().remove(overlay);
                                mapView.getOverlayManager().add(marker);
                            }
                        }
                    }

                    mapView.invalidate();
                    return true;
                }
            });

            mapView.getOverlayManager().add(pathList);

            // The end marker sits on the last type-0 point, found by scanning from the end; a day
            // without track points falls back to the last point.
            Marker startMarker = new Marker(mapView);
            TravelManager.TravelPoint startPoint = null;

            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getPointType() == 0) {
                    startPoint = list.get(i);
                    break;
                }
            }

            if (startPoint == null) {
                startPoint = list.get(list.size() - 1);
            }

            startMarker.setPosition(new GeoPoint(startPoint.getLatitude(), startPoint.getLongitude()));
            // For the day being recorded now (travel started, current travel id matches, tag
            // equals that travel's current day) the marker is a MarkerDrawable rotated by 360
            // minus the last point's azimuth; otherwise it is a text drawable showing the tag.
            if (travelManager.isTravelStarted() && travelManager.getCurrentTravel().getId() == id && tag.equals(String.valueOf(travelManager.getTodayById(id)))) {
                startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);

                startMarker.setIcon(new MapFragment.MarkerDrawable(getApplicationContext(), getResources(), color, 24));
                startMarker.setRotation(360 - list.get(list.size() - 1).getAzimuth());
            } else {
                startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);

                startMarker.setIcon(new MapFragment.TextDrawable(getResources(), tag, color, 34));
            }

            startMarker.setId(tag);

            // Elapsed time is a count of seconds formatted as UTC HH:mm:ss, e.g. 3725 gives
            // 01:02:05; spans of 24 hours or more wrap, so 90000 gives 01:00:00.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            startMarker.setTitle(getString(R.string.track_data_title));
            // The snippet is HTML for the info window. Distance is divided by 1000, speeds are
            // multiplied by 3.6 and rounded when the result is above 1, so 5 gives 18 while 0.2
            // gives 0.72 with two decimals; altitudes keep one decimal.
            String snippet = "<br><b><font color=\"#00BCD4\">" + getString(R.string.distance_label) + "</font></b> " +
                    String.format("%.2f", distance / 1000.0d) +
                    " " + getString(R.string.dist_vlt_text) +
                    "<br><b><font color=\"#00BCD4\">" + getString(R.string.time_label) + "</font></b> " +
                    sdf.format(time * 1000) + "<br><br><b>" + getString(R.string.speed_label) + "</b><br>" +
                    "<b><font color=\"#00BCD4\">  " + getString(R.string.vmax_label) + "</font></b> " +
                    ((speed * 3.6) > 1 ? Math.round(speed * 3.6) : String.format("%.2f", speed * 3.6)) +
                    " " + getString(R.string.speed_vlt_text) +
                    "<br><b><font color=\"#00BCD4\">  " + getString(R.string.vavg_label) + "</font></b> " +
                    ((vavg * 3.6) > 1 ? Math.round(vavg * 3.6) : String.format("%.2f", vavg * 3.6)) +
                    " " + getString(R.string.speed_vlt_text) + "<br><br><b>" + getString(R.string.alt_label) + "</b><br>" +
                    "<b><font color=\"#00BCD4\">  " + getString(R.string.hmax_label) + "</font></b> " +
                    String.format("%.1f", hmax) +
                    " " + getString(R.string.alt_vlt_text) +
                    "<br><b><font color=\"#00BCD4\">  " + getString(R.string.hmin_label) + "</font></b> " +
                    String.format("%.1f", hmin) +
                    " " + getString(R.string.alt_vlt_text) +
                    "<br><br>" + getString(R.string.track_label) + " " + String.valueOf(trackPoint) + "<br>" +
                    getString(R.string.textpoint_label) + " " + String.valueOf(textPoint) + "<br>" +
                    getString(R.string.photopoint_label) + " " + String.valueOf(photoPoint) + "<br>";

            startMarker.setSnippet(snippet);

            startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    startMarker.showInfoWindow();
                    return true;
                }
            });

            // The clusterer goes in after the polylines and the end marker last, so markers are
            // drawn above the lines.
            mapView.getOverlays().add(clusterer);

            mapView.getOverlays().add(startMarker);

            mapView.invalidate();
            clusterer.invalidate();
        } else {
            // An empty point list draws nothing and only shows a toast.
            CustomTools.ShowToast(getApplicationContext(), getString(R.string.track_empty));
        }
    }

    /**
     * Loads one result row's points off the UI thread and draws them; it has to be constructed on
     * the UI thread because the constructor clears the map's overlays, info windows and clustered
     * markers.
     */
    private class LoadTrackTask extends Thread {

        private int position;
        private ArrayList<TravelManager.TravelPoint> list;

        public LoadTrackTask(int position) {
            this.position = position;
            mapView.getOverlays().clear();
            InfoWindow.closeAllInfoWindowsOn(mapView);
            if (clusterer != null) {
                clusterer.getItems().clear();
            }
        }

        @Override
        public void run() {
            super.run();
            // Fetches the row's travel id and day through getTrackByIdWithCancel, the call that
            // TravelManager's cancel flag, set from the progress dialog, applies to.
            list = travelManager.getTrackByIdWithCancel(searchTravels.get(position).getTravel().getId(), searchTravels.get(position).getDay());

            // Drawing is skipped when the activity is finishing, and this is checked again on the
            // UI thread before the map is touched.
            if (!isFinishing()) {
                runOnUiThread(() -> {
                    if ((!isFinishing()) && (mapView != null)) {
                        // The zone is put back first because the constructor cleared all overlays.
                        mapView.getOverlays().add(searchZone);

                        // Drawn in red with the day number as tag, which becomes the id of the
                        // polyline and the end marker.
                        drawPath(list, searchTravels.get(position).getTravel().getId(), Color.RED,
                                String.valueOf(searchTravels.get(position).getDay()));
                        animationSlideDown(listCard);

                        BoundingBox boundingBox = MapFragment.computeArea(list);

                        // Zooms to the track's bounds with 100 px padding, posted to the map's
                        // queue; skipped when the load follows a return from PointActivity.
                        if (!isActivityOpen) {
                            mapView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mapView.zoomToBoundingBox(boundingBox, true, 100);
                                }
                            });
                        }

                        isActivityOpen = false;

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // Rebinding shows the highlight for selectedTrack.
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }

                    }
                });
            }
        }
    }

    /**
     * Runs on the Timer thread and switches to the UI thread to hide the zoom controls and clear
     * zoom_timer.
     */
    private class HideControlsTask extends TimerTask {

        @Override
        public void run() {
            Logger.v("MapFragment", "Timer Task enabled", false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    zoom_timer = null;
                    zoomControls.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Opens the layer picker. The radio for the stored "map_layer_type" is checked before the
     * change listener is attached, so this preset does not trigger a switch.
     */
    private void selectMapLayer() {
        selectMap = true;
        Dialog dlg = MapFragment.initAlert(this, this, R.layout.map_layers_dlg_layout);

        TextView title = (TextView) dlg.findViewById(R.id.title_text);
        title.setText(getString(R.string.map_title));

        CheckBox speed_check = dlg.findViewById(R.id.speed_check);
        CheckBox height_check = dlg.findViewById(R.id.height_check);

        RadioGroup group = (RadioGroup) dlg.findViewById(R.id.radiogroup);
        RadioButton osm_button = (RadioButton) dlg.findViewById(R.id.osm_button);
        RadioButton bing_button = (RadioButton) dlg.findViewById(R.id.bing_button);
        RadioButton mapsforge_button = (RadioButton) dlg.findViewById(R.id.mapsforge_button);
        RadioButton de_button = (RadioButton) dlg.findViewById(R.id.de_button);
        RadioButton hot_button = (RadioButton) dlg.findViewById(R.id.hot_button);
        RadioButton fr_button = (RadioButton) dlg.findViewById(R.id.fr_button);
        RadioButton otm_button = (RadioButton) dlg.findViewById(R.id.otm_button);
        RadioButton cycl_button = (RadioButton) dlg.findViewById(R.id.cycl_button);
        RadioButton hydda_button = (RadioButton) dlg.findViewById(R.id.hydda_button);
        RadioButton stamen_button = (RadioButton) dlg.findViewById(R.id.stamen_button);
        RadioButton carto_button = (RadioButton) dlg.findViewById(R.id.carto_button);

        int maps = settings.getInt("map_layer_type", 0);
        if (maps == 0) {
            osm_button.setChecked(true);
        }
        if (maps == 1) {
            de_button.setChecked(true);
        }
        if (maps == 2) {
            hot_button.setChecked(true);
        }
        if (maps == 3) {
            fr_button.setChecked(true);
        }
        if (maps == 4) {
            otm_button.setChecked(true);
        }
        if (maps == 5) {
            cycl_button.setChecked(true);
        }
        if (maps == 6) {
            hydda_button.setChecked(true);
        }
        if (maps == 7) {
            stamen_button.setChecked(true);
        }
        if (maps == 8) {
            carto_button.setChecked(true);
        }
        if (maps == 9) {
            bing_button.setChecked(true);
        }
        if (maps == 10) {
            mapsforge_button.setChecked(true);
        }

        // Radio ids map to layer numbers 0 (osm_button, also the fallback) to 10
        // (mapsforge_button); the previous value is kept in oldMapLayer, the new one stored, and
        // the dialog closed.
        group.setOnCheckedChangeListener((group1, checkedId) -> {
            int mapId = 0;

            oldMapLayer = settings.getInt("map_layer_type", 0);

            if (checkedId == R.id.de_button) {
                mapId = 1;
            }
            if (checkedId == R.id.hot_button) {
                mapId = 2;
            }
            if (checkedId == R.id.fr_button) {
                mapId = 3;
            }
            if (checkedId == R.id.otm_button) {
                mapId = 4;
            }
            if (checkedId == R.id.cycl_button) {
                mapId = 5;
            }
            if (checkedId == R.id.hydda_button) {
                mapId = 6;
            }
            if (checkedId == R.id.stamen_button) {
                mapId = 7;
            }
            if (checkedId == R.id.carto_button) {
                mapId = 8;
            }
            if (checkedId == R.id.bing_button) {
                mapId = 9;
            }
            if (checkedId == R.id.mapsforge_button) {
                mapId = 10;
            }

            settings.edit().putInt("map_layer_type", mapId).commit();

            dlg.dismiss();
            selectMap = false;
            // Mapsforge needs storage access first: on newer APIs a folder-tree dialog, otherwise
            // PermissionActivity, both answering through MAPSFORGE_WRITE_PERMISSION_REQUEST. With
            // access already granted the files are checked right away; any other layer just
            // rebuilds the map.
            if (mapId == 10) {

                if (!Commons.checkWriteMapsForgePermission(getApplicationContext())) {
                    if (FileUtils.isNewApiRequired()) {
                        Commons.showAppFolderDialog(SearchActivity.this, "mapsforge_folder_tree",
                                getString(R.string.api31_app_folder_message),
                                MAPSFORGE_WRITE_PERMISSION_REQUEST, new CustomTools.OnFolderSelectListener() {

                                    @Override
                                    public void onPositivButtonClick() {

                                    }

                                    @Override
                                    public void onNegativeButtonClick() {
                                        Commons.showAppFolderError(SearchActivity.this, R.string.share_mode_error);
                                    }

                                    @Override
                                    public void onCancelDialog() {
                                        Commons.showAppFolderError(SearchActivity.this, R.string.share_mode_error);
                                    }
                                });
                    } else {
                        PermissionActivity.startForResult(SearchActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MAPSFORGE_WRITE_PERMISSION_REQUEST);
                    }
                } else {
                    showMapsForge();
                }
            } else {
                initMap();
            }
        });

        // Settings button: closes the picker and opens map settings, behind the settings password
        // when one is stored; the result recreates the activity.
        Button applyBtn = (Button) dlg.findViewById(R.id.apply_btn_dlg);

        applyBtn.setText(getString(R.string.map_settings_button));

        applyBtn.setOnClickListener(view -> {
            dlg.dismiss();
            selectMap = false;
            if (settings.getString(getString(R.string.pref_in_passwd), "").length() != 0) {
                SettingsScreen.enterPropertiesPasswordDlg(SearchActivity.this, new SettingsScreen.OnSettingsPasswordInputListener() {
                    @Override
                    public void onPasswordInput(boolean authorized) {
                        if (authorized) {
                            Intent intent = new Intent(SearchActivity.this, Activity_Settings_Map.class);
                            startActivityForResult(intent, SETTINGS_MAP);
                        } else {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.enter_passwd_error));
                        }

                    }

                    @Override
                    public void onPasswordCancel() {
                    }
                });
            } else {
                Intent intent = new Intent(this, Activity_Settings_Map.class);
                startActivityForResult(intent, SETTINGS_MAP);
            }

        });

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                selectMap = true;
            }
        });

        dlg.show();
    }

    /**
     * Checks that mapsforge files exist before rebuilding the map with initMap, which does the
     * actual loading. On newer APIs it counts readable ".map" entries in the saved tree, otherwise
     * it searches the folder from "pref_mapsforge_folder". With no files the download dialog
     * appears; when the tree is null or unreadable nothing is shown.
     */
    private void showMapsForge() {

        int osm_maps = 0;
        String filesPath;
        String mapsForgeDefaultFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rtt";
        String mapsForgeFolder = settings.getString("pref_mapsforge_folder", mapsForgeDefaultFolder);


        AndroidGraphicFactory.createInstance(getApplication());

        if (FileUtils.isNewApiRequired()) {
            filesPath = FileUtils.getMapsForgeStorage(this);
            if (filesPath.length() == 0) {
                downloadMapDialog(R.string.mapsforge_scoped_empty_message);
            } else {
                Uri file = Uri.parse(filesPath);
                DocumentFile df = DocumentFile.fromTreeUri(this, file);

                Logger.v(Tag, "Found file " + file.getPath() + " path: " + FileUtils.getFullPathFromTreeUri(this, file), true);
                if (df != null) {
                    if (df.exists() && df.canRead()) {
                        Logger.v(Tag, "Mapsforge folder access granted", true);
                        DocumentFile[] files = df.listFiles();
                        Logger.v(Tag, "Mapsforge folder access granted.", true);
                        if (files != null) {
                            for (DocumentFile fi : files) {
                                if (fi.canRead() && fi.getName().toLowerCase().endsWith(".map")) {
                                    osm_maps++;
                                }
                            }
                            if (osm_maps == 0) {
                                downloadMapDialog(R.string.map_nofiles_message);
                            } else {
                                initMap();
                            }
                        } else {
                            downloadMapDialog(R.string.map_nofiles_message);
                        }
                    }
                }
            }
        } else {
            Set<File> maps = MapFragment.findMapFiles(mapsForgeFolder);
            if (maps.size() == 0) {
                downloadMapDialog(R.string.map_nofiles_message);
            } else {
                initMap();
            }
        }
    }

}
