package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountry
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountryDao
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao

class Country(val dbCountry: GDAOCountry) : DbItem {

    val code2: String
        get() = dbCountry.getCode()

    val id2: Long
        get() = dbCountry.getId().toLong()

    /**
     * The code is used as stored, with no case change: code "pt" gives "drawable/country_pt".
     */
    val flagDrawable: String
        get() = "drawable/country_%s".format(code2)

    val name2: String
        get() = dbCountry.getName()

    val isUseStates: Boolean
        get() = dbCountry.getUse_states()

    companion object CountryFactory {
        fun getVisibleCountries(session: DaoSession): List<Country> {
            return session.getGDAOCountryDao().D()
                .z(GDAOCountryDao.Properties.Show_in_list.a(true))
                .u(GDAOCountryDao.Properties.Name).s().map { it?.let { item -> Country(item) } }.filterNotNull()
        }

        // Both the country Id and the radio Country are compared against the same countryId, so
        // the result can only hold that one country.
        fun findVisibleCountriesWithRadios(session: DaoSession, countryId: Long): List<Country> {
            val queryBuilder = session.getGDAOCountryDao().D()
                .z(GDAOCountryDao.Properties.Show_in_list.a(true),
                GDAOCountryDao.Properties.Id.e(countryId))
                .u(GDAOCountryDao.Properties.Name)

            queryBuilder.p(
                    GDAOCountryDao.Properties.Id,
                    GDAORadio::class.java,
                    GDAORadioDao.Properties.Country
            ).a(
                GDAORadioDao.Properties.Country.e(countryId),
                GDAORadioDao.Properties.Hidden.a(false))
            queryBuilder.m()

            // Null rows are dropped, so the returned list never holds nulls.
            return queryBuilder.s().map { it?.let { item -> Country(item) } }.filterNotNull()
        }

        // A null code is passed on as it is, not rejected here.
        fun findByCode(session: DaoSession, code: String?): Country? {
            return session.getGDAOCountryDao().D()
                .z(GDAOCountryDao.Properties.Code.d(code))
                .y()?.let { Country(it) }
        }

        fun findById(session: DaoSession, id: Long): Country? {
            return session.getGDAOCountryDao().y(id)?.let { Country(it) }
        }

        // Null when coordinates are null, when no city row comes back, or when the nearest city
        // has no linked country.
        fun findByLocation(session: DaoSession, coordinates: Coordinates?): Country? {
            return NearestCountry.findNearest(session, coordinates)?.country2
        }
    }
}
