/*
 * Turns analytics events into UXCam event names and logs only the names found in a fixed
 * allowlist. User properties pass through a separate two-entry allowlist. onEvent sets a UXCam
 * property and onUserProperty sets a tag. Event mapping and filtering are two separate steps, so a
 * mapped name that is missing from uxCamEventNames is silently dropped. Nothing is stored between
 * calls.
 */
package com.tordato.countryradios.analytics

import com.garlano.ituner.managers.analytics.AnalyticsListener
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.tordato.uxcam.UxCamTracker

/**
 * [AnalyticsListener] that forwards selected analytics events and user properties to UXCam.
 */
class UxCamAnalyticsListener : AnalyticsListener {
    /**
     * Consent changes are not sent to UXCam.
     */
    override fun onConsentChanged(
        isConsentGiven: Boolean,
        grantPersonalizedAds: Boolean,
        grantRadioAds: Boolean,
        grantPodcastAds: Boolean
    ) {
    }

    /**
     * An event can map to several names. Each one is checked against the allowlist and logged on
     * its own, and an empty list logs nothing.
     */
    override fun onEventTracked(event: AnalyticsEvent) {
        toEventNames(event).forEach { eventName ->
            if (eventName in uxCamEventNames) {
                UxCamTracker.logEvent(eventName)
            }
        }
    }

    /**
     * Despite the parameter name, this sets a UXCam property. Only "is_premium" and "android_auto"
     * pass, and a null value is forwarded unchanged.
     */
    override fun onEvent(userProperty: String, stringValue: String?) {
        if (userProperty in userPropertyAllowlist) {
            UxCamTracker.setProperty(userProperty, stringValue)
        }
    }

    /**
     * Same allowlist as onEvent, but this goes to setTag instead of setProperty.
     */
    override fun onUserProperty(propertyName: String, stringValue: String?) {
        if (propertyName in userPropertyAllowlist) {
            UxCamTracker.setTag(propertyName, stringValue)
        }
    }

