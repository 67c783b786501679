package com.cyleren

/**
 * Holds optional light accuracy and value; toString reports the name LightSensorCoreResult.
 */
data class LightSensorResult(
        val lightAccuracy: Int?,
        val lightValue: Float?,
){
    override fun toString() = "LightSensorCoreResult(lightAccuracy=$lightAccuracy, lightValue=$lightValue)"
}
