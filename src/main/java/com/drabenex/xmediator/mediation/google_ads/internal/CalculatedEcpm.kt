package com.drabenex.xmediator.mediation.google_ads.internal

// The currency is always USD, so it takes part in equality, hashing and text but is not stored.
internal class CalculatedEcpm(
    val ecpm: Float,
    val calculationAlgorithms: List<Any?>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CalculatedEcpm) return false
        // Explicit compareTo uses Float's total order, so NaN equals NaN and 0.0 differs from
        // -0.0, consistent with hashCode.
        if (ecpm.compareTo(other.ecpm) != 0) return false
        return calculationAlgorithms == other.calculationAlgorithms
    }

    override fun hashCode(): Int =
        ("USD".hashCode() * 31 + ecpm.hashCode()) * 31 + calculationAlgorithms.hashCode()

    override fun toString(): String =
        "CalculatedEcpm(currency=USD, value=$ecpm, calculationAlgorithms=$calculationAlgorithms)"
}
