/*
 * Callback contract for acceleration updates; LinearAcceleration calls only onShake.
 */
package com.app.LiveGPSTracker.app.sensors;

public interface AccelerometerListener {

	void onAccelerationChanged(float x, float y, float z);

	void onShake(float force);

}
