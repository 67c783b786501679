package sdk.network.data.manager

import androidx.annotation.Keep

import sdk.data.enums.MeasurementType

/**
 * Record of a test execution attempt for event logging.
 */
@Keep
data class TestExecutionRecord(
    val timestampMillis: Long = 0,
    val testType: MeasurementType = MeasurementType.UNKNOWN,
    val result: TestExecutionResult?
)
