package com.garlano.testing

import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Bundle
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric's framework MediaController hands no command to a session. With this shadow
 * (`@Config(shadows = [SessionTransportControls::class])`) every controller's play command reaches
 * [session], as the system would hand it to the service's session.
 */
@Implements(MediaController.TransportControls::class)
class SessionTransportControls {
    @Implementation
    fun playFromMediaId(mediaId: String, extras: Bundle?) {
        session?.onPlayFromMediaId(mediaId, extras ?: Bundle())
    }

    companion object {
        var session: MediaSession.Callback? = null
    }
}
