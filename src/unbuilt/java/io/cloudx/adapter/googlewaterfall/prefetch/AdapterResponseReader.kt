/*
 * Converts a GMA ResponseInfo into a fill record. The winning source names come from the loaded
 * adapter response, and the mediation group and creative id come from the response extras.
 */
package io.cloudx.adapter.googlewaterfall.prefetch

import com.google.android.gms.ads.ResponseInfo

import io.cloudx.adapter.googlecommon.LoadedAdResponse

/**
 * Translates GMS `ResponseInfo` into the adapter-local [ExtractedFill] POJO. Reads the winner from
 * `loadedAdapterResponseInfo` (`getLoadedAdapterResponseInfo()`).
 *
 * Every field is nullable; missing or blank values become null.
 */
internal object AdapterResponseReader {

    fun extract(info: ResponseInfo?): ExtractedFill {
        // A null response gives a record with every field null instead of failing.
        if (info == null) return ExtractedFill(null, null, null, null, null)
        val loadedAdapterResponseInfo = info.loadedAdapterResponseInfo
        // Each value goes through takeIf isNotBlank, so an empty or whitespace-only string becomes
        // null. A missing extras bundle or missing loaded adapter info also gives null.
        return ExtractedFill(
            winnerSourceName = loadedAdapterResponseInfo?.adSourceName?.takeIf { it.isNotBlank() },
            winnerInstanceName = loadedAdapterResponseInfo?.adSourceInstanceName?.takeIf { it.isNotBlank() },
            mediationGroupName = info.responseExtras
                ?.getString("mediation_group_name")?.takeIf { it.isNotBlank() },
            creativeId = info.responseExtras
                ?.getString("creative_id")?.takeIf { it.isNotBlank() },
            // ResponseInfo.getResponseId()
            responseId = info.responseId?.takeIf { it.isNotBlank() },
        )
    }

    /**
     * extract never sets adUnitId, so it keeps its null default.
     */
    data class ExtractedFill(
        override val winnerSourceName: String?,
        override val winnerInstanceName: String?,
        override val mediationGroupName: String?,
        override val creativeId: String?,
        override val responseId: String?,
        override val adUnitId: String? = null,
    ) : LoadedAdResponse
}
