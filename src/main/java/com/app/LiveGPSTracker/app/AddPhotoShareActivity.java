/*
 * Takes images shared into the app through a send intent, reads each one's EXIF position and
 * capture time, and lets the user attach them as photo points to a new or existing travel.
 * initMediaShare splits the shared URIs into goodImageList (usable coordinates) and badImages,
 * then fills travelsList with a placeholder "new travel" row at index 0 followed by the stored
 * travels. A row click goes through sendPhoto and addPhoto, which drop near-duplicate points and
 * start CreatePointTask on a background thread. That task writes the points into StatModel, after
 * which importCompleteDialog may send the travel to the server and showCompleteDialog may publish
 * the points to the selected social links. StatModel LiveData carries travel-download results back
 * to this activity and drives one shared progress dialog.
 */
package com.app.LiveGPSTracker.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.core.os.BuildCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.models.StatModel;
import com.app.LiveGPSTracker.app.socials.SocialLinksAdapter;
import com.app.LiveGPSTracker.app.socials.SocialsActivity;
import com.app.LiveGPSTracker.app.socials.SocialsApi;
import com.app.LiveGPSTracker.app.socials.linkclasses.SocialLink;
import com.app.lgt.permissions.PermissionActivity;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all import state in instance fields that the UI thread, the activity-result callbacks and
 * CreatePointTask share. The order of steps is fixed: initMediaShare must fill goodImageList and
 * travelsList before any row click, and a point task must finish before its points are published.
 * While pointTask is alive, row clicks and the back key are ignored, so the lists are not changed
 * under the running task.
 */
public class AddPhotoShareActivity extends FragmentActivity {

    /**
     * Set only in initMediaShare from App_Application; when it is still null there, the activity
     * shows an error dialog and closes instead of building the list.
     */
    private TravelManager travelManager;
    private RecyclerView rv;
    private TravelsAdapter adapter;
    private final String Tag = getClass().getName();
    /**
     * Every URI taken from the share intent, null entries included; its size is shown as the total
     * in the publish dialog message, next to the count of usable images.
     */
    private ArrayList<Uri> imagesList;
    /**
     * Receives one entry per shared item that cannot become a point; a null URI adds an empty
     * string so it is still counted. Only whether the list is empty is read, to decide whether
     * badfilesDialog appears.
     */
    private ArrayList<String> badImages = new ArrayList<>();
    /**
     * Images whose EXIF has a date and non-zero latitude and longitude, sorted by date string.
     * addPhoto may null out and remove duplicates, and CreatePointTask walks whatever remains in
     * this order.
     */
    private ArrayList<Exif> goodImageList = new ArrayList<>();
    /**
     * Adapter rows; index 0 is always the "new travel" entry (id -1, later replaced by the created
     * travel), and a row index doubles as the StatModel load position.
     */
    private ArrayList<TravelManager.Travel> travelsList = new ArrayList<>();
    private TextView applyButton;
    private AlertDialog publishDialog;
    /**
     * The running point-creation thread; while isAlive() is true, row clicks and back presses are
     * ignored.
     */
    private CreatePointTask pointTask;
    private StatModel statModel;
    private ProgressDialog pd;
    private boolean isPermisionFailure = false;
    /**
     * Kept so permissionLauncher can still parse the share request after the permission screen
     * returns.
     */
    private Intent intent;
    private View titleText;
    /**
     * These dialog views are stored in fields rather than locals so socialsLauncher and the dialog
     * key listener can update whichever publish dialog is open.
     */
    private RecyclerView socialRV;
    private SocialLinksAdapter socialLinksAdapter;
    /**
     * Reloaded whenever the publish dialog opens and after SocialsActivity returns;
     * showCompleteDialog publishes only when this list is not empty, and finishes otherwise.
     */
    private ArrayList<SocialLink> socialLinks = new ArrayList<>();
    /**
     * The publish dialog works in two steps: publishGroupsLayout lists the links,
     * publishNameLayout asks for a name; only one is visible at a time.
     */
    private RelativeLayout noDataLayout, publishGroupsLayout, publishNameLayout;

