/*
 * Defines the string names of the SDK's analytics events and two ways to deliver them. pushEvent
 * wraps a tag in a Bundle under "fb_tag_key" and passes the event name and Bundle to SDKState only
 * while the configuration has analytics enabled. logConfiguration, logPermissions and
 * pushEventForAll all report through pushEvent. pushHostAnalyticEvent takes a separate path: it
 * delivers events to the host's analyticsEventCallback on the main thread. While no callback is
 * set it holds them in a companion-level list and replays them ahead of the next event once one
 * is. The callback and that list live in the companion object, so every instance shares them.
 */
package com.pelmelix.m2sdk.utils

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.pelmelix.m2sdk.configuration.ConfigurationProvider
import com.pelmelix.m2sdk.external.AnalyticsEventCallback
import com.pelmelix.m2sdk.external.SDKState
import com.pelmelix.m2sdk.permissions.PermissionChecks

/**
 * Events that are logged to Firebase.
 */
class FirebaseAnalyticsEvents {
    /**
     * The FIREBASE_TAG_ values end in an underscore because pushEventForAll puts them in front of
     * an event name, so "transmit" becomes "ndt_transmit", "mnsi_transmit" and so on.
     */
    companion object {
        // Tags for events
        const val FIREBASE_TAG_NDT: String = "ndt_"
        const val FIREBASE_TAG_MNSI: String = "mnsi_"
        const val FIREBASE_TAG_WIFI: String = "wifi_"
        const val FIREBASE_TAG_NO_SIGNAL: String = "no_signal_"
        const val FIREBASE_TAG_LOCATION: String = "location_"

        // Tags for categories
        const val DB_DELETE_TOTAL: String = "_de_delete_total"
        const val DB_DELETE_START: String = "_de_delete_start"
        const val DB_DELETE_END: String = "_de_delete_end"
        const val DB_DELETE_ERROR: String = "_de_delete_error"
        const val DB_DELETE_NOTHING_TO_DELETE: String = "_de_delete_nothing_to_delete"

        const val NDT_TEST_SERVER_NULL: String = "ndt_test_server_null"
        const val NDT_SERVER_LIST_EMPTY: String = "ndt_server_list_empty"

        const val NDT_TEST_CONNECTION_TYPE_ERROR: String = "ndt_test_connection_type_error"
        const val NDT_TEST_CONFIG_UPDATE_FAILED_30: String = "ndt_test_config_update_failed_30"
        const val NDT_TEST_AUTO_FULL_SAVED: String = "ndt_test_auto_full_saved"
        const val NDT_TEST_AUTO_FULL_NOT_SAVED: String = "ndt_test_auto_full_not_saved"
        const val NDT_TEST_AUTO_LATENCY_SAVED: String = "ndt_test_auto_latency_saved"
        const val NDT_TEST_AUTO_LATENCY_NOT_SAVED: String = "ndt_test_auto_latency_not_saved"

        const val NDT_TEST_USER_SAVED: String = "ndt_test_user_saved"
        const val NDT_TEST_USER_NOT_SAVED: String = "ndt_test_user_not_saved"

        const val NDT_TEST_TOTAL_SAVED: String = "ndt_test_total_saved"
        const val NDT_TEST_TOTAL_NOT_SAVED: String = "ndt_test_total_not_saved"
        const val NDT_TEST_TOTAL_FAILED: String = "ndt_test_total_failed"
        const val NDT_TEST_FAILED_AUTO_FULL: String = "ndt_test_failed_auto_full"
        const val NDT_TEST_FAILED_AUTO_LATENCY: String = "ndt_test_failed_auto_latency"
        const val NDT_TEST_FAILED_USER: String = "ndt_test_failed_user"
        const val NDT_PACKETLOSS_NULL: String = "ndt_packetloss_null"

        // Transmission Steps
        const val TRANSMIT_SUBMIT: String = "transmit_submit"
        const val TRANSMIT_SUBMIT_ERROR: String =
            "transmit_submit_error"
        const val TRANSMIT_SUBMIT_ERROR_TIMEOUT: String =
            "transmit_submit_error_timeout"
        const val TRANSMIT_SUBMIT_ERROR_NO_HOST: String =
            "transmit_submit_error_no_host"
        const val TRANSMIT_SUBMIT_SUCCESS: String = "transmit_submit_success"
        const val TRANSMIT_SUBMIT_NOT_SUCCESS: String = "transmit_submit_not_success"
        const val TRANSMIT_TOO_OLD: String = "transmit_files_too_old"
        const val TRANSMIT_SUBMIT_FILE: String = "transmit_submit_file"
        const val TRANSMIT_SUBMIT_DUPLICATE: String = "transmit_submit_duplicate"
        const val TRANSMIT_SUBMIT_TRY_DELETE_FILES: String = "transmit_submit_try_delete_files"
        const val TRANSMIT_SUBMIT_FILES_DELETED: String = "transmit_submit_files_deleted"
        const val TRANSMIT_ENTRY_OVER_100: String = "transmit_entry_over_100"
        const val TRANSMIT_ENTRY_OVER_200: String = "transmit_entry_over_200"
        const val TRANSMIT_ENTRY_OVER_300: String = "transmit_entry_over_300"
        const val TRANSMIT_ENTRY_OVER_400: String = "transmit_entry_over_400"
        const val TRANSMIT_ENTRY_OVER_500: String = "transmit_entry_over_500"
        const val TRANSMIT_ENTRY_OVER_600: String = "transmit_entry_over_600"
        const val TRANSMIT_ENTRY_UNDER_100: String = "transmit_entry_under_100"

        // Building Steps
        const val TRANSMIT_BUILD: String = "transmit_build"
        const val TRANSMIT_BUILD_HAS_RECORDS: String =
            "transmit_build_has_records"
        const val TRANSMIT_BUILD_ERROR: String = "transmit_build_error"
        const val TRANSMIT_BUILD_MARKED: String =
            "transmit_build_marked"
        const val TRANSMIT_BUILD_PACKETS_BUILT: String =
            "transmit_build_packets_built"


        const val TRANSMIT_FILES_NOT_EMPTY: String = "transmit_files_not_empty"
        const val TRANSMIT_FILES_NOT_DELETED: String = "transmit_files_not_deleted"

        const val POLICY_UPDATE_FAILED_30: String = "policy_update_failed_30"

        // RTBF (Right to be Forgotten) Calls
        const val RTBF_SERVER_REQUEST: String =
            "rtbf_server_request"
        const val RTBF_SERVER_REQUEST_NO_NEED: String = "rtbf_server_request_no_need"
        const val RTBF_SERVER_202: String = "rtbf_server_202"
        const val RTBF_SERVER_202_NO_MATCH: String =
            "rtbf_server_202_no_match"
        const val RTBF_SERVER_400: String = "rtbf_server_400"
        const val RTBF_SERVER_500: String = "rtbf_server_500"
        const val RTBF_EXECUTED: String = "rtbf_executed"
        const val RTBF_LOCAL_WIPE: String = "rtbf_local_wipe"
        const val RTBF_LOCAL_WIPE_ERROR: String = "rtbf_local_wipe_error"

        // Configuration Item
        const val CONFIGURATION_TOTAL: String = "configuration_total"
        const val CONFIGURATION_SHARING_DISABLED: String = "configuration_sharing_disabled"
        const val CONFIGURATION_SHARING_ENABLED: String = "configuration_sharing_enabled"
        const val CONFIGURATION_TRANSMISSION_DISABLED: String = "configuration_transmission_disabled"
        const val CONFIGURATION_TRANSMISSION_ENABLED: String = "configuration_transmission_enabled"

        // Permissions
        const val PERMISSIONS_TOTAL: String = "permissions_total"
        const val PERMISSIONS_LOCATION_ONLY_ACCEPTED: String = "permissions_location_only_accepted"
        const val PERMISSIONS_READ_PHONE_ONLY_ACCEPTED: String =
            "permissions_read_phone_only_accepted"
        const val PERMISSIONS_LOCATION_READ_PHONE_ACCEPTED: String =
            "permissions_location_read_phone_accepted"
        const val PERMISSIONS_LOCATION_READ_PHONE_DENIED: String =
            "permissions_location_read_phone_denied"

        // UPnP Scan
        const val UPNP_SCAN_START: String = "upnp_scan_start"
        const val UPNP_SCAN_NO_DEVICES_FOUND: String = "upnp_scan_no_devices_found"
        const val UPNP_SCAN_ERROR_SEARCH_REQUEST: String = "upnp_scan_error_search_request"
        const val UPNP_SCAN_NETWORK_ERROR_OPENING_XML: String = "upnp_scan_network_error_opening_xml"
        const val UPNP_SCAN_ERROR_PARSING_XML: String = "upnp_scan_error_parsing_xml"
        const val UPNP_SCAN_ERROR_BUILDING_JSON: String = "upnp_scan_error_building_json"
        const val UPNP_SCAN_NO_DEVICES_SAVED_JSON: String = "upnp_scan_no_devices_to_saved"
        const val UPNP_SCAN_RECORD_SAVED: String = "upnp_scan_record_saved"
        const val UPNP_SCAN_NETWORK_ERROR: String = "upnp_scan_network_error"
        const val UPNP_SCAN_STOP: String = "upnp_scan_stop"

        // Services running at the time
        const val NETWORK_COLLECTION_RUNNING: String = "network_collection_running"
        const val LOCATION_COLLECTION_RUNNING: String = "location_collection_running"
        const val WIFI_COLLECTION_RUNNING: String = "wifi_collection_running"

        const val SCAN_RESULT_SSID_CHECK: String = "scan_result_ssid_check"
        const val SCAN_RESULT_SSID_NOT_MATCHED: String = "scan_result_ssid_not_matched"

        const val TAM_SET_UP_ALARM: String = "TAM_set_up_alarm"
        const val TAM_RUN_TRANSMIT_DATA: String = "TAM_run_transmit_data"
        const val TAM_RUN_MON_STATS: String = "TAM_run_mon_stats"
        const val TAM_ALARM_TRIGGERED: String = "TAM_alarm_triggered"
        const val TAM_ALARM_OVERDUE: String = "TAM_alarm_overdue"
        const val TAM_ALARM_MANAGER_STARTED: String = "TAM_alarm_manager_started"
        const val TAM_TRANSMIT_FAILED_DOZE: String = "TAM_transmit_failed_doze"
        const val TAM_START_TRANSMISSION_ATTEMPT: String = "TAM_start_transmit_attempt"
        const val TP_STEP_TRANSMIT_DATA_SUCCESS: String = "TP_Step_transmit_data_success"
        const val TP_STEP_TRANSMIT_DATA_FAILURE: String = "TP_Step_transmit_data_failure"
        const val TP_STEP_TRANSMIT_DATA_FAILED_NO_INTERNET: String = "TP_Step_transmit_data_failed_no_internet"
        const val TP_STEP_TRANSMIT_DATA_ATTEMPT: String = "TP_Step_transmit_data_attempt"
        /**
         * This ends with an underscore like the FIREBASE_TAG_ prefixes, so it is a stem and not a
         * complete event name; the same holds for TP_STEP_MON_STATS_RETRY_COUNT.
         */
        const val TP_STEP_TRANSMIT_DATA_RETRY_COUNT: String = "TP_Step_transmit_data_retry_count_"

        const val TP_STEP_MON_STATS_SUCCESS: String = "TP_Step_mon_stats_success"
        const val TP_STEP_MON_STATS_FAILURE: String = "TP_Step_mon_stats_failure"
        const val TP_STEP_MON_STATS_FAILED_NO_INTERNET: String = "TP_Step_mon_stats_failed_no_internet"
        const val TP_STEP_MON_STATS_ATTEMPT: String = "TP_Step_mon_stats_attempt"
        const val TP_STEP_MON_STATS_RETRY_COUNT: String = "TP_Step_mon_stats_retry_count_"

        @JvmField
        var analyticsEventCallback: AnalyticsEventCallback? = null
        private var _instance: FirebaseAnalyticsEvents? = null
        /**
         * Buffer of host events recorded while analyticsEventCallback is null. It is a var so the
         * catch block in pushHostAnalyticEvent can replace it with a new empty list.
         */
        private var analyticsEventArrayList =
            arrayListOf<Pair<String, Bundle?>>()
    }

