/*
 * Builds the navigation action that opens the filter list for one entry, putting the genre id,
 * country id and name into the argument bundle under fixed keys. The constructor is private, so
 * callers go through show. The fragment's item click is the caller shown here.
 */
package com.tordato.countryradios.screens.world.bycountry

import android.os.Bundle
import androidx.navigation.NavDirections
import com.tordato.countryradios.R

abstract class WorldPlayablesByCountryDirections private constructor() {
    public companion object {
        public fun show(
            argGenreId: String?,
            argCountryId: String?,
            argName: String
        ): NavDirections = ToFilterListDirections(
            argGenreId,
            argCountryId,
            argName
        )
    }

    public data class ToFilterListDirections(
        public val argGenreId: String?,
        public val argCountryId: String?,
        public val argName: String
    ) : NavDirections {
        /**
         * The navigation graph resolves this id, and the destination must read the same three
         * keys.
         */
        override val actionId: Int = R.id.show_filter_list

        /**
         * Built again on each read, so every access returns a new Bundle.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // A null id is still stored under its key as a null value, so the key stays
                // present for the destination.
                result.putString("argGenreId", this.argGenreId)
                result.putString("argCountryId", this.argCountryId)
                result.putString("argName", this.argName)
                return result
            }

        override fun toString(): String =
            "ActionWorldPlayablesByCountryFragmentToWorldPlayablesFilterListFragment(argGenreId=" + argGenreId +
                ", argCountryId=" + argCountryId + ", argName=" + argName + ")"
    }
}
