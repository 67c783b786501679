/*
 * Provides a key-value preference store on a table of string values. Each typed getter reads the
 * stored string and converts it, falling back to the caller's default when no value is present.
 * Each saver reads the current entity, or a new one, sets the value as a string and writes it
 * back. Both the read and the write run through doAsync while the caller blocks on a latch for up
 * to 3 seconds.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SdkPreferenceEntity
import com.zalrobex.utils.async.doAsync
import com.zalrobex.weplansdk.PreferenceStore

import java.sql.SQLException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal class SqlPreferenceDataSource(context: Context) : SdkDataOrmLiteBasicDataSource<SdkPreferenceEntity>(context, SdkPreferenceEntity::class.java),
    PreferenceStore {

    override fun getBooleanPreference(key: String, default: Boolean): Boolean {
        // String.toBoolean is true only for "true", ignoring case, so any other stored text reads
        // as false.
        return getPreference(key).value?.toBoolean() ?: default
    }

    override fun getLongPreference(key: String, default: Long): Long {
        return getPreference(key).value?.toLong() ?: default
    }

    override fun getStringPreference(key: String, default: String): String {
        return getPreference(key).value ?: default
    }

    override fun saveBooleanPreference(key: String, value: Boolean) {
        saveValue(key, value)
    }

    override fun saveLongPreference(key: String, value: Long) {
        saveValue(key, value)
    }

    override fun saveStringPreference(key: String, value: String) {
        saveValue(key, value)
    }

    private fun createDefaultEntity(key: String): SdkPreferenceEntity {
        return SdkPreferenceEntity().invoke(key)
    }

    // Runs the query off the caller's thread and waits up to 3 seconds for it
    private fun getPreference(key: String): SdkPreferenceEntity {
        // Set on the async thread and read here after the wait. If the wait times out, it may
        // still be null.
        var preference: SdkPreferenceEntity? = null
        val lock = CountDownLatch(1)

        doAsync {
            try {
                // A missing key yields a fresh default entity instead of null. A SQLException
                // leaves preference null, and the return below covers that case.
                preference = dao.queryBuilder().where().eq("key", key).queryForFirst() ?: createDefaultEntity(key)
            } catch (ex: SQLException) {
            }
            // countDown runs even after a SQLException, so the caller is released at once. Other
            // exception types skip it, and the caller waits the full 3 seconds.
            lock.countDown()
        }
        try {
            lock.await(3L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            // The interrupt flag is restored so code higher up can still see the interruption.
            Thread.currentThread().interrupt()
        }

        return preference ?: createDefaultEntity(key)
    }

    /**
     * The caller waits for saveRaw to finish, for at most 3 seconds. After a timeout it returns
     * while the write may still be running.
     */
    private fun saveEntityAsync(entity: SdkPreferenceEntity) {
        val lock = CountDownLatch(1)
        doAsync {
            saveRaw(entity)
            lock.countDown()
        }
        try {
            lock.await(3L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    private fun saveValue(key: String, value: Any) {
        // Either the stored entity or a new one for the key is reused, so saving updates an
        // existing row. For example, saveLongPreference("k", 42) stores "42".
        val newEntity = getPreference(key)
        newEntity.update(value.toString())
        saveEntityAsync(newEntity)
    }
}
