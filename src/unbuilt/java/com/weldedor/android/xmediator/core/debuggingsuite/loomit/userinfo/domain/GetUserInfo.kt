/*
 * Builds a stream of user-info screen models from the debugging suite repository's app details and
 * user id. Each app-details emission switches to a new inner flow. A null value yields a single
 * no-data model. Otherwise each user id emission triggers a fresh read of the advertising id on
 * the IO dispatcher, the XIFA, consent information and a settings summary. The settings summary
 * comes from the suspend helper debugSetting, called inside that mapping.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain

import android.content.Context
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation.UserInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.AdvertisingIdLogger
import com.weldedor.android.xmediator.core.internal.ConsentRepository
import com.weldedor.android.xmediator.core.internal.SessionParamsRepository
import com.weldedor.android.xmediator.core.internal.TestDeviceSettingsRepository
import com.weldedor.android.xmediator.core.internal.XifaInfoProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

internal class GetUserInfo(
    private val context: Context,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val xIfaProvider: XifaInfoProvider,
    private val advertisingIdRetriever: AdvertisingIdLogger = AdvertisingIdLogger(),
    private val consentRepository: ConsentRepository,
    private val testDeviceSettingsRepository: TestDeviceSettingsRepository,
    private val sessionParamsRepositoryDefault: SessionParamsRepository,
) {
    /**
     * flatMapLatest cancels the running user-id mapping whenever app details emit again, so only
     * models for the latest app details are produced.
     */
    fun execute(): Flow<UserInfoUI> =
        debuggingSuiteRepository.getAppDetails()
            .flatMapLatest { appDetails ->
                if (appDetails != null) {
                    debuggingSuiteRepository.getUserId().map { userId ->
                        val ifa =
                            withContext(Dispatchers.IO) {
                                // Only the advertising id lookup is moved to the IO dispatcher;
                                // xIfa, consent and the settings summary are read on the
                                // collector's context.
                                fetchAdvertisingId(
                                    context,
                                    advertisingIdRetriever,
                                )
                            }
                        val xIfa = xIfaProvider.getXIfa()
                        UserInfoUI(
                            ifa = ifa,
                            xIfa = xIfa,
                            userId = userId ?: "N/D",
                            consentInformation = consentRepository.getConsentInformation(),
                            debugSetting = debugSetting(),
                        )
                    }
                } else {
                    // This inner flow emits one no-data model and completes, while the outer flow
                    // keeps waiting for the next app details.
                    flowOf(UserInfoUI.noData())
                }
            }

    /**
     * The result reads, for example, "Test Mode: true (overridden) | Verbose: false | Test Device:
     * true". The "(overridden)" marker appears only when DeveloperSettingsHelper.overrideTestMode
     * is non-null, but the value printed is still the one from the session params.
     */
    private suspend fun debugSetting(): String {
        val isTestMode = sessionParamsRepositoryDefault.getSessionParams().testMode
        val isVerbose = sessionParamsRepositoryDefault.getSessionParams().verbose
        val isTestDevice = testDeviceSettingsRepository.isTestDevice()

        return buildString {
            append("Test Mode: ")
            append(
                if (DeveloperSettingsHelper.overrideTestMode != null) {
                    "$isTestMode (overridden)"
                } else {
                    isTestMode
                },
            )
            append(" | ")

            append("Verbose: $isVerbose")
            append(" | ")

            append("Test Device: $isTestDevice")
        }
    }
}
