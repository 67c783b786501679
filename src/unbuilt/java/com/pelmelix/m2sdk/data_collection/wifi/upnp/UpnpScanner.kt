/*
 * Turns UPnP notify text into device records. handleNotify pulls out the LOCATION header and, for
 * each location not seen before, downloads the description XML. The XML is decoded through
 * LowerCaseXmlReader into a Root, and its device is converted to JSON and wrapped with the
 * location, server and usn headers. Results are cached per location, and serializeDevices flattens
 * a map of such results into a JSON array string. At every stage, failures are logged, reported as
 * analytics events and returned as null instead of being thrown.
 */
package com.pelmelix.m2sdk.data_collection.wifi.upnp

import android.content.Context
import com.pelmelix.m2sdk.business.models.Root
import com.pelmelix.m2sdk.coroutines.CoroutineScopes
import com.pelmelix.m2sdk.data_collection.wifi.WifiCollectionManager
import com.pelmelix.m2sdk.external.SDKState
import com.pelmelix.m2sdk.logger.M2SDKLogger
import com.pelmelix.m2sdk.utils.AnalyticsEventsProvider
import com.pelmelix.m2sdk.utils.FirebaseAnalyticsEvents
import com.pelmelix.m2sdk.utils.HttpFetcher
import com.pelmelix.m2sdk.utils.LowerCaseXmlReader
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.c1
import kotlinx.coroutines.u2
import nl.adaptivity.xmlutil.ExperimentalXmlUtilApi
import nl.adaptivity.xmlutil.serialization.XML
import nl.adaptivity.xmlutil.u
import org.json.JSONArray
import org.json.JSONObject
import java.io.StringReader

