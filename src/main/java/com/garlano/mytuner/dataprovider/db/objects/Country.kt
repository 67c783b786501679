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
        get() = dbCountry.getUseStates()

    companion object CountryFactory {
        fun getVisibleCountries(session: DaoSession): List<Country> {
            return session.getGDAOCountryDao().queryBuilder()
                .where(GDAOCountryDao.Properties.Show_in_list.eq(true))
                .orderAsc(GDAOCountryDao.Properties.Name).list().map { it?.let { item -> Country(item) } }.filterNotNull()
        }

        // Both the country Id and the radio Country are compared against the same countryId, so
        // the result can only hold that one country.
        // The world's countries: the listed ones other than [countryId] that have visible stations
        // (the first commit's obfuscated call here is the not-equal one; an equal match would list
        // only the own country, whose stations the world lists leave out).
        fun findVisibleCountriesWithRadios(session: DaoSession, countryId: Long): List<Country> {
            val queryBuilder = session.getGDAOCountryDao().queryBuilder()
                .where(GDAOCountryDao.Properties.Show_in_list.eq(true),
                GDAOCountryDao.Properties.Id.notEq(countryId))
                .orderAsc(GDAOCountryDao.Properties.Name)

            queryBuilder.join(
                    GDAOCountryDao.Properties.Id,
                    GDAORadio::class.java,
                    GDAORadioDao.Properties.Country
            ).where(
                GDAORadioDao.Properties.Country.notEq(countryId),
                GDAORadioDao.Properties.Hidden.eq(false))
            queryBuilder.distinct()

            // Null rows are dropped, so the returned list never holds nulls.
            return queryBuilder.list().map { it?.let { item -> Country(item) } }.filterNotNull()
        }

        // A null code is passed on as it is, not rejected here.
        fun findByCode(session: DaoSession, code: String?): Country? {
            return session.getGDAOCountryDao().queryBuilder()
                .where(GDAOCountryDao.Properties.Code.eq(code))
                .unique()?.let { Country(it) }
        }

        fun findById(session: DaoSession, id: Long): Country? {
            return session.getGDAOCountryDao().load(id)?.let { Country(it) }
        }

        // Null when coordinates are null, when no city row comes back, or when the nearest city
        // has no linked country.
        fun findByLocation(session: DaoSession, coordinates: Coordinates?): Country? {
            return NearestCountry.findNearest(session, coordinates)?.country2
        }
    }
}
