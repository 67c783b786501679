package com.garlano.ituner.repositories.model

/**
 * A station list (state or region) with the number of stations it holds.
 */
data class RegionData(val id: Long, val name: String, val stationsCount: Long)
