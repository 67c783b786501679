/*
 * Finds the city row nearest to given coordinates and exposes its country and state. findNearest
 * orders cities by a raw distance term and wraps the top row; Country.findByLocation reads
 * country2 from it.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCity
import java.util.Locale

class NearestCountry private constructor(val row: GDAOCity) : DbItem {

    val countryId: Long
        get() = row.getCountry().toLong()

    val country2: Country?
        get() {
            return row.getCountryEntity()?.let { Country(it) }
        }

    val stateId: Long
        get() = row.getState().toLong()

    companion object NearestCountryFactory {
        fun findNearest(session: DaoSession, coordinates: Coordinates?): NearestCountry? {
            coordinates ?: return null

            // Locale.US keeps a dot as the decimal mark in the SQL; at latitude 60 the scale is
            // 0.25, so 2° of longitude counts like 1° of latitude.
            val queryBuilder = session.getGDAOCityDao().queryBuilder()
            // Orders by squared distance, with the longitude term scaled by cos² of the latitude
            queryBuilder.orderRaw(("(ABS(%1\$f-T.latitude) * ABS(%1\$f-T.latitude)) +" +
                            " (ABS(%2\$f-T.longitude) * ABS(%2\$f-T.longitude)) *" +
                            " %3\$f ASC").format(Locale.US, coordinates.latitude, coordinates.longitude, Math.pow(Math.cos(Math.toRadians(coordinates.latitude)), 2.0))
            )
            queryBuilder.limit(1)
            return (queryBuilder.unique() as GDAOCity?)?.let { NearestCountry(it) }
        }
    }
}
