package com.garlano.ituner.media.service2.dependencies.unavailable

/**
 * The short "station not available" sound played before another stream or station is tried.
 */
interface UnavailableSound {

    fun playWarning(onComplete: () -> Unit = {})

    fun stopWarning()

    fun release()
}