    /**
     * Branches are tried in order and the first match wins. Object events are compared by
     * equality. Events that carry data are matched with is, and only some branches read their
     * fields. Anything unmatched gives an empty list.
     */
    @Suppress("CyclomaticComplexMethod")
    private fun toEventNames(event: AnalyticsEvent): List<String> = when {
        // For example, ClockModeChanged(enabled = true) becomes "CLOCK_MODE_ENABLED" and false
        // becomes "CLOCK_MODE_DISABLED". Both are in the allowlist.
        event is AnalyticsEvent.ClockModeChanged -> listOf(if (event.enabled) "CLOCK_MODE_ENABLED" else "CLOCK_MODE_DISABLED")
        event == AnalyticsEvent.CmpAllowPersonalizedAds -> listOf("CMP_ALLOW_PERSONALIZED_ADS")
        event == AnalyticsEvent.CmpUnknown -> listOf("CMP_UNKNOWN")
        event == AnalyticsEvent.CmpConsentShowPopup -> listOf("CMP_CONSENT_SHOW_POPUP")
        event == AnalyticsEvent.CmpConsentAcceptedRepopup -> listOf("CMP_CONSENT_ACCEPTED_REPOPUP")
        event == AnalyticsEvent.CmpConsentShowRepopup -> listOf("CMP_CONSENT_SHOW_REPOPUP")
        event == AnalyticsEvent.CmpConsentRejectedRepopup -> listOf("CMP_CONSENT_REJECTED_REPOPUP")
        event == AnalyticsEvent.FirstClickPlayItem -> listOf("FIRST_CLICK_PLAY_ITEM")
        event == AnalyticsEvent.FirstClickPlayItemCustomTab -> listOf("FIRST_CLICK_PLAY_ITEM_CUSTOM_TAB")
        event == AnalyticsEvent.FirstClickPlayItemLocals -> listOf("FIRST_CLICK_PLAY_ITEM_LOCALS")
        event == AnalyticsEvent.FirstClickPlayItemPodcasts -> listOf("FIRST_CLICK_PLAY_ITEM_PODCASTS")
        event == AnalyticsEvent.FirstClickPlayItemWorldRadios -> listOf(
            "FIRST_CLICK_PLAY_ITEM_WORLD_RADIOS",
        )
        event == AnalyticsEvent.FirstClickSearch -> listOf("FIRST_CLICK_SEARCH")
        // A first click on a radio or podcast play item counts as both a click and a play. Any
        // other target gives only the click name.
        event is AnalyticsEvent.FirstSessionClick ->
            if (event.target is AnalyticsEvent.FirstSessionTarget.RadioPlayItemTarget ||
                event.target is AnalyticsEvent.FirstSessionTarget.PodcastPlayItemTarget
            ) {
                listOf("FIRST_SESSION_CLICK", "FIRST_SESSION_PLAY")
            } else {
                listOf("FIRST_SESSION_CLICK")
            }
        // For example, POPUP_AT_MAIN_ACTIVITY gives "LOCATION_GRANTED_POPUP_MAIN_ACTIVITY", which
        // is allowlisted and logged. POPUP_INSIDE_NEAR_ME gives "LOCATION_GRANTED_POPUP_NEAR_ME",
        // which the allowlist does not contain, so it is dropped. The same holds for NO_POPUP and
        // for the rejected variants.
        event is AnalyticsEvent.LocationGranted -> listOf("LOCATION_GRANTED_${popupTypeName(event.popupMode)}")
        event is AnalyticsEvent.LocationRejected -> listOf("LOCATION_REJECTED_${popupTypeName(event.popupMode)}")
        event == AnalyticsEvent.OpenedPlayerDetail -> listOf("OPENED_PLAYER_DETAIL")
        // PlayedStation is matched by type, so any fields it carries are not sent.
        event is AnalyticsEvent.PlayedStation -> listOf("PLAYED_STATION")

        // The V2 names carry a V2_ prefix, and the entries in uxCamEventNames must use exactly the
        // same string for the event to be logged.
        event == AnalyticsEvent.AddedToFavorites -> listOf("V2_ADDED_TO_FAVORITES")
        event == AnalyticsEvent.BatteryPreferenceClicked -> listOf("V2_BATTERY_PREFERENCE_CLICKED")
        event == AnalyticsEvent.ClickedFavorites -> listOf("V2_CLICKED_FAVORITES")
        // ClickedHomeTab is matched by type, so every tab gives the same name.
        event is AnalyticsEvent.ClickedHomeTab -> listOf("V2_CLICKED_HOME_TAB")
        event == AnalyticsEvent.ClickedListingGrid -> listOf("V2_CLICKED_LISTING_GRID")
        event == AnalyticsEvent.ClickedListingList -> listOf("V2_CLICKED_LISTING_LIST")
        event == AnalyticsEvent.ClickedNationals -> listOf("V2_CLICKED_NATIONALS")
        event == AnalyticsEvent.ClickedPodcasts -> listOf("V2_CLICKED_PODCASTS")
        event == AnalyticsEvent.ClickedRegionals -> listOf("V2_CLICKED_REGIONALS")
        event == AnalyticsEvent.ClickedSettings -> listOf("V2_CLICKED_SETTINGS")
        event == AnalyticsEvent.ClickedWorld -> listOf("V2_CLICKED_WORLD")
        event == AnalyticsEvent.ListenedOver10Hours -> listOf("V2_LISTENED_OVER_10_HOURS")
        event == AnalyticsEvent.ListenedOver5Hours -> listOf("V2_LISTENED_OVER_5_HOURS")
        event == AnalyticsEvent.UsedAlarm -> listOf("V2_USED_ALARM")
        event == AnalyticsEvent.UsedSearch -> listOf("V2_USED_SEARCH")
        event == AnalyticsEvent.ViewedRegionDetail -> listOf("V2_VIEWED_REGION_DETAIL")
        event == AnalyticsEvent.ViewedRegionList -> listOf("V2_VIEWED_REGION_LIST")
        event == AnalyticsEvent.ViewedWorldByCountry -> listOf(
            "V2_VIEWED_WORLD_BY_COUNTRY",
        )
        event == AnalyticsEvent.ViewedWorldByGenre -> listOf("V2_VIEWED_WORLD_BY_GENRE")
        event == AnalyticsEvent.ViewedWorldMainTop -> listOf("V2_VIEWED_WORLD_MAIN_TOP")
        event == AnalyticsEvent.ViewedWorldRadiosByXList -> listOf(
            "V2_VIEWED_WORLD_RADIOS_BY_X_LIST",
        )

        // Failures are matched by type, so their fields are not passed on. Successes are compared
        // by equality.
        event is AnalyticsEvent.PodcastPlayFailed -> listOf("V3_PODCAST_PLAY_FAILED")
        event == AnalyticsEvent.PodcastPlaySuccess -> listOf("V3_PODCAST_PLAY_SUCCESS")
        event is AnalyticsEvent.RadioPlayFailed -> listOf("V3_RADIO_PLAY_FAILED")
        event == AnalyticsEvent.RadioPlaySuccess -> listOf("V3_RADIO_PLAY_SUCCESS")

        else -> emptyList()
    }

