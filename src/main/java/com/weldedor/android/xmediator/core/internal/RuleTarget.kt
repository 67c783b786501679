/*
 * Pairs an optional set of ad types with an optional set of ad space names.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal data class RuleTarget(val adTypes: Set<AdType>?, val adSpaces: Set<String>?)
