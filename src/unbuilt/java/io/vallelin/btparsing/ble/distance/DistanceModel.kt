package io.vallelin.btparsing.ble.distance

import com.google.gson.annotations.SerializedName

/**
 * This class contains the model name, manufacturer, build number, and
 * build's version release.
 *
 * We use it to find best distance calculation model for a specific device by matching that 
 * device's phone [manufacturer], [model], [buildNumber], and Android build version,
 * see [buildVersionRelease].
 * A model can be given a score (how similar it is to the device) using [matchScore].
 */
data class DistanceModel(@SerializedName("default") val default: Boolean,
                         @SerializedName("coefficient3") val coefficient3: Double,
                         @SerializedName("build_number") val buildNumber: String,
                         @SerializedName("coefficient2") val coefficient2: Double,
                         @SerializedName("model") val model: String,
                         @SerializedName("coefficient1") val coefficient1: Double,
                         @SerializedName("version") val version: String,
                         @SerializedName("manufacturer") val manufacturer: String) {

    // Calculate the distance calculator for this model
    fun distanceCalculator(): CurveFittedDistanceCalculator {
        return CurveFittedDistanceCalculator(coefficient1, coefficient2, coefficient3)
    }

    /**
     * Provides a match score of between 0 to 4 (inclusive) for how closely this model
     * matches the given model
     */
    fun matchScore(otherModel: DistanceModel): Int {
        // Fields are checked in a fixed chain: manufacturer, model, build number, version. A field
        // counts only if every earlier one matched, so the same manufacturer and version with a
        // different model scores 1. Only manufacturer ignores case.
        var matchScore = 0

        if (manufacturer.equals(otherModel.manufacturer, ignoreCase = true)) {
            matchScore++
        }
        if (matchScore == 1 && model == otherModel.model) {
            matchScore++
        }
        if (matchScore == 2 && buildNumber == otherModel.buildNumber) {
            matchScore++
        }
        if (matchScore == 3 && version == otherModel.version) {
            matchScore++
        }

        String.format("Score is %s for %s compared to %s",
                matchScore, this.toString(), otherModel)
        return matchScore
    }

    companion object {

        val TAG = "DistanceModel"

        /**
         * Written by get and read once when thisDeviceModel is first built. Changes made after
         * that first access are not seen.
         */
        var buildVersionRelease = ""
        var buildNumber = ""
        var model = ""
        var manufacturer = ""

        val thisDeviceModel: DistanceModel by lazy {
            DistanceModel(false, 0.0, buildNumber, 0.0,
                    model, 0.0, buildVersionRelease, manufacturer)
        }

        val defaultModel: DistanceModel by lazy {
            DistanceModel(true, 0.54992, "LPV79", 6.9476,
                    "Nexus 5", 0.42093, "4.4.2", "LGE")
        }

        val models: List<DistanceModel> by lazy {
            // defaultModel is listed first, so it wins any tie at its score.
            listOf(
                    defaultModel,
                    DistanceModel(false, 0.54992, "KOT49H", 6.9476, "Nexus 4", 0.42093, "4.4.2", "LGE"),
                    DistanceModel(false, 0.0, "LXG22.67-7.1", 6.170094565, "Moto X Pro", 0.9401940951, "5.0.2", "XT1115"),
                    DistanceModel(false, -0.45324519, "MPE24.49-18", 8.235367435, "XT1092", 0.1862616782, "6.0", "Motorola")
            )
        }

        /**
         * Falls back to defaultModel when no entry scores above 0. For example, device
         * "LGE"/"Nexus 4": the Nexus 5 entry scores 1 and the Nexus 4 entry scores 2, so the Nexus
         * 4 entry is chosen.
         */
        private fun getBestDistanceModelForCurrentDevice(): DistanceModel {
            var bestModel = defaultModel
            var bestScore = 0
            val thisDeviceModel = thisDeviceModel

            for (model in models) {
                val score = model.matchScore(thisDeviceModel)
                // A strictly greater score is required, so on equal scores the earlier entry is
                // kept.
                if (score > bestScore) {
                    bestScore = score
                    bestModel = model
                }
            }

            return bestModel
        }

        @Volatile
        private var DISTANCE_CALCULATOR_INSTANCE: CurveFittedDistanceCalculator? = null

        /**
         * This will find the best model from the list for this build of android, and return the
         * CurveFittedDistanceCalculator for the model.  If no models match, it will return the
         * default
         */
        @JvmStatic
        fun get(buildVersionRelease: String, buildNumber: String,
                model: String, manufacturer: String): CurveFittedDistanceCalculator {

            // Overwritten on every call, yet once a calculator is cached, later arguments never
            // change the returned value.
            this.buildVersionRelease = buildVersionRelease
            this.buildNumber = buildNumber
            this.model = model
            this.manufacturer = manufacturer

            // The calculator is computed only once and then reused.

            return DISTANCE_CALCULATOR_INSTANCE ?: synchronized(this) {
                // Checked again under the lock so two threads that both saw null build only one
                // calculator.
                DISTANCE_CALCULATOR_INSTANCE ?: initialize().also { DISTANCE_CALCULATOR_INSTANCE = it }
            }

        }

        /**
         * Not cached: each call rescans models, still using the thisDeviceModel captured on first
         * access.
         */
        fun getBestDistanceCalculatorForCurrentDevice(): CurveFittedDistanceCalculator {
            return getBestDistanceModelForCurrentDevice().distanceCalculator()
        }

        private fun initialize(): CurveFittedDistanceCalculator {
            return getBestDistanceCalculatorForCurrentDevice()
        }

    }
}
