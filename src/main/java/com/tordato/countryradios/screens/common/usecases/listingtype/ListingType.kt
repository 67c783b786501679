package com.tordato.countryradios.screens.common.usecases.listingtype

/**
 * How station listings are shown; stored as the grid-mode preference.
 */
enum class ListingType {
    LIST,
    GRID,
}
