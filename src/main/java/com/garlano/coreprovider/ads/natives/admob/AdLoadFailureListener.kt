/*
 * Turns an AdMob load failure into an empty completion of the waiting RxJava Maybe, so subscribers
 * see no value rather than an error.
 */
package com.garlano.coreprovider.ads.natives.admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import io.reactivex.MaybeEmitter
import timber.log.Timber

class AdLoadFailureListener(
    private val emitter: MaybeEmitter<*>
) : AdListener() {

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        Timber.d("onAdFailedToLoad native: ${loadAdError.code}")
        // Skips signalling when the subscriber has already disposed.
        if (!emitter.isDisposed) {
            emitter.onComplete()
        }
    }

}
