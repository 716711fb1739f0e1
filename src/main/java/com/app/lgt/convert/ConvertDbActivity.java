/*
 * Screen that asks whether to move the app's data into a chosen storage folder and start a
 * conversion, or to switch to the app's own folder with a new database. Its buttons drive a chain
 * of results: the start button passes permissionActivity to a folder dialog, whose callback may
 * open another dialog with appFolderActivity, and each path ends in start(). start() hands
 * DATA_CONVERT or DATA_NEW_DB back to the caller in the "data" extra and finishes.
 * ConvertViewModel supplies the folder paths, queues the conversion work and reports progress
 * through LiveData.
 */
package com.app.lgt.convert;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.app.lgt.permissions.PermissionActivity;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class ConvertDbActivity extends AppCompatActivity {

    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private final String Tag = this.getClass().getName();

    /**
     * Values written to the "data" result extra: DATA_CONVERT after conversion work was queued,
     * DATA_NEW_DB after the folder preference was switched to the internal folder.
     */
    public static final int DATA_CONVERT = 0;
    public static final int DATA_NEW_DB = 1;

    private Button startButton;
    private Button cancelButton;
    private SharedPreferences preferences;
    private ConvertViewModel viewModel;
    private ProgressDialog progressDialog;


    /**
     * Receives the folder picker result; only a RESULT_OK intent carrying a URI is acted on, and
     * any other outcome leaves the activity open with nothing changed.
     */
    private ActivityResultLauncher<Intent> appFolderActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            if (intent != null) {
                Uri data  = intent.getData();
                // writeStorageFolder gets the picked URI and the "app_folder_tree" key; conversion
                // starts only when it returns true, otherwise a toast reports the save error.
                if (data != null)
                    if (FileUtils.writeStorageFolder(ConvertDbActivity.this, data, "app_folder_tree"))
                        start(DATA_CONVERT);
                    else
                        CustomTools.ShowToast(ConvertDbActivity.this, getString(R.string.param_save_error));
            }
        }
    });


    /**
     * Runs on return from the permission flow whatever the result code; on the newer storage API
     * the result first goes to writeAppFolderOnGrantPermission, and nothing more happens while
     * write permission is still missing.
     */
    private ActivityResultLauncher<Intent> permissionActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (FileUtils.isNewApiRequired())
            Commons.writeAppFolderOnGrantPermission(this, result, Tag);
        if (Commons.checkWritePermission(this)) {
            // When setAppFoldersDialog returns false, conversion starts at once; the empty
            // listener means closing that dialog has no further effect.
            if (!showAppFolderDialog("app_folder_tree", getString(R.string.api31_app_folder_convert_message), appFolderActivity, new CustomTools.OnFolderSelectListener() {
                @Override
                public void onCancelDialog() {}

                @Override
                public void onNegativeButtonClick() {}

                @Override
                public void onPositivButtonClick() {}
            }))
                start(DATA_CONVERT);
        }
    });


    /**
     * Wraps the base context with the stored locale before super receives it, then installs
     * SplitCompat for this activity so resources from installed feature splits resolve.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Logger.v(Tag, "OnAttach", false);
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.installActivity(this);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Commons.initLocale(this);
        setContentView(R.layout.convert_db_activity);

        startButton = (Button) findViewById(R.id.agree_button);
        cancelButton = (Button) findViewById(com.facebook.R.id.cancel_button);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        viewModel = new ViewModelProvider(this).get(ConvertViewModel.class);
        // Switching to a new database is offered only when the stored folder is not already one of
        // the app's external files directories; commit() writes synchronously, so the preference
        // holds the internal folder before the result is set and the activity finishes. When
        // isEqual is true the button does nothing.
        cancelButton.setOnClickListener((view) -> {
            if (!viewModel.isEqual()) {
                preferences.edit().putString("prefs_app_folder", viewModel.getInternalFolder()).commit();
                start(DATA_NEW_DB);
            }
        });
        // Acts only when FileUtils.isNewApiRequired() is true. Without write permission the folder
        // dialog gets permissionActivity as its launcher, and declining or cancelling it shows an
        // error; with permission it goes straight to the conversion folder dialog.
        startButton.setOnClickListener((view) -> {
            if (FileUtils.isNewApiRequired()) {
                if (!Commons.checkWritePermission(this)) {
                    if (FileUtils.isNewApiRequired()) {
                        Commons.showAppFolderDialog(this, "app_folder_tree", getString(R.string.api31_app_folder_message), this.permissionActivity, new CustomTools.OnFolderSelectListener() {
                            @Override
                            public void onNegativeButtonClick() {
                                Commons.showAppFolderError(ConvertDbActivity.this, R.string.share_mode_error);
                            }

                            @Override
                            public void onCancelDialog() {
                                Commons.showAppFolderError(ConvertDbActivity.this, R.string.share_mode_error);
                            }

                            @Override
                            public void onPositivButtonClick() {}
                        });
                    } else
                        PermissionActivity.startLauncher(ConvertDbActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionActivity);
                } else {
                    // Shows the saved folder relative to the storage root by stripping the part of
                    // the external files path before "Android". Example: files dir
                    // /root/Android/data/x/files gives prefix /root/, so a saved /root/Tracks
                    // appears as Tracks in the message.
                    String saveFolder = preferences.getString("prefs_app_folder", "");
                    String appPath = getExternalFilesDir(null).getAbsolutePath();
                    saveFolder = saveFolder.replace(appPath.substring(0, appPath.indexOf("Android")), "");
                    if (!showAppFolderDialog("app_folder_tree", getString(R.string.api31_app_folder_convert_message, saveFolder), appFolderActivity, new CustomTools.OnFolderSelectListener() {
                        @Override
                        public void onCancelDialog() {}

                        @Override
                        public void onNegativeButtonClick() {}

                        @Override
                        public void onPositivButtonClick() {}
                    }))
                        start(DATA_CONVERT);
                }
            }
        });

        // Keeps a single dialog: true creates and shows one only if none exists, false dismisses
        // and clears it so the next true builds a fresh one; null values are ignored.
        viewModel.getProgress().observe(this, (loading) -> {
            if (loading != null)
                if (loading) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setMessage(getString(R.string.free_space_message));
                        progressDialog.show();
                    }
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
        });

        // Only a true value produces feedback; false and null are ignored.
        viewModel.getFreeSpaceAvailable().observe(this, (available) -> {
            if (available != null && available)
                CustomTools.ShowToast(this, "OK");
        });

        TextView description = (TextView) findViewById(R.id.description);
        // The message shows the stored folder and the folder that would replace it, both read once
        // from the view model at creation.
        description.setText(getString(R.string.move_db_message, viewModel.getAppFolder(), viewModel.getInternalFolder()));
        // Default result is RESULT_CANCELED, so leaving the screen without start() reports
        // cancellation; start() overrides it.
        setResult(RESULT_CANCELED);
    }

    /**
     * Queues conversion work only for DATA_CONVERT; both actions then return RESULT_OK with the
     * action in "data" and close the activity.
     */
    private void start(int dataAction) {
        if (dataAction == DATA_CONVERT) {
            viewModel.startConvert();
            CustomTools.ShowToast(getApplicationContext(), getString(R.string.load_track_start));
        }
        Intent result_data = new Intent();
        result_data.putExtra("data", dataAction);
        setResult(RESULT_OK, result_data);
        finish();
    }

    /**
     * Wraps CustomTools.setAppFoldersDialog with this screen's dialog theme and error icon; in the
     * callers a false return makes start(DATA_CONVERT) run immediately.
     */
    private boolean showAppFolderDialog(String preferenceKey, String message, ActivityResultLauncher activity, CustomTools.OnFolderSelectListener onFolderListener) {
        return CustomTools.setAppFoldersDialog(ConvertDbActivity.this, preferenceKey, message, android.R.style.Theme_Material_Dialog, null, R.drawable.ic_error, activity, onFolderListener);
    }


}
