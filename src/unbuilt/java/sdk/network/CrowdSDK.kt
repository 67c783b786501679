/*
 * Public facade over the internal CrowdSdk singleton. init forwards to it and, on success, copies
 * its collection manager and engines into these fields and publishes the instance id. stop clears
 * the singleton's references and resets the published id.
 */
package sdk.network

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import sdk.network.data.jobScheduler.implementation.WorkManagerLite
import sdk.network.data.manager.CollectionManager
import sdk.network.data.remote.network.TracerouteEngine
import sdk.network.data.remote.speedtest.SpeedTestEngine

object CrowdSDK {

    /**
     * An empty string means there is no active instance. It is set on successful init and reset by
     * stop.
     */
    val instanceId = MutableStateFlow<String>("")
    var collectionManager: CollectionManager? = null
    var multiLatencyTestEngine: MultiLatencyTestEngine? = null
    var speedTestEngine: SpeedTestEngine?= null
    var tracerouteEngine: TracerouteEngine?= null

    fun init(
        appContext: Context,
        onSuccess: ((String) -> Unit)? = null,
        onError: ((Exception) -> Unit)? = null
    ) {
        // Only the application-wide context is handed on, not whatever context the caller passed.
        val ctx = appContext.applicationContext

        // Delegate initialization to the internal singleton
        CrowdSdk.init(ctx, { id ->
            // Bridge the reference pointers out of the internal singleton when initialization succeeds
            instanceId.value = id
            collectionManager = CrowdSdk.collectionManager
            speedTestEngine = CrowdSdk.speedTestEngine
            tracerouteEngine = CrowdSdk.tracerouteEngine
            multiLatencyTestEngine = CrowdSdk.collectorHolder
            
            onSuccess?.invoke(id)
        }, { e ->
            onError?.invoke(e)
        })
    }

    fun stop(appContext: Context) {
        // The flag is persisted before the initialized check, so it is written even if init never
        // completed.
        SdkPreferences.getInstance(appContext).prefs.writeBoolean("is_stop_called", true)
        
        // getAndSet lets teardown run at most once per successful init, even when stop is called
        // concurrently.
        if (CrowdSdk.initialized.getAndSet(false)) {
            WorkManagerLite.stopAll(appContext)
            CrowdSdk.collectionManager?.stopAll()
            
            CrowdSdk.collectionManager = null
            CrowdSdk.speedTestEngine = null
            CrowdSdk.tracerouteEngine = null
            CrowdSdk.collectorHolder = null
            CrowdSdk.connectivityCollector = null
            
            // The remaining cleanup runs asynchronously on the SDK scope, so stop returns before
            // it finishes.
            CrowdSdk.scope.launch {
                StopCleanupRoutine(appContext)
            }
        }
        
        // Clear the published instance id on stop
        instanceId.value = ""
    }

    fun triggerManualUpload() {
        CrowdSdk.scope.launch {
            FlagSetterCoroutine()
        }
    }
}
