/*
 * Registers and removes geofences with Play Services through one PendingIntent and records
 * transitions in the app database. requestUpdates and removeUpdates hand the matching task to
 * awaitTask with a 10,000 ms limit. The request task also saves the entities once registration
 * completes. Incoming events are stored by handleResult, which the observer and the receiver both
 * call.
 */
package io.vallelin.locs.geofence

import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import io.vallelin.locs.contextprovider.ContextProvider
import io.vallelin.locs.finder.EntityFinder
import io.vallelin.locs.state.base.TaskContract
import timber.log.Timber as XLog
import java.util.concurrent.TimeUnit

class GeofenceHelper(private val geofencingRequest: GeofencingRequest,
                     private val pendingIntent: PendingIntent,
                     private val geofencingClient: GeofencingClient = LocationServices.getGeofencingClient(ContextProvider.applicationContext)):
        TaskContract<Void> {


    fun removeUpdates(onSuccess: () -> Unit,
        onError: (Throwable) -> Unit) {
        awaitTask(provideRemovalTask(), TimeUnit.SECONDS.toMillis(10), onSuccess, onError)
    }

    fun requestUpdates(onSuccess: () -> Unit,
        onError: (Throwable) -> Unit) {
        awaitTask(provideRequestTask(), TimeUnit.SECONDS.toMillis(10), onSuccess, onError)
    }

    /**
     * Play Services removes every geofence registered with this same PendingIntent, so it must
     * equal the one used when adding.
     */
    override fun provideRemovalTask(): Task<Void> {
        return geofencingClient.removeGeofences(pendingIntent)
    }

    override fun provideRequestTask(): Task<Void> {
        // The geofences are stored once the registration task has completed; the original task is returned.
        return geofencingClient.addGeofences(geofencingRequest.toGmsGeofencingRequest(), pendingIntent)
                .apply {
                    // The task built by continueWith is discarded, so callers are not told when
                    // the insert finishes.
                    continueWith {
                        EntityFinder.getAppDatabase().geofenceDao().insertAll(geofencingRequest.geofences)
                    }
                }
    }


    companion object {
        const val REQUEST_CODE = 1012
        /**
         * Request code 1012 with FLAG_CANCEL_CURRENT means a new call replaces any existing
         * PendingIntent that has an equal intent and this code.
         */
        fun makePendingIntent(intent: Intent = Intent(ContextProvider.applicationContext, GeofenceReceiver::class.java),
                              flags: Int = PendingIntent.FLAG_CANCEL_CURRENT): PendingIntent {
            return PendingIntent.getBroadcast(ContextProvider.applicationContext, REQUEST_CODE, intent, flags)
        }

        /**
         * Runs the database updates on the calling thread; callers wrap it in ThreadUtils.execute
         * except in test mode.
         */
        fun handleResult(result: GeofencingEvent) {
            if (result.hasError()) {
                val errorMessage = result.errorCode.toString()
                XLog.Forest.e("Geofencing event error: $errorMessage")
            } else {
                val appDatabase = EntityFinder.getAppDatabase()
                val dao = appDatabase.geofenceDao()
                val geofenceList = result.triggeringGeofences
                for (geofence in geofenceList) {
                    val requestId = geofence.requestId
                    // Each triggering geofence gets a one-element list holding the event's single
                    // transition type, e.g. exit (2) for every fence in that event.
                    dao.updateTransitions(requestId, listOf(result.geofenceTransition))
                }
            }
        }
    }
}
