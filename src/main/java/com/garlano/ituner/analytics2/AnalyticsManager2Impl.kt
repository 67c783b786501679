/*
 * Turns each app-side analytics call into a named event and sends it to every repository in the
 * constructor's list, in list order, after writing a debug line to Logcat. Most events carry no
 * parameters and pass a null Bundle. Three events carry one value in a fresh Bundle: the station
 * id, or free-text error and tab names cut to 100 characters by trimEventValueParameter first. The
 * class keeps no mutable state, so calls may come in any order and may repeat.
 */
package com.garlano.ituner.analytics2

import android.os.Bundle
import android.util.Log

import com.garlano.coreprovider.analytics.AnalyticsRepository

/**
 * With an empty repositories list every method still writes its Logcat line, but no event is sent
 * anywhere.
 */
class AnalyticsManager2Impl(
    private val repositories: List<AnalyticsRepository>
) : AnalyticsManager2 {

    // Keeps event parameter values within 100 characters
    private fun trimEventValueParameter(parameter: CharSequence): CharSequence {
        // Example: a 150-character value returns its first 100 characters, while a value of
        // exactly 100 characters passes through unchanged.
        if (parameter.length > 100) {
            // The range 0 until 100 covers indices 0 to 99, so the result is exactly 100
            // characters long.
            return parameter.subSequence(0 until 100)
        }
        return parameter
    }

/* BUSINESS EVENTS */

    override fun stationPlayed(id: Long) {
        Log.d(TAG, "stationPlayed()")

        // One Bundle is built and the same instance goes to every repository. The id is stored as
        // its decimal text (42 becomes "42"), not as a Long.
        val params = Bundle()
            .apply {
                putString("ID", id.toString())
            }

        // There is no try/catch here, so if one repository throws, the exception reaches the
        // caller and later repositories in the list get no event.
        repositories.forEach { repository ->
            repository.logEvent("PLAYED_STATION", params)
        }
    }

    /**
     * Events without parameters hand null to logEvent instead of an empty Bundle.
     */
    override fun addedToFavorites() {
        Log.d(TAG, "addedToFavorites()")
        repositories.forEach { repository ->
            repository.logEvent("V2_ADDED_TO_FAVORITES", null)
        }
    }

    override fun usedAlarm() {
        Log.d(TAG, "usedAlarm()")
        repositories.forEach { repository ->
            repository.logEvent("V2_USED_ALARM", null)
        }
    }

    override fun clickedBatteryPreference() {
        Log.d(TAG, "clickedBatteryPreference()")
        repositories.forEach { repository ->
            repository.logEvent("V2_BATTERY_PREFERENCE_CLICKED", null)
        }
    }

/* PLAY BUTTON EVENTS */

    override fun radioPlaySuccess() {
        Log.d(TAG, "radioPlaySuccess()")
        repositories.forEach { repository ->
            repository.logEvent("V2_RADIO_PLAY_SUCCESS", null)
        }
    }

    override fun radioPlayError(errorType: CharSequence) {
        // The value is trimmed before both the log line and the Bundle, so Logcat shows exactly
        // what the repositories receive.
        val evenType = trimEventValueParameter(errorType)
        Log.d(TAG, "radioPlayError() => $evenType")

        val params = Bundle()
            .apply {
                // putCharSequence keeps the value as a CharSequence, whereas stationPlayed
                // converts its id to a String.
                putCharSequence("ERROR_TYPE", evenType)
            }

        repositories.forEach { repository ->
            repository.logEvent("V2_RADIO_PLAY_ERROR", params)
        }
    }

/* MISC */

    override fun showedBatteryPopup() {
        // The three battery popup events are separate calls, so showing the popup and the user's
        // choice are counted as independent events.
        Log.d(TAG, "showedBatteryPopup()")
        repositories.forEach { repository ->
            repository.logEvent("V2_BATTERY_POPUP_SHOWED", null)
        }
    }

    override fun canceledBatteryPopup() {
        Log.d(TAG, "canceledBatteryPopup()")
        repositories.forEach { repository ->
            repository.logEvent("V2_BATTERY_POPUP_CANCELED", null)
        }
    }

    override fun acceptedBatteryPopup() {
        Log.d(TAG, "acceptedBatteryPopup()")
        repositories.forEach { repository ->
            repository.logEvent("V2_BATTERY_POPUP_ACCEPTED", null)
        }
    }


    /**
     * This class does no timing: the event is sent whenever the caller invokes it, and a repeated
     * call sends a repeated event.
     */
    override fun listenedOver5Hours() {
        Log.d(TAG, "listenedOver5Hours()")
        repositories.forEach { repository ->
            repository.logEvent("V2_LISTENED_OVER_5_HOURS", null)
        }
    }

    override fun listenedOver10Hours() {
        Log.d(TAG, "listenedOver10Hours()")
        repositories.forEach { repository ->
            repository.logEvent("V2_LISTENED_OVER_10_HOURS", null)
        }
    }


/* TABS */

    override fun clickedHomeTab(tabName: CharSequence) {
        // Tab names go through the same 100-character cut as error types before logging and
        // sending.
        val trimmedTabName = trimEventValueParameter(tabName)
        Log.d(TAG, "clickedNationalsTab() => $trimmedTabName")

        val params = Bundle()
            .apply {
                putCharSequence("TAB_NAME", trimmedTabName)
            }

        repositories.forEach { repository ->
            repository.logEvent("V2_CLICKED_HOME_TAB", params)
        }
    }

    override fun clickedRegionals() {
        Log.d(TAG, "clickedRegionals()")
        repositories.forEach { repository ->
            repository.logEvent("V2_CLICKED_REGIONALS", null)
        }
    }

    override fun clickedNationals() {
        Log.d(TAG, "clickedNationals()")
        repositories.forEach { repository ->
            repository.logEvent("V2_CLICKED_NATIONALS", null)
        }
    }

    override fun clickedFavorites() {
        Log.d(TAG, "clickedFavorites()")
        repositories.forEach { repository ->
            repository.logEvent("V2_CLICKED_FAVORITES", null)
        }
    }

/* SEARCH */

    override fun usedSearch() {
        Log.d(TAG, "usedSearch()")
        repositories.forEach { repository ->
            repository.logEvent("V2_USED_SEARCH", null)
        }
    }

/* REGION VIEWS */

    override fun viewedRegionList() {
        Log.d(TAG, "viewedRegionList()")
        // Here the lambda parameter is also named repositories. It shadows the field, so inside
        // the braces the name means a single repository.
        repositories.forEach { repositories ->
            repositories.logEvent("V2_VIEWED_REGION_LIST", null)
        }
    }

    override fun viewedRegionDetail() {
        Log.d(TAG, "viewedRegionDetail()")
        repositories.forEach { repositories ->
            repositories.logEvent("V2_VIEWED_REGION_DETAIL", null)
        }
    }

    override fun clickedRegionList() {
        Log.d(TAG, "clickedRegionList()")
        repositories.forEach { repositories ->
            repositories.logEvent("V2_CLICKED_REGION_LIST", null)
        }
    }

/* DRAWER */

    override fun clickedHome() {
        Log.d(TAG, "clickedHome()")
        repositories.forEach { repositories ->
            repositories.logEvent("V2_CLICKED_HOME", null)
        }
    }

    override fun clickedStations() {
        Log.d(TAG, "clickedStations()")
        repositories.forEach { repositories ->
            repositories.logEvent("V2_CLICKED_STATIONS", null)
        }
    }

    override fun clickedPodcasts() {
        Log.d(TAG, "clickedPodcasts()")
        repositories.forEach { repositories ->
            repositories.logEvent("V2_CLICKED_PODCASTS", null)
        }
    }

    override fun clickedSettings() {
        Log.d(TAG, "clickedSettings()")
        repositories.forEach { repositories ->
            repositories.logEvent("V2_CLICKED_SETTINGS", null)
        }
    }


// Listing's views

    override fun clickedListingList() {
        Log.d(TAG, "clickedListingList()")
        repositories.forEach { repositories ->
            repositories.logEvent("V2_CLICKED_LISTING_LIST", null)
        }
    }

    override fun clickedListingGrid() {
        Log.d(TAG, "clickedListingGrid()")
        repositories.forEach { repositories ->
            repositories.logEvent("V2_CLICKED_LISTING_GRID", null)
        }
    }

    // ONLY MOBILE VERSION

    override fun clickedBackToolbar() {
        // The toolbar back arrow and the device back action send different event names, so the two
        // routes can be counted separately.
        Log.d(TAG, "clickedBackToolbar()")
        repositories.forEach { repositories ->
            repositories.logEvent("V2_CLICKED_BACK_TOOLBAR", null)
        }
    }

    override fun clickedBackSmartphone() {
        Log.d(TAG, "clickedBackSmartphone()")
        repositories.forEach { repositories ->
            repositories.logEvent("V2_CLICKED_BACK_SMARTPHONE", null)
        }
    }

}
