/*
 * Extension functions that fan one call out over a filtered set of PartnerRegistry adapters and
 * return the resulting jobs. The suspend variants wait for every job with joinAll. start targets
 * ready adapters, stop targets all adapters, and consent changes go only to initialized ones.
 */
package com.ixdatra

import android.content.Context
import com.ixdatra.consent.models.ConsentData
import kotlinx.coroutines.joinAll

internal suspend fun PartnerRegistry.startSuspend(context: Context) {
    start(context).joinAll()
}

internal fun PartnerRegistry.start(context: Context) = readyAdapters.map { it.start(context) }

internal fun PartnerRegistry.stop(context: Context) = adapters.map { it.stop(context) }

internal suspend fun PartnerRegistry.stopSuspend(context: Context) {
    stop(context).joinAll()
}

internal fun PartnerRegistry.notifyConsentChange(context: Context, consentData: ConsentData) =
    initializedAdapters.map { it.notifyConsentChange(context, consentData) }
