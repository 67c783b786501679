package com.tordato.countryradios.screens.world.bycountry

import com.garlano.ituner.repositories.model.CountryStation
import com.tordato.countryradios.screens.common.adapters.simple.SimpleItemWithCount

/**
 * A country with its station count, as a row of the country list.
 */
fun CountryStation.map(): SimpleItemWithCount = SimpleItemWithCount(id, name, count)
