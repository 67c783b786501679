/*
 * Joins each job taken from the channel in arrival order, which starts a lazy job and waits for it
 * before taking the next.
 */
package com.pelmelix.m2sdk.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consume

internal suspend fun CoroutineScope.JobQueueDrainer(source: Channel<Job>) {
    source.consume {
        for (job in this) {
            job.join()
        }
    }
}
