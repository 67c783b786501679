/*
 * Two helpers fetch the AppLovin SDK instance for a context and open one of its debugger screens.
 * If the instance is null, they log a warning and show nothing.
 */
package com.drabenex.xmediator.mediation.applovin.max

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.LogTags

fun openCreativeDebugger(context: Context) {
    val sdkInstance = AppLovinSdk.getInstance(context)
    if (sdkInstance != null) {
        // The creative debugger setting is switched on before every show, and nothing here
        // switches it back off.
        sdkInstance.settings.setCreativeDebuggerEnabled(true)
        sdkInstance.showCreativeDebugger()
    } else {
        XMediatorLogger.warning(LogTags.tag) { "Could not open MAX Mediation Debugger. You need to load an ad to ensure MAX's SDK is initialized." }
    }
}

fun openMediationDebugger(context: Context) {
    val sdkInstance = AppLovinSdk.getInstance(context)
    if (sdkInstance != null) {
        sdkInstance.showMediationDebugger()
    } else {
        XMediatorLogger.warning(LogTags.tag) { "Could not open MAX Mediation Debugger. You need to load an ad to ensure MAX's SDK is initialized." }
    }
}