    /**
     * Emits exactly three events, all tagged "tag_transmit": CONFIGURATION_TOTAL, then one of each
     * enabled/disabled pair. Comparing each pair against the total gives the share of runs in each
     * state. If analytics is disabled, pushEvent drops all three.
     */
    internal fun logConfiguration() {
        val configuration = ConfigurationProvider.getConfiguration()
        // The total is pushed before and regardless of either flag, so it counts every call.
        pushEvent("tag_transmit", CONFIGURATION_TOTAL)

        if (configuration.isCrowdSourceSharingOn) pushEvent(
            "tag_transmit",
            CONFIGURATION_SHARING_ENABLED
        )
        else pushEvent("tag_transmit", CONFIGURATION_SHARING_DISABLED)

        if (configuration.isTransmitting) pushEvent("tag_transmit", CONFIGURATION_TRANSMISSION_ENABLED)
        else pushEvent("tag_transmit", CONFIGURATION_TRANSMISSION_DISABLED)
    }

    /**
     * Emits exactly two events: PERMISSIONS_TOTAL plus one of four mutually exclusive outcomes.
     * For example, location granted and phone denied yields PERMISSIONS_LOCATION_ONLY_ACCEPTED.
     */
    internal fun logPermissions( context: Context) {
        val locationPermission = PermissionChecks.hasLocationPermission(context)
        val phonePermission = PermissionChecks.hasPhonePermission(context)

        pushEvent("tag_transmit", PERMISSIONS_TOTAL)
        // The combined check must come first; otherwise the location-only branch would also catch
        // the case where both permissions are granted.
        if (locationPermission && phonePermission) pushEvent(
            "tag_transmit",
            PERMISSIONS_LOCATION_READ_PHONE_ACCEPTED
        )
        else if (locationPermission) pushEvent(
            "tag_transmit",
            PERMISSIONS_LOCATION_ONLY_ACCEPTED
        )
        else if (phonePermission) pushEvent(
            "tag_transmit",
            PERMISSIONS_READ_PHONE_ONLY_ACCEPTED
        )
        else pushEvent("tag_transmit", PERMISSIONS_LOCATION_READ_PHONE_DENIED)
    }

