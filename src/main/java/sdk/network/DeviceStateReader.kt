/*
 * Caches the app's UsageStatsManager and PowerManager so callers can read the app's standby bucket
 * as an SDK enum and whether the device is interactive. init must run before either reader,
 * because both read lateinit fields.
 */
package sdk.network

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import sdk.data.enums.StandbyBucket

internal object DeviceStateReader {

    private lateinit var context: Context
    private lateinit var usageStatsManager: UsageStatsManager
    private lateinit var powerManager: PowerManager

    /**
     * Only the first call stores the context and services. Later calls, even with another context,
     * change nothing. It returns the object so calls can be chained.
     */
    fun init(appContext: Context): DeviceStateReader {
        if (!::context.isInitialized) {
            context = appContext
            usageStatsManager =
                appContext.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        }
        return this
    }

    fun getStandbyBucket(): StandbyBucket {
        // appStandbyBucket exists only from API 28 (P), so older devices always get UNKNOWN.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return StandbyBucket.UNKNOWN
        return when (usageStatsManager.appStandbyBucket) {
            UsageStatsManager.STANDBY_BUCKET_ACTIVE -> StandbyBucket.ACTIVE
            UsageStatsManager.STANDBY_BUCKET_WORKING_SET -> StandbyBucket.WORKING_SET
            UsageStatsManager.STANDBY_BUCKET_FREQUENT -> StandbyBucket.FREQUENT
            UsageStatsManager.STANDBY_BUCKET_RARE -> StandbyBucket.RARE
            UsageStatsManager.STANDBY_BUCKET_RESTRICTED -> StandbyBucket.RESTRICTED
            // Hidden platform value for the "never" bucket
            50 -> StandbyBucket.NEVER
            // Hidden platform value for the "exempted" bucket
            5 -> StandbyBucket.EXEMPTED
            else -> StandbyBucket.UNKNOWN
        }
    }

    /**
     * Returns null instead of throwing when the PowerManager query fails.
     */
    fun isInteractive(): Boolean? = try {
        powerManager.isInteractive
    } catch (_: Exception) {
        null
    }
}
