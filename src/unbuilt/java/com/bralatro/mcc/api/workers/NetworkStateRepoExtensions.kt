package com.bralatro.mcc.api.workers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.bralatro.datacollectorlib.NetworkStateRepository
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.datacollectorlib.model.BatteryInfo
import com.bralatro.datacollectorlib.model.CellInfo
import com.bralatro.datacollectorlib.model.LocationInfo
import com.bralatro.datacollectorlib.model.NetworkInfo2
import com.bralatro.datacollectorlib.model.OperatorInfo
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.types.DataCollection
import com.bralatro.mcc.api.types.PermissionsList
import java.util.Locale
import org.json.JSONObject

/**
 * Populates data collection object with cell info
 */
fun CellInfo.populateDataCollection(
        dataCollection: DataCollection
): DataCollection {
    technology?.let { dataCollection.putString("cell_location_type", it) }
    signalStrength?.let { dataCollection.putInt("signal_strength", it) }
    mcc?.let { dataCollection.putInt("cell_location_gsm_mcc", it) }
    mnc?.let { dataCollection.putInt("cell_location_gsm_mnc", it) }
    arfcn?.let { dataCollection.putInt("cell_location_gsm_arfcn", it) }
    // The cid is widened to Long so it is stored with putLong.
    cid?.let { dataCollection.putLong("cell_location_gsm_cid", it.toLong()) }
    timingAdvance?.let { dataCollection.putInt("signal_timing_advance", it) }
    lac?.let { dataCollection.putInt("cell_location_gsm_lac", it) }
    cqi?.let { dataCollection.putInt("signal_lte_cqi", it) }
    rsrq?.let { dataCollection.putInt("signal_lte_rsrq", it) }
    rssnr?.let { dataCollection.putInt("signal_lte_rssnr", it) }
    bandwidth?.let { dataCollection.putInt("cell_identity_bandwidth", it) }
    pci?.let { dataCollection.putInt("cell_location_gsm_pci", it) }
    tac?.let { dataCollection.putInt("cell_location_gsm_tac", it) }
    ecno?.let { dataCollection.putInt("signal_gsm_ecno", it) }
    psc?.let { dataCollection.putInt("cell_location_gsm_psc", it) }
    rnc?.let { dataCollection.putInt("cell_location_gsm_rnc", it) }
    bitErrorRate?.let { dataCollection.putInt("signal_gsm_bit_error_rate", it) }
    bsic?.let { dataCollection.putInt("cell_location_gsm_bsic", it) }
    return dataCollection
}

/**
 * Populates data collection object with battery info
 */
fun BatteryInfo.populateDataCollection(
        dataCollection: DataCollection
): DataCollection {
    level?.let { dataCollection.putInt("battery_level", it) }
    screenOn?.let { dataCollection.putBoolean("screen_on", it) }
    // If either value is null, no battery_status key is written, even when the other is known.
    if (status != null && plugged != null) {
        // This local shadows the status property, so the when below reads this.status. Any status
        // other than charging or full, such as not charging or unknown, is reported as
        // "discharging".
        var status: String = "discharging"

        when (this.status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> {
                status = when (plugged) {
                    BatteryManager.BATTERY_PLUGGED_AC -> "charging_ac"
                    // Wireless charging is reported under the same "_usb" value as USB. Any other
                    // plugged value, including 0, falls to the plain "charging" or "full".
                    BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_PLUGGED_WIRELESS -> "charging_usb"
                    else -> "charging"
                }
            }
            BatteryManager.BATTERY_STATUS_FULL -> {
                status = when (plugged) {
                    BatteryManager.BATTERY_PLUGGED_AC -> "full_ac"
                    BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_PLUGGED_WIRELESS -> "full_usb"
                    else -> "full"
                }
            }
        }

        dataCollection.putString("battery_status", status)
    }

    return dataCollection
}

/**
 * Populates data collection object with location info
 */
