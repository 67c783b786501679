/*
 * Runs the owner's default load for one fixed ad type, as a callable object.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal class FetchAdTypeLambda(
    private val owner: AdLoadOwner,
    private val adType: AdType
) {
    suspend operator fun invoke() {
        owner.loader.loadDefault(adType)
    }
}
