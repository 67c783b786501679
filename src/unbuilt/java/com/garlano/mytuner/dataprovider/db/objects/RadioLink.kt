/*
 * Wraps a radio link row and exposes the id of its radio; findById passes the id to the link DAO's
 * y call and wraps any non-null row.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioLink

class RadioLink private constructor(val row: GDAORadioLink) {

    val radioId: Long
        get() = row.getRadio().toLong()

    companion object RadioLinkFactory {
        fun findById(session: DaoSession, id: Long): RadioLink? {
            return session.getGDAORadioLinkDao().y(id)?.let { RadioLink(it) }
        }
    }
}
