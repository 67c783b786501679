/*
 * Describes a repeating worker run by class, interval, flex window in milliseconds and tag.
 */
package sdk.network.data.jobScheduler.implementation

import androidx.annotation.Keep

@Keep
class PeriodicWorkRequest(
    val workerClass: Class<out Worker>,
    val repeatIntervalMillis: Long,
    val flexMillis: Long,
    val tag: String? = ""
)
