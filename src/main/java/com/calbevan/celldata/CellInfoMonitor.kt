/*
 * Gathers cell info and signal strengths for each active SIM subscription and passes them to the
 * inherited collectCellInfo and updateSignalStrengths. initialize must run first, because it
 * stores the context the other methods read. It registers a push listener and starts a 3-second
 * poll for each subscription, or one unscoped poll without subscription permission, then sends an
 * extra immediate request. Every poll and telephony callback runs on one single-thread executor,
 * so they are handled one at a time. close unregisters the listeners and shuts that executor down.
 */
package com.calbevan.celldata

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.CellInfo
import android.telephony.SignalStrength
import android.telephony.SubscriptionManager
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import com.calbevan.celldata.util.PermissionChecker
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class CellInfoMonitor : CellInfoHandler() {
    /**
     * requestAllCellInfo throws if it runs before initialize sets this.
     */
    private lateinit var context: Context

    /**
     * This one thread both runs the polls and receives every telephony reply, so handler code from
     * these sources never runs concurrently. Once close shuts it down it rejects new tasks, so
     * this instance cannot be initialized again.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()

    /**
     * Keyed by subscription id, it holds only the TelephonyCallback objects from
     * registerSignalListener, so close can unregister them.
     */
    private val callbacks = mutableMapOf<Int, Any>()

    @SuppressLint("MissingPermission")
    override fun initialize(context: Context) {
        this.context = context

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Push listeners and per-subscription managers are used only with the subscription
        // permission; without it, polling alone is used.
        if (PermissionChecker.hasSubscriptionPermission(context)) {
            val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            // A null list counts as no subscriptions, so nothing is registered or scheduled in
            // that case.
            val subscriptions = subscriptionManager.activeSubscriptionInfoList ?: emptyList()
            subscriptions.forEach { subscription ->
                val simId = subscription.subscriptionId
                // Scopes requests and callbacks to this one SIM.
                val tManager = telephonyManager.createForSubscriptionId(simId)
                registerSignalListener(tManager, simId)
                scheduleCellInfoUpdates(tManager, simId)
            }
        } else {
            // -1 stands for "no specific subscription"
            scheduleCellInfoUpdates(telephonyManager, -1)
        }

        // Asks for cell info once more right away, on top of the polls, which also start with zero
        // delay.
        requestAllCellInfo()
    }

    override fun close() {
        callbacks.values.forEach { callback ->
            val telephonyCallback = callback as TelephonyCallback
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.unregisterTelephonyCallback(telephonyCallback)
        }
        callbacks.clear()
        // Under the default shutdown policy, pending periodic polls are cancelled here.
        executor.shutdown()
    }

    // Polls for fresh cell info every 3 seconds
    private fun scheduleCellInfoUpdates(telephonyManager: TelephonyManager, simSlot: Int) {
        // With a fixed delay, each poll starts 3 s after the previous run returns. A run only
        // sends a request, so a slow reply does not hold back the next poll.
        executor.scheduleWithFixedDelay({
            requestCellInfo(telephonyManager, this, simSlot)
        }, 0, 3, TimeUnit.SECONDS)
    }

    @SuppressLint("MissingPermission")
    private fun requestCellInfo(telephonyManager: TelephonyManager, collector: CellInfoMonitor, simSlot: Int) {
        // Each poll gets a new callback carrying the SIM id, so results are credited to the right
        // subscription; the reply arrives on this monitor's executor.
        telephonyManager.requestCellInfoUpdate(collector.executor, CellInfoUpdateCallback(collector, telephonyManager, simSlot))
    }

    @SuppressLint("MissingPermission")
    fun requestAllCellInfo() {
        if (PermissionChecker.hasSubscriptionPermission(context)) {
            val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            val subscriptions = subscriptionManager.activeSubscriptionInfoList ?: emptyList()
            subscriptions.forEach { subscription ->
                val simId = subscription.subscriptionId
                // Builds the manager again from the context each time instead of reusing the ones
                // built in initialize.
                val tManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val telephonyManager = tManager.createForSubscriptionId(simId)

                telephonyManager.requestCellInfoUpdate(
                    executor,
                    object : TelephonyManager.CellInfoCallback() {
                        override fun onCellInfo(cellInfo: MutableList<CellInfo>) {
                            collectCellInfo(cellInfo, telephonyManager, simId)
                        }
                    }
                )
            }
        } else {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.requestCellInfoUpdate(
                executor,
                object : TelephonyManager.CellInfoCallback() {
                    override fun onCellInfo(cellInfo: MutableList<CellInfo>) {
                        // -1 marks results that belong to no subscription, matching the unscoped
                        // poll.
                        collectCellInfo(cellInfo, telephonyManager, -1)
                    }
                }
            )
        }
    }

    @SuppressLint("MissingPermission")
    private fun registerSignalListener(telephonyManager: TelephonyManager, simSlot: Int) {
        // One object implements both listener interfaces, so a single registration delivers both
        // cell info changes and signal strength changes for this SIM.
        val callback = object : TelephonyCallback(),
            TelephonyCallback.CellInfoListener,
            TelephonyCallback.SignalStrengthsListener {
            override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>) {
                collectCellInfo(cellInfo, telephonyManager, simSlot)
            }

            override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
                val strengths = signalStrength.cellSignalStrengths
                updateSignalStrengths(strengths, simSlot)
            }
        }

        // Stored so close can find and unregister it.
        callbacks[simSlot] = callback
        telephonyManager.registerTelephonyCallback(executor, callback)
    }

    /**
     * Used by the periodic poll in place of an anonymous callback. It holds the monitor in a field
     * because a nested class has no reference to an outer instance.
     */
    private class CellInfoUpdateCallback(
        private val collector: CellInfoMonitor,
        private val telephonyManager: TelephonyManager,
        private val simSlot: Int
    ) : TelephonyManager.CellInfoCallback() {
        override fun onCellInfo(cellInfo: MutableList<CellInfo>) {
            collector.collectCellInfo(cellInfo, telephonyManager, simSlot)
        }
    }
}
