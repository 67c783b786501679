/*
 * The lifecycle stage recorded in a test result, in declared order.
 */
package com.obrazo.sdk.speedtestvideo

internal enum class VideoTestState {
    CONFIGURING,
    TESTING,
    COMPLETE
}
