/*
 * Guards against initialising with a different game id. initialize fails with ReInitialization
 * only when stored params name another game; otherwise it reports whether the SDK is already
 * initialised. initialize never stores params, so setInitParams must record them.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.unity3d.ads.UnityAds

internal class SingleInit {
    private var initParams: UnityInitParams? = null
    fun initialize(params: UnityInitParams): Either<AdapterLoadError, Boolean> = if (initParams != null && initParams?.gameId != params.gameId) {
        error(AdapterLoadError.ReInitialization)
    } else {
        success(UnityAds.isInitialized())
    }

    fun setInitParams(params: UnityInitParams) {
        initParams = params
    }

}
