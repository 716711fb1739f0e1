/*
 * Shows a FileManager fragment opened at the folder named in the launch intent and hands the
 * user's choice back to the caller as an activity result. The static start methods first check
 * storage permission. If it is missing, they either show an app-folder dialog (when FileUtils says
 * the new API is required) or request WRITE_EXTERNAL_STORAGE on API 23 and above, and launch
 * nothing. An apply click returns a folder path under "folder". In select mode an item click
 * returns a file path under "file". Both finish the activity.
 */
package com.app.LiveGPSTracker.app.filemanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;

public class FileActivity extends AppCompatActivity {

	private FrameLayout frameLayout;

	private FileManager fileManager;

	private SharedPreferences preferences;

	private String folder;

	private boolean selectMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_activity_layout);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Requires the intent to carry extras, which both start overloads always set.
		folder = getIntent().getExtras().getString("folder");
		selectMode = getIntent().getExtras().getBoolean("select_mode");

		frameLayout = findViewById(R.id.frame);
		fileManager = FileManager.newInstance(folder);
		getSupportFragmentManager().beginTransaction().replace(R.id.frame, fileManager, "filemanager").commit();
		// Result code 0 is RESULT_CANCELED, so leaving by back without a choice reports
		// cancellation to the caller.
		setResult(0);

		fileManager.setOnApplyClickListener(new FileManager.OnApplyClickListener() {
			@Override
			public void OnClick(String path) {
				setResult(RESULT_OK, new Intent().putExtra("folder", path));
				finish();
			}
		});
		// Outside select mode no item listener is set, so only the apply path can return a result.
		if(selectMode){
			fileManager.setOnItemClickListener(new FileManager.OnItemClickListener() {
				@Override
				public void OnClick(final String path) {
					setResult(RESULT_OK, new Intent().putExtra("file", path));
					finish();
				}
			});
		}

	}

	public static void start(final Activity activity, String folder, int REQUEST, boolean fileSelectMode) {

		// The Activity overload uses the MapsForge write check, while the Fragment overload uses
		// checkWritePermission. On failure the caller has to invoke start again once access is
		// granted.
		if (!Commons.checkWriteMapsForgePermission(activity)) {
			if (FileUtils.isNewApiRequired()) {
				Commons.showAppFolderDialog(activity, "app_folder_tree", activity.getString(R.string.api31_app_folder_message), 0, new CustomTools.OnFolderSelectListener() {

					@Override
					public void onNegativeButtonClick() {
						Commons.showAppFolderError(activity, R.string.share_mode_error);
					}

					@Override
					public void onCancelDialog() {
						Commons.showAppFolderError(activity, R.string.share_mode_error);
					}

					// Confirming the dialog does not launch the activity on this call.
					@Override
					public void onPositivButtonClick() {
					}
				});

			} else if (Build.VERSION.SDK_INT >= 23) {
				// The permission request always uses code 0, not REQUEST, so the permission
				// callback cannot tell callers apart by it.
				activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
			}
		} else {
			Intent intent = new Intent(activity, FileActivity.class);
			intent.putExtra("folder", folder);
			intent.putExtra("select_mode", fileSelectMode);
			activity.startActivityForResult(intent, REQUEST);
		}
	}

	public static void start(final Fragment fragment, String folder, int REQUEST, boolean fileSelectMode) {

		if (!Commons.checkWritePermission(fragment.requireContext())) {
			if (FileUtils.isNewApiRequired()) {
				Commons.showAppFolderDialog(fragment.requireActivity(), "app_folder_tree", fragment.getString(R.string.api31_app_folder_message), 0, new CustomTools.OnFolderSelectListener() {

					@Override
					public void onNegativeButtonClick() {
						Commons.showAppFolderError(fragment.requireActivity(), R.string.share_mode_error);
					}

					@Override
					public void onCancelDialog() {
						Commons.showAppFolderError(fragment.requireActivity(), R.string.share_mode_error);
					}

					@Override
					public void onPositivButtonClick() {
					}
				});

			} else if (Build.VERSION.SDK_INT >= 23) {
				// Requested through the fragment, so its own onRequestPermissionsResult receives
				// the answer.
				fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
			}
		} else {
			Intent intent = new Intent(fragment.getContext(), FileActivity.class);
			intent.putExtra("folder", folder);
			intent.putExtra("select_mode", fileSelectMode);
			fragment.startActivityForResult(intent, REQUEST);
		}
	}

	@Override
	public void onBackPressed() {
		// First back press only clears the file selection, if there is one
		if (fileManager != null && fileManager.clearSelected())
			return;

		super.onBackPressed();

	}
}
