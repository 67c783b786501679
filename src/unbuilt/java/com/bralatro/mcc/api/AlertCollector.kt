/*
 * Tracks four kinds of connectivity alert for one SIM (no data, no service, emergency only and
 * roaming) by turning state-change callbacks into open AlertEvent records and reporting their
 * start and end to a listener. Each public callback only posts work to a private HandlerThread, so
 * the four alert fields and the delay queue are read and written on that one worker thread. An
 * ended alert that lasted long enough is queued in mAlertDelayQueue, and scheduleDelayedFlush arms
 * a main-looper timer plus a timed wake lock. When the timer fires, enqueueDelayedAlerts hops back
 * to the worker, re-checks the live state and hands each ended event to the listener, while
 * shutdown reports open alerts directly and cancels the pending timer.
 */
package com.bralatro.mcc.api

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.mcc.api.tools.BralatroNetworkTools
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.types.AlertEvent
import com.bralatro.mcc.api.types.DataSnapshotProvider
import com.bralatro.timesyncapi.SyncedClock

/**
 * Each instance is bound to one SimIdentifier, and every snapshot, SIM-presence check and MCC/MNC
 * lookup uses it, so one collector is needed per SIM.
 */
class AlertCollector(private val mService: MccService, private val simIdentifier: SimIdentifier) {
    /**
     * Open alerts, at most one per kind, where null means no alert of that kind is running. A
     * field is set when its condition starts and cleared when the alert ends, is discarded, or the
     * SIM or telephony goes away.
     */
    private var noServiceAlert: AlertEvent? = null
    private var emergencyOnlyAlert: AlertEvent? = null
    private var roamingAlert: AlertEvent? = null
    private var noDataAlert: AlertEvent? = null

    private var listener: AlertCollectorListener? = null
    /**
     * Ended alerts waiting out ALERT_END_DELAY before being reported; entries are added, removed
     * and cleared only inside runnables posted to the worker thread.
     */
    private val mAlertDelayQueue: ArrayList<AlertEvent> = ArrayList()
    /**
     * A single shared Runnable instance lets shutdown cancel pending flushes with removeCallbacks;
     * each postDelayed of it adds another pending run rather than replacing an earlier one.
     */
    private val delayedRunnable = Runnable { enqueueDelayedAlerts() }
    /**
     * Created lazily by scheduleDelayedFlush on the main looper and set back to null by shutdown.
     */
    private var mainHandler: Handler? = null
    /**
     * Stays null if starting the thread failed, and then every public method does nothing.
     */
    private var workerHandler: Handler? = null
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * While true, scheduleDelayedFlush posts with zero delay and enqueueDelayedAlerts processes
     * every queued entry regardless of its age; it becomes true after a no-service alert is
     * reported.
     */
    private var flushNow = false

    init {
        try {
            // The thread must be started before its looper is read, because a HandlerThread only
            // has a looper after start(); if anything throws, workerHandler stays null.
            val thread = HandlerThread("HandlerThread")
            thread.start()
            workerHandler = Handler(thread.looper)
        } catch (e: Exception) {
            BralatroTools.logException(AlertCollector::class.java.name, e)
        }
    }

