/*
 * Stores Wi-Fi provider records in an ORMLite table and looks them up by BSSID or by private IP.
 * Every lookup sorts by descending _id and takes the first row, so the most recently inserted
 * match wins. Query and delete errors are caught and end as null, an empty list or a silent
 * return.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WifiProviderEntity
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.weplansdk.WifiProvider
import com.zalrobex.weplansdk.WifiProviderDataSource
import java.sql.SQLException

internal class SqliteWifiProviderDataSource(
    context: Context
): SdkDataOrmLiteBasicDataSource<WifiProviderEntity>(context, WifiProviderEntity::class.java),
    WifiProviderDataSource {

    fun getAll(): List<WifiProvider> {
        return try {
            dao.queryBuilder().orderBy("_id", false).query()
        } catch (e: SQLException) {
            emptyList()
        }
    }

    override fun getByBssid(bssid: String): WifiProvider? {
        return try {
            dao.queryBuilder().orderBy("_id", false).where()
                .eq("wifi_bssid", bssid).queryForFirst()
        } catch (e: SQLException) {
            null
        }
    }

    /**
     * Only rows stored under the placeholder BSSID count as unknown here, so a provider saved with
     * a real BSSID and the same IP is not returned.
     */
    override fun getUnknownWifiProviderByIp(ip: String): WifiProvider? {
        return try {
            // Unknown providers are stored with the placeholder BSSID
            dao.queryBuilder().orderBy("_id", false).where()
                .eq("private_ip", ip).and()
                .eq("wifi_bssid", "02:00:00:00:00:00")
                .queryForFirst()
        } catch (e: SQLException) {
            null
        }
    }

    override fun save(data: WifiProvider) {
        saveRaw(WifiProviderEntity().invoke(data))
    }

    override fun deleteAll() {
        try {
            dao.deleteBuilder().delete()
        } catch (e: SQLException) {
        }
    }

    /**
     * Removes rows whose expires_at is strictly below the current time, so an entry expiring
     * exactly now survives until a later call.
     */
    override fun deleteExpired() {
        try {
            // Only expired providers with the placeholder BSSID are removed
            dao.deleteBuilder().apply {
                where().eq("wifi_bssid", "02:00:00:00:00:00").and()
                    .lt("expires_at", WeplanDateUtils.nowMillis())
            }.delete()
        } catch (e: SQLException) {
        }
    }
}
