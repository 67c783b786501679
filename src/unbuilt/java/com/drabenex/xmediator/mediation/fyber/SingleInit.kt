/*
 * Remembers the last stored init params; checkInitialization stores nothing, so callers must call
 * setInitParams after a successful setup.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.fyber.inneractive.sdk.external.InneractiveAdManager

internal class SingleInit {

    private var initParams: FyberInitParams? = null

    fun checkInitialization(params: FyberInitParams): Either<AdapterLoadError, Boolean> = when {

        (initParams != null && initParams?.appId != params.appId) -> error(AdapterLoadError.ReInitialization)

        else -> success(InneractiveAdManager.wasInitialized())
    }

    fun setInitParams(params: FyberInitParams) {
        this.initParams = params
    }
}
