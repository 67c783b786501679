/*
 * Reports one extra status for the Meta adapter used through AdMob mediation, gated by a toggle
 * function that defaults to XMediatorToggles and can be replaced in the constructor. When the
 * toggle is on, it probes the adapter class on the IO dispatcher. It then builds either a
 * Successful status, with versions read by reflection from the two BuildConfig classes, or a
 * MissingAdapter status after logging the reason.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.ads.mediation.facebook.BuildConfig
import com.google.ads.mediation.facebook.FacebookMediationAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.NetworkPartner
import kotlinx.coroutines.withContext

/**
 * Provides the MetaViaAdMob network status when its debug toggle is enabled.
 */
class MetaViaAdMobNetworkStatusProvider(
    private val coroutineDispatchers: DispatcherProvider,
    private val isMetaViaAdMobDebugEnabled: () -> Boolean = { XMediatorToggles.isMetaViaAdMobDebugEnabled() }
) : NetworkStatusProvider {

    companion object {
        private fun addMetaViaAdMobAdapter(): NetworkStatus {
            return try {
                // Referencing the adapter class fails when the adapter is not bundled
                FacebookMediationAdapter.TAG
                NetworkStatus.Successful(
                    id = "MetaViaAdMob",
                    name = "MetaViaAdMob",
                    adapterMajorVersion = readSdkVersion(),
                    adapterVersion = readAdapterVersion()
                )
            } catch (e: ClassNotFoundException) {
                // ClassNotFoundException is caught ahead of the general handler, so an absent
                // adapter is logged only at debug level and yields a MissingAdapter without a
                // message.
                XMediatorLogger.debug(Category.debuggingSuite) { describeClassNotFound(e) }
                NetworkStatus.MissingAdapter(id = "MetaViaAdMob", name = "MetaViaAdMob")
            } catch (e: Exception) {
                // Any other exception is logged as a warning and produces a MissingAdapter that
                // carries a message.
                XMediatorLogger.warning(Category.debuggingSuite) { describeRetrievalError(e) }
                NetworkStatus.MissingAdapter(
                    id = "MetaViaAdMob",
                    name = "MetaViaAdMob",
                    message = "Failed to retrieve adapter info."
                )
            }
        }

        /**
         * Reads the static ADAPTER_VERSION field of the adapter's BuildConfig; a missing field, a
         * wrong type or any other exception is logged and turned into "Unknown", so a Successful
         * status can still carry that text.
         */
        private fun readAdapterVersion(): String = try {
            val buildConfig = BuildConfig::class.java
            buildConfig.getField("ADAPTER_VERSION").get(null) as String
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { describeAdapterVersionError(e) }
            "Unknown"
        }

        /**
         * Same pattern for the Meta SDK's VERSION_NAME, whose result fills adapterMajorVersion.
         */
        private fun readSdkVersion(): String = try {
            val buildConfig = com.facebook.ads.BuildConfig::class.java
            buildConfig.getField("VERSION_NAME").get(null) as String
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { describeSdkVersionError(e) }
            "Unknown"
        }

        private fun describeClassNotFound(e: ClassNotFoundException) =
            "MetaViaAdMob adapter not found. Message: ${e.message}"

        private fun describeRetrievalError(e: Exception) =
            "MetaViaAdMob adapter retrieval error. Message: ${e.message}"

        private fun describeSdkVersionError(e: Exception) =
            "Failed to retrieve MetaViaAdMob SDK version. Message: ${e.message}"

        private fun describeAdapterVersionError(e: Exception) =
            "Failed to retrieve MetaViaAdMob adapter version. Message: ${e.message}"
    }

    override suspend fun provideFor(partners: List<NetworkPartner>): List<NetworkStatus> =
        withContext(coroutineDispatchers.ioDispatcher) {
            // With the toggle off the result is an empty list, so the adapter class is never
            // touched; otherwise exactly one status is returned.
            if (!isMetaViaAdMobDebugEnabled()) return@withContext emptyList()
            listOf(addMetaViaAdMobAdapter())
        }
}