fun LocationInfo.populateDataCollection(
        dataCollection: DataCollection
): DataCollection {
    gpsHardwareEnabled?.let {
        dataCollection.putBoolean(
                "gps_hardware_enabled",
                it
        )
    }
    networkLocationEnabled?.let {
        dataCollection.putBoolean(
                "network_location_enabled",
                it
        )
    }
    // The provider picks the key prefix. A provider other than gps, network or fused writes only
    // the two enabled flags above. A location whose provider is "gps" writes the same keys as the
    // GPS location collected later.
    if (provider != null) {
        // GPS location
        if (provider == "gps") {
            latitude?.let { dataCollection.putDouble("gps_location_lat", it) }
            longitude
                    ?.let { dataCollection.putDouble("gps_location_lon", it) }
            // Converting with toInt truncates toward zero, so 12.9 becomes 12 and -3.7 becomes -3.
            altitude?.let { dataCollection.putInt("gps_location_alt", it.toInt()) }
            bearing?.let { dataCollection.putInt("gps_location_bearing", it.toInt()) }
            speed?.let { dataCollection.putInt("gps_location_speed", it.toInt()) }
            accuracy?.let { dataCollection.putInt("gps_location_accuracy", it.toInt()) }
            verticalAccuracy?.let {
                dataCollection.putInt(
                        "gps_location_vertical_accuracy",
                        it.toInt()
                )
            }
            fixTime?.let {
                dataCollection.putLong(
                        "gps_location_fix_time",
                        it
                )
            }
            // Network location
        } else if (provider == "network") {
            latitude
                    ?.let { dataCollection.putDouble("network_location_lat", it) }
            longitude
                    ?.let { dataCollection.putDouble("network_location_lon", it) }
            accuracy
                    ?.let { dataCollection.putInt("network_location_accuracy", it.toInt()) }
            fixTime?.let {
                dataCollection.putLong(
                        "network_location_fix_time",
                        it
                )
            }
            // Fused location
        } else if (provider == "fused") {
            latitude?.let { dataCollection.putDouble("fused_location_lat", it) }
            longitude
                    ?.let { dataCollection.putDouble("fused_location_lon", it) }
            altitude?.let { dataCollection.putInt("fused_location_alt", it.toInt()) }
            bearing
                    ?.let { dataCollection.putInt("fused_location_bearing", it.toInt()) }
            speed?.let { dataCollection.putInt("fused_location_speed", it.toInt()) }
            accuracy
                    ?.let { dataCollection.putInt("fused_location_accuracy", it.toInt()) }
            verticalAccuracy?.let {
                dataCollection.putInt(
                        "fused_location_vertical_accuracy",
                        it.toInt()
                )
            }
            fixTime?.let {
                dataCollection.putLong(
                        "fused_location_fix_time",
                        it
                )
            }
        }
    }

    return dataCollection
}

/**
 * Populates data collection object with network info
 */
