/*
 * Callbacks for a reachability check, one for each outcome.
 */
package com.garlano.ituner.media.service2.dependencies.reachability

interface ReachabilityListener {
    fun onNetworkReachable()
    fun onNetworkUnreachable()
}
