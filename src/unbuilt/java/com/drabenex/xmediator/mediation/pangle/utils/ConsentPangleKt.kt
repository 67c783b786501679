/*
 * Builder-side counterparts to ConsentPangle: do-not-sell is set on a PAGConfig.Builder instead of
 * globally, and a null flag is skipped.
 */
package com.drabenex.xmediator.mediation.pangle.utils

import com.bytedance.sdk.openadsdk.api.init.PAGConfig

internal fun PAGConfig.Builder.applyDoNotSell(consent: Boolean?) {
    if (consent == null) return
    setPAConsent(ConsentPangle.toPangleConsent(consent))
}


internal fun PAGConfig.Builder.applyUserConsent(hasConsent: Boolean?) {
    // Currently a no-op.
}
