/*
 * Gives sensor listeners a base that logs accuracy changes and ignores readings, leaving
 * onSensorChanged for subclasses to override.
 */
package com.example.ewansocialsdk.listener;

import cn.mibetia.common.utility.LogUtil;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public abstract class ShakeListener implements SensorEventListener {
	/**
	 * Stays null until a subclass sets it, and is used as the log tag.
	 */
	protected String logTag = null;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		LogUtil.d(logTag,
						"onAccuracyChanged -->  accuracy: " + accuracy);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

}
