/*
 * Keeps a random per-install instance identifier in preferences, replaces it once it is older than
 * 180 days, and registers each new identifier with the backend in the background. getInstanceId
 * returns the current identifier at once and, when it differs from the last registered one,
 * launches a coroutine; the mutex then makes these registration checks run one at a time. A
 * registration is only recorded if the identifier is still current when the server answers, so a
 * renewal during the request leaves the new identifier unregistered.
 */
package sdk.network

import android.util.Log
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import sdk.data.DeviceRegistration
import sdk.data.enums.MeasurementType
import sdk.network.data.remote.network.HiveApi

class IdentityManager(
    private val prefs: NetworkPrefs,
    systemInfoCollector: SystemInfoCollector,
    private val dbHelper: CrowdDatabaseHelper,
    usageCollector: DeviceStateReader,
    private val trueTimeCollector: TrueTimeCollector,
)  {
    /**
     * SupervisorJob keeps one failed registration coroutine from cancelling the scope and any
     * later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val mutex = Mutex()

    companion object {
        @Volatile
        var instance: IdentityManager? = null

    }

    /**
     * Re-checks under the mutex and skips if the identifier has since been replaced or another
     * coroutine already registered it, which drops duplicate attempts from back-to-back
     * getInstanceId calls.
     */
    private suspend fun registerIfChanged(instanceId: String) {
        mutex.withLock {
            val currentId = prefs.getInstanceId()
            val registeredId = prefs.getRegisteredInstanceId()
            if (currentId == instanceId && registeredId != instanceId) {
                registerDevice(instanceId)
            }
        }
    }

    private suspend fun registerDevice(instanceId: String) {
        try {
            val generalInfo = SystemInfoCollector.getSystemInfo().generalInfo
            val registration = DeviceRegistration(
                standbyBucket = DeviceStateReader.getStandbyBucket(),
                timeInfo = trueTimeCollector.collect(),
                instanceId = instanceId,
                requestedPermissions = PermissionsReader.getRequestedPermissions(),
                packageName = generalInfo.appPackageName,
                isActive = DeviceStateReader.isInteractive(),
                generalInfo = generalInfo
            )
            val result = HiveApi.registerDevice(registration)
            if (result.isSuccess) {
                // Prevent race: only update if still the latest instanceId
                if (prefs.getInstanceId() != instanceId) {
                    return
                }
                dbHelper.saveMeasurement(MeasurementType.REGISTRATION, registration)
                // Storing the registered id stops getInstanceId from launching more attempts for
                // this identifier.
                prefs.setRegisteredInstanceId(instanceId)
                prefs.setRegistrationStatus(true)
            } else {
                // Failures are only logged; the next getInstanceId call tries again because the
                // registered id is still unset.
                Log.e(tag, "Failed to register device: ${result.exceptionOrNull()?.message}")
            }
        } catch (e: Exception) {
            Log.e(tag, "Error during device registration for instanceId: $instanceId", e)
        }
    }

    /**
     * Synchronized so that two threads cannot both find the id expired and generate two different
     * ones.
     */
    @Synchronized
    fun getInstanceId(): String {
        val now = System.currentTimeMillis()
        val instanceId = getOrRenewInstanceId(now)
        val registeredId = prefs.getRegisteredInstanceId()

        if (registeredId != instanceId) {
            scope.launch {
                registerIfChanged(instanceId)
            }
        }
        return instanceId
    }


    private fun generateInstanceId(now: Long): String {
        val newId = UUID.randomUUID().toString()
        prefs.setInstanceIdValue(newId)
        prefs.setInstanceIdTimestamp(now)
        // Clearing the registered id makes the next getInstanceId call schedule registration of
        // the new id.
        prefs.setRegisteredInstanceId(null)
        prefs.setRegistrationStatus(false)
        return newId
    }

    private val tag = "IdentityManager"

    private fun getOrRenewInstanceId(now: Long): String {
        val existing = prefs.getInstanceId() ?: return generateInstanceId(now)
        val lastFetch = prefs.getInstanceIdTimestamp()
        // 180 days is 15,552,000,000 ms; the Long literal keeps the product from overflowing Int.
        return if (now - lastFetch > 180L * 24 * 60 * 60 * 1000) {
            generateInstanceId(now)
        } else existing
    }

}
