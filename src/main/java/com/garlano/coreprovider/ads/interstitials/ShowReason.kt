package com.garlano.coreprovider.ads.interstitials

/**
 * Why an interstitial is shown: enough zapping clicks, the timer, or no pending show.
 */
enum class ShowReason {
    None,
    Zapping,
    Timer
}
