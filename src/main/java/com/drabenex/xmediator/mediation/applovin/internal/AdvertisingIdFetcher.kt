package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the Google advertising id on [Dispatchers.IO].
 * Returns an empty string when the id is null.
 */
internal class AdvertisingIdFetcher(private val context: Context) {
    /**
     * getAdvertisingIdInfo blocks and must stay off the main thread. Exceptions it throws are not
     * caught here.
     */
    suspend fun fetch(): String = withContext(Dispatchers.IO) {
        AdvertisingIdClient.getAdvertisingIdInfo(context).id.orEmpty()
    }
}