    /**
     * The throwable is forwarded only when analytics is enabled; otherwise it is discarded without
     * any other record.
     */
    fun pushError(t: Throwable) {
        val configuration = ConfigurationProvider.getConfiguration()
        if (configuration.analyticsEnabled)
            SDKState.instance.pushError(t)
    }

    /**
     * Sends an sdk event to the SDK state when analytics are enabled
     * @param tag the tag stored with the event under "fb_tag_key"
     * @param event the description of the event
     */
    fun pushEvent(tag: String, event: String) {
        // A new Bundle is built for each call, so no two events share mutable params. It is
        // created even when the event is then dropped.
        val params = Bundle()
        params.putString("fb_tag_key", tag)
        // The configuration is read on every call, so a change to analyticsEnabled applies from
        // the very next event.
        val configuration = ConfigurationProvider.getConfiguration()
        if(configuration.analyticsEnabled)
            SDKState.instance.pushLogEvent(Pair(event, params))
    }

    /**
     * Sends an sdk event once for each of the NDT, MNSI, no signal and WiFi prefixes
     * @param tag the tag stored with the event under "fb_tag_key"
     * @param event the description of the event
     */
    fun pushEventForAll(tag: String, event: String) {
        // Sends four events in this fixed order; FIREBASE_TAG_LOCATION is not among them. For
        // example, event "x" produces "ndt_x", "mnsi_x", "no_signal_x" and "wifi_x", each with the
        // same tag.
        pushEvent(tag, FIREBASE_TAG_NDT+event)
        pushEvent(tag, FIREBASE_TAG_MNSI+event)
        pushEvent(tag, FIREBASE_TAG_NO_SIGNAL+event)
        pushEvent(tag, FIREBASE_TAG_WIFI+event)
    }

