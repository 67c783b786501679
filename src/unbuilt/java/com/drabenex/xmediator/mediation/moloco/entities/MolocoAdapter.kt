/*
 * Holds one shared, reassignable MediationInfo that is passed to Moloco when creating rewarded
 * ads.
 */
package com.drabenex.xmediator.mediation.moloco.entities

import com.moloco.sdk.publisher.MediationInfo

internal object MolocoAdapter {
    var mediationInfo: MediationInfo = MediationInfo(
        "ExampleMediation"
    )
}
