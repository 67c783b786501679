package io.cloudx.adapter.googlewaterfall

import android.os.Bundle
import androidx.annotation.Keep
import io.cloudx.adapter.googlecommon.toJson
import io.cloudx.adapter.googlecommon.toPlacementFormat
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import org.json.JSONArray
import org.json.JSONException

/**
 * Extras provider for the Google Waterfall rail. For the requested
 * [PlacementFormat] it emits a JSON payload describing every cached fill
 * held by the preloader registry and the prefetch worker.
 *
 * When no fills are cached, or the ad format is unsupported, an empty
 * Bundle is emitted rather than an error.
 */
@Keep
internal object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider() {

    @Throws(JSONException::class)
    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        // Bundle key under which the JSON-encoded fills array is carried.
        val fillsKey = "fills"

        // The listener is answered on every path, so an unmappable format still gets a reply, with
        // an empty Bundle.
        val placementFormat = toPlacementFormat(params.adFormat)
        if (placementFormat == null) {
            params.logger.d(
                "provideExtras: unsupported adFormat=${params.adFormat.name}; emitting empty extras"
            )
            params.listener.onExtrasProvided(Bundle.EMPTY)
            return
        }

        // Merge the fills from the preloader registry and the prefetch worker.
        val nativeFills = PreloaderHolder.get()?.snapshotFills(placementFormat).orEmpty()
        // Either holder may be null; orEmpty treats a missing source as zero fills. Preloader
        // fills come first, so 2 preloader fills plus 1 worker fill give a three-element array.
        val hybridFills = WorkerHolder.get()?.snapshotFills(placementFormat).orEmpty()
        val allFills = nativeFills + hybridFills

        if (allFills.isEmpty()) {
            params.logger.d(
                "provideExtras: no cached fills for format=$placementFormat; emitting empty extras"
            )
            // An empty cache is not an error: emit an empty Bundle.
            params.listener.onExtrasProvided(Bundle.EMPTY)
            return
        }

        val jsonArray = JSONArray()
        allFills.forEach { jsonArray.put(it.toJson()) }
        val payload = jsonArray.toString()

        params.logger.d(
            "provideExtras: format=$placementFormat fills=${allFills.size} payload=$payload"
        )

        val bundle = Bundle().apply {
            // Only the "fills" key is set, holding a JSON array string with one element per cached
            // fill.
            putString(fillsKey, payload)
        }
        params.listener.onExtrasProvided(bundle)
    }
}
