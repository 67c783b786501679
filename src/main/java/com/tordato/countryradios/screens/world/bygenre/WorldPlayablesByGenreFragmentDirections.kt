/*
 * Builds the navigation action from the genre list to the filter list screen, together with its
 * argument bundle. create is the only entry point, because the outer class cannot be instantiated.
 * The data class it returns supplies the action id and packs its three values as strings under
 * their own property names.
 */
package com.tordato.countryradios.screens.world.bygenre

import android.os.Bundle
import androidx.navigation.NavDirections
import com.tordato.countryradios.R

abstract class WorldPlayablesByGenreFragmentDirections private constructor() {
    companion object {
        fun create(argGenreId: String?, argCountryId: String?, argName: String): NavDirections = ActionToFilterListFragment(argGenreId, argCountryId, argName)
    }

    data class ActionToFilterListFragment(
        val argGenreId: String?,
        val argCountryId: String?,
        val argName: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_worldPlayablesByGenreFragment_to_worldPlayablesFilterListFragment

        override val arguments: Bundle
            get() {
                // A new bundle is built on each read, and null ids are stored as null string
                // values rather than left out.
                val outBundle = Bundle()
                outBundle.putString("argGenreId", this.argGenreId)
                outBundle.putString("argCountryId", this.argCountryId)
                outBundle.putString("argName", this.argName)
                return outBundle
            }
        override fun toString(): String = """${"ActionWorldPlayablesByGenreFragmentToWorldPlayablesFilterListFragment"}(argGenreId=${this.argGenreId}, argCountryId=${this.argCountryId}, argName=${this.argName})"""
    }
}
