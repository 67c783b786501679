/*
 * Generic OrmLite lookup and upsert for score entities. The DAO is obtained once from the helper
 * at construction. Query or write failures become null or a silent no-op.
 */
package com.zalrobex.sdk.core.repository.sqlite.score.datasource

import com.zalrobex.weplansdk.OpinionScoreDataSource
import com.zalrobex.weplansdk.ScoreEntity
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.RuntimeExceptionDao

abstract class DefaultOpinionScoreDataSource<RAW : ScoreEntity>(
        val typeParameterClass: Class<RAW>,
        private val helper: OrmLiteSqliteOpenHelper
): OpinionScoreDataSource<RAW> {

    val dao: RuntimeExceptionDao<RAW, Int> = helper.getRuntimeExceptionDao(typeParameterClass)

    /**
     * No ordering is applied, so if several rows share a `hostTestId`, the one returned is
     * whichever the database yields first. Returns null when nothing matches.
     */
    override fun getByHostId(hostId: String): RAW? {
        return try {
            dao.queryBuilder().where()
                .eq("hostTestId", hostId)
                .queryForFirst()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Sorting `_id` descending returns the most recently inserted row.
     */
    open fun getLast(): RAW? {
        return try {
            dao.queryBuilder()
                .orderBy("_id", false)
                .queryForFirst()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * `createOrUpdate` inserts when the entity's id is not stored yet and updates otherwise.
     */
    override fun update(score: RAW) {
        try {
            dao.createOrUpdate(score)

        } catch (e: Exception) {

        }
    }

    companion object
}
