/*
 * Pairs a playing flag with the current playable's MediaId, which may be null.
 */
package com.tordato.countryradios.screens.common

import com.garlano.ituner.media.service2.session.mapping.MediaId

data class UiPlayerState(val isPlaying: Boolean, val currentPlayable: MediaId?)
