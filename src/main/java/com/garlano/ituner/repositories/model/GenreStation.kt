package com.garlano.ituner.repositories.model

/**
 * A genre of the current country with the number of visible stations in it.
 */
data class GenreStation(val id: Long, val name: String, val count: Long)