    /**
     * This when expression must cover every PopupMode, so adding a mode will not compile until it
     * gets a branch here. Two modes are shortened: POPUP_AT_MAIN_ACTIVITY becomes
     * "POPUP_MAIN_ACTIVITY" and POPUP_INSIDE_NEAR_ME becomes "POPUP_NEAR_ME". The allowlist must
     * match these shortened strings, not the enum names.
     */
    private fun popupTypeName(popupMode: AnalyticsEvent.PopupMode): String = when (popupMode) {
        AnalyticsEvent.PopupMode.NO_POPUP -> "NO_POPUP"
        AnalyticsEvent.PopupMode.POPUP_AT_MAIN_ACTIVITY -> "POPUP_MAIN_ACTIVITY"
        AnalyticsEvent.PopupMode.POPUP_INSIDE_NEAR_ME -> "POPUP_NEAR_ME"
        AnalyticsEvent.PopupMode.AFTER_PLAY -> "AFTER_PLAY"
    }

    // ── Allowlists ───────────────────────────────────────────────────────────────────────────────

    private companion object {
        // User properties forwarded to UXCam via onEvent() and onUserProperty().
        val userPropertyAllowlist = setOf(
            "is_premium",
            "android_auto",
        )

        // Event names allowed through to UXCam.
        val uxCamEventNames = setOf(
            "CLOCK_MODE_DISABLED",
            "CLOCK_MODE_ENABLED",
            "CMP_ALLOW_PERSONALIZED_ADS",
            "CMP_CONSENT_ACCEPTED_REPOPUP",
            "CMP_CONSENT_ALL",
            "CMP_CONSENT_REJECTED_REPOPUP",
            "CMP_CONSENT_SHOW_POPUP",
            "CMP_CONSENT_SHOW_REPOPUP",
            "CMP_UNKNOWN",
            "FIRST_CLICK_PLAY_ITEM",
            "FIRST_CLICK_PLAY_ITEM_CUSTOM_TAB",
            "FIRST_CLICK_PLAY_ITEM_LOCALS",
            "FIRST_CLICK_PLAY_ITEM_PODCASTS",
            "FIRST_CLICK_PLAY_ITEM_WORLD_RADIOS",
            "FIRST_CLICK_SEARCH",
            "FIRST_SESSION_CLICK",
            "FIRST_SESSION_PLAY",
            "LOCATION_GRANTED_AFTER_PLAY",
            "LOCATION_GRANTED_POPUP_MAIN_ACTIVITY",
            "LOCATION_REJECTED_AFTER_PLAY",
            "LOCATION_REJECTED_POPUP_MAIN_ACTIVITY",
            "OPENED_PLAYER_DETAIL",
            "PLAYED_STATION",
            "V2_ADDED_TO_FAVORITES",
            "V2_BATTERY_POPUP_ACCEPTED",
            "V2_BATTERY_POPUP_CANCELED",
            "V2_BATTERY_POPUP_SHOWED",
            "V2_BATTERY_PREFERENCE_CLICKED",
            "V2_CLICKED_BACK_TOOLBAR",
            "V2_CLICKED_FAVORITES",
            "V2_CLICKED_HOME_TAB",
            "V2_CLICKED_LISTING_GRID",
            "V2_CLICKED_LISTING_LIST",
            "V2_CLICKED_NATIONALS",
            "V2_CLICKED_PODCASTS",
            "V2_CLICKED_REGIONALS",
            "V2_CLICKED_SETTINGS",
            "V2_CLICKED_WORLD",
            "V2_LISTENED_OVER_10_HOURS",
            "V2_LISTENED_OVER_5_HOURS",
            "V2_USED_ALARM",
            "V2_USED_SEARCH",
            "V2_VIEWED_REGION_DETAIL",
            "V2_VIEWED_REGION_LIST",
            "V2_VIEWED_WORLD_BY_COUNTRY",
            "V2_VIEWED_WORLD_BY_GENRE",
            "V2_VIEWED_WORLD_MAIN_TOP",
            "V2_VIEWED_WORLD_RADIOS_BY_X_LIST",
            "V3_PODCAST_PLAY_FAILED",
            "V3_PODCAST_PLAY_SUCCESS",
            "V3_RADIO_PLAY_FAILED",
            "V3_RADIO_PLAY_SUCCESS",
        )
    }
}
