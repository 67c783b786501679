/*
 * Converts a list of Wi-Fi scan results into a JSON array with one object per result, in list
 * order, so an empty list gives an empty array. Each object holds the scan fields, a wall-clock
 * timestamp, carrier fields parsed from the result's text form, and multi-link and
 * information-element data. Fields that an older API level cannot supply are still written, as
 * JSON null or an empty array, so every object has the same keys. Nullable values are written as
 * JSONObject.NULL rather than left out.
 */
@file:JvmName("WifiScanJsonMapper")

package com.pelmelix.m2sdk.utils

import android.net.wifi.ScanResult
import android.os.Build
import android.os.SystemClock
import android.util.Base64

import org.json.JSONArray
import org.json.JSONObject

fun List<ScanResult>.toJsonArray(): JSONArray {
    // Milliseconds since the epoch at boot: current wall-clock time minus milliseconds since boot,
    // so adding it to a boot-relative millisecond value gives epoch milliseconds.
    val bootTimeOffsetMicros =
        System.currentTimeMillis() - SystemClock.elapsedRealtime()

    return this@toJsonArray
        .fold(JSONArray()) { acc, r ->
            acc.apply {
                put(JSONObject().apply {

                    // ScanResult.timestamp counts microseconds since boot, and dividing by 1000
                    // gives milliseconds, so 12,000,000 µs becomes 12,000 ms before the boot
                    // offset turns it into an epoch time.
                    val event = (r.timestamp / 1000) + bootTimeOffsetMicros

                    // Any exception while reading the SSID yields null, which is written as JSON
                    // null.
                    val ssidValue =
                        try {
                            val ssid = r.SSID
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                // On API 33 and up, the WifiSsid text is read with one pair of
                                // surrounding quotes stripped, so it can be compared with the
                                // legacy SSID.
                                val sdkSanitize =
                                    r.wifiSsid?.toString()?.removeSurrounding("\"")

                                if (sdkSanitize != null) {
                                    // One event is pushed whenever the WifiSsid text is available,
                                    // and a second one when it differs from SSID.
                                    FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_upnp", "scan_result_ssid_check")
                                    if (ssid != sdkSanitize) {
                                        FirebaseAnalyticsEvents.getInstance()?.pushEvent("tag_upnp", "scan_result_ssid_not_matched")
                                    }
                                }

                                // The legacy SSID wins, and the stripped WifiSsid text is used
                                // only when SSID is null.
                                ssid ?: sdkSanitize
                            } else {
                                ssid
                            }
                        } catch (e: Exception) {
                            null
                        }

                    put("ssid", ssidValue ?: JSONObject.NULL)

                    put("bssid", r.BSSID ?: JSONObject.NULL)
                    put("timestamp", event)
                    put("rssi", r.level)
                    put("frequency", r.frequency)
                    put("capabilities", r.capabilities ?: JSONObject.NULL)

                    // Carrier AP fields are parsed from the result's toString text: each capture
                    // runs up to the next comma, is trimmed, and becomes null when blank or
                    // absent.
                    val rStr = r.toString()
                    val apRegex = Regex("Carrier AP:\\s*([^,]+)")
                    val eapTypeRegex = Regex("Carrier AP EAP Type:\\s*([^,]+)")

                    val apValue = apRegex.find(rStr)
                        ?.groupValues
                        ?.get(1)
                        ?.trim()
                        ?.ifEmpty { null }

                    val eapTypeValue = eapTypeRegex.find(rStr)
                        ?.groupValues
                        ?.get(1)
                        ?.trim()
                        ?.ifEmpty { null }

                    put("carrier_ap", apValue ?: JSONObject.NULL)
                    put("carrier_ap_eap_type", eapTypeValue ?: JSONObject.NULL)

                    put("is_passport_network", r.isPasspointNetwork)

                    // Multi-link fields need API 33, and below it they are written as null and an
                    // empty link array.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        put("ap_mlo_link_id", r.apMloLinkId)
                        put("ap_mld_mac_address", r.apMldMacAddress ?: JSONObject.NULL)

                        val mloLinksJson = r.affiliatedMloLinks.fold(JSONArray()) { acc, link ->
                            acc.apply {
                                put(JSONObject().apply {
                                    put("ap_mac_address", link.apMacAddress ?: JSONObject.NULL)
                                    put("band", link.band)
                                    put("channel", link.channel)
                                    put("link_id", link.linkId)

                                    // Per-link RSSI and link speeds need API 34, and below it the
                                    // keys are still written as null.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                        put("rssi", link.rssi)
                                        put("rx_link_speed_mbps", link.rxLinkSpeedMbps)
                                        put("tx_link_speed_mbps", link.txLinkSpeedMbps)
                                    } else {
                                        put("rssi", JSONObject.NULL)
                                        put("rx_link_speed_mbps", JSONObject.NULL)
                                        put("tx_link_speed_mbps", JSONObject.NULL)
                                    }

                                    put("sta_mac_address", link.staMacAddress ?: JSONObject.NULL)
                                    put("state", link.state)
                                })
                            }
                        }
                        put("affiliated_mlo_links", mloLinksJson)
                    } else {
                        put("ap_mlo_link_id", JSONObject.NULL)
                        put("ap_mld_mac_address", JSONObject.NULL)
                        put("affiliated_mlo_links", JSONArray())
                    }

                    // Information elements need API 30, and below it the key holds null, not an
                    // empty array.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val infoElementsArray = r.informationElements.fold(JSONArray()) { acc, ie ->
                            acc.apply {
                                // Elements without payload bytes are skipped.
                                if (ie.bytes.remaining() > 0) {
                                    put(JSONObject().apply {
                                        put("id", ie.id)
                                        put("id_ext", ie.idExt)

                                        val buffer = ie.bytes
                                        val byteArray = ByteArray(buffer.remaining())
                                        buffer.get(byteArray)
                                        // Reading the bytes advances the buffer's position, and
                                        // rewinding moves it back to the start so the payload can
                                        // be read again.
                                        buffer.rewind()

                                        // NO_WRAP keeps the Base64 text on a single line with no
                                        // line breaks.
                                        put("bytes", Base64.encodeToString(byteArray, Base64.NO_WRAP))
                                    })
                                }
                            }
                        }
                        put("information_elements", infoElementsArray)
                    } else {
                        put("information_elements", JSONObject.NULL)
                    }
                })
            }
        }
}
