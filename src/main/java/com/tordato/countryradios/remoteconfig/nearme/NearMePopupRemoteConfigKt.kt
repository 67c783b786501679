/*
 * Extension helpers decide whether the near-me popup shows at a given location and map each
 * location to an analytics popup mode.
 */
package com.tordato.countryradios.remoteconfig.nearme

import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.usagetracker.UsageTracker

fun NearMePopupRemoteConfig.shouldShowPopup(location: NearMePopupLocation, usageTracker: UsageTracker): Boolean {
    if (popupLocation != location) return false
    // With showAtSession 3, this is true once skipCount reaches 3, and a threshold of 0 passes for
    // any non-negative count.
    return usageTracker.skipCount >= showAtSession
}

fun NearMePopupLocation.toAnalyticsEvent(): AnalyticsEvent.PopupMode {
    return when (this) {
        NearMePopupLocation.DO_NOT_SHOW -> AnalyticsEvent.PopupMode.NO_POPUP
        NearMePopupLocation.SHOW_AT_MAIN_ACTIVITY -> AnalyticsEvent.PopupMode.POPUP_AT_MAIN_ACTIVITY
        NearMePopupLocation.SHOW_AT_TAB_NEAR_ME -> AnalyticsEvent.PopupMode.POPUP_INSIDE_NEAR_ME
        NearMePopupLocation.AFTER_PLAY -> AnalyticsEvent.PopupMode.AFTER_PLAY
    }
}