fun NetworkInfo2.populateDataCollection(
        dataCollection: DataCollection,
        isDataSimCollected: Boolean
): DataCollection {
    // Service state
    serviceState?.let { dataCollection.putString("service_state", it) }
    // Duplex mode
    duplexMode?.let { dataCollection.putString("duplex_mode", it) }
    // Call state
    callState?.let { dataCollection.putString("call_state", it) }
    // Roaming
    roaming?.let {
        dataCollection.putBoolean("is_roaming", it)
        // The same roaming value is written under both keys.
        dataCollection.putBoolean("service_is_roaming", it)
    }
    // VPN enabled
    vpnEnabled?.let { dataCollection.putBoolean("is_vpn_enabled", it) }
    // Wi-Fi calling active
    wifiCallingActive?.let { dataCollection.putBoolean("is_wifi_calling_active", it) }
    // Primary and secondary DNS servers (data sim or Wi-Fi connected)
    if (isDataSimCollected || wifiConnected == true) {
        // DNS servers are sent only for the data SIM or when Wi-Fi is connected.
        primaryDns?.let { dataCollection.putString("primary_dns", it) }
        secondaryDns?.let { dataCollection.putString("secondary_dns", it) }
    }
    // Cellular related network info for data sim
    if (isDataSimCollected) {
        // Network type
        networkType?.let { dataCollection.putString("network_type", it) }
        // APN
        apn?.let { dataCollection.putString("mobile_data_apn", it) }
        // Mobile data enabled
        if (mobileDataConnected == true) {
            // A connected state takes precedence over the enabled flag. When enabled is null and
            // data is not connected, the state is "disconnected".
            dataCollection.putString("mobile_data_state", "connected")
        } else if (mobileDataEnabled == false) {
            dataCollection.putString("mobile_data_state", "disabled")
        } else {
            dataCollection.putString("mobile_data_state", "disconnected")
        }
        // NR state (5G)
        nrState?.let { dataCollection.putString("nr_state", it) }
        // Mobile data speeds
        mobileDataUpBandwidthKbps
                ?.let { dataCollection.putInt("mobile_data_up_bw_kbps", it) }
        mobileDataDownBandwidthKbps
                ?.let { dataCollection.putInt("mobile_data_down_bw_kbps", it) }
    }
    // Wi-Fi state
    if (wifiEnabled == null) {
        // A null enabled flag means the Wi-Fi state could not be read. In that case the connected
        // flag is not consulted.
        dataCollection.putString("wifi_state", "unavailable")
    } else {
        if (wifiEnabled == true) {
            if (wifiConnected == true) {
                dataCollection.putString("wifi_state", "connected")
            } else {
                dataCollection.putString("wifi_state", "disconnected")
            }
        } else {
            dataCollection.putString("wifi_state", "disabled")
        }
    }
    // Wi-Fi hotspot scans
    wifiScans?.let { dataCollection.putObject("wifi_hotspots", it) }
    // Wi-Fi data
    if (wifiConnected == true) {
        wifiScans?.apply {
            forEach {
                val wifiScanInfo = it
                // Each scan marked connected writes the same four keys.
                if (wifiScanInfo.connected) {
                    wifiScanInfo.upBandwidthKbps
                            ?.let { dataCollection.putInt("wifi_up_bw_kbps", it) }
                    wifiScanInfo.downBandwidthKbps
                            ?.let { dataCollection.putInt("wifi_down_bw_kbps", it) }
                    wifiScanInfo.txMbps?.let { dataCollection.putInt("wifi_tx_mbps", it) }
                    wifiScanInfo.rxMbps?.let { dataCollection.putInt("wifi_rx_mbps", it) }
                }
            }
        }
    }
    // Carrier aggregation
    usingCarrierAggregation?.let { dataCollection.putBoolean("is_using_carrier_aggregation", it) }
    return dataCollection
}

/**
 * Populates data collection object with network operator info
 */
fun OperatorInfo.populateDataCollection(
        dataCollection: DataCollection
): DataCollection {
    operatorName?.let { dataCollection.putString("network_operator_name", it) }
    return dataCollection
}

/**
 * Populates data collection with neighbouring cell info
 */
fun List<CellInfo>.populateDataCollection(
        dataCollection: DataCollection
): DataCollection {
    // An empty list writes no key, so "cell_neighbours" is either absent or non-empty.
    if (!isEmpty()) {
        dataCollection.putObject("cell_neighbours", this)
    }
    return dataCollection
}

/**
 * Returns permissions granted by user
 */
fun getGrantedPermissions(context: Context): PermissionsList {
    val permissionsList = PermissionsList()
    if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED) {
        // Only fine location is checked. Coarse location alone does not add "location".
        permissionsList.add("location")
    }
    if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED) {
        permissionsList.add("telephony")
    }
    // ACCESS_BACKGROUND_LOCATION exists only from Android 10 (API 29), so it is checked only
    // there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ) == PackageManager.PERMISSION_GRANTED) {
            permissionsList.add("background_location")
        }
    }
    return permissionsList
}

