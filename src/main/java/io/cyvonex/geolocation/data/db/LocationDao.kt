package io.cyvonex.geolocation.data.db

import io.cyvonex.geolocation.data.model.LocationModel

/**
 * Location operations of [Database] (written from its callers: the location entry point stores each accepted
 * sample).
 */
interface LocationDao {
    fun insert(location: LocationModel)
}
