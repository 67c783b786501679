/*
 * Describes one delayed run of a worker class, with an optional tag.
 */
package sdk.network.data.jobScheduler.implementation

import androidx.annotation.Keep

@Keep
class OneTimeWorkRequest(
    val workerClass: Class<out Worker>,
    val delayMillis: Long = 0L,
    val tag: String? = ""
)
