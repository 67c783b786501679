/*
 * Tracks the cellular state of the device's default data subscription and holds it as one
 * immutable SimCard value, which is replaced by a modified copy on every update. getInstance must
 * run first, because it binds the context, the system services, the connectivity collector and the
 * starting SimCard. collect then checks permissions and installs a subscription-change listener
 * and, on API 31+, an app-op watcher; both of these re-run updateListeners. updateListeners swaps
 * the active TelephonyCallback or PhoneStateListener. The PhoneStateListener's events feed the
 * update* helpers, which usually stamp an elapsed-realtime marker. getMobileSnapshot refreshes a
 * few fields on demand and reports how long ago that marker was set.
 */
package sdk.network.repository.collectors.mobile

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.telephony.CellInfo
import android.telephony.CellSignalStrengthCdma
import android.telephony.CellSignalStrengthGsm
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthNr
import android.telephony.CellSignalStrengthTdscdma
import android.telephony.CellSignalStrengthWcdma
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.SubscriptionManager
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import sdk.data.enums.mobile.DuplexMode
import sdk.data.enums.mobile.NetworkType
import sdk.data.enums.mobile.ServiceStatus
import sdk.data.model.mobile.CellInformation
import sdk.data.model.mobile.MobileDataState
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.mobile.SimCard
import sdk.data.model.mobile.SimState
import sdk.network.CollectResult
import sdk.network.MainThreadExecutors
import sdk.network.MobileDataObserver
import sdk.network.MobileTelephonyCallback
import sdk.network.NoPermissionTelephonyCallback
import sdk.network.ServiceController
import sdk.network.buildCellInfos
import sdk.network.repository.collectors.connectivity.ConnectivityCollector
import sdk.network.toNullableInt

object MobileCollector : ServiceController() {

    /**
     * Guards collect and onStop. A repeated collect returns early, and a repeated onStop becomes a
     * no-op through getAndSet.
     */
    private val isStarted = AtomicBoolean(false)

    /**
     * getInstance uses whether this property is initialized to run its setup only once. Any method
     * that reads it before getInstance throws UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context

    /**
     * Holds the current state. It is never mutated in place; every update assigns a copy, so a
     * reference taken earlier keeps its old values.
     */
    lateinit var simCard: SimCard

    private lateinit var telephonyManager: TelephonyManager

    /**
     * Non-null only between a collect on API 31+ and the next onStop, which stops the watcher and
     * clears the field.
     */
    private var phoneStatePermWatcher: AppOpsManager.OnOpChangedListener? = null

    private lateinit var connectivityCollector: ConnectivityCollector

    /**
     * Set by updateSimCardServiceMetadata. getMobileSnapshot reuses it to recompute the SIM state,
     * and readNonTerrestrialActive reads it, without querying telephony again.
     */
    private var lastServiceState: ServiceState? = null

    /**
     * Read by getCurrentNetworkType to refine a plain LTE reading with the latest display
     * override.
     */
    private var lastDisplayInfo: TelephonyDisplayInfo? = null

    /**
     * Elapsed-realtime milliseconds of the last state update. -1 means no update yet, and
     * getMobileSnapshot then reports Long.MAX_VALUE.
     */
    private var lastUpdateElapsedRealtimeMs: Long = -1L


    /**
     * Typed Any so that one field can hold either a TelephonyCallback (API 31+) or a
     * PhoneStateListener; unregisterListener picks the removal call by checking the runtime type.
     */
    @JvmField
    var activeListeners: Any? = null


    // ────────────────────────────────────────────────────────────────────────────────────────
    //  SIM INTERFACE
    // ────────────────────────────────────────────────────────────────────────────────────────

    lateinit var subscriptionManager: SubscriptionManager

    /**
     * Created and registered on the main thread in collect, and removed in onStop.
     */
    lateinit var subscriptionListener: SubscriptionManager.OnSubscriptionsChangedListener

    /**
     * Read once, when the object is initialized. registerListener always binds to this id, while
     * getMobileSnapshot reads the current default again on each call.
     */
    private val defaultSubId: Int = SubscriptionManager.getDefaultDataSubscriptionId()

    /**
     * Executor on which TelephonyCallback events are delivered; getInstance assigns it.
     */
    lateinit var mainExecutor: Executor


    // ────────────────────────────────────────────────────────────────────────────────────────
    //  STARTUP / SHUTDOWN
    // ────────────────────────────────────────────────────────────────────────────────────────

