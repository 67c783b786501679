package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOGenre
import com.garlano.mytuner.dataprovider.db.greendao.GDAOGenreDao
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenre
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao
import de.greenrobot.dao.query.Join
import java.util.concurrent.atomic.AtomicReference

class Genre private constructor(val row: GDAOGenre) : DbItem {

    val id3: Long
        get() = row.getId().toLong()

    val name3: String
    get() = row.getName()

    companion object GenreFactory {
        // Built once, then run again with new parameters on each call
        private var genreQuery = AtomicReference<de.greenrobot.dao.query.Query<GDAOGenre>>()
        private var radioGenreQuery = AtomicReference<de.greenrobot.dao.query.Query<GDAORadioGenre>>()

        // Genres are reached through GDAORadioGenre rows to radios whose Country is countryId and
        // whose Hidden is false.
        fun getGenresForCountry(session: DaoSession, countryId: Long): List<Genre> {
            // The check and the set are separate steps, so two racing calls may both build a
            // query, and the last set is kept. The countryId given on that first call only seeds
            // the built query.
            if (genreQuery.get() == null) {
                val queryBuilder = session.getGDAOGenreDao().queryBuilder().distinct().orderAsc(GDAOGenreDao.Properties.Name)
                val genreJoin = queryBuilder.join(
                            GDAOGenreDao.Properties.Id,
                            GDAORadioGenre::class.java,
                        GDAORadioGenreDao.Properties.Genre) as Join<*, GDAOGenre>
                // The first commit's obfuscated call here is the not-equal one (as in
                // Country.findVisibleCountriesWithRadios): the world lists genres of the other
                // countries' stations, the ones its counts and filter list show.
                queryBuilder.join(genreJoin, GDAORadioGenreDao.Properties.Radio, GDAORadio::class.java, GDAORadioDao.Properties.Id).where(
                    GDAORadioDao.Properties.Country.notEq(countryId),
                    GDAORadioDao.Properties.Hidden.eq(false)
                )
                genreQuery.set(queryBuilder.build())
            }
            // Parameter indexes 0 and 1 follow the order in which the Country and Hidden
            // conditions were added at build time. Reordering those conditions breaks this
            // binding.
            // greenDAO 2 binds parameters as text, so the Hidden flag is bound as its stored 0.
            val query = genreQuery.get().forCurrentThread()
            query.setParameter(0, countryId)
            query.setParameter(1, 0)
            return query.list().map { it?.let { item -> Genre(item) } }.filterNotNull()
        }
    }
}
