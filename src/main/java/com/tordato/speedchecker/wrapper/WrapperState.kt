/*
 * Immutable snapshot of whether the SDK is running and its pending session-timeout job.
 */
package com.tordato.speedchecker.wrapper

import kotlinx.coroutines.Job

data class WrapperState(
    val isSdkRunning: Boolean,
    val stopSessionJob: Job?
)
