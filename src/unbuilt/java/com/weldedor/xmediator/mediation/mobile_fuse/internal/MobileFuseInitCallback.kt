/*
 * Adapts the MobileFuse SDK init callbacks to a suspended result: failure resumes the continuation
 * with an Initialization load error, and success resumes it with Unit.
 */
package com.weldedor.xmediator.mediation.mobile_fuse.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.mobilefuse.sdk.SdkInitListener

internal class MobileFuseInitCallback (
    private val continuation: SafeContinuation<Either<AdapterLoadError, Unit>>
) : SdkInitListener {

    /**
     * Only the failure path is logged here. The caller still receives the error through the
     * continuation.
     */
    override fun onInitError() {
        XMediatorLogger.error(Category.MobileFuse) { "MobileFuse initialization failed" }
        continuation.resume(AdapterLoadError.Initialization.error())
    }

    override fun onInitSuccess() {
        continuation.resume(Unit.success())
    }
}
