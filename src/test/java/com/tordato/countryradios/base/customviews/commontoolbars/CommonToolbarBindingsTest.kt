/*
 * Binds the main activity's dynamic header and checks what its controls do. The bind helper builds
 * a MainActivityDynamicHeader on the test application and calls bindMainHeader with a fresh
 * NavController, the application's repository and analytics manager, and a view model. This lets a
 * test observe the view model's events or read the header's views. One test taps search and the
 * list button; the other checks that the listing-type toggle is hidden when it is not requested.
 */
package com.tordato.countryradios.base.customviews.commontoolbars

import android.os.Looper
import android.view.View
import androidx.navigation.NavController
import com.garlano.ituner.AppApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.main.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonToolbarBindingsTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The default view model is used only by tests that never read its events.
     */
    private fun bind(showListingType: Boolean, viewModel: MainViewModel = MainViewModel()) =
        MainActivityDynamicHeader(app).also {
            it.bindMainHeader(
                app, showListingType, NavController(app), AppApplication.getInstance().gamesRepository,
                AppApplication.getInstance().analyticsManager, viewModel,
            )
        }

    @Test
    fun searchTapIsPostedToTheActivityAndTheToggleStoresTheListingType() {
        val viewModel = MainViewModel()
        val events = mutableListOf<MainViewModel.Event?>()
        // observeForever needs no lifecycle owner, so every event the header posts is appended,
        // including a null one, in the order it arrives.
        viewModel.actions.observeForever { events += it }
        val header = bind(showListingType = true, viewModel = viewModel)

        header.findViewById<View>(R.id.header_search).performClick()
        header.listingType.findViewById<View>(R.id.btn_list).performClick()
        // Idling the main looper runs the tasks the taps queued, so posted events reach the
        // observer before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf<MainViewModel.Event?>(MainViewModel.Event.ClickedSearchBar), events)
        // The list choice is read back through GetListingTypeUseCase from the application context,
        // so the tap must have stored it, not just redrawn the toggle.
        assertEquals(ListingType.LIST, GetListingTypeUseCase.currentListingType(app))
    }

    @Test
    fun withoutListingTypeTheToggleIsGone() {
        // GONE, not INVISIBLE, is required: the toggle must take no space when the header is bound
        // without a listing type.
        assertEquals(View.GONE, bind(showListingType = false).listingType.visibility)
    }
}
