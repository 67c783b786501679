package com.ixdatra

import android.content.SharedPreferences
import com.ixdatra.consent.ConsentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal object ConsentPreferenceListener : BaseSharedPreferenceListener() {

    // Watched keys for consent changes
    private val watchedKeys = listOf(
        "SFBXTCF_ExtraVendorConsents",
        "key_state",
    )

    private val debouncer by lazy {
        // A burst of changes within the delay results in a single invalidation on the main
        // dispatcher.
        Debouncer(scope = CoroutineScope(Dispatchers.Main), delayMs = 500)
    }

    /**
     * When specific preferences change, the cached consent data is reset and the in-memory
     * consent instance is invalidated.
     *
     * The invalidation is debounced, so frequent preference changes do not invalidate the
     * in-memory consent instance excessively.
     */
    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String?) {
        // Other keys are ignored so unrelated writes keep the cache; for watched keys the cache is
        // cleared at once, before the debounced invalidation.
        if (key !in watchedKeys) return

        // Reset cache
        ConsentHelper.reset()

        // Debounce to reduce consecutive calls
        debouncer.submit {
            ConsentManager.invalidate(context)
        }
    }
}
