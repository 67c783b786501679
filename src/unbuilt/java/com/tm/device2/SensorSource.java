/*
 * Wraps the sensor system service behind SensorProxy. The service is fetched from the stored
 * context only when first needed, and each call becomes a no-op or returns null when the service
 * is unavailable.
 */
package com.tm.device2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tm.platform.services.SensorProxy;

/**
 * Provides access to sensor related functions.
 *
 */
@SuppressLint("NewApi")
public final class SensorSource implements SensorProxy {

	private SensorManager sensorManager;
	private Context context;


	/**
	 * Constructor.
	 *
	 * @param context
	 */
	SensorSource(Context context) {
		this.context = context;
	}
	
	/**
	 * Caches the manager after the first successful lookup. A null lookup leaves the field null,
	 * so the lookup is simply retried on the next call.
	 */
	private SensorManager getSensorManager() {
		if (sensorManager == null) {
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		}
		return sensorManager;
	}

	@Override
	public final Sensor getDefaultSensor(int type) {
		if (getSensorManager() != null) {
			return sensorManager.getDefaultSensor(type);
		}
		return null;
	}
	
	@Override
	public final void unregisterListener(SensorEventListener listener) {
		if (getSensorManager() != null) {
			sensorManager.unregisterListener(listener);
		}
	}

	@Override
	public final void registerListener2(SensorEventListener listener, Sensor sensor, int samplingPeriodUs) {
		if (getSensorManager() != null) {
			getSensorManager().registerListener(listener, sensor, samplingPeriodUs);
		}
	}
}
