/*
 * Broadcast receiver that parses geofencing events and passes them, through ThreadUtils.execute,
 * to the shared handler.
 */
package io.vallelin.locs.geofence

import android.content.Context
import android.content.Intent
import com.google.android.gms.location.GeofencingEvent
import io.vallelin.locs.receiver.BaseBroadcastReceiver
import io.vallelin.locs.utils.ThreadUtils

class GeofenceReceiver: BaseBroadcastReceiver() {


    override fun doOnReceive(context: Context?, intent: Intent?) {
        ThreadUtils.execute {
            handleIntent(intent)
        }
    }

    fun handleIntent(intent: Intent?) {
        val event = GeofencingEvent.fromIntent(intent)
        // fromIntent can yield null when the intent carries no geofencing data; such intents are
        // ignored.
        if (event != null) {
            GeofenceHelper.handleResult(event)
        }
    }

}
