package com.garlano.coreprovider.ads.domain

/**
 * Why an ad request did not give an ad.
 */
enum class AdFailureReason {
    /** The request could not be built or sent (an exception before the SDK call). */
    EXCEPTION_BEFORE_REQUEST,
    /** The network answered without an ad (no fill or error). */
    NETWORK_FAILED,
    /** The ad loaded but gave no view to show. */
    NULL_VIEW,
    /** The ad-quality SDK blocked the creative. */
    BLOCKED_BY_MIBEFEN
}
