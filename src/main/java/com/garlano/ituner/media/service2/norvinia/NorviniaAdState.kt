/*
 * Records whether an ad is playing and its URL; NO_AD means none is playing.
 */
package com.garlano.ituner.media.service2.norvinia

data class NorviniaAdState(val isPlayingAd: Boolean, val adUrl: String) {
    companion object{
        val NO_AD = NorviniaAdState(false, "")
    }
}
