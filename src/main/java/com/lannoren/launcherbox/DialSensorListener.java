package com.lannoren.launcherbox;

import android.hardware.SensorListener;

/**
 * Hands the azimuth of the orientation sensor to the compass.
 */
final class DialSensorListener implements SensorListener {
	private SensorDialScreenlet screenlet;

	DialSensorListener(SensorDialScreenlet screenlet) {
		this.screenlet = screenlet;
	}

	public final void onSensorChanged(int sensor, float[] values) {
		// values[0] of the orientation sensor is the azimuth in degrees; pitch and roll are
		// dropped.
		screenlet.angle[0] = values[0];
	}

	public final void onAccuracyChanged(int sensor, int accuracy) {
	}
}
