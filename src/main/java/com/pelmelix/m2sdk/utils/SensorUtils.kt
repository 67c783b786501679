@file:JvmName("SensorUtils")

package com.pelmelix.m2sdk.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

// Check for the availability of a pressure sensor
fun hasPressureSensor(context: Context): Boolean {
    val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    // Returns false when the device reports no default pressure sensor.
    return sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null
}
