/*
 * Checks that the listing type reads as GRID until SetListingTypeUseCase stores a choice, after
 * which GetListingTypeUseCase returns LIST.
 */
package com.tordato.countryradios.screens.common.usecases.listingtype

import com.garlano.ituner.AppApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ListingTypeUseCaseTest {

    @Test
    fun gridUntilTheUserPicksListThenList() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(ListingType.GRID, GetListingTypeUseCase.currentListingType(app))

        // Passing false selects the list layout.
        SetListingTypeUseCase(app, AppApplication.getInstance().analyticsManager).setListingType(false)

        assertEquals(ListingType.LIST, GetListingTypeUseCase.currentListingType(app))
    }
}
