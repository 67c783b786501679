package com.tordato.countryradios.screens.common.usecases.listingtype

import android.app.Application
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.tordato.countryradios.R

/**
 * Stores the user's listing choice in the grid-mode preference, tracks it and tells the list
 * screens.
 */
class SetListingTypeUseCase(
    private val application: Application,
    private val analyticsManager: AnalyticsManager,
) {

    fun setListingType(isGrid: Boolean) {
        PrefsHelper.putBoolean(application, R.string.pref_key_grid_mode, isGrid)
        analyticsManager.track(if (isGrid) AnalyticsEvent.ClickedListingGrid else AnalyticsEvent.ClickedListingList)
        // The list screens redraw on this event (the header's toggle reaches them only through it).
        EventsHelper.sendEvent(application, EventsHelper.EVENT_LIST_PRESENTATION_TYPE_CHANGED)
    }
}
