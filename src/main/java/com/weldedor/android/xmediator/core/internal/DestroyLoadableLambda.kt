/*
 * Wraps a loadable so that invoking it destroys the loadable and then returns a successful Unit
 * result.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

internal class DestroyLoadableLambda(
    private val loadable: Loadable,
) {
    suspend operator fun invoke() = run {
        loadable.destroy()
        Unit.success()
    }
}
