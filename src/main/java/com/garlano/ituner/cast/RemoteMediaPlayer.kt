package com.garlano.ituner.cast

import com.garlano.mytunercustomplayer.AudioPlayer
import kotlinx.coroutines.flow.Flow

/**
 * A player on a remote (cast) device; LocalRemotePlayerImpl switches to it while connected.
 */
interface RemoteMediaPlayer : AudioPlayer {

    val connectionStatus: Flow<ConnectionStatus>

    enum class ConnectionStatus {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        NOT_CONNECTED
    }
}
