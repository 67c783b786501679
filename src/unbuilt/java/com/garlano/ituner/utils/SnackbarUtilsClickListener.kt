/*
 * One click listener whose action depends on a class id. Id 0 treats the wrapped object as a
 * Snackbar and dismisses it manually. Any other id treats the object as a SearchFragment: it
 * switches the fragment to list buttons, stores that grid is off, broadcasts a change event and
 * reports the click to analytics.
 */
package com.garlano.ituner.utils

import android.view.View
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.screens.search.SearchFragment
import com.tordato.radios.gb.R
import com.google.android.material.snackbar.Snackbar

class SnackbarUtilsClickListener(private val `object`: Any, private val mClassId: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mClassId) {
            // Both casts are unchecked, so an id that does not match the object's type throws
            // ClassCastException.
            ID_SNACKBAR -> (`object` as Snackbar).dispatchDismiss(Snackbar.Callback.DISMISS_EVENT_MANUAL)
            else -> {
                (`object` as SearchFragment).apply {
                    setupListingTypeButtons(false)
                    // Persisting false makes the list presentation outlive this screen.
                    PreferencesHelpers.setBooleanSetting(context, R.string.pref_key_best_list_is_grid, false)
                    EventsHelper.sendEvent(context, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
                    analyticsManager.clickedListingList()
                }
            }
        }
    }

    companion object {
        private const val ID_SNACKBAR = 0
    }
}
