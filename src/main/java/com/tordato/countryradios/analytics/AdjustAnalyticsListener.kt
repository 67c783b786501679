/*
 * Maps a fixed set of analytics events to opaque Adjust event tokens and passes each match to the
 * injected AdjustBridge. Any other event is dropped, and so are consent changes and user
 * properties. The only state is the bridge itself, so calls need no particular order.
 */
package com.tordato.countryradios.analytics

import com.garlano.ituner.managers.analytics.AnalyticsListener
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.tordato.adjust.AdjustBridge

/**
 * [AnalyticsListener] that forwards selected Analytics KPIs to Adjust.
 */
class AdjustAnalyticsListener(
    private val adjustWrapper: AdjustBridge,
) : AnalyticsListener {

    /**
     * Consent is not passed on to Adjust from here because the body is empty.
     */
    override fun onConsentChanged(
        isConsentGiven: Boolean,
        grantPersonalizedAds: Boolean,
        grantRadioAds: Boolean,
        grantPodcastAds: Boolean,
    ) {
    }

    /**
     * The subject-less when takes the first branch that matches. Events with no branch yield null,
     * and the elvis return exits before trackEvent. The isNotBlank filter would also drop a token
     * left blank.
     */
    override fun onEventTracked(event: AnalyticsEvent) {
        // Only events with an Adjust event token are forwarded
        val token = when {
            event == AnalyticsEvent.AddedToFavorites  -> "a6tvm1"
            event == AnalyticsEvent.ClickedFavorites -> "n72e5b"
            // ClickedHomeTab is matched by type rather than equality, so every instance maps to
            // the same token whatever its fields hold.
            event is AnalyticsEvent.ClickedHomeTab        -> "i9xddg"
            event == AnalyticsEvent.ClickedNationals   -> "v13u09"
            event == AnalyticsEvent.ClickedNews        -> "uqyle0"
            event == AnalyticsEvent.ClickedPodcasts    -> "978x3r"
            event == AnalyticsEvent.OpenedPlayerDetail -> "5osjfd"
            event == AnalyticsEvent.ClickedRegionals   -> "ezhgwr"
            event == AnalyticsEvent.ClickedSettings    -> "tc4x16"
            event == AnalyticsEvent.ClickedWorld       -> "8ler6e"
            event == AnalyticsEvent.ListenedOver5Hours -> "2x5zst"
            event == AnalyticsEvent.ListenedOver10Hours -> "95wqnr"
            event == AnalyticsEvent.UsedSearch         -> "mvgmmm"
            else -> null
        }?.takeIf { it.isNotBlank() } ?: return

        // Only the token reaches Adjust; no field of the event is sent.
        adjustWrapper.trackEvent(token)
    }

    /**
     * Ignored, like onUserProperty below.
     */
    override fun onEvent(userProperty: String, value: String?) = Unit

    override fun onUserProperty(propertyName: String, stringValue: String?) = Unit
}
