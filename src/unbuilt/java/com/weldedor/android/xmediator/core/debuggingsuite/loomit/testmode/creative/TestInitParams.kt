/*
 * Reads the test network's init settings from a loosely typed map and always returns success.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class TestInitParams(
    val initFailed: Boolean,
    val initTime: Long
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError.InvalidConfiguration, TestInitParams> {
            // A missing key gives "null", so this is false unless the value's text is "true" in
            // any letter case.
            val initFailed = params["init_failed"].toString().toBoolean()
            // A missing or non-numeric value means no delay; "1500" gives 1500.
            val initTime = params["init_time"].toString().toLongOrNull() ?: 0L
            return success(
                TestInitParams(initFailed = initFailed, initTime = initTime)
            )
        }
    }
}
