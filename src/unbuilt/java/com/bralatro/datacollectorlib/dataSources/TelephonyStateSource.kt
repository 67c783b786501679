/*
 * Builds an OperatorInfo for one SIM slot from the SimCard lookup and the system
 * SubscriptionManager, and can repeat that on a background coroutine. collectSubscriptionInfo
 * fills fields one step at a time and swallows any exception, so a caller always gets an object
 * back, possibly only partly filled. startListeners launches a GlobalScope loop that calls it
 * every 5000 ms, and stopListeners cancels the job stored by the most recent start.
 */
package com.bralatro.datacollectorlib.dataSources

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.SubscriptionManager

import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.datacollectorlib.model.OperatorInfo
import com.bralatro.datacollectorlib.telephony.SimCard

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TelephonyStateSource(private val context: Context, private val simIdentifier: SimIdentifier) {
    private var listening = false

    private var job: Job? = null

    /**
     * Returns a new OperatorInfo on each call; with no SimCard for the slot it holds only
     * defaults, and fields set before an exception stay set.
     */
    fun collectSubscriptionInfo(): OperatorInfo {
        val operatorInfo = OperatorInfo()
        try {
            val simCard = SimCard[context, simIdentifier] ?: return operatorInfo
            operatorInfo.simState = simCard.simState

            val sdk = Build.VERSION.SDK_INT
            val subscriptionManager =
                context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            operatorInfo.activeSubscriptionInfoCountMax = subscriptionManager.activeSubscriptionInfoCountMax

            // Carrier name and country ISO are read only when READ_PHONE_STATE is granted;
            // otherwise the result holds just the SIM state and the max count.
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val activeSubInfo =
                    subscriptionManager.getActiveSubscriptionInfo(simCard.subscriptionId)
                operatorInfo.countryIso = activeSubInfo.countryIso
                operatorInfo.carrierName = activeSubInfo.carrierName

                // SubscriptionInfo.isEmbedded exists only from API 28.
                if (sdk >= 28) {
                    operatorInfo.isEmbedded = activeSubInfo.isEmbedded
                }
            }
        } catch (e: Exception) {
        }
        return operatorInfo
    }

    @Keep
    fun startListeners() {
        listening = true
        // Refresh the subscription info every 5 seconds until cancelled
        job = GlobalScope.launch {
            while (isActive) {
                try {
                    collectSubscriptionInfo()
                } catch (_: Throwable) {
                }
                // delay is cancellable, so cancel() in stopListeners ends the loop here as well as
                // through the isActive check.
                delay(5000)
            }
        }
    }

    @Keep
    fun stopListeners() {
        listening = false
        job?.cancel()
    }
}
