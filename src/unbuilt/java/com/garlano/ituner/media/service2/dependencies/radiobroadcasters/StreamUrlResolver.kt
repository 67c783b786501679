/*
 * Rewrites stream URLs before playback. Only when the app's package name is one of two fixed
 * values and the URL host contains a specific domain is the query rebuilt with a listener id and
 * consent values. Otherwise the input is returned unchanged. The listener id is a random UUID,
 * uppercased and saved in preferences on first use, so later URLs reuse the same value.
 */
package com.garlano.ituner.media.service2.dependencies.radiobroadcasters

import android.app.Application
import android.net.Uri
import com.garlano.iabtcf.utils.IabTcfConsentReader
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import java.util.Locale
import java.util.UUID

class StreamUrlResolver(
    private val application: Application,
) : StreamUrlProvider {

    /**
     * The package name is read from the application once, on first access.
     */
    private val packageNameLazy = lazy { application.packageName }
    private val cachedPackageName: String get() = packageNameLazy.value

    override fun resolveStreamUrl(streamToPlay: String): String {
        val packageName = cachedPackageName
        if (packageName == "com.example.stations.pe" || packageName == "com.example.stations.es") {
            val parsedUrl = Uri.parse(streamToPlay)
            if (parsedUrl.host?.contains("streamtheworld.com") == true) {
                return parsedUrl.appendGdprParams().toString()
            }
        }
        return streamToPlay
    }

    private fun getOrCreateUuid(): String {
        return PrefsHelper.getString(
            application,
            R.string.pref_key_listener_uuid,
            null,
        ) ?: run {
            val uuid = UUID.randomUUID().toString()
            // Locale.US keeps the uppercasing independent of the device locale.
            val uppercaseUuid = uuid.uppercase(Locale.US)
            PrefsHelper.putString(
                application,
                R.string.pref_key_listener_uuid,
                uppercaseUuid
            )
            uppercaseUuid
        }
    }

    // Rebuilds the query, filling in the listener id and the GDPR consent parameters
    private fun Uri.appendGdprParams(): Uri {
        // The query is cleared and every parameter is re-appended in its original order, so only
        // the names handled below change value.
        val urlBuilder = buildUpon().clearQuery()

        for (queryName in queryParameterNames) {
            // queryParameterNames lists each name once and getQueryParameter returns the first
            // value, so a repeated parameter keeps only its first value after the rebuild.
            val queryVal = getQueryParameter(queryName)
            val newVal = when (queryName) {
                "LSID",
                "lsid",
                    -> "app:" + getOrCreateUuid()

                "gdpr" -> when (IabTcfConsentReader.instance.getGdprApplies(application)) {
                    true -> "1"
                    false -> "0"
                    // Unknown applicability yields null, as does a blank consent string in the
                    // next case.
                    null -> null
                }

                "gdpr_consent" -> IabTcfConsentReader.instance.getTcString(application).takeIf { !it.isNullOrBlank() }

                else -> queryVal
            }

            urlBuilder.appendQueryParameter(
                queryName,
                newVal,
            )
        }

        return urlBuilder.build()
    }
}
