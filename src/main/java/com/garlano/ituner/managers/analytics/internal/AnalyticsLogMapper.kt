/*
 * Turns each AnalyticsEvent into the list of AnalyticsLogPayload records to log, each holding an
 * event name and an optional Bundle of parameters. The when in toLogPayloads is an expression, so
 * it must cover every event; each branch picks the name, sometimes built from event fields, and
 * fills the bundle. Most branches go through singleEventList and yield exactly one payload.
 * Free-text fields are cut by truncateLongValue before they enter a bundle, and popupModeName
 * turns popup modes into name suffixes. Only FirstSessionClick can produce two payloads, with the
 * play payload placed ahead of the click payload.
 */
package com.garlano.ituner.managers.analytics.internal

import android.os.Bundle
import androidx.core.os.bundleOf
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent

/**
 * Wraps one payload in a one-element list so simple branches return the same List type as the
 * FirstSessionClick branch; leaving bundle at its null default means the event is logged with no
 * parameters.
 */
private fun singleEventList(name: String, bundle: Bundle? = null) =
    listOf(AnalyticsLogPayload(name, bundle))

/**
 * Gives the suffix appended to LOCATION_GRANTED_ and LOCATION_REJECTED_. The logged text is a
 * fixed literal, not the constant's name, so POPUP_AT_MAIN_ACTIVITY logs as POPUP_MAIN_ACTIVITY
 * and renaming a constant leaves the logged name unchanged; the when has no else, so a new mode
 * needs its own branch here.
 */
private fun popupModeName(mode: AnalyticsEvent.PopupMode): String {
    return when (mode) {
        AnalyticsEvent.PopupMode.NO_POPUP -> "NO_POPUP"
        AnalyticsEvent.PopupMode.POPUP_AT_MAIN_ACTIVITY -> "POPUP_MAIN_ACTIVITY"
        AnalyticsEvent.PopupMode.POPUP_INSIDE_NEAR_ME -> "POPUP_NEAR_ME"
        AnalyticsEvent.PopupMode.AFTER_PLAY -> "AFTER_PLAY"
    }
}

// Cuts parameter values down to at most 100 characters.
private fun CharSequence.truncateLongValue() =
    if (this.length > 100) this.slice(0 until 100) else this

/**
 * Builds the payloads for this event; every branch returns at least one payload, so the list is
 * never empty.
 */
