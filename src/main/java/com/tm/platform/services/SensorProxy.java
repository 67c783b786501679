/*
 * Declares sensor access: default sensor lookup by type, listener registration with a delay, and
 * later unregistration.
 */
package com.tm.platform.services;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;

public interface SensorProxy {

    Sensor getDefaultSensor(int type);

    void unregisterListener(SensorEventListener listener);

    void registerListener(SensorEventListener listener, Sensor tempSensor, int sensorDelayNormal);
}
