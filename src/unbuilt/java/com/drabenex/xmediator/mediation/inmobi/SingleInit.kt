/*
 * Checks that every InMobi initialization uses the same sdk key as the one stored through
 * setInitParams.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class SingleInit {
    private var initParams: InMobiInitParams? = null

    fun initialize(params: InMobiInitParams): Either<AdapterLoadError, Boolean> {
        // Non-null only when a key is already stored and differs from the new one.
        val previousInitArgs = initParams.takeIf { it?.sdkKey != params.sdkKey }
        // Success is false when nothing is stored yet and true when the same key is stored;
        // initialize itself never stores params.
        return if (previousInitArgs == null) success(initParams != null)
        else error(AdapterLoadError.ReInitialization)
    }

    fun setInitParams(params: InMobiInitParams) {
        this.initParams = params
    }
}
