/*
 * Pushes an ERROR state with NETWORK_UNREACHABLE for the given playable, with position and
 * duration zeroed and the final flag false. It does this without launching a coroutine.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.garlano.mytuner.dataprovider.db.objects.Playable

internal fun errorStateUpdate(presenter: MediaService2Presenter, playable: Playable, isFavorite: Boolean) {
    presenter.view.updatePlayerState(PlayerState.ERROR, 0L, presenter.queueManager.queue(), presenter.queueManager.queueTitle(), playable, isFavorite, 0L, null, ErrorState.NETWORK_UNREACHABLE, false)
}
