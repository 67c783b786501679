package io.vallelin.locs.initialize

/**
 * What the SDK reports to its status callbacks (written from their callers: XmodeWrapper's status log).
 */
enum class AndroidValleLinStatus {
    INITIALIZATION_SUCCESSFUL,
    LOCATION_PERMISSION_MISSING,
    DATA_SENT_SUCCESSFUL,
    DATA_SENT_FAILURE,
    SHUTDOWN_SUCCESSFUL,
    SHUTDOWN_FAILURE,
    UNKNOWN_ERROR,
}

data class AndroidValleLinResult(val androidValleLinStatus: AndroidValleLinStatus, val throwable: Throwable? = null)

interface AndroidValleLinStatusCallback {
    fun onResult(result: AndroidValleLinResult)
}
