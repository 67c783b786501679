/*
 * Continuation object for AdQualityInitializer.initAdQuality. It keeps a configuration, service,
 * input, state and result in fields across a suspension. On resume, invokeSuspend records the
 * result and re-enters initAdQuality with null arguments and itself as the continuation.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService
import kotlin.coroutines.jvm.internal.ContinuationImpl

class AdQualityContinuation(
    val owner: AdQualityInitializer,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var state: Any? = null
    var configuration: AdQualityServiceConfiguration? = null
    var input: Any? = null
    var service: AdQualityService? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Stores the Result wrapper itself, not its unwrapped value, in the Any? field.
        this.result = result
        // Sign bit marks this call as a resumption of the suspended initialization
        this.label = this.label or Int.MIN_VALUE
        return owner.initAdQuality(null, null, null, this)
    }
}
