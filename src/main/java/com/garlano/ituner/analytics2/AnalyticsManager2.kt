package com.garlano.ituner.analytics2

/**
 * Analytics events, one method per event. The implementation chooses the event names and
 * parameters sent.
 */
interface AnalyticsManager2 {

    /**
     * BUSINESS EVENTS
     */

    // User tap any station in the app
    fun stationPlayed(id: Long)
    // Added to my radios (heart button tapped)
    fun addedToFavorites()
    // user clicked the battery preference
    fun clickedBatteryPreference()
    // app setup AlarmManager
    fun usedAlarm()

    /**
     * PLAY BUTTON EVENTS
     */

    fun radioPlaySuccess()
    /**
     * errorType and tabName become event parameters, and the implementation cuts them to at most
     * 100 characters.
     */
    fun radioPlayError(errorType: CharSequence)

    /**
     *  MISC
     */

    fun showedBatteryPopup()
    fun canceledBatteryPopup()
    fun acceptedBatteryPopup()

    /**
     * These calls carry no data. Deciding when a threshold has been reached is left to the caller.
     */
    fun listenedOver5Hours()
    fun listenedOver10Hours()

    /**
     * TABS
     */

    fun clickedHomeTab(tabName: CharSequence)
    fun clickedRegionals()
    fun clickedNationals()
    fun clickedFavorites()

    /**
     * SEARCH
     */

    // user performed any search (tab Stations, tab Podcast, toolbar search) with any query
    fun usedSearch()

    /**
     * REGION VIEWS
     */

    fun viewedRegionList()
    fun viewedRegionDetail()
    fun clickedRegionList()

    /**
     * DRAWER
     */

    fun clickedHome()
    fun clickedStations()
    fun clickedPodcasts()
    fun clickedSettings()

    // Listing's views

    fun clickedListingList()
    fun clickedListingGrid()

    // ONLY MOBILE VERSION

    fun clickedBackToolbar()
    fun clickedBackSmartphone()

}
