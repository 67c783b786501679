package com.garlano.ituner.media.service2.dependencies.timestatistics

/**
 * Measures play time between startTracking and stopAndSync and adds it to the stored totals.
 */
interface UpdatePlayTimeUseCase {
    fun startTracking()
    fun stopAndSync()
    fun reset()
}
