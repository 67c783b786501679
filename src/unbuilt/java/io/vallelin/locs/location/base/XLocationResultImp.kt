/*
 * Wraps received locations; lastLocation defaults to the list's final entry, or null when the list
 * is empty.
 */
package io.vallelin.locs.location.base

import android.location.Location

data class XLocationResultImp(
        override val locations: List<Location> = emptyList(),
        override val lastLocation: Location? = locations.lastOrNull()
) : XLocationResult
