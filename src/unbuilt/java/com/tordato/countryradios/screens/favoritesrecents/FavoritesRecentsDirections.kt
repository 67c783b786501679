package com.tordato.countryradios.screens.favoritesrecents

import androidx.navigation.NavDirections
import com.tordato.countryradios.NavGraphDirections

/**
 * The private constructor allows no instances. The companion only forwards to the graph's default
 * directions.
 */
class FavoritesRecentsDirections private constructor() {
    companion object {
        fun getDefaultDirections(): NavDirections = NavGraphDirections.getDefaultDirections()
    }
}
