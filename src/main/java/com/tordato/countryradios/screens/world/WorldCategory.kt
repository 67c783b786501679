package com.tordato.countryradios.screens.world

/**
 * The world screen's categories, in CategoryAdapter's rows; UNDEFINED is an unbound row.
 */
enum class WorldCategory {
    TOP_BY_GENRE,
    TOP_BY_COUNTRY,
    UNDEFINED
}
