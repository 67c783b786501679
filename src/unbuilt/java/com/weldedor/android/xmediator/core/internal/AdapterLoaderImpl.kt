/*
 * Loads an adapter by passing the request's params, the application and a weak reference to the
 * activity to NetworkAdapter.initialize, and returns its error or Loadable unchanged.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

internal class AdapterLoaderImpl : AdapterLoader {
    override suspend fun load(
        networkAdapter: NetworkAdapter,
        request: AdapterRequest,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> {
        return networkAdapter.initialize(request.params, application, activity)
    }
}