    /**
     * Created as a field initializer because the Activity Result API requires a launcher to be
     * registered before the activity reaches the STARTED state.
     */
    private ActivityResultLauncher<Intent> socialsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // The user may have added or removed links in SocialsActivity, so the list is read
                // again; the adapter is replaced only when at least one link exists, so an empty
                // result leaves the previous adapter in place.
                socialLinks = SocialsApi.getSocialLinks(AddPhotoShareActivity.this);
                Logger.v(Tag, "Set social list on activity result", false);
                if (socialLinks.size() != 0) {
                    socialLinksAdapter = new SocialLinksAdapter(AddPhotoShareActivity.this,
                            socialLinks, true);
                    if (socialRV != null) {
                        socialRV.setAdapter(socialLinksAdapter);
                    }
                    if (socialLinks.size() != 0 && noDataLayout != null)
                        noDataLayout.setVisibility(View.GONE);
                }
            });

    /**
     * Runs when PermissionActivity or the folder dialog returns. It checks ACCESS_MEDIA_LOCATION
     * again: when it is granted, the hidden list is shown and the saved intent is parsed; when it
     * is not, the activity closes.
     */
    private ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (CustomTools.check_permission(this, Manifest.permission.ACCESS_MEDIA_LOCATION)) {
                    if (intent != null) {
                        showElements(true);
                        initMediaShare(intent);
                    }
                } else {
                    finish();
                }
            });

    /**
     * Returned by SocialsApi.openInstagramDialog in publishPoints and read when instagramLauncher
     * returns; it stays null until a publish has started.
     */
    private SocialsApi.FacebookData data;
    /**
     * After the instagram flow returns, the post is written to the publish database first and the
     * next step runs in its callback. If a facebook link is among the selected links, that dialog
     * opens next. If not, the post worker is deleted when no selected link needs it, and the
     * activity finishes when data.needFinish is set. Nothing happens while data is null.
     */
    private ActivityResultLauncher<Intent> instagramLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (data != null) {
                    if (data.selectedLinks != null && SocialsApi.getFacebookLink(data.selectedLinks) != null) {
                        Logger.v(Tag, "Start facebook dialog.", false);
                        SocialsApi.writeToPublishDb(AddPhotoShareActivity.this, data.postPhoto,
                                SocialsApi.getInstagramLink(data.selectedLinks), -1, () -> {
                                    SocialsApi.openFacebookDialog(this, data.postPhoto,
                                            data.selectedLinks, data.needFinish);
                                });
                    } else {
                        if (data.postPhoto != null) {
                            SocialsApi.writeToPublishDb(AddPhotoShareActivity.this, data.postPhoto,
                                    SocialsApi.getInstagramLink(data.selectedLinks), -1, () -> {
                                        if (!SocialsApi.isNeedWorkerRun((ArrayList<SocialLink>) data.selectedLinks))
                                            SocialsApi.deletePostWorker(getApplicationContext());
                                        if (data.needFinish) finish();
                                    });
                        }
                    }
                }
            });

    /**
     * The base context is wrapped with the app locale before super so every resource lookup uses
     * that language; SplitCompat.installActivity runs afterwards so split-delivered resources are
     * reachable from this activity.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Logger.v(Tag, "OnAttach", false);
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.installActivity(this);
    }

    /**
     * INVISIBLE rather than GONE keeps the title and list in the layout while they are hidden
     * during the permission flow.
     */
    private void showElements(boolean show) {
        if (show) {
            titleText.setVisibility(View.VISIBLE);
            rv.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.INVISIBLE);
            rv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks the permission and parses the share request, then attaches three StatModel observers
     * that carry out the remote travel download and the progress dialog; the view model outlives
     * configuration changes, so observers must clear values they have consumed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_photo_share_activity);
        statModel = new ViewModelProvider(this).get(StatModel.class);
        titleText = findViewById(R.id.title);
        rv = findViewById(R.id.travel_recycle);
        rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new TravelsAdapter();

        intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only the two share actions need ACCESS_MEDIA_LOCATION. For any other action the flag
        // stays false and initMediaShare runs with imagesList null, which leaves goodImageList
        // empty and leads to noFilesDialog.
        if ((Intent.ACTION_SEND.equals(action) ||
                Intent.ACTION_SEND_MULTIPLE.equals(action)) &&
                !CustomTools.check_permission(this, Manifest.permission.ACCESS_MEDIA_LOCATION))
            isPermisionFailure = true;
        if (!isPermisionFailure) {
            if (intent != null) {
                showElements(true);
                initMediaShare(intent);
            } else {
                finish();
            }
        } else {
            // The list stays hidden until the permission flow finishes; passing true makes the
            // dialog's Close button end the activity.
            showElements(false);
            showMediaPermissionDialog(this, permissionLauncher, true);
        }
        // Receives the reply to statModel.loadTravel. A payload without the text "result" is read
        // as a list of LoadTravel, and each entry whose id equals the site id of the row at the
        // load position starts loadTrack for that travel. Any payload that contains "result" goes
        // to the error branch instead.
        statModel.getTravelData().observe(this, str -> {
            if (str != null && !str.equals("")) {
                if (!str.contains("result")) {
                    ArrayList<TravelManager.LoadTravel> loadTravelList =
                            new Gson().fromJson(str,
                                    new TypeToken<ArrayList<TravelManager.LoadTravel>>() {
                                    }.getType());
                    if (loadTravelList != null && loadTravelList.size() != 0) {
                        int position = statModel.getLoadPosition();
                        // A load position of -1 means no row asked for the download, so the list
                        // is ignored.
                        if (position != -1) {
                            TravelManager.Travel currentTravel =
                                    travelsList.get(position);
                            for (TravelManager.LoadTravel loadTravel : loadTravelList) {
                                if (loadTravel.id == currentTravel.getSiteId()) {
                                    ArrayList<TravelManager.Travel> track_list = new ArrayList<>();
                                    track_list.add(currentTravel);
                                    statModel.loadTrack(track_list, travelManager);
                                }
                            }
                        }
                    }
                } else {
                    // The error payload is a JSON array whose first object carries a string
                    // "result". Codes 1001 to 1005 and 1007 each show their own toast, 1006 opens
                    // an error dialog, and any other code shows the generic send error. A
                    // JSONException is only logged, but the progress dialog is still cleared
                    // because that step follows the try block.
                    try {
                        JSONArray ja = new JSONArray(str);
                        JSONObject jo = ja.getJSONObject(0);
                        String result = jo.getString("result");
                        if (result.equals("1001")) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1001));
                        } else if (result.equals("1002")) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1002));
                        } else if (result.equals("1003")) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1003));
                        } else if (result.equals("1004")) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1004));
                        } else if (result.equals("1005")) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1005));
                        } else if (result.equals("1006")) {
                            TravelManager.showErrorDialog(this, getString(R.string.pass_no_access));
                        } else if (result.equals("1007")) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1007));
                        } else {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_send_error));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (statModel != null) {
                        statModel.getTaskStart().setValue(false);
                    }
                }
                // Resetting to null stops LiveData from delivering the same reply again when an
                // observer re-subscribes, for example after rotation.
                statModel.getTravelData().setValue(null);
            }
        });
        // Ends the track download: an empty list shows the completion toast and a non-empty one
        // shows the send error. In both cases the manager's cache is invalidated and addPhoto
        // continues with the stored load position, so the import goes ahead even after an error
        // toast.
        statModel.getTrackData().observe(this, data -> {
            if (data != null) {
                if (data != null && data.size() == 0) {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.notify_load_track_complete));
                } else {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_send_error));
                }
                travelManager.invalidate();
                addPhoto(statModel.getLoadPosition());
                statModel.getTaskStart().setValue(false);
                statModel.getTrackData().setValue(null);
            }
        });
        // Drives the single ProgressDialog. true creates and shows a new, non-cancelable one
        // unless one is already showing; false dismisses it. Exceptions are caught because show
        // and dismiss can throw once the activity's window is gone.
        statModel.getTaskStart().observe(this, data -> {
            if (!data) {
                if (pd != null) {
                    try {
                        pd.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            } else {
                if (pd == null || !pd.isShowing()) {
                    pd = new ProgressDialog(this);
                    pd.setMessage(getString(R.string.load_message));
                    pd.setCancelable(false);
                    try {
                        pd.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Prepares photos for the links ticked in the publish dialog; with no link selected it only
     * finishes. A background thread builds the photo list, because each image is resized and may
     * be rotated, and then hands off to the UI thread for SocialsApi.post. It relies on
     * statModel.getPoints() holding the points CreatePointTask just created and on the load
     * position still naming their travel.
     */
    private void publishPoints() {
        ArrayList<SocialLink> links = socialLinksAdapter.getSelectedLinks();
        if (links.size() != 0) {
            new Thread(() -> {
                if (statModel.getPoints() != null) {
                    // Get application version build to use in message template
                    String version = "";
                    try {
                        version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    List<SocialsApi.Photo> imagesList = new ArrayList<>();
                    String description = "";
                    String name = "";
                    // Several points get a site message as their name, and only when the travel's
                    // site id is above 100; for example, three points and site id 150 give that
                    // formatted message plus a newline, with an empty description. A single point
                    // uses its own name and description; with site id 100 or below, a multi-point
                    // post has an empty name.
                    if (statModel.getPoints().size() > 1) {
                        if (travelsList.get(statModel.getLoadPosition()).getSiteId() > 100) {
                            name = description + getString(R.string.show_travel_on_site_message1,
                                    travelsList.get(statModel.getLoadPosition()).getTravelName(),
                                    travelsList.get(statModel.getLoadPosition()).getSiteId(),
                                    version) + "\n";
                        }
                    } else if (statModel.getPoints().size() == 1){
                        name = statModel.getPoints().get(0).getNamePoint();
                        description = statModel.getPoints().get(0).getDescPoint();
                    }
                    for (int i = 0; i < statModel.getPoints().size(); i++) {
                        if (statModel.getPoints().get(i).getImageFile() != null &&
                                !statModel.getPoints().get(i).getImageFile().isEmpty()) {
                            // Only points with a non-empty image file name are published; the name
                            // is resolved against the travel's folder by
                            // travelManager.getImageFile.
                            File imageFile = travelManager.getImageFile(travelsList.get(statModel.getLoadPosition()),
                                    statModel.getPoints().get(i).getImageFile());
                            if (imageFile != null) {
                                String outFolder = SocialsApi.getPostFolder(getApplicationContext());
                                File out = new File(outFolder);
                                // mkdir creates only the last folder level, so the post folder's
                                // parent must already exist for the copy to be written.
                                if (!out.exists()) {
                                    out.mkdir();
                                }
                                File rotateFile = new File(out, imageFile.getName());
                                if (imageFile.exists()) {
                                    // Each published image is scaled from the travel copy to a
                                    // 2000-pixel width into the post folder under the same file
                                    // name; nothing is written when the source file is gone.
                                    int inputWidth = 2000;
                                    TravelManager.resizePublishImageMainThread(getApplicationContext(), imageFile,
                                            rotateFile, inputWidth, false);
                                }
                                // A non-zero EXIF orientation is undone by rotating by the negated
                                // angle, and the rotated file is renamed over the resized copy, so
                                // the posted file keeps one name whether or not it was turned.
                                int rotationAngle = Commons.getCameraPhotoOrientation(rotateFile);

                                if (rotationAngle != 0) {
                                    Logger.v(Tag, "Orientation of photo = " +
                                            rotationAngle, true);
                                    File rot = Commons.rotateImage(getApplicationContext(),
                                            rotateFile, -rotationAngle, Tag, "");
                                    rot.renameTo(rotateFile);
                                }
                                Uri outUri = Uri.fromFile(rotateFile);

                                // Each photo keeps the id of its point so the post can be linked
                                // back to that point.
                                SocialsApi.Photo photo = new SocialsApi.Photo(SocialsApi.getPath(this, outUri),
                                        "", statModel.getPoints().get(i).getId());
                                imagesList.add(photo);
                            }
                        }
                    }
                    // Final copies are needed because the lambda below captures them.
                    final String finalDescription = description;
                    final String finalName = name;
                    // The post call, the toast and the dialog launch run on the main thread; a
                    // publish name typed in the dialog replaces the generated name and clears the
                    // description.
                    runOnUiThread(() -> {
                        if (travelManager != null) {
                            SocialsApi.PostPhoto  postPhoto = SocialsApi.post(this,
                                    !statModel.getPublishName().isEmpty() ?
                                            statModel.getPublishName() : finalName,
                                    !statModel.getPublishName().isEmpty() ?
                                            "" : finalDescription,
                                    imagesList, links,
                                    travelsList.get(statModel.getLoadPosition()).getId(),
                                    statModel.getSendChecked());
                            // The "loading started" toast appears only when the publish mode is
                            // not 2 or sending was ticked, and at least one selected link needs
                            // the background worker.
                            if ((Commons.getPublishMode(getApplicationContext())
                                    != 2 ||
                                    statModel.getSendChecked())
                                    && SocialsApi.isNeedWorkerRun(links)) {
                                CustomTools.ShowToast(AddPhotoShareActivity.this,
                                        getString(R.string.map_begin_load));
                            }
                            // The returned data is kept for instagramLauncher, which carries out
                            // the rest of the chain when that flow returns.
                            data = SocialsApi.openInstagramDialog(this, postPhoto,
                                    links, true, instagramLauncher);
                        }
                        // Clearing the points keeps a later publish from sending these points
                        // again.
                        statModel.getPoints().clear();
                        // When an instagram or facebook link is selected, the activity stays open
                        // and the launcher callback decides when to finish.
                        if (!SocialsApi.isContainInstagramLink(links) &&
                                !SocialsApi.isContainFacebookLink(links))
                            finish();
                    });
                }
            }).start();
        } else {
            finish();
        }
    }

    /**
     * Explains a missing media permission and offers to request it; it is static so other
     * activities can show it with their own launcher. The message narrows to the media-only text
     * when write access is already held but ACCESS_MEDIA_LOCATION is not. Both request paths
     * report to the same launcher, so the caller's callback must check the permission again.
     */
    public static void showMediaPermissionDialog(Activity activity, ActivityResultLauncher<Intent> permission, boolean needFinish) {
        int requiredString = (Commons.checkWritePermission(activity) &&
                !CustomTools.check_permission(activity, Manifest.permission.ACCESS_MEDIA_LOCATION)) ?
                R.string.no_media_only_permission : R.string.no_media_permission;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.error)
                .setMessage(requiredString)
                .setPositiveButton(R.string.close, (dialog, id) -> {
                    if (needFinish)
                        activity.finish();
                })
                .setNegativeButton(R.string.get_permission_button, (dialog, id) -> {
                    // When FileUtils.isNewApiRequired() is true, the app-folder dialog is tried
                    // first and ACCESS_MEDIA_LOCATION is requested directly only when
                    // showAppFolderDialog returns false; otherwise WRITE_EXTERNAL_STORAGE is
                    // requested instead.
                    if (FileUtils.isNewApiRequired()) {
                        if (!Commons.showAppFolderDialog(activity,
                                "app_folder_tree",
                                activity.getString(R.string.api31_app_folder_message),
                                permission,
                                new CustomTools.OnFolderSelectListener() {
                                    // The positive button does nothing here; cancelling the folder
                                    // dialog or choosing its negative button both show
                                    // share_mode_error.
                                    @Override
                                    public void onPositivButtonClick() {

                                    }

                                    @Override
                                    public void onCancelDialog() {
                                        Commons.showAppFolderError(activity,
                                                R.string.share_mode_error);

                                    }

                                    @Override
                                    public void onNegativeButtonClick() {
                                        Commons.showAppFolderError(activity,
                                                R.string.share_mode_error);

                                    }
                                })) {
                            PermissionActivity.startLauncher(activity,
                                    new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION}, permission);
                        }
                    } else {
                        PermissionActivity.startLauncher(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permission);
                    }
                })
                .show();
    }

    public static String getRealPathFromUri(Context context, Uri contentUri) {
        if (contentUri.toString().contains("file://")) {
            return contentUri.getPath();
        } else {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Reads the shared images and builds the travel list. Each URI becomes a path or URI string,
     * its EXIF is read, and it is classed as good or bad. Then travelsList is rebuilt and the
     * adapter attached, and one of the summary dialogs may appear. A null type or an unknown
     * action leaves imagesList unset, so no image is counted.
     */
    private void initMediaShare(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        String filePath = null;
        travelManager = App_Application.getInstance().getTravelManager();

        // ACTION_SEND carries one EXTRA_STREAM URI, which is wrapped in a one-item list;
        // ACTION_SEND_MULTIPLE carries a list of URIs.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            imagesList = new ArrayList<>();
            imagesList.add(imageUri);

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            imagesList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

        }
        if (imagesList != null) {
            for (Uri tempUri : imagesList) {
                if ((tempUri != null)) {
                    // Below API 31 the URI is turned into a filesystem path. From 31 on the URI
                    // string is kept, which matches getExif: from Build.VERSION_CODES.S (31) it
                    // parses a URI, below that it opens a path.
                    if (Build.VERSION.SDK_INT < 31) {
                        filePath = PointActivity.getRealPathFromURI_API11to18(this, tempUri);
                    } else {
                        filePath = tempUri.toString();
                    }
                } else
                    filePath = null;
                if (filePath != null) {
                    ExifInterface exif = null;
                    try {
                        // An IOException is only logged; exif stays null and the image is counted
                        // as bad.
                        exif = getExif(getApplicationContext(), filePath, Tag);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (exif != null) {
                        String lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String lon = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
                        String altitude = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                        String offset = exif.getAttribute(ExifInterface.TAG_OFFSET_TIME);
                        // An image needs a date and both coordinates to be usable; altitude and
                        // time offset are optional.
                        if (date != null && !date.equals("") && lat != null &&
                                !lat.equals("") && lon != null && !lon.equals("")) {
                            Exif ex = new Exif();
                            ex.date = date;
                            long timeInMillis = 0;
                            // EXIF dates have the form "YYYY:MM:DD hh:mm:ss". With an offset, the
                            // colons of the date part become dashes and the parts are joined with
                            // "T" and the offset (for example "+hh:mm"), giving an ISO offset
                            // date-time that parses to epoch seconds. Any failure leaves 0.
                            if (offset != null && (!offset.isEmpty())) {
                                ex.offset = offset;
                                try {
                                    String[] dates = ex.date.split(" ");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        timeInMillis = OffsetDateTime.parse(
                                                dates[0].replace(":", "-") +
                                                        "T" + dates[1] + ex.offset).
                                                toEpochSecond();
                                    } else {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                                        Date dateRes = simpleDateFormat.parse(dates[0].replace(":", "-") +
                                                "T" + dates[1] + ex.offset);
                                        timeInMillis = dateRes.getTime() / 1000;
                                    }
                                } catch (Exception e) {
                                    timeInMillis = 0;
                                    e.printStackTrace();
                                }
                            } else {
                                // Without an offset the date is parsed in the device's default
                                // time zone; the result, as on the other branches, is in seconds.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                                try {
                                    timeInMillis = format.parse(ex.date).getTime() / 1000;
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    timeInMillis = 0;
                                }
                            }
                            // 0 means the time could not be parsed; the field then keeps its
                            // constructor default of 0.
                            if (timeInMillis != 0)
                                ex.time = timeInMillis;
                            try {
                                // The reference tag sets the sign (S or W gives a negative value).
                                // If the tag is missing or the value is malformed, the exception
                                // is logged, the coordinate stays 0, and the image is then counted
                                // as bad.
                                ex.lat = convertRationalLatLonToFloat(lat, exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF).toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.e("AddPhotoShare", "Failed lat. Point not created", true);
                            }
                            try {
                                ex.lon = convertRationalLatLonToFloat(lon, exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF).toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.e("AddPhotoShare", "Failed lon. Point not created", true);
                            }
                            ex.file = filePath;

                            if (altitude != null) {
                                try {
                                    // getAltitude(0) returns the altitude in metres, or 0 when it
                                    // cannot be derived; exceptions also leave alt at 0.
                                    ex.alt = exif.getAltitude(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.e("AddPhotoShare", "Failed altitude. Set 0", true);
                                }
                            }
                            // A coordinate of exactly 0 counts as missing, so an image lying on
                            // the equator or the prime meridian is also counted as bad.
                            if (ex.lat == 0 || ex.lon == 0)
                                badImages.add(filePath);
                            else
                                goodImageList.add(ex);
                        } else {
                            badImages.add(filePath);
                        }
                    } else {
                        badImages.add(filePath);
                    }
                } else {
                    // A null URI or unresolved path still adds an entry, so the bad count matches
                    // the number of failed items.
                    badImages.add("");
                }
            }
        }
        if (travelManager != null) {
            ArrayList<TravelManager.Travel> tmpList = travelManager.getTravelsList();
            // Create and adding new travel
            travelsList.clear();
            // The placeholder row has id -1 and a creation time in seconds; its position 0 is what
            // later code treats as "create a new travel".
            TravelManager.Travel travel = new TravelManager.Travel();
            travel.setId(-1);
            travel.setTravelName(getString(R.string.import_new_travel));
            travel.setCreated(System.currentTimeMillis() / 1000);
            travelsList.add(travel);
            if (tmpList != null) {
                // The stored travels are sorted with Commons.TravelComp, and then only the first
                // travel marked TRIP_CURRENT is moved to the front. The final order is
                // placeholder, current travel, then the rest in sorted order.
                Collections.sort(tmpList, new Commons.TravelComp());
                for (int i = 0; i < tmpList.size(); i++) {
                    if (tmpList.get(i).getIsCurrent() == TravelManager.TRIP_CURRENT) {
                        TravelManager.Travel travel1 = tmpList.get(i);
                        tmpList.remove(i);
                        tmpList.add(0, travel1);
                        break;
                    }
                }
                // Loading  new list in sorting order
                for (TravelManager.Travel loadTravel : tmpList) {
                    // Creation and finish dates are refreshed from getTravelInfoById so the rows
                    // and later date updates use stored values.
                    TravelManager.TravelStatInfo travelStatInfo =
                            travelManager.getTravelInfoById(loadTravel.getId());
                    loadTravel.setCreated(travelStatInfo.getCreatedDate());
                    loadTravel.setFinished(travelStatInfo.getFinishedDate());
                    travelsList.add(loadTravel);
                }
            }
            // No usable image shows noFilesDialog, whose OK closes the activity. Some usable and
            // some bad images show badfilesDialog, where No closes and Yes continues with the
            // usable ones.
            if (goodImageList.size() == 0) {
                noFilesDialog();
            } else {
                if (badImages.size() != 0) {
                    badfilesDialog();
                }
            }
            if (goodImageList.size() != 0) {
                // Sorted by the raw date string, so CreatePointTask handles images from earliest
                // to latest capture under the fixed EXIF layout; the time offset takes no part in
                // the comparison.
                DateUpComp comp = new DateUpComp();
                Collections.sort(goodImageList, comp);
            }
            // The adapter is attached only after travelsList is complete, so the first layout
            // already has every row.
            rv.setAdapter(adapter);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.no_add_photo)
                    .setPositiveButton(R.string.close, (dialog, id) -> {
                        finish();
                    })
                    .show();
        }
    }

    /**
     * Parses an EXIF rational triple "deg/den,min/den,sec/den" into decimal degrees, giving a
     * negative value for an S or W reference. For example, "55/1,45/1,3000/100" with "N" gives 55
     * + 45/60 + 30/3600 = 55.758333. The sum is cast to float, so only about seven significant
     * digits survive. Fewer than three parts, a missing "/" or non-numeric text becomes an
     * IllegalArgumentException; a zero denominator yields Infinity or NaN rather than an
     * exception.
     */
    public static double convertRationalLatLonToFloat(
            String rationalString, String ref) {
        try {
            String[] parts = rationalString.split(",");
            String[] pair;
            pair = parts[0].split("/");
            double degrees = Double.parseDouble(pair[0].trim())
                    / Double.parseDouble(pair[1].trim());

            pair = parts[1].split("/");
            double minutes = Double.parseDouble(pair[0].trim())
                    / Double.parseDouble(pair[1].trim());
            pair = parts[2].split("/");
            double seconds = Double.parseDouble(pair[0].trim())
                    / Double.parseDouble(pair[1].trim());
            double result = degrees + (minutes / 60) + (seconds / 3600);
            if ((ref.equals("S") || ref.equals("W"))) {
                return -(float) result;
            }
            return (float) result;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException();
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * From Android S on, filePath is a URI string: the MediaStore lookup runs first because it can
     * return the unredacted original, and if it finds nothing the URI is opened as a stream. Below
     * S, filePath is a filesystem path opened directly. Callers must pass the form that matches
     * the device's SDK.
     */
    public static ExifInterface getExif(Context context, String filePath, String TAG) throws IOException {
        ExifInterface oldExif;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            oldExif = getMediaExif(context, TAG, filePath);
            if (oldExif == null) {
                InputStream ins = context.getContentResolver().openInputStream(Uri.parse(filePath));
                oldExif = new ExifInterface(ins);
            }
        } else {
            oldExif = new ExifInterface(filePath);
        }
        return oldExif;
    }

    /**
     * Finds the MediaStore image whose TITLE equals the last path segment of filePath with ".jpg"
     * removed, and returns its EXIF only if both coordinates convert to non-zero values. For
     * example, ".../DCIM/IMG_1.jpg" is matched against title "IMG_1". Rows are scanned newest
     * first and the first valid match wins; without ACCESS_MEDIA_LOCATION, or when nothing
     * matches, it returns null.
     */
    public static ExifInterface getMediaExif(Context context, String TAG, String filePath) {
        ExifInterface res = null;
        Cursor cur = null;
        if (CustomTools.check_permission(context, Manifest.permission.ACCESS_MEDIA_LOCATION)) {
            try {
                // The real path is tried first; for tree URIs the absolute path from FileUtils is
                // used instead. If neither resolves, from stays null and no row can match.
                String file = PointActivity.getRealPathFromURI_API19(context, Uri.parse(filePath));
                if (file == null)
                    file = FileUtils.getAbsoluteFileFromTreeUri(context, Uri.parse(filePath));
                String[] from = null;
                if (file != null)
                    from = file.replace(".jpg", "").split("/");
                try {
                    String[] projection = {
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATE_TAKEN,
                            MediaStore.Images.Media.WIDTH,
                            MediaStore.Images.Media.HEIGHT,
                            MediaStore.Images.ImageColumns.TITLE,
                            MediaStore.Images.ImageColumns.MIME_TYPE,
                            MediaStore.Images.ImageColumns.LATITUDE,
                            MediaStore.Images.ImageColumns.LONGITUDE
                    };

                    cur = context.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            null,
                            null,
                            "datetaken DESC"
                    );
                    if (cur != null) {
                        int mImageIdColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                        int mTitleColumn = cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE);
                        if (!BuildCompat.isAtLeastQ()) {
                            // Only verifies that the location columns exist
                            cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE);
                            cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE);
                        }


                        while (cur.moveToNext()) {
                            Uri photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    cur.getString(mImageIdColumn));
                            String title = cur.getString(mTitleColumn);
                            // Several images may share a title; rows whose coordinates are zero or
                            // missing set res back to null and the scan moves on to the next
                            // match.
                            if (from != null && from.length != 0 && title.equals(from[from.length - 1])) {
                                // setRequireOriginal asks MediaStore for the unredacted file,
                                // which is what makes GPS tags readable when ACCESS_MEDIA_LOCATION
                                // is held.
                                photoUri = MediaStore.setRequireOriginal(photoUri);
                                InputStream stream = context.getContentResolver().openInputStream(photoUri);
                                if (stream == null) {
                                    Logger.v(TAG, "Got a null input stream for " + photoUri,
                                            true);
                                    continue;
                                }
                                res = new ExifInterface(stream);
                                // get latitude/longitude
                                String lat = res.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                                String lon = res.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                                if (lat == null || lat.isEmpty() ||
                                        lon == null || lon.isEmpty() ||
                                        convertRationalLatLonToFloat(lat,
                                                res.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF).toString()) == 0 ||
                                        convertRationalLatLonToFloat(lon,
                                                res.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF).toString()) == 0)
                                    res = null;
                                stream.close();
                                if (res != null) break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Caught exception", e, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return res;
    }

    /**
     * Holds one usable image. file is a path below API 31 and a URI string from 31 on; lat and lon
     * are signed decimal degrees, where 0 means missing. time is epoch seconds, 0 if the date
     * could not be parsed; date is the raw EXIF text that the sort and the point name are built
     * from.
     */
    public static class Exif {
        public String file;
        public double lat;
        public double lon;
        public double alt;
        public String date;
        public String offset;
        public long time;

        public Exif() {
            file = "";
            lat = 0;
            lon = 0;
            alt = 0;
            date = "";
            offset = "";
            time = 0;
        }
    }

    /**
     * An inner class, so it reads travelsList and travelManager straight from the activity; row
     * positions are the same indices used by sendPhoto, addPhoto and CreatePointTask.
     */
    public class TravelsAdapter extends RecyclerView.Adapter<TravelsAdapter.TravelViewHolder> {
        /**
         * Create new views (invoked by the layout manager)
         */
        @Override
        public TravelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_photo_travel_list_layout, parent, false);


            return new TravelViewHolder(itemView);
        }

        /**
         * Replace the contents of a view (invoked by the layout manager)
         */
        @Override
        public void onBindViewHolder(final TravelViewHolder holder, final int position) {
            // Row 0 (id -1) hides the status line and shows a hint instead of dates. For other
            // rows the status text marks the current travel and then appends closed or open,
            // chosen by whether getActive() is 1. For example, a current travel with getActive()
            // equal to 1 shows "current, closed" in lower case after the comma, while a
            // non-current one with 0 shows only the open text.
            TravelManager.Travel travel = travelsList.get(position);
            holder.nameText.setText(travel.getTravelName());
            if (travel.getId() == -1) {
                holder.statusText.setVisibility(View.GONE);
                holder.dateText.setText(getString(R.string.create_new_travel_hint));
            } else {
                holder.dateText.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                String statusStr = "";
                if (travel.getIsCurrent() == TravelManager.TRIP_CURRENT) {
                    statusStr += "\n" + getString(R.string.travel_current_text);
                }
                if (statusStr.isEmpty())
                    statusStr = "\n" + ((travel.getActive() == 1) ?
                            getString(R.string.travel_closed_text) :
                            getString(R.string.travel_opened_text));
                else
                    statusStr += ", " + ((travel.getActive() == 1) ?
                            getString(R.string.travel_closed_text).toLowerCase() :
                            getString(R.string.travel_opened_text).toLowerCase());
                // Travels flagged with unsent data, or with a negative site id, get one more
                // status line.
                if (travel.isNoSendData() || travel.getSiteId() < 0) {
                    statusStr += "\n" + getString(R.string.travel_nosend_text);
                }
                // getCreated() holds seconds, so it is multiplied by 1000L before formatting the
                // time.
                holder.dateText.setText(getString(R.string.created) + " " +
                        TravelManager.getNormalDate(travel.getCreated()) + " " +
                        TravelManager.getTime(travel.getCreated() * 1000L) +
                        statusStr);
                holder.statusText.setText(travelManager.getTravelPath(travel.getId()));
            }
            // Colour rules apply in order and later ones win: primary or navigation by data
            // presence, then green for the current travel, then yellow with an error icon for
            // unsent data, then the error colour and icon for site id 5. Each branch sets every
            // view, so recycled rows never keep an earlier row's colours.
            if (travel.getId() != -1) {
                if ((travel.isDataPresent() ||
                        travel.getIsCurrent() == TravelManager.TRIP_CURRENT)) {
                    holder.icon.setImageResource(R.drawable.ic_menu_travel);
                    holder.icon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    holder.nameText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    holder.dateText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    holder.statusText.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    holder.icon.setImageResource(R.drawable.ic_nodata);
                    holder.icon.setColorFilter(getResources().getColor(R.color.colorNavigation));
                    holder.nameText.setTextColor(getResources().getColor(R.color.colorNavigation));
                    holder.dateText.setTextColor(getResources().getColor(R.color.colorNavigation));
                    holder.statusText.setTextColor(getResources().getColor(R.color.colorNavigation));

                }
                if (travel.getIsCurrent() == TravelManager.TRIP_CURRENT) {
                    holder.nameText.setTextColor(getResources().getColor(R.color.colorGreen));
                    holder.dateText.setTextColor(getResources().getColor(R.color.colorGreen));
                    holder.statusText.setTextColor(getResources().getColor(R.color.colorGreen));
                    holder.icon.setColorFilter(getResources().getColor(R.color.colorGreen));
                }
                if (travel.isNoSendData() || travel.getSiteId() < 0) {
                    holder.icon.setImageResource(R.drawable.ic_error);
                    holder.icon.setColorFilter(getResources().getColor(R.color.colorYellow));
                    holder.nameText.setTextColor(getResources().getColor(R.color.colorYellow));
                    holder.dateText.setTextColor(getResources().getColor(R.color.colorYellow));
                    holder.statusText.setTextColor(getResources().getColor(R.color.colorYellow));
                }
                if (travel.getSiteId() == 5) {
                    holder.icon.setImageResource(R.drawable.ic_do_not_on_server);
                    holder.icon.setColorFilter(getResources().getColor(R.color.colorError));
                    holder.nameText.setTextColor(getResources().getColor(R.color.colorError));
                    holder.dateText.setTextColor(getResources().getColor(R.color.colorError));
                    holder.statusText.setTextColor(getResources().getColor(R.color.colorError));
                }
            } else {
                holder.icon.setImageResource(R.drawable.ic_add);
                holder.icon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                holder.nameText.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.dateText.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.statusText.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }

        /**
         * Return the size of your dataset (invoked by the layout manager)
         */
        @Override
        public int getItemCount() {
            return travelsList.size();
        }

        /**
         * Provide a reference to the views for each data item
         * Complex data items may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder
         */
        public class TravelViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView nameText;
            TextView dateText;
            TextView statusText;
            CardView cv;


            /**
             * Looks up the row views once and attaches the click handler that opens the publish
             * dialog or starts an import.
             */
            TravelViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                nameText = itemView.findViewById(R.id.textview_caption);
                dateText = itemView.findViewById(R.id.textview_created);
                statusText = itemView.findViewById(R.id.travel_path);
                cv = itemView.findViewById(R.id.card_view);
                cv.setOnClickListener(v -> {
                    // getAdapterPosition returns NO_POSITION while the list is being laid out, and
                    // such clicks are dropped.
                    final int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Ignore clicks while points are being created
                        if (pointTask != null && pointTask.isAlive()) {
                            return;
                        }
                        // Row 0 imports into a new travel at once through addPhoto(0); any other
                        // row first opens the publish dialog for that travel.
                        if (position != 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    AddPhotoShareActivity.this, R.style.AppMaterialTheme);
                            // Get the layout inflater
                            LayoutInflater inflater = getLayoutInflater();

                            // Inflate and set the layout for the dialog
                            // Pass null as the parent view because its going in the dialog layout
                            View dlgView = inflater.inflate(R.layout.add_photo_dialog_layout, null);
                            builder.setView(dlgView);
                            TextView message = dlgView.findViewById(R.id.message);
                            AppCompatCheckBox sendCheck = dlgView.findViewById(R.id.send_check);
                            socialRV = dlgView.findViewById(R.id.socials_recycler_view);
                            TextView cancelBtn = dlgView.findViewById(R.id.cancel_button);
                            applyButton = dlgView.findViewById(R.id.apply_button);
                            TextView settingText = dlgView.findViewById(R.id.group_title_text);
                            noDataLayout = dlgView.findViewById(R.id.no_data_layout);
                            CardView settingButton = dlgView.findViewById(R.id.settings_button);

                            publishGroupsLayout =  dlgView.findViewById(R.id.publish_group_layout);
                            publishNameLayout =  dlgView.findViewById(R.id.publish_name_layout);
                            TextInputEditText editName = dlgView.findViewById(R.id.pname_edit);
                            publishNameLayout.setVisibility(View.GONE);

                            // Sending to the server defaults to on each time the dialog opens; the
                            // checkbox writes straight into StatModel, where importCompleteDialog
                            // reads it.
                            sendCheck.setChecked(true);
                            statModel.setSendChecked(true);

                            sendCheck.setOnCheckedChangeListener((compoundButton, checked) -> statModel.setSendChecked(checked));
                            // The message combines the usable count, the total shared count and
                            // the target name; for example, 3 usable out of 5 shared images into
                            // "Trip" fills those three format arguments.
                            message.setText(getString(R.string.add_photo_to_travel_message,
                                    goodImageList.size(), imagesList.size(),
                                    travelsList.get(position).getTravelName()));
                            socialLinks = SocialsApi.getSocialLinks(getApplicationContext());
                            socialRV.setLayoutManager(new LinearLayoutManager(AddPhotoShareActivity.this));
                            socialLinksAdapter = new SocialLinksAdapter(
                                    AddPhotoShareActivity.this, socialLinks, true);
                            socialRV.setAdapter(socialLinksAdapter);
                            // The button reads Next while any link is selected, because the name
                            // step follows, and Apply otherwise; the change listener keeps the
                            // label in line with the ticks.
                            if (socialLinksAdapter.getSelectedLinks().size() != 0) {
                                applyButton.setText(R.string.next);
                            } else {
                                applyButton.setText(R.string.apply);
                            }
                            socialLinksAdapter.setCheckedChangeListener((links, isChecked) -> {
                                if (socialLinksAdapter.getSelectedLinks().size() != 0) {
                                    applyButton.setText(R.string.next);
                                } else {
                                    applyButton.setText(R.string.apply);
                                }
                            });

                            if (socialLinks.size() != 0) noDataLayout.setVisibility(View.GONE);
                            else noDataLayout.setVisibility(View.VISIBLE);
                            // The settings card opens SocialsActivity through socialsLauncher,
                            // which reloads the links into this dialog on return.
                            settingButton.setOnClickListener(v1 -> {
                                Intent intent = new Intent(AddPhotoShareActivity.this,
                                        SocialsActivity.class);
                                socialsLauncher.launch(intent);
                            });
                            // Acts on back only on ACTION_UP. In the name step, back returns to
                            // the link list and restores the Next label. The listener returns true
                            // for every key, so the dialog never receives key events itself.
                            builder.setOnKeyListener((dlg, keyCode, event) -> {
                                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                    if (publishDialog != null && publishDialog.isShowing()) {
                                        if (publishNameLayout != null &&
                                                publishNameLayout.getVisibility() == View.VISIBLE) {
                                            if (applyButton != null) {
                                                applyButton.setText(R.string.next);
                                            }
                                            publishNameLayout.setVisibility(View.GONE);
                                            if (publishGroupsLayout != null) {
                                                publishGroupsLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {
                                        dlg.dismiss();
                                    }
                                }
                                return true;
                            });
                            publishDialog = builder.create();
                            cancelBtn.setOnClickListener(v1 -> publishDialog.dismiss());

                            // With links selected and the list visible, the first press only
                            // switches to the name step. Any other press stores the typed name
                            // (empty when left blank) and calls sendPhoto, which dismisses this
                            // dialog.
                            applyButton.setOnClickListener(v1 -> {
                                if (socialLinksAdapter.getSelectedLinks().size() != 0 &&
                                        publishGroupsLayout.getVisibility() == View.VISIBLE) {
                                    applyButton.setText(R.string.apply);
                                    publishGroupsLayout.setVisibility(View.GONE);
                                    publishNameLayout.setVisibility(View.VISIBLE);
                                } else {
                                    if (editName != null) {
                                        statModel.setPublishName(editName.getText().toString());
                                    }
                                    sendPhoto(position, publishDialog);
                                }
                            });
                            publishDialog.show();
                        } else {
                            addPhoto(position);
                        }
                    }
                });

            }

        }
    }

    /**
     * Shown when no shared image has usable coordinates; the cancel button is hidden and OK closes
     * the activity.
     */
    public void noFilesDialog() {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View DialogView = factory.inflate(R.layout.dlg_two_buttons,
                null, false);
        final Dialog dlg = new Dialog(this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        Window window = dlg.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(DialogView);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        // The dialog is sized from the visible window width: 70% by 50% in landscape, 90% by 90%
        // in portrait. For example, a width of 1080 in portrait gives a 972 by 972 window; any
        // other orientation keeps the default size.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f),
                    (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f),
                    (int) (displayRectangle.width() * 0.9f));
        }
        Button cancelBtn = dlg.findViewById(R.id.cancel_btn_dlg);
        cancelBtn.setVisibility(View.GONE);
        Button okBtn = dlg.findViewById(R.id.apply_btn_dlg);
        okBtn.setText(getString(R.string.ok));
        okBtn.setOnClickListener(v -> {
            dlg.dismiss();
            finish();
        });
        cancelBtn.setText(getString(R.string.cancel));
        cancelBtn.setOnClickListener(v -> dlg.dismiss());
        dlg.setOnCancelListener(dialog -> {

        });
        TextView textView = dlg.findViewById(R.id.caption_text);
        textView.setText(getString(R.string.bad_files_import));
        dlg.show();
    }

    /**
     * Shown when every usable image matched an existing point closely enough to be removed; OK
     * closes the activity.
     */
    public void allDoubleDialog() {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View DialogView = factory.inflate(R.layout.dlg_two_buttons,
                null, false);
        final Dialog dlg = new Dialog(this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        Window window = dlg.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(DialogView);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f),
                    (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f),
                    (int) (displayRectangle.width() * 0.9f));
        }
        Button cancelBtn = dlg.findViewById(R.id.cancel_btn_dlg);
        cancelBtn.setVisibility(View.GONE);
        Button okBtn = dlg.findViewById(R.id.apply_btn_dlg);
        okBtn.setText(getString(R.string.ok));
        okBtn.setOnClickListener(v -> {
            dlg.dismiss();
            finish();
        });
        cancelBtn.setText(getString(R.string.cancel));
        cancelBtn.setOnClickListener(v -> dlg.dismiss());
        dlg.setOnCancelListener(dialog -> {

        });
        TextView textView = dlg.findViewById(R.id.caption_text);
        textView.setText(getString(R.string.double_point_message));
        dlg.show();
    }

    /**
     * Same one-button layout with run_service_import as text; OK closes the activity.
     */
    public void serviceDialog() {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View DialogView = factory.inflate(R.layout.dlg_two_buttons,
                null, false);
        final Dialog dlg = new Dialog(this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        Window window = dlg.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(DialogView);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f),
                    (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f),
                    (int) (displayRectangle.width() * 0.9f));
        }
        Button cancelBtn = dlg.findViewById(R.id.cancel_btn_dlg);
        cancelBtn.setVisibility(View.GONE);
        Button okBtn = dlg.findViewById(R.id.apply_btn_dlg);
        okBtn.setText(getString(R.string.ok));
        okBtn.setOnClickListener(v -> {
            dlg.dismiss();
            finish();
        });
        cancelBtn.setText(getString(R.string.cancel));
        cancelBtn.setOnClickListener(v -> dlg.dismiss());
        dlg.setOnCancelListener(dialog -> {

        });
        TextView textView = dlg.findViewById(R.id.caption_text);
        textView.setText(getString(R.string.run_service_import));
        dlg.show();
    }

    /**
     * Warns that some images could not be used. Yes only dismisses, keeping the usable ones; No
     * closes the activity.
     */
    public void badfilesDialog() {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View DialogView = factory.inflate(R.layout.dlg_two_buttons,
                null, false);
        final Dialog dlg = new Dialog(this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        Window window = dlg.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(DialogView);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f),
                    (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f),
                    (int) (displayRectangle.width() * 0.9f));
        }
        Button cancelBtn = dlg.findViewById(R.id.cancel_btn_dlg);
        Button okBtn = dlg.findViewById(R.id.apply_btn_dlg);
        okBtn.setText(getString(R.string.yes));
        okBtn.setOnClickListener(v -> {
            dlg.dismiss();
        });
        cancelBtn.setText(getString(R.string.no));
        cancelBtn.setOnClickListener(v -> {
            dlg.dismiss();
            finish();
        });
        dlg.setOnCancelListener(dialog -> {

        });
        TextView textView = dlg.findViewById(R.id.caption_text);
        textView.setText(getString(R.string.bad_part_files_import));
        dlg.show();
    }

    /**
     * Asks whether to import what remains after duplicates were dropped. Yes shows progress and
     * starts CreatePointTask for row id; No closes the activity.
     */
    public void partDoubleDialog(int id) {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View DialogView = factory.inflate(R.layout.dlg_two_buttons,
                null, false);
        final Dialog dlg = new Dialog(this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        Window window = dlg.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(DialogView);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f),
                    (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f),
                    (int) (displayRectangle.width() * 0.9f));
        }
        Button cancelBtn = dlg.findViewById(R.id.cancel_btn_dlg);
        Button okBtn = dlg.findViewById(R.id.apply_btn_dlg);
        okBtn.setText(getString(R.string.yes));
        okBtn.setOnClickListener(v -> {
            statModel.getTaskStart().setValue(true);
            pointTask = new CreatePointTask(id);
            pointTask.start();
            dlg.dismiss();
        });
        cancelBtn.setText(getString(R.string.no));
        cancelBtn.setOnClickListener(v -> {
            dlg.dismiss();
            finish();
        });
        dlg.setOnCancelListener(dialog -> {

        });
        TextView textView = dlg.findViewById(R.id.caption_text);
        textView.setText(getString(R.string.double_point_message1));
        dlg.show();
    }

    /**
     * With sending ticked, the server step runs first and itself ends in showCompleteDialog;
     * without it, the completion dialog shows at once.
     */
    public void importCompleteDialog(final int id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (statModel.getSendChecked()) {
            sendPointsToServer(id, prefs);
        } else {
            showCompleteDialog(id);
        }
    }

    /**
     * Closing the dialog by OK or by back leads to the same next step: publishPoints when any
     * social link exists, finish otherwise.
     */
    private void showCompleteDialog(final int id) {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View DialogView = factory.inflate(R.layout.dlg_two_buttons,
                null, false);
        final Dialog dlg = new Dialog(this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        Window window = dlg.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(DialogView);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f),
                    (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f),
                    (int) (displayRectangle.width() * 0.9f));
        }
        Button cancelBtn = dlg.findViewById(R.id.cancel_btn_dlg);
        cancelBtn.setVisibility(View.GONE);
        Button okBtn = dlg.findViewById(R.id.apply_btn_dlg);
        okBtn.setText(getString(R.string.close));
        okBtn.setOnClickListener(view -> {
            dlg.dismiss();
            if (socialLinks.size() != 0)
                publishPoints();
            else
                finish();
        });
        cancelBtn.setVisibility(View.GONE);
        dlg.setOnCancelListener(dialog -> {
            dlg.dismiss();
            if (socialLinks.size() != 0)
                publishPoints();
            else
                finish();
        });
        TextView textView = dlg.findViewById(R.id.caption_text);
        // The name comes from travelsList at id; for row 0 it is the travel CreatePointTask
        // created, because that task posts the row replacement before posting the call that leads
        // here.
        textView.setText(getString(R.string.import_complete, travelsList.get(id).getTravelName()));
        dlg.show();
    }

    /**
     * A negative site id sends the travel record first and handles the reply in a listener; any
     * other site id schedules the track upload at once. The network and credential checks decide
     * whether anything is queued, and both paths end in showCompleteDialog except for the listener
     * codes noted below.
     */
    private void sendPointsToServer(int id, SharedPreferences prefs) {
        if (travelsList.get(id).getSiteId() < 0) {
            // Travel to send to server
            final ArrayList<TravelManager.Travel> send = new ArrayList<>();
            send.add(travelsList.get(id));
            // On result 0, the table maps the old site id (as a string) to a reply code, and an
            // empty table counts as 3. A missing key makes Integer.valueOf throw
            // NumberFormatException, which turns into 0. Code 0 or any code above 100 schedules
            // the upload; codes 1 to 7 each show their own message.
            travelManager.addOnAddTravelListener((result, table) -> {
                int travel_id = 0;
                if (result == 0) {
                    try {
                        if (table.size() != 0) {
                            travel_id = Integer.valueOf(table.get(
                                    String.valueOf(send.get(0).getSiteId())));
                        } else
                            travel_id = 3;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        travel_id = 0;
                    }
                    if (travel_id == -1) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.login_add_error));
                    }
                    if (travel_id == 0 || travel_id > 100) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_created));
                        // The upload alarm is set only when SendTravelService is not already
                        // running, the network is up, and both login and password are stored.
                        if (!ServiceManagerImpl.isServiceRunning(this, "com.app.LiveGPSTracker",
                                "com.app.LiveGPSTracker.app.SendTravelService")) {
                            if (CustomTools.haveNetworkConnection(getApplicationContext(), "SendTrack")) {
                                String login = prefs.getString("pref_lgt_login", "");
                                String passwd = prefs.getString("pref_lgt_passwd", "");
                                if (!login.equals("") && !passwd.equals("")) {
                                    Intent sendTrackIntent = new Intent(getApplicationContext(), SendTravelReceiver.class);
                                    sendTrackIntent.putExtra("handmode", true);
                                    CustomTools.start_alarm(getApplicationContext(), sendTrackIntent,
                                            "Send track", 14, 1);
                                } else {
                                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.login_error));
                                }
                            } else {
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet_connection));
                            }
                        }
                    }
                    if (travel_id == 1) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1));
                    }
                    if (travel_id == 2) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_2));
                    }
                    if (travel_id == 3) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_3));
                    }
                    if (travel_id == 4) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_4));
                    }
                    if (travel_id == 5) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_5));
                    }
                    if (travel_id == 6) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_6));
                    }
                    if (travel_id == 7) {
                        String err = this.getString(R.string.pass_no_access);
                        TravelManager.showErrorDialog(this, err);
                    }
                }
                // These checks use the listener's result rather than travel_id. Since travel_id
                // stays 0 when result is not 0, a reply of 1003, for example, shows its toast and
                // still reaches the completion dialog.
                if (result == 3) {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_3));
                }
                if (result == 1001) {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1001));
                }
                if (result == 1002) {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1002));
                }
                if (result == 1003) {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1003));
                }
                if (result == 1004) {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1004));
                }
                if (result == 1005) {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1005));
                }
                // Replies 2, 5 and 6 end here with no further step; every other reply clears the
                // progress dialog if one exists, and every reply except 7 opens the completion
                // dialog.
                if (travel_id != 2 && travel_id != 5 && travel_id != 6) {
                    if (!isFinishing()) {
                        if (pd != null) {
                            statModel.getTaskStart().setValue(false);
                        }
                    }
                    if (travel_id != 7) {
                        showCompleteDialog(id);
                    }
                }
            });
            // Progress starts just before sendTravelToServer, and the listener above clears it.
            if (CustomTools.haveNetworkConnection(getApplicationContext(), "AddPointShare")) {
                String login = prefs.getString("pref_lgt_login", "");
                String passwd = prefs.getString("pref_lgt_passwd", "");
                if (!login.equals("") || !passwd.equals("")) {
                    statModel.getTaskStart().setValue(true);
                    travelManager.sendTravelToServer(send);
                } else {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.auth_warning_dlg));
                }
            } else {
                CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet_connection));
            }
        } else {
            if (!ServiceManagerImpl.isServiceRunning(this, "com.app.LiveGPSTracker",
                    "com.app.LiveGPSTracker.app.SendTravelService")) {
                if (CustomTools.haveNetworkConnection(getApplicationContext(), "SendTrack")) {
                    String login = prefs.getString("pref_lgt_login", "");
                    String passwd = prefs.getString("pref_lgt_passwd", "");
                    if (!login.equals("") && !passwd.equals("")) {
                        Intent sendTrackIntent = new Intent(getApplicationContext(), SendTravelReceiver.class);
                        sendTrackIntent.putExtra("handmode", true);
                        // The travelid extra is attached only for rows other than 0.
                        if (id != 0)
                            sendTrackIntent.putExtra("travelid", travelsList.get(id).getId());
                        CustomTools.start_alarm(getApplicationContext(), sendTrackIntent,
                                "Send track", 14, 1);
                    } else {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.login_error));
                    }
                } else {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet_connection));
                }
            }
            // Does not wait for the scheduled upload; the completion dialog opens straight away.
            showCompleteDialog(id);
        }
    }

    /**
     * Closes the publish dialog and picks the import path for row id. Site id 5 warns first and
     * imports only on "continue". A travel with no local data that is not current offers a
     * download: the travelData and trackData observers then finish it and call addPhoto. Every
     * other travel imports straight away.
     */
    private void sendPhoto(final int id, final AlertDialog dlg) {
        dlg.dismiss();
        TravelManager.Travel travel = travelsList.get(id);
        if (travel.getSiteId() == 5) {
            new AlertDialog.Builder(AddPhotoShareActivity.this)
                    .setTitle(R.string.warning_title)
                    .setMessage(R.string.add_photo_failed_message)
                    .setPositiveButton(R.string.choose_another_trip_button, (dialog, id1) -> {
                    })
                    .setNegativeButton(R.string.continue_button, (dialog, id1) -> {
                        addPhoto(id);
                    })
                    .show();
        } else if ((!travel.isDataPresent()) &&
                travel.getIsCurrent() != TravelManager.TRIP_CURRENT) {
            // Load data only from server
            new AlertDialog.Builder(AddPhotoShareActivity.this)
                    .setTitle(R.string.warning_title)
                    .setMessage(R.string.add_photo_no_sync_travel_message)
                    .setPositiveButton(R.string.choose_another_trip_button, (dialog, id1) -> {
                    })
                    .setNegativeButton(R.string.travel_update, (dialog, id12) -> {
                        statModel.setLoadPosition(id);
                        statModel.getTaskStart().setValue(true);
                        statModel.loadTravel(travel);
                    })
                    .show();
        } else {
            addPhoto(id);
        }
    }

    /**
     * Removes duplicates and starts the import for row id, storing it as the load position for the
     * observers and publishPoints. Row 0 is never checked because a new travel has no points. With
     * no usable images nothing happens and no dialog appears.
     */
    private void addPhoto(int id) {
        ArrayList<Long> milliseconds = new ArrayList<>();
        statModel.setLoadPosition(id);
        for (Exif ex : goodImageList) {
            // ex.time is epoch seconds, so the list holds seconds in goodImageList order, and an
            // index found in it also indexes goodImageList.
            milliseconds.add(ex.time);
        }
        if (milliseconds.size() != 0) {
            // Checking for double points in current travel
            ArrayList<TravelManager.PointStat> checkedList = new ArrayList<>();
            if (id != 0)
                checkedList = travelManager.checkPoint(milliseconds, travelsList.get(id).getId());
            if (checkedList.size() != 0) {
                for (TravelManager.PointStat point : checkedList) {
                    // binarySearch needs the list in ascending order, which it inherits from the
                    // date-string sort done in initMediaShare.
                    int index = Collections.binarySearch(milliseconds, point.time);
                    // Remove point with little distance to saved point
                    Location loc1 = new Location("GPS_PROVIDER");
                    loc1.setLatitude(goodImageList.get(index).lat);
                    loc1.setLongitude(goodImageList.get(index).lon);
                    Location loc2 = new Location("GPS_PROVIDER");
                    loc2.setLatitude(point.lat);
                    loc2.setLongitude(point.lon);
                    // An image within 100 m of the stored point with the same time is a duplicate.
                    // For example, 4 images with one duplicate at 40 m leave 3; if every returned
                    // point is farther than 100 m, all images stay, but the user is still asked
                    // through partDoubleDialog.
                    if (loc1.distanceTo(loc2) <= 100.0f) {
                        Logger.v(Tag, "Distance between points less 100" +
                                " m. Remove double copy of point with " +
                                " time " + goodImageList.get(index).date +
                                " and with lat/lon: " + goodImageList.get(index).lat + "/" +
                                goodImageList.get(index).lon, true);
                        // Duplicates are nulled rather than removed so the other indices stay
                        // valid while the loop runs.
                        goodImageList.set(index, null);
                    } else {
                        Logger.v(Tag, "Distance between points more 100" + " m." +
                                " Add new point with existing time " +
                                goodImageList.get(index).date +
                                " and with lat/lon:" +
                                goodImageList.get(index).lat + "/" + goodImageList.get(index).lon, true);

                    }
                }
                // Nulls are removed from the end backwards so that removing one does not shift
                // entries not yet checked.
                for (int i = goodImageList.size() - 1; i >= 0; --i) {
                    if (goodImageList.get(i) == null) {
                        goodImageList.remove(i);
                    }
                }

                if (goodImageList.size() == 0) {
                    allDoubleDialog();
                } else {
                    if (checkedList.size() != 0) {
                        partDoubleDialog(id);
                    } else {
                        statModel.getTaskStart().setValue(true);
                        pointTask = new CreatePointTask(id);
                        pointTask.start();
                    }
                }
            } else {
                statModel.getTaskStart().setValue(true);
                pointTask = new CreatePointTask(id);
                pointTask.start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Ignore back while the point creation thread is running
        if (!(pointTask != null && pointTask.isAlive())) {
            super.onBackPressed();
        }
    }

    /**
     * Compares raw EXIF date strings. In the fixed "YYYY:MM:DD hh:mm:ss" layout text order equals
     * time order; ignoring case has no effect on digits.
     */
    class DateUpComp implements Comparator<Exif> {

        @Override
        public int compare(Exif o1, Exif o2) {
            return o1.date.compareToIgnoreCase(o2.date);
        }
    }

    /**
     * Creates the photo points off the main thread and ends by posting importCompleteDialog. For
     * row 0 it first creates and saves a new travel and swaps it into travelsList[0]. It reads
     * goodImageList, travelsList and travelManager shared with the activity, which the activity
     * leaves untouched while the thread is alive.
     */
    private class CreatePointTask extends Thread {
        private int id;
        private SharedPreferences prefs;

        public CreatePointTask(int id) {
            this.id = id;
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Clearing the points in the constructor, which runs on the calling thread before
            // start, leaves only this run's points for publishPoints.
            statModel.getPoints().clear();
        }

        @Override
        public void run() {
            super.run();
            // A saved travel_params JSON is used as the template for a new travel; if it is empty
            // or parses to null, a default Travel is used.
            String json = prefs.getString("travel_params", "");
            if (id == 0) {
                // Create new travel
                TravelManager.Travel newTravel = null;
                if (json != null && !json.equals("")) {
                    newTravel =
                            new Gson().fromJson(json, new TypeToken<TravelManager.Travel>() {
                            }.getType());
                } else {
                    newTravel = new TravelManager.Travel();
                }
                if (newTravel == null) newTravel = new TravelManager.Travel();
                // Set new travel name
                newTravel.setTravelName(TravelParamsActivity.getDate(System.currentTimeMillis()));
                newTravel.setSiteId(travelManager.getLastSiteId());
                newTravel.setCreated(System.currentTimeMillis());
                // Save new travel
                travelManager.addLocalTravel(newTravel);
                travelManager.invalidate();
                final TravelManager.Travel createdTravel = travelManager.getCurrentTravel();
                // The row swap is posted before the final importCompleteDialog post, and the main
                // thread runs posted tasks in order, so later dialogs read the created travel at
                // index 0.
                runOnUiThread(() -> {
                    travelsList.set(0, createdTravel);
                    adapter.notifyItemChanged(0);
                });
            }
            TravelManager.Travel currentTravel;
            if (id == 0) {
                currentTravel = travelManager.getCurrentTravel();
            } else {
                currentTravel = travelsList.get(id);
            }
            // One-element arrays act as mutable holders for the date range and the count of points
            // created.
            long dateFrom[] = {0};
            long dateTo[] = {0};
            // Counter
            int iCount[] = {0};
            String filePath = null;
            DocumentFile docFile = null;
            for (Exif ex : goodImageList) {
                File file = null;
                boolean isFileToSend = false;
                // Below the new storage API a file path is used (converted to JPEG by
                // refactorFileToJpg) and must exist. Otherwise the URI string becomes a
                // DocumentFile that must exist and be readable. An image that fails this check is
                // skipped without a message.
                if (!FileUtils.isNewApiRequired()) {
                    file = new File(ex.file);
                    file = travelManager.refactorFileToJpg(file, Tag);
                    isFileToSend = file.exists();
                    docFile = null;
                } else {
                    docFile = DocumentFile.fromSingleUri(getApplicationContext(), Uri.parse(ex.file));
                    isFileToSend = docFile != null && docFile.exists() && docFile.canRead();
                    file = null;
                }
                if (isFileToSend) {
                    // Each image gets a copy scaled to a 2000-pixel width in the travel's ToSend
                    // folder; the thumbnail below is read from that copy.
                    String outFolder = travelManager.getTravelPath(currentTravel.getId()) + "/ToSend";
                    File out = new File(outFolder);
                    if (!out.exists()) {
                        out.mkdir();
                    }
                    if (!FileUtils.isNewApiRequired()) {
                        if (file != null)
                            TravelManager.resizeImageFileMainThread(getApplicationContext(), file,
                                    new File(outFolder + "/" + file.getName()), 2000);
                    } else {
                        if (docFile != null)
                            TravelManager.resizeImageFileMainThread(getApplicationContext(), docFile,
                                    new File(outFolder + "/" + docFile.getName()), 2000);
                    }
                    TravelManager.TravelPoint point = new TravelManager.TravelPoint();
                    try {
                        // Builds the name "hh:mm/DD-MM-YYYY" from the EXIF date; a date that
                        // cannot be split falls back to the raw text.
                        String[] dates = ex.date.split(" ");
                        String[] date = dates[0].split(":");
                        String[] time = dates[1].split(":");
                        point.setNamePoint(time[0] + ":" + time[1] + "/" +
                                date[2] + "-" + date[1] + "-" + date[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        point.setNamePoint(ex.date);
                    }
                    // Coordinates are rounded half-up to six decimals, so 55.7583333 becomes
                    // 55.758333.
                    point.setLatitude(new BigDecimal(ex.lat).setScale(6, RoundingMode.HALF_UP).doubleValue());
                    point.setLongitude(new BigDecimal(ex.lon).setScale(6, RoundingMode.HALF_UP).doubleValue());
                    point.setAltitude(ex.alt);
                    point.setUnixtime(ex.time);
                    // dateFrom comes from the first image processed and dateTo from the image
                    // whose counter equals the last list index, both turned into milliseconds.
                    // With three readable images, counter 0 sets dateFrom and counter 2 sets
                    // dateTo; with one image, or when an image is skipped so that index is never
                    // reached, dateTo stays 0 and the fallback below applies.
                    if (iCount[0] == 0) {
                        dateFrom[0] = ex.time * 1000;
                    } else if (iCount[0] == goodImageList.size() - 1) {
                        dateTo[0] = ex.time * 1000;
                    }
                    if (!FileUtils.isNewApiRequired()) {
                        // On the old storage API the point keeps the absolute path of the original
                        // image.
                        point.setImageFile(file.getAbsolutePath());
                        point.setThumbnail(TravelManager.bitmapToString(TravelManager.getBitmap(getApplicationContext(),
                                outFolder + "/" + file.getName())));
                    } else {
                        // Copying file from external storage to albumdir
                        filePath = PointActivity.getRealPathFromURI_API19(getApplication().getApplicationContext(), docFile.getUri());
                        if (filePath == null) {
                            filePath = FileUtils.getAbsoluteFileFromTreeUri(
                                    getApplication().getApplicationContext(), docFile.getUri());
                        }
                        if (filePath == null)
                            filePath = getRealPathFromUri(getApplicationContext(), docFile.getUri());
                        Logger.v(Tag, "Get file path from uri. Value is " + (filePath != null ? filePath : "null"), true);
                        String[] fileName = (filePath != null) ? filePath.split("/") : null;
                        String name = "";
                        if (fileName != null && fileName.length != 0) {
                            name = fileName[fileName.length - 1];
                            Logger.v(Tag, "Get file name from path uri. Value is " + (name != null ? name : "null"), true);
                        }
                        if (name.trim().isEmpty()) {
                            name = docFile.getName();
                            Logger.v(Tag, "Get file name from document file. Value is " + (name != null ? name : "null"), true);
                        }
                        if (!name.isEmpty()) {
                            String travelAlbumPath = TravelManager.getPhotoAlbumPath(getApplication().getApplicationContext(),
                                    currentTravel);
                            Logger.v(Tag, "Get photo album path. Value is " + (travelAlbumPath != null ? travelAlbumPath : "null"), true);
                            File albumDir = new File(travelAlbumPath);
                            if (!albumDir.exists()) {
                                albumDir.mkdir();
                            }
                            if (filePath == null || !filePath.contains(albumDir.getAbsolutePath())) {
                                File outFile = new File(albumDir, name);
                                Logger.v(Tag, "Copy file from " + filePath + " to " + outFile.getAbsolutePath(), true);
                                // Any older file with the same name in the album is deleted so the
                                // copy replaces it.
                                if (outFile.exists())
                                    outFile.delete();
                                try {
                                    TravelManager.copy(getApplication().getApplicationContext(), docFile, outFile);
                                    point.setImageFile(outFile.getName());
                                    Logger.v(Tag, "Image file was copied to album. Create photo point. Set image file is " +
                                            point.getImageFile(), true);

                                    // Copy exif to the album file
                                    TravelManager.copyExif(getApplication().getApplicationContext(),
                                            docFile.getUri(), outFile.getAbsolutePath(), false);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (filePath != null) {
                                    point.setImageFile(filePath);
                                    Logger.v(Tag, "Image file in album folder. File not copied. Create photo point. Set image file is " +
                                            point.getImageFile(), true);

                                }
                            }
                        } else {
                            if (filePath != null) {
                                point.setImageFile(filePath);
                                Logger.v(Tag, "File name is empty. Image file not copied. Create photo point. Set image file is " +
                                        point.getImageFile(), true);
                            }
                        }
                        point.setThumbnail(TravelManager.bitmapToString(TravelManager.getBitmap(getApplicationContext(),
                                outFolder + "/" + docFile.getName())));
                    }
                    point.setIconPoint(0);
                    point.setPointType(3);
                    Location loc = new Location("GPS_PROVIDER");
                    loc.setLatitude(point.getLatitude());
                    loc.setLongitude(point.getLongitude());
                    loc.setAltitude(point.getAltitude());
                    // findChildCode places the point's time within the travel; its child code and
                    // end-of-day flag decide where createPointFromPhoto stores the point.
                    TravelManager.PointPosition pos =
                            travelManager.findChildCode(point.getUnixtime(), currentTravel.getId());
                    point.setChildCode(pos.childCode);
                    travelManager.createPointFromPhoto(point, currentTravel.getId(),
                            pos.endDay);
                    // The points list is shared with publishPoints, which reads it only after the
                    // completion dialog has been closed.
                    statModel.getPoints().add(point);
                    iCount[0]++;
                }
            }
            // A new travel gets both ends of the range, with dateTo copying dateFrom when only one
            // image was handled. For an existing travel only the finish date is set, and not at
            // all while that travel is the current one with GPS tracking running. Otherwise dateTo
            // falls back to dateFrom, then to now, and is raised to at least the stored finish and
            // creation times (stored in seconds, so multiplied by 1000).
            if (id == 0) {
                if (dateTo[0] == 0) dateTo[0] = dateFrom[0];
                travelManager.setTravelDate(dateFrom[0], dateTo[0], currentTravel.getId());
            } else {
                if (!(travelManager.isTravelStarted() && currentTravel.getIsCurrent() == TravelManager.TRIP_CURRENT)) {
                    if (dateTo[0] == 0) {
                        dateTo[0] = dateFrom[0];
                    }
                    if (dateTo[0] == 0) {
                        dateTo[0] = System.currentTimeMillis();
                    }
                    dateTo[0] = Math.max(dateTo[0], currentTravel.getFinished() * 1000L);
                    dateTo[0] = Math.max(dateTo[0], currentTravel.getCreated() * 1000L);
                    Logger.v(Tag, "Set finish date field to " + TravelManager.getNormalDate(dateTo[0] / 1000),
                            true);
                    travelManager.setTravelDate(0, dateTo[0], currentTravel.getId());
                } else {
                    Logger.v(Tag, "Set finish date field skipped. Running gps service for current travel",
                            true);
                }
            }
            // The travel is marked as having unsent data and local data, and both flags are saved,
            // so its row shows the unsent status after import.
            currentTravel.setNoSendData(true);
            currentTravel.setDataPresent(true);
            travelManager.setTravelDataPresent(currentTravel);
            // postValue is used because LiveData.setValue may only be called on the main thread.
            statModel.getTaskStart().postValue(false);
            // The completion step is skipped once the activity is finishing, so no dialog is
            // attached to a closing window.
            if (!isFinishing()) {
                runOnUiThread(() -> {
                    importCompleteDialog(id);
                });
            }
            prefs.edit().putBoolean("new_travel", false).apply();
        }
    }
}
