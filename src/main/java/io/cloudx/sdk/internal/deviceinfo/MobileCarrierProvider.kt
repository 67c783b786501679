/*
 * Reads the network operator name and SIM operator code from the telephony service once, keeps the
 * result in memory and writes both values to the device store for later runs. A context-keyed
 * singleton hands out the shared provider. warmUp runs the resolution on an IO scope, while
 * persistedOrNull reads only what an earlier resolution stored.
 */
package io.cloudx.sdk.internal.deviceinfo

import android.content.Context
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.state.DeviceIdStore
import io.cloudx.sdk.internal.util.ContextSingleton
import io.cloudx.sdk.internal.util.ThreadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reads & exposes mobile carrier info (MCC-MNC network code and carrier name).
 * These values are obtained from TelephonyManager and persisted in [DeviceIdStore].
 *
 * Use [instance] to get the shared instance for a given Context.
 */
internal class MobileCarrierProvider(
    private val context: Context,
    private val store: DeviceIdStore = DeviceIdStore.instance(context),
    private val scope: CoroutineScope = ThreadUtils.createIOScope("MobileCarrierProvider"),
) {

    companion object {
        private val singleton = ContextSingleton { MobileCarrierProvider(it) }

        fun instance(context: Context): MobileCarrierProvider = singleton.get(context)

        private const val KEY_MOBILE_CARRIER = "mobile_carrier"
        private const val KEY_MCCMNC = "mccmnc"
    }

    private val logger = CXLogger.forComponent("MobileCarrierProvider")

    @Volatile
    private var resolved: MobileCarrierData? = null

    private val lock = Any()

    fun persistedOrNull(): MobileCarrierData? {
        // Only the carrier key decides presence; a missing MCC-MNC value comes back as an empty
        // string.
        if (!store.contains(KEY_MOBILE_CARRIER)) return null
        val carrier = store.getString(KEY_MOBILE_CARRIER) ?: ""
        val mccmnc = store.getString(KEY_MCCMNC) ?: ""
        return MobileCarrierData(carrier, mccmnc)
    }

    fun resolveAndPersist(): MobileCarrierData {
        // The lock makes concurrent callers, such as warmUp and a direct call, query and persist
        // once; later calls return the cached result.
        synchronized(lock) {
            return resolved ?: run {
                val telephonyManager =
                    try {
                        ContextCompat.getSystemService(context, TelephonyManager::class.java)
                    } catch (e: Exception) {
                        logger.w("Failed to get TelephonyManager", e)
                        null
                    }

                // Carrier name from TelephonyManager
                val carrierName = telephonyManager?.networkOperatorName ?: ""

                // Get MCC and MNC directly from TelephonyManager
                val mccmnc = telephonyManager?.let {
                    val simOperator = it.simOperator
                    // For example, "310260" splits into "310" and "260", giving "310-260"; a null
                    // or shorter code gives "".
                    if (simOperator != null && simOperator.length >= 5) {
                        // Format as "MCC-MNC" (standard format)
                        val mcc = simOperator.substring(0, 3)
                        val mnc = simOperator.substring(3)
                        "$mcc-$mnc"
                    } else {
                        ""
                    }
                } ?: ""

                // Both keys are written before resolved is set, so persistedOrNull can already see
                // them.
                store.putString(KEY_MOBILE_CARRIER, carrierName)
                store.putString(KEY_MCCMNC, mccmnc)

                return MobileCarrierData(carrierName, mccmnc).also {
                    resolved = it
                }
            }
        }
    }

    fun warmUp() {
        // Fire-and-forget: the result is observable only through later calls.
        scope.launch {
            resolveAndPersist()
        }
    }
}
