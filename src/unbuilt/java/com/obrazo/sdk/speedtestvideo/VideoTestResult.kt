/*
 * Holds one test's outcome with hand-written equality, hashing and text output.
 */
package com.obrazo.sdk.speedtestvideo

internal class VideoTestResult(
    val state: VideoTestState,
    val maximumResolution: String,
    val adaptiveBufferPercentage: Float,
    val videoTestData: VideoTestData?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoTestResult) return false

        if (state != other.state) return false
        if (maximumResolution != other.maximumResolution) return false
        // compareTo, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0, which
        // matches Float.hashCode.
        if (adaptiveBufferPercentage.compareTo(other.adaptiveBufferPercentage) != 0) return false
        if (videoTestData != other.videoTestData) return false

        return true
    }

    override fun hashCode(): Int {
        // Fields are combined as result = 31 * result + field. A null videoTestData contributes 0.
        var result = state.hashCode()
        result = 31 * result + maximumResolution.hashCode()
        result = 31 * result + adaptiveBufferPercentage.hashCode()
        result = 31 * result + (videoTestData?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VideoTestResult(" +
                "state=$state, maximumResolution=$maximumResolution, " +
                "adaptiveBufferPercentage=$adaptiveBufferPercentage, videoTestData=$videoTestData)"
    }
}
