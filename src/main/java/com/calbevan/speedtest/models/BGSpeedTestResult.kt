/*
 * Holds one combined download-and-upload measurement, built by fromTests from two ProgressModel
 * snapshots and flattened by toMap to hand to other code. Every field is nullable, so a result can
 * also be built directly with values missing, while fromTests fills them all.
 */
package com.calbevan.speedtest.models

data class BGSpeedTestResult(
    // Download metrics
    val downloadMbps: Double?,
    val downloadDuration: Double?,  // seconds
    val downloadSize: Double?,      // bytes
    val downloadTimestamp: Long?,

    // Upload metrics
    val uploadMbps: Double?,
    val uploadDuration: Double?,    // seconds
    val uploadSize: Double?,        // bytes
    val uploadTimestamp: Long?,

    // Test metadata
    val isBackgroundTest: Boolean?
) {
    /**
     * Convert to map
     */
    fun toMap(): Map<String, Any?> {
        // Keys match the property names exactly, and null values are kept as entries rather than
        // dropped.
        return mapOf(
            "downloadMbps" to downloadMbps,
            "downloadDuration" to downloadDuration,
            "downloadSize" to downloadSize,
            "downloadTimestamp" to downloadTimestamp,
            "uploadMbps" to uploadMbps,
            "uploadDuration" to uploadDuration,
            "uploadSize" to uploadSize,
            "uploadTimestamp" to uploadTimestamp,
            "isBackgroundTest" to isBackgroundTest
        )
    }

    /**
     * Lists only speeds, durations and sizes; the timestamps and isBackgroundTest do not appear in
     * the text.
     */
    override fun toString(): String {
        return "BGSpeedTest(downloadMbps=$downloadMbps, downloadDuration=$downloadDuration, " +
            "downloadSize=$downloadSize, uploadMbps=$uploadMbps, uploadDuration=$uploadDuration, " +
            "uploadSize=$uploadSize)"
    }

    companion object {
        /**
         * Creates a result from a download test and an upload test
         */
        fun fromTests(
            downloadTest: ProgressModel,
            uploadTest: ProgressModel,
            isBackgroundTest: Boolean
        ): BGSpeedTestResult {
            // elapsedTime is in milliseconds, so 2500 ms becomes 2.5 seconds; mbps and timestamp
            // are copied unchanged and totalBytes is widened to Double.
            return BGSpeedTestResult(
                downloadMbps = downloadTest.mbps,
                downloadDuration = downloadTest.elapsedTime / 1000.0, // Convert to seconds
                downloadSize = downloadTest.totalBytes.toDouble(),
                downloadTimestamp = downloadTest.timestamp,
                uploadMbps = uploadTest.mbps,
                uploadDuration = uploadTest.elapsedTime / 1000.0, // Convert to seconds
                uploadSize = uploadTest.totalBytes.toDouble(),
                uploadTimestamp = uploadTest.timestamp,
                isBackgroundTest = isBackgroundTest
            )
        }
    }
}
