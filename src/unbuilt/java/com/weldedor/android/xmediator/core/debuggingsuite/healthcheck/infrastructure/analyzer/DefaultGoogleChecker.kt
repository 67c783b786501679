/*
 * Detects the UMP CMP by looking up the standalone provider class by name and then by touching the
 * mediation provider's companion; hasGoogleAdsDependency always reports true.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleUMPCMPProvider

class DefaultGoogleChecker : GoogleChecker {

    override fun hasCMPDependency(): Boolean = try {
        Class.forName("com.weldedor.xmediator.tools.ump.XMediatorGoogleUMPStandaloneCMPProvider")
        true
    } catch (e: ClassNotFoundException) {
        try {
            XMediatorGoogleUMPCMPProvider.Companion
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    override fun hasGoogleAdsDependency(): Boolean = true
}
