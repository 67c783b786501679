/*
 * Reports this adapter's minimum SDK, API, adapter and network versions to the SDK, together with
 * the ad formats it supports. The extras getter builds a new Bundle on every read. It holds the
 * names of six formats under the supportedAdFormats key: banner, MREC, interstitial, rewarded,
 * native and app open, the same formats the initializer sets up.
 */
package io.cloudx.adapter.googlewaterfall

import android.os.Bundle
import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdapterAdFormat
import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
object MetadataProvider : CloudXAdapterMetadataProvider() {

    override val minimumSdkVersion: String = "4.5.0"

    override val minimumSdkVersionCode: Int = 4005000

    override val adapterApiVersion: Int = 1

    override val adapterVersion: String = "25.2.0.4"

    override val networkSdkVersion: String = "25.2.0"

    override val extras: Bundle
        get() = Bundle().apply {
            putStringArrayList(
                "supportedAdFormats",
                CloudXAdapterAdFormat.names(
                    CloudXAdapterAdFormat.BANNER,
                    CloudXAdapterAdFormat.MREC,
                    CloudXAdapterAdFormat.INTERSTITIAL,
                    CloudXAdapterAdFormat.REWARDED,
                    CloudXAdapterAdFormat.NATIVE,
                    CloudXAdapterAdFormat.APP_OPEN,
                ),
            )
        }
}