    /**
     * pushes the event into the listener, or queues it while no listener is set
     * @param name the name of the event
     * @param extras the bundle to add to the event
     */
    fun pushHostAnalyticEvent(
        name: String,
        extras: Bundle? = null
    ) {
        // Unlike pushEvent, this path does not check analyticsEnabled and never goes through
        // SDKState.
        try {
            if (analyticsEventCallback == null) {
                // The check runs before the add, so adds succeed at sizes 0 through 15. The list
                // therefore holds at most 16 events: at size 15 one more is added, and at 16 the
                // event is dropped. The oldest events are kept and later ones are lost.
                if (analyticsEventArrayList.size <= 15) {
                    analyticsEventArrayList.add(Pair(name, extras))
                }
                return
            }

            // The runnable gets its own shallow copy, and the shared list is cleared right away.
            // Events buffered after this point therefore start a fresh batch and cannot be
            // replayed twice. When the buffer is empty the copy is skipped and null is passed.
            val eventList =
                if (analyticsEventArrayList.isNotEmpty())
                    analyticsEventArrayList.clone() as ArrayList<Pair<String, Bundle?>>
                else null
            analyticsEventArrayList.clear()

            // Delivery is posted to the main looper, so the callback runs on the main thread after
            // this method has returned, even when the caller is already on the main thread.
            Handler(Looper.getMainLooper())
                .post {
                    // Buffered events go first in the order they arrived, then the current event,
                    // so the host sees events in the order they were pushed.
                    eventList?.forEach {
                        // The callback is read again when the runnable runs. If the host clears it
                        // between posting and running, this batch and the current event are lost,
                        // because the buffer was already cleared.
                        analyticsEventCallback?.onNewEvent(it.first, it.second)
                    }
                    analyticsEventCallback?.onNewEvent(name, extras)
                }
        } catch (e: Exception) {
            // Any exception thrown above discards whatever was buffered, and the current event is
            // neither delivered nor queued.
            analyticsEventArrayList = arrayListOf()
        }
    }
}
