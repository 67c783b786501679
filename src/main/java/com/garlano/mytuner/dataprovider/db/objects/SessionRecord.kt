/*
 * Records app usage sessions as GDAOAppUsageEvent rows and reads them back wrapped in
 * SessionRecord. Its properties read straight from the wrapped entity on each access.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppUsageEvent
import com.garlano.mytuner.dataprovider.helpers.DateUtils
import java.util.Date

class SessionRecord private constructor(val entity: GDAOAppUsageEvent) {
    val date2: String get() = entity.date
    val sessionId: String get() = entity.sessionId
    val isStartup: Boolean get() = entity.startup

    companion object {

        /**
         * Matches insertStartupSession except that startup is stored as false. The date is kept as
         * the string from DateUtils.formatDate.
         */
        fun insertSession(session: DaoSession, sessionId: String, date: Date) {
            val item = GDAOAppUsageEvent()
            item.sessionId = sessionId
            item.date = DateUtils.formatDate(date)
            item.startup = false
            session.gdaoAppUsageEventDao.insert(item)
        }

        fun insertStartupSession(session: DaoSession, sessionId: String, date: Date) {
            val item = GDAOAppUsageEvent()
            item.sessionId = sessionId
            item.date = DateUtils.formatDate(date)
            item.startup = true
            session.gdaoAppUsageEventDao.insert(item)
        }

        fun clear(session: DaoSession) {
            session.gdaoAppUsageEventDao.deleteAll()
        }

        /**
         * Null entries from the DAO are dropped. The result is null only when the DAO's loadAll
         * returns null.
         */
        fun loadAll(session: DaoSession): List<SessionRecord>? {
            return session.gdaoAppUsageEventDao.loadAll()
                    ?.mapNotNull { dbItem -> dbItem?.let { SessionRecord(it) } }
        }
    }
}
