/*
 * Holds where the near-me popup appears and the session threshold for it, with DEFAULT placing it
 * after play from session zero.
 */
package com.tordato.countryradios.remoteconfig.nearme

data class NearMePopupRemoteConfig(
    val popupLocation: NearMePopupLocation,
    val showAtSession: Int,
) {
    val isDoNotShow: Boolean
        get() = popupLocation == NearMePopupLocation.DO_NOT_SHOW

    companion object {
        val DEFAULT = NearMePopupRemoteConfig(
            popupLocation = NearMePopupLocation.AFTER_PLAY,
            showAtSession = 0
        )
    }
}
