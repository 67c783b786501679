/*
 * Lists the possible outcomes of one test execution attempt: a single success, seven skip reasons,
 * and two failure kinds.
 */
package sdk.network.data.manager

import androidx.annotation.Keep

/**
 * Result of a test execution attempt.
 */
@Keep
enum class TestExecutionResult {
    SUCCESS,
    SKIPPED_INTERVAL,
    SKIPPED_QUOTA,
    SKIPPED_SCREEN_OFF,
    SKIPPED_NO_WIFI_OR_MOBILE,
    SKIPPED_LOCATION_CONSTRAINTS,
    SKIPPED_NO_CONFIG,
    SKIPPED_NOT_ENABLED,
    FAILED_CONNECTIVITY,
    FAILED_EXECUTION
}
