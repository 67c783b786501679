package com.tordato.countryradios.remoteconfig.nearme

/**
 * Where the near-me location popup shows; [value] is its number in the remote config.
 */
enum class NearMePopupLocation(val value: Int) {
    DO_NOT_SHOW(0),
    SHOW_AT_MAIN_ACTIVITY(1),
    SHOW_AT_TAB_NEAR_ME(2),
    AFTER_PLAY(3)
}
