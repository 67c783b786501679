/*
 * Records one volume adjustment as the moment it began plus its start and end levels, with a
 * factory for a zero-length change.
 */
package com.garlano.ituner.usecases.volume

import java.util.Date

data class VolumeChange(
    val startDate: Date,
    val startVolume: Float,
    val endVolume: Float
) {
    companion object {
        fun create(volume: Float) =
            VolumeChange(
                startDate = Date(),
                startVolume = volume,
                endVolume = volume
            )
    }
}