/**
 * Constructs a data collection object using data fields from various repository fields
 * Will return null if details for the sim we are collecting data for are not available
 */
internal fun getDataCollection(
        context: Context,
        networkStateRepository: NetworkStateRepository,
        getWifiList: Boolean,
        simIdentifier: SimIdentifier,
        isPassiveLocationUpdate: Boolean
): DataCollection? {
    // Check sim details exist for collecting data. Otherwise, return null.
    SimCard.getSimCard(context.applicationContext, simIdentifier)?.also { simCard ->
        var dataCollection: DataCollection
        // Reached only when a SimCard exists for simIdentifier. The return inside this lambda
        // exits getDataCollection, so 449 runs only when there is no SimCard.
        dataCollection = DataCollection()
        dataCollection.generateUid()
        // This MCC/MNC string is the key for all per-SIM settings read below.
        val simMccMnc = BralatroTools.getSimMccMnc(context, simIdentifier).toString()
        // Get permissions
        val permissionsList = getGrantedPermissions(context)
        if (!permissionsList.isEmpty()) {
            dataCollection.putObject("event_permissions", permissionsList)
        }
        // Build data
        dataCollection.putString("build_manufacturer", Build.MANUFACTURER)
        dataCollection.putString("build_model", Build.MODEL)
        dataCollection.putString("os_version", Build.VERSION.RELEASE)
        // App data
        dataCollection.putString("app_version", MccServiceSettings.getAptusVersion())
        dataCollection.putString("app_platform", "android")
        dataCollection.putInt("app_operator", MccServiceSettings.getAppOperator())
        // Locale
        val locale = Locale.getDefault()
        dataCollection.putString("device_language", locale.language)
        dataCollection.putString(
                "device_locale",
                locale.language + "_" + locale.country
        )
        // MSISDN
        MccServiceSettings.getMsisdn(context.applicationContext)?.let {
            // Blank MSISDNs are left out here, while the details string only skips null ones.
            if (it.isNotBlank()) {
                dataCollection.putString("msisdn", it)
            }
        }
        // IMSI (SIM-specific)
        MccServiceSettings.getImsi(context.applicationContext, simIdentifier)?.let {
            dataCollection.putString("subscriber_id", it)
        }
        // IMEI (SIM-specific)
        BralatroTools.getImei(context.applicationContext, simIdentifier)?.let {
            dataCollection.putString("imei", it)
            // The IMEI is written under both keys.
            dataCollection.putString("device_id", it)
        }
        // SIM serial number
        BralatroTools.getSimSerialNumber(context.applicationContext)?.let {
            dataCollection.putString("sim_serial_number", it)
        }
        // Sim MCC/MNC int
        val (simMcc, simMnc) = BralatroTools.getSimMccMncInt(context, simIdentifier)
        dataCollection.putInt("sim_mcc", simMcc)
        dataCollection.putInt("sim_mnc", simMnc)
        // Is dual sim
        dataCollection.putBoolean("is_dual_sim", simCard.isDualSim)
        dataCollection.putInt("collection_sim_slot", simCard.simSlot)
        dataCollection.putBoolean("is_voice_sim", simCard.isVoiceSim)
        dataCollection.putBoolean("is_data_sim", simCard.isDataSim)
        // Get settings for the sim
        MccServiceSettings.getProfileId(context.applicationContext, simMccMnc)?.let {
            dataCollection.putInt("profile_id", it)
        }
        // Now populate the data collection object with cell, battery, location and network info
        val cellInfo = networkStateRepository.getCellInfo()
        cellInfo?.also {
            dataCollection = it.populateDataCollection(dataCollection)
        }
        val collectCellNeighbours = MccServiceSettings.getCollectCellNeighbours(context.applicationContext, simMccMnc)
        // Neighbouring cells are fetched only when enabled for this SIM's MCC/MNC, and they are
        // capped at that SIM's maximum.
        if (collectCellNeighbours) {
            val maxNeighbours = MccServiceSettings.getMaxCellNeighbours(context.applicationContext, simMccMnc)
            networkStateRepository.getNeighbouringCells(maxNeighbours)?.also {
                dataCollection = it.populateDataCollection(dataCollection)
            }
        }
        val maxWifiHotspots = MccServiceSettings.getMaxWifiHotspots(context.applicationContext, simMccMnc)
        // A limit of 0 is passed through unchanged and is never raised to 1. Otherwise, a limit of
        // 20 becomes 1 when getWifiList is false.
        val hotspots = if (maxWifiHotspots == 0 || getWifiList) {
            maxWifiHotspots
        } else {
            1 // Only one hotspot when the Wi-Fi list isn't wanted
        }
        networkStateRepository.getNetworkInfo(hotspots).also {
            dataCollection = it.populateDataCollection(
                    dataCollection,
                    isDataSimCollected = simCard.isDataSim
            )
            // If the service state hasn't already been determined, a current cell means the device is in service
            if (!dataCollection.containsKey("service_state") && cellInfo != null) {
                dataCollection.putString("service_state", "in_service")
            }
        }
        networkStateRepository.getBatteryInfo().also {
            dataCollection = it.populateDataCollection(dataCollection)
        }
        // Location (latest value, otherwise the one held by the location provider)
        dataCollection.putBoolean("location_passive", isPassiveLocationUpdate)
        // The location provider's last location is used only when the repository holds no current
        // location.
        if (networkStateRepository.getLocation() != null) {
            networkStateRepository.getLocation()?.also {
                dataCollection = it.populateDataCollection(dataCollection)
            }
        } else {
            networkStateRepository.getLocationProvider().getLastLocation()?.also {
                dataCollection = it.populateDataCollection(dataCollection)
            }
        }
        // GPS location
        if (networkStateRepository.getGpsLocation() != null) {
            networkStateRepository.getGpsLocation()?.also {
                dataCollection = it.populateDataCollection(dataCollection)
            }
        } else {
            networkStateRepository.getGpsLocationProvider().getLastGpsLocation()?.also {
                dataCollection = it.populateDataCollection(dataCollection)
            }
        }
        // Fused location
        if (MccServiceSettings.shouldFusedLocationProviderBeUsed(
                        context,
                        networkStateRepository,
                        simMccMnc
                )) {
            if (networkStateRepository.getFusedLocation() != null) {
                networkStateRepository.getFusedLocation()?.also {
                    dataCollection =
                            it.populateDataCollection(dataCollection)
                }
            } else {
                networkStateRepository.getFusedLocationProvider().getLastFusedLocation()?.also {
                    dataCollection =
                            it.populateDataCollection(dataCollection)
                }
            }
        }
        // Operator info is added last, and its return value is the function's result.
        return networkStateRepository.getOperatorInfo().populateDataCollection(
                dataCollection
        )
    }
    return null
}

