package com.garlano.ituner.ad

enum class AdsImplementation {
    WATERFALL,
    X3M
}
