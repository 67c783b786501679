package com.garlano.ituner.media.service2.dependencies.crashreporter

import com.garlano.mytuner.dataprovider.db.objects.Playable

/**
 * Tags crash reports with the current playable and records player errors and caught exceptions.
 */
interface CrashReporter {
    fun setPlayable(playable: Playable?)
    fun recordStreamPlayerError(playerTag: String, type: Int, code: Int)
    fun logException(throwable: Throwable)
}
