/*
 * Runs SDK start-up as one fixed sequence: device properties, adapter registry load, test-mode
 * init, optional CMP init, info logging, optional strict mode, an optional CMP automation flow,
 * then a second registry load and startMediation with the ready and error callbacks.
 * XMediatorToggles decides which optional steps run. State is shared through ServiceLocator and
 * the MediationSession. The helpers in the companion build the log text lazily, so they run only
 * when that log level is active.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.coroutineScope
import java.lang.ref.WeakReference

internal class InitializeSdkCoroutine(
    private val initializer: MediationSession,
    private val activity: Activity,
    private val settings: InitSettings,
    private val onReady: (InitResult) -> Unit,
    private val onError: (MediationResult) -> Unit,
    private val appKey: String,
) {
    suspend fun run() {
        // coroutineScope suspends until the block and any children it launches have finished.
        coroutineScope {
            DevicePropertiesInitializer(
                activity,
                initializer
            )
        }

        ServiceLocator.adapterRegistry.load()

        initializer.runTestModeInit(activity)

        if (XMediatorToggles.isCMPEnabled)
            ServiceLocator.getAppInfoProvider().cmpInitializer.init()

        XMediatorLogger.info(Category.initialization) { describeRunningInfo(appKey, settings) }
        XMediatorLogger.debug(Category.initialization) { describeAppState(initializer) }

        if (XMediatorToggles.detectStrictModeViolationsEnabled)
            StrictModeConfigurator.applyStrictModePolicies()

        if (XMediatorToggles.isCMPEnabled)
            // Automation needs both the CMP toggle and isCMPAutomationEnabled; a null
            // consentInformation counts as disabled.
            if (settings.consentInformation?.isCMPAutomationEnabled == true) {
                val cmpAutomation = ServiceLocator.getRequestFactory()
                // The request holds the activity only weakly, so it does not keep it from being
                // collected.
                val activityReference = WeakReference(activity)
                val application = activity.application
                val consentInformation = settings.consentInformation
                val provider = cmpAutomation.providerLocator.findProvider()
                // Without a provider no request is built, and the listener receives
                // ProviderNotFound with all other fields null.
                if (provider == null) {
                    // No CMP provider available: report the result right away
                    val status = CmpAutomationResult.Status.ProviderNotFound
                    CmpAutomation.logStatus(status)
                    cmpAutomation.resultListener.onResult(CmpAutomationResult(status, null, null, null))
                } else {
                    val request = CmpAutomation.Request(activityReference, application, provider, consentInformation)
                    // startFlow runs before the provider is asked, but its status is used only
                    // when ads cannot be requested yet.
                    val pendingStatus = CmpAutomation.startFlow(request)
                    if (provider.canRequestAds(activityReference, application)) {
                        cmpAutomation.process(request, CmpAutomationResult.Status.CanRequestAds)
                    } else {
                        cmpAutomation.process(request, pendingStatus)
                    }
                }
            }

        // The registry is loaded a second time here, after the CMP steps and just before mediation
        // starts.
        ServiceLocator.adapterRegistry.load()
        initializer.startMediation(activity, settings, onReady, onError)
    }

    companion object {
        /**
         * Reports background when the process lifecycle is below STARTED, for example CREATED, and
         * foreground for STARTED or RESUMED.
         */
        @Suppress("UNUSED_PARAMETER")
        internal fun describeAppState(initializer: MediationSession) = "App is in ${
            when {
                ProcessLifecycleOwner.get().lifecycle.currentState < Lifecycle.State.STARTED -> "background"
                else -> "foreground"
            }
        }"

        /**
         * Builds one info line from the fixed SDK version, the app key, the app version from
         * ServiceLocator and the client version from the settings.
         */
        internal fun describeRunningInfo(appKey: String, settings: InitSettings): String {
            val sdkVersion = "1.168.1"
            return "Running XMediator $sdkVersion | AppKey: $appKey | AppVersion: ${ServiceLocator.getAppVersion()} | Client version: ${settings.clientVersion}"
        }
    }
}
