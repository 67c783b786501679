package com.garlano.ituner.ad.listener

/**
 * Kinds of ad events passed to the app's [AdListener2].
 */
enum class AdEventType {
    LOADED,
    SHOW,
    SHOW_FAILED,
    CLICKED,
    PAID
}
