/*
 * Tracks one interstitial request slot for an ad unit. The slot holds the current ad object and a
 * load state, which moves between NOT_LOADED, LOADING, LOADED and LOAD_ERROR only through
 * startLoading, markLoaded, markLoadError and reset, because the setters are private. The
 * companion compares two slot lists position by position, by ad unit and priority only.
 */
package com.garlano.coreprovider.ads.interstitials

class RequestInfo2(val adUnit: String, val networkNickname: String, val priority: Int?) {

    var interstitial: InterstitialAd2? = null
        private set

    /**
     * Destroys the held ad before dropping it, then returns every field to its initial value.
     */
    fun reset() {
        interstitial?.destroy()
        interstitial = null
        loadAttempts = 0
        state = InterstitialState.NOT_LOADED
        loadedAt = null
    }

    val self: Any get() = this

    var state = InterstitialState.NOT_LOADED
        private set

    /**
     * Both checks need an ad object and a matching state, so after reset both are false.
     */
    val isLoading: Boolean
        get() = interstitial != null && state == InterstitialState.LOADING
    
    val isNotLoaded: Boolean
        get() = state == InterstitialState.NOT_LOADED


    val isLoaded: Boolean
        get() = interstitial != null && state == InterstitialState.LOADED

    var loadedAt : Long? = null
        private set
    var loadStartMillis : Long  = 0
        private set
    /**
     * Counts startLoading calls since the last success or reset. markLoadError leaves it
     * unchanged, so three failed loads in a row give 3.
     */
    var loadAttempts = 0
        private set

    /**
     * Keeps the ad object, so afterwards isLoaded and isLoading are both false while interstitial
     * is still non-null.
     */
    fun markLoadError() {
        state = InterstitialState.LOAD_ERROR
        loadedAt = null
    }

    fun startLoading(interstitial: InterstitialAd2) {
        state = InterstitialState.LOADING
        loadAttempts += 1
        this.interstitial = interstitial
        loadStartMillis = System.currentTimeMillis()
        loadedAt = null
    }

    fun markLoaded(timestamp : Long) {
        state = InterstitialState.LOADED
        loadedAt = timestamp
        loadAttempts = 0
    }

    override fun toString(): String {
        return "RequestInfoX3m(" +
                "interstitial=$interstitial, " +
                "priority=$priority, " +
                "state=$state, " +
                "loadAttempts=$loadAttempts, " +
                "loading=$loadStartMillis, " +
                "success=$loadedAt" +
                ")"
    }

    companion object {
        /**
         * Returns true when the sizes differ or any pair at the same index differs in adUnit or
         * priority. Order matters: [A/1, B/2] against [B/2, A/1] returns true. Nickname and load
         * state are ignored.
         */
        fun hasChanged(oldValues: List<RequestInfo2>, newValues: List<RequestInfo2>): Boolean {

            fun RequestInfo2.hasChangedSince(other: RequestInfo2): Boolean {
                return this.adUnit != other.adUnit || this.priority != other.priority
            }

            // Two empty lists count as changed.
            if (oldValues.isEmpty() && newValues.isEmpty()) return true
            if (oldValues.size != newValues.size) return true

            for (i in oldValues.indices) {
                val oldRequestInfo = oldValues[i]
                val newRequestInfo = newValues[i]

                if (newRequestInfo.hasChangedSince(oldRequestInfo))
                    return true
            }
            return false
        }
    }
}
