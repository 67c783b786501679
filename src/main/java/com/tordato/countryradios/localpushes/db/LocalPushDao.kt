/*
 * Declares the suspend queries over the scheduled_alarms table, where each row is identified by
 * the triple of category key, days after first open and offset minutes. Callers can test for a
 * row, insert one, list rows, and delete either one triple or every row that shares a category
 * key.
 */
package com.tordato.countryradios.localpushes.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface LocalPushDao {
    @Query("SELECT EXISTS(SELECT 1 FROM scheduled_alarms WHERE category_key = :categoryKey AND days_after_first_open = :daysAfterFirstOpen AND offset_minutes = :offsetMinutes)")
    suspend fun exists(
        categoryKey: String,
        daysAfterFirstOpen: Int,
        offsetMinutes: Int,
    ): Boolean

    /**
     * REPLACE means inserting a triple that already exists overwrites that row's request_code
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: LocalPushScheduledAlarmEntity)

    @Query("SELECT * FROM scheduled_alarms WHERE category_key = :categoryKey")
    suspend fun findByKey(categoryKey: String): List<LocalPushScheduledAlarmEntity>

    @Query("SELECT * FROM scheduled_alarms")
    suspend fun getAll(): List<LocalPushScheduledAlarmEntity>

    @Query("DELETE FROM scheduled_alarms WHERE category_key = :categoryKey AND days_after_first_open = :daysAfterFirstOpen AND offset_minutes = :offsetMinutes")
    suspend fun deleteByKey(
        categoryKey: String,
        daysAfterFirstOpen: Int,
        offsetMinutes: Int,
    )

    /**
     * True when at least one row with this key exists, whatever its day or offset.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM scheduled_alarms WHERE category_key = :categoryKey)")
    suspend fun hasAnyForCategoryKey(categoryKey: String): Boolean

    @Query("DELETE FROM scheduled_alarms WHERE category_key = :categoryKey")
    suspend fun deleteAllByCategoryKey(categoryKey: String)
}
