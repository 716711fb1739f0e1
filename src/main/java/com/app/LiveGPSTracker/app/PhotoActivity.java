/*
 * Drives a two-step photo screen built on the legacy android.hardware.Camera API. In step 1 a
 * CameraPreview shows the live camera, and the shutter button or the volume-down key captures a
 * JPEG. In step 2 the saved picture is shown with name and description fields and a bottom sheet
 * of selectable social links. initActivity wires every view and listener and is re-run to reset
 * the screen, after rotation and after a failed capture, so it reads shared fields such as
 * stepPhoto, cameraMode, flashMode and whiteBalanceId rather than resetting them. Taking a picture
 * also requests a location fix for the TravelManager, and saving returns the file path, texts and
 * selected links to the caller.
 */
package com.app.LiveGPSTracker.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.images.DrawingView;
import com.app.LiveGPSTracker.app.models.PhotoActivityViewModel;
import com.app.LiveGPSTracker.app.socials.SocialLinksAdapter;
import com.app.LiveGPSTracker.app.socials.SocialsActivity;
import com.app.LiveGPSTracker.app.socials.SocialsApi;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends AppCompatActivity {

	/**
	 * The open camera, or null after onPause or a failed open; it is released before another
	 * camera is opened, since a camera can be held by only one client at a time.
	 */
	private Camera mCamera;
	private CameraPreview mPreview;
	private ImageView makeButton;
	private ImageView flashButton;
	private ImageView switchButton;
	private ImageView balanceButton;
	private ImageView closeButton;
	private ImageView sourceImage;
	private ImageView okButton;
	private RelativeLayout makeLayout;
	private RelativeLayout descLayout;
	private TextView helpText;
	private CardView sheet_bottom_layout;
	private BottomSheetBehavior sheetBehavior;
	private CardView settingsButton;
	private TextView readyButton;
	private TextInputLayout bottomDescLayout;
	private DrawingView drawingView;
	private TextInputEditText nameEdit;
	private TextInputEditText descEdit;
	private RecyclerView socialRV;
	private ImageView descButton;
	private SocialLinksAdapter socialLinksAdapter;
	private final String Tag = this.getClass().getName();
	private SharedPreferences preferences;
	private Dialog paramDialog;
	private FrameLayout preview;
	/**
	 * Supported white balance modes, filtered to auto, daylight, cloudy daylight and fluorescent
	 * in that fixed order; whiteBalanceId and the stored white balance preferences are indexes
	 * into this filtered list, not into the camera's own list.
	 */
	private List<String> whiteBalances;
	/**
	 * Values stored under photo_flash and passed to CameraPreview.setFlashMode.
	 */
	private final int FLASH_ON = 1;
	private final int FLASH_OFF = 0;
	private LocationService ls;
	private TravelManager travelManager;
	
	private int flashMode = 0;
	/**
	 * Camera id passed to Camera.open, toggled only between 0 and 1; settings for id 0 use the
	 * plain preference keys and any other id the _front keys.
	 */
	private int cameraMode = 0;
	private int cameraCount = 0;
	/**
	 * 1 while the live preview is shown, 2 once onPictureTaken has saved a picture; close, back,
	 * onResume and initActivity branch on it.
	 */
	private int stepPhoto = 1;
	private String fileName = "";
	private int whiteBalanceId = 0;
	/**
	 * Set by the global layout listener from the visible window height; while true the ok button
	 * acts as a keyboard Done instead of saving.
	 */
	private boolean keyboardShow = false;
	/**
	 * Visible window height from the previous layout pass; 0 means no baseline yet, so the next
	 * pass only records a height.
	 */
	private int lastVisibleDecorViewHeight = 0;
	/**
	 * Blocks repeated shutter presses until initActivity runs again.
	 */
	private boolean isPhotoTaken = false;
	private PhotoActivityViewModel viewModel;
	private RelativeLayout noDataLayout;

	/**
	 * Volume-down acts as the shutter unless pref_volume_make_photo is false (default true); the
	 * key is consumed even when no shutter view exists, so the system volume does not change.
	 * Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (preferences.getBoolean("pref_volume_make_photo", true)){
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				Logger.v(Tag, "Key pressed. Make photo by volume down.", false);
				if (makeButton != null)
					makeButton.callOnClick();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Wraps the base context with the app's locale before the activity uses it, then lets
	 * SplitCompat make split-installed module code and resources available to this activity.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		Logger.v(Tag, "OnAttach", false);
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // cameraCount, preferences and viewModel must be set before initActivity, which reads all
        // three.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_activity);
		cameraCount = Camera.getNumberOfCameras();
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		viewModel = new ViewModelProvider(PhotoActivity.this).get(PhotoActivityViewModel.class);
		initActivity();
    }

	/**
	 * Looks up views and attaches listeners on the current content view; it runs again after
	 * setContentView in onConfigurationChanged, after a reset, and after a takePicture failure.
	 * Clearing isPhotoTaken on each run re-enables the shutter.
	 */
	private void initActivity(){
		isPhotoTaken = false;
		makeButton = findViewById(R.id.makephoto_button);
		flashButton= findViewById(R.id.flash_button);
		switchButton= findViewById(R.id.switch_button);
		closeButton= findViewById(R.id.close_button);
		balanceButton= findViewById(R.id.balance_button);
		sourceImage = findViewById(R.id.source_image);
		okButton = findViewById(R.id.ok_button);
		makeLayout = findViewById(R.id.make_layout);
		descLayout = findViewById(R.id.desc_layout);
		bottomDescLayout = findViewById(R.id.desc);
		helpText = findViewById(R.id.make_photo_text);
		nameEdit = findViewById(R.id.name_text);
		descEdit = findViewById(R.id.desc_text);
		drawingView = findViewById(R.id.draw_focus);
		socialRV = findViewById(R.id.social_recycler_view);
		descButton = findViewById(R.id.photo_settings_button);
		readyButton = findViewById(R.id.apply_bottom_button);
		settingsButton = findViewById(R.id.settings_button);
		noDataLayout = findViewById(R.id.no_data_layout);
		sheet_bottom_layout = findViewById(R.id.bottom_dialog_layout);
		// The bottom sheet with social links starts hidden and is opened only by descButton.
		sheetBehavior = BottomSheetBehavior.from(sheet_bottom_layout);
		sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

		// Built from the view model's current links; saveImage later reads the selected ones from
		// this adapter.
		socialLinksAdapter = new SocialLinksAdapter(PhotoActivity.this, viewModel.getSocialLinks(), true);
		socialRV.setLayoutManager(new LinearLayoutManager(PhotoActivity.this));
		socialRV.setAdapter(socialLinksAdapter);

		descButton.setOnClickListener(view -> {
			if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
				sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			}
		});

		// Done on the name field hides the keyboard and drops focus, which the global layout
		// listener then sees as the keyboard closing.
		nameEdit.setOnEditorActionListener((view, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				Commons.hideKeyboard(PhotoActivity.this);
				nameEdit.clearFocus();
				return true;
			}
			return false;
		});

		// Hiding the sheet, by dragging or by readyButton, also closes the keyboard so descEdit
		// does not keep the input focus.
		sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				if (newState == BottomSheetBehavior.STATE_HIDDEN){
					Commons.hideKeyboard(PhotoActivity.this);
					descEdit.clearFocus();
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {

			}
		});

		// Opens the socials screen; its result refreshes the list through socialsLauncher.
		settingsButton.setOnClickListener(view -> {
			Intent intent = new Intent(PhotoActivity.this, SocialsActivity.class);
			socialsLauncher.launch(intent);
		});

		readyButton.setOnClickListener(view -> {
			sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		});

		// Restore the last camera id and flash state; defaults are camera 0 and flash off.
		if (preferences != null){
			cameraMode = preferences.getInt("photo_camid", 0);
			flashMode = preferences.getInt("photo_flash", FLASH_OFF);
		}
		if (flashMode == FLASH_OFF)
			flashButton.setImageResource(R.drawable.ic_flash_off);
		else
			flashButton.setImageResource(R.drawable.ic_flash_on);

		// In step 1 the camera is opened and a live preview attached; in step 2, for example after
		// rotating with a picture shown, only the description layout is shown and no camera is
		// opened.
		if (stepPhoto == 1){
			// Create an instance of Camera
			if (checkCameraHardware(PhotoActivity.this)) {
				mCamera = getCameraInstance(cameraMode);
				// The saved white balance index is per camera: white_balance for id 0,
				// white_balance_front otherwise.
				whiteBalanceId = (cameraMode == 0) ? preferences.getInt("white_balance", 0) : preferences.getInt("white_balance_front", 0);
				if (mCamera != null) {
					// Keep only the four handled modes in a fixed order, then clamp the stored
					// index: a camera supporting only auto and fluorescent gives [auto,
					// fluorescent], and a stored index 3 becomes 0. An empty list passes null to
					// the preview.
					List<String> lwb = mCamera.getParameters().getSupportedWhiteBalance();
					if (lwb == null) lwb = new ArrayList<>();
					whiteBalances = new ArrayList<>();
					if (lwb.contains(Camera.Parameters.WHITE_BALANCE_AUTO))
						whiteBalances.add(Camera.Parameters.WHITE_BALANCE_AUTO);
					if (lwb.contains(Camera.Parameters.WHITE_BALANCE_DAYLIGHT))
						whiteBalances.add(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
					if (lwb.contains(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT))
						whiteBalances.add(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
					if (lwb.contains(Camera.Parameters.WHITE_BALANCE_FLUORESCENT))
						whiteBalances.add(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
					if (whiteBalanceId > whiteBalances.size() - 1) whiteBalanceId = 0;
					CameraPreview.setCameraDisplayOrientation(PhotoActivity.this, cameraMode, mCamera);
					// Create our Preview view and set it as the content of our activity.
					mPreview = new CameraPreview(PhotoActivity.this, mCamera, cameraMode, flashMode, whiteBalances.isEmpty() ? null : whiteBalances.get(whiteBalanceId));
					preview = findViewById(R.id.photo_surface);
					// Touches on the preview frame go to CameraPreview.setTouch, whose return
					// value decides whether the touch is consumed.
					preview.setOnTouchListener((view, motionEvent) -> mPreview.setTouch(motionEvent));
					mPreview.setListener(mPreview);
					mPreview.setDrawingView(drawingView);
					mPreview.setWhiteBalance(whiteBalances.isEmpty() ? null : whiteBalances.get(whiteBalanceId));
					balanceButton.setVisibility(View.VISIBLE);
					preview.addView(mPreview);
				}else {
					// Camera.open failed and getCameraInstance returned null, so no preview is
					// attached.
					CustomTools.ShowToast(getApplicationContext(), getString(R.string.camera_init_error));
				}
			}
		}else{
			makeLayout.setVisibility(View.GONE);
			if (helpText != null) helpText.setVisibility(View.GONE);
			descLayout.setVisibility(View.VISIBLE);
			balanceButton.setVisibility(View.GONE);
		}

		// Toggles flash, saves it synchronously with commit and applies it to the live preview at
		// once; the icon is swapped only when the 400 ms spin ends.
		flashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (flashMode == FLASH_OFF)
					flashMode = FLASH_ON;
				else
					flashMode = FLASH_OFF;
				if (preferences != null)
					preferences.edit().putInt("photo_flash", flashMode).commit();
				mPreview.setFlashMode(flashMode);

				ObjectAnimator anim = ObjectAnimator.ofFloat(flashButton, View.ROTATION_Y,0.0f, 360f);
				anim.setDuration(400);
				anim.setRepeatCount(0);
				anim.setInterpolator(new AccelerateDecelerateInterpolator());
				anim.start();
				anim.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						int drawable = R.drawable.ic_flash_off;
						if(flashMode == FLASH_ON)
							drawable = R.drawable.ic_flash_on;
						flashButton.setImageDrawable(getDrawable(drawable));
						super.onAnimationEnd(animation);
					}
				});
			}
		});

		// With fewer than two cameras the switch is hidden, while INVISIBLE keeps its space in the
		// layout.
		if (cameraCount < 2) switchButton.setVisibility(View.INVISIBLE);
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The old camera is released before the animation starts so it is free when the
				// new one is opened in onAnimationEnd.
				if (cameraMode == 0) cameraMode = 1;
				else cameraMode = 0;
				if (mCamera != null) mCamera.release();
				if (preferences != null)
					preferences.edit().putInt("photo_camid", cameraMode).commit();

				ObjectAnimator anim = ObjectAnimator.ofFloat(switchButton, View.ROTATION_Y,0.0f, 180f);
				anim.setDuration(400);
				anim.setRepeatCount(0);
				anim.setInterpolator(new AccelerateDecelerateInterpolator());
				anim.start();
				anim.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						switchButton.setImageDrawable(getDrawable(R.drawable.ic_switch_camera));
						// Opening and rebuilding happen after the half turn; the display
						// orientation is set here from the configuration, 0 in landscape and 90
						// otherwise, not through CameraPreview.setCameraDisplayOrientation.
						mCamera = getCameraInstance(cameraMode);
						if (mCamera != null){
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
								mCamera.setDisplayOrientation(0);
							} else {
								mCamera.setDisplayOrientation(90);
							}
							// Rebuild the white balance list for the new camera with the same
							// filtering and clamping as in initActivity.
							whiteBalanceId = (cameraMode == 0) ? preferences.getInt("white_balance", 0) : preferences.getInt("white_balance_front", 0);

							List<String> lwb = mCamera.getParameters().getSupportedWhiteBalance();
							if (lwb == null) lwb = new ArrayList<>();
							if (whiteBalances != null) whiteBalances.clear(); else whiteBalances = new ArrayList<>();
							if (lwb.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) whiteBalances.add(Camera.Parameters.WHITE_BALANCE_AUTO);
							if (lwb.contains(Camera.Parameters.WHITE_BALANCE_DAYLIGHT)) whiteBalances.add(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
							if (lwb.contains(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT)) whiteBalances.add(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
							if (lwb.contains(Camera.Parameters.WHITE_BALANCE_FLUORESCENT)) whiteBalances.add(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);

							if (whiteBalanceId > whiteBalances.size() - 1) whiteBalanceId = 0;

							mPreview = new CameraPreview(PhotoActivity.this, mCamera, cameraMode, flashMode, whiteBalances.isEmpty() ? null : whiteBalances.get(whiteBalanceId));
							// This local frame shadows the preview field; old preview views are
							// removed before the new CameraPreview is added.
							FrameLayout preview = findViewById(R.id.photo_surface);
							preview.removeAllViews();
							mPreview.setListener(mPreview);
							mPreview.setDrawingView(drawingView);
							preview.addView(mPreview);
						}else {
							CustomTools.ShowToast(getApplicationContext(), getString(R.string.camera_init_error));
						}
						super.onAnimationEnd(animation);
					}
				});
			}
		});

		// In step 1 close cancels the screen and clears any photo point location already set. In
		// step 2 it deletes the picture file, clears the texts and returns to the live preview by
		// rerunning initActivity; unlike resetPhoto it does not reload the social links.
		closeButton.setOnClickListener(view -> {
			if (stepPhoto == 1) {
				setResult(RESULT_CANCELED);
				if (travelManager != null)
					travelManager.setPhotoPointLocation(null);
				finish();
			}else{
				closeButton.setImageResource(R.drawable.ic_clear);
				makeLayout.setVisibility(View.VISIBLE);
				if (helpText != null) helpText.setVisibility(View.VISIBLE);
				descLayout.setVisibility(View.GONE);
				stepPhoto = 1;
				sourceImage.setImageResource(android.R.color.transparent);
				File fl = new File(fileName);
				if (fl.exists())
					fl.delete();
				nameEdit.setText("");
				descEdit.setText("");
				hideKeyboard(PhotoActivity.this);
				initActivity();
			}
		});

		// isPhotoTaken stops a second capture while one is pending. The location request starts
		// before takePicture so the fix runs alongside the capture. If takePicture throws, the
		// camera is released and initActivity reopens it and clears the flag.
		makeButton.setOnClickListener(view -> {
			if (!isPhotoTaken){
				isPhotoTaken = true;
				if (mCamera != null) {
					// get Location
					getLocation();
					try {
						mCamera.takePicture(null, null, mPicture);
					}catch(Exception e){
						CustomTools.ShowToast(getApplicationContext(), getString(R.string.camera_error));
						mCamera.release();
						initActivity();
					}
				}
			}
		});

		// While the keyboard is up the button shows a check mark and only closes the keyboard;
		// otherwise it saves and finishes.
		okButton.setOnClickListener(view -> {
			if (keyboardShow){
				Logger.d(Tag,"OkButton. Hide keyboard", false);
				keyboardShow = false;
				if (descButton != null) descButton.setVisibility(View.VISIBLE);
				if (okButton != null) okButton.setImageResource(R.drawable.ic_send_photo);
				Commons.hideKeyboard(PhotoActivity.this);
				nameEdit.clearFocus();
			}else{
				Logger.d(Tag,"OkButton. Save image", false);
				saveImage();
			}
		});

		// Opens the per-camera size, scene and white balance dialog.
		balanceButton.setOnClickListener(view -> setParamsDialog());

		// get keyboard shown event
		View decorView = getWindow().getDecorView();
		// Infers the soft keyboard from changes in the window's visible height. A drop of more
		// than 150 px counts as shown and a rise of more than 150 px as hidden. For example, 1800
		// to 1000 is shown, 1000 to 1800 is hidden, and 1800 to 1700 changes nothing.
		ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			private final Rect windowVisibleDisplayFrame = new Rect();

			@Override
			public void onGlobalLayout() {
				// retrieve visible rectangle inside window
				getWindow().getDecorView().getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
				final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

				if (lastVisibleDecorViewHeight != 0) {
					if (lastVisibleDecorViewHeight > visibleDecorViewHeight + 150) {
						Logger.d(Tag,"Show keyboard", false);
						// The ok button turns into a check mark only while the bottom sheet is
						// hidden.
						if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
							if (descButton != null) descButton.setVisibility(View.GONE);
							if (okButton != null)
								okButton.setImageResource(R.drawable.ic_check_circle_black_24dp);
						}
						keyboardShow = true;
					} else if (lastVisibleDecorViewHeight + 150 < visibleDecorViewHeight) {
						Logger.d(Tag,"Hide keyboard", false);
						if (keyboardShow) {
							if (descButton != null) descButton.setVisibility(View.VISIBLE);
							if (okButton != null)
								okButton.setImageResource(R.drawable.ic_send_photo);
							if (nameEdit != null) nameEdit.clearFocus();
							keyboardShow = false;
						}
					}
				}
				lastVisibleDecorViewHeight = visibleDecorViewHeight;
			}
		};
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

		// Shows the empty placeholder when the adapter has no links.
		if (socialLinksAdapter.getItemCount() == 0)
			noDataLayout.setVisibility(View.VISIBLE);
		else noDataLayout.setVisibility(View.GONE);

		// Holds the photo point location and the post data; close and back clear its location when
		// cancelling.
		travelManager = App_Application.getInstance().getTravelManager();
	}

	/**
	 * Registered as a field initializer because registerForActivityResult must be called before
	 * the activity is started. Whatever result code comes back, the list is rebuilt from the view
	 * model, but only when it has links, so an empty list leaves the old adapter and placeholder
	 * unchanged.
	 */
	private ActivityResultLauncher<Intent> socialsLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> {
				Logger.v(Tag, "Set social list on activity result", false);
				if (viewModel.getSocialLinks().size() != 0) {
					socialLinksAdapter = new SocialLinksAdapter(PhotoActivity.this, viewModel.getSocialLinks(), true);
					socialRV.setAdapter(socialLinksAdapter);
					if (!(viewModel.getSocialLinks()).isEmpty()) {
						noDataLayout.setVisibility(View.GONE);
					}
				}
			});

	/**
	 * If this app's GPS service is running, a broadcast limited to this package asks it to fix
	 * coordinates for the point. Otherwise a local LocationService is started, and pref_fix_type
	 * (default 1) picks the plain or the fused listener. Either listener stores the first non-null
	 * location on the TravelManager, stops the service and unregisters itself, so only one fix is
	 * taken.
	 */
	private void getLocation() {
		boolean serviceRunning = ServiceManagerImpl.isServiceRunning(this,
				"com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService");
		if (serviceRunning) {
			sendBroadcast(new Intent("fix_coords_for_point")
					.setPackage(getPackageName()));
		} else {
			// 0 - location listener, 1 - fused location listener
			int value = preferences.getInt("pref_fix_type", 1);
			ls = new LocationService(PhotoActivity.this);
			ls.start();
			if (value == 0) {
				Logger.v(Tag, "Set listener on location.",	false);
				ls.addLocationListener(location -> {
					Logger.v(Tag,
							"Location listener is changed. Location is " +
									((location == null) ? "null" : "not null"), false);
					if (travelManager != null && location != null) {
						travelManager.setPhotoPointLocation(location);
						if (ls != null && ls.isStarted())
							ls.stop();
						ls.addLocationListener(null);
					}
				});
			} else if (value == 1) {
				Logger.v(Tag, "Set listener on fusedlocation.",	false);
				ls.addFusedLocationListener(location -> {
					Logger.v(Tag,
							"Fusedlocation listener is changed. Location is " +
									((location == null) ? "null" : "not null"),false);
					if (travelManager != null && location != null) {
						travelManager.setPhotoPointLocation(location);
						if (ls != null && ls.isStarted())
							ls.stop();
						ls.addFusedLocationListener(null);
					}
				});
			}
		}
	}

	/**
	 * Reads the selected links on the UI thread, then does the file work on a worker thread. With
	 * at least one link, a resized copy is written into the socials post folder under the same
	 * file name, and its path and the links go to the TravelManager. The result always carries the
	 * full-size picture path, both texts and the links as JSON.
	 */
	private void saveImage() {
		ArrayList<com.app.LiveGPSTracker.app.socials.linkclasses.SocialLink> links = socialLinksAdapter.getSelectedLinks();
		Thread th = new Thread(() -> {
			if (links.size() != 0) {
				File originalFile, resizeFile;
				String path = SocialsApi.getPostFolder(getApplicationContext());
				File folder = new File(path);
				if (!folder.exists()) {
					folder.mkdir();
				}
				originalFile = new File(fileName);
				resizeFile = new File(folder, originalFile.getName());
				if (originalFile.exists()) {
					TravelManager.resizePublishImageMainThread(getApplicationContext(),
							originalFile,
							resizeFile,
							2000);
				}
				// A non-zero angle from Commons.getCameraPhotoOrientation is undone by rotating by
				// its negative, for example 90 gives -90, and the rotated file is renamed over the
				// resized one.
				int orient = Commons.getCameraPhotoOrientation(resizeFile);
				if (orient != 0) {
					Logger.v(Tag, "Orientation of photo = " + orient,true);
					File rotatedPhoto = Commons.rotateImage(getApplicationContext(),
							resizeFile,
							-orient,
							Tag, "");
					rotatedPhoto.renameTo(resizeFile);
				}
				TravelManager travelManager = App_Application.getInstance().getTravelManager();
				if (travelManager != null) {
					travelManager.setPostImageFile(resizeFile.getAbsolutePath());
					travelManager.setSocialLinksList(links);
				}
			}
			// Views and setResult are touched only on the UI thread; the texts are read here,
			// after the file work has finished.
			runOnUiThread(() -> {
				Intent intent = new Intent();
				intent.putExtra("file", fileName);
				intent.putExtra("name", nameEdit.getText().toString());
				intent.putExtra("desc", descEdit.getText().toString());
				String linksJson = new Gson().toJson(links);
				intent.putExtra("selected_links", linksJson);
				setResult(Activity.RESULT_OK, intent);
				finish();
			});
		});
		th.start();
	}

	/**
	 * Builds a settings dialog for the open camera with picture size, scene mode and white balance
	 * spinners, restored from the current camera's preferences. Without an open camera only a
	 * toast is shown.
	 */
	private void setParamsDialog(){
		if (mCamera == null) {
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.camera_init_error));
			return;
		}

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.camera_settings_dialog_layout, null, false);

		// Theme_Panel with a transparent background lets the inflated layout draw its own frame;
		// back cancels it, but a touch outside does not.
		paramDialog = new Dialog(PhotoActivity.this, android.R.style.Theme_Panel);
		Rect displayRectangle = new Rect();
		paramDialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		paramDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		paramDialog.setContentView(dialogView);
		paramDialog.setCancelable(true);
		paramDialog.setCanceledOnTouchOutside(false);

		// Window size is a fraction of the visible frame: 70% by 80% in landscape and 90% by 50%
		// in portrait, so a 1080x1920 portrait frame gives 972x960. onConfigurationChanged applies
		// the same rule when the dialog is open during rotation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			paramDialog.getWindow().setLayout((int)(displayRectangle.width() * 0.7f), (int)(displayRectangle.height() * 0.8f));
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			paramDialog.getWindow().setLayout((int)(displayRectangle.width() * 0.9f), (int)(displayRectangle.height() * 0.5f));
		}

		// size spinner
		AppCompatSpinner sizeSpinner = dialogView.findViewById(R.id.size_spinner);
		// Only sizes above 2,000,000 pixels are listed: 1920x1080 (2,073,600) is kept, while
		// 1600x1200 (1,920,000) is not. k counts only listed sizes, so selectedSize is an index
		// into displaySizes; the stored value is the WxH text.
		List<Camera.Size> sizes = mCamera.getParameters().getSupportedPictureSizes();
		int k = 0;
		int selectedSize = 0;
		List<String> displaySizes = new ArrayList<>();
		String iDialogKey = (cameraMode == 0) ? "camera_size" : "camera_size_front";
		String prefCameraSize = preferences.getString(iDialogKey, "");
		if (sizes != null) {
			for (Camera.Size ssize : sizes) {
				if (ssize.width * ssize.height > 2000000) {
					displaySizes.add(ssize.width + "x" + ssize.height);
					if (prefCameraSize.equals(ssize.width + "x" + ssize.height)) {
						selectedSize = k;
					}
					k++;
				}
			}
		}
		// A "-" placeholder keeps the spinner non-empty; from here on displaySizes is never empty,
		// so apply always stores a size, possibly "-".
		if (displaySizes.size() == 0) displaySizes.add("-");
		ArrayAdapter<String> szAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_white_row, displaySizes);
		szAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sizeSpinner.setAdapter(szAdapter);
		if (displaySizes.size() != 0)
			sizeSpinner.setSelection(selectedSize);

		// speciality scene spinner
		AppCompatSpinner sceneSpinner = dialogView.findViewById(R.id.scene_spinner);
		// Camera scene names are replaced in place by the label at a fixed index of the
		// scene_modes string array, and names not in the table stay as they are. The list then
		// holds labels, so the scene is stored and restored by spinner position rather than by
		// name.
		List<String> scenes = mCamera.getParameters().getSupportedSceneModes();
		String[] RUS_SCENE = getResources().getStringArray(R.array.scene_modes);
		if (scenes != null) {
			for (int t = 0; t < scenes.size(); t++) {
				String sceneItem = scenes.get(t);
				if (sceneItem.equals("action")) sceneItem = RUS_SCENE[0];
				if (sceneItem.equals("auto")) sceneItem = RUS_SCENE[1];
				if (sceneItem.equals("barcode")) sceneItem = RUS_SCENE[2];
				if (sceneItem.equals("beach")) sceneItem = RUS_SCENE[3];
				if (sceneItem.equals("candlelight")) sceneItem = RUS_SCENE[4];
				if (sceneItem.equals("fireworks")) sceneItem = RUS_SCENE[5];
				if (sceneItem.equals("hdr")) sceneItem = RUS_SCENE[6];
				if (sceneItem.equals("landscape")) sceneItem = RUS_SCENE[7];
				if (sceneItem.equals("night")) sceneItem = RUS_SCENE[8];
				if (sceneItem.equals("night-portrait")) sceneItem = RUS_SCENE[9];
				if (sceneItem.equals("party")) sceneItem = RUS_SCENE[10];
				if (sceneItem.equals("portrait")) sceneItem = RUS_SCENE[11];
				if (sceneItem.equals("snow")) sceneItem = RUS_SCENE[12];
				if (sceneItem.equals("sports")) sceneItem = RUS_SCENE[13];
				if (sceneItem.equals("steadyphoto")) sceneItem = RUS_SCENE[14];
				if (sceneItem.equals("sunset")) sceneItem = RUS_SCENE[15];
				if (sceneItem.equals("theatre")) sceneItem = RUS_SCENE[16];
				scenes.set(t, sceneItem);
			}
		}
		if (scenes == null) scenes = new ArrayList<>();
		final List<String> sceneItems = scenes;
		ArrayAdapter<String> scAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_white_row, sceneItems);
		scAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sceneSpinner.setAdapter(scAdapter);

		iDialogKey = (cameraMode == 0) ? "camera_scene" : "camera_scene_front";
		if (sceneItems.size() != 0) sceneSpinner.setSelection(preferences.getInt(iDialogKey, 0));

		// white balance spinner
		AppCompatSpinner balanceSpinner = dialogView.findViewById(R.id.white_spinner);
		// The white balance list is rebuilt here together with a matching label list from the
		// white_balance string array, so a spinner position equals the index into whiteBalances
		// used by the preview.
		iDialogKey = (cameraMode == 0) ? "white_balance" : "white_balance_front";
		whiteBalanceId = preferences.getInt(iDialogKey, 0);
		List<String> lwb = mCamera.getParameters().getSupportedWhiteBalance();
		if (lwb == null) lwb = new ArrayList<>();
		whiteBalances.clear();
		String[] RUS_BALANCE = getResources().getStringArray(R.array.white_balance);
		List<String> RUS_WB = new ArrayList<>();
		if (lwb.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
			whiteBalances.add(Camera.Parameters.WHITE_BALANCE_AUTO);
			RUS_WB.add(RUS_BALANCE[0]);
		}
		if (lwb.contains(Camera.Parameters.WHITE_BALANCE_DAYLIGHT)) {
			whiteBalances.add(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
			RUS_WB.add(RUS_BALANCE[1]);
		}
		if (lwb.contains(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT)) {
			whiteBalances.add(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
			RUS_WB.add(RUS_BALANCE[2]);
		}
		if (lwb.contains(Camera.Parameters.WHITE_BALANCE_FLUORESCENT)) {
			whiteBalances.add(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
			RUS_WB.add(RUS_BALANCE[3]);
		}
		ArrayAdapter<String> wAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_white_row, RUS_WB);
		wAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		balanceSpinner.setAdapter(wAdapter);

		if (whiteBalances.size() != 0) balanceSpinner.setSelection(whiteBalanceId);

		// Apply stores the chosen values under the current camera's keys, all by position except
		// the size text, then reopens the camera and replaces the preview with one built from the
		// chosen white balance.
		Button btnOk = paramDialog.findViewById(R.id.apply_btn_dlg);
		btnOk.setOnClickListener(view -> {
			if (cameraMode == 0){
				if (displaySizes.size() != 0)
					preferences.edit().putString("camera_size", displaySizes.get(sizeSpinner.getSelectedItemPosition())).commit();
				if (sceneItems.size() != 0)
					preferences.edit().putInt("camera_scene", sceneSpinner.getSelectedItemPosition()).commit();
				if (whiteBalances.size() != 0)
					preferences.edit().putInt("white_balance", balanceSpinner.getSelectedItemPosition()).commit();
			}else{
				if (displaySizes.size() != 0)
					preferences.edit().putString("camera_size_front", displaySizes.get(sizeSpinner.getSelectedItemPosition())).commit();
				if (sceneItems.size() != 0)
					preferences.edit().putInt("camera_scene_front", sceneSpinner.getSelectedItemPosition()).commit();
				if (whiteBalances.size() != 0)
					preferences.edit().putInt("white_balance_front", balanceSpinner.getSelectedItemPosition()).commit();
			}
			if (whiteBalances.size() != 0) {
				whiteBalanceId = balanceSpinner.getSelectedItemPosition();
			} else {
				whiteBalanceId = 0;
			}
			// The old camera is released first so the same id can be opened again.
			mCamera.release();
			mCamera = getCameraInstance(cameraMode);
			mPreview = new CameraPreview(PhotoActivity.this, mCamera, cameraMode, flashMode, whiteBalances.isEmpty() ? null : whiteBalances.get(whiteBalanceId));
			FrameLayout preview = findViewById(R.id.photo_surface);
			preview.removeAllViews();
			mPreview.setListener(mPreview);
			mPreview.setDrawingView(drawingView);
			preview.addView(mPreview);
			paramDialog.dismiss();
		});

		// This box has the opposite sense to the one in onBackPressed: checked means the cancel
		// confirmation is shown, so the stored no_show_photo_dialog_again flag is its negation.
		CheckBox showNoDialogCheckbox = dialogView.findViewById(R.id.show_dialog_check);
		showNoDialogCheckbox.setChecked(!preferences.getBoolean("no_show_photo_dialog_again", false));
		showNoDialogCheckbox.setOnCheckedChangeListener(
				(compoundButton, b) ->
						preferences.edit().putBoolean("no_show_photo_dialog_again", !b).apply());

        paramDialog.show();
	}

	/**
	 * Maps a position in whiteBalances to an icon, falling back to the auto icon for any other
	 * mode; position must be within the list.
	 */
	private Drawable getWhiteBalanceIcon(int position){
		if (whiteBalances.get(position).equals(Camera.Parameters.WHITE_BALANCE_AUTO))
			return getResources().getDrawable(R.drawable.ic_auto_white_balance);
		else if (whiteBalances.get(position).equals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT))
			return getResources().getDrawable(R.drawable.ic_day);
		else if (whiteBalances.get(position).equals(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT))
			return getResources().getDrawable(R.drawable.ic_tweak);
		else if (whiteBalances.get(position).equals(Camera.Parameters.WHITE_BALANCE_FLUORESCENT))
			return getResources().getDrawable(R.drawable.ic_night);
		else
			return getResources().getDrawable(R.drawable.ic_auto_white_balance);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Back undoes the innermost state first. It closes the keyboard, or else hides the sheet. In
	 * step 1 it then cancels like the close button, and in step 2 it asks before discarding the
	 * picture unless asking was turned off.
	 */
	@Override
	public void onBackPressed() {
		if (keyboardShow) {
			keyboardShow = false;
			if (descButton != null) descButton.setVisibility(View.VISIBLE);
			if (okButton != null) okButton.setImageResource(R.drawable.ic_send_photo);
			nameEdit.clearFocus();
		} else if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
			sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		} else if (stepPhoto == 1) {
			setResult(RESULT_CANCELED);
			if (travelManager != null)
				travelManager.setPhotoPointLocation(null);
			super.onBackPressed();
		}else{
			if (!preferences.getBoolean("no_show_photo_dialog_again", false)) {
				final AlertDialog.Builder builder =
						new MaterialAlertDialogBuilder(this)
								.setTitle(R.string.photopoint_cancel_title)
								.setMessage(R.string.photopoint_cancel_message)
								.setPositiveButton(
										R.string.yes, (dialogInterface, i) -> resetPhoto())
								.setNegativeButton(R.string.no, null);
				// Checking this box sets no_show_photo_dialog_again, so later presses of back in
				// step 2 reset at once; the margins are raw pixels.
				final CheckBox checkBox = new CheckBox(this);
				checkBox.setText(getString(R.string.no_show_message));
				final RelativeLayout layout = new RelativeLayout(this);
				layout.setLayoutParams(
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(50, 30, 50, 4);
				checkBox.setLayoutParams(params);
				checkBox.setOnCheckedChangeListener((compoundButton, b) ->
						preferences.edit().putBoolean(
								"no_show_photo_dialog_again", b).apply());
				layout.addView(checkBox);
				builder.setView(layout);
				builder.show();
			}else
				resetPhoto();
		}
	}

	/**
	 * Returns from step 2 to step 1: it deletes the saved picture, clears the texts and asks the
	 * view model to reload social links. It then reruns initActivity, which reopens the camera
	 * because stepPhoto is 1 again and builds a new adapter from viewModel.getSocialLinks().
	 */
	private void resetPhoto(){
		closeButton.setImageResource(R.drawable.ic_clear);
		makeLayout.setVisibility(View.VISIBLE);
		if (helpText != null) helpText.setVisibility(View.VISIBLE);
		descLayout.setVisibility(View.GONE);
		stepPhoto = 1;

		viewModel.loadSocialLinks();

		sourceImage.setImageResource(android.R.color.transparent);
		File fl = new File(fileName);
		if (fl.exists())
			fl.delete();
		nameEdit.setText("");
		descEdit.setText("");
		hideKeyboard(PhotoActivity.this);
		initActivity();
	}

	/**
	 * The camera is released and nulled whenever the screen leaves the foreground so other apps
	 * can use it; onResume reopens it when it is null.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a LocationService that is still running, for example when no fix arrived before
		// the screen closed.
		if (ls != null && ls.isStarted())
			ls.stop();
		super.onDestroy();
	}

    /**
     * Static so any activity can use it; HIDE_NOT_ALWAYS keeps a keyboard the user opened
     * explicitly.
     */
    public static void hideKeyboard(@NonNull Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the camera only in step 1 and only after onPause released it, reusing the
		// current white balance list and index and the preview frame found in initActivity.
		if (mCamera == null) {
			if (stepPhoto == 1) {
				if (checkCameraHardware(PhotoActivity.this)) {
					mCamera = getCameraInstance(cameraMode);
					CameraPreview.setCameraDisplayOrientation(PhotoActivity.this, cameraMode, mCamera);
					mPreview = new CameraPreview(PhotoActivity.this, mCamera, cameraMode, flashMode, whiteBalances.isEmpty() ? null : whiteBalances.get(whiteBalanceId));
					preview.removeAllViews();
					preview.addView(mPreview);
				}
			}
		}
	}

    /**
     * Handles rotation in place: the camera is released and initActivity rebuilds the re-inflated
     * layout, carrying over the shown picture, the flash icon and the typed texts.
     * lastVisibleDecorViewHeight is reset first so the height change caused by rotation is not
     * read as the keyboard opening or closing.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
		Logger.d(Tag, "onConfigurationChanged", false);
		lastVisibleDecorViewHeight = 0;
		if (preview != null) preview.removeAllViews();
		if (mCamera!= null) mCamera.release();
		Drawable drawableSrc = sourceImage.getDrawable();
		Drawable drawableFlash = flashButton.getDrawable();
		String nametext = nameEdit.getText().toString();
		String dsctext = descEdit.getText().toString();
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.photo_activity);
		initActivity();
		sourceImage.setImageDrawable(drawableSrc);
		flashButton.setImageDrawable(drawableFlash);
		nameEdit.setText(nametext);
		descEdit.setText(dsctext);
		if (paramDialog != null && paramDialog.isShowing()) {
			Rect displayRectangle = new Rect();
			paramDialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				paramDialog.getWindow().setLayout((int)(displayRectangle.width() * 0.7f), (int)(displayRectangle.height() * 0.8f));
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				paramDialog.getWindow().setLayout((int)(displayRectangle.width() * 0.9f), (int)(displayRectangle.height() * 0.5f));
			}
		}
		// The keyboard flag is cleared and descButton shown, matching the new listener, which
		// starts without a height baseline.
		descButton.setVisibility(View.VISIBLE);
		keyboardShow = false;
    }

	/**
	 * True when the device declares the FEATURE_CAMERA system feature.
	 */
	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
			return true;
		else
			return false;
	}

    /**
     * Opens the camera with the given id, or returns null and logs when Camera.open throws, for
     * example for an id that does not exist or a camera held elsewhere; callers must check for
     * null.
     */
    public static Camera getCameraInstance(int c_mode){
        Camera c = null;
        try {
            c = Camera.open(c_mode);
        }
		catch (Exception e){
			Logger.e("PhotoActivity", "Error of init camera: " + e.getMessage(),true);
        }
        return c;
    }

	/**
	 * Assigned in an instance initializer, which runs during construction, so it is set before any
	 * click can use it.
	 */
	private PictureCallback mPicture;
	{
		mPicture = new PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// Moving to step 2 first makes close, back and onResume treat the screen as
				// holding a picture. The preview is stopped and the camera released because step 2
				// needs no camera.
				stepPhoto = 2;

				if (mCamera != null){
                    mCamera.stopPreview();
                    preview.removeAllViews();
					mCamera.release();
				}

				makeLayout.setVisibility(View.GONE);
				balanceButton.setVisibility(View.GONE);
				if (helpText != null) helpText.setVisibility(View.GONE);
				descLayout.setVisibility(View.VISIBLE);
				// The angle comes from the display rotation: ROTATION_0 gives 90, ROTATION_90
				// gives 0, ROTATION_180 gives 270 and ROTATION_270 gives 180 degrees.
				int angle = 0;
				switch(getWindowManager().getDefaultDisplay().getRotation()){
					case Surface.ROTATION_0: angle = 90; break;
					case Surface.ROTATION_90: angle = 0; break;
					case Surface.ROTATION_180: angle = 270; break;
					case Surface.ROTATION_270: angle = 180; break;
				}
				// A caller may pass the target path as the file extra; without extras the picture
				// goes to the public DCIM folder as photo_ plus the current date and .jpg.
				Intent intent = null;
				if (getIntent() != null){
					intent = getIntent();
				}
				if (intent != null && intent.getExtras() != null)
					fileName = intent.getExtras().getString("file", "");
				else
					fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
							+ "/photo_" + CustomTools.get_current_date("_", 0) + ".jpg";

				File output = new File(fileName);
				if (!output.exists()){
					try {
						output.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(output);
					// rotate bitmap
					Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
					b = rotate(b, angle);

					b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
                    // Glide skips both caches so a new picture written to the same path is not
                    // shown from a stale cache.
                    Glide.with(PhotoActivity.this)
						.load(output)
						.fitCenter()
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.skipMemoryCache(true)
						.into(sourceImage);
					// The close icon becomes a back arrow because close now returns to the camera.
					closeButton.setImageResource(R.drawable.ic_back);
				} catch (FileNotFoundException e) {
					Logger.e("PhotoActivity", "File not found: " + e.getMessage(),true);
				} catch (IOException e) {
					Logger.e("PhotoActivity", "Error accessing file: " + e.getMessage(),true);
				}
			}
		};
	}

    /**
     * Returns a new, filtered bitmap rotated by angle, or by -angle for camera id 1. For example,
     * with angle 90 a picture from camera 0 turns 90 degrees and one from camera 1 turns -90.
     */
    private Bitmap rotate(Bitmap source, int angle) {
        Bitmap bOut;
        int w =  source.getWidth();
        int h = source.getHeight();
        Matrix matrix = new Matrix();
        if (cameraMode == 1){
            matrix.preScale(1.0f, -1.0f);
            matrix.setRotate(-angle);
        }else {
            matrix.setRotate(angle);
        }
        bOut = Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
        return bOut;
    }
}