/**
 * Creates details string for sending data
 */
fun getDetailsForDataSending(context: Context, simMccMnc: String): String? {
    val details = JSONObject()
    // Installation ID
    MccServiceSettings.getUniqueInstallationId(context)?.also {
        details.put("installation_id", it)
    }
    // App type
    MccServiceSettings.getAppType()?.also {
        details.put("app_type", it)
    }
    // App operator
    details.put("operator_id", MccServiceSettings.getAppOperator())
    // MSISDN
    MccServiceSettings.getMsisdn(context)?.also {
        details.put("msisdn", it)
    }
    // Build data
    details.put("os_platform", "android")
    details.put("os_version", Build.VERSION.RELEASE)
    details.put("build_number", Build.DISPLAY)
    details.put("handset_manufacturer", Build.MANUFACTURER)
    details.put("handset_model", Build.MODEL)
    // App details (versions limited to 24 characters)
    details.put(
            "app_version",
            MccServiceSettings.getAptusVersion().take(24)
    )
    try {
        val packageInfo = with(BralatroTools) {
            context.packageManager.getPackageInfoCompat(context.packageName)
        }
        details.put(
                "hosting_app_version",
                packageInfo.versionName.take(24)
        )
    } catch (e: java.lang.Exception) {
        // A failed package lookup is logged and leaves hosting_app_version unset. The rest of the
        // details are still returned.
        BralatroTools.logException("getDetailsForDataSending", e)
    }
    // Sim details
    var simMcc = 0
    var simMnc = 0
    try {
        // A code such as "23410" splits into MCC 234 and MNC 10, and "310260" into 310 and 260.
        // toInt drops leading zeros, so "23401" gives MNC 1. A string shorter than three
        // characters or holding non-digits throws, and the exception is logged.
        simMcc = simMccMnc.substring(0, 3).toInt()
        simMnc = simMccMnc.substring(3).toInt()
    } catch (e: java.lang.Exception) {
        BralatroTools.logException("getDetailsForDataSending", e)
    }
    // A value left at 0 by a failed parse passes this check and is sent as 0. If only the MNC part
    // fails, the parsed MCC is kept.
    if (simMcc >= 0) {
        details.put("sim_mcc", simMcc)
    }
    if (simMnc >= 0) {
        details.put("sim_mnc", simMnc)
    }
    for (simCard in SimCard.getSimCards(context)) {
        // Each SIM whose MCC/MNC matches writes the same keys. JSONObject.put replaces an existing
        // value, so the last matching SIM wins.
        if (BralatroTools.getSimMccMnc(context, simCard.simIdentifier).toString() == simMccMnc) {
            BralatroTools.getSimCarrierName(context, simCard.simIdentifier)?.let {
                details.put(
                        "sim_carriername", it
                )
            }
            BralatroTools.getSimCountryIso(context, simCard.simIdentifier)?.let {
                details.put(
                        "sim_countryiso", it
                )
            }
            BralatroTools.getSimSlotCount(context, simCard.simIdentifier)
                    ?.let { details.put("sim_slot_count", it) }
        }
    }
    // JSONObject.toString() wraps the pairs in braces. Stripping them returns only the inner
    // key/value list, e.g. "installation_id":"x","operator_id":3, so the caller can splice it into
    // a larger object.
    return details.toString().removePrefix("{").removeSuffix("}")
        .ifEmpty { null }
}

