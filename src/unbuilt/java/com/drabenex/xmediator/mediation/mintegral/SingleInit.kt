/*
 * Stores the params of one initialization so that a later request can be checked against them.
 * initialize only inspects the stored params and never saves them, so setInitParams must be called
 * for later checks to see them.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class SingleInit {

    private var initParams: MintegralInitParams? = null

    // Fails when already initialized with different params; otherwise tells whether it was already initialized
    fun initialize(params: MintegralInitParams): Either<AdapterLoadError, Boolean> =
        if (initParams == null) {
            // Nothing is stored yet, so the result is false, meaning not yet initialized.
            success(false)
        } else {
            // Params match only when both appId and appKey are equal. A same appId with a
            // different appKey yields ReInitialization.
            val sameConfigInitParams = initParams?.takeIf { initParams ->
                initParams.appId == params.appId && initParams.appKey == params.appKey
            }
            if (sameConfigInitParams == null) {
                error(AdapterLoadError.ReInitialization)
            } else {
                success(true)
            }
        }

    fun setInitParams(params: MintegralInitParams) {
        initParams = params
    }
}
