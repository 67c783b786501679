package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountry

class Country(val dbCountry: GDAOCountry) {

    val code2: String
        get() = dbCountry.code

    companion object CountryFactory {
        fun findByCode(session: DaoSession, code: String?): Country? = null

        fun findByLocation(session: DaoSession, coordinates: Coordinates?): Country? = null
    }
}
