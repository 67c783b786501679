package com.pelmelix.m2sdk.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consume

// Helper to run tasks one-at-a-time off a channel
internal suspend fun CoroutineScope.TaskQueueDrainer(source: Channel<Job>) {
    source.consume {
        // consume cancels the channel when this loop ends or throws, so later trySend calls fail.
        for (job in this) {
            job.join()
        }
    }
}