    /**
     * Decides on the worker thread whether a no-data alert starts or ends. It starts only when
     * mobile data is disconnected, Wi-Fi is disconnected or disabled, service is neither
     * out_of_service nor emergency_only, no no-service or emergency-only alert is open, and the
     * call state is idle. Any other mobile and Wi-Fi combination ends an open one. The
     * synchronized lock covers only the post, not the work itself.
     */
    @Synchronized
    fun networkConnectionStateChanged(mContext: Context?) {
        try {
            if (workerHandler != null) {
                workerHandler!!.post(object : Runnable {
                    override fun run() {
                        try {
                            // mContext!! throws when null; the catch below only logs it, so a null
                            // context means the change is ignored.
                            val dataSnapshotProvider =
                                DataSnapshotProvider.getInstance(mContext!!)
                            // This snapshot only supplies the state strings; a separate
                            // getSnapshot(simIdentifier) is taken whenever an event is created or
                            // ended.
                            val dataSnapshotCollection = dataSnapshotProvider.getSnapshot(
                                simIdentifier,
                                noCoordinates = false,
                                addCdmaCells = false
                            )
                            if (dataSnapshotCollection != null) {
                                val mobileDataState = dataSnapshotCollection.getString("mobile_data_state")
                                val wifiState = dataSnapshotCollection.getString("wifi_state")
                                val serviceState = dataSnapshotCollection.getString("service_state")
                                val callState = dataSnapshotCollection.getString("call_state")

                                // A missing SIM clears only the no-data alert, without reporting
                                // it; the service alerts are reset by serviceStateChanged.
                                if (!BralatroNetworkTools.isSimPresent(mService, simIdentifier)) {
                                    BralatroTools.log(
                                        javaClass.name,
                                        "networkConnectionStateChanged: SIM not ready"
                                    )
                                    noDataAlert = null
                                    return
                                }

                                // Without a service state nothing can be decided, so an open alert
                                // is left untouched.
                                if (serviceState == null) {
                                    return
                                }

                                // Ignore this if the serviceState is "telephony_off" or phone is in Airplane Mode
                                try {
                                    // Telephony off or airplane mode drops an open no-data alert
                                    // silently; an exception in this check is swallowed and
                                    // processing continues as if neither held.
                                    if (serviceState == "telephony_off" || inAirplaneMode()) {
                                        BralatroTools.log(
                                            javaClass.name,
                                            "networkConnectionStateChanged: telephony_off"
                                        )
                                        noDataAlert = null
                                        return
                                    }
                                } catch (ignore: Exception) {}

                                if (mobileDataState != null && wifiState != null) {
                                    if (mobileDataState == "disconnected" && (wifiState == "disconnected" || wifiState == "disabled")) {
                                        // The no-data alert is not started while service itself is
                                        // missing or while a service alert is open, so such an
                                        // outage is recorded only as no service or emergency only.
                                        if (serviceState != "out_of_service" && serviceState != "emergency_only" && noServiceAlert == null && emergencyOnlyAlert == null) {
                                            // Ringing or off-hook call states skip the start; a
                                            // later callback in the idle state can still start the
                                            // alert.
                                            if (callState != null && callState == "idle") {
                                                if (noDataAlert == null) {
                                                    val dataSnapshotCollection2 =
                                                        dataSnapshotProvider.getSnapshot(simIdentifier)
                                                    if (dataSnapshotCollection2 != null) {
                                                        // Type 2 marks a no-data event; the listener gets
                                                        // code 4, the same code used when it ends.
                                                        noDataAlert =
                                                            AlertEvent(2, dataSnapshotCollection2)
                                                        if (listener != null) {
                                                            listener!!.alertEventStarted(noDataAlert!!, 4)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (noDataAlert != null) {
                                        // Reached once either radio is no longer down. The alert
                                        // is cleared only if endEvent returns true; otherwise it
                                        // stays open and a later callback tries again.
                                        val nda = noDataAlert
                                        val dataSnapshotCollection3 = dataSnapshotProvider.getSnapshot(simIdentifier)
                                        if (dataSnapshotCollection3 != null) {
                                            if (nda!!.endEvent(dataSnapshotCollection3)) {
                                                val simMccMnc = BralatroTools
                                                    .getSimMccMnc(mService, simIdentifier).toString()
                                                val thresholdDuration = MccServiceSettings
                                                    .getAutoAlertMinimumDuration(mService, simMccMnc)
                                                // A threshold of 0 reports every ended alert;
                                                // otherwise the duration must be strictly greater.
                                                // With a threshold of 30000 ms, an alert lasting
                                                // exactly 30000 ms is not queued, though noDataAlert
                                                // is still cleared below.
                                                if (thresholdDuration == 0L || noDataAlert!!.duration > thresholdDuration) {
                                                    BralatroTools.log(
                                                        javaClass.name,
                                                        "NoDataAlert ended, enqueuing alert in " + MccServiceSettings.ALERT_END_DELAY + " ms"
                                                    )
                                                    // A new AlertEvent built from the ended one is
                                                    // queued, so setting noDataAlert to null next leaves
                                                    // the queued entry in place.
                                                    mAlertDelayQueue.add(AlertEvent(noDataAlert!!))
                                                    scheduleDelayedFlush()
                                                }
                                                noDataAlert = null
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            BralatroTools.logException(javaClass.name, e)
                        }
                    }
                })
            }
        } catch (e: Exception) {
            BralatroTools.logException(AlertCollector::class.java.name, e)
        }
    }

    /**
     * Handles the service state passed in as service. On the worker thread it starts the alert
     * matching the new state and ends the ones that no longer apply, queueing ended alerts for
     * delayed reporting; values other than the three matched below change nothing once the SIM and
     * telephony checks pass.
     */
    @Synchronized
    fun serviceStateChanged(mContext: Context?, service: String) {
        try {
            if (workerHandler != null) {
                workerHandler!!.post(object : Runnable {
                    override fun run() {
                        try {
                            val dataSnapshotProvider = DataSnapshotProvider.getInstance(mContext!!)
                            val dataSnapshotCollection = dataSnapshotProvider.getSnapshot(
                                simIdentifier,
                                noCoordinates = false,
                                addCdmaCells = false
                            )

                            if (dataSnapshotCollection != null) {
                                // The passed-in state overrides whatever the snapshot read, so the
                                // event data agrees with the callback.
                                dataSnapshotCollection.putString("service_state", service)

                                // The !! throws when the snapshot lacks the roaming flag; the
                                // catch below logs it and the whole change is skipped.
                                val isRoaming = dataSnapshotCollection.getBoolean("service_is_roaming")!!

                                // No SIM clears the three service alerts and also discards queued
                                // ends not yet reported; the no-data alert is left to
                                // networkConnectionStateChanged.
                                if(!BralatroNetworkTools.isSimPresent(mService, simIdentifier)) {
                                    BralatroTools.log(javaClass.name, "serviceStateChanged: SIM not ready")

                                    roamingAlert = null
                                    noServiceAlert = null
                                    emergencyOnlyAlert = null

                                    mAlertDelayQueue.clear()

                                    return
                                }

                                // Ignore this if the serviceState is "telephony_off" or phone is in Airplane Mode
                                try {
                                    if (service == "telephony_off" || inAirplaneMode()) {
                                        BralatroTools.log(javaClass.name, "serviceStateChanged: telephony_off")

                                        roamingAlert = null
                                        noServiceAlert = null
                                        emergencyOnlyAlert = null

                                        mAlertDelayQueue.clear()

                                        return
                                    }
                                } catch (ignore: Exception) {}

                                // Read once here so every branch below compares against the same
                                // minimum duration for this SIM's MCC/MNC.
                                val simMccMnc = BralatroTools.getSimMccMnc(mService, simIdentifier).toString()

                                val autoDuration = MccServiceSettings.getAutoAlertMinimumDuration(mService, simMccMnc)

                                when (service) {
                                    "in_service" -> {
                                        if (isRoaming) {
                                            if (roamingAlert == null) {
                                                val dataSnapshotCollection2 =
                                                    dataSnapshotProvider.getSnapshot(simIdentifier)
                                                if (dataSnapshotCollection2 != null) {
                                                    roamingAlert =
                                                        AlertEvent(8, dataSnapshotCollection2)
                                                    if (listener != null) {
                                                        listener!!.alertEventStarted(roamingAlert!!, 3)
                                                    }
                                                }
                                            }
                                        } else if (roamingAlert != null) {
                                            // Reached only when in service and not roaming, so a
                                            // roaming alert ends once the network reports the home
                                            // network again.
                                            val ra = roamingAlert
                                            val dataSnapshotCollection3 = dataSnapshotProvider.getSnapshot(simIdentifier)
                                            if (dataSnapshotCollection3 != null) {
                                                if (ra!!.endEvent(dataSnapshotCollection3, true)) {
                                                    if (autoDuration == 0L || roamingAlert!!.duration > autoDuration) {
                                                        BralatroTools.log(
                                                            javaClass.name,
                                                            "RoamingAlert ended, enqueuing alert in " + MccServiceSettings.ALERT_END_DELAY + " ms"
                                                        )
                                                        mAlertDelayQueue.add(AlertEvent(roamingAlert!!))
                                                        scheduleDelayedFlush()
                                                    }
                                                    roamingAlert = null
                                                }
                                            }
                                        }
                                        // All three alerts can end in one in_service callback,
                                        // each queued separately and each calling
                                        // scheduleDelayedFlush.
                                        if (emergencyOnlyAlert != null) {
                                            val ea = emergencyOnlyAlert
                                            val dataSnapshotCollection3 = dataSnapshotProvider.getSnapshot(simIdentifier)
                                            if (dataSnapshotCollection3 != null) {
                                                if (ea!!.endEvent(dataSnapshotCollection3, true)) {
                                                    if (autoDuration == 0L || emergencyOnlyAlert!!.duration > autoDuration) {
                                                        BralatroTools.log(
                                                            javaClass.name,
                                                            "EmergencyOnlyAlert ended, enqueuing alert in " + MccServiceSettings.ALERT_END_DELAY + " ms"
                                                        )
                                                        mAlertDelayQueue.add(AlertEvent(emergencyOnlyAlert!!))
                                                        scheduleDelayedFlush()
                                                    }
                                                    emergencyOnlyAlert = null
                                                }
                                            }
                                        }
                                        if (noServiceAlert != null) {
                                            val na = noServiceAlert
                                            val dataSnapshotCollection3 = dataSnapshotProvider.getSnapshot(simIdentifier)
                                            if (dataSnapshotCollection3 != null) {
                                                if (na!!.endEvent(dataSnapshotCollection3, true)) {
                                                    if (autoDuration == 0L || noServiceAlert!!.duration > autoDuration) {
                                                        BralatroTools.log(
                                                            javaClass.name,
                                                            "NoServiceAlertEvent ended, enqueuing alert in " + MccServiceSettings.ALERT_END_DELAY + " ms"
                                                        )
                                                        mAlertDelayQueue.add(AlertEvent(noServiceAlert!!))
                                                        scheduleDelayedFlush()
                                                    }
                                                    noServiceAlert = null
                                                }
                                            }
                                        }
                                    }

                                    "out_of_service" -> {
                                        // drop roaming and no data alerts that started only moments ago
                                        if (roamingAlert != null) {
                                            // Discarded with no listener call and no queue entry;
                                            // an alert that has run at least the threshold stays
                                            // open through the outage.
                                            if (roamingAlert!!.runningDuration < MccServiceSettings.ALERT_SERVICE_CHANGE_THRESHOLD) {
                                                BralatroTools.log(
                                                    javaClass.name,
                                                    "Clearing recent RoamingAlertEvent"
                                                )
                                                roamingAlert = null
                                            }
                                        }

                                        if (noDataAlert != null) {
                                            if (noDataAlert!!.runningDuration < MccServiceSettings.ALERT_SERVICE_CHANGE_THRESHOLD) {
                                                BralatroTools.log(
                                                    javaClass.name,
                                                    "Clearing recent NoDataAlertEvent"
                                                )
                                                noDataAlert = null
                                            }
                                        }

                                        // Started once; repeated out_of_service callbacks leave
                                        // the existing alert running.
                                        if (noServiceAlert == null) {
                                            val dataSnapshotCollection2 = dataSnapshotProvider.getSnapshot(simIdentifier)
                                            if (dataSnapshotCollection2 != null) {
                                                noServiceAlert =
                                                    AlertEvent(3, dataSnapshotCollection2)
                                                if (listener != null) {
                                                    listener!!.alertEventStarted(noServiceAlert!!, 1)
                                                }
                                            }
                                        }

                                        // Moving from emergency only to out of service ends the
                                        // emergency alert with the one-argument endEvent, unlike
                                        // the in_service branch.
                                        if (emergencyOnlyAlert != null) {
                                            val ea = emergencyOnlyAlert
                                            val dataSnapshotCollection3 = dataSnapshotProvider.getSnapshot(simIdentifier)
                                            if (dataSnapshotCollection3 != null) {
                                                if (ea!!.endEvent(dataSnapshotCollection3)) {
                                                    if (autoDuration == 0L || emergencyOnlyAlert!!.duration > autoDuration) {
                                                        BralatroTools.log(
                                                            javaClass.name,
                                                            "EmergencyOnlyAlert ended, enqueuing alert in " + MccServiceSettings.ALERT_END_DELAY + " ms"
                                                        )
                                                        mAlertDelayQueue.add(AlertEvent(emergencyOnlyAlert!!))
                                                        scheduleDelayedFlush()
                                                    }
                                                    emergencyOnlyAlert = null
                                                }
                                            }
                                        }
                                    }
                                    "emergency_only" -> {
                                        // drop roaming and no data alerts that started only moments ago
                                        if (roamingAlert != null) {
                                            if (roamingAlert!!.runningDuration < MccServiceSettings.ALERT_SERVICE_CHANGE_THRESHOLD) {
                                                BralatroTools.log(
                                                    javaClass.name,
                                                    "Clearing recent RoamingAlertEvent"
                                                )
                                                roamingAlert = null
                                            }
                                        }

                                        if (noDataAlert != null) {
                                            if (noDataAlert!!.runningDuration < MccServiceSettings.ALERT_SERVICE_CHANGE_THRESHOLD) {
                                                BralatroTools.log(
                                                    javaClass.name,
                                                    "Clearing recent NoDataAlertEvent"
                                                )
                                                noDataAlert = null
                                            }
                                        }

                                        // Type 4 marks emergency only, reported with listener code
                                        // 2; it starts only if none is already open.
                                        if (emergencyOnlyAlert == null) {
                                            val dataSnapshotCollection2 = dataSnapshotProvider.getSnapshot(simIdentifier)
                                            if (dataSnapshotCollection2 != null) {
                                                emergencyOnlyAlert =
                                                    AlertEvent(4, dataSnapshotCollection2)
                                                if (listener != null) {
                                                    listener!!.alertEventStarted(emergencyOnlyAlert!!, 2)
                                                }
                                            }
                                        }

                                        // Moving from out of service to emergency only closes the
                                        // no-service alert, so the two are not left open together.
                                        if (noServiceAlert != null) {
                                            val na = noServiceAlert
                                            val dataSnapshotCollection3 = dataSnapshotProvider.getSnapshot(simIdentifier)
                                            if (dataSnapshotCollection3 != null) {
                                                if (na!!.endEvent(dataSnapshotCollection3)) {
                                                    if (autoDuration == 0L || noServiceAlert!!.duration > autoDuration) {
                                                        BralatroTools.log(
                                                            javaClass.name,
                                                            "NoServiceAlert ended, enqueuing alert in " + MccServiceSettings.ALERT_END_DELAY + " ms"
                                                        )
                                                        mAlertDelayQueue.add(AlertEvent(noServiceAlert!!))
                                                        scheduleDelayedFlush()
                                                    }
                                                    noServiceAlert = null
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            BralatroTools.logException(javaClass.name, e)
                        }
                    }
                })
            }
        } catch (e: Exception) {
            BralatroTools.logException(AlertCollector::class.java.name, e)
        }
    }

    fun setListener(listener: AlertCollectorListener?) {
        this.listener = listener
    }

    /**
     * Reads the global AIRPLANE_MODE_ON setting, treating a missing value as off; any failure also
     * yields false, so callers carry on with normal processing.
     */
    fun inAirplaneMode(): Boolean {
        return try {
            Settings.Global.getInt(mService.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
        }
        catch (e: Exception) {
            false
        }
    }

    /**
     * Closes open alerts on the worker thread and reports them straight to the listener with true
     * as the third argument, bypassing the delay queue. Being posted, it runs after callbacks
     * already queued on the worker. An alert that is too short or whose hasFinished is false keeps
     * its field set. The wake lock release and timer cancellation run only when the snapshot is
     * non-null.
     */
    fun shutdown() {
        try {
            if (workerHandler != null) {
                workerHandler!!.post(object : Runnable {
                    override fun run() {
                        try {
                            val dataSnapshotProvider = DataSnapshotProvider.getInstance(mService)
                            val dataSnapshotCollection = dataSnapshotProvider.getSnapshot(
                                simIdentifier,
                                noCoordinates = false,
                                addCdmaCells = true
                            )
                            if (dataSnapshotCollection != null) {
                                val simMccMnc = BralatroTools.getSimMccMnc(mService, simIdentifier).toString()
                                val autoDuration = MccServiceSettings.getAutoAlertMinimumDuration(mService, simMccMnc)

                                if (roamingAlert != null) {
                                    roamingAlert!!.endEvent(dataSnapshotCollection)

                                    if (autoDuration == 0L || roamingAlert!!.duration > autoDuration) {
                                        if (roamingAlert != null) {
                                            if (roamingAlert!!.hasFinished()) {
                                                if (listener != null) {
                                                    listener!!.alertEventEnded(roamingAlert, 3, true)
                                                }
                                                roamingAlert = null
                                            }
                                        }
                                    }
                                }

                                if (noServiceAlert != null) {
                                    noServiceAlert!!.endEvent(dataSnapshotCollection, true)

                                    if (autoDuration == 0L || noServiceAlert!!.duration > autoDuration) {
                                        if (noServiceAlert != null) {
                                            if (noServiceAlert!!.hasFinished()) {
                                                if (listener != null) {
                                                    listener!!.alertEventEnded(noServiceAlert, 1, true)
                                                }
                                                noServiceAlert = null
                                            }
                                        }
                                    }
                                }

                                if (noDataAlert != null) {
                                    noDataAlert!!.endEvent(dataSnapshotCollection)

                                    if (autoDuration == 0L || noDataAlert!!.duration > autoDuration) {
                                        if (noDataAlert != null) {
                                            if (noDataAlert!!.hasFinished()) {
                                                if (listener != null) {
                                                    listener!!.alertEventEnded(noDataAlert, 4, true)
                                                }
                                                noDataAlert = null
                                            }
                                        }
                                    }
                                }

                                if (emergencyOnlyAlert != null) {
                                    emergencyOnlyAlert!!.endEvent(dataSnapshotCollection)

                                    if (autoDuration == 0L || emergencyOnlyAlert!!.duration > autoDuration) {
                                        if (emergencyOnlyAlert != null) {
                                            if (emergencyOnlyAlert!!.hasFinished()) {
                                                if (listener != null) {
                                                    listener!!.alertEventEnded(emergencyOnlyAlert, 2, true)
                                                }
                                                emergencyOnlyAlert = null
                                            }
                                        }
                                    }
                                }

                                // Release is attempted only with WAKE_LOCK granted, the same
                                // condition under which scheduleDelayedFlush acquires the lock.
                                if (ContextCompat.checkSelfPermission(mService, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
                                    if (wakeLock != null && wakeLock!!.isHeld) {
                                        wakeLock!!.release()
                                        wakeLock = null
                                    }
                                }

                                if (mainHandler != null) {
                                    // Removes every pending post of delayedRunnable, so no further
                                    // flush is triggered; entries still in mAlertDelayQueue stay
                                    // there.
                                    mainHandler!!.removeCallbacks(delayedRunnable)
                                    mainHandler = null
                                }
                            }
                        } catch (e: Exception) {
                            BralatroTools.logException(javaClass.name, e)
                        }
                    }
                })
            }
        } catch (e: Exception) {
            BralatroTools.logException(AlertCollector::class.java.name, e)
        }
    }

    /**
     * Runs from the main-looper timer and re-posts its work onto the worker so the queue is only
     * touched there. Each entry ended at least ALERT_END_DELAY ago, or every entry while flushNow
     * is set, is checked against a fresh snapshot and reported; younger entries stay for a later
     * run.
     */
    @Synchronized
    private fun enqueueDelayedAlerts() {
        try {
            if (workerHandler != null) {
                workerHandler!!.post(object : Runnable {
                    override fun run() {
                        try {
                            var i = 0
                            while (i < mAlertDelayQueue.size) {
                                val ae: AlertEvent = mAlertDelayQueue[i]
                                // With a delay of 10000 ms, an entry that ended 12000 ms ago is
                                // reported and may be re-ended, one that ended 25000 ms ago is
                                // reported without re-ending, and one that ended 4000 ms ago waits
                                // unless flushNow is set.
                                val openEnded = SyncedClock.currentTimeMillis() - ae.endTime
                                if (openEnded >= MccServiceSettings.ALERT_END_DELAY || flushNow) {
                                    var shouldBeEndState = true
                                    // From twice the delay on, the current snapshot is not used to
                                    // re-end the event, so the end data captured when it closed is
                                    // reported as is.
                                    if (openEnded >= MccServiceSettings.ALERT_END_DELAY * 2) {
                                        shouldBeEndState = false
                                    }

                                    // If dsc is null, the states stay null or false and no entry
                                    // is re-ended, but each is still reported and removed.
                                    val dsc = DataSnapshotProvider.getInstance(mService).getSnapshot(simIdentifier)

                                    var currentServiceState: String? = null
                                    var currentDataConnectionState: String? = null
                                    var endDataConnectionState: String? = null
                                    var isRoaming = false
                                    var modelChanged = false
                                    if (dsc != null) {
                                        currentDataConnectionState = dsc.getString("mobile_data_state")
                                        currentServiceState = dsc.getString("service_state", "")
                                        isRoaming = dsc.getBoolean("service_is_roaming")!!
                                        modelChanged = dsc.getBoolean("service_is_roaming")!!

                                        if (ae.endDataCollection != null) {
                                            endDataConnectionState = ae.endDataCollection!!.getString("mobile_data_state")
                                        }
                                    }

                                    // Event types map to listener codes 2 to 4, 3 to 1, 4 to 2 and
                                    // 8 to 3, the same pairs used when each alert started.
                                    when (ae.type) {
                                        // no data
                                        2 -> {
                                            // if still in state passed into the alert end
                                            if (endDataConnectionState != null && currentDataConnectionState != null) {
                                                // end the event if the data connection state did not change during the grace period
                                                if (shouldBeEndState && endDataConnectionState == currentDataConnectionState) {
                                                    // Re-ending with the current snapshot moves the end
                                                    // point to now, and happens only when the data state
                                                    // captured at the end still holds after the grace
                                                    // period.
                                                    ae.endEvent(dsc!!, true)
                                                }
                                            }
                                            if (listener != null) {
                                                listener!!.alertEventEnded(
                                                    AlertEvent(ae),
                                                    4,
                                                    false
                                                )
                                            }
                                        }
                                        // no service
                                        3 -> {
                                            // No service is re-ended only when the phone now has
                                            // some service, either full or emergency only.
                                            if (shouldBeEndState && (currentServiceState == "in_service" || currentServiceState == "emergency_only")) {
                                                ae.endEvent(dsc!!, true)
                                            }
                                            flushNow = true // kick us out next time around to prevent built up state
                                            // Unlike the other types, this report passes flushNow,
                                            // which is true at this point.
                                            if (listener != null) {
                                                listener!!.alertEventEnded(
                                                    AlertEvent(ae),
                                                    1,
                                                    flushNow
                                                )
                                            }
                                        }
                                        // emergency only
                                        4 -> {
                                            // Emergency only is re-ended when the state has moved
                                            // to either full service or no service.
                                            if (shouldBeEndState && (currentServiceState == "in_service" || currentServiceState == "out_of_service")) {
                                                ae.endEvent(dsc!!, true)
                                            }
                                            if (listener != null) {
                                                listener!!.alertEventEnded(
                                                    AlertEvent(ae),
                                                    2,
                                                    false
                                                )
                                            }
                                        }
                                        // roaming
                                        8 -> {
                                            if (shouldBeEndState && modelChanged == isRoaming) {
                                                if (dsc != null) {
                                                    ae.endEvent(dsc, true)
                                                }
                                            }
                                            if (listener != null) {
                                                listener!!.alertEventEnded(
                                                    AlertEvent(ae),
                                                    3,
                                                    false
                                                )
                                            }
                                        }
                                    }
                                    // Removing at i shifts later entries down, so i is stepped
                                    // back before the i++ below, and the entry now at i is visited
                                    // next.
                                    mAlertDelayQueue.removeAt(i)
                                    i--
                                }
                                i++
                            }
                        } catch (e: Exception) {
                            BralatroTools.logException(javaClass.name, e)
                        }
                    }
                })
            }
        } catch (e: Exception) {
            BralatroTools.logException(AlertCollector::class.java.name, e)
        }
    }

    /**
     * Arms a delayed flush: a timed partial wake lock keeps the CPU running, and delayedRunnable
     * is posted to the main looper. The lock timeout of ALERT_END_DELAY + 500 outlasts the post
     * delay of ALERT_END_DELAY + 250 by 250 ms, so the device stays awake until the flush fires.
     * The timeout also frees the lock if nothing releases it.
     */
    @Synchronized
    private fun scheduleDelayedFlush() {
        try {
            if (ContextCompat.checkSelfPermission(mService, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
                // A lock still held from an earlier schedule is released first, so only this new
                // lock is kept and its timeout restarts from this call.
                if (wakeLock != null && wakeLock!!.isHeld) {
                    wakeLock!!.release()
                }
                wakeLock = (mService.getSystemService(Context.POWER_SERVICE) as PowerManager)
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BralatroAlertCollector")
                wakeLock?.acquire(MccServiceSettings.ALERT_END_DELAY + 500)
            }
            if (mainHandler == null) {
                mainHandler = Handler(Looper.getMainLooper())
            }

            if (flushNow) {
                // Each call posts another run without removing earlier pending ones, so several
                // flushes can fire; entries handled by an earlier flush are already gone from the
                // queue.
                mainHandler!!.postDelayed(delayedRunnable, 0)
            } else {
                mainHandler!!.postDelayed(delayedRunnable, MccServiceSettings.ALERT_END_DELAY + 250)
            }
        } catch (e: Exception) {
            BralatroTools.logException(AlertCollector::class.java.name, e)
            // If scheduling fails, the flush work is posted to the worker at once, so entries old
            // enough are still reported; younger ones wait for the next schedule.
            enqueueDelayedAlerts()
        }
    }

    companion object {
        /**
         * True only when fine location, network state and wake lock permissions are all granted,
         * stopping at the first one missing. A null context throws from c!!, and nothing here
         * catches it.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        fun hasRequiredPermissions(c: Context?): Boolean {
            if (ContextCompat.checkSelfPermission(c!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
            return if (ContextCompat.checkSelfPermission(
                    c,
                    Manifest.permission.ACCESS_NETWORK_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                false
            } else ContextCompat.checkSelfPermission(
                c,
                Manifest.permission.WAKE_LOCK
            ) == PackageManager.PERMISSION_GRANTED
        }
    }
}
