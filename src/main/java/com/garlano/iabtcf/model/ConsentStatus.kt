package com.garlano.iabtcf.model

enum class ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    LIMITED_ADS,
    NONE
}
