package com.garlano.iabtcf.model

/**
 * Level of ads consent read from the IAB TCF purposes, from most to least permissive.
 */
enum class ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    LIMITED_ADS,
    NONE
}
