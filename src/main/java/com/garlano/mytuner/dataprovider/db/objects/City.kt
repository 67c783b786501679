/*
 * Wraps a stored city record, reachable only through the private constructor, and finds the city
 * closest to given coordinates by letting the database sort every row by distance.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCity
import java.util.Locale
import kotlin.math.pow

class City private constructor(private val dbCity: GDAOCity) : NavigationEntityItem {

    companion object {
        /**
         * Returns null for a null location or an empty table; otherwise only the first sorted row
         * is wrapped. Locale.US keeps decimal points in the SQL numbers.
         */
        fun findNearest(session: DaoSession, location: Coordinates?): City? {
            return if (location == null) {
                null
            } else {
                // At latitude 60 the cosine is 0.5, so longitude gaps weigh 0.25 relative to
                // latitude gaps.
                val cosLat = Math.cos(Math.toRadians(location.latitude))
                // Squared planar distance, with the longitude term scaled by cos²(latitude)
                session.getGDAOCityDao().queryBuilder()
                        .orderRaw(String.format(Locale.US,
                                "(ABS(%1\$f-T.latitude) * ABS(%1\$f-T.latitude))" +
                                        " + (ABS(%2\$f-T.longitude) * ABS(%2\$f-T.longitude)) * %3\$f" +
                                        " ASC", location.latitude, location.longitude, cosLat.pow(2.0)))
                        .limit(1)
                        .unique()?.let(::City)
            }
        }
    }

    val countryId: Long
        get() = dbCity.country.toLong()

    val country: Country?
        get() {
            val dbCountry = dbCity.countryEntity
            return dbCountry?.let(::Country)
        }

    val stateId: Long
        get() = dbCity.state.toLong()
}
