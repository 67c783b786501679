/*
 * Supplies navigation directions for the favourites and recents screen: the default delegates to
 * the graph-wide home direction, and the other is an action-only edit-favourites action.
 */
package com.tordato.countryradios.screens.favoritesrecents

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.tordato.countryradios.NavGraphDirections
import com.tordato.countryradios.R

class FavoritesRecentsDirections private constructor() {
    companion object {
        fun getDefaultDirections(): NavDirections = NavGraphDirections.toHome()

        /** To the reorder-favourites screen. */
        fun actionEditFavorites(): NavDirections = ActionOnlyNavDirections(R.id.action_edit_favorites)
    }
}
