package com.garlano.ituner.norvinia

/**
 * Domain models
 */
data class NorviniaUserTopic(
    val nameId: String,
    val selected: Boolean,
)
