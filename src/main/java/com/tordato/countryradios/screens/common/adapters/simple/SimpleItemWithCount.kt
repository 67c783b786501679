/*
 * Carries an item's id, name and station count for the simple card list.
 */
package com.tordato.countryradios.screens.common.adapters.simple

data class SimpleItemWithCount(
    val id: Long,
    val name: String,
    val stationsCount: Long,
)
