/*
 * Builds the ConsentApi client lazily on first use and exposes it through api.
 */
package com.ixdatra

object ApiHolder {
    private val api2 by lazy {
        ApiClient2
            .instance
            .create4<ConsentApi>()
    }

    val api get() = api2
}
