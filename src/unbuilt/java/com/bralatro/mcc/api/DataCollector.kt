/*
 * Tracks call, service and serving-cell state for one SIM and forwards changes to an attached
 * CallCollector and AlertCollector. The synchronized telephony callbacks post call, cell and
 * service work to a private HandlerThread, so that work runs one item at a time in arrival order.
 * Connectivity callbacks notify the alert collector directly. handleCallStateChange derives call
 * start and end times from the previous and new call state. handleCellChange compares the serving
 * cell with the last one seen and, on a change, notifies the call collector and queues a snapshot
 * event. Either collector may be null, in which case its notifications are skipped.
 */
package com.bralatro.mcc.api

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.telephony.ServiceState
import android.telephony.TelephonyManager

import com.bralatro.datacollectorlib.NetworkStateRepository
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.mcc.api.queue.EventQueue
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.types.DataSnapshotProvider
import com.bralatro.timesyncapi.SyncedClock

class DataCollector(
    val context: Context,
    val simIdentifier: SimIdentifier
) {
    /**
     * Synced-clock millis, where 0 means unset; see handleCallStateChange for which transitions
     * set or clear each value.
     */
    var callStartTime: Long = 0
    var callEndTime: Long = 0

    private var callCollector: CallCollector? = null
    private var alertCollector: AlertCollector? = null

    /**
     * Starts at -1, which matches none of IDLE, RINGING or OFFHOOK, so the first callback only
     * records the state and sets no times.
     */
    var callState: Int = -1
    /**
     * A reported state whose string equals this value, ignoring case, triggers no notification.
     */
    var serviceState: String = "in_service"

    /**
     * Stays null if the HandlerThread could not be started, and then all posted work is skipped.
     */
    private var handler: Handler? = null

    /**
     * Last serving cell id and codes, -1 when unknown; a change is reported only when any of the
     * four differs.
     */
    var lastCellId: Long = -1
    var lastPrimaryCode: Int = -1
    var lastSecondaryCode: Int = -1
    var lastTertiaryCode: Int = -1

    init {
        try {
            // Each DataCollector starts its own thread, and its looper runs the posted work
            // serially.
            val hThread = HandlerThread("HandlerThread")
            hThread.start()
            handler = Handler(hThread.looper)
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }

        BralatroTools.log(TAG, "Starting data collector ...")
    }

    /**
     * Used inside with(dataCollector) in the companion, because this extension is a private member
     * of the instance.
     */
    private fun Int?.valueOrDefault(defaultVal: Int): Int {
        return this ?: defaultVal
    }

    @Synchronized
    fun callBackNetworkConnectivityChanged() {
        try {
            // Notify the alert collector of the new connectivity status.
            alertCollector?.networkConnectionStateChanged(context)
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }
    }

    @Synchronized
    fun callbackCallStateChanged(newState: Int) {
        try {
            // The try guards only the post itself; handleCallStateChange runs later on the handler
            // thread.
            handler?.post {
                handleCallStateChange(newState, this)
            }
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }
    }

    @Suppress("DEPRECATION")
    @SuppressLint("MissingPermission", "NewApi")
    @Synchronized
    fun callbackCellLocationChanged() {
        try {
            val simMccMnc = BralatroTools.getSimMccMnc(context, simIdentifier).toString()
            // Nothing is posted unless this SIM's MCC-MNC has call events or cell changes enabled;
            // handleCellChange then checks each setting again for its own action.
            if (
                MccServiceSettings.getCollectCallEvents(context, simMccMnc) ||
                MccServiceSettings.getCollectCellChanges(context, simMccMnc)
            ) {
                handler?.post { handleCellChange(this, simMccMnc) }
            }
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }
    }

    @Synchronized
    fun callbackDataConnectionStateChanged(state: Int, networkType: Int) {
        try {
            // The state and network type are only logged; the alert collector re-reads
            // connectivity itself from the context.
            alertCollector?.networkConnectionStateChanged(context)
            BralatroTools.log(
                TAG,
                "onDataConnectionStateChanged: " + DataCollectorStrings.getDataConnectionStateString(
                    state
                ) + " networkType:" + DataCollectorStrings.getNetworkTypeString(networkType)
            )
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }
    }

    @Synchronized
    fun callbackServiceStateChanged(serviceState: ServiceState) {
        try {
            handler?.post {
                val state = serviceState.state
                // ServiceState values 0 to 3 are IN_SERVICE, OUT_OF_SERVICE, EMERGENCY_ONLY and
                // POWER_OFF, and any other value is ignored.
                if (state >= 0 && state < 4) {
                    val newState = DataCollectorStrings.getServiceStateString(serviceState.state)

                    // If the service state has changed ...
                    if (!newState.equals(this.serviceState, ignoreCase = true)) {
                        BralatroTools.log(
                            TAG,
                            "service state changed: new $newState old: ${this.serviceState}"
                        )
                        // Updated before the collectors are notified, so anything reading
                        // serviceState during those calls sees the new value.
                        this.serviceState = newState

                        alertCollector?.serviceStateChanged(context, newState)
                        callCollector?.serviceStateChanged()
                    }
                }
            }
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }
    }

    /**
     * Runs the same settings check and posted cell handling as a cell-location callback.
     */
    fun refreshCellLocation() {
        callbackCellLocationChanged()
    }

    fun setAlertCollector(ac: AlertCollector?) {
        alertCollector = ac
    }

    fun setCallCollector(cc: CallCollector?) {
        callCollector = cc
    }

    companion object {
        private const val TAG: String = "DataCollector"
        var deviceHasSamsungSignalStrengthBug: Boolean = false

        /**
         * Example transitions: IDLE to OFFHOOK sets the start time and marks the call outgoing;
         * RINGING to OFFHOOK sets the start only; OFFHOOK to IDLE sets the end; IDLE to RINGING
         * clears both times and marks the call incoming. Any other pair, such as RINGING to IDLE,
         * only records the state.
         */
        fun handleCallStateChange(state: Int, dataCollector: DataCollector) {
            val timeNow = SyncedClock.currentTimeMillis()

            if (state == TelephonyManager.CALL_STATE_OFFHOOK
                && dataCollector.callState == TelephonyManager.CALL_STATE_IDLE
            ) {
                // Call starting
                dataCollector.callStartTime = timeNow
                dataCollector.callEndTime = 0
                dataCollector.callCollector?.setIsCurrentCallOutgoing(true)
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK
                && dataCollector.callState == TelephonyManager.CALL_STATE_RINGING
            ) {
                // Call starting
                dataCollector.callStartTime = timeNow
                dataCollector.callEndTime = 0
            } else if (state == TelephonyManager.CALL_STATE_IDLE
                && dataCollector.callState == TelephonyManager.CALL_STATE_OFFHOOK
            ) {
                // Call ending
                if (dataCollector.callEndTime == 0L && dataCollector.callStartTime > 0) {
                    // Skipped when no start was recorded, e.g. when the first callback seen was
                    // already OFFHOOK, so that call gets no end time.
                    dataCollector.callEndTime = timeNow
                }
            } else if (state == TelephonyManager.CALL_STATE_RINGING
                && dataCollector.callState == TelephonyManager.CALL_STATE_IDLE
            ) {
                // Incoming call - reset
                dataCollector.callEndTime = 0
                dataCollector.callStartTime = 0
                dataCollector.callCollector?.setIsCurrentCallOutgoing(false)
            }

            // Stored after the branches, since each branch compares against the previous state.
            dataCollector.callState = state
            BralatroTools.log(
                TAG,
                "onCallStateChanged: " + DataCollectorStrings.getCallStateString(
                    state
                )
            )

            // Called after the times are updated, so the collector sees this transition's start
            // and end values.
            dataCollector.callCollector?.callStateChanged(state)
        }

        /**
         * With no serving cell the method returns early, and the last cell values are left
         * unchanged.
         */
        fun handleCellChange(dataCollector: DataCollector, simMccMnc: String) {
            // There has been a cell change, prepare and save the event
            val cellInfo = NetworkStateRepository.getSimNetworkState(dataCollector.context, dataCollector.simIdentifier)
                .servingCell ?: return

            // Get cell ID
            var cellId : Long = -1
            if (cellInfo.cellId != null) {
                cellId = cellInfo.cellId!!
            }

            // Get codes
            val primaryCode: Int = with(dataCollector) {
                cellInfo.primaryCode.valueOrDefault(-1)
            }
            val secondaryCode: Int = with(dataCollector) {
                cellInfo.secondaryCode.valueOrDefault(-1)
            }
            val tertiaryCode: Int = with(dataCollector) {
                cellInfo.tertiaryCode.valueOrDefault(-1)
            }

            // Example: a move from cell 100 to 101 with equal codes differs in cellId, so all four
            // values are replaced and the events below fire; a repeat report of the same cell does
            // nothing.
            if (cellId != dataCollector.lastCellId
                || primaryCode != dataCollector.lastPrimaryCode
                || secondaryCode != dataCollector.lastSecondaryCode
                || tertiaryCode != dataCollector.lastTertiaryCode
            ) {
                dataCollector.lastCellId = cellId
                dataCollector.lastPrimaryCode = primaryCode
                dataCollector.lastSecondaryCode = secondaryCode
                dataCollector.lastTertiaryCode = tertiaryCode
                // Gated only by the call-event setting, independent of the cell-change setting
                // below.
                if (MccServiceSettings.getCollectCallEvents(dataCollector.context, simMccMnc)) {
                    dataCollector.callCollector?.cellChanged()
                }

                try {
                    if (MccServiceSettings.getCollectCellChanges(dataCollector.context, simMccMnc)) {
                        val snapshot = DataSnapshotProvider.getInstance(dataCollector.context).getSnapshot(dataCollector.simIdentifier)

                        if (null != snapshot) {
                            snapshot.setEventType(9, 23)
                            val queue: EventQueue = EventQueue.getInstance(dataCollector.context)
                            queue.add(dataCollector.context, snapshot, dataCollector.simIdentifier)
                            // The queue is saved after each added snapshot. A failure here is
                            // swallowed, and because the last cell values are already updated, the
                            // same cell does not trigger the event again.
                            queue.saveQueue(dataCollector.context)
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
}
