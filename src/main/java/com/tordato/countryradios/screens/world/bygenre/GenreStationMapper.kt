package com.tordato.countryradios.screens.world.bygenre

import com.garlano.ituner.repositories.model.GenreStation
import com.tordato.countryradios.screens.common.adapters.simple.SimpleItemWithCount

/**
 * A genre with its station count, as a row of the genre list.
 */
object GenreStationMapper {
    fun mapToItem(genre: GenreStation): SimpleItemWithCount = SimpleItemWithCount(genre.id, genre.name, genre.count)
}
