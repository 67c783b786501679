/*
 * Reads Ixnedor settings from server extras and turns Ixnedor failure text into CloudX errors.
 * resolveAdError and resolveViewError each produce a message string. resolveStringError then picks
 * an error code by keyword and keeps the text, prefixed with "[Ixnedor]", as the error message.
 */
package io.cloudx.adapter.ixnedor

import android.os.Bundle
import android.view.View

import com.ixnedor.sdk.ads.banner.BannerBase
import com.ixnedor.sdk.adsbase.Ad

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

fun Bundle.getIxnedorAppId(): String? = getString("appID")
/**
 * Returns null only when neither key holds a value.
 */
fun Bundle.getIxnedorPlacementId(): String? = getString("zone_id") ?: getString("placement_id")

/**
 * A view that is not a BannerBase yields a null message, and so the unknown internal error.
 */
internal fun resolveViewError(view: View): CloudXError =
  resolveStringError((view as? BannerBase)?.errorMessage)

internal fun resolveAdError(ad: Ad?): CloudXError =
  resolveStringError(buildAdErrorMessage(ad))

internal fun resolveStringError(message: String?): CloudXError {
  if (message == null) {
    return CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
      "[Ixnedor] Unknown error",
    )
  }

  val lowercasedMessage = message.lowercase()
  // Checks run in order and the first match wins. "no fill, status 500" gives ADAPTER_NO_FILL even
  // though it also contains ", status 5".
  val errorCode = when {
    lowercasedMessage.contains("204") ||
      lowercasedMessage.contains("empty response") ||
      lowercasedMessage.contains("no fill") ||
      lowercasedMessage.contains("no content") -> CloudXErrorCode.ADAPTER_NO_FILL

    lowercasedMessage.contains(", status 5") ||
      lowercasedMessage.contains("server error") -> CloudXErrorCode.ADAPTER_SERVER_ERROR

    lowercasedMessage.contains("not ready") -> CloudXErrorCode.ADAPTER_AD_NOT_READY
    lowercasedMessage.contains("expired") -> CloudXErrorCode.ADAPTER_AD_EXPIRED
    lowercasedMessage.contains("no internet") ||
      lowercasedMessage.contains("network") -> CloudXErrorCode.ADAPTER_NO_CONNECTION

    else -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
  }

  return errorCode.toCloudXError(
    "[Ixnedor] $message"
  )
}

/**
 * A null ad gives null, the only path from resolveAdError to "Unknown error". For example, a
 * message "timeout" becomes "timeout, state=…, type=…, ready=false, tiedToAdm=false", so keyword
 * matching also scans the state and type text.
 */
private fun buildAdErrorMessage(ad: Ad?): String? {
  ad ?: return null

  val details = mutableListOf<String>()
  // Blank SDK messages are dropped, leaving only the state fields.
  ad.errorMessage?.takeIf { it.isNotBlank() }?.let(details::add)
  details += "state=${ad.state}"
  details += "type=${ad.type}"
  details += "ready=${ad.isReady}"
  details += "tiedToAdm=${ad.isTiedToAdm}"
  ad.notDisplayedReason?.let { details += "notDisplayedReason=$it" }
  return details.joinToString(", ")
}
