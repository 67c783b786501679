/*
 * Holds one modifier rule; the parser fills floorStep from JSON Value.
 */
package com.garlano.coreprovider.ads.remoteconfig.internal

data class FloorModifierRules(
    val type: String,
    val floorStep: Int,
    val compareValue: String,
)
