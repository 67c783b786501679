/*
 * Holds the detail screen's name, tags, playable bursts and autoplay flag as one immutable value.
 */
package com.tordato.countryradios.screens.home.norvinia.detail

import com.garlano.ituner.norvinia.NorviniaPlayable

data class NorviniaPlaylistStateUI(
	val name: String,
	val tags: List<String>,
	val bursts: List<NorviniaPlayable>,
	val shouldAutoplay: Boolean
)
