/*
 * Treats a destination as a tab destination when its display name contains "/tab_preferences" or
 * "/tab_favorites"; a null destination yields false.
 */
package com.tordato.countryradios.screens.main

import androidx.navigation.NavDestination

val NavDestination?.isMainTabDestination: Boolean get() = isTabDestination

val NavDestination?.isTabDestination: Boolean get() = this?.displayName.let {
    (it?.contains("/tab_preferences") ?: false) ||
            (it?.contains("/tab_favorites") ?: false)
}
