/*
 * One progress snapshot of a download or upload test.
 */
package com.calbevan.speedtest.models

data class ProgressModel(
    val totalBytes: Long,
    val elapsedTime: Long,
    val timestamp: Long,
    val mbps: Double,
    val isCompleted: Boolean,
    val testType: TestType
)
