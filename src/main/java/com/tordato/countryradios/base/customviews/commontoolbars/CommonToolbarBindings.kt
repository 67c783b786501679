/*
 * Connects the main and search toolbar headers to navigation, analytics and the saved listing
 * type. Each bind function attaches click listeners that call private top-level handlers. Those
 * handlers notify the games repository, log analytics events and then navigate through the given
 * NavController. A search-bar click instead goes to the activity's view model. The listing-type
 * toggle starts from the stored type and writes changes back through a use case built once per
 * bind. The main header can hide that toggle, while the search header always wires it.
 */
package com.tordato.countryradios.base.customviews.commontoolbars

import android.app.Application
import android.view.View
import androidx.navigation.NavController
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.base.customviews.SearchDynamicHeaderView
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.SetListingTypeUseCase
import com.tordato.countryradios.screens.main.MainViewModel
import com.tordato.countryradios.NavGraphDirections

internal fun MainActivityDynamicHeader.bindMainHeader(
    application: Application,
    showListingType: Boolean,
    navController: NavController,
    gamesRepository: GamesRepository,
    analyticsManager: AnalyticsManager,
    activityViewModel: MainViewModel,
) {
    // btnFavorites is nullable, so a header without that button gets no favorites handler.
    btnFavorites?.setOnClickListener {
        onFavoritesClick(
            gamesRepository = gamesRepository,
            analyticsManager = analyticsManager,
            navController = navController,
        )
    }

    btnSettings.setOnClickListener {
        onSettingsClick(
            gamesRepository = gamesRepository,
            analyticsManager = analyticsManager,
            navController = navController,
        )
    }

    setOnSearchClickListener {
        onSearchClick(activityViewModel = activityViewModel)
    }

    when {
        // When the toggle is shown, one SetListingTypeUseCase is created here and reused by every
        // later selection from this header.
        showListingType -> {
            val setListingTypeUseCase = SetListingTypeUseCase(application, analyticsManager)
            listingType.setOnListTypeSelected {
                onListingTypeSelected(setListingTypeUseCase, it)
            }

            // The toggle starts from the stored type: only GRID maps to true, and any other
            // ListingType maps to false.
            val selectedListingType = GetListingTypeUseCase.currentListingType(application)
            listingType.setListingType(selectedListingType == ListingType.GRID, false)
        }

        else -> {
            // A hidden toggle gets no listener and no initial state, so the listing type is
            // neither read nor written for this header.
            listingType.visibility = View.GONE
        }
    }
}

internal fun SearchDynamicHeaderView.bindSearchHeader(
    application: Application,
    navController: NavController,
    gamesRepository: GamesRepository,
    analyticsManager: AnalyticsManager,
) {
    btnSettings.setOnClickListener {
        onSearchSettingsClick(
            gamesRepository = gamesRepository,
            analyticsManager = analyticsManager,
            navController = navController,
        )
    }

    backButton.setOnClickListener {
        onBackClick(navController = navController)
    }

    val setListingTypeUseCase = SetListingTypeUseCase(application, analyticsManager)
    listingType.setOnListTypeSelected {
        onSearchListingTypeSelected(setListingTypeUseCase, it)
    }

    val selectedListingType = GetListingTypeUseCase.currentListingType(application)
    listingType.setListingType(selectedListingType == ListingType.GRID, false)
}

private fun onFavoritesClick(
    gamesRepository: GamesRepository,
    analyticsManager: AnalyticsManager,
    navController: NavController,
) {
    // The repository is notified first, then two analytics events are logged, and navigation comes
    // last, so each click always records both events.
    gamesRepository.onFavoritesClicked()
    analyticsManager.logEvent(AnalyticsEvent.ClickedFavorites)
    analyticsManager.logEvent(AnalyticsEvent.ClickedToolbarFavorites)
    navController.navigate(NavGraphDirections.toFavorites())
}

private fun onSettingsClick(
    gamesRepository: GamesRepository,
    analyticsManager: AnalyticsManager,
    navController: NavController,
) {
    gamesRepository.onSettingsClicked()
    analyticsManager.logEvent(AnalyticsEvent.ClickedSettings)
    navController.navigate(NavGraphDirections.toSettings())
}

private fun onSearchClick(activityViewModel: MainViewModel) {
    // No navigation happens here; the click is posted to the shared view model for its observers
    // to handle.
    activityViewModel.postSearchBarClick()
}

private fun onListingTypeSelected(
    setListingTypeUseCase: SetListingTypeUseCase,
    value: Boolean,
) {
    setListingTypeUseCase.setListingType(value)
}

private fun onSearchSettingsClick(
    gamesRepository: GamesRepository,
    analyticsManager: AnalyticsManager,
    navController: NavController,
) {
    gamesRepository.onSettingsClicked()
    analyticsManager.logEvent(AnalyticsEvent.ClickedSettings)
    navController.navigate(NavGraphDirections.toSettings())
}

private fun onBackClick(navController: NavController) {
    // navigateUp returns to the parent destination instead of pushing a new one.
    navController.navigateUp()
}

private fun onSearchListingTypeSelected(
    setListingTypeUseCase: SetListingTypeUseCase,
    value: Boolean,
) {
    setListingTypeUseCase.setListingType(value)
}
