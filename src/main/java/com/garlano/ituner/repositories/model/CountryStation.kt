package com.garlano.ituner.repositories.model

/**
 * A visible country with the number of visible stations it has.
 */
data class CountryStation(val id: Long, val name: String, val count: Long)
