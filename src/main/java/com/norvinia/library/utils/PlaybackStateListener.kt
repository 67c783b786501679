package com.norvinia.library.utils

/**
 * Told by the library, while it is started, of each burst that was played and stored as listened.
 */
interface PlaybackStateListener {
    fun onBurstListened(burstId: String)
}
