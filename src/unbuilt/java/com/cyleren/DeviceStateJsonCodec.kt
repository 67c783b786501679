/*
 * Converts a device snapshot between a flat JSONObject and a DeviceSnapshot model, in both
 * directions. parseSnapshot first reads the header through parseHeader. It then reads a set of
 * top-level scalar keys with strict getters, followed by many sections stored as JSON text inside
 * string values. Each section is parsed on its own, so a blank or malformed section becomes null
 * without failing the whole snapshot. serialize reverses this: it starts from encodeBase, adds the
 * scalars, and turns each non-null section back into a JSON string under the same upper-case key,
 * using either the section's toJsonString or an inline JSONObject.
 */
package com.cyleren

import org.json.JSONException
import org.json.JSONObject

/**
 * The class keeps no state of its own. The two overrides only cast their argument and hand it to
 * the companion's parser or to the inline writer, so the conversion rules live entirely in
 * parseSnapshot and serialize.
 */
class DeviceStateJsonCodec : JsonCodec() {
    companion object {
        /**
         * Every value comes from the same input object and none depends on another, so the order
         * of reads does not change the result. Errors come in two kinds. A missing or badly typed
         * top-level key read with input.getString, getInt or getLong throws JSONException out of
         * this method. An error inside a nested section is caught and only nulls that section. For
         * example, input holding every required scalar plus "WIFI_STATUS":"not json" yields a
         * snapshot whose wifi_status is null.
         */
        fun parseSnapshot(input: JSONObject): DeviceSnapshot {
            // The header supplies the six values that open the DeviceSnapshot: timestamp, uptime,
            // and the raw device id, name, build fingerprint and boot count. It is read first, so
            // an exception from it ends the parse before any body key is looked at.
            val header = parseHeader(input)
            // These org.json getters throw JSONException when the key is absent, and nothing here
            // catches it. If any of device_sdk_int, ANDROID_VRS, app_version, CLIENT_VRS_CODE,
            // DC_VRS_CODE, DB_VRS_CODE, REPORT_CONFIG_REVISION, REPORT_CONFIG_ID, CONFIG_HASH or
            // COHORT_ID is missing, the whole snapshot fails. Note that device_sdk_int is read as
            // a string.
            val deviceSdkInt = input.getString("device_sdk_int")
            // device_sdk_int_full goes through JsonHelpers rather than a strict getter. serialize
            // writes this key only when the model value is non-null, so a snapshot produced by
            // this codec may lack it.
            val deviceSdkIntFull = JsonHelpers.getInt(input, "device_sdk_int_full")
            val androidVrs = input.getString("ANDROID_VRS")
            val appVersion = input.getString("app_version")
            val clientVrsCode = input.getLong("CLIENT_VRS_CODE")
            // The value under DC_VRS_CODE lands in the model field dc_service_code. serialize
            // writes that field back under the same DC_VRS_CODE key.
            val dcVrsCode = input.getString("DC_VRS_CODE")
            val dbVrsCode = input.getInt("DB_VRS_CODE")
            val reportConfigRevision = input.getInt("REPORT_CONFIG_REVISION")
            val reportConfigId = input.getInt("REPORT_CONFIG_ID")
            val configHash = input.getString("CONFIG_HASH")
            val cohortId = input.getString("COHORT_ID")

            // Each section below follows one pattern. The top-level value is itself JSON text, so
            // it is fetched as a string and parsed a second time with its own JSONObject. Null,
            // empty or whitespace-only text gives null without any parsing; isBlank alone already
            // covers the empty case. Text that fails to parse, or a section whose strict getter
            // throws JSONException, also gives null, so one bad section never fails the snapshot.
            val serviceStateRaw = JsonHelpers.getString(input, "SERVICE_STATE")
            val serviceState = if (serviceStateRaw.isNullOrEmpty() || serviceStateRaw.isBlank()) {
                null
            } else {
                try {
                    // JSONObject(String) throws JSONException for text that is not a JSON object,
                    // such as "[1,2]" or "abc". That exception lands in the catch below rather
                    // than escaping parseSnapshot.
                    val serviceStateJson = JSONObject(serviceStateRaw)
                    // is_manual and is_roaming use the strict getBoolean. A SERVICE_STATE object
                    // lacking either one, such as {"state":1}, therefore throws, and serviceState
                    // becomes null even though the other fields could have been read. All other
                    // fields go through JsonHelpers.
                    ServiceStateInfo(
                        is_manual = serviceStateJson.getBoolean("is_manual"),
                        operator_alpha_long = JsonHelpers.getString(serviceStateJson, "operator_alpha_long"),
                        operator_numeric = JsonHelpers.getString(serviceStateJson, "operator_numeric"),
                        is_roaming = serviceStateJson.getBoolean("is_roaming"),
                        state = JsonHelpers.getInt(serviceStateJson, "state"),
                        is_using_carrier_aggregation = JsonHelpers.getBoolean(serviceStateJson, "is_using_carrier_aggregation"),
                        service_state_content = JsonHelpers.getString(serviceStateJson, "service_state_content"),
                        cell_bandwidths = JsonHelpers.getString(serviceStateJson, "cell_bandwidths"),
                        service_state_update_time = JsonHelpers.getLong(serviceStateJson, "service_state_update_time"),
                        network_registration_info = JsonHelpers.getString(serviceStateJson, "network_registration_info")
                    )
                } catch (e: JSONException) {
                    // Returning null drops the entire section. serialize writes SERVICE_STATE only
                    // when the section and its toJsonString result are non-null, so a section
                    // dropped here is also absent from any JSON rebuilt from this snapshot.
                    null
                }
            }

            val permissionStateRaw = JsonHelpers.getString(input, "PERMISSION_STATE")
            // Same blank test as SERVICE_STATE: null, "" and "   " all skip parsing and leave
            // permissionState null.
            val permissionState = if (permissionStateRaw.isNullOrEmpty() || permissionStateRaw.isBlank()) {
                null
            } else {
                try {
                    val permissionStateJson = JSONObject(permissionStateRaw)
                    // The nine permission flags are each read with PermissionState.parseFlag
                    // against the same parsed object. Any JSONException raised while building the
                    // object is caught below and nulls the whole PERMISSION_STATE section, not
                    // just one flag.
                    PermissionState(
                        has_read_phone_state = PermissionState.parseFlag(permissionStateJson, "has_read_phone_state"),
                        has_read_basic_phone_state = PermissionState.parseFlag(permissionStateJson, "has_read_basic_phone_state"),
                        has_fine_location = PermissionState.parseFlag(permissionStateJson, "has_fine_location"),
                        has_coarse_location = PermissionState.parseFlag(permissionStateJson, "has_coarse_location"),
                        has_access_background_location = PermissionState.parseFlag(permissionStateJson, "has_access_background_location"),
                        has_access_wifi_state = PermissionState.parseFlag(permissionStateJson, "has_access_wifi_state"),
                        has_access_network_state = PermissionState.parseFlag(permissionStateJson, "has_access_network_state"),
                        has_receive_boot_completed = PermissionState.parseFlag(permissionStateJson, "has_receive_boot_completed"),
                        has_request_ignore_battery_optimizations = PermissionState.parseFlag(permissionStateJson, "has_request_ignore_battery_optimizations")
                    )
                } catch (e: JSONException) {
                    e.toString()
                    null
                }
            }

            // LocationData.parse receives the raw string directly instead of a parsed object. For
            // LOCATION_DATA, the handling of blank and malformed text is therefore decided by that
            // parse method, not by the inline pattern used for the other sections.
            val locationData = LocationData.parse(JsonHelpers.getString(input, "LOCATION_DATA"))

            val locationSettingsRaw = JsonHelpers.getString(input, "LOCATION_SETTINGS")
            val locationSettings = if (locationSettingsRaw.isNullOrEmpty() || locationSettingsRaw.isBlank()) {
                null
            } else {
                try {
                    val locationSettingsJson = JSONObject(locationSettingsRaw)
                    // LOCATION_SETTINGS carries a single flag. serialize rebuilds it inline and
                    // omits location_enabled when that value is null, so a snapshot whose flag is
                    // null is written as "{}". That text is non-blank, so it is parsed back here
                    // into a LocationSettings rather than becoming null.
                    LocationSettings(
                        location_enabled = JsonHelpers.getBoolean(locationSettingsJson, "location_enabled")
                    )
                } catch (e: JSONException) {
                    null
                }
            }

            val subscriptionsRaw = JsonHelpers.getString(input, "SUBSCRIPTIONS")
            val subscriptions = if (subscriptionsRaw.isNullOrEmpty() || subscriptionsRaw.isBlank()) {
                null
            } else {
                try {
                    val subscriptionsJson = JSONObject(subscriptionsRaw)
                    // Several model fields differ from their JSON keys. cached_carrier_name reads
                    // carrier_name, cached_data_roaming reads data_roaming, cached_display_name
                    // reads display_name, and cached_subscription_id reads subscription_id.
                    // Matching is by the literal key string, so renaming a model field does not
                    // change what is read.
                    SubscriptionsInfo(
                        active_count = JsonHelpers.getInt(subscriptionsJson, "active_count"),
                        active_count_max = JsonHelpers.getInt(subscriptionsJson, "active_count_max"),
                        cached_carrier_name = JsonHelpers.getString(subscriptionsJson, "carrier_name"),
                        cached_data_roaming = JsonHelpers.getInt(subscriptionsJson, "data_roaming"),
                        cached_display_name = JsonHelpers.getString(subscriptionsJson, "display_name"),
                        cached_subscription_id = JsonHelpers.getInt(subscriptionsJson, "subscription_id"),
                        is_data_sim = JsonHelpers.getBoolean(subscriptionsJson, "is_data_sim"),
                        is_default_sim = JsonHelpers.getBoolean(subscriptionsJson, "is_default_sim"),
                        is_sms_sim = JsonHelpers.getBoolean(subscriptionsJson, "is_sms_sim"),
                        is_voice_sim = JsonHelpers.getBoolean(subscriptionsJson, "is_voice_sim"),
                        is_active_data_sim = JsonHelpers.getBoolean(subscriptionsJson, "is_active_data_sim"),
                        mccmnc_list = JsonHelpers.getString(subscriptionsJson, "mccmnc_list"),
                        network_id = JsonHelpers.getString(subscriptionsJson, "network_id"),
                        slot_index = JsonHelpers.getInt(subscriptionsJson, "slot_index"),
                        card_id = JsonHelpers.getInt(subscriptionsJson, "card_id"),
                        is_embedded = JsonHelpers.getBoolean(subscriptionsJson, "is_embedded"),
                        active_data_id = JsonHelpers.getInt(subscriptionsJson, "active_data_id"),
                        default_data_subscription_id = JsonHelpers.getInt(subscriptionsJson, "default_data_subscription_id"),
                        default_subscription_id = JsonHelpers.getInt(subscriptionsJson, "default_subscription_id"),
                        default_voice_subscription_id = JsonHelpers.getInt(subscriptionsJson, "default_voice_subscription_id"),
                        default_sms_subscription_id = JsonHelpers.getInt(subscriptionsJson, "default_sms_subscription_id")
                    )
                } catch (e: JSONException) {
                    null
                }
            }

            val telephonyDataRaw = JsonHelpers.getString(input, "TELEPHONY_DATA")
            val telephonyData = if (telephonyDataRaw.isNullOrEmpty() || telephonyDataRaw.isBlank()) {
                null
            } else {
                try {
                    val telephonyDataJson = JSONObject(telephonyDataRaw)
                    // call_state, data_activity, data_state and is_network_roaming use strict
                    // org.json getters. A TELEPHONY_DATA object missing any of these four
                    // therefore throws and yields a null section. cached_network_operator and
                    // cached_sim_operator read the network_operator and sim_operator keys.
                    TelephonyDataInfo(
                        call_state = telephonyDataJson.getInt("call_state"),
                        data_activity = telephonyDataJson.getInt("data_activity"),
                        data_state = telephonyDataJson.getInt("data_state"),
                        is_network_roaming = telephonyDataJson.getBoolean("is_network_roaming"),
                        cached_network_operator = JsonHelpers.getString(telephonyDataJson, "network_operator"),
                        cached_sim_operator = JsonHelpers.getString(telephonyDataJson, "sim_operator"),
                        network_operator_name = JsonHelpers.getString(telephonyDataJson, "network_operator_name"),
                        sim_operator_name = JsonHelpers.getString(telephonyDataJson, "sim_operator_name"),
                        network_type = JsonHelpers.getInt(telephonyDataJson, "network_type"),
                        voice_network_type = JsonHelpers.getInt(telephonyDataJson, "voice_network_type"),
                        active_modem_count = JsonHelpers.getInt(telephonyDataJson, "active_modem_count"),
                        supported_modem_count = JsonHelpers.getInt(telephonyDataJson, "supported_modem_count"),
                        is_data_capable = JsonHelpers.getBoolean(telephonyDataJson, "is_data_capable"),
                        is_data_connection_allowed = JsonHelpers.getBoolean(telephonyDataJson, "is_data_connection_allowed"),
                        data_disabled_reasons = JsonHelpers.getString(telephonyDataJson, "data_disabled_reasons"),
                        capability_slicing_supported = JsonHelpers.getBoolean(telephonyDataJson, "capability_slicing_supported"),
                        equivalent_home_plmns = JsonHelpers.getString(telephonyDataJson, "equivalent_home_plmns"),
                        is_active_network_metered = JsonHelpers.getBoolean(telephonyDataJson, "is_active_network_metered"),
                        restrict_background_status = JsonHelpers.getInt(telephonyDataJson, "restrict_background_status"),
                        sim_state = JsonHelpers.getInt(telephonyDataJson, "sim_state"),
                        sim_group_id_level1 = JsonHelpers.getString(telephonyDataJson, "sim_group_id_level1"),
                        access_point_name = JsonHelpers.getString(telephonyDataJson, "access_point_name"),
                        dns_servers = JsonHelpers.getString(telephonyDataJson, "dns_servers"),
                        premium_capability_available_for_purchase = JsonHelpers.getString(telephonyDataJson, "premium_capability_available_for_purchase"),
                        is_data_enabled = JsonHelpers.getBoolean(telephonyDataJson, "is_data_enabled"),
                        data_enabled_reason_active = JsonHelpers.getInt(telephonyDataJson, "subscription_id")
                    )
                } catch (e: JSONException) {
                    null
                }
            }

            // EXPERIMENTAL is kept as raw text and never parsed, so any content passes into the
            // model unchanged, including malformed JSON. serialize writes it back as the same
            // plain string whenever it is non-null.
            val experimental = JsonHelpers.getString(input, "EXPERIMENTAL")

            val systemStatusRaw = JsonHelpers.getString(input, "SYSTEM_STATUS")
            val systemStatus = if (systemStatusRaw.isNullOrEmpty() || systemStatusRaw.isBlank()) {
                null
            } else {
                try {
                    val systemStatusJson = JSONObject(systemStatusRaw)
                    // Unlike SERVICE_STATE and TELEPHONY_DATA, this block calls no strict org.json
                    // getter, so every field goes through JsonHelpers. The catch still turns text
                    // that is not a JSON object into a null SystemStatus.
                    SystemStatus(
                        foreground_app_process = JsonHelpers.getBoolean(systemStatusJson, "foreground_app_process"),
                        is_device_idle = JsonHelpers.getBoolean(systemStatusJson, "is_device_idle"),
                        is_device_light_idle = JsonHelpers.getBoolean(systemStatusJson, "is_device_light_idle"),
                        is_exempt_from_low_power_standby = JsonHelpers.getBoolean(systemStatusJson, "is_exempt_from_low_power_standby"),
                        is_allowed_in_low_power_standby_reason_tpsa = JsonHelpers.getBoolean(systemStatusJson, "is_allowed_in_low_power_standby_reason_tpsa"),
                        is_low_power_standby_enabled = JsonHelpers.getBoolean(systemStatusJson, "is_low_power_standby_enabled"),
                        is_power_save_mode = JsonHelpers.getBoolean(systemStatusJson, "is_power_save_mode"),
                        is_app_inactive = JsonHelpers.getBoolean(systemStatusJson, "is_app_inactive"),
                        app_standby_bucket = JsonHelpers.getInt(systemStatusJson, "app_standby_bucket"),
                        is_ignoring_battery_optimizations = JsonHelpers.getBoolean(systemStatusJson, "is_ignoring_battery_optimizations")
                    )
                } catch (e: JSONException) {
                    null
                }
            }

            val wifiStatusRaw = JsonHelpers.getString(input, "WIFI_STATUS")
            val wifiStatus = if (wifiStatusRaw.isNullOrEmpty() || wifiStatusRaw.isBlank()) {
                null
            } else {
                try {
                    val wifiStatusJson = JSONObject(wifiStatusRaw)
                    // All of the Wi-Fi fields come from one parsed object. scan_age, the two
                    // duration fields and wifi_last_bssid_timestamp use getLong, numeric values
                    // such as rssi, ip and the centre frequencies use getInt, and strings and
                    // flags use the matching readers. frequency and freq are separate keys filling
                    // separate fields.
                    WifiStatus(
                        bssid = JsonHelpers.getString(wifiStatusJson, "bssid"),
                        frequency = JsonHelpers.getInt(wifiStatusJson, "frequency"),
                        ssid = JsonHelpers.getString(wifiStatusJson, "ssid"),
                        is_hidden_ssid = JsonHelpers.getBoolean(wifiStatusJson, "is_hidden_ssid"),
                        link_psd = JsonHelpers.getInt(wifiStatusJson, "link_psd"),
                        rssi = JsonHelpers.getInt(wifiStatusJson, "rssi"),
                        ip = JsonHelpers.getInt(wifiStatusJson, "ip"),
                        supplicant_state = JsonHelpers.getString(wifiStatusJson, "supplicant_state"),
                        capabilities = JsonHelpers.getString(wifiStatusJson, "capabilities"),
                        center_fq_0 = JsonHelpers.getInt(wifiStatusJson, "center_fq_0"),
                        center_fq_1 = JsonHelpers.getInt(wifiStatusJson, "center_fq_1"),
                        channel_width = JsonHelpers.getInt(wifiStatusJson, "channel_width"),
                        freq = JsonHelpers.getInt(wifiStatusJson, "freq"),
                        is_80211mc_responder = JsonHelpers.getBoolean(wifiStatusJson, "is_80211mc_responder"),
                        is_passpoint = JsonHelpers.getBoolean(wifiStatusJson, "is_passpoint"),
                        level = JsonHelpers.getInt(wifiStatusJson, "level"),
                        operator_name = JsonHelpers.getString(wifiStatusJson, "operator_name"),
                        venue_name = JsonHelpers.getString(wifiStatusJson, "venue_name"),
                        scan_age = JsonHelpers.getLong(wifiStatusJson, "scan_age"),
                        wifi_on = JsonHelpers.getBoolean(wifiStatusJson, "wifi_on"),
                        wifi_standard = JsonHelpers.getInt(wifiStatusJson, "wifi_standard"),
                        subscription_id = JsonHelpers.getInt(wifiStatusJson, "subscription_id"),
                        wifi_tx_link_speed_mbps = JsonHelpers.getInt(wifiStatusJson, "wifi_tx_link_speed_mbps"),
                        wifi_rx_link_speed_mbps = JsonHelpers.getInt(wifiStatusJson, "wifi_rx_link_speed_mbps"),
                        wifi_provisioner_carrier_name = JsonHelpers.getString(wifiStatusJson, "wifi_provisioner_carrier_name"),
                        wifi_current_security_type = JsonHelpers.getInt(wifiStatusJson, "wifi_current_security_type"),
                        wifi_info_string = JsonHelpers.getString(wifiStatusJson, "wifi_info_string"),
                        wifi_obtaining_ip_address_duration = JsonHelpers.getLong(wifiStatusJson, "wifi_obtaining_ip_address_duration"),
                        wifi_authenticating_duration = JsonHelpers.getLong(wifiStatusJson, "wifi_authenticating_duration"),
                        wifi_last_bssid = JsonHelpers.getString(wifiStatusJson, "wifi_last_bssid"),
                        wifi_last_bssid_timestamp = JsonHelpers.getLong(wifiStatusJson, "wifi_last_bssid_timestamp"),
                        wifi_last_ssid = JsonHelpers.getString(wifiStatusJson, "wifi_last_ssid"),
                        wifi_is_aggressive_roaming_mode_supported = JsonHelpers.getBoolean(wifiStatusJson, "wifi_is_aggressive_roaming_mode_supported"),
                        wifi_is_d2d_supported_when_infra_sta_disabled = JsonHelpers.getBoolean(wifiStatusJson, "wifi_is_d2d_supported_when_infra_sta_disabled"),
                        wifi_is_wep_supported = JsonHelpers.getBoolean(wifiStatusJson, "wifi_is_wep_supported"),
                        wifi_is_wpa_personal_supported = JsonHelpers.getBoolean(wifiStatusJson, "wifi_is_wpa_personal_supported"),
                        wifi_passpoint_unique_id = JsonHelpers.getString(wifiStatusJson, "wifi_passpoint_unique_id"),
                        wifi_is_80211az_ntb_responder = JsonHelpers.getBoolean(wifiStatusJson, "wifi_is_80211az_ntb_responder"),
                        is_twt_responder = JsonHelpers.getBoolean(wifiStatusJson, "is_twt_responder")
                    )
                } catch (e: JSONException) {
                    null
                }
            }

            val dhcpStatusRaw = JsonHelpers.getString(input, "DHCP_STATUS")
            val dhcpStatus = if (dhcpStatusRaw.isNullOrEmpty() || dhcpStatusRaw.isBlank()) {
                null
            } else {
                try {
                    val dhcpStatusJson = JSONObject(dhcpStatusRaw)
                    // Every DHCP value is read as an Int. serialize writes these same seven keys
                    // inline under identical names (dns1, dns2, gateway, dhcp_ip, lease_dur,
                    // netmask, server_address), so this section round-trips key for key.
                    DhcpStatus(
                        dns1 = JsonHelpers.getInt(dhcpStatusJson, "dns1"),
                        dns2 = JsonHelpers.getInt(dhcpStatusJson, "dns2"),
                        gateway = JsonHelpers.getInt(dhcpStatusJson, "gateway"),
                        dhcp_ip = JsonHelpers.getInt(dhcpStatusJson, "dhcp_ip"),
                        lease_dur = JsonHelpers.getInt(dhcpStatusJson, "lease_dur"),
                        netmask = JsonHelpers.getInt(dhcpStatusJson, "netmask"),
                        server_address = JsonHelpers.getInt(dhcpStatusJson, "server_address")
                    )
                } catch (e: JSONException) {
                    null
                }
            }

            val networkCapabilityRaw = JsonHelpers.getString(input, "NETWORK_CAPABILITY")
            val networkCapability = if (networkCapabilityRaw.isNullOrEmpty() || networkCapabilityRaw.isBlank()) {
                null
            } else {
                try {
                    val networkCapabilityJson = JSONObject(networkCapabilityRaw)
                    // Every model field here carries a network_capability_ prefix that the JSON
                    // keys lack. For example, network_capability_is_validated reads is_validated,
                    // and network_capability_capabilities reads capabilities. The two bandwidth
                    // values are read as Int; every other value except the capabilities string is
                    // a Boolean.
                    NetworkCapability(
                        network_capability_is_captive_portal = JsonHelpers.getBoolean(networkCapabilityJson, "is_captive_portal"),
                        network_capability_is_cbs_reachable = JsonHelpers.getBoolean(networkCapabilityJson, "is_cbs_reachable"),
                        network_capability_is_dun_emergency_reachable = JsonHelpers.getBoolean(networkCapabilityJson, "is_dun_emergency_reachable"),
                        network_capability_is_eims_emergency_reachable = JsonHelpers.getBoolean(networkCapabilityJson, "is_eims_emergencyReachable"),
                        network_capability_is_running_foreground = JsonHelpers.getBoolean(networkCapabilityJson, "is_running_foreground"),
                        network_capability_is_fota_reachable = JsonHelpers.getBoolean(networkCapabilityJson, "is_fota_reachable"),
                        network_capability_is_ia_reachable = JsonHelpers.getBoolean(networkCapabilityJson, "is_ia_reachable"),
                        network_capability_is_ims_reachable = JsonHelpers.getBoolean(networkCapabilityJson, "is_ims_reachable"),
                        network_capability_is_internet_reachable = JsonHelpers.getBoolean(networkCapabilityJson, "is_internet_reachable"),
                        network_capability_is_mms_reachable = JsonHelpers.getBoolean(networkCapabilityJson, "is_mms_reachable"),
                        network_capability_is_not_congested = JsonHelpers.getBoolean(networkCapabilityJson, "is_not_congested"),
                        network_capability_is_not_metered = JsonHelpers.getBoolean(networkCapabilityJson, "is_not_metered"),
                        network_capability_is_not_restricted = JsonHelpers.getBoolean(networkCapabilityJson, "is_not_restricted"),
                        network_capability_is_not_roaming = JsonHelpers.getBoolean(networkCapabilityJson, "is_not_roaming"),
                        network_capability_is_not_suspended = JsonHelpers.getBoolean(networkCapabilityJson, "is_not_suspended"),
                        network_capability_is_not_vpn = JsonHelpers.getBoolean(networkCapabilityJson, "is_not_vpn"),
                        network_capability_is_rcs_reachable = JsonHelpers.getBoolean(networkCapabilityJson, "is_rcs_reachable"),
                        network_capability_is_supl_reachable = JsonHelpers.getBoolean(networkCapabilityJson, "is_supl_reachable"),
                        network_capability_is_trusted = JsonHelpers.getBoolean(networkCapabilityJson, "is_trusted"),
                        network_capability_is_validated = JsonHelpers.getBoolean(networkCapabilityJson, "is_validated"),
                        network_capability_is_wifi_p2p_reachable = JsonHelpers.getBoolean(networkCapabilityJson, "is_wifi_p2p_reachable"),
                        network_capability_is_xcap_reachable = JsonHelpers.getBoolean(networkCapabilityJson, "is_xcap_reachable"),
                        network_capability_is_transport_bluetooth = JsonHelpers.getBoolean(networkCapabilityJson, "is_transport_bluetooth"),
                        network_capability_is_transport_cellular = JsonHelpers.getBoolean(networkCapabilityJson, "is_transport_cellular"),
                        network_capability_is_transport_ethernet = JsonHelpers.getBoolean(networkCapabilityJson, "is_transport_ethernet"),
                        network_capability_is_transport_lowpan = JsonHelpers.getBoolean(networkCapabilityJson, "is_transport_lowpan"),
                        network_capability_is_transport_vpn = JsonHelpers.getBoolean(networkCapabilityJson, "is_transport_vpn"),
                        network_capability_is_transport_wifi = JsonHelpers.getBoolean(networkCapabilityJson, "is_transport_wifi"),
                        network_capability_is_transport_wifi_aware = JsonHelpers.getBoolean(networkCapabilityJson, "is_transport_wifi_aware"),
                        network_capability_upstream_bandwidth_kbps = JsonHelpers.getInt(networkCapabilityJson, "upstream_bandwidth_kbps"),
                        network_capability_downstream_bandwidth_kbps = JsonHelpers.getInt(networkCapabilityJson, "downstream_bandwidth_kbps"),
                        network_capability_is_network_enterprise = JsonHelpers.getBoolean(networkCapabilityJson, "is_network_enterprise"),
                        network_capability_is_connected_to_head_unit = JsonHelpers.getBoolean(networkCapabilityJson, "is_connected_to_head_unit"),
                        network_capability_capabilities = JsonHelpers.getString(networkCapabilityJson, "capabilities"),
                        network_capability_is_local_network = JsonHelpers.getBoolean(networkCapabilityJson, "is_local_network"),
                        network_capability_is_satellite = JsonHelpers.getBoolean(networkCapabilityJson, "is_satellite")
                    )
                } catch (e: JSONException) {
                    null
                }
            }

            val batteryStatusRaw = JsonHelpers.getString(input, "BATTERY_STATUS")
            val batteryStatus = if (batteryStatusRaw.isNullOrEmpty() || batteryStatusRaw.isBlank()) {
                null
            } else {
                try {
                    val batteryStatusJson = JSONObject(batteryStatusRaw)
                    // BatteryStatus mixes reader types. battery_current_average,
                    // battery_current_now, battery_charge_counter and battery_energy_counter use
                    // getLong. battery_charging_cycle_count and the current_battery_ numeric
                    // values use getInt, technology is a string, and present is a Boolean.
                    BatteryStatus(
                        current_battery_level = JsonHelpers.getInt(batteryStatusJson, "current_battery_level"),
                        current_battery_scale = JsonHelpers.getInt(batteryStatusJson, "current_battery_scale"),
                        current_battery_plugged = JsonHelpers.getInt(batteryStatusJson, "current_battery_plugged"),
                        current_battery_status = JsonHelpers.getInt(batteryStatusJson, "current_battery_status"),
                        current_battery_technology = JsonHelpers.getString(batteryStatusJson, "current_battery_technology"),
                        current_battery_temperature = JsonHelpers.getInt(batteryStatusJson, "current_battery_temperature"),
                        current_battery_health = JsonHelpers.getInt(batteryStatusJson, "current_battery_health"),
                        current_battery_voltage = JsonHelpers.getInt(batteryStatusJson, "current_battery_voltage"),
                        current_battery_present = JsonHelpers.getBoolean(batteryStatusJson, "current_battery_present"),
                        battery_current_average = JsonHelpers.getLong(batteryStatusJson, "battery_current_average"),
                        battery_current_now = JsonHelpers.getLong(batteryStatusJson, "battery_current_now"),
                        battery_charge_counter = JsonHelpers.getLong(batteryStatusJson, "battery_charge_counter"),
                        battery_energy_counter = JsonHelpers.getLong(batteryStatusJson, "battery_energy_counter"),
                        battery_charging_cycle_count = JsonHelpers.getInt(batteryStatusJson, "battery_charging_cycle_count")
                    )
                } catch (e: JSONException) {
                    null
                }
            }

            // Like LOCATION_DATA, these sections hand the raw string to each model's own parse, so
            // their blank and error handling lives in those methods. serialize writes each one
            // back through toJsonString under the same key it is read from here.
            val cellInfoGsm = CellInfoGsm.parse(JsonHelpers.getString(input, "CELL_INFO_GSM"))
            val cellInfoLte = CellInfoLte.parse(JsonHelpers.getString(input, "CELL_INFO_LTE"))
            val cellInfoCdma = CellInfoCdma.parse(JsonHelpers.getString(input, "CELL_INFO_CDMA"))
            val cellInfoWcdma = CellInfoWcdma.parse(JsonHelpers.getString(input, "CELL_INFO_WCDMA"))
            val simCarrier = SimCarrier.parse(JsonHelpers.getString(input, "SIM_CARRIER"))

            val screenStatusRaw = JsonHelpers.getString(input, "SCREEN_STATUS")
            val screenStatus = if (screenStatusRaw.isNullOrEmpty() || screenStatusRaw.isBlank()) {
                null
            } else {
                try {
                    val screenStatusJson = JSONObject(screenStatusRaw)
                    // serialize builds SCREEN_STATUS inline and writes each flag only when it is
                    // non-null. A snapshot with both flags null is therefore written as "{}",
                    // which is non-blank and is parsed back here into a ScreenStatus.
                    ScreenStatus(
                        is_screen_on = JsonHelpers.getBoolean(screenStatusJson, "is_screen_on"),
                        is_screen_locked = JsonHelpers.getBoolean(screenStatusJson, "is_screen_locked")
                    )
                } catch (e: JSONException) {
                    null
                }
            }

            // Six more sections are parsed by their own model classes. On output, ESIM_STATUS,
            // DEVICE_SETTINGS, SIGNAL_STRENGTH_FIELDS and DATA_USAGE are written through
            // toJsonString, and TELEPHONY_DISPLAY_INFO is built inline. DATA_USAGE fills the model
            // field data_usage_summary.
            val esimStatus = EsimStatus.parse(JsonHelpers.getString(input, "ESIM_STATUS"))
            val deviceSettings = DeviceSettings.parse(JsonHelpers.getString(input, "DEVICE_SETTINGS"))
            val signalStrengthFields = SignalStrengthFields.parse(JsonHelpers.getString(input, "SIGNAL_STRENGTH_FIELDS"))
            val dataUsage = DataUsage.parse(JsonHelpers.getString(input, "DATA_USAGE"))
            val telephonyDisplayInfo = TelephonyDisplayInfo.parse(JsonHelpers.getString(input, "TELEPHONY_DISPLAY_INFO"))
            val lastPublicIp = LastPublicIp.parse(JsonHelpers.getString(input, "LAST_PUBLIC_IP"))

            val physicalChannelConfigRaw = JsonHelpers.getString(input, "TELEPHONY_PHYSICAL_CHANNEL_CONFIG")
            val physicalChannelConfig = if (physicalChannelConfigRaw.isNullOrEmpty() || physicalChannelConfigRaw.isBlank()) {
                null
            } else {
                try {
                    val physicalChannelConfigJson = JSONObject(physicalChannelConfigRaw)
                    // The text field comes from physical_channel_config_string, and
                    // physical_channel_config_date is read from physical_channel_config_timestamp.
                    // serialize writes the same two keys, skipping either one when it is null.
                    PhysicalChannelConfig(
                        physical_channel_config = JsonHelpers.getString(physicalChannelConfigJson, "physical_channel_config_string"),
                        physical_channel_config_date = JsonHelpers.getLong(physicalChannelConfigJson, "physical_channel_config_timestamp")
                    )
                } catch (e: JSONException) {
                    null
                }
            }

            // ELAPSED_REAL_TIME goes through JsonHelpers, but AUDIO_MODE just below uses the
            // strict getInt. A snapshot without AUDIO_MODE therefore throws JSONException out of
            // parseSnapshot, even after every section above has parsed successfully.
            val elapsedRealTime = JsonHelpers.getLong(input, "ELAPSED_REAL_TIME")
            val audioMode = input.getInt("AUDIO_MODE")
            val deviceConnection = DeviceConnection.parse(JsonHelpers.getString(input, "DEVICE_CONNECTION"))
            val deviceInfo = DeviceInfo.parse(JsonHelpers.getString(input, "DEVICE_INFO"))

            val lightSensorRaw = JsonHelpers.getString(input, "LIGHT_SENSOR")
            // A null check plus isBlank accepts the same inputs as the other sections'
            // isNullOrEmpty-or-isBlank test, since an empty string is also blank.
            val lightSensor = if (lightSensorRaw == null || lightSensorRaw.isBlank()) {
                null
            } else {
                try {
                    val lightSensorJson = JSONObject(lightSensorRaw)
                    // The light level is read as a Float and its accuracy as an Int, both from the
                    // same nested object.
                    LightSensorResult(
                        light_acc = JsonHelpers.getInt(lightSensorJson, "light_acc"),
                        light = JsonHelpers.getFloat(lightSensorJson, "light")
                    )
                } catch (e: JSONException) {
                    null
                }
            }

            // These three values are top-level scalars rather than nested JSON. serialize writes
            // each one only when it is non-null.
            val isConnected = JsonHelpers.getBoolean(input, "IS_CONNECTED")
            val networkState = JsonHelpers.getInt(input, "NETWORK_STATE")
            val networkDetailedState = JsonHelpers.getInt(input, "NETWORK_DETAILED_STATE")

            // CELLS_INFO is read here as a raw string and never parsed. network_connection_type
            // uses optInt with a fallback, so a missing key becomes -1 instead of throwing.
            // DEVICE_INFO is read above; the values from every other step are gathered into one
            // DeviceSnapshot.
            return DeviceSnapshot(
                timestamp = header.timestamp,
                uptime = header.uptime,
                raw_device_id = header.deviceId,
                raw_device_name = header.deviceName,
                raw_build_fingerprint = header.buildFingerprint,
                raw_boot_count = header.bootCount,
                device_sdk_int = deviceSdkInt,
                device_sdk_int_full = deviceSdkIntFull,
                app_version = appVersion,
                client_vrs_code = clientVrsCode,
                dc_service_code = dcVrsCode,
                android_vrs = androidVrs,
                db_vrs_code = dbVrsCode,
                report_config_revision = reportConfigRevision,
                report_config_id = reportConfigId,
                config_hash = configHash,
                cohort_id = cohortId,
                service_state = serviceState,
                permission_state = permissionState,
                location_data = locationData,
                location_settings = locationSettings,
                subscriptions = subscriptions,
                telephony_data = telephonyData,
                device_settings = deviceSettings,
                cells_info = JsonHelpers.getString(input, "CELLS_INFO"),
                network_connection_type = input.optInt("NETWORK_CONNECTION_TYPE", -1),
                system_status = systemStatus,
                experimental = experimental,
                wifi_status = wifiStatus,
                dhcp_status = dhcpStatus,
                network_capability = networkCapability,
                battery_status = batteryStatus,
                cell_info_gsm = cellInfoGsm,
                cell_info_lte = cellInfoLte,
                cell_info_cdma = cellInfoCdma,
                cell_info_wcdma = cellInfoWcdma,
                sim_carrier = simCarrier,
                screen_on_status = screenStatus,
                esim_status = esimStatus,
                signal_strength_fields = signalStrengthFields,
                telephony_display_info = telephonyDisplayInfo,
                last_public_ip = lastPublicIp,
                data_usage_summary = dataUsage,
                physical_channel_config = physicalChannelConfig,
                elapsed_real_time = elapsedRealTime,
                audio_mode = audioMode,
                device_connection = deviceConnection,
                device_info = deviceInfo,
                light_sensor_result = lightSensor,
                is_connected = isConnected,
                network_state = networkState,
                network_detailed_state = networkDetailedState
            )
        }
    }

