/*
 * Base ORMLite mapping for the synced entity tables, holding the generated row id, timestamp and
 * time zone, subscription id, SIM connection status and SDK version columns. setCommonInfo copies
 * the shared values from a Snapshot, setSdkInfo replaces the version defaults, and subclasses fill
 * their own columns through setCustomData. The date is not stored as one value but rebuilt from
 * the timestamp and time zone columns on every read.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.ConnectionStatus
import com.zalrobex.weplansdk.LastEntity
import com.zalrobex.weplansdk.SerializationPolicy
import com.zalrobex.weplansdk.Snapshot
import com.j256.ormlite.field.DatabaseField

abstract class SyncableEntity<T : Snapshot> : LastEntity {
    //region FIELDS

    object Field {
        const val ID = "_id"
        const val TIMESTAMP = "timestamp"
        const val TIMEZONE = "timezone"
        const val SUBSCRIPTION_ID = "subscription_id"
        const val SIM_CONNECTION_STATUS = "sim_connection_status"
        const val SDK_VERSION = "sdk_version"
        const val SDK_VERSION_NAME = "sdk_version_name"
    }

    /**
     * The database assigns the key on insert; allowGeneratedIdInsert also lets a row be inserted
     * with an id that is already set.
     */
    @DatabaseField(columnName = Field.ID, generatedId = true, allowGeneratedIdInsert = true)
    private var id: Int = 0

    /**
     * Read-only view of the key, so subclasses and callers can see it but not change it.
     */
    val rowId: Int get() = id

    @DatabaseField(columnName = Field.TIMESTAMP)
    private var timestamp: Long = 0L

    @DatabaseField(columnName = Field.TIMEZONE)
    private var timezone: String? = null

    @DatabaseField(columnName = Field.SUBSCRIPTION_ID)
    override var subscriptionId: Int = 0
        private set

    /**
     * Rebuilt from the two stored columns on each access, so it reflects whatever setCommonInfo
     * last wrote.
     */
    override val date: WeplanDate
        get() = WeplanDate(timestamp, timezone)

    @DatabaseField(columnName = Field.SIM_CONNECTION_STATUS)
    private var simConnectionStatusJson: String? = null

    /**
     * These defaults are what gets stored unless setSdkInfo runs before the row is saved.
     */
    @DatabaseField(columnName = Field.SDK_VERSION)
    override var sdkVersion: Int = 419
        private set

    @DatabaseField(columnName = Field.SDK_VERSION_NAME)
    override var sdkVersionName: String = "4.17.5"
        private set

    abstract override var serializationPolicy: SerializationPolicy
    //endregion

    //region FUNCTIONS
    override fun getSimConnectionStatus(): ConnectionStatus {
        // Falls back to ConnectionStatus.Default when no status was stored.
        return simConnectionStatusJson?.let {
            ConnectionStatus.fromJson(it)
        } ?: ConnectionStatus.Default
    }

    /**
     * Open so subclasses can extend how the shared columns are filled.
     */
    open fun setCommonInfo(subscriptionId: Int, syncableInfo: T) {
        this.subscriptionId = subscriptionId

        // Millis and time zone are both taken from this one converted date, so the pair rebuilds
        // the same date in the date getter.
        val date = syncableInfo.date.toLocalDate()

        this.timestamp = date.millis
        this.timezone = date.timezone

        this.simConnectionStatusJson = syncableInfo.simConnectionStatus.toJsonString()
    }

    fun setSdkInfo(sdkVersion: Int, sdkVersionName: String) {
        this.sdkVersion = sdkVersion
        this.sdkVersionName = sdkVersionName
    }

    abstract fun setCustomData(syncableInfo: T)
    //endregion
}
