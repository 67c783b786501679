/*
 * Supplies the NetworkSnapshot for a context; this code always builds a ConnectivityNetworkStatus.
 */
package com.ixdatra

import android.content.Context

object NetworkProviderFactory {

    fun createNetworkStatus(context: Context): NetworkSnapshot {
        return ConnectivityNetworkStatus(context)
    }
}
