/*
 * Builds navigation directions to the world screen's two category destinations; each carries only
 * an action id and no arguments.
 */
package com.tordato.countryradios.screens.world

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.tordato.countryradios.R

abstract class WorldNavActions {
    companion object {
        fun openGenres(): NavDirections = ActionOnlyNavDirections(R.id.n)
        fun openCountries(): NavDirections = ActionOnlyNavDirections(R.id.o)
    }
}
