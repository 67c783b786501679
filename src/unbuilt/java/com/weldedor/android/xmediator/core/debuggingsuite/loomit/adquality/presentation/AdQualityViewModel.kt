/*
 * Works out the ad-quality panel state once, asynchronously, and exposes it as a flow. The init
 * block launches a coroutine on the scope that replaces NotInitialized with Disabled or Enabled,
 * so collectors first see NotInitialized. onCleared cancels that scope; if this happens before the
 * work finishes, the state stays NotInitialized. An Enabled state may carry dashboard tools whose
 * actions call a helper by reflection and swallow any failure.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.EmptyAdQualityService
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

internal class AdQualityViewModel(
    private val adQualityService: AdQualityService,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val coroutineScope: CoroutineScope = CoroutineScope(DispatcherProvider().mainDispatcher.value)
) : AdQualityContract {

    /**
     * A StateFlow keeps only the latest value, so a late collector gets the resolved state at
     * once.
     */
    private val state = MutableStateFlow<AdQualityUI>(AdQualityUI.NotInitialized)
    private val uiState: Flow<AdQualityUI> = state

    override val adQualityUI: Flow<AdQualityUI> get() = uiState

    init {
        coroutineScope.launch {
            state.value = createInitialState()
        }
    }

    override fun onCleared() {
        // A cancelled scope cannot launch again, so this instance cannot be reused after it is
        // cleared.
        coroutineScope.cancel()
    }

    /**
     * The checks run in order and stop at the first match. If the toggle is off, or the service is
     * the empty one, the result is Disabled without reading the repository. Otherwise a missing
     * config or a missing className also gives Disabled.
     */
    private suspend fun createInitialState(): AdQualityUI =
        when {
            !XMediatorToggles.isAdQualityEnabled() -> AdQualityUI.Disabled
            adQualityService is EmptyAdQualityService -> AdQualityUI.Disabled
            else -> {
                // Only the first emission is read; later config changes never reach the UI, and an
                // empty flow yields null.
                val config = debuggingSuiteRepository.getAdQualityConfiguration().firstOrNull()
                val className = config?.className

                if (config != null && className != null) {
                    // The name is the text after the last dot, e.g. "a.b.FooAdapter" becomes
                    // "FooAdapter"; a name with no dot stays whole.
                    AdQualityUI.Enabled(
                        name = className.substringAfterLast('.'),
                        sdkVersion = adQualityService.sdkVersion,
                        adapterVersion = adQualityService.adapterVersion,
                        integrationTools = integrationToolsFor(className)
                    )
                } else {
                    AdQualityUI.Disabled
                }
            }
        }

    private fun integrationToolsFor(className: String): List<IntegrationTool> =
        if (className.contains("MibeFen", ignoreCase = true)) {
            listOf(
                IntegrationTool("AdMob Dashboard") { openAdMobDashboard() },
                IntegrationTool("GAM Dashboard") { openGamDashboard() },
                IntegrationTool("LevelPlay Dashboard") { openLevelPlayDashboard() },
                IntegrationTool("MAX Dashboard") { openMaxDashboard() }
            )
        } else {
            emptyList()
        }

    /**
     * Each helper passes a fixed lowercase key to openDashboard.
     */
    private fun AdQualityViewModel.openAdMobDashboard() = openDashboard("admob")
    private fun AdQualityViewModel.openGamDashboard() = openDashboard("gam")
    private fun AdQualityViewModel.openLevelPlayDashboard() = openDashboard("levelplay")
    private fun AdQualityViewModel.openMaxDashboard() = openDashboard("max")

    private fun openDashboard(name: String) {
        try {
            // Invoked reflectively so the MibeFen tools module stays optional
            val utilsClass = Class.forName("com.weldedor.xmediator.tools.mibefen.utils.MibeFenUtilsKt")
            // The method is looked up as public and taking one String, and it is invoked with a
            // null receiver, which only works for a static method. A missing class or method, or
            // an exception thrown inside the call, lands in the catch, so the user sees no
            // feedback.
            val method = utilsClass.getMethod("openIntegrationDashboard", String::class.java)
            method.invoke(null, name)
        } catch (e: Exception) {
            // Silently handle error
        }
    }
}
