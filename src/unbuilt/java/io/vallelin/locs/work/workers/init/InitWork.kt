/*
 * Runs one initialization or shutdown pass chosen by an InitWorkEvent. doWork picks the helper
 * (the injected one, or a new AndroidValleLinHelper built with isTest) and branches on the event.
 * For INIT, init requires location permission: it runs the helper's initialize, hands each
 * returned operation to WorkManagerUtils, then asks WorkManager for work tagged "xworkInfoTag" and
 * logs a warning when none is found. Without permission it reports the missing permission and
 * resets the stored run time. SHUTDOWN delegates to WorkUtils.shutdown with the injected
 * FusedLocationProviderClient.
 */
package io.vallelin.locs.work.workers.init

import android.content.Context
import android.util.Log
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.common.util.concurrent.ListenableFuture
import io.vallelin.locs.common.utils.PermissionUtils
import io.vallelin.locs.initialize.AndroidValleLinHelper
import io.vallelin.locs.initialize.AndroidValleLinStatusHelper
import io.vallelin.locs.utils.InitializationUtils
import io.vallelin.locs.utils.WorkManagerUtils
import io.vallelin.locs.work.event.InitWorkEvent
import timber.log.Timber as XLog

/**
 * Runs the initialization or shutdown work for the given [InitWorkEvent].
 */
internal class InitWork constructor(
    val context: Context,
    val initWorkEvent: InitWorkEvent,
    val isTest: Boolean,
    val fusedLocationProviderClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context),
    val androidValleLinHelper: AndroidValleLinHelper? = null) {

    /**
     * Resets the run time that the init frequency enforcer keeps in shared preferences; it is
     * called only from handleLocationPermissionMissing.
     */
    private fun resetSharedPrefsForEnqueueInitWorker() {
        val initFrequencyEnforcer = InitializationUtils
            .provideInitFrequencyEnforcer(context)
        initFrequencyEnforcer.resetTimeOfRunInSharedPrefs()
    }

    /**
     * Initializes on [InitWorkEvent.INIT] and shuts down on [InitWorkEvent.SHUTDOWN].
     */
    fun doWork() {
        XLog.Forest.d("InitWork.onHandleWork provideWorkTypeString = ${initWorkEvent}")
        // An injected helper is used when one is given; otherwise a new one is built with this
        // instance's isTest flag.
        val androidValleLinHelperOrDefault = androidValleLinHelper ?: AndroidValleLinHelper(context, isTest = isTest)

        when (initWorkEvent) {
            InitWorkEvent.INIT -> init(androidValleLinHelperOrDefault)
            InitWorkEvent.SHUTDOWN -> {
                // The status passed to the callback is not used here, so the shutdown outcome
                // surfaces only through the status helper calls inside WorkUtils.
                WorkUtils.shutdown(
                    context = context,
                    fusedLocationProviderClient = fusedLocationProviderClient,
                    callback = ShutdownCallback { status -> /* Not needed here. */}
                )
            }
            else -> { }
        }
    }

    fun handleLocationPermissionMissing() {
        AndroidValleLinStatusHelper.notifyLocationPermissionMissing()
        resetSharedPrefsForEnqueueInitWorker()
    }

    /**
     * Initializes the SDK if the location permission is granted and warns when no workers are scheduled.
     */
    fun init(androidValleLinHelper: AndroidValleLinHelper) {
        if (PermissionUtils.locationPermissionGranted(context)) {
            val listOfIterableOutcomes = androidValleLinHelper
                .initialize(initWorkEvent)

            // Null entries from initialize are skipped; each remaining operation goes to
            // getAndHandleSafely one at a time, in list order.
            for (operation in listOfIterableOutcomes.filterNotNull()) {
                WorkManagerUtils.getAndHandleSafely(operation)
            }
            // WorkUtils.shutdownForResult queries the same tag, so both places judge "scheduled
            // work" by the same set of work.
            val listenableFuture: ListenableFuture<MutableList<WorkInfo>> = WorkManager
                .getInstance()
                .getWorkInfosByTag("xworkInfoTag")

            (WorkManagerUtils.getFutureResultSafely(listenableFuture) as List<*>?).let {
                // A null result and an empty list are treated alike: a warning is logged and init
                // returns.
                if (it == null || it.isEmpty()) {
                    Log.w("AndroidValleLin", "It looks like there ar no scheduled workers?")
                    return
                }
            }

        } else { handleLocationPermissionMissing() }
    }

}
