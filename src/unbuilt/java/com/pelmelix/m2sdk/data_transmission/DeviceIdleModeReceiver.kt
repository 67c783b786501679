/*
 * A broadcast receiver with a DataTransmissionHelper supplied lazily by Koin through inject. Its
 * onReceive returns without acting on the intent.
 */
package com.pelmelix.m2sdk.data_transmission

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.koin.java.KoinJavaComponent.inject

class DeviceIdleModeReceiver : BroadcastReceiver() {
    private val dataTransmissionHelper: DataTransmissionHelper by inject(DataTransmissionHelper::class.java)

    override fun onReceive(context: Context, intent: Intent) {

    }
}
