package com.garlano.ituner.ad.usecase

import android.app.Application
import com.garlano.coreprovider.ads.domain.AdNetwork2
import com.garlano.coreprovider.ads.network.AdNetworkFactory
import com.garlano.coreprovider.ads.network.AdmobAdNetwork
import com.garlano.coreprovider.ads.network.CloudXAdNetwork
import com.garlano.coreprovider.ads.network.XMediatorAdNetwork
import com.garlano.ituner.ad.AdsImplementation
import com.garlano.itunerlib.R

/**
 * Maps ad network types to their corresponding factory implementations
 */
internal object AdNetworkMapper {

    /**
     * Creates a map of ad network factories based on the specified ads implementation
     */
    fun createNetworkMap(
        context: Application,
        adsImplementation: AdsImplementation
    ): Map<AdNetwork2, AdNetworkFactory> {
        return buildNetworkMap(context, adsImplementation)
    }

    /**
     * Builds the appropriate network map based on the ads implementation
     */
    private fun buildNetworkMap(
        context: Application,
        adsImplementation: AdsImplementation
    ): Map<AdNetwork2, AdNetworkFactory> {
        // The when is an expression over AdsImplementation, so a new enum value must be handled
        // here before this compiles.
        val factories = when (adsImplementation) {
            AdsImplementation.X3M -> buildX3mNetworks(context)
            AdsImplementation.KVP_ADMOB,
            AdsImplementation.DEFAULT_ADMOB -> buildAdmobNetworks(context)
        }

        // Keyed by each factory's network; if two factories report the same network, the later one
        // replaces the earlier.
        return factories.associateBy { it.network }
    }

    /**
     * Builds network factories for X3M ads implementation
     */
    private fun buildX3mNetworks(context: Application): MutableList<AdNetworkFactory> {
        val groupId = context.getString(R.string.x3m_app_key)
        val factories = mutableListOf<AdNetworkFactory>(XMediatorAdNetwork(groupId))

        val cloudXConfig = CloudXConfigProvider.getActiveCloudXConfig()
        // For X3M, CloudX is added only when a config exists and enables something, while the
        // AdMob path always includes it.
        if (cloudXConfig != null && cloudXConfig.isAnyEnabled) {
            val appId = context.getString(R.string.cloudx_app_id)
            factories.add(CloudXAdNetwork(appId))
        }

        return factories
    }

    /**
     * Builds network factories for AdMob ads implementation
     */
    private fun buildAdmobNetworks(context: Application): List<AdNetworkFactory> {
        return listOf(
            AdmobAdNetwork(),
            CloudXAdNetwork(context.getString(R.string.cloudx_app_id))
        )
    }
}
