/*
 * Describes the bottom bar's items and three fixed tab sets built from six shared items. Each item
 * joins a nav destination id to a title and an icon. The sets differ only in which items they hold
 * and in their order.
 */
package com.tordato.countryradios.screens.main

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.tordato.countryradios.R

/**
 * One bottom bar item; [id] is also the id of its destination in the nav graph.
 */
data class BottomBarItem(
    @IdRes val id: Int,
    @StringRes val titleRes: Int,
    @DrawableRes val iconRes: Int
)

/**
 * The bottom bar's tab sets.
 */
object MainTabs {
    /**
     * An icon resource offered next to the tab sets; none of the six items below uses it.
     */
    @DrawableRes
    val placeholderIconRes: Int = R.drawable.item_placeholder

    private val home = BottomBarItem(R.id.tab_home, R.string.tab_home, R.drawable.mytuner_vec_star)
    private val locals = BottomBarItem(R.id.tab_stations, R.string.stations_title, R.drawable.icon_stations_alternative_daynight)
    private val world = BottomBarItem(R.id.P3, R.string.tab_world, R.drawable.mytuner_vec_placeholder_stations)
    private val podcasts = BottomBarItem(R.id.L3, R.string.podcasts_title, R.drawable.mytuner_vec_equalizer)
    private val favorites = BottomBarItem(R.id.tab_favorites, R.string.tab_favorites, R.drawable.ic_tab_favorite_off)
    private val settings = BottomBarItem(R.id.tab_preferences, R.string.tab_settings, R.drawable.ic_sleep_timer_off)

    /**
     * Five tabs: world is included, favourites is not.
     */
    val primaryTabs: List<BottomBarItem> = listOf(home, locals, world, podcasts, settings)

    /**
     * Five tabs again, with favourites in place of world.
     */
    val secondaryTabs: List<BottomBarItem> = listOf(home, locals, podcasts, favorites, settings)

    /**
     * Four tabs, without locals and favourites.
     */
    val compactTabs: List<BottomBarItem> = listOf(home, world, podcasts, settings)
}
