package com.garlano.ituner.ad.listener

enum class AdEventType {
    LOADED,
    SHOW,
    PAID,
    CLICKED,
    SHOW_FAILED
}
