/*
 * Lists the app's trackable events as one sealed hierarchy that is handed to
 * AnalyticsManager.trackEvent. Events without data are objects, so each exists once and compares
 * by identity. Events that carry values are data classes and compare by their fields.
 * FirstSessionTarget names where a first-session click went, and PopupMode names when the location
 * popup appeared; both travel inside events rather than being events themselves.
 */
package com.garlano.ituner.managers.analytics.events

/**
 * Every event the app tracks; AnalyticsLogMapper gives each its logged name and parameters.
 */
sealed class AnalyticsEvent {
    object AddedToFavorites : AnalyticsEvent()
    /**
     * Unlike AdImpression, it carries no ad platform or ad source, only the value, currency and
     * format.
     */
    data class CustomAdImpression(val value: Double, val currency: String, val adFormat: String) : AnalyticsEvent()
    /**
     * adSource is optional and defaults to null, so a caller with no source passes only the first
     * four values; two impressions with equal fields are equal.
     */
    data class AdImpression(
        val adPlatform: String,
        val value: Double,
        val currency: String,
        val adFormat: String,
        val adSource: String? = null
    ) : AnalyticsEvent()
    data class ClockModeChanged(val enabled: Boolean) : AnalyticsEvent()
    object BatteryPreferenceClicked : AnalyticsEvent()
    object ClickedFavorites : AnalyticsEvent()
    /**
     * tabName is a CharSequence, so a styled label can be passed as it is, while HomeTabTarget
     * keeps a plain String.
     */
    data class ClickedHomeTab(val tabName: CharSequence) : AnalyticsEvent()
    object ClickedHomeTabFavorites : AnalyticsEvent()
    object ClickedListingGrid : AnalyticsEvent()
    object ClickedListingList : AnalyticsEvent()
    object ClickedNationals : AnalyticsEvent()
    object ClickedNews : AnalyticsEvent()
    object NewsClickedCartoons : AnalyticsEvent()
    object NewsClickedSearch : AnalyticsEvent()
    object ClickedPodcasts : AnalyticsEvent()
    object ClickedRegionList : AnalyticsEvent()
    object ClickedRegionals : AnalyticsEvent()
    object ClickedSettings : AnalyticsEvent()
    object NotifSuggestedListen : AnalyticsEvent()
    data class NotifSuggestedPlay(val index: Int) : AnalyticsEvent()
    data class LocalPush(val category: String, val schedule: String, val title: String, val action: String) : AnalyticsEvent()
    object ClickedToolbarFavorites : AnalyticsEvent()
    object ClickedWorld : AnalyticsEvent()
    object CmpLimitedAds : AnalyticsEvent()
    object CmpNonPersonalizedAds : AnalyticsEvent()
    object CmpAllowPersonalizedAds : AnalyticsEvent()
    object CmpUnknown : AnalyticsEvent()
    object CmpConsentShowPopup : AnalyticsEvent()
    object CmpConsentAcceptedRepopup : AnalyticsEvent()
    object CmpConsentShowRepopup : AnalyticsEvent()
    object CmpConsentRejectedRepopup : AnalyticsEvent()
    object ConsentFlowCompleted : AnalyticsEvent()
    object ConsentFlowCompletedWithoutConsent : AnalyticsEvent()
    object FetchedRemoteConfig : AnalyticsEvent()
    /**
     * Wraps one FirstSessionTarget; the targets that carry data add a list position or a tab name.
     */
    data class FirstSessionClick(val target: FirstSessionTarget) : AnalyticsEvent()
    object FirstClickPlayItemCustomTab : AnalyticsEvent()
    object FirstClickPlayItemLegacyStations : AnalyticsEvent()
    object FirstClickPlayItemPodcasts : AnalyticsEvent()
    object FirstClickPlayItemLocals : AnalyticsEvent()
    object FirstClickPlayItem : AnalyticsEvent()
    object FirstClickPlayItemWorldRadios : AnalyticsEvent()
    object FirstClickSearch : AnalyticsEvent()
    object ListenedOver10Hours : AnalyticsEvent()
    object ListenedOver5Hours : AnalyticsEvent()
    /**
     * sessionNum is a Long session counter paired with the popup id; PopupShow carries the same
     * two values but no clicked button.
     */
    data class PopupAction(val popupId: String, val sessionNum: Long, val clickedButton: String) : AnalyticsEvent()
    data class PopupShow(val popupId: String, val sessionNum: Long) : AnalyticsEvent()
    object OpenedPlayerDetail : AnalyticsEvent()
    /**
     * LocationGranted and LocationRejected carry the same PopupMode, so one mode value says when
     * the popup appeared in either outcome.
     */
    data class LocationGranted(val popupMode: PopupMode) : AnalyticsEvent()
    data class LocationRejected(val popupMode: PopupMode) : AnalyticsEvent()
    /**
     * The failure events carry hasInternet, while the matching success events are objects with no
     * data.
     */
    data class PodcastPlayFailed(val hasInternet: Boolean) : AnalyticsEvent()
    object PodcastPlaySuccess : AnalyticsEvent()
    data class RadioPlayFailed(val hasInternet: Boolean) : AnalyticsEvent()
    object RadioPlaySuccess : AnalyticsEvent()
    object NotifSuggestedShowNotification : AnalyticsEvent()
    data class PlayedStation(val stationId: Long) : AnalyticsEvent()
    /**
     * Here the revenue is a Double with a precision type, while TotalAdsRevenue holds a Float
     * total with no precision.
     */
    data class AdImpressionRevenue(val value: Double, val currency: String, val precisionType: String) : AnalyticsEvent()
    data class TotalAdsRevenue(val value: Float, val currency: String) : AnalyticsEvent()
    object ViewedEpisodeTranscription : AnalyticsEvent()
    data class ClickedEpisodeTranscriptionTab(val tabName: CharSequence) : AnalyticsEvent()
    object UsedTranscriptSearch : AnalyticsEvent()
    object ClickedTranscriptSegment : AnalyticsEvent()
    object ClickedEpisodeChapter : AnalyticsEvent()
    object ClickedEpisodeHighlight : AnalyticsEvent()
    object PlayedFromEpisodeTranscription : AnalyticsEvent()
    object ViewedTranscriptPreview : AnalyticsEvent()
    object ClickedTranscriptPreview : AnalyticsEvent()
    object UsedAlarm : AnalyticsEvent()
    object UsedSearch : AnalyticsEvent()
    object ViewedRegionDetail : AnalyticsEvent()
    object ViewedRegionList : AnalyticsEvent()
    object ViewedWorldRadiosByXList : AnalyticsEvent()
    object ViewedWorldByCountry : AnalyticsEvent()
    object ViewedWorldByGenre : AnalyticsEvent()
    object ViewedWorldMainTop : AnalyticsEvent()

