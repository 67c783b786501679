/*
 * Reads radio lists from the database, ordered by rank, keeping only lists that contain at least
 * one station that is not hidden. The query joins each list to its detail rows, then those to
 * radio rows, filters on the radio's Hidden flag and wraps each row; a separate count tells
 * whether more than one list exists.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioList
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDao
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetail
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetailDao
import de.greenrobot.dao.query.Join

class RadioList private constructor(val row: GDAORadioList) : DbItem {

    val id5: Long
        get() = row.getId().toLong()

    val name5: String
        get() = row.getName()

    companion object RadioListFactory {
        fun getRankedRadioLists(session: DaoSession): List<RadioList> {
            // distinct() collapses the one row per matching station that the joins produce, so a
            // list with three visible stations comes back once.
            val queryBuilder = session.getGDAORadioListDao().queryBuilder().orderAsc(GDAORadioListDao.Properties.Rank).distinct()
            val listJoin = queryBuilder.join(
                                GDAORadioListDao.Properties.Id,
                                GDAORadioListDetail::class.java,
                                GDAORadioListDetailDao.Properties.Radio_list
                ) as Join<*, GDAORadioList>
            queryBuilder.join(listJoin, GDAORadioListDetailDao.Properties.Radio, GDAORadio::class.java, GDAORadioDao.Properties.Id).where(
                GDAORadioDao.Properties.Hidden.eq(false)
            )
            return queryBuilder.list().map { it?.let { RadioList(it) } }.filterNotNull()
        }

        fun hasMultipleRadioLists(session: DaoSession): Boolean {
            // Counts every list row, whatever its stations' Hidden flags.
            return session.getGDAORadioListDao().count() > 1
        }
    }
}
