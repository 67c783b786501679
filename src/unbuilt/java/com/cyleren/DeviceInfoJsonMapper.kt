/*
 * Converts a DeviceInfoInput into a flat JSONObject with upper-case keys. The application and SDK
 * metadata strings are first parsed into a nested JSON object, and any string that fails to parse
 * is skipped; that object is then stored as a single serialized string. Required values are always
 * written, while nullable values are added only when non-null, so the set of keys varies from
 * device to device. Permission flags pass through the injected Boolean-to-Int converter and
 * feature switches become 1 or 0, so the payload holds numbers rather than booleans.
 */
package com.cyleren

import org.json.JSONException
import org.json.JSONObject

internal class DeviceInfoJsonMapper(
    private val permissionUploadMapper: Converter2<Boolean, Int>
) : Converter2<DeviceInfoInput, JSONObject> {

    @Suppress("CyclomaticComplexMethod", "LongMethod")
    override fun map(input: DeviceInfoInput): JSONObject {
        val metadataJson = JSONObject()
        // Stays false unless at least one metadata string parses, so METADATA is never written
        // holding an empty object.
        var hasMetadata = false
        // Null, empty or whitespace-only strings are skipped here and never reach the JSON parser.
        if (!input.applicationMetadata.isNullOrBlank()) {
            try {
                // The flag is set only after this put succeeds; if the JSONObject constructor
                // throws, hasMetadata keeps its earlier value.
                metadataJson.put("application", JSONObject(input.applicationMetadata))
                hasMetadata = true
            } catch (_: JSONException) {
                // Ignore invalid metadata
            }
        }
        if (!input.sdkMetadata.isNullOrBlank()) {
            try {
                metadataJson.put("sdk", JSONObject(input.sdkMetadata))
                hasMetadata = true
            } catch (_: JSONException) {
                // Ignore invalid metadata
            }
        }

        // Optional values are only written when they are present
        return JSONObject().apply {
            put("MODEL", input.model)
            put("MANUFACTURER", input.manufacturer)
            put("TOS_APP_VERSION_CODE", input.tosAppVersionCode)
            put("PHONE_TYPE", input.phoneType)
            put("TOS_TIME", input.tosTime)
            // Each ?.let writes its key only when the value is non-null, so missing fields are
            // left out instead of being sent as JSON null.
            input.appLastPutInForegroundTime?.let { put("APP_LAST_PUT_IN_FOREGROUND_TIME", it) }
            input.appLastPutInBackgroundTime?.let { put("APP_LAST_PUT_IN_BACKGROUND_TIME", it) }
            input.sdkLastInitialisationTime?.let { put("SDK_LAST_INITIALISATION_TIME", it) }
            put("CLIENT_CODE", input.clientCode)
            put("DEVICE_ID_TIME", input.deviceIdTime)
            put("PACKAGE_NAME", input.packageName)
            // The same collection feeds two keys: its toString() text here and its element count
            // under INSTALLED_SDKS.
            put("INSTALLED_SDK_PACKAGES", input.installedSdkPackages.toString())
            put("INSTALLED_SDKS", input.installedSdkPackages.size)
            put("ANDROID_TARGET_SDK", input.androidTargetSdk)
            input.manufacturerCode?.let { put("MANUFACTURER_CODE", it) }
            input.tosNetworkId?.let { put("TOS_NETWORK_ID", it) }
            input.tosNetworkIdSim?.let { put("TOS_NETWORK_ID_SIM", it) }
            input.typeAllocationCode?.let { put("TYPE_ALLOCATION_CODE", it) }
            // Each permission Boolean becomes an Int through the injected converter, which alone
            // decides the numeric codes.
            put("PM_READ_PHONE_STATE", permissionUploadMapper.map(input.readPhoneState))
            put("PM_READ_BASIC_PHONE_STATE", permissionUploadMapper.map(input.readBasicPhoneState))
            put("PM_ACCESS_FINE_LOCATION", permissionUploadMapper.map(input.accessFineLocation))
            put("PM_ACCESS_COARSE_LOCATION", permissionUploadMapper.map(input.accessCoarseLocation))
            put("PM_ACCESS_BACKGROUND_LOCATION", permissionUploadMapper.map(input.accessBackgroundLocation))
            put("PM_ACCESS_WIFI_STATE", permissionUploadMapper.map(input.accessWifiState))
            put("PM_ACCESS_NETWORK_STATE", permissionUploadMapper.map(input.accessNetworkState))
            put("PM_RECEIVE_BOOT_COMPLETED", permissionUploadMapper.map(input.receiveBootCompleted))
            put(
                "PM_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                permissionUploadMapper.map(input.requestIgnoreBatteryOptimizations)
            )
            // Feature switches are written as integers, with true as 1 and false as 0.
            put("IS_CORE_ENABLED", if (input.isCoreEnabled) 1 else 0)
            put("IS_SPEED_CELL_ENABLED", if (input.isSpeedCellEnabled) 1 else 0)
            put("IS_SPEED_WIFI_ENABLED", if (input.isSpeedWifiEnabled) 1 else 0)
            put("TOS_GOOGLE_PLAY_SERVICES_VERSION", input.tosGooglePlayServicesVersion)
            input.tosSbNetworkId?.let { put("TOS_SB_NETWORK_ID", it) }
            input.tosNetworkName?.let { put("TOS_NETWORK_NAME", it) }
            input.tosNetworkNameSim?.let { put("TOS_NETWORK_NAME_SIM", it) }
            input.tosLatitude?.let { put("TOS_LATITUDE", it) }
            input.tosLongitude?.let { put("TOS_LONGITUDE", it) }
            put("PHONE_COUNT", input.phoneCount)
            // SDK_GENERATION here and SDK_PROCESS below are constants and are written the same way
            // on every call, whatever the input.
            put("SDK_GENERATION", 4)
            input.socManufacturer?.let { put("SOC_MANUFACTURER", it) }
            input.socModel?.let { put("SOC_MODEL", it) }
            input.sku?.let { put("SKU", it) }
            input.odmSku?.let { put("ODM_SKU", it) }
            input.tags?.let { put("TAGS", it) }
            input.deviceRamTotalBytes?.let { put("DEVICE_RAM_TOTAL_BYTES", it) }
            input.deviceStorageTotalBytes?.let { put("DEVICE_STORAGE_TOTAL_BYTES", it) }
            input.deviceLanguage?.let { put("DEVICE_LANGUAGE", it) }
            input.deviceCountryCode?.let { put("DEVICE_COUNTRY_CODE", it) }
            input.deviceUserAgent?.let { put("DEVICE_USER_AGENT", it) }
            input.screenWidthLandscape?.let { put("SCREEN_WIDTH_LANDSCAPE", it) }
            input.screenHeightLandscape?.let { put("SCREEN_HEIGHT_LANDSCAPE", it) }
            input.hardware?.let { put("HARDWARE", it) }
            put("SDK_PROCESS", 0)
            input.registrationKey?.let { put("REGISTRATION_KEY", it) }
            // Metadata is sent as serialized text, not as a nested object. For example,
            // application "{\"a\":1}" with sdk "oops" gives METADATA the text
            // {"application":{"a":1}}, because the sdk part fails to parse.
            if (hasMetadata) {
                put("METADATA", metadataJson.toString())
            }
            // Written with putString rather than put, as TIMEZONE_ID is below.
            putString("SDK_PACKAGE_NAME", "com.cyleren.sdk")
            input.timezoneOffsetMs?.let { put("TIMEZONE_OFFSET_MS", it) }
            putString("TIMEZONE_ID", input.timezoneId)
        }
    }
}
