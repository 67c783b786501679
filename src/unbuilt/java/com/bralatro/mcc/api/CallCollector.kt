/*
 * Tracks one call at a time from telephony callbacks and turns it into an AlertEvent that is
 * handed to a CallCollectorListener once finished. callStateChanged detects off-hook and idle
 * transitions: off-hook starts an event through onCallStarted, and idle ends it through
 * handleDroppedCall. cellChanged may rebuild the pending start event when the network leaves LTE
 * shortly after the call began. serviceStateChanged labels the event when service is lost during
 * or soon after a call. Each classification writes a modem error code into both the start and end
 * data collections and sets endAlertSubtype, then registerCallAlert reports the finished event and
 * clears currentEvent.
 */
package com.bralatro.mcc.api

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.CellLocation
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation
import androidx.core.content.ContextCompat
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.tools.BralatroNetworkTools
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.types.AlertEvent
import com.bralatro.mcc.api.types.DataCollection
import com.bralatro.mcc.api.types.DataSnapshotProvider
import com.bralatro.timesyncapi.TimeSync

/**
 * Call collector handles call, cell and service state changes.
 * It attempts to classify call problems (drop, setup failure, problem call) and also skips
 * known device-specific quirks, then reports the call events to its listener.
 */

class CallCollector(
        private val context: Context, private val simIdentifier: SimIdentifier) {

    /**
     * The call being tracked. It is null between calls, set by onCallStarted or rebuilt by
     * cellChanged, and cleared by registerCallAlert once finished or by reset.
     */
    private var currentEvent: AlertEvent? = null
    /**
     * Last state seen by callStateChanged, compared with each new state so that only transitions
     * start or end a call; reset returns it to idle.
     */
    private var callState = 0
    /**
     * Created on the main looper the first time handleDroppedCall defers a report.
     */
    private var handler: Handler? = null

    /**
     * Start and end of the current call in TimeSync milliseconds; their difference becomes
     * dropped_call_duration. callEndTime is set back to 0 once a failure or drop label is applied.
     */
    private var callStartTime: Long = -1
    private var callEndTime: Long = -1
    /**
     * Set from outside through setIsCurrentCallOutgoing; only outgoing calls are checked for a
     * setup failure when the call ends.
     */
    private var outgoing = false
    /**
     * Hold the time of the most recent setup-failure, drop and problem-call classification
     * respectively; alertStartTime is copied from the event's start time when a call ends or loses
     * service.
     */
    private var volteFailureTime: Long = 0
    private var lastDropTime: Long = 0
    private var problemCallTime: Long = 0
    private var alertStartTime: Long = 0
    /**
     * Taken from is_wifi_calling_active at call start. While true, cellChanged and
     * serviceStateChanged leave the event alone and no error label is applied at call end.
     */
    private var wifiCalling = false

    // Listener
    private var listener: CallCollectorListener? = null

    /**
     * Replaces any previous listener. With null, finished events are still cleared by
     * registerCallAlert but not reported.
     */
    fun setListener(l: CallCollectorListener?) {
        listener = l
    }

    /**
     * call state listener.
     *
     * @param newState new call state.
     */
    @Synchronized
    fun callStateChanged(newState: Int) {
        // The time is read once and passed to whichever start or end handler runs.
        try {
            val startTime = TimeSync.currentTimeMillis()
            // Only a transition into OFFHOOK starts a call and only a transition into IDLE ends
            // it, so repeated identical states do nothing. Example: IDLE, RINGING, OFFHOOK, IDLE
            // gives one start at OFFHOOK and one end at the final IDLE.
            if (newState == TelephonyManager.CALL_STATE_OFFHOOK && callState != TelephonyManager.CALL_STATE_OFFHOOK) {
                BralatroTools.log(CallCollector::class.java.name, "Call started registered")
                onCallStarted(DataSnapshotProvider.getInstance(context).getSnapshot(simIdentifier), startTime)
            } else if (newState == TelephonyManager.CALL_STATE_IDLE && callState != TelephonyManager.CALL_STATE_IDLE) {
                BralatroTools.log(CallCollector::class.java.name, "Call ended registered")
                onCallEnded(DataSnapshotProvider.getInstance(context).getSnapshot(simIdentifier), startTime)
            }
            // Stored after the handlers so the checks above compare against the previous state; an
            // exception while taking a snapshot skips this update.
            callState = newState
        } catch (e: Exception) {
            BralatroTools.logException(CallCollector::class.java.name, e)
        }
    }

    /**
     * cell location listener.
     *
     * Detects a CSFB call setup: if the network leaves LTE within 15 seconds of a call started on LTE,
     * the call event is restarted from a new snapshot with the CSFB time recorded.
     */
    @Synchronized
    fun cellChanged() {
        try {
            // Nothing to do without an open event, or during Wi-Fi calling.
            if (currentEvent == null || currentEvent!!.hasFinished() || wifiCalling) {
                return
            }
            val currentTime = TimeSync.currentTimeMillis()
            val dc = currentEvent!!.startDataCollection
            val simCard = SimCard.getInstance(context, simIdentifier)
            // Proceeds only when the SIM's current network type is not LTE while the start
            // snapshot recorded an LTE cell.
            if (simCard != null && !BralatroNetworkTools.getNetworkTypeString(context, simCard, simIdentifier).equals("lte", ignoreCase = true)) {
                if (dc!!.getString("cell_location_type").equals("lte", ignoreCase = true)) {

                    // Is this call pending?
                    if (!currentEvent!!.startDataCollection!!.containsKey("call_csfb_time")) {
                        val csfbTime = currentTime - dc.timestamp!!
                        // Example: a start snapshot at 100000 and this callback at 108000 give
                        // csfbTime 8000, which is under 15000, so the event is rebuilt; at 116000
                        // the value is 16000 and nothing changes.
                        if (csfbTime < 15000) {
                            val originalTimeStamp = dc.timestamp!!
                            val dsp = DataSnapshotProvider.getInstance(context)
                            val csfbDc = dsp.getSnapshot(simIdentifier)
                            // If no new snapshot is available, the old event stays as it is.
                            csfbDc?.let {
                                // The rebuilt event is not announced again through
                                // callEventStarted. The original time_stamp is written back so it
                                // keeps the call's first start time, and call_csfb_time records
                                // the delay.
                                currentEvent = AlertEvent(12, csfbDc)
                                currentEvent!!.startDataCollection!!.putString("call_type", "call_start", false)
                                currentEvent!!.startDataCollection!!.putLong("call_csfb_time", csfbTime, false)
                                currentEvent!!.startDataCollection!!.putLong("time_stamp", originalTimeStamp, false)
                                BralatroTools.log(CallCollector::class.java.name, "CSFB Time = " + csfbTime + " originalStartTime=" + originalTimeStamp)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }
    }

    /**
     * Must be set before the call ends, because handleDroppedCall reads it; reset does not clear
     * it, so the value carries over to the next call unless it is set again.
     */
    @Synchronized
    fun setIsCurrentCallOutgoing(isOutgoing: Boolean) {
        outgoing = isOutgoing
    }

    /**
     * Called from callStateChanged with a fresh snapshot. A null snapshot throws at the !! below
     * and is only logged, so no event is created.
     */
    private fun onCallStarted(dc: DataCollection?, callStartTime: Long) {
        try {
            this.callStartTime = callStartTime

            // Treat wifi calling differently.
            wifiCalling = dc!!.getBoolean("is_wifi_calling_active")!!
            // Runs before any new event is made, so a finished event still held from an earlier
            // call is reported and cleared first.
            registerCallAlert()
            // An unfinished event that is still open is kept, and no new start is reported.
            if (currentEvent == null) {
                val locationType = dc.getString("cell_location_type")
                // Cell types that are null, empty, gsm or unknown overwrite network_type with
                // Unknown. The same rule is applied at call end and on loss of service.
                if (locationType == null || locationType.isEmpty() || locationType.equals("gsm", ignoreCase = true) || locationType.equals("unknown", ignoreCase = true)) {
                    dc.putString("network_type", "Unknown")
                }
                dc.putString("call_type", "call_start")
                if (wifiCalling) {
                    dc.putBoolean("is_wifi_call", true)
                } else {
                    dc.putBoolean("is_wifi_call", false)
                }
                // Every call event in this class is built with type 12, and the start is reported
                // to the listener with category 6.
                currentEvent = AlertEvent(12, dc)
                listener?.callEventStarted(currentEvent, 6)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            BralatroTools.logError(CallCollector::class.java.name, "" + e.message)
        }
    }

    /**
     * Every call end takes the drop-handling path; when no label applies there, the event is
     * reported as a normal call.
     */
    private fun onCallEnded(dc: DataCollection?, callEndTime: Long) {
        handleDroppedCall(dc, callEndTime)
    }

    /**
     * Checks if the device model is excluded from classifying call problems on a loss of service.
     *
     * @return true if excluded
     */
    private val isExcludedDevice: Boolean get() {
        // Compares the manufacturer case-insensitively and the lowercased model by prefix. When
        // the result is true, serviceStateChanged adds no error code on loss of service and the
        // event is reported with whatever end type it already has.
        try {
            // Sonys
            if (android.os.Build.MANUFACTURER.equals("sony", ignoreCase = true)) {
                val model = android.os.Build.MODEL.lowercase()
                if (model.startsWith("c6603") || model.startsWith("c6602")) {
                    return true
                }
            } else if (android.os.Build.MANUFACTURER.equals("samsung", ignoreCase = true)) {
                // Samsung
                val model = android.os.Build.MODEL.lowercase()
                if (model.startsWith("sm-a500") || model.startsWith("sm-a300") || model.startsWith("sm-a510") || model.startsWith("sm-a310") || model.startsWith("sm-g900fd")) {
                    return true
                }
            }
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }
        return false
    }

    /**
     * Clears the current call state.
     */
    private fun reset() {
        // Drops the open event without reporting it and returns the state to idle, so the next
        // OFFHOOK starts a new call; wifiCalling and outgoing keep their values.
        this.currentEvent = null
        this.callState = TelephonyManager.CALL_STATE_IDLE
        callStartTime = 0
        callEndTime = 0
    }

    /**
     * Checks if the device is part of the ignore list (where the signal based dropped call error could be bogus)
     *
     * @return true if enabled
     */
    private val isKnownProblemDevice: Boolean get() {
        // Read by classifyModemError, where true skips the signal-based drop check. For Sony the
        // model test result is returned directly.
        try {
            // Huawei
            if (android.os.Build.MANUFACTURER.equals("HUAWEI", true)) {
                val model = android.os.Build.MODEL.lowercase()
                if (model.startsWith("huawei p") || model.startsWith("p") || model.startsWith("h60") || model.contains("mate")) {
                    return true
                }
            } else if (android.os.Build.MANUFACTURER.equals("samsung", ignoreCase = true)) {
                // Samsung
                val model = android.os.Build.MODEL.lowercase()
                if (model.startsWith("sm-a500") || model.startsWith("sm-a300") || model.startsWith("sm-a510") || model.startsWith("sm-a310") || model.startsWith("sm-g900fd")) {
                    return true
                }
            } else if (android.os.Build.MANUFACTURER.equals("sony", ignoreCase = true)) {
                // Sonys
                val model = android.os.Build.MODEL.lowercase()
                return model.startsWith("c6603") || model.startsWith("c6602")
            }
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }
        return false
    }

    /**
     * Handle a call drop. Also classify problem call errors.
     *
     * @param dc          our data collection
     * @param callEndTime time the call ended
     */
    private fun handleDroppedCall(dc: DataCollection?, callEndTime: Long) {
        try {
            this.callEndTime = callEndTime
            // Example: a start at 10000 and an end at 13500 give 3500 ms. This is stored on the
            // end snapshot even when no event is open.
            val callDuration = this.callEndTime - callStartTime
            dc!!.putLong("dropped_call_duration", callDuration)
            // Only an open, unfinished event is ended here with the annotated end snapshot; with
            // no event at all, the method returns at the null check further down.
            if (currentEvent != null && !currentEvent!!.hasFinished()) {
                val locationType = dc.getString("cell_location_type")
                if (locationType == null || locationType.isEmpty() || locationType.equals("gsm", ignoreCase = true) || locationType.equals("unknown", ignoreCase = true)) {
                    dc.putString("network_type", "Unknown")
                }
                if (wifiCalling) {
                    dc.putBoolean("is_wifi_call", true)
                } else {
                    dc.putBoolean("is_wifi_call", false)
                }
                // The setup-failure checks run only when endEvent returns true.
                if (currentEvent!!.endEvent(dc, true)) {
                    alertStartTime = currentEvent!!.startTime!!
                    if (handler != null) {
                        // Cancels any report still queued through registerRunnable before this
                        // call is relabelled.
                        handler!!.removeCallbacks(registerRunnable)
                    }
                    val extendedNetworkId = BralatroTools.getSimMccMnc(context, simIdentifier).toString()
                    // A setup failure requires a call that is not Wi-Fi, the per-operator setting
                    // keyed by the SIM's MCC/MNC, a duration of at most 5000 ms, and an outgoing
                    // call.
                    if (!wifiCalling && MccServiceSettings.getClassifyCallSetupFailure(context, extendedNetworkId)) {
                        if (callDuration <= 5000 && outgoing) {
                            val locationBeforeCall = currentEvent!!.startDataCollection!!.getString("cell_location_type")

                            /*
                             * Two setup failure conditions are considered:
                             *  1. LTE before and after the call on an operator without VoLTE support
                             *  2. No valid CID
                             */
                            var cid = 0
                            // Any failure while reading the cell location, including a missing
                            // location permission, leaves cid at 0, which the second condition
                            // treats as an invalid cell.
                            try {
                                val simCard = SimCard.getInstance(context, simIdentifier)
                                val permissionCheck = ContextCompat.checkSelfPermission(context,
                                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                    val wcdmaLoc: CellLocation? = if (simCard != null) simCard.getCellLocation() else null
                                    // Only a GsmCellLocation yields a CID; any other location
                                    // class leaves 0.
                                    cid = if (wcdmaLoc is GsmCellLocation) wcdmaLoc.cid else 0
                                }
                            } catch (ignored: Exception) {
                            }

                            // LTE in both the start snapshot and the end snapshot, on an operator
                            // set as lacking VoLTE, gives code 2001 with subtype 19.
                            if (!MccServiceSettings.getOperatorSupportsVolte(context, extendedNetworkId) &&
                                    locationBeforeCall != null && locationBeforeCall.equals("lte", ignoreCase = true) &&
                                    locationType != null && locationType.equals("lte", ignoreCase = true)) {
                                volteFailureTime = callEndTime
                                if (currentEvent != null) {
                                    currentEvent!!.startDataCollection!!.putInt("modem_error_code", 2001, false)
                                    currentEvent!!.endDataCollection!!.putInt("modem_error_code", 2001, false)
                                    currentEvent!!.endAlertSubtype = 19
                                }
                                // callEndTime is cleared and the event is reported at once, so the
                                // signal-based check below is skipped.
                                this.callEndTime = 0
                                registerCallAlert()
                                return
                            } else if (cid <= 0 || cid == 65535) {
                                volteFailureTime = callEndTime
                                if (currentEvent != null) {
                                    currentEvent!!.startDataCollection!!.putInt("modem_error_code", 2002, false)
                                    currentEvent!!.endDataCollection!!.putInt("modem_error_code", 2002, false)
                                    currentEvent!!.endAlertSubtype = 19
                                }
                                this.callEndTime = 0
                                registerCallAlert()
                                return
                            }
                        }
                    }
                }
            }
            // Also reached when the setup-failure checks do not apply or find nothing.
            if (currentEvent == null) {
                return
            }

            // Classify error
            val errorCode = classifyModemError(dc)
            if (!wifiCalling) {
                if (errorCode < 0) {
                    // With no code, the report is posted 2000 ms after
                    // ALERT_PROBLEM_CALL_THRESHOLD. In that window serviceStateChanged can still
                    // relabel the finished event as a drop or problem call before it is reported.
                    if (handler == null) {
                        handler = Handler(Looper.getMainLooper())
                    }
                    handler!!.postDelayed({ registerCallAlert() }, (MccServiceSettings.ALERT_PROBLEM_CALL_THRESHOLD + 2000).toLong())
                    return
                } else {
                    this.callEndTime = 0
                    // classifyModemError returns only 3002, 1001 or -1. Code 3002 becomes subtype
                    // 13 with problemCallTime, and 1001 becomes subtype 1 with lastDropTime.
                    if (errorCode == 3002) {
                        problemCallTime = callEndTime
                        if (currentEvent != null) {
                            currentEvent!!.startDataCollection!!.putInt("modem_error_code", 3002, false)
                            currentEvent!!.endDataCollection!!.putInt("modem_error_code", 3002, false)
                            currentEvent!!.endAlertSubtype = 13
                        }
                    } else {
                        lastDropTime = callEndTime
                        if (currentEvent != null) {
                            currentEvent!!.startDataCollection!!.putInt("modem_error_code", errorCode, false)
                            currentEvent!!.endDataCollection!!.putInt("modem_error_code", errorCode, false)
                            currentEvent!!.endAlertSubtype = 1
                        }
                    }
                }
            }
            // Reached for Wi-Fi calls and for classified drops, which are reported immediately.
            registerCallAlert()
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }
    }

    /**
     * Reports and clears the current event once it has finished. It does nothing for an absent or
     * unfinished event, so calling it at call start or from a delayed post changes nothing until
     * the event ends.
     */
    @Synchronized
    fun registerCallAlert() {
        try {
            if (handler != null) {
                // A report queued through registerRunnable is cancelled, since the event is being
                // reported now.
                handler!!.removeCallbacks(registerRunnable)
            }
            if (currentEvent != null && currentEvent!!.hasFinished()) {
                if (listener != null) {
                    // A CSFB delay recorded by cellChanged is copied into the end data; the
                    // default of -1 means there was none.
                    val csfbTime = currentEvent!!.startDataCollection!!.getLong("call_csfb_time", -1L)!!
                    if (csfbTime > 0) currentEvent!!.endDataCollection!!.putLong("call_csfb_time", csfbTime, false)
                    // endType selects the listener category: 1 and 19 go out as 5, 13 as 7, and
                    // any other type as 6. The listener receives a new AlertEvent built from the
                    // held one.
                    when (currentEvent!!.endType) {
                        1 -> {
                            BralatroTools.log(CallCollector::class.java.name, "Dropped call registered")
                            listener!!.callEventEnded(AlertEvent(currentEvent!!), 5)
                        }
                        13 -> {
                            BralatroTools.log(CallCollector::class.java.name, "Problem call registered")
                            listener!!.callEventEnded(AlertEvent(currentEvent!!), 7)
                        }
                        19 -> {
                            BralatroTools.log(CallCollector::class.java.name, "Call setup failure registered")
                            listener!!.callEventEnded(AlertEvent(currentEvent!!), 5)
                        }
                        else -> {
                            BralatroTools.log(CallCollector::class.java.name, "Normal call registered")
                            listener!!.callEventEnded(AlertEvent(currentEvent!!), 6)
                        }
                    }
                }
                // Cleared even without a listener, so the next call starts fresh.
                currentEvent = null
            }
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }
    }

    /**
     * Kept as a single instance so that removeCallbacks can find and cancel it.
     */
    private val registerRunnable = Runnable { this.registerCallAlert() }

    /**
     * Classify the modem error from the signal strength at the time of the call drop.
     *
     * @param dataCollection the data collection collected at the time of call drop
     * @return a modem error code, or -1 if none applies
     */
    private fun classifyModemError(dataCollection: DataCollection?): Int {
        try {
            // Known problem devices always get -1.
            if (!isKnownProblemDevice) {
                // A missing signal_strength throws at the !!, which is logged, and the result is
                // -1.
                val rssi = dataCollection!!.getInt("signal_strength")!!
                val techString = dataCollection.getString("network_type", "Unknown")
                val locationType = dataCollection.getString("cell_location_type")
                // The drop threshold is -109 for gsm or unknown cells or GPRS/EDGE network types,
                // and -111 otherwise. Example: rssi -110 on LTE is above -111, giving -1, while
                // the same -110 on EDGE is at or below -109 and counts as a drop. An rssi of
                // exactly -1 also counts as a drop.
                val gsmSignalStrength = if (locationType == "gsm" || locationType == "unknown" || techString == "GPRS" || techString == "EDGE") -109 else -111
                if (rssi <= gsmSignalStrength || rssi == -1) {
                    // The DataCollector flag chooses 3002 instead of 1001 for the same weak
                    // signal.
                    if (DataCollector.deviceHasSamsungSignalStrengthBug) return 3002 else return 1001
                }
            }
        } catch (me: Exception) {
            BralatroTools.logException(TAG, me)
        }
        return -1
    }

    // Checks if Airplane mode is on.
    fun inAirplaneMode(): Boolean {
        // Reads the global setting with a default of 0; errors are logged and report false.
        var airModeOn = false
        try {
            airModeOn = Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }
        return airModeOn
    }

    @Synchronized
    fun serviceStateChanged() {
        try {
            val time = TimeSync.currentTimeMillis()
            val dsp = DataSnapshotProvider.getInstance(context)
            // This snapshot is used for service_state and the cell type; a snapshot without
            // service_state makes the method return with no change.
            val dc = dsp.getSnapshot(simIdentifier, false, false)!!
            val serviceState = dc.getString("service_state") ?: return
            try {
                // Telephony off or airplane mode discards the open event through reset without
                // reporting it.
                if (serviceState == "telephony_off" || inAirplaneMode()) {
                    BralatroTools.log(CallCollector::class.java.name, "serviceStateChanged: telephony_off")
                    reset()
                    return
                }
            } catch (ignored: Exception) {
            }
            // Only out_of_service and emergency_only count as loss of service; any other state
            // leaves the event alone.
            if (serviceState == "out_of_service" || serviceState == "emergency_only") {
                if (currentEvent != null) {
                    if (wifiCalling) {
                        return
                    }
                    // Service lost during the call: the event is ended with a fresh full snapshot
                    // that carries the duration so far.
                    if (!currentEvent!!.hasFinished()) {
                        callEndTime = time
                        alertStartTime = currentEvent!!.startTime!!
                        val locationType = dc.getString("cell_location_type")

                        val sdc = dsp.getSnapshot(simIdentifier)
                        if (sdc != null) {
                            if (locationType == null || locationType.isEmpty() || locationType.equals("gsm", ignoreCase = true) || locationType.equals("unknown", ignoreCase = true)) {
                                sdc.putString("network_type", "Unknown")
                            }
                            val duration = callEndTime - callStartTime
                            sdc.putLong("dropped_call_duration", duration)
                            currentEvent!!.endEvent(sdc)
                        }
                        val duration = currentEvent!!.duration

                        val isKnownBadDevice = isExcludedDevice
                        if (!isKnownBadDevice) {
                            val extendedNetworkId = BralatroTools.getSimMccMnc(context, simIdentifier).toString()

                            // Example: with the setting on, a loss at 6000 ms gives code 2005 with
                            // subtype 19, while a loss at 12000 ms gives 1005 with subtype 1.
                            // Excluded devices get no code.
                            if (MccServiceSettings.getClassifyCallSetupFailure(context, extendedNetworkId) && duration < 10000) {
                                currentEvent!!.startDataCollection!!.putInt("modem_error_code", 2005, false)
                                currentEvent!!.endDataCollection!!.putInt("modem_error_code", 2005, false)
                                currentEvent!!.endAlertSubtype = 19
                            } else {
                                currentEvent!!.startDataCollection!!.putInt("modem_error_code", 1005, false)
                                currentEvent!!.endDataCollection!!.putInt("modem_error_code", 1005, false)
                                currentEvent!!.endAlertSubtype = 1
                            }
                        }
                    } else {
                        // Service lost after the call already ended: the gap since the end decides
                        // the label. Below ALERT_DROPPED_CALL_THRESHOLD it is 2004 or 1004 by the
                        // same 10000 ms duration rule; below ALERT_PROBLEM_CALL_THRESHOLD it is
                        // 3004; after that nothing is added.
                        val timeDiffAfterEnd = time - currentEvent!!.endTime
                        val duration = currentEvent!!.duration
                        val enable = isExcludedDevice
                        if (!enable) {
                            if (timeDiffAfterEnd < MccServiceSettings.ALERT_DROPPED_CALL_THRESHOLD) {
                                val extendedNetworkId = BralatroTools.getSimMccMnc(context, simIdentifier).toString()
                                if (MccServiceSettings.getClassifyCallSetupFailure(context, extendedNetworkId) && duration < 10000) {
                                    currentEvent!!.startDataCollection!!.putInt("modem_error_code", 2004, false)
                                    currentEvent!!.endDataCollection!!.putInt("modem_error_code", 2004, false)
                                    currentEvent!!.endAlertSubtype = 19
                                    volteFailureTime = currentEvent!!.startTime!!
                                } else {
                                    currentEvent!!.startDataCollection!!.putInt("modem_error_code", 1004, false)
                                    currentEvent!!.endDataCollection!!.putInt("modem_error_code", 1004, false)
                                    currentEvent!!.endAlertSubtype = 1
                                    lastDropTime = currentEvent!!.startTime!!
                                }
                            } else if (timeDiffAfterEnd < MccServiceSettings.ALERT_PROBLEM_CALL_THRESHOLD)
                            {
                                currentEvent!!.startDataCollection!!.putInt("modem_error_code", 3004, false)
                                currentEvent!!.endDataCollection!!.putInt("modem_error_code", 3004, false)
                                currentEvent!!.endAlertSubtype = 13
                                problemCallTime = currentEvent!!.startTime!!
                            }
                        }
                    }
                    // Reports the event now, which also cancels a pending runnable. An event that
                    // could not be ended, because no snapshot was available, stays open.
                    registerCallAlert()
                }
            }
        } catch (e: Exception) {
            BralatroTools.logException(CallCollector::class.java.simpleName, e)
        }
    }

    companion object {
        private const val TAG = "CallCollector"

        /**
         * Both WAKE_LOCK and ACCESS_NETWORK_STATE must be granted; the second is checked only when
         * the first is. A null context throws at the !!.
         */
        fun hasRequiredPermissions(context: Context?): Boolean {
            var hasPermission = true
            val WAKE_LOCK = ContextCompat.checkSelfPermission(context!!, android.Manifest.permission.WAKE_LOCK)

            // Must have all
            if (WAKE_LOCK != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false
            } else if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false
            }
            return hasPermission
        }
    }
}
