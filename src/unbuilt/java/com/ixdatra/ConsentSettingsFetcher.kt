/*
 * Fetches consent settings for the app's asset key and a language, which defaults to the device
 * locale's language code.
 */
package com.ixdatra

import android.content.Context
import com.ixdatra.consent.models.ConsentSettings
import java.util.Locale

internal object ConsentSettingsFetcher {

    suspend fun fetchSettings(
        context: Context,
        locale: String = Locale.getDefault().language
    ): ConsentSettings {
        val assetKey = Settings.requireAssetKey(context)
        val api = ApiHolder.api
        val response = api.getSettings(assetKey, locale)
        // Throws IllegalArgumentException when the reply has no result.
        return requireNotNull(response.result)
    }
}
