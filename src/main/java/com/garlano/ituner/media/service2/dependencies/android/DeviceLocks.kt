package com.garlano.ituner.media.service2.dependencies.android

/**
 * The CPU and Wi-Fi locks held while a stream plays.
 */
interface DeviceLocks {

    fun acquire()

    fun release()
}
