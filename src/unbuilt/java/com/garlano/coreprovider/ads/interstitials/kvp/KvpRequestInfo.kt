/*
 * Tracks the load state of one interstitial request for a network and its optional kvpFloorIndex.
 * startLoading moves the state to LOADING and counts the attempt, then markLoaded or markLoadError
 * settles it. reset destroys the held interstitial and returns the state to NOT_LOADED.
 */
package com.garlano.coreprovider.ads.interstitials.kvp

import com.garlano.coreprovider.ads.domain.SdkNetwork
import com.garlano.coreprovider.ads.interstitials.Interstitial

class KvpRequestInfo(
    private val sdkNetwork: SdkNetwork,
    val networkNickname: String,
    val kvpFloorIndex: Int?,
    loadAttempts: Int = 0,
    ) {

    var interstitial: Interstitial? = null
        private set
    var state: FloorStatus = FloorStatus.NOT_LOADED
        private set

    /**
     * Attempts accumulate across failures and drop to 0 only on success or reset. For example,
     * start, error, start gives 2, and a following markLoaded sets it to 0.
     */
    var loadAttempts = loadAttempts
        private set
    private var loadStartTime: Long = 0 // time of latest load action
    var successTime: Long? = null
        private set

    fun reset() {
        interstitial?.destroy()

        interstitial = null
        loadAttempts = 0
        state = FloorStatus.NOT_LOADED
        successTime = null
    }

    /**
     * LOADING and LOADED also require an interstitial, so a request that holds none reports
     * neither state.
     */
    val isLoading: Boolean
        get() = interstitial != null && this.state == FloorStatus.LOADING

    val isNotLoaded: Boolean
        get() = this.state == FloorStatus.NOT_LOADED

    val isLoaded: Boolean
        get() = interstitial != null && this.state == FloorStatus.LOADED

    /**
     * The interstitial is kept after an error; only reset destroys it.
     */
    fun markLoadError() {
        this.state = FloorStatus.LOAD_ERROR
        successTime = null
    }

    fun startLoading(interstitial: Interstitial) {
        this.state = FloorStatus.LOADING
        loadAttempts += 1
        this.interstitial = interstitial
        loadStartTime = System.currentTimeMillis()
        successTime = null
    }

    fun markLoaded(now: Long) {
        state = FloorStatus.LOADED
        this.successTime = now
        loadAttempts = 0
    }

    override fun toString(): String {
        return "KvpRequestInfo(sdkNetwork=$sdkNetwork, interstitial=$interstitial, state=$state, loadAttempts=$loadAttempts, kvpFloorIndex=$kvpFloorIndex, loading=${loadStartTime}, success=${successTime})"
    }
}
