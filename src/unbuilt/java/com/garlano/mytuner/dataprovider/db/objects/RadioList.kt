package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioList
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDao
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetail
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetailDao
import org.greenrobot.greendao.query.Join

class RadioList private constructor(val row: GDAORadioList) : DbItem {

    val id5: Long
        get() = row.getId().toLong()

    val name5: String
        get() = row.getName()

    companion object RadioListFactory {
        fun getRankedRadioLists(session: DaoSession): List<RadioList> {
            val queryBuilder = session.getGDAORadioListDao().D().u(GDAORadioListDao.Properties.Rank).m()
            val listJoin = queryBuilder.p(
                                GDAORadioListDao.Properties.Id,
                                GDAORadioListDetail::class.java,
                                GDAORadioListDetailDao.Properties.Radio_list
                ) as Join<*, GDAORadioList>
            // Links GDAORadioListDetail.Radio to GDAORadio.Id and keeps only radios whose Hidden
            // is false, so lists are reached only through their detail rows.
            queryBuilder.q(listJoin, GDAORadioListDetailDao.Properties.Radio, GDAORadio::class.java, GDAORadioDao.Properties.Id).a(
                GDAORadioDao.Properties.Hidden.a(false)
            )
            // Null rows are dropped, so the list never holds nulls.
            return queryBuilder.s().map { it?.let { RadioList(it) } }.filterNotNull()
        }

        fun hasMultipleRadioLists(session: DaoSession): Boolean {
            // Only a result above 1 gives true, so both 0 and 1 give false.
            return session.getGDAORadioListDao().f() > 1
        }
    }
}
