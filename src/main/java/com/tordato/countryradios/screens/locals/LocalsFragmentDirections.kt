/*
 * Builds argument-free navigation directions for the two outcomes of the locals check: falseAction
 * targets R.id.l and trueAction targets R.id.m.
 */
package com.tordato.countryradios.screens.locals

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.tordato.countryradios.R

abstract class LocalsFragmentDirections {
    companion object {
        public fun falseAction(): NavDirections = ActionOnlyNavDirections(R.id.l)

        public fun trueAction(): NavDirections = ActionOnlyNavDirections(R.id.m)
    }
}
