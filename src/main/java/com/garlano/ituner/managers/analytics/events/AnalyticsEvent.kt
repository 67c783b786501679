package com.garlano.ituner.managers.analytics.events

sealed class AnalyticsEvent(val name: String) {
    object ConsentFlowCompleted : AnalyticsEvent("CONSENT_FLOW_COMPLETED")
    object ConsentFlowCompletedWithoutConsent : AnalyticsEvent("CONSENT_FLOW_COMPLETED_WITHOUT_CONSENT")
    object ConsentPersonalized : AnalyticsEvent("CONSENT_PERSONALIZED")
    object ConsentNonPersonalized : AnalyticsEvent("CONSENT_NON_PERSONALIZED")
    object ConsentLimitedAds : AnalyticsEvent("CONSENT_LIMITED_ADS")
    object ConsentNone : AnalyticsEvent("CONSENT_NONE")
    object ConsentChangedToPersonalized : AnalyticsEvent("CONSENT_CHANGED_TO_PERSONALIZED")
    object ConsentChangedToNonPersonalized : AnalyticsEvent("CONSENT_CHANGED_TO_NON_PERSONALIZED")
    object FetchedRemoteConfig : AnalyticsEvent("FETCHED_REMOTE_CONFIG")
    object NotifSuggestedShowNotification : AnalyticsEvent("NOTIF_SUGGESTED_SHOW_NOTIFICATION")

    enum class PopupMode {
        NO_POPUP,
        POPUP_AT_MAIN_ACTIVITY,
        POPUP_INSIDE_NEAR_ME,
        AFTER_PLAY
    }
}
