/*
 * Mirrors two consent sources into observable state for a privacy settings screen. Construction
 * immediately launches two coroutines in the supplied scope, each collecting one use case's flow
 * and copying every emission into its own MutableStateFlow. Consumers read these through read-only
 * Flow properties, which start from a not-available value until the first emission arrives.
 * Exceptions from either collector go to a handler that only logs them, and onCleared cancels the
 * scope to stop both collections.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.Consent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class PrivacySettingsViewModel(
    private val getConsent: GetConsent,
    private val getNetworksConsent: GetNetworksConsent,
    private val viewModelScope: CoroutineScope = CoroutineScope(DispatcherProvider().mainDispatcher),
) {
    private val consentState = MutableStateFlow(Consent.notAvailable())
    private val consentFlow: StateFlow<Consent> = consentState
    val consent: Flow<Consent>
        get() = consentFlow

    private val networksConsentState = MutableStateFlow<NetworksConsent>(NetworksConsent.NotAvailable)
    private val networksConsentFlow: StateFlow<NetworksConsent> = networksConsentState
    val networksConsent: Flow<NetworksConsent>
        get() = networksConsentFlow

    private val exceptionHandler =
        CoroutineExceptionHandler { _, exception ->
            XMediatorLogger.warning(Category.debuggingSuite) {
                "PrivacySettingsViewModel: ${exception.message} - ${exception.cause}"
            }
        }

    init {
        viewModelScope.launch(exceptionHandler) {
            getConsent.execute().collect {
                consentState.value = it
            }
        }
        viewModelScope.launch(exceptionHandler) {
            getNetworksConsent.execute().collect {
                networksConsentState.value = it
            }
        }
    }

    /**
     * Cancels the whole scope, including a caller-supplied one, so no new work can be launched in
     * it afterwards.
     */
    fun onCleared() {
        viewModelScope.cancel()
    }
}
