/*
 * Suspends the caller until MobileFuse.init reports back. MobileFuseInitCallback resumes the
 * continuation that wrapCallback supplies.
 */
package com.weldedor.xmediator.mediation.mobile_fuse.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.mobilefuse.sdk.MobileFuse
import kotlin.coroutines.coroutineContext

/**
 * The result is whichever Either the callback resumes with.
 */
internal suspend fun awaitInitialization(): Either<AdapterLoadError, Unit> = wrapCallback(coroutineContext) {
    it.startInitialization()
}

private fun SafeContinuation<Either<AdapterLoadError, Unit>>.startInitialization() {
    MobileFuse.init(MobileFuseInitCallback(this))
}
