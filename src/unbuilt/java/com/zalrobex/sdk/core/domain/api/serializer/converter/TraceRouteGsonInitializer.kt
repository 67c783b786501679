/*
 * Supplies, as a no-argument function for lazy, the Gson that GsonFactory builds from the
 * trace-route parameter, result, error and analysis classes plus OpinionScore.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteAnalysis
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteError
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteResult
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.settings.TraceRouteParams
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.OpinionScore
import com.google.gson.Gson

internal object TraceRouteGsonInitializer : () -> Gson {

    override fun invoke(): Gson {
        // The list matches the declared types TraceRouteSyncableSerializer passes to toJsonTree.
        return GsonFactory.create(listOf(
            TraceRouteParams::class.java,
            TraceRouteResult::class.java,
            TraceRouteError::class.java,
            TraceRouteAnalysis::class.java,
            OpinionScore::class.java
        ))
    }

}
