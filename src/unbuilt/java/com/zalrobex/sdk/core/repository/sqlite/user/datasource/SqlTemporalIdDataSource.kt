/*
 * Stores temporal id entries in the user database. save maps a TemporalIdInfo onto a
 * TemporalIdEntity, including its creation time in millis, and writes it with saveRaw. The reads
 * return either all rows or only those whose rlp_id matches, and both turn failures into empty
 * lists. deleteData removes entries by their ids in a single batch.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.user.UserOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.user.model.TemporalIdEntity
import com.zalrobex.weplansdk.TemporalIdDataSource
import com.zalrobex.weplansdk.TemporalIdInfo

class SqlTemporalIdDataSource(context: Context): UserOrmLiteBasicDataSource<TemporalIdEntity>(context, TemporalIdEntity::class.java),
    TemporalIdDataSource {

    override fun deleteData(elements: List<TemporalIdEntity>) {
        // An empty list yields an empty batch of ids.
        deleteBatch(elements.map { it.getId() })
    }

    override fun getAll(): List<TemporalIdEntity> {
        return try {
            dao.queryForAll()
        } catch (ex: Exception) {
            emptyList()
        }
    }

    /**
     * Only this read is synchronized on the instance; the other methods are not.
     */
    @Synchronized
    override fun getAllByRlp(rlpId: String): List<TemporalIdEntity> {
        return try {
            // Filters on the literal column name rlp_id; if it did not match the table, the query
            // would throw and the caller would get an empty list.
            dao.queryBuilder().where()
                .eq("rlp_id", rlpId).query()
        } catch (ex: Exception) {
            emptyList()
        }
    }

    override fun save(temporalIdInfo: TemporalIdInfo) {
        val entity = TemporalIdEntity().apply {
            idRlp = temporalIdInfo.rlpId
            ulid = temporalIdInfo.id
            creationTimestamp = temporalIdInfo.creationDate.millis
        }
        saveRaw(entity)
    }
}