    override suspend fun collect(): CollectResult {
        // A second collect does not register a second set of listeners.
        if (isStarted.get()) return CollectResult.STARTED

        // Nothing is registered and isStarted stays false, so a later collect retries once
        // permissions are granted.
        if (!hasPermissions()) return CollectResult.MISSING_PERMISSIONS

        // Subscription change listeners need a Looper, so they are registered on the main thread.
        withContext(Dispatchers.Main) {
            subscriptionListener = object : SubscriptionManager.OnSubscriptionsChangedListener() {
                override fun onSubscriptionsChanged() {
                    updateListeners()
                }
            }
            // Each subscription change tears down and rebuilds the telephony listener for the
            // subscription.
            subscriptionManager.addOnSubscriptionsChangedListener(subscriptionListener)
        }

        // Registers the initial listener immediately instead of waiting for a first
        // subscription-change event.
        updateListeners()

        // On API 31+, toggling READ_PHONE_STATE for this package rebuilds the listener, so
        // registerListener can switch between the two callback classes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val appOps = appContext.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val listener = AppOpsManager.OnOpChangedListener { _, _ ->
                updateListeners()
            }
            appOps.startWatchingMode(
                AppOpsManager.OPSTR_READ_PHONE_STATE,
                appContext.packageName,
                listener
            )
            phoneStatePermWatcher = listener
        }

        // Set only after every registration above has completed.
        isStarted.set(true)
        return CollectResult.STARTED
    }

    override suspend fun onStop() {
        // getAndSet(false) both tests and clears the flag, so only the first of several onStop
        // calls does the teardown.
        if (!isStarted.getAndSet(false)) return

        // This property is lateinit and is assigned only inside collect; isStarted being true
        // means collect got past that point.
        subscriptionManager.removeOnSubscriptionsChangedListener(subscriptionListener)

        phoneStatePermWatcher?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val appOps = appContext.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                // Stops the same listener instance that collect started.
                appOps.stopWatchingMode(it)
            }
            phoneStatePermWatcher = null
        }

        // Reset to a freshly initialized SIM.
        simCard = getInitializedSimCard(telephonyManager)
    }

    /**
     * Runs onStop, then collect. The CollectResult from collect is discarded, and the expression's
     * value is onStop's result.
     */
    override suspend fun reset() = onStop().also { collect() }

    fun resetLastUpdateTime() {
        // Uses the monotonic clock, which counts deep sleep and is unaffected by wall-clock
        // changes, so elapsed-time differences stay non-negative under normal use.
        lastUpdateElapsedRealtimeMs = SystemClock.elapsedRealtime()
    }

    // ────────────────────────────────────────────────────────────────────────────────────────
    //  FIELD UPDATE HELPERS
    // ────────────────────────────────────────────────────────────────────────────────────────

    fun updateSimCardCells(cellInfoList: List<CellInfo>?) {
        // A null cell list becomes an empty list, so the registered cells are cleared rather than
        // left stale.
        simCard = simCard.copy(
            registeredCells = buildCellInfos(
                simCard,
                cellInfoList ?: emptyList()
            )
        )
        resetLastUpdateTime()
    }

    /**
     * Refreshes the cells from allCellInfo first, then on API 29+ merges per-technology strengths
     * into them. Below API 29, only the cell refresh happens.
     */
    fun updateSignal(signalStrength: SignalStrength) {

        updateSimCardCells(telephonyManager.allCellInfo)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            val registeredCells = simCard.registeredCells


            // Each cell is matched by its type string to the first strength of the same
            // technology. For example, a cell of type "NR_NSA" or "NR" takes the first
            // CellSignalStrengthNr. If two strengths share a technology, the first one is applied
            // to every cell of that type.
            val updatedRegisteredCells: List<CellInformation> = registeredCells.map { cell ->
                val updatedCell = cell.let { sim ->
                    // Find the signal strength matching the cell's technology
                    val signal = signalStrength.cellSignalStrengths.firstOrNull { s ->
                        when (sim.type) {
                            "NR_NSA", "NR" -> s is CellSignalStrengthNr
                            "GSM" -> s is CellSignalStrengthGsm
                            "LTE" -> s is CellSignalStrengthLte
                            "CDMA" -> s is CellSignalStrengthCdma
                            "WCDMA" -> s is CellSignalStrengthWcdma
                            "TD-SCDMA" -> s is CellSignalStrengthTdscdma
                            else -> false
                        }
                    }

                    // NR and LTE copy their detailed metrics; every other technology copies only
                    // the dBm level. When no strength matches, let yields null and the elvis keeps
                    // the cell unchanged.
                    signal?.let {
                        when (it) {
                            is CellSignalStrengthNr -> sim.copy(
                                    level = it.dbm.toNullableInt(),
                                    ssRsrp = it.ssRsrp.toNullableInt(),
                                    ssRsrq = it.ssRsrq.toNullableInt(),
                                    ssSinr = it.ssSinr.toNullableInt()
                                )
                            is CellSignalStrengthLte -> sim.copy(
                                    level = it.dbm.toNullableInt(),
                                    rsrp = it.rsrp.toNullableInt(),
                                    rsrq = it.rsrq.toNullableInt(),
                                    rssi = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) it.rssi.toNullableInt() else null,
                                    rssnr = it.rssnr.toNullableInt(),
                                    cqi = it.cqi.toNullableInt()
                                )
                            else -> sim.copy(level = it.dbm.toNullableInt())
                        }
                    }
                } ?: cell

                updatedCell
            }

            // Replaces the list that updateSimCardCells just stored, then stamps the update time
            // again.
            simCard = simCard.copy(registeredCells = updatedRegisteredCells)
            resetLastUpdateTime()
        }
    }


    /**
     * Handles a ServiceState event by refreshing the SIM state, the operator and radio details,
     * and the cells.
     */
    fun updateSimCardServiceMetadata(serviceState: ServiceState) {


        // Stored before determineSimState runs, so later snapshots can recompute the SIM state
        // from this same value.
        lastServiceState = serviceState
        simCard = simCard.copy(
            simState = determineSimState(serviceState)
        )

        // Below API 28, the duplex mode and the bandwidths fall back to UNKNOWN and an empty list.
        val duplexMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DuplexMode.fromInt(serviceState.duplexMode)
        } else {
            DuplexMode.UNKNOWN
        }

        val operatorName = serviceState.operatorAlphaLong
        val ssBandwidthsKHz: List<Int> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Converts the platform's IntArray of kHz values into a List.
                serviceState.cellBandwidths.toList()   // List<Int> in kHz
            } else {
                emptyList()
            }

        try {
            telephonyManager.networkOperator
        } catch (_: Exception) {
        }

        // hasServiceMetadata is set to true because this copy is built from a real ServiceState.
        simCard = simCard.copy(
            operatorName = operatorName,
            hasServiceMetadata = true,
            serviceStatus = ServiceStatus.fromInt(serviceState.state),
            isNetworkRoaming = serviceState.roaming,
            duplexMode = duplexMode,
            cellBandwidths = ssBandwidthsKHz
        )

        // Update cell info
        val cellInfoList = try {
            // allCellInfo can throw, for example a SecurityException when location permission is
            // missing.
            telephonyManager.allCellInfo
        } catch (_: Exception) {
            null
        }

        // A failed read leaves the existing cells in place and only stamps the time. By contrast,
        // updateSimCardCells(null) would clear them.
        if (cellInfoList != null) {
            updateSimCardCells(cellInfoList)
        } else {
            resetLastUpdateTime()
        }
    }


    /**
     * Applies the display-level network type override, and stores the display info for
     * getCurrentNetworkType.
     */
    fun updateSimCardDisplayInfo(telephonyDisplayInfo: TelephonyDisplayInfo) {

        lastDisplayInfo = telephonyDisplayInfo
        // Before API 30, the override is forced to NONE.
        val overrideNetworkType =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                telephonyDisplayInfo.overrideNetworkType
            } else {
                TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE
            }

        val networkType = NetworkType.fromOverrideNetworkType(overrideNetworkType)

        // If the mapping yields UNKNOWN, nothing changes, including the update timestamp.
        if (networkType != NetworkType.UNKNOWN) {
            simCard = simCard.copy(
                networkType = networkType,
                hasServiceMetadata = true
            )
            resetLastUpdateTime()
        }
    }

    /**
     * The network type comes from getCurrentNetworkType, so the display override is applied.
     * dataState is read fresh from telephonyManager. If either read throws, simCard and the
     * timestamp stay as they were.
     */
    fun updateSimCardNetworkType(networkType: Int, state: Int) {
        try {
            val mappedNetworkType = getCurrentNetworkType()
            simCard = simCard.copy(
                networkType        = mappedNetworkType,
                hasServiceMetadata = true,
                dataState          = MobileDataState.fromInt(telephonyManager.dataState)

            )
            resetLastUpdateTime()
        } catch (e: Exception) {
        }
    }


    /**
     * Unregisters before registering, so the previous listener is removed before a new one is
     * attached. This runs from collect, on subscription changes and on app-op changes.
     */
    fun updateListeners() {
        unregisterListener()
        registerListener(telephonyManager)
    }

    // True when the host has granted the runtime permissions that let us
    // populate SIM metadata + register telephony callbacks.
    private fun hasPermissions(): Boolean {
        // From API 33, READ_BASIC_PHONE_STATE is accepted in place of READ_PHONE_STATE. Fine
        // location is required on every API level.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            appContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED &&
                    appContext.checkSelfPermission(android.Manifest.permission.READ_BASIC_PHONE_STATE) ==
                    android.content.pm.PackageManager.PERMISSION_GRANTED
        } else {
            @Suppress("DEPRECATION")
            appContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED &&
                    appContext.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) ==
                    android.content.pm.PackageManager.PERMISSION_GRANTED
        }
    }


    // ────────────────────────────────────────────────────────────────────────────────────────
    //  LISTENER MANAGEMENT
    // ────────────────────────────────────────────────────────────────────────────────────────

    private fun registerListener(telephonyManager: TelephonyManager) {
        // Scoped to defaultSubId, which was captured when the object was initialized.
        val subTM = telephonyManager.createForSubscriptionId(defaultSubId)
        // If the read throws a SecurityException, the value becomes null and updateSimCardCells
        // then clears the cells.
        val cellInfo = try {
            subTM.allCellInfo
        } catch (_: SecurityException) {
            null
        }
        updateSimCardCells(cellInfo)

        // Registers a content observer on the "mobile_data" global setting.
        mobileDataOnObserver(appContext)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            // Only READ_PHONE_STATE selects MobileTelephonyCallback. On API 33+, hasPermissions
            // can pass with only READ_BASIC_PHONE_STATE granted, and NoPermissionTelephonyCallback
            // is chosen in that case.
            val cb: TelephonyCallback =
                if (appContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED
                ) MobileTelephonyCallback() else NoPermissionTelephonyCallback()

            // Callbacks are dispatched on the main-thread executor that getInstance assigned.
            subTM.registerTelephonyCallback(mainExecutor, cb)
            // Kept so that unregisterListener can remove this exact instance.
            activeListeners = cb
        } else {
            // PhoneStateListener needs a Looper, so it is created on the main thread.
            getScope().launch(Dispatchers.Main) {
                @Suppress("DEPRECATION")
                val listener = object : PhoneStateListener() {
                    override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
                        updateSignal(signalStrength)
                    }

                    override fun onServiceStateChanged(serviceState: ServiceState) {
                        updateSimCardServiceMetadata(serviceState)
                    }

                    override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
                        updateSimCardNetworkType(networkType, state)
                    }

                    override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>?) {
                        updateSimCardCells(cellInfo)
                    }
                }
                // The four LISTEN flags match the four overridden callbacks, each of which
                // forwards to its update helper.
                @Suppress("DEPRECATION")
                subTM.listen(
                    listener,
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTHS or
                        PhoneStateListener.LISTEN_SERVICE_STATE or
                        PhoneStateListener.LISTEN_DATA_CONNECTION_STATE or
                        PhoneStateListener.LISTEN_CELL_INFO
                )
                // Assigned inside the coroutine on the main thread, after registerListener has
                // already returned.
                activeListeners = listener
            }
        }

    }

    private fun unregisterListener() {
        // A TelephonyCallback is removed only on API 31+. A PhoneStateListener is silenced with
        // LISTEN_NONE. When activeListeners is null, neither branch runs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && activeListeners is TelephonyCallback) {
            telephonyManager.unregisterTelephonyCallback(activeListeners as TelephonyCallback)
        } else if (activeListeners is PhoneStateListener) {
            @Suppress("DEPRECATION")
            telephonyManager.listen(activeListeners as PhoneStateListener, PhoneStateListener.LISTEN_NONE)
        }
    }

    // Whether the last service state uses a non-terrestrial network; null before API 35.
    private fun readNonTerrestrialActive(): Boolean? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return null
        return try {
            // Returns null when no ServiceState has arrived yet. Any Throwable from the call also
            // becomes null.
            lastServiceState?.isUsingNonTerrestrialNetwork
        } catch (_: Throwable) {
            null
        }
    }

    // Re-reads the data roaming setting for the given subscription and clears it
    // when there is none. No-op on API < 29.
    private fun refreshDataRoamingEnabled(subId: Int?) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        // A null subscription id clears the roaming flag instead of keeping a value from another
        // subscription.
        val sub = subId ?: run {
            simCard = simCard.copy(isDataRoamingEnabled = null)
            return
        }
        val value = try {
            // Reads through a TelephonyManager scoped to that id; if the read throws, the flag is
            // stored as null.
            telephonyManager.createForSubscriptionId(sub).isDataRoamingEnabled
        } catch (_: Exception) {
            null
        }
        simCard = simCard.copy(isDataRoamingEnabled = value)
    }

    // ────────────────────────────────────────────────────────────────────────────────────────
    //  SIM METADATA COLLECTION
    // ────────────────────────────────────────────────────────────────────────────────────────

    private fun determineSimState(currentServiceState: ServiceState?): SimState {


        // Priority order is: SIM absent first, then airplane mode, then the service state. For
        // example, a present SIM with airplane mode on gives PRESENT_AIRPLANE_MODE_ON even if the
        // service state reports POWER_OFF.
        val newSimState = try {
            telephonyManager.simState
        } catch (_: SecurityException) {
            TelephonyManager.SIM_STATE_UNKNOWN
        }

        // A missing setting defaults to 0, which counts as airplane mode off.
        val isAirplaneModeOn = Settings.Global.getInt(
            appContext.contentResolver,
            Settings.Global.AIRPLANE_MODE_ON, 0
        ) != 0

        return when {

            newSimState == TelephonyManager.SIM_STATE_ABSENT -> {
                SimState.SIM_STATE_ABSENT
            }

            isAirplaneModeOn -> {
                SimState.SIM_STATE_PRESENT_AIRPLANE_MODE_ON
            }

            else -> {
                // A null service state, or one with an unlisted state value, maps to UNKNOWN.
                when (currentServiceState?.state) {
                    ServiceState.STATE_EMERGENCY_ONLY -> SimState.STATE_EMERGENCY_ONLY
                    ServiceState.STATE_IN_SERVICE -> SimState.STATE_IN_SERVICE
                    ServiceState.STATE_OUT_OF_SERVICE -> SimState.STATE_OUT_OF_SERVICE
                    ServiceState.STATE_POWER_OFF -> SimState.STATE_POWER_OFF
                    else -> SimState.UNKNOWN
                }
            }
        }
    }

    /**
     * Builds a SimCard from the SIM's operator data, with an empty cell list and UNKNOWN SIM
     * state; events and snapshots fill these in later.
     */
    private fun getInitializedSimCard(
        subTelephonyManager: TelephonyManager
    ): SimCard {

        val simOperator = subTelephonyManager.simOperator
        // The first three digits are the MCC and the rest are the MNC. For example, "00101" splits
        // into "001" and "01". Strings shorter than three characters give empty strings for both.
        val mcc = if (simOperator.length >= 3) simOperator.take(3) else ""
        val mnc = if (simOperator.length >= 3) simOperator.substring(3) else ""

        val isDataRoamingEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            subTelephonyManager.isDataRoamingEnabled
        } else null

        // A failed read is stored as null rather than false, so unknown stays distinct from
        // disabled.
        val dataEnabled = try {
            telephonyManager.isDataEnabled
        } catch (_: Exception) {
            null
        }

        // If the read throws, the data state falls back to UNKNOWN.
        val dataState = try {
            MobileDataState.fromInt(telephonyManager.dataState)
        } catch (_: Exception) {
            MobileDataState.UNKNOWN
        }

        // simState starts as UNKNOWN until a ServiceState or a snapshot computes it.
        return SimCard(
            1,
            simId = defaultSubId,
            operatorName = subTelephonyManager.simOperatorName,
            mcc = mcc,
            mnc = mnc,
            null,
            hasServiceMetadata = true,
            countryIso = subTelephonyManager.simCountryIso,
            isDataRoamingEnabled = isDataRoamingEnabled,
            networkType = getCurrentNetworkType(),
            registeredCells = emptyList(),
            isNetworkRoaming = subTelephonyManager.isNetworkRoaming,
            dataState = dataState,
            isDataConnectionEnabled = dataEnabled,
            simState = SimState.UNKNOWN
        )
    }

    /**
     * A non-LTE type is returned as read. For LTE, the latest display override replaces it when
     * that override maps to anything other than UNKNOWN. With no display info, or an UNKNOWN
     * mapping, the result stays LTE.
     */
    fun getCurrentNetworkType(): NetworkType {
        val networkType = try {
            // If dataNetworkType throws, the result is UNKNOWN, which skips the LTE refinement.
            NetworkType.fromInt(telephonyManager.dataNetworkType)
        } catch (_: Exception) {
            NetworkType.UNKNOWN
        }

        return if (networkType == NetworkType.LTE) {
            (lastDisplayInfo?.let {
                NetworkType.fromOverrideNetworkType(it.overrideNetworkType)
            } ?: NetworkType.UNKNOWN).takeIf {
                it != NetworkType.UNKNOWN
            } ?: networkType
        } else
            networkType
    }

    // Watch for system settings changes related to mobile data
    private fun mobileDataOnObserver(context: Context) {
        // Use the helper function to generate the Uri
        val uri = Settings.Global.getUriFor("mobile_data")

        // Create a Handler on the main thread
        val handler = Handler(Looper.getMainLooper())

        // Create and register the observer
        val mobileDataObserver =
            MobileDataObserver(context, handler)
        // notifyForDescendants is false, so only changes to this exact setting URI are reported.
        context.contentResolver.registerContentObserver(
            uri,
            false,
            mobileDataObserver
        )
    }


    /**
     * Refreshes the SIM state, roaming, data state and network type in simCard, then packages that
     * state with timing and connectivity details.
     */
    fun getMobileSnapshot(): MobileSnapshot {
        // Read fresh on each call. INVALID_SUBSCRIPTION_ID becomes null, which also clears
        // isDataRoamingEnabled in refreshDataRoamingEnabled.
        val currentDefaultSubId = SubscriptionManager.getDefaultDataSubscriptionId()
        val normalizedDefaultSubId =
            if (currentDefaultSubId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                null
            } else {
                currentDefaultSubId
            }

        // Reuses the last event's ServiceState; no new service-state query is made here.
        val refreshedServiceState = lastServiceState

        simCard = simCard.copy(
            simState = determineSimState(refreshedServiceState)
        )

        // Re-read isDataRoamingEnabled (API 29+).
        refreshDataRoamingEnabled(normalizedDefaultSubId)

        // Both reads share one try block, so if reading dataState throws, networkType is not
        // refreshed either.
        try {
            simCard = simCard.copy(
                dataState = MobileDataState.fromInt(telephonyManager.dataState)
            )

            simCard = simCard.copy(
                networkType = getCurrentNetworkType()
            )
        } catch (_: Exception) { }

        // Example: a stamp at 10,000 ms and a clock of 12,500 ms give 2,500. coerceAtLeast keeps
        // the result from going negative.
        val msSinceLastCellUpdate = if (lastUpdateElapsedRealtimeMs >= 0) {
            (SystemClock.elapsedRealtime() - lastUpdateElapsedRealtimeMs).coerceAtLeast(0L)
        } else Long.MAX_VALUE

        // Metered state comes from the ConnectivityCollector's mobile info.
        val isMetered = connectivityCollector.getCurrentConnectivityInfo().mobileInfo?.isMetered
        // Null below API 35 or before any ServiceState has been received.
        val nonTerrestrial = readNonTerrestrialActive()

        return MobileSnapshot(
            normalizedDefaultSubId,
            simCard,
            emptyList(),
            msSinceLastCellUpdate,
            isMetered,
            nonTerrestrial
        )
    }


    /**
     * Only the first call initializes the object. Later calls ignore their arguments and return
     * the same object. This must run before collect, which reads appContext and
     * subscriptionManager.
     */
    fun getInstance(
        appContext: Context,
        connectivityCollector: ConnectivityCollector
    ): MobileCollector {
        if (!::appContext.isInitialized) {
            this.appContext = appContext
            this.subscriptionManager =
                appContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager

            this.telephonyManager =
                appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            this.connectivityCollector = connectivityCollector

            // Runs after telephonyManager is assigned, because getInitializedSimCard and
            // getCurrentNetworkType both read it.
            simCard = getInitializedSimCard(this.telephonyManager)
            mainExecutor = MainThreadExecutors.getMainExecutor(appContext)

        }
        return this
    }
}
