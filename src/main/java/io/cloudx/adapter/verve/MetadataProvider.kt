/*
 * Reports adapter version information to CloudX. The network SDK version is read from AdapterUtils
 * on each access; the other values are fixed.
 */
package io.cloudx.adapter.verve

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
object MetadataProvider : CloudXAdapterMetadataProvider() {
    override val adapterApiVersion: Int = 1

    override val adapterVersion: String = "3.8.1.0"

    override val networkSdkVersion: String
        get() = AdapterUtils.sdkVersion()

    override val minimumSdkVersion: String = "4.1.0"

    override val minimumSdkVersionCode: Int = 4001000
}
