/*
 * Checks network reachability through a listener or answers at once.
 */
package com.garlano.ituner.media.service2.dependencies.reachability

interface ReachabilityVerifier {
    fun verify(listener: ReachabilityListener)
    fun isReachable(): Boolean
}
