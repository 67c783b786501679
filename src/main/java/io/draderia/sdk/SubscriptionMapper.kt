/*
 * Builds one SubscriptionModel per active SubscriptionInfo. Each model combines SubscriptionInfo
 * fields with values from a TelephonyManager bound to that subscription and a service state
 * resolved from SIM state, airplane mode and the given ServiceState. The same serviceState
 * argument and the base manager's SIM state feed the serviceState of every subscription. Null or
 * empty input yields null.
 */
package io.draderia.sdk

import android.content.Context
import android.telephony.ServiceState
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

object SubscriptionMapper {

    fun buildSubscriptions(
        context: Context,
        tm: TelephonyManager,
        serviceState: ServiceState?,
        subscriptions: List<SubscriptionInfo>?
    ): List<SubscriptionModel>? {
        if (subscriptions.isNullOrEmpty()) return null
        // Read once and compared against every subscription. When no default is set, the platform
        // returns an invalid id that matches no subscription.
        val defaultDataSubId = SubscriptionManager.getDefaultDataSubscriptionId()

        val result = subscriptions.map { sub ->
            buildSubscription(tm, context, sub, defaultDataSubId, serviceState)
        }
        return result.takeIf { it.isNotEmpty() }
    }

    /**
     * Checks run in priority order: unknown or absent SIM wins over airplane mode, and airplane
     * mode wins over the radio state. A null serviceState or an unlisted state maps to UNKNOWN.
     */
    private fun resolveServiceState(
        tm: TelephonyManager,
        context: Context,
        serviceState: ServiceState?
    ): SimServiceState = when (tm.simState) {
        TelephonyManager.SIM_STATE_UNKNOWN -> SimServiceState.UNKNOWN
        TelephonyManager.SIM_STATE_ABSENT ->  SimServiceState.ABSENT
        else -> when {
            AirplaneModeChecker.isAirplaneModeOn(context) -> SimServiceState.AIRPLANE_MODE
            else -> when (serviceState?.state) {
                ServiceState.STATE_IN_SERVICE ->         SimServiceState.IN_SERVICE
                ServiceState.STATE_EMERGENCY_ONLY ->     SimServiceState.EMERGENCY_ONLY
                ServiceState.STATE_OUT_OF_SERVICE ->     SimServiceState.OUT_OF_SERVICE
                ServiceState.STATE_POWER_OFF ->          SimServiceState.POWER_OFF
                else ->                                  SimServiceState.UNKNOWN
            }
        }
    }

    private fun buildSubscription(
        baseTelephonyManager: TelephonyManager,
        context: Context,
        subscription: SubscriptionInfo,
        defaultDataSubscriptionId: Int,
        serviceState: ServiceState?
    ): SubscriptionModel {
        // On failure simManager is null, so SIM country, network country and roaming all come out
        // null.
        val simManager = runCatching {
            baseTelephonyManager.createForSubscriptionId(subscription.subscriptionId)
        }.getOrNull()

        // From API 29 the string getters keep leading zeros, for example "01". Older integer
        // getters lose them, so MNC 1 becomes "1", and 0 is treated as missing.
        val mcc = if (VersionCheck.isAtLeastQ()) subscription.mccString else subscription.mcc.takeIf {  it != 0 }?.toString()
        val mnc = if (VersionCheck.isAtLeastQ()) subscription.mncString else subscription.mnc.takeIf {  it != 0 }?.toString()



        return SubscriptionModel(
            carrierName = subscription.carrierName?.toString()?.takeIf { it.isNotBlank() },
            simCountryCode = simManager?.simCountryIso?.takeIf { it.isNotBlank() },
            isEuiccTechnology = if (VersionCheck.isAtLeastP()) subscription.isEmbedded else null,
            simMcc = mcc,
            simMnc = mnc,
            networkCountryCode = simManager?.networkCountryIso?.takeIf { it.isNotBlank() },
            isDefaultDataSubscription = subscription.subscriptionId == defaultDataSubscriptionId,
            isRoaming = simManager?.let { runCatching { it.isNetworkRoaming }.getOrNull() },
            simSlotIndex = subscription.simSlotIndex,
            serviceState = resolveServiceState(baseTelephonyManager, context, serviceState),
            subscriptionId = subscription.subscriptionId
        )
    }
}