    /**
     * Where a first-session click went.
     */
    sealed class FirstSessionTarget {
        // Because the class is sealed, a when expression over targets that has no else branch must
        // list every subclass, and adding a target breaks such expressions until they handle it.
        object FavoritesTarget : FirstSessionTarget()
        object HomeOrNationalsTarget : FirstSessionTarget()
        object PodcastsTarget : FirstSessionTarget()
        object PreferencesTarget : FirstSessionTarget()
        object RegionListTarget : FirstSessionTarget()
        object RegionListDetailTarget : FirstSessionTarget()
        object WorldTabTarget : FirstSessionTarget()
        object WorldByGenreTarget : FirstSessionTarget()
        object WorldByCountryTarget : FirstSessionTarget()
        object SearchTarget : FirstSessionTarget()
        object NewsTarget : FirstSessionTarget()
        object EpisodeTranscriptionTarget : FirstSessionTarget()
        // position is an Int list index taken as given; nothing here checks its range.
        data class PodcastPlayItemTarget(val position: Int) : FirstSessionTarget()
        data class RadioPlayItemTarget(val position: Int) : FirstSessionTarget()
        data class HomeTabTarget(val tabName: String) : FirstSessionTarget()
    }

    /**
     * When the location permission popup was shown.
     */
    enum class PopupMode {
        /**
         * NO_POPUP lets the location events be sent when no popup was shown at all; a when over
         * this enum with no else branch must list all four modes.
         */
        NO_POPUP,
        POPUP_AT_MAIN_ACTIVITY,
        POPUP_INSIDE_NEAR_ME,
        AFTER_PLAY
    }
}
