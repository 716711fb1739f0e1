/*
 * Static, process-wide wrapper that listens to the first accelerometer and reduces each reading to
 * one magnitude. That magnitude is the sum of absolute axis values minus a calibration offset, and
 * it is passed to the registered listener's onShake. startListening takes its context from the
 * last isSupported call, so isSupported must run first with a non-null context. stopListening
 * unregisters and clears the running flag. All state lives in static fields, so there is a single
 * shared tracker.
 */
package com.app.LiveGPSTracker.app.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class LinearAcceleration {

	private static boolean DEBUG_LOG = false;

	private static Context aContext = null;

	private static SensorManager sensorManager = null;

	private static Sensor sensor;

	/**
	 * Offset subtracted from the summed axes; it stays 0 until configure_calibration sets it.
	 */
	private static float calibration;

	private static boolean running = false;

	private static AccelerometerListener listener = null;

	public static void stopListening() {
		running = false;
		try {
			if (sensorManager != null && sensorEventListener != null) {
				sensorManager.unregisterListener(sensorEventListener);
			}
		} catch (Exception e) {
		}
	}

	private static Boolean supported;

	public static boolean isSupported(Context context) {
		aContext = context;
		// The answer is computed once and cached, so later calls only replace the stored context
		// and never query the sensors again.
		if (supported == null) {
			if (aContext != null) {
				sensorManager = (SensorManager) aContext
						.getSystemService(Context.SENSOR_SERVICE);

				List<Sensor> sensors = sensorManager
						.getSensorList(Sensor.TYPE_ACCELEROMETER);
				supported = sensors.size()>0;

			} else {
				supported = Boolean.FALSE;
			}
		}
		return supported;
	}

	public static void startListening(AccelerometerListener accelerometerListener) {
		sensorManager = (SensorManager) aContext
				.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);

		if (sensors.size() > 0) {

			sensor = sensors.get(0);

			// running mirrors registerListener's result, so it stays false if registration fails.
			running = sensorManager.registerListener(
					sensorEventListener, sensor,
					SensorManager.SENSOR_DELAY_GAME);

			listener = accelerometerListener;
		}
	}

	public static void configure_calibration(float calibrationValue) {
		calibration = calibrationValue;
	}

	public static boolean isListening() {
		return running;
	}


	private static SensorEventListener sensorEventListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			float xValue = Math.abs(event.values[0]);
			float yValue = Math.abs(event.values[1]);
			float zValue =  Math.abs(event.values[2]);
			// Example: axes (3, -4, 9.8) with calibration 9.8 give 3 + 4 + 9.8 - 9.8 = 7.0; a
			// result below the offset is folded back to a positive value by the outer abs.
			float result = Math.abs(xValue + yValue + zValue - calibration);
			listener.onShake(result);
		}
	};
}
