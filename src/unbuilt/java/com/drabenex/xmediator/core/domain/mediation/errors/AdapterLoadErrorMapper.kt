/*
 * Translates an adapter load error into the public InstanceError model. It uses an exhaustive when
 * over the sealed class, so a new AdapterLoadError case will not compile until it is mapped here.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

import com.drabenex.xmediator.core.api.entities.InstanceError

@Suppress("CyclomaticComplexMethod")
fun toInstanceError(e: AdapterLoadError): InstanceError = when (e) {
    is AdapterLoadError.RequestFailed -> InstanceError.LoadFailed(
        e.adapterCode,
        e.errorName,
        e.reason
    )

    // Singleton cases are matched by equality without is, while data-carrying cases need is to
    // smart-cast.
    AdapterLoadError.InitTimeout -> InstanceError.InitTimeout
    AdapterLoadError.Timeout -> InstanceError.Timeout
    AdapterLoadError.Initialization -> InstanceError.InitializationFailed
    AdapterLoadError.InvalidConfiguration -> InstanceError.InvalidConfiguration("")
    AdapterLoadError.InvalidClassname -> InstanceError.InvalidClassname
    AdapterLoadError.ReInitialization -> InstanceError.ReinitializationUnsupported
    AdapterLoadError.UnsupportedType -> InstanceError.UnsupportedType
    is AdapterLoadError.Skipped -> InstanceError.Skipped(e.reason)
    is AdapterLoadError.Blocked -> InstanceError.Skipped(e.reason)
    AdapterLoadError.Unexpected -> InstanceError.Unexpected
}
