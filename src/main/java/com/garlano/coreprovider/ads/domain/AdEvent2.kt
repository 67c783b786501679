package com.garlano.coreprovider.ads.domain

/**
 * Request-level events reported with an [AdRequestLoadMetadata].
 */
enum class AdEvent2 {
    LOAD_FINISHED,
    IMPRESSION,
    PAID
}
