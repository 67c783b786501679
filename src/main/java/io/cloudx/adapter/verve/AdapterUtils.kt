package io.cloudx.adapter.verve

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import net.pubnative.lite.sdk.HyBid

/** The Verve (HyBid) adapter's helpers: its server extras, the SDK's version, errors and native assets. */
internal object AdapterUtils {

    fun getAppToken(serverExtras: Bundle): String? = serverExtras.getString("app_token")

    fun sdkVersion(): String = HyBid.getSdkVersion()

    /** A HyBid failure as the SDK's error: a network without an ad is a no fill. */
    fun toAdapterError(error: Throwable): CloudXError {
        val message = error.message.orEmpty()
        val code = if (message.contains("no fill", ignoreCase = true)) CloudXErrorCode.ADAPTER_NO_FILL else CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        return code.toCloudXError("[Verve] $message", error)
    }

    fun toDrawable(bitmap: Bitmap?, resources: Resources): Drawable? = bitmap?.let { BitmapDrawable(resources, it) }

    fun toUri(url: String?): Uri? = url?.takeIf { it.isNotBlank() }?.let(Uri::parse)
}

internal fun Throwable.toCloudXAdapterError(): CloudXError = AdapterUtils.toAdapterError(this)
