/*
 * Tracks one interstitial slot: its ad unit, network nickname, ranking, the ad object being loaded
 * or held, and its load state, attempt count and timestamps. The mark methods move the state
 * between NOT_LOADED, LOADING, LOADED and LOAD_ERROR, and reset destroys the held ad and returns
 * to NOT_LOADED. The companion's hasChanged compares two request lists to decide whether a rebuilt
 * list should replace the old one.
 */
package com.garlano.coreprovider.ads.interstitials

internal class RequestInfo(private val adUnit: String, private val networkNickname: String, private val priority: Int?) {
    fun getAdUnit(): String = adUnit
    /**
     * Returns the instance itself, so it can serve as an identity token, for example for Handler
     * messages.
     */
    fun getSelf(): Any = this
    fun getInterstitial(): InterstitialAd2? = interstitial
    fun getLoadAttempts(): Int = loadAttempts
    fun getLoadStartTime(): Long = loadStartTime
    fun getNetworkNickname(): String = networkNickname
    fun getPriority(): Int? = priority
    fun getState(): LoadState = state
    fun getSuccessTime(): Long? = successTime

    private var interstitial: InterstitialAd2? = null
    private var successTime: Long? = null
    private var state: LoadState = LoadState.NOT_LOADED
    private var loadAttempts: Int = 0
    private var loadStartTime: Long = 0

    /**
     * LOADING and LOADED count only while an ad object is held.
     */
    fun isLoading(): Boolean { return interstitial != null && state == LoadState.LOADING }
    fun isNotLoaded(): Boolean { return state == LoadState.NOT_LOADED }
    fun isLoaded(): Boolean { return interstitial != null && state == LoadState.LOADED }

    fun markLoaded(by: Long) {
        this.state = LoadState.LOADED
        this.successTime = by
        this.loadAttempts = 0
    }

    fun markLoadError() {
        // The attempt count is kept, so successive failures accumulate until reset or success.
        this.state = LoadState.LOAD_ERROR
        this.successTime = null
    }

    fun reset() {
        // Destroys the held ad before dropping it; a later markLoading supplies a new one.
        interstitial?.destroy()
        interstitial = null
        loadAttempts = 0
        state = LoadState.NOT_LOADED
        successTime = null
    }

    fun markLoading(interstitial: InterstitialAd2) {
        this.state = LoadState.LOADING
        // Each load start counts as one attempt, and its start time is recorded for retry
        // back-off.
        this.loadAttempts++
        this.interstitial = interstitial
        this.loadStartTime = System.currentTimeMillis()
        successTime = null
    }

    override fun toString(): String {
        return "RequestInfo(interstitial=$interstitial, " +
                "priority=$priority, " +
                "state=$state, " +
                "loadAttempts=$loadAttempts, " +
                "loading=$loadStartTime, " +
                "success=${successTime})"
    }

    companion object {
        /**
         * Compares by position, using only adUnit and priority; nickname and load state are
         * ignored. Lists of different sizes always count as changed, and two empty lists also
         * return true.
         */
        fun hasChanged(oldValues: List<RequestInfo>, newValues: List<RequestInfo>): Boolean {
            if (oldValues.isEmpty() && newValues.isEmpty()) return true
            if (oldValues.size != newValues.size) return true
            val size = oldValues.size
            for (i in 0 until size) {
                val oldItem = oldValues[i]
                val newItem = newValues[i]
                if (oldItem.getAdUnit() != newItem.getAdUnit()) return true
                if (oldItem.getPriority() != newItem.getPriority()) return true
            }
            return false
        }
    }
}
