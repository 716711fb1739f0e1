/*
 * Shows the live image of a camera that the caller opened and later releases, and applies the
 * photo settings to it. Once the surface exists, surfaceCreated attaches it, reads picture size
 * and scene from the default shared preferences, adds focus, white balance and flash, and starts
 * the preview; surfaceChanged restarts the preview on the new surface. The public flash and white
 * balance setters store the value and push it at once through the same private helpers, which set
 * a mode only if the camera lists it as supported. setTouch maps a tap to a focus and metering
 * area and marks it on the DrawingView. The autoFocus result goes to the listener given to
 * setListener, so onAutoFocus here clears the mark only when that listener is this preview.
 */
package com.app.LiveGPSTracker.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.app.images.DrawingView;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview surface of PhotoActivity's camera. It applies the photo settings of the camera
 * (picture size, scene, white balance, flash) and focuses where the preview is touched,
 * showing the focus area on the DrawingView.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {
	private static final String Tag = "LGTA_CameraPreview";
	/**
	 * flashMode is compared with this; any other value means flash off.
	 */
	private static final int FLASH_ON = 1;
	/**
	 * Side of the focus square in dp; setTouch multiplies it by the display density.
	 */
	private static final int FOCUS_AREA_SIZE = 100;

	private final Activity activity;
	private final Camera camera;
	private final int cameraMode;
	private int flashMode;
	private String whiteBalance;
	private DrawingView drawingView;
	private Camera.AutoFocusCallback listener;

	/**
	 * @param cameraMode   camera id: 0 back, 1 front
	 * @param flashMode    1 flash on, 0 off
	 * @param whiteBalance one of Camera.Parameters.WHITE_BALANCE_*
	 */
	public CameraPreview(Activity activity, Camera camera, int cameraMode, int flashMode, String whiteBalance) {
		super(activity);
		this.activity = activity;
		this.camera = camera;
		this.cameraMode = cameraMode;
		this.flashMode = flashMode;
		this.whiteBalance = whiteBalance;
		// All camera work waits for the surface callbacks.
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// A failure here, including a malformed size preference, is only logged and the
			// preview stays off.
			camera.setPreviewDisplay(holder);
			setParameters();
			camera.startPreview();
		} catch (Exception e) {
			Logger.e(Tag, "Camera preview was not started", e, true);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Without a surface there is nothing to restart on.
		if (holder.getSurface() == null) return;
		try {
			// The preview is stopped before the display surface is swapped, then started again.
			camera.stopPreview();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Logger.e(Tag, "Camera preview was not restarted", e, true);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// PhotoActivity releases the camera
	}

	// Photo settings of PhotoActivity's dialog, kept per camera
	private void setParameters() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		Camera.Parameters params = camera.getParameters();

		// The preference holds WIDTHxHEIGHT, e.g. "1920x1080" gives setPictureSize(1920, 1080); an
		// empty or unset value keeps the camera's size.
		String size = preferences.getString(cameraMode == 0 ? "camera_size" : "camera_size_front", "");
		if (size.contains("x")) {
			String[] wh = size.split("x");
			params.setPictureSize(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
		}
		List<String> scenes = params.getSupportedSceneModes();
		// The scene is stored as an index into the camera's supported list; -1 or an index beyond
		// the list leaves the scene unchanged.
		int scene = preferences.getInt(cameraMode == 0 ? "camera_scene" : "camera_scene_front", -1);
		if (scenes != null && scene >= 0 && scene < scenes.size()) {
			params.setSceneMode(scenes.get(scene));
		}
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		setWhiteBalance(params);
		setFlashMode(params);
		// Every change is sent in one setParameters call.
		camera.setParameters(params);
	}

	public void setFlashMode(int flashMode) {
		this.flashMode = flashMode;
		// The field is updated before the camera call, so a failed push is still used by the next
		// setParameters.
		try {
			Camera.Parameters params = camera.getParameters();
			setFlashMode(params);
			camera.setParameters(params);
		} catch (Exception e) {
			Logger.e(Tag, "Flash mode was not set", e, true);
		}
	}

	private void setFlashMode(Camera.Parameters params) {
		String mode = (flashMode == FLASH_ON) ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
		List<String> modes = params.getSupportedFlashModes();
		if (modes != null && modes.contains(mode)) {
			params.setFlashMode(mode);
		}
	}

	public void setWhiteBalance(String whiteBalance) {
		this.whiteBalance = whiteBalance;
		try {
			Camera.Parameters params = camera.getParameters();
			setWhiteBalance(params);
			camera.setParameters(params);
		} catch (Exception e) {
			Logger.e(Tag, "White balance was not set", e, true);
		}
	}

	private void setWhiteBalance(Camera.Parameters params) {
		List<String> balances = params.getSupportedWhiteBalance();
		if (whiteBalance != null && balances != null && balances.contains(whiteBalance)) {
			params.setWhiteBalance(whiteBalance);
		}
	}

	public void setDrawingView(DrawingView drawingView) {
		this.drawingView = drawingView;
	}

	public void setListener(Camera.AutoFocusCallback listener) {
		this.listener = listener;
	}

	/**
	 * Focuses on the touched place
	 */
	public boolean setTouch(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN) return true;

		// Half the square's side in pixels: 100 dp at density 2.0 gives 100 px, a 200 px square.
		float half = FOCUS_AREA_SIZE * getResources().getDisplayMetrics().density / 2;
		// Clamps the centre so the square stays inside the view: in a 1080 px wide view with half
		// 100, a tap at x = 30 is moved to x = 100.
		float x = Math.max(half, Math.min(getWidth() - half, event.getX()));
		float y = Math.max(half, Math.min(getHeight() - half, event.getY()));
		Rect touchRect = new Rect((int) (x - half), (int) (y - half), (int) (x + half), (int) (y + half));

		try {
			// Any running focus is cancelled before the areas change.
			camera.cancelAutoFocus();
			Camera.Parameters params = camera.getParameters();
			List<Camera.Area> areas = new ArrayList<>();
			// Weight 1000 is the largest a Camera.Area accepts; the same single area serves focus
			// and metering.
			areas.add(new Camera.Area(toCameraArea(touchRect), 1000));
			// Areas are set only when the driver supports at least one.
			if (params.getMaxNumFocusAreas() > 0) {
				params.setFocusAreas(areas);
			}
			if (params.getMaxNumMeteringAreas() > 0) {
				params.setMeteringAreas(areas);
			}
			camera.setParameters(params);
			if (drawingView != null) {
				drawingView.setHaveTouch(true, touchRect);
			}
			camera.autoFocus(listener);
		} catch (Exception e) {
			Logger.e(Tag, "Focus failed", e, true);
		}
		// Returns true for every event, including the non-down ones ignored above.
		return true;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		Logger.v(Tag, "Auto focus " + (success ? "done" : "failed"), false);
		if (drawingView != null) {
			drawingView.setHaveTouch(false, null);
		}
	}

	// view coordinates to the camera driver's area coordinates (-1000..1000, sensor orientation)
	private Rect toCameraArea(Rect viewRect) {
		// Builds the transform from driver coordinates (-1000..1000) to view pixels: mirror for
		// camera 1, rotate by the display orientation, scale 2000 units to the view size and move
		// the origin to the view centre. Its inverse maps the touched rectangle back. Example with
		// no mirror or rotation in a 1000x2000 view: view point (500, 1000) maps to (0, 0) and
		// (1000, 2000) to (1000, 1000).
		Matrix matrix = new Matrix();
		matrix.setScale(cameraMode == 1 ? -1 : 1, 1);
		matrix.postRotate(getDisplayOrientation(activity, cameraMode));
		matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
		matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		RectF area = new RectF(viewRect);
		inverse.mapRect(area);
		// Rounding and rotation can pass the edges, so each side is clamped into -1000..1000.
		return new Rect(Math.max(-1000, Math.round(area.left)), Math.max(-1000, Math.round(area.top)),
				Math.min(1000, Math.round(area.right)), Math.min(1000, Math.round(area.bottom)));
	}

	public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		// Uses the same angle as toCameraArea, so touch mapping matches the shown image.
		camera.setDisplayOrientation(getDisplayOrientation(activity, cameraId));
	}

	/**
	 * Combines the display rotation with the sensor orientation. Back sensor at 90 with the
	 * display at 90 gives (90 - 90 + 360) % 360 = 0; front sensor at 270 with the display at 0
	 * gives (360 - 270) % 360 = 90, the front case also undoing the mirror.
	 */
	private static int getDisplayOrientation(Activity activity, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}
}
