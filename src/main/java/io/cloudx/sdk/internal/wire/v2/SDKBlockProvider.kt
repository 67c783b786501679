package io.cloudx.sdk.internal.wire.v2

import android.os.Build
import org.json.JSONObject

/** The `sdk` block of each event: which SDK, on which app and system. */
internal class SDKBlockProvider(private val bundle: String, private val sdkVersion: String) {

    data class SdkBlock(val bundle: String, val sdkVersion: String, val os: String, val osVersion: String) {
        fun toJson(): JSONObject = JSONObject()
            .put("bundle", bundle).put("sdkVersion", sdkVersion).put("os", os).put("osVersion", osVersion)
    }

    fun create(): SdkBlock = SdkBlock(bundle, sdkVersion, "android", Build.VERSION.RELEASE ?: "")
}
