/*
 * Panel states: not yet resolved, disabled, or enabled with a display name, two versions and
 * dashboard tools.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

internal sealed class AdQualityUI {
    data object NotInitialized : AdQualityUI()
    data object Disabled : AdQualityUI()
    data class Enabled(
        val name: String,
        val sdkVersion: String,
        val adapterVersion: String,
        val integrationTools: List<IntegrationTool>
    ) : AdQualityUI()
}