    /**
     * The cast throws ClassCastException for anything other than a JSONObject. A JSONException
     * from parseSnapshot's strict top-level reads propagates to the caller unchanged.
     */
    override fun deserialize(input: Any): Any {
        return parseSnapshot(input as JSONObject)
    }

    /**
     * The cast throws ClassCastException for anything other than a DeviceSnapshot. Every nested
     * section is written as a string that holds JSON, which is the form parseSnapshot expects
     * before its second parse. JSONObject.put replaces any earlier value under the same key, so
     * the last put of a key decides its value.
     */
    override fun serialize(models: Any): Any {
        val deviceSnapshot = models as DeviceSnapshot
        // Every key below is added to the object encodeBase returns, so its content and the body
        // keys end up in one flat JSONObject.
        val json = super.encodeBase(deviceSnapshot)

        json.put("app_version", deviceSnapshot.app_version)
        json.put("device_sdk_int", deviceSnapshot.device_sdk_int)
        val deviceSdkIntFullValue = deviceSnapshot.device_sdk_int_full
        // The null check keeps device_sdk_int_full out of the output entirely when the model has
        // no value for it.
        if (deviceSdkIntFullValue != null) {
            json.put("device_sdk_int_full", deviceSdkIntFullValue)
        }
        json.put("app_version", deviceSnapshot.app_version)
        json.put("CLIENT_VRS_CODE", deviceSnapshot.client_vrs_code)
        json.put("DC_VRS_CODE", deviceSnapshot.dc_service_code)
        json.put("ANDROID_VRS", deviceSnapshot.android_vrs)
        json.put("DB_VRS_CODE", deviceSnapshot.db_vrs_code)
        json.put("REPORT_CONFIG_REVISION", deviceSnapshot.report_config_revision)
        json.put("REPORT_CONFIG_ID", deviceSnapshot.report_config_id)
        json.put("CONFIG_HASH", deviceSnapshot.config_hash)
        json.put("COHORT_ID", deviceSnapshot.cohort_id)

        val serviceState = deviceSnapshot.service_state
        // The safe call yields null both when the section is absent and when toJsonString returns
        // null. In either case SERVICE_STATE is omitted rather than written as a JSON null.
        val serviceStateValue = serviceState?.toJsonString()
        if (serviceStateValue != null) {
            json.put("SERVICE_STATE", serviceStateValue)
        }
        val permissionState = deviceSnapshot.permission_state
        val permissionStateValue = permissionState?.toJsonString()
        if (permissionStateValue != null) {
            json.put("PERMISSION_STATE", permissionStateValue)
        }
        val locationData = deviceSnapshot.location_data
        val locationDataValue = locationData?.toJsonString()
        if (locationDataValue != null) {
            json.put("LOCATION_DATA", locationDataValue)
        }
        val locationSettings = deviceSnapshot.location_settings
        // LOCATION_SETTINGS is built inline rather than through toJsonString. toString turns the
        // nested object into text, matching the string that parseSnapshot reads and then parses
        // again.
        val locationSettingsValue = if (locationSettings != null) {
            JSONObject().apply {
                val locationEnabled = locationSettings.location_enabled
                if (locationEnabled != null) {
                    put("location_enabled", locationEnabled)
                }
            }.toString()
        } else {
            null
        }
        if (locationSettingsValue != null) {
            json.put("LOCATION_SETTINGS", locationSettingsValue)
        }
        val subscriptions = deviceSnapshot.subscriptions
        val subscriptionsValue = subscriptions?.toJsonString()
        if (subscriptionsValue != null) {
            json.put("SUBSCRIPTIONS", subscriptionsValue)
        }
        val telephonyData = deviceSnapshot.telephony_data
        val telephonyDataValue = telephonyData?.toJsonString()
        if (telephonyDataValue != null) {
            json.put("TELEPHONY_DATA", telephonyDataValue)
        }
        // CELLS_INFO and EXPERIMENTAL are plain strings in the model and are written as they are,
        // without another layer of JSON wrapping.
        val cellsInfo = deviceSnapshot.cells_info
        if (cellsInfo != null) {
            json.put("CELLS_INFO", cellsInfo)
        }
        // NETWORK_CONNECTION_TYPE is written unconditionally. A value that defaulted to -1 during
        // parsing is written back as -1.
        json.put("NETWORK_CONNECTION_TYPE", deviceSnapshot.network_connection_type)
        val systemStatus = deviceSnapshot.system_status
        val systemStatusValue = systemStatus?.toJsonString()
        if (systemStatusValue != null) {
            json.put("SYSTEM_STATUS", systemStatusValue)
        }
        val experimental = deviceSnapshot.experimental
        if (experimental != null) {
            json.put("EXPERIMENTAL", experimental)
        }
        val wifiStatus = deviceSnapshot.wifi_status
        val wifiStatusValue = wifiStatus?.toJsonString()
        if (wifiStatusValue != null) {
            json.put("WIFI_STATUS", wifiStatusValue)
        }
        val dhcpStatus = deviceSnapshot.dhcp_status
        // The DHCP object is built inline with the exact keys parseSnapshot reads. All seven are
        // written unconditionally, so a present section always carries every field.
        val dhcpStatusValue = if (dhcpStatus != null) {
            JSONObject().apply {
                put("dns1", dhcpStatus.dns1)
                put("dns2", dhcpStatus.dns2)
                put("gateway", dhcpStatus.gateway)
                put("dhcp_ip", dhcpStatus.dhcp_ip)
                put("lease_dur", dhcpStatus.lease_dur)
                put("netmask", dhcpStatus.netmask)
                put("server_address", dhcpStatus.server_address)
            }.toString()
        } else {
            null
        }
        if (dhcpStatusValue != null) {
            json.put("DHCP_STATUS", dhcpStatusValue)
        }
        val networkCapability = deviceSnapshot.network_capability
        val networkCapabilityValue = networkCapability?.toJsonString()
        if (networkCapabilityValue != null) {
            json.put("NETWORK_CAPABILITY", networkCapabilityValue)
        }
        val batteryStatus = deviceSnapshot.battery_status
        val batteryStatusValue = batteryStatus?.toJsonString()
        if (batteryStatusValue != null) {
            json.put("BATTERY_STATUS", batteryStatusValue)
        }
        val cellInfoGsm = deviceSnapshot.cell_info_gsm
        val cellInfoGsmValue = cellInfoGsm?.toJsonString()
        if (cellInfoGsmValue != null) {
            json.put("CELL_INFO_GSM", cellInfoGsmValue)
        }
        val cellInfoLte = deviceSnapshot.cell_info_lte
        val cellInfoLteValue = cellInfoLte?.toJsonString()
        if (cellInfoLteValue != null) {
            json.put("CELL_INFO_LTE", cellInfoLteValue)
        }
        val cellInfoCdma = deviceSnapshot.cell_info_cdma
        val cellInfoCdmaValue = cellInfoCdma?.toJsonString()
        if (cellInfoCdmaValue != null) {
            json.put("CELL_INFO_CDMA", cellInfoCdmaValue)
        }
        val cellInfoWcdma = deviceSnapshot.cell_info_wcdma
        val cellInfoWcdmaValue = cellInfoWcdma?.toJsonString()
        if (cellInfoWcdmaValue != null) {
            json.put("CELL_INFO_WCDMA", cellInfoWcdmaValue)
        }
        val simCarrier = deviceSnapshot.sim_carrier
        val simCarrierValue = simCarrier?.toJsonString()
        if (simCarrierValue != null) {
            json.put("SIM_CARRIER", simCarrierValue)
        }
        val screenOnStatus = deviceSnapshot.screen_on_status
        // Each screen flag is added only when non-null. With both flags null the section still
        // exists and is written as "{}".
        val screenOnStatusValue = if (screenOnStatus != null) {
            JSONObject().apply {
                val isScreenOn = screenOnStatus.is_screen_on
                if (isScreenOn != null) {
                    put("is_screen_on", isScreenOn)
                }
                val isScreenLocked = screenOnStatus.is_screen_locked
                if (isScreenLocked != null) {
                    put("is_screen_locked", isScreenLocked)
                }
            }.toString()
        } else {
            null
        }
        if (screenOnStatusValue != null) {
            json.put("SCREEN_STATUS", screenOnStatusValue)
        }
        val esimStatus = deviceSnapshot.esim_status
        val esimStatusValue = esimStatus?.toJsonString()
        if (esimStatusValue != null) {
            json.put("ESIM_STATUS", esimStatusValue)
        }
        val deviceSettings = deviceSnapshot.device_settings
        val deviceSettingsValue = deviceSettings?.toJsonString()
        if (deviceSettingsValue != null) {
            json.put("DEVICE_SETTINGS", deviceSettingsValue)
        }
        val signalStrengthFields = deviceSnapshot.signal_strength_fields
        val signalStrengthFieldsValue = signalStrengthFields?.toJsonString()
        if (signalStrengthFieldsValue != null) {
            json.put("SIGNAL_STRENGTH_FIELDS", signalStrengthFieldsValue)
        }
        val dataUsageSummary = deviceSnapshot.data_usage_summary
        val dataUsageSummaryValue = dataUsageSummary?.toJsonString()
        if (dataUsageSummaryValue != null) {
            json.put("DATA_USAGE", dataUsageSummaryValue)
        }
        val telephonyDisplayInfo = deviceSnapshot.telephony_display_info
        // The three display-info values are written unconditionally under these keys. On input,
        // the section is read back through TelephonyDisplayInfo.parse rather than inline.
        val telephonyDisplayInfoValue = if (telephonyDisplayInfo != null) {
            JSONObject().apply {
                put("display_network_type_int", telephonyDisplayInfo.display_network_type_int)
                put("display_override_network_type_int", telephonyDisplayInfo.display_override_network_type_int)
                put("display_network_type_update_time", telephonyDisplayInfo.display_network_type_update_time)
            }.toString()
        } else {
            null
        }
        if (telephonyDisplayInfoValue != null) {
            json.put("TELEPHONY_DISPLAY_INFO", telephonyDisplayInfoValue)
        }
        val physicalChannelConfig = deviceSnapshot.physical_channel_config
        // Mirrors the inline parse: the string goes under physical_channel_config_string and the
        // date under physical_channel_config_timestamp, and each is skipped when null.
        val physicalChannelConfigValue = if (physicalChannelConfig != null) {
            JSONObject().apply {
                val config = physicalChannelConfig.physical_channel_config
                if (config != null) {
                    put("physical_channel_config_string", config)
                }
                val configDate = physicalChannelConfig.physical_channel_config_date
                if (configDate != null) {
                    put("physical_channel_config_timestamp", configDate)
                }
            }.toString()
        } else {
            null
        }
        if (physicalChannelConfigValue != null) {
            json.put("TELEPHONY_PHYSICAL_CHANNEL_CONFIG", physicalChannelConfigValue)
        }
        val elapsedRealTime = deviceSnapshot.elapsed_real_time
        if (elapsedRealTime != null) {
            json.put("ELAPSED_REAL_TIME", elapsedRealTime)
        }
        // AUDIO_MODE is always written, which lets JSON produced here satisfy the strict getInt
        // that parseSnapshot applies to this key.
        json.put("AUDIO_MODE", deviceSnapshot.audio_mode)
        val deviceConnection = deviceSnapshot.device_connection
        if (deviceConnection != null) {
            json.put("DEVICE_CONNECTION", deviceConnection)
        }
        val lightSensorResult = deviceSnapshot.light_sensor_result
        if (lightSensorResult != null) {
            json.put("LIGHT_SENSOR", lightSensorResult)
        }
        val isConnected = deviceSnapshot.is_connected
        // IS_CONNECTED, NETWORK_STATE and NETWORK_DETAILED_STATE are each added only when
        // non-null, so a snapshot lacking them produces JSON without those keys.
        if (isConnected != null) {
            json.put("IS_CONNECTED", isConnected)
        }
        val networkState = deviceSnapshot.network_state
        if (networkState != null) {
            json.put("NETWORK_STATE", networkState)
        }
        val networkDetailedState = deviceSnapshot.network_detailed_state
        if (networkDetailedState != null) {
            json.put("NETWORK_DETAILED_STATE", networkDetailedState)
        }

        // The returned object is the one encodeBase produced, now holding every body key added
        // above.
        return json
    }
}
