package com.tordato.countryradios.screens.common.usecases.listingtype

import android.content.Context
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.tordato.countryradios.R

/**
 * Reads the grid-mode preference; grid counts as on when the preference is unset, as in NearMeFragment.
 */
object GetListingTypeUseCase {

    fun currentListingType(context: Context): ListingType =
        if (PrefsHelper.getBoolean(context, R.string.pref_key_grid_mode, true)) ListingType.GRID else ListingType.LIST
}
