/*
 * Rewrites a stream URL so that any query parameter whose whole value is the ${TRITON_LSID}
 * placeholder carries "app:" plus a per-install UUID, while every other parameter is copied
 * through unchanged in its original order. The UUID is created on first use and stored in
 * preferences, so later calls reuse it.
 */
package com.garlano.ituner.media.service2.dependencies.radiobroadcasters

import android.content.Context
import android.net.Uri
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.garlano.itunerlib.R
import java.util.Locale
import java.util.UUID

class CrpPeruModifier(private val context: Context) : StreamModifier {

    /**
     * Returns the stored ID. On the first call it generates a random UUID, uppercases it with
     * Locale.US so the text does not depend on the device locale, and saves it for reuse.
     */
    private fun getTritonUuid(): String {
        val tritonLsidPref = R.string.pref_key_other_crp_triton_lsid
        var uuid = PrefsHelper.getString(context, tritonLsidPref, null)
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().uppercase(Locale.US)
            PrefsHelper.setStringSetting(context, tritonLsidPref, uuid)
        }
        return uuid
    }

    override fun modifyStream(streamToPlay: String): String {        // Iterate through query params replacing when 'TRITON_LSID' is detected.
        return with (Uri.parse(streamToPlay)) {
            this
                .buildUpon()
                .clearQuery()
                .apply {
                    for (paramName in queryParameterNames) {
                        var paramValue = getQueryParameter(paramName)
                        paramValue?.let {
                            // Only an exact match is substituted, so a value such as
                            // "x${TRITON_LSID}" is copied unchanged.
                            if (it == "\${TRITON_LSID}") {
                                paramValue = it.replace("\${TRITON_LSID}", "app:" + getTritonUuid())
                            }
                        }
                        appendQueryParameter(paramName, paramValue)
                    }
                }
                .build()
                .toString()
        }
    }
}
