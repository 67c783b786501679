/*
 * Turns a list of mediation partners into one NetworkStatus each, in the same order, on the IO
 * dispatcher. The version map from AdapterVersionsProvider is consulted by each partner's class
 * name, and reflection is the fallback only for partners with no entry.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.internal.AdapterVersionsProvider
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.NetworkPartner
import kotlinx.coroutines.withContext

class ReflectionNetworkStatusMapperService(
    private val adapterVersionsProvider: AdapterVersionsProvider,
    private val coroutineDispatchers: DispatcherProvider
): NetworkStatusMapperService {

    companion object
    
    override suspend fun toNetworksStatus(partners: List<NetworkPartner>): List<NetworkStatus> {
        return withContext(coroutineDispatchers.ioDispatcher) {
            // Fetching the map here, outside the per-partner loop, means one provider call however
            // many partners are passed.
            toNetworkStatus(partners, adapterVersionsProvider.versionsByClassname())
        }
    }
    
    private fun toNetworkStatus(
        partners: List<NetworkPartner>,
        adapterVersions: Map<String, String>
    ): List<NetworkStatus> = partners.map { partner ->
        val version = adapterVersions[partner.className]
        // Without a map entry, the class name is cut at its first dot and BuildConfig is loaded
        // from that prefix; only VERSION_NAME is tried, and any Throwable, including a failed
        // class load, produces MissingAdapter.
        if (version == null) {
            try {
                val buildConfigVersionName =
                    Class.forName("${partner.className.substringBefore(".")}.BuildConfig")
                        .getField("VERSION_NAME")
                        .get(null) as String
                val majorVersion = buildConfigVersionName.substringBefore(".")
                NetworkStatus.Successful(
                    id = partner.id,
                    name = partner.name,
                    adapterMajorVersion = majorVersion,
                    adapterVersion = buildConfigVersionName
                )
            } catch (e: Throwable) {
                NetworkStatus.MissingAdapter(
                    id = partner.id,
                    name = partner.name
                )
            }
        } else {
            // A map hit wins without reflection, e.g. "2.4.1" gives major version "2".
            val majorVersion = version.substringBefore(".")
            NetworkStatus.Successful(
                id = partner.id,
                name = partner.name,
                adapterMajorVersion = majorVersion,
                adapterVersion = version
            )
        }
    }
}
