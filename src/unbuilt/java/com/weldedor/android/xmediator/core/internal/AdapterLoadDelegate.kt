/*
 * Implements AdapterLoader by passing the request's params, the application and the weak activity
 * reference to the adapter's createNativeAdapter. It returns that Either of load error or Loadable
 * unchanged.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

class AdapterLoadDelegate : AdapterLoader {
    /**
     * Adds no handling of its own, so whatever createNativeAdapter returns or throws reaches the
     * caller as is.
     */
    override suspend fun loadAdapter(
        adapter: NetworkAdapter2,
        request: AdapterRequest,
        application: Application,
        reference: WeakReference<Activity?>,
    ): Either<AdapterLoadError, Loadable> =
        adapter.createNativeAdapter(request.params, application, reference)
}