fun AnalyticsEvent.toLogPayloads(): List<AnalyticsLogPayload> {
    val event = this
    return when (event) {
        // Events matched without is have no fields, so they map to a fixed name and no bundle.
        AnalyticsEvent.AddedToFavorites -> singleEventList(name = "V2_ADDED_TO_FAVORITES")
        is AnalyticsEvent.CustomAdImpression -> {
            // bundleOf picks the Bundle type from each value's runtime type and throws for types a
            // Bundle cannot hold, so the field types of the event decide how value and currency
            // are stored.
            val bundle = bundleOf(
                "value" to event.value,
                "currency" to event.currency,
                "ad_format" to event.adFormat,
            )

            singleEventList(
                name = "custom_ad_impression",
                bundle = bundle,
            )
        }

        is AnalyticsEvent.AdImpression -> {
            val bundle = bundleOf(
                "ad_platform" to event.adPlatform,
                "value" to event.value,
                "currency" to event.currency,
                "ad_format" to event.adFormat,
            ).apply {
                // ad_source is written only when the event has one, so a missing source leaves the
                // key out rather than storing null.
                if (event.adSource != null) putString("ad_source", event.adSource)
            }

            singleEventList(
                name = "ad_impression",
                bundle = bundle,
            )
        }

        is AnalyticsEvent.ClockModeChanged -> {
            // The state becomes part of the name instead of a parameter: enabled logs
            // CLOCK_MODE_ENABLED, disabled logs CLOCK_MODE_DISABLED.
            val eventName = if (event.enabled) "CLOCK_MODE_ENABLED" else "CLOCK_MODE_DISABLED"
            singleEventList(name = eventName)
        }

        AnalyticsEvent.BatteryPreferenceClicked ->
            singleEventList(name = "V2_BATTERY_PREFERENCE_CLICKED")

        AnalyticsEvent.ClickedFavorites ->
            singleEventList(name = "V2_CLICKED_FAVORITES")

        is AnalyticsEvent.ClickedHomeTab -> {
            // The tab name is cut to 100 characters before it is stored.
            val bundle = bundleOf(
                "TAB_NAME" to event.tabName.truncateLongValue()
            )

            singleEventList(name = "V2_CLICKED_HOME_TAB", bundle = bundle)
        }

        AnalyticsEvent.ClickedHomeTabFavorites ->
            singleEventList(name = "V2_CLICKED_HOME_TAB_FAVORITES")

        AnalyticsEvent.ClickedListingGrid ->
            singleEventList(name = "V2_CLICKED_LISTING_GRID")

        AnalyticsEvent.ClickedListingList ->
            singleEventList(name = "V2_CLICKED_LISTING_LIST")

        AnalyticsEvent.ClickedNationals ->
            singleEventList(name = "V2_CLICKED_NATIONALS")

        // These news names carry no V2_ prefix, unlike most click events in this mapping.
        AnalyticsEvent.ClickedNews -> singleEventList(name = "CLICKED_NEWS")
        AnalyticsEvent.NewsClickedCartoons -> singleEventList(name = "NEWS_CLICKED_CARTOONS")
        AnalyticsEvent.NewsClickedSearch -> singleEventList(name = "NEWS_CLICKED_SEARCH")

        AnalyticsEvent.ClickedPodcasts ->
            singleEventList(name = "V2_CLICKED_PODCASTS")

        AnalyticsEvent.ClickedRegionList ->
            singleEventList(name = "V2_CLICKED_REGION_LIST")

        AnalyticsEvent.ClickedRegionals ->
            singleEventList(name = "V2_CLICKED_REGIONALS")

        AnalyticsEvent.ClickedSettings ->
            singleEventList(name = "V2_CLICKED_SETTINGS")

        AnalyticsEvent.NotifSuggestedListen ->
            singleEventList(name = "NOTIF_SUGGESTED_LISTEN")

        is AnalyticsEvent.NotifSuggestedPlay -> {
            // Only indexes 1 through 4 get their own name; any other value, including 0, negatives
            // and 5 or more, falls into NOTIF_SUGGESTED_PLAY_0. For example, index 3 logs
            // NOTIF_SUGGESTED_PLAY_3 and index 7 logs NOTIF_SUGGESTED_PLAY_0.
            val eventName = when (val variant = event.index) {
                in 1..4 -> "NOTIF_SUGGESTED_PLAY_$variant"
                else -> "NOTIF_SUGGESTED_PLAY_0"
            }
            singleEventList(name = eventName)
        }

        is AnalyticsEvent.LocalPush -> {
            // PUSH_ACTION is stored as given, while category, schedule and title are each cut to
            // 100 characters first.
            val bundle = bundleOf(
                "PUSH_ACTION" to event.action,
                "PUSH_CATEGORY" to event.category.truncateLongValue(),
                "PUSH_SCHEDULE" to event.schedule.truncateLongValue(),
                "PUSH_TITLE" to event.title.truncateLongValue(),
            )
            singleEventList(name = "LOCAL_PUSH", bundle = bundle)
        }

        AnalyticsEvent.ClickedToolbarFavorites ->
            singleEventList(name = "V2_CLICKED_TOOLBAR_FAVORITES")

        AnalyticsEvent.ClickedWorld -> singleEventList(name = "V2_CLICKED_WORLD")

        // Each consent state has its own event name with no parameters.
        AnalyticsEvent.CmpLimitedAds -> singleEventList(name = "CMP_LIMITED_ADS")
        AnalyticsEvent.CmpNonPersonalizedAds -> singleEventList(name = "CMP_NON_PERSONALIZED_ADS")
        AnalyticsEvent.CmpAllowPersonalizedAds -> singleEventList(name = "CMP_ALLOW_PERSONALIZED_ADS")
        AnalyticsEvent.CmpUnknown -> singleEventList(name = "CMP_UNKNOWN")

        AnalyticsEvent.CmpConsentShowPopup ->
            singleEventList(name = "CMP_CONSENT_SHOW_POPUP")

        AnalyticsEvent.CmpConsentAcceptedRepopup ->
            singleEventList(name = "CMP_CONSENT_ACCEPTED_REPOPUP")

        AnalyticsEvent.CmpConsentShowRepopup ->
            singleEventList(name = "CMP_CONSENT_SHOW_REPOPUP")

        AnalyticsEvent.CmpConsentRejectedRepopup ->
            singleEventList(name = "CMP_CONSENT_REJECTED_REPOPUP")

        AnalyticsEvent.ConsentFlowCompleted -> singleEventList(name = "CONSENT_FLOW_COMPLETED")

        AnalyticsEvent.ConsentFlowCompletedWithoutConsent ->
            singleEventList(name = "CONSENT_FLOW_COMPLETED_WITHOUT_CONSENT")

        AnalyticsEvent.FetchedRemoteConfig ->
            singleEventList(name = "FETCHED_REMOTE_CONFIG_DATA")

        is AnalyticsEvent.FirstSessionClick -> {
            // Every target gets a readable label; HomeTabTarget embeds its tab name, so a tab
            // named Sports gives "Home tab: Sports". This label does not pass through
            // truncateLongValue.
            val where = when (val target = event.target) {
                AnalyticsEvent.FirstSessionTarget.FavoritesTarget -> "Favorites"
                AnalyticsEvent.FirstSessionTarget.HomeOrNationalsTarget -> "Home or Nationals"
                AnalyticsEvent.FirstSessionTarget.PodcastsTarget -> "Podcasts"
                AnalyticsEvent.FirstSessionTarget.PreferencesTarget -> "Preferences"
                AnalyticsEvent.FirstSessionTarget.RegionListTarget -> "Region List"
                AnalyticsEvent.FirstSessionTarget.RegionListDetailTarget -> "Region List Detail"
                AnalyticsEvent.FirstSessionTarget.WorldTabTarget -> "World tab"
                AnalyticsEvent.FirstSessionTarget.WorldByGenreTarget -> "World by Genre"
                AnalyticsEvent.FirstSessionTarget.WorldByCountryTarget -> "World by Country"
                AnalyticsEvent.FirstSessionTarget.SearchTarget -> "Search"
                AnalyticsEvent.FirstSessionTarget.NewsTarget -> "News"
                AnalyticsEvent.FirstSessionTarget.EpisodeTranscriptionTarget -> "Episode Transcription"
                is AnalyticsEvent.FirstSessionTarget.PodcastPlayItemTarget -> "Podcast play item"
                is AnalyticsEvent.FirstSessionTarget.RadioPlayItemTarget -> "Radio play item"
                is AnalyticsEvent.FirstSessionTarget.HomeTabTarget -> "Home tab: ${target.tabName}"
            }

            // Built before the branch below because both outcomes return it.
            val firstSessionClickEvent = AnalyticsLogPayload(
                eventName = "FIRST_SESSION_CLICK",
                params = bundleOf(
                    "FIRST_SESSION_CLICK_WHERE" to where,
                )
            )

            // Only the two play-item targets carry a position; any other target yields null, which
            // suppresses the extra play payload.
            val positionToPlay = when (val clickTarget = event.target) {
                is AnalyticsEvent.FirstSessionTarget.PodcastPlayItemTarget -> {
                    clickTarget.position
                }

                is AnalyticsEvent.FirstSessionTarget.RadioPlayItemTarget -> {
                    clickTarget.position
                }

                else -> null
            }

            // With a position, FIRST_SESSION_PLAY is listed first and FIRST_SESSION_CLICK second,
            // so a first-session tap on a play item produces two payloads. This return exits
            // toLogPayloads directly rather than yielding the when's value, with the same result.
            return if (positionToPlay != null) {
                listOf(
                    AnalyticsLogPayload(
                        eventName = "FIRST_SESSION_PLAY",
                        params = bundleOf(
                            "FIRST_SESSION_PLAY_POSITION" to positionToPlay,
                        ),
                    ),
                    firstSessionClickEvent,
                )
            } else {
                // Targets without a position log only the click.
                listOf(firstSessionClickEvent)
            }
        }

        AnalyticsEvent.FirstClickPlayItemCustomTab ->
            singleEventList(name = "FIRST_CLICK_PLAY_ITEM_CUSTOM_TAB")

        AnalyticsEvent.FirstClickPlayItemLegacyStations ->
            singleEventList(name = "FIRST_CLICK_PLAY_ITEM_LEGACY_STATIONS")

        AnalyticsEvent.FirstClickPlayItemPodcasts ->
            singleEventList(name = "FIRST_CLICK_PLAY_ITEM_PODCASTS")

        AnalyticsEvent.FirstClickPlayItemLocals ->
            singleEventList(name = "FIRST_CLICK_PLAY_ITEM_LOCALS")

        AnalyticsEvent.FirstClickPlayItem ->
            singleEventList(name = "FIRST_CLICK_PLAY_ITEM")

        AnalyticsEvent.FirstClickPlayItemWorldRadios ->
            singleEventList(name = "FIRST_CLICK_PLAY_ITEM_WORLD_RADIOS")

        AnalyticsEvent.FirstClickSearch -> singleEventList(name = "FIRST_CLICK_SEARCH")
        AnalyticsEvent.ListenedOver10Hours -> singleEventList(name = "V2_LISTENED_OVER_10_HOURS")
        AnalyticsEvent.ListenedOver5Hours -> singleEventList(name = "V2_LISTENED_OVER_5_HOURS")

        is AnalyticsEvent.PopupAction -> {
            // PopupAction adds clicked_button to the same popup_id and session_num keys that
            // PopupShow uses.
            val bundle = bundleOf(
                "popup_id" to event.popupId,
                "session_num" to event.sessionNum,
                "clicked_button" to event.clickedButton,
            )
            singleEventList(name = "POPUP_ACTION", bundle = bundle)
        }

        is AnalyticsEvent.PopupShow -> {
            val bundle = bundleOf(
                "popup_id" to event.popupId,
                "session_num" to event.sessionNum,
            )
            singleEventList(name = "POPUP_SHOW", bundle = bundle)
        }

        AnalyticsEvent.OpenedPlayerDetail ->
            singleEventList(name = "OPENED_PLAYER_DETAIL")

        is AnalyticsEvent.LocationGranted -> {
            // For example, LocationGranted with POPUP_INSIDE_NEAR_ME logs
            // LOCATION_GRANTED_POPUP_NEAR_ME.
            val modeName = popupModeName(event.popupMode)
            singleEventList(name = "LOCATION_GRANTED_$modeName")
        }

        is AnalyticsEvent.LocationRejected -> {
            // Uses the same suffixes as the granted branch, so each mode has a matching REJECTED
            // name.
            val modeName = popupModeName(event.popupMode)
            singleEventList(name = "LOCATION_REJECTED_$modeName")
        }

        is AnalyticsEvent.PodcastPlayFailed -> {
            // hasInternet is stored as its toString text, not as a typed Bundle value.
            val bundle = bundleOf("HAS_INTERNET" to event.hasInternet.toString())
            singleEventList(name = "V3_PODCAST_PLAY_FAILED", bundle = bundle)
        }

        AnalyticsEvent.PodcastPlaySuccess ->
            singleEventList(name = "V3_PODCAST_PLAY_SUCCESS")

        is AnalyticsEvent.RadioPlayFailed -> {
            // Same HAS_INTERNET string parameter as the podcast failure, under a radio event name.
            val bundle = bundleOf("HAS_INTERNET" to event.hasInternet.toString())
            singleEventList(name = "V3_RADIO_PLAY_FAILED", bundle = bundle)
        }

        AnalyticsEvent.RadioPlaySuccess ->
            singleEventList(name = "V3_RADIO_PLAY_SUCCESS")

        AnalyticsEvent.NotifSuggestedShowNotification ->
            singleEventList(name = "NOTIF_SUGGESTED_SHOW_NOTIFICATION")

        is AnalyticsEvent.PlayedStation -> {
            // The station id is stored as its string form rather than as a number.
            val bundle = bundleOf(
                "STATION_ID" to event.stationId.toString(),
            )
            singleEventList(
                name = "PLAYED_STATION",
                bundle = bundle,
            )
        }

        is AnalyticsEvent.AdImpressionRevenue -> {
            // The key precisionType is camel case, while the other ad branches use snake_case
            // keys.
            val bundle = bundleOf(
                "value" to event.value,
                "currency" to event.currency,
                "precisionType" to event.precisionType,
            )
            singleEventList(name = "Ad_Impression_Revenue", bundle = bundle)
        }

        is AnalyticsEvent.TotalAdsRevenue -> {
            // Carries only value and currency, without an ad format or precision.
            val bundle = bundleOf(
                "value" to event.value,
                "currency" to event.currency,
            )
            singleEventList(name = "Total_Ads_Revenue_001", bundle = bundle)
        }

        AnalyticsEvent.ViewedEpisodeTranscription ->
            singleEventList(name = "VIEWED_EPISODE_TRANSCRIPTION")

        is AnalyticsEvent.ClickedEpisodeTranscriptionTab -> {
            // The tab name is cut to 100 characters, as with home tabs.
            val bundle = bundleOf(
                "TAB_NAME" to event.tabName.truncateLongValue(),
            )
            singleEventList(
                name = "CLICKED_EPISODE_TRANSCRIPTION_TAB",
                bundle = bundle,
            )
        }

        AnalyticsEvent.UsedTranscriptSearch ->
            singleEventList(name = "USED_TRANSCRIPT_SEARCH")

        AnalyticsEvent.ClickedTranscriptSegment ->
            singleEventList(name = "CLICKED_TRANSCRIPT_SEGMENT")

        AnalyticsEvent.ClickedEpisodeChapter ->
            singleEventList(name = "CLICKED_EPISODE_CHAPTER")

        AnalyticsEvent.ClickedEpisodeHighlight ->
            singleEventList(name = "CLICKED_EPISODE_HIGHLIGHT")

        AnalyticsEvent.PlayedFromEpisodeTranscription ->
            singleEventList(name = "PLAYED_FROM_EPISODE_TRANSCRIPTION")

        AnalyticsEvent.ViewedTranscriptPreview ->
            singleEventList(name = "VIEWED_TRANSCRIPT_PREVIEW")

        AnalyticsEvent.ClickedTranscriptPreview ->
            singleEventList(name = "CLICKED_TRANSCRIPT_PREVIEW")

        // The V2_ prefix appears only in the logged name, not in the event type.
        AnalyticsEvent.UsedAlarm -> singleEventList(name = "V2_USED_ALARM")
        AnalyticsEvent.UsedSearch -> singleEventList(name = "V2_USED_SEARCH")
        AnalyticsEvent.ViewedRegionDetail -> singleEventList(name = "V2_VIEWED_REGION_DETAIL")
        AnalyticsEvent.ViewedRegionList -> singleEventList(name = "V2_VIEWED_REGION_LIST")

        AnalyticsEvent.ViewedWorldRadiosByXList ->
            singleEventList(name = "V2_VIEWED_WORLD_RADIOS_BY_X_LIST")

        AnalyticsEvent.ViewedWorldByCountry ->
            singleEventList(name = "V2_VIEWED_WORLD_BY_COUNTRY")

        AnalyticsEvent.ViewedWorldByGenre ->
            singleEventList(name = "V2_VIEWED_WORLD_BY_GENRE")

        AnalyticsEvent.ViewedWorldMainTop ->
            singleEventList(name = "V2_VIEWED_WORLD_MAIN_TOP")
    }
}
