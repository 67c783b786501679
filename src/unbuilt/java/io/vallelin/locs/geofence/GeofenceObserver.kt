/*
 * Adapts the geofence helper to a base observer that receives events by broadcast action instead
 * of by an explicit receiver class. The PendingIntent carries ACTION and the intent filter uses
 * the same string, so both must change together. Each intent is parsed into an event, then stored
 * by the shared handler.
 */
package io.vallelin.locs.geofence

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import io.vallelin.locs.contextprovider.ContextProvider
import io.vallelin.locs.state.base.BaseReceiverTaskObserver
import io.vallelin.locs.utils.ThreadUtils

class GeofenceObserver(geofencingRequest: GeofencingRequest,
                       flags: Int = PendingIntent.FLAG_CANCEL_CURRENT,
                       geofencingClient: GeofencingClient =
                               LocationServices.getGeofencingClient(ContextProvider.applicationContext),
                       test: Boolean = false):
        BaseReceiverTaskObserver<Void, GeofencingEvent>(test = test) {



    /**
     * Intent(ACTION) names no target component, so this PendingIntent differs from the
     * receiver-class one made by default.
     */
    private val helper = GeofenceHelper(geofencingRequest,
            GeofenceHelper.makePendingIntent(Intent(ACTION), flags),
            geofencingClient)


    override fun convert(intent: Intent): GeofencingEvent {
        val event = GeofencingEvent.fromIntent(intent)
        return event
    }

    override fun handleResult(result: GeofencingEvent) {
        // Test mode runs the update synchronously so its effect is visible as soon as the call
        // returns.
        if (isTest()) {
            GeofenceHelper.handleResult(result)
        }else {
            ThreadUtils.execute {
                GeofenceHelper.handleResult(result)
            }
        }
    }

    override fun provideIntentFilter(): IntentFilter {
        return IntentFilter(ACTION)
    }

    override fun provideRemovalTask(): Task<Void> {
        return helper.provideRemovalTask()
    }

    override fun provideRequestTask(): Task<Void> {
        return helper.provideRequestTask()
    }

    companion object {

        const val ACTION = "geofenceObserverKey"
    }
}
