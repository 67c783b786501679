/*
 * Picks one of two GeoTruth SDK calls from a remote config flag: true calls b(), false calls a(),
 * and an absent or non-remote flag calls neither.
 */
package com.tordato.geotruth

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object GeoTruthInitializer {

    /**
     * Calls into the GeoTruth SDK depending on the FirebaseRemoteConfig value.
     */
    fun initGeoTruthSdk() {
        val shouldInit = readInitFlag()
        when (shouldInit) {
            true -> de.geo.truth.external.a.b()
            false -> de.geo.truth.external.a.a()
            null -> Unit
        }
    }

    fun readInitFlag(): Boolean? {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val all = remoteConfig.all
        val value = remoteConfig.getValue("INIT_GEOTRUTH_SDK")
        // Default and static values count as unset, so only a fetched remote value selects a call.
        if (!all.containsKey("INIT_GEOTRUTH_SDK") || value.source != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            return null
        }
        return value.asBoolean()
    }
}
