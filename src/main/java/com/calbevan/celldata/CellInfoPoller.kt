/*
 * Keeps CellCache filled by polling telephony for cell info every few seconds and, when
 * PermissionChecker allows, by also listening for cell and signal changes per active subscription.
 * initialize must run first: it sets context, registers a listener and schedules polling for each
 * subscription, and then asks once for cell info right away. Without that permission only the
 * default TelephonyManager is polled, under slot -1. The single scheduler thread runs the polling
 * tasks and receives each cell info callback, and close unregisters the listeners and shuts that
 * thread down.
 */
package com.calbevan.celldata

import android.content.Context
import android.telephony.CellInfo
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.calbevan.celldata.util.PermissionChecker
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class CellInfoPoller: CellInfoHandler() {

    /**
     * Set only by initialize, so requestAllCellInfo and close throw
     * UninitializedPropertyAccessException if called before it.
     */
    lateinit var context: Context
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Keyed by subscription id, so close can unregister each listener.
     */
    private val phoneStateListeners: MutableMap<Int, PhoneStateListener?> = mutableMapOf()



    // Requests a single cell info update; run periodically by schedulePolling.
    private fun requestCellUpdate(
        telephonyManager: TelephonyManager,
        poller: CellInfoPoller,
        slot:Int,
    ) {
        telephonyManager.requestCellInfoUpdate(
            poller.scheduler,
            PollingCellInfoCallback(poller, telephonyManager, slot),
        )
    }

    override fun close() {
        phoneStateListeners.entries.forEach { (_, listener) ->
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE)
        }
        // After shutdown the repeating polling tasks stop and the scheduler accepts no new tasks,
        // so this poller cannot be restarted.
        scheduler.shutdown()
    }

    /**
     * Pushes a request for a single cell info update for all SIMs.
     */
    fun requestAllCellInfo() {
        if(!PermissionChecker.hasPermission(context)) {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            tm.requestCellInfoUpdate(scheduler, object : TelephonyManager.CellInfoCallback() {

                override fun onCellInfo(cellInfo: MutableList<CellInfo>) {
                    collectCellInfo(cellInfo, tm, -1)
                }
            })
        } else {
            val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            val activeSubscriptionInfoList = subscriptionManager.activeSubscriptionInfoList ?: emptyList()

            activeSubscriptionInfoList.forEach { subscriptionInfo ->
                val slot = subscriptionInfo.subscriptionId
                val tm = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                    .createForSubscriptionId(slot)
                tm.requestCellInfoUpdate(scheduler, object : TelephonyManager.CellInfoCallback() {
                    override fun onCellInfo(cellInfo: MutableList<CellInfo>) {
                        collectCellInfo(cellInfo, tm, slot)
                    }
                })
            }
        }

    }


    fun schedulePolling(manager: TelephonyManager, slot: Int) {
        val intervalSec = 3L
        // With a fixed delay, the first request runs at once and each later one starts 3 s after
        // the previous run ends. Each call adds another task to the same single thread, one per
        // subscription.
        scheduler.scheduleWithFixedDelay({
            requestCellUpdate(manager, this@CellInfoPoller, slot)
        }, 0, intervalSec, TimeUnit.SECONDS)
    }

    fun registerListener(
        telephonyManager: TelephonyManager,
        slot: Int,
    ) {
        val phoneStateListener = object : PhoneStateListener() {
            override fun onCellInfoChanged(cellInfo: List<CellInfo>?) {
                if (cellInfo != null) {
                    collectCellInfo(cellInfo, telephonyManager, slot)
                }
            }

            // Only signal readings change here, so the cached serving cell is edited rather than
            // the whole list being replaced.
            override fun onSignalStrengthsChanged(strength: SignalStrength?) {
                if (strength != null) {
                    updateSignalStrengths(strength.cellSignalStrengths, slot)
                }
            }
        }
        phoneStateListeners[slot] = phoneStateListener
        telephonyManager.listen(
            phoneStateListener,
            PhoneStateListener.LISTEN_CELL_INFO or PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
        )
    }

    override fun initialize(context: Context) {
        this.context = context
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        if(!PermissionChecker.hasPermission(context)) {
            schedulePolling(telephonyManager, -1)
        } else {
            val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            // A null list means no active subscriptions, so nothing is registered or polled beyond
            // the requests in requestAllCellInfo.
            val activeSubscriptionInfoList = subscriptionManager.activeSubscriptionInfoList ?: emptyList()

            activeSubscriptionInfoList.forEach { subscriptionInfo ->
                val slot = subscriptionInfo.subscriptionId
                val manager = telephonyManager.createForSubscriptionId(slot)!!
                registerListener(manager, slot)
                schedulePolling(manager, slot)
            }
        }
        // Runs in both branches, giving one extra immediate request per subscription (or for slot
        // -1) alongside the scheduled polls.
        requestAllCellInfo()
    }
}