class UpnpScanner(
    context: Context,
    val wifiCollectionManager: WifiCollectionManager
) {
    private var scanning = false
    var multicastLockHeld = false

    /**
     * Reset to null whenever scanning is switched off through setScanning.
     */
    var activeNotify: String? = null
    /**
     * Keyed by LOCATION URL. A null value records a failed fetch or parse, and because containsKey
     * still sees that key, the location is not fetched again.
     */
    private val devicesByLocation = HashMap<String, JSONObject?>()
    val searchTargets = listOf("ssdp:all")

    /**
     * May be null; every push below uses a safe call, so without a provider no events are sent.
     */
    private val analytics: FirebaseAnalyticsEvents? = AnalyticsEventsProvider.getInstance()

    /**
     * Named scopeUPnP and joined to the shared CoroutineScopes exception handler.
     */
    private val scope = CoroutineScope(
        c1.b()
            .plus(u2.b(null))
            .plus(CoroutineName("scopeUPnP"))
            .plus(CoroutineScopes.exceptionHandler)
    )

    @OptIn(ExperimentalXmlUtilApi::class)
    private val xmlFormat = XML(
        configure = UpnpXmlConfigBlock,
    )

    /**
     * Only clears the flag and logs.
     */
    fun stopMulticastLock() {
        multicastLockHeld = false
        M2SDKLogger.getLogger("WIFI").v("UPNP", "stop Multicast lock released")
    }

    fun setScanning(value: Boolean) {
        scanning = value
        if (!value) activeNotify = null
    }

    // Callback for when a new LOCATION is notified
    fun handleNotify(text: String) {
        val location = "(?i)LOCATION:\\s*(.*)".toRegex()
            .find(text)?.groupValues?.get(1)
        // The whole notify text is passed on as headerStr, so its server and usn lines end up in
        // the device record.
        if (location != null && !devicesByLocation.containsKey(location)) {
            SDKState.getInstance().setCompleteWifiUpnp("\nLOCATION=$location")
            // Fetch and parse the device description if we have a location and we haven't gotten one yet
            val device = downloadDeviceJson(text, location)
            M2SDKLogger.getLogger("WIFI").v("UPNP", "parseLocationUrl LOCATION: $location")
            M2SDKLogger.getLogger("WIFI").v("UPNP", "parseLocationUrl notify: $text")
            M2SDKLogger.getLogger("WIFI").v("UPNP", "parseLocationUrl Device: $device")
            // Stored even when null, which marks the location as done.
            devicesByLocation[location] = device
        }
    }

    /**
     * Serialize discovered devices to JSON
     */
    fun serializeDevices(devices: HashMap<String, JSONObject?>): String? {
        // Each map value is appended and the keys are dropped; an empty map gives length 0 and
        // takes the null return.
        val jsonArray = JSONArray()
        devices.forEach { (_, v) ->
            jsonArray.put(v)
        }

        if (jsonArray.length() == 0) {
            analytics?.pushEvent("tag_upnp", "upnp_scan_no_devices_to_saved")
            return null
        }

        return jsonArray.toString()
    }

    /**
     * Any exception from the fetch or the build is caught here and becomes null.
     */
    private fun downloadDeviceJson(headerStr: String, deviceXmlUrl: String): JSONObject? {
        return try {
            val xmlBuilder = HttpFetcher.fetchBody(deviceXmlUrl)
            M2SDKLogger.getLogger("WIFI")
                .v("UPNP", "downloadDeviceDescription xmlBuilder=$xmlBuilder")
            buildDeviceJson(headerStr, xmlBuilder)
        } catch (e: Exception) {
            analytics?.pushEvent("tag_upnp", "upnp_scan_network_error_opening_xml")
            M2SDKLogger.getLogger("WIFI")
                .e("UPNP", "downloadDeviceDescription Failed to fetch device description: ${e.message}")
            null
        }
    }

    /**
     * Both failure paths, a null parse and an exception while combining, report the same analytics
     * event.
     */
    private fun buildDeviceJson(headerStr: String, deviceStr: String): JSONObject? {
        val deviceJson = parseDeviceXml(deviceStr)
        if (deviceJson == null) {
            analytics?.pushEvent("tag_upnp", "upnp_scan_error_building_json")
            M2SDKLogger.getLogger("WIFI").v(
                "UPNP",
                "buildDeviceJsonFromXml jsonObject is null $headerStr\n$deviceStr\nXML parse null"
            )
            return null
        }

        return try {
            val deviceJson = combineHeadersAndDevice(headerStr, deviceJson)
            M2SDKLogger.getLogger("WIFI")
                .i("UPNP", "buildDeviceJsonFromXml Device combineHeadersAndDeviceJson deviceJson: $deviceJson")
            deviceJson
        } catch (e: Exception) {
            analytics?.pushEvent("tag_upnp", "upnp_scan_error_building_json")
            M2SDKLogger.getLogger("WIFI").e("UPNP", "buildDeviceJsonFromXml Failed to parse device XML: ${e.message}")
            return null
        }
    }

    fun parseDeviceXml(deviceStr: String): JSONObject? {
        M2SDKLogger.getLogger("WIFI").d("UPNP_HANDLER", "Custom buildDeviceJsonFromXml")

        // Parse the XML and generate a JSON object from it
        return try {
            val xmlParser = u.a().b(StringReader(deviceStr))
            val lowerCaseXmlParser = LowerCaseXmlReader(xmlParser)
            // The decoding rules come from xmlFormat, which is configured by UpnpXmlConfigBlock.
            val deviceXml = xmlFormat.decodeFromReader<Root>(lowerCaseXmlParser)
            // Only the device part of Root is kept.
            val device = deviceXml.device.toJson()
            M2SDKLogger.getLogger("WIFI").d(
                "UPNP_HANDLER",
                "buildDeviceJsonFromXml device=$device"
            )
            device
        } catch (e: Exception) {
            analytics?.pushEvent("tag_upnp", "upnp_scan_error_parsing_xml")
            M2SDKLogger.getLogger("WIFI")
                .e("UPNP_HANDLER", "buildDeviceJsonFromXml Failed to parse device XML: ${e.message}")
            null
        }
    }

    companion object {
        fun combineHeadersAndDevice(headerStr: String, device: JSONObject): JSONObject {
            val headerJson = JSONObject()
            // Pre-filled with JSON null so the result always has location, server, usn and device
            // keys, even when a header is absent.
            headerJson.put("location", JSONObject.NULL)
            headerJson.put("server", JSONObject.NULL)
            headerJson.put("usn", JSONObject.NULL)

            headerStr.lines()
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .forEach { line ->
                    val parts = line.split(":", limit = 2)
                    if (parts.size == 2) {
                        val key = parts[0].trim()
                        val value = parts[1].trim()

                        // Matching on the lowercased key accepts any casing, other headers are
                        // ignored, and a repeated header keeps its last value.
                        when (key.lowercase()) {
                            "location" -> headerJson.put("location", value)
                            "server" -> headerJson.put("server", value)
                            "usn" -> headerJson.put("usn", value)
                        }
                    }
                }

            headerJson.put("device", device)
            return headerJson
        }
    }
}