fun getJsonServiceObject(context: Context, simIdentifier: SimIdentifier): JSONObject {
    val serviceData = JSONObject()

    try {
        val networkStateRepository = NetworkStateRepository.getInstance(context, simIdentifier)
        // Get cell info
        val cellInfo = networkStateRepository.getCellInfo()
        if (cellInfo != null) {
            // CID
            cellInfo.cid?.let { serviceData.put("cid", it.toLong()) }
            // LAC
            cellInfo.lac?.let { serviceData.put("lac", it) }
            // TAC
            cellInfo.tac?.let { serviceData.put("tac", it) }
            // MCC
            cellInfo.mcc?.let { serviceData.put("mcc", it) }
            // MNC
            cellInfo.mnc?.let { serviceData.put("mnc", it) }
            // Signal
            cellInfo.signalStrength?.let { serviceData.put("signal", it) }
            // Technology
            cellInfo.technology?.let { serviceData.put("technology", it) }
        }
        // Get network info
        val networkInfo = networkStateRepository.getNetworkInfo(0)
        // Service state
        networkInfo.serviceState?.let { serviceData.put("service_state", it) }
        // Call state
        networkInfo.callState?.let { serviceData.put("call_state", it) }
        // Mobile data
        networkInfo.mobileDataConnected?.let {
            // Only connected or disconnected are reported here. There is no "disabled" value as in
            // the full data collection.
            serviceData.put(
                    "mobile_data_state",
                    if (it) {
                        "connected"
                    } else {
                        "disconnected"
                    }
            )
        }
    } catch (e: Exception) {
        // Errors are ignored; whatever was collected is returned
    }
    // If an exception occurs part-way, the fields gathered before it are still returned.
    return serviceData
}
