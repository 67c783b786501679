/*
 * Keeps the collection service's configuration as process-wide mutable state in one object. The
 * state is loaded from the service's manifest meta-data and overlaid per SIM by remote settings.
 * updateSettings is meant to run first: it fills the fields from the meta-data, applies defaults
 * when no operator is configured, and then decides whether debug logging is on. Most getters ask
 * MccServiceRemoteSettings for a key under a SIM's MCC/MNC string and fall back to the manifest
 * field or a built-in constant when the key is absent. Subscriber identifiers and an installation
 * id live in a private preferences file, gated by the pii_data setting.
 */
package com.bralatro.mcc.api

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Base64
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.bralatro.datacollectorlib.NetworkStateRepository
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.remotesettings.MccServiceRemoteSettings
import com.bralatro.mcc.api.remotesettings.Setting
import com.bralatro.mcc.api.tools.BralatroLogger
import com.bralatro.mcc.api.tools.BralatroMobileCountryNetworkCodeString
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.tools.SdCardTools
import com.bralatro.timesyncapi.TimeSync
import org.apache.commons.codec.binary.Hex
import java.io.File
import java.util.Locale
import java.util.UUID

/**
 * Singleton settings store. Every field is shared by all callers in the process and is changed
 * only by updateSettings or the public setters. Values read before updateSettings runs are the
 * initial defaults declared here.
 */
@Keep
object MccServiceSettings {
    /**
     * Compared case-insensitively with pii_data. PII_EXCLUDED hides both the IMSI and the MSISDN.
     * PII_MSISDN_ONLY hides only the IMSI, so getMsisdn can still return a number.
     */
    const val PII_EXCLUDED = "excluded"
    const val PII_MSISDN_ONLY = "msisdn_only"
    /**
     * Built-in fallbacks that the matching getters return when the remote settings have no entry
     * for the SIM. updateSettings never changes these, unlike most other defaults.
     */
    private const val OPERATOR_SUPPORTS_VOLTE = false
    private const val PERFORM_TEST_ON_START = false
    private const val COLLECT_WIFI_EVENTS = false
    private const val HEARTBEAT_EXCLUDE_SCREEN_OFF = false

    /**
     * SHARED_PREFERENCES_NAME holds the msisdn, imsi and unique_installation_id keys. Renaming it
     * would make previously stored identifiers unreachable.
     */
    const val SHARED_PREFERENCES_NAME = "com.bralatro.mcc.sdk.SHARED_PREFERNCES"
    const val SHARED_PREFERENCES_NAME_SETTINGS = "com.bralatro.mcc.sdk.SHARED_PREFERNCESsettings"
    const val SHARED_PREFERENCES_NAME_TIMESTAMPS =
        "com.bralatro.mcc.sdk.SHARED_PREFERENCES_TIMESTAMPS"
    private const val DATA_COLLECTION_URL_EVENT = "event"
    private const val MCC_COLLECT_BASE = "mcccollection"

    @Keep
    @JvmField
    var DEBUG_MODE_ENABLED = false
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300,000.
     */
    var ALERT_LOCATION_AGE_THRESHOLD = 5 * 60 * 1000L

    /**
     * Nothing in this object raises it from 0. As a result, getCollectWifiHotspots returns false
     * whenever no remote MaxWifiHotspots entry exists.
     */
    var MAX_WIFI_HOTSPOTS = 0

    private var ROAMING_SMS_OPERATOR_NUMBERS: String? = ""
    private var OPERATOR_WIFI_NAME: String? = ""
    private var CLASSIFY_CALL_SETUP_FAILURE = false
    private var COLLECT_CELL_CHANGES = false
    private var COLLECT_AUTO_ALERTS = false
    private var COLLECT_CALL_EVENTS = false
    var BACKGROUND_MONITORING_DISABLED = false
    private var ENABLE_HEARTBEAT_SCHEDULER = false
    var PII_DATA: String? = ""
    private var EXTERNAL_SETTINGS_KEYS = ""
    var operatorName: String? = ""
        private set
    var operatorCode: String? = ""
        private set
    /**
     * Read from operator_mcc. It is only tested for 0, which forces disableWithCompetitorSim off.
     */
    private var OPERATOR_MCC: Int = 0
    var incognitoModeEnabled = false
        private set

    /**
     * Filled from the pipe-separated allow_roaming_data_transfer meta-data. The
     * isXAllowedWhileRoaming checks look for the exact tokens below, so a token with stray spaces
     * around it never matches.
     */
    private var enabledDataTransfersWhileRoaming: List<String> = emptyList()
    private const val ENABLE_DATA_FLUSHING_WHILE_ROAMING = "data_flushing"
    private const val ENABLE_DATA_TESTS_WHILE_ROAMING = "data_tests"
    private const val ENABLE_SETTINGS_CHECK_WHILE_ROAMING = "settings_check"
    private const val ENABLE_NETWORK_TIME_SYNC_WHILE_ROAMING = "network_time_sync"

    /**
     * Read from app_operator. A value of 0 triggers useDefaultSettings. Values above 100000 make
     * appType default to "api" instead of "mcc".
     */
    private var appOperator: Int = 0

    /**
     * updateSettings rejects values longer than 16 characters. A null or empty value lets appType
     * choose its own default.
     */
    private var CUSTOM_APP_TYPE: String? = null
    var dataSimCollectionOnly = false
    var disableWithCompetitorSim = false
        private set
    var allowCompetitorSim = true
    private var SEND_DATA_OVER_WIFI_ONLY = false
    var COLLECTION_TYPE = "bigdata"
    /**
     * Replaced by the parsed operator_mnc or operator_mncs list. It starts as a single 0 entry.
     */
    private var OPERATOR_MNC = intArrayOf(0)
    private var BASE_URL: String? = ""
    private var USE_SIM_FOR_ROAMING_DETECTION = true
    var DATA_TEST_LOCATION_ACCURACY_THRESHOLD = -1L
    var DATA_TEST_LOCATION_AGE_THRESHOLD = -1L
    /**
     * Both intervals default to one hour (60 * 60 * 1000 = 3,600,000 ms). Only manifest values of
     * at least ten minutes replace them.
     */
    private var SEND_DATA_INTERVAL = 60 * 60 * 1000L
    private var CHECK_SETTINGS_INTERVAL = 60 * 60 * 1000L
    var collectOnlyOperatorCellsEnabled = true
        private set

    /**
     * Called only from the catch in getUniqueInstallationId. It stores and returns a plain
     * 32-character hex UUID, without the time suffix or Base64 step used there, and returns null
     * if this write also fails.
     */
    private fun fallbackInstallationId(context: Context): String? {
        return try {
            val uuid = UUID.randomUUID().toString()
            val uuidString = uuid.replace("-", "")
            val preferences = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE
            )
            val editor = preferences.edit()
            editor.putString("unique_installation_id", uuidString)
            editor.apply()
            uuidString
        } catch (e: Exception) {
            BralatroTools.logException("MccServiceSettings fallbackInstallationId()", e)
            null
        }
    }

    /**
     * Loads every manifest-driven field from the service component's meta-data, then configures
     * debug logging. The first block swallows every exception except
     * InvalidAptusServiceTagException, so fields assigned before a failure keep their new values
     * and later ones keep their old values. The second block always runs, and if it throws,
     * console and file logging are left off.
     */
    @Keep
    @JvmStatic
    fun updateSettings(context: Context) {
        try {
            // Meta-data is looked up for this exact service class name. If that component is not
            // declared, getServiceInfo throws and the whole first block is skipped.
            val componentName = ComponentName(context, "com.bralatro.mcc.api.MccService")
            val metaData = context.packageManager.getServiceInfo(
                componentName,
                PackageManager.GET_META_DATA
            ).metaData
            // With no meta-data, only the defaults from useDefaultSettings apply, and every other
            // field keeps its current value.
            if (metaData == null) {
                useDefaultSettings()
            } else {
                // The value is accepted only if it lowercases to one of the two known types.
                // Anything else leaves COLLECTION_TYPE unchanged.
                if (metaData.containsKey("collection_type")) {
                    val collectionType =
                        metaData.getString("collection_type")!!.lowercase(Locale.getDefault())
                    if (collectionType == "bigdata" || collectionType == "sql") {
                        COLLECTION_TYPE = collectionType
                    }
                }

                // Remote settings take precedence over the manifest collection type
                val simMccMnc: BralatroMobileCountryNetworkCodeString =
                    BralatroTools.getSimMccMnc(context, SimIdentifier.PRIMARY)
                // getCollectionType returns the remote CollectionType for the primary SIM's
                // MCC/MNC when one exists, and otherwise the value just set from the manifest.
                // That is why the manifest read must come before this line.
                COLLECTION_TYPE = getCollectionType(context, simMccMnc.toString())
                appOperator = readBundleInt(metaData, "app_operator", 0)
                CUSTOM_APP_TYPE = metaData.getString("app_type")
                // The outer catch rethrows this exception type. An app_type longer than 16
                // characters is therefore the one configuration error that reaches the caller; for
                // example, a 17-character value throws.
                if ((CUSTOM_APP_TYPE?.length ?: 0) > 16) {
                    throw InvalidAptusServiceTagException(
                        "Provided service tag value for `app_type` is \"$CUSTOM_APP_TYPE\" which is too long. It must be no longer than 16 characters."
                    )
                }
                operatorName = metaData.getString("operator_name") ?: ""
                operatorCode = metaData.getString("operator_code") ?: ""
                OPERATOR_MCC = readBundleInt(metaData, "operator_mcc", 0)
                incognitoModeEnabled = readBundleBoolean(metaData, "enable_incognito_mode", false)
                BralatroTools.logInfo(
                    "MccServiceSettings",
                    "Setting up for $operatorName($appOperator)"
                )

                // Parses a comma list with optional spaces around the commas, so "01, 02,03"
                // becomes [1, 2, 3]. readBundleString turns a numeric meta-data value into text,
                // so a single number such as 1 yields [1]. With neither key present, the empty
                // string splits into one empty item, dropLastWhile removes it, and the result is
                // an empty array.
                try {
                    val operatorMncs = if (metaData.containsKey("operator_mnc")) {
                        readBundleString(metaData, "operator_mnc", null)
                    } else if (metaData.containsKey("operator_mncs")) {
                        readBundleString(metaData, "operator_mncs", null)
                    } else {
                        ""
                    }
                    val mncs = operatorMncs!!.split("\\s*,\\s*".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()
                    OPERATOR_MNC = IntArray(mncs.size)
                    for (i in mncs.indices) {
                        OPERATOR_MNC[i] = mncs[i].toInt()
                    }
                } catch (_: Exception) {
                }

                BASE_URL = metaData.getString("base_url")
                // These three SIM-related flags have different defaults: competitor-SIM disabling
                // and data-SIM-only collection default off, and allowing competitor SIMs defaults
                // on.
                disableWithCompetitorSim =
                    readBundleBoolean(metaData, "disable_with_competitor_sim", false)
                dataSimCollectionOnly = readBundleBoolean(metaData, "data_sim_collection_only", false)
                allowCompetitorSim = readBundleBoolean(metaData, "allow_competitor_sim", true)
                SEND_DATA_OVER_WIFI_ONLY =
                    readBundleBoolean(metaData, "send_data_over_wifi_only", false)
                collectOnlyOperatorCellsEnabled =
                    readBundleBoolean(metaData, "collect_only_operator_cells", true)
                ENABLE_HEARTBEAT_SCHEDULER =
                    readBundleBoolean(metaData, "enable_heartbeat_scheduler", false)
                ROAMING_SMS_OPERATOR_NUMBERS =
                    metaData.getString("roaming_sms_operator_numbers") ?: ""
                OPERATOR_WIFI_NAME = metaData.getString("operator_wifi_name") ?: ""
                CLASSIFY_CALL_SETUP_FAILURE =
                    readBundleBoolean(metaData, "classify_call_setup_failure", false)
                COLLECT_CELL_CHANGES = readBundleBoolean(metaData, "collect_cell_changes", false)
                USE_SIM_FOR_ROAMING_DETECTION =
                    readBundleBoolean(metaData, "use_sim_for_roaming_detection", true)
                COLLECT_AUTO_ALERTS = readBundleBoolean(metaData, "collect_auto_alerts", false)
                COLLECT_CALL_EVENTS = readBundleBoolean(metaData, "collect_call_events", false)
                BACKGROUND_MONITORING_DISABLED =
                    readBundleBoolean(metaData, "disable_background_monitoring", false)
                // May be null when the key is missing. piiDataSetting turns that null into an
                // empty string, which matches neither PII constant.
                PII_DATA = metaData.getString("pii_data")
                EXTERNAL_SETTINGS_KEYS = if (metaData.containsKey("external_settings_keys")) {
                    metaData.getString("external_settings_keys") ?: ""
                } else {
                    ""
                }

                // Without an operator MCC, competitor-SIM disabling is forced off whatever the
                // manifest says.
                if (OPERATOR_MCC == 0) {
                    disableWithCompetitorSim = false
                }

                // Intervals below 10 minutes are ignored
                val sendDataInterval = readBundleInt(metaData, "send_data_interval", 0).toLong()
                // 600,000 ms is ten minutes. For example, 300,000 is ignored and the one-hour
                // default stays, while 900,000 is used. A missing key reads as 0 and is also
                // ignored.
                if (sendDataInterval >= 600000L) {
                    SEND_DATA_INTERVAL = sendDataInterval
                }
                val settingsCheckInterval =
                    readBundleInt(metaData, "settings_check_interval", 0).toLong()
                if (settingsCheckInterval >= 600000L) {
                    CHECK_SETTINGS_INTERVAL = settingsCheckInterval
                }

                // This runs after the manifest reads. So when app_operator is missing or 0, it
                // overwrites the operator name, operator code, base URL and PII setting that were
                // just loaded.
                if (appOperator == 0) {
                    useDefaultSettings()
                }

                // A value such as "data_tests|settings_check" enables exactly those two checks.
                // When the key is absent, the list from any earlier call is kept.
                if (metaData.containsKey("allow_roaming_data_transfer")) {
                    val transfers =
                        readBundleString(metaData, "allow_roaming_data_transfer", null)
                    if (transfers != null) {
                        enabledDataTransfersWhileRoaming = transfers.split("|")
                    }
                }
            }
        } catch (e: InvalidAptusServiceTagException) {
            throw e
        } catch (e: Exception) {
            BralatroTools.logException("MccServiceSettings", e)
        }

        // Debug mode is enabled by the first of four checks that succeeds. The checks are: the
        // host package name equals one fixed name, a marker file exists in the app's external
        // files directory, a system property read through reflection equals "true", or a specific
        // debugger package is installed.
        try {
            var debugEnabled: Boolean
            val packageName = context.applicationInfo.packageName
            debugEnabled = if (packageName != null) {
                if (packageName != "com.bralatro.aptusdemodev") {
                    File("${context.getExternalFilesDir(null)}/BralatroDebugger").exists()
                } else {
                    true
                }
            } else {
                false
            }

            if (!debugEnabled) {
                var debugProperty: String? = null
                // android.os.SystemProperties is not public SDK API, so it is reached through
                // reflection. Any failure leaves debugProperty null and this check fails.
                try {
                    debugProperty = Class.forName("android.os.SystemProperties")
                        .getMethod("get", String::class.java)
                        .invoke(null, "debug.bralatro.debugger") as String
                } catch (_: Exception) {
                }
                if (debugProperty != null && debugProperty == "true") {
                    debugEnabled = true
                }
            }

            if (!debugEnabled) {
                try {
                    // getPackageInfo throws when the package is not installed. Reaching the
                    // assignment below therefore means the package is present.
                    context.packageManager.getPackageInfo(
                        "com.bralatro.debugger",
                        PackageManager.GET_ACTIVITIES
                    )
                    debugEnabled = true
                } catch (_: Exception) {
                }
            }

            // This method only ever sets DEBUG_MODE_ENABLED to true and never back to false. Once
            // enabled, it stays on for the process even if a later call finds no trigger.
            if (debugEnabled) {
                DEBUG_MODE_ENABLED = true
                val componentName = ComponentName(context, "com.bralatro.mcc.api.MccService")
                val metaData = context.packageManager.getServiceInfo(
                    componentName,
                    PackageManager.GET_META_DATA
                ).metaData
                if (metaData != null) {
                    // debug_settings is read from freshly fetched meta-data. A missing or null
                    // value stores an empty string.
                    var debugSettings = ""
                    if (metaData.containsKey("debug_settings")) {
                        val value = metaData.getString("debug_settings")
                        if (value != null) {
                            debugSettings = value
                        }
                    }
                    DEBUG_SETTINGS = debugSettings
                }

                val logger = BralatroLogger.getInstance()
                val logDirectory: String? = logger.logDirectory
                // A null or empty log directory, or one that starts with the logger class name, is
                // replaced with a fixed folder name before file logging is enabled.
                if (logDirectory != null) {
                    if (logDirectory.startsWith("BralatroLogger") || logDirectory.isEmpty()) {
                        logger.logDirectory = "aptus"
                    }
                } else {
                    logger.logDirectory = "aptus"
                }
                logger.setLogToConsole(true)
                logger.setLogToFile(true)
                logger.setContext(context)
            } else {
                val logger = BralatroLogger.getInstance()
                logger.setLogToConsole(false)
                logger.setLogToFile(false)
            }
        } catch (_: Exception) {
            // If any debug check throws, logging is left fully off for both console and file.
            val logger = BralatroLogger.getInstance()
            logger.setLogToConsole(false)
            logger.setLogToFile(false)
        }
    }

    /**
     * Fallback identity used when there is no meta-data or no app_operator. Its operator number is
     * above 100000, so appType defaults to "api". PII is excluded, so getImsi and getMsisdn both
     * return null.
     */
    private fun useDefaultSettings() {
        appOperator = 100535
        operatorName = "CROWDSCORE-APTUS"
        operatorCode = "CROWDSCORE-APTUS"
        BASE_URL = "collector.example"
        PII_DATA = PII_EXCLUDED
    }

    /**
     * Returns null straight away when pii_data is excluded or msisdn_only, compared
     * case-insensitively. Otherwise the SIM's IMSI is read only if READ_PHONE_STATE is granted and
     * the SIM exists. A stored "imsi" preference then overrides it, and any result containing "x"
     * is dropped. Every exception yields null.
     */
    @JvmStatic
    fun getImsi(context: Context, simIdentifier: SimIdentifier): String? {
        try {
            if (piiDataSetting.equals(
                    PII_EXCLUDED,
                    ignoreCase = true
                ) || piiDataSetting.equals(PII_MSISDN_ONLY, ignoreCase = true)
            ) {
                return null
            }

            var imsi: String? = null

            val dataSim: SimCard? = SimCard.getSimCard(context, simIdentifier)
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED && dataSim != null
            ) {
                imsi = dataSim.imsi
            }

            val preferences = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE
            )
            // The stored value wins even when the SIM supplied one, unless it is blank or "0". So
            // a saved IMSI replaces whatever the SIM reports.
            if (preferences != null && preferences.contains("imsi")) {
                val prefsImsi = preferences.getString("imsi", "0")!!
                if (prefsImsi.isNotBlank() && prefsImsi != "0") imsi = prefsImsi
            }

            if (imsi?.contains("x") == true) return null
            return imsi

        } catch (_: Exception) {
            return null
        }
    }

    /**
     * Meta-data may hold a number or its text. Doubles and Floats pass through, and anything else
     * is parsed from its text. Non-numeric text, like any exception, returns defaultVal.
     */
    private fun readBundleDouble(bundle: Bundle?, key: String?, defaultVal: Double): Double {
        try {
            if (bundle != null && key!= null && bundle.containsKey(key)) {
                val obj = bundle.get(key)
                if (obj is Double) return obj
                if (obj is Float) return obj.toDouble()
                return obj.toString().toDouble()

            }
        } catch (_: Exception) {
        }
        return defaultVal
    }

    /**
     * Accepts real booleans, or the strings true/1/yes and false/0/no in any case. For example,
     * "YES" gives true and an Integer 1 from the manifest becomes "1", which is also true. A value
     * like "2" matches neither list and yields defaultVal.
     */
    private fun readBundleBoolean(bundle: Bundle?, key: String?, defaultVal: Boolean): Boolean {
        try {
            if (bundle != null && key!= null && bundle.containsKey(key)) {
                val obj = bundle.get(key)
                if (obj is Boolean) return obj
                val str = obj.toString()
                if (str.equals("true", true) || str.equals("1", true) || str.equals(
                        "yes",
                        true
                    )
                ) return true
                if (str.equals("false", true) || str.equals("0", true) || str.equals(
                        "no",
                        true
                    )
                ) return false
            }
        } catch (_: Exception) {
        }
        return defaultVal
    }

    /**
     * Integers pass through, and other types are parsed from their text. So "900000" parses to
     * 900000, while "1.5" or a missing key gives defaultVal.
     */
    private fun readBundleInt(bundle: Bundle?, key: String?, defaultVal: Int): Int {
        try {
            if (bundle != null && key!= null && bundle.containsKey(key)) {
                val obj = bundle.get(key)
                if (obj is Int) return obj
                return obj.toString().toInt()
            }
        } catch (_: Exception) {
        }
        return defaultVal
    }

    private fun readBundleLong(bundle: Bundle?, key: String?, defaultVal: Long): Long {
        try {
            if (bundle != null && key != null && bundle.containsKey(key)) {
                val obj = bundle.get(key)
                if (obj is Int) return obj as Long
                if (obj is Long) return obj
                return obj.toString().toLong()
            }
        } catch (_: Exception) {
        }
        return defaultVal
    }

    /**
     * Converts whatever type the meta-data holds into text. This lets callers split and parse
     * numeric values as lists.
     */
    private fun readBundleString(bundle: Bundle?, key: String?, defaultVal: String?): String? {
        try {
            if (bundle != null && key != null && bundle.containsKey(key)) {
                return bundle.get(key).toString()
            }
        } catch (_: Exception) {
        }
        return defaultVal
    }

    /**
     * Returns null only when pii_data is excluded; msisdn_only still allows a number. The value
     * stored under "msisdn" in the private preferences wins. Otherwise override_phonenum from the
     * default preferences is used and copied into the private file through setMsisdn, so later
     * calls hit the first source. Exceptions are logged and give null.
     */
    @Keep
    @JvmStatic
    fun getMsisdn(context: Context): String? {
        try {
            if (piiDataSetting.equals(PII_EXCLUDED, ignoreCase = true)) {
                return null
            }

            // Multiple sources for MSISDN
            var msisdn: String? = null

            // Field 1. Manually overridden/set msisdn - highest priority
            val preferences = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE
            )
            if (preferences != null && preferences.contains("msisdn")) {
                // Use checks to avoid saving bad values
                val prefsMsisdn = preferences.getString("msisdn", "0")!!
                if (prefsMsisdn.isNotBlank() && prefsMsisdn != "0") msisdn = prefsMsisdn
            }

            // Returning here means a number already stored is never written again.
            if (!msisdn.isNullOrBlank()) return msisdn

            // Field 2. Manually overridden phone number - low priority
            val defPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            // A blank or "0" override is ignored, and the method then returns null.
            if (defPrefs != null && defPrefs.contains("override_phonenum")) {
                val defMsisdn = defPrefs.getString("override_phonenum", "")
                if (!defMsisdn.isNullOrBlank() && defMsisdn != "0") msisdn = defMsisdn
            }

            if (!msisdn.isNullOrBlank()) setMsisdn(
                context,
                msisdn
            ) // Save the manually overridden number for later use

            return msisdn

        } catch (ex: Exception) {
            BralatroTools.logException("MccServiceSettings", ex)
        }
        return null
    }

    @JvmStatic
    fun setMsisdn(
        context: Context,
        newMsisdn: String?
    ) {
        try {
            val preferences = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE
            )
            val editor = preferences.edit()
            // Use checks to avoid saving bad values
            if (newMsisdn == null || newMsisdn.trim().isBlank() || newMsisdn == "0") {
                editor.remove("msisdn")
            } else {
                editor.putString("msisdn", newMsisdn)
            }
            editor.apply()
        } catch (ex: Exception) {
        }
    }

    /**
     * Returns the id stored in the private preferences. Otherwise it migrates one from the default
     * preferences if that id is longer than one character, or else generates, stores and returns a
     * new one. Any exception is logged and handled by fallbackInstallationId, which writes an id
     * in a different format under the same key.
     */
    @JvmStatic
    fun getUniqueInstallationId(context: Context): String? {
        return try {
            val preferences = context.getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE
            )
            if (preferences != null && preferences.contains("unique_installation_id")) {
                preferences.getString("unique_installation_id", "0")
            } else {
                val defPrefs = PreferenceManager.getDefaultSharedPreferences(context)
                if (defPrefs != null && defPrefs.contains("unique_installation_id")) {
                    val defValue = defPrefs.getString("unique_installation_id", "0")
                    // A one-character or missing legacy value is not migrated; a new id is
                    // generated instead.
                    if (defValue != null && defValue.length > 1) {
                        val editor = preferences.edit()
                        editor.putString("unique_installation_id", defValue)
                        editor.apply()
                        defValue
                    } else {
                        // A new id is 32 hex digits from a random UUID plus the hex of
                        // TimeSync.currentTimeMillis() modulo one hour. That part ranges from 0 to
                        // 3,599,999 ms, at most six hex digits (3,599,999 is 36ee7f). An odd total
                        // gets a leading 0 so Hex.decodeHex sees whole bytes: 37 digits become 38,
                        // which is 19 bytes, and Base64 encodes that as 28 characters.
                        val uuid = UUID.randomUUID().toString()
                        val tmpUUIString =
                            uuid.replace("-", "") + java.lang.Long.toHexString(
                                TimeSync.currentTimeMillis() % (60 * 60 * 1000)
                            )
                        val uuidString =
                            if (tmpUUIString.length % 2 == 1) "0$tmpUUIString" else tmpUUIString
                        val uuidStringBase64 = Base64.encodeToString(
                            Hex.decodeHex(
                                uuidString.toCharArray()
                            ), Base64.DEFAULT
                        )
                        // Base64.DEFAULT ends its output with a newline. Trimming every character
                        // up to and including space removes it before the id is stored.
                        val trimmedUuidStringBase64 =
                            uuidStringBase64.trim { it <= ' ' }
                        val editor = preferences.edit()
                        editor.putString(
                            "unique_installation_id",
                            trimmedUuidStringBase64
                        )
                        editor.apply()
                        trimmedUuidStringBase64
                    }
                } else {
                    // Same generation steps as above, used when neither preference file has an id.
                    val uuid = UUID.randomUUID().toString()
                    val tmpUUIString =
                        uuid.replace("-", "") + java.lang.Long.toHexString(
                            TimeSync.currentTimeMillis() % (60 * 60 * 1000)
                        )
                    val uuidString =
                        if (tmpUUIString.length % 2 == 1) "0$tmpUUIString" else tmpUUIString
                    val uuidStringBase64 = Base64.encodeToString(
                        Hex.decodeHex(
                            uuidString.toCharArray()
                        ), Base64.DEFAULT
                    )
                    val trimmedUuidStringBase64 =
                        uuidStringBase64.trim { it <= ' ' }
                    val editor = preferences.edit()
                    editor.putString("unique_installation_id", trimmedUuidStringBase64)
                    editor.apply()
                    trimmedUuidStringBase64
                }
            }
        } catch (e: Exception) {
            BralatroTools.logException("MccServiceSettings getUniqueInstallationId()", e)
            fallbackInstallationId(context)
        }
    }

    /**
     * Both URLs are rebuilt from BASE_URL on every read, so they reflect the most recent
     * updateSettings call.
     */
    @JvmStatic
    val remoteSettingsUrl: String
        get() = "https://$BASE_URL/$MCC_COLLECT_BASE/$REMOTE_SETTINGS_URL_PROFILE"
    val collectionUrl: String
        get() = "https://$BASE_URL/$MCC_COLLECT_BASE/$DATA_COLLECTION_URL_EVENT"

    /**
     * Never null. A missing pii_data reads as an empty string, which matches neither PII constant
     * and so allows both identifiers.
     */
    @JvmStatic
    val piiDataSetting: String
        get() = PII_DATA ?: ""


    /*
     * Remote Settings calls below
     */
    var DEBUG_SETTINGS = ""
    /**
     * The default of 10 keeps getCollectCellNeighbours true unless a remote MaxCellNeighbours of 0
     * or less is set.
     */
    var MAX_CELL_NEIGHBOURS = 10
    private var ENABLE_FUSED_LOCATION_PROVIDER = true
    @JvmField
    var ALERT_DURATION_THRESHOLD = 10000L
    var ALERT_LOCATION_ACCURACY_THRESHOLD = 500L
    @JvmField
    var ALERT_DROPPED_CALL_THRESHOLD = 3000L
    @JvmField
    var ALERT_PROBLEM_CALL_THRESHOLD = 15000L
    @JvmField
    var ALERT_SERVICE_CHANGE_THRESHOLD = 5000L
    @JvmField
    var ALERT_END_DELAY = 5000L
    var HEARTBEAT_INTERVAL = 60 * 60 * 1000L
    var HEARTBEAT_LOCATION_ACCURACY_THRESHOLD = -1L
    var HEARTBEAT_LOCATION_AGE_THRESHOLD = -1L
    var HEARTBEAT_PASSIVE_GPS_ACCURACY_THRESHOLD = -1L
    var HEARTBEAT_PASSIVE_GPS_MINIMUM_DISTANCE_M = 5L

    var VIDEOSTREAM_SEQUENCE_DURATION = 20 * 1000L

    private const val DOWNLOAD_MINIMUM_SAMPLE_DURATION = 250L
    private const val UPLOAD_MINIMUM_SAMPLE_DURATION = 250L
    /**
     * 3 GiB in bytes: 3 * 1024 * 1024 * 1024 = 3,221,225,472.
     */
    var LOW_RAM_DEVICE_THRESHOLD = (3L * 1024 * 1024 * 1024)
    private const val REMOTE_SETTINGS_URL_PROFILE = "profile"

    /**
     * With no MCC/MNC passed in, the data SIM's identifier is used to look one up, and no data SIM
     * gives null. There is no local fallback, so a missing OnDemandTestScript entry also returns
     * null.
     */
    @JvmStatic
    fun getOnDemandTestScript(context: Context, simMccMnc: String? = null): String? {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)

        // If we didn't pass in a MccMnc, we're getting it for the data SIM
        if (simMccMnc == null) {
            val dataSim = SimCard.getDataSim(context)
            val simIdentifier = dataSim?.simIdentifier
            return if (simIdentifier != null) {
                val mccmnc =
                    BralatroTools.getSimMccMnc(context, simIdentifier)
                val setting = mccServiceRemoteSettings.getSetting(
                    mccmnc.toString(),
                    "OnDemandTestScript"
                )
                setting?.value
            } else {
                null
            }
        } else {
            val setting =
                mccServiceRemoteSettings.getSetting(simMccMnc, "OnDemandTestScript")
            return setting?.value
        }
    }

    fun getScheduledTestScript(context: Context, simMccMnc: String): String? {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        val setting = mccServiceRemoteSettings.getSetting(simMccMnc, "TestScript")
        return setting?.value
    }

    /**
     * Returns the remote CollectionType for that MCC/MNC if present, otherwise COLLECTION_TYPE.
     * updateSettings stores the result back into COLLECTION_TYPE, which isBigData reads.
     */
    fun getCollectionType(context: Context, simMccMnc: String): String {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)

        // If we have a remote settings
        if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "CollectionType"
            ) != null
        ) {
            return mccServiceRemoteSettings.getStringSetting(simMccMnc, "CollectionType")
        }

        // else resort to setting from manifest
        return COLLECTION_TYPE
    }

    /**
     * Follows the pattern of most getters below. getSetting is checked first so the typed read
     * runs only when the key exists; otherwise the manifest or built-in value is returned. Here
     * the fallback is ALERT_DURATION_THRESHOLD, 10,000 ms.
     */
    @JvmStatic
    fun getAutoAlertMinimumDuration(context: Context, simMccMnc: String): Long {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "AutoAlert/MinimumDuration"
            ) != null
        ) {
            return mccServiceRemoteSettings.getSettingLongValue(
                simMccMnc,
                "AutoAlert/MinimumDuration"
            )
        }
        return ALERT_DURATION_THRESHOLD
    }

    /**
     * The fallback is a fixed 250 ms that nothing in this object changes; the upload getter below
     * works the same way.
     */
    @JvmStatic
    fun getDownloadMinimumSampleDuration(context: Context, simMccMnc: String): Long {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "Speedtest/DownloadSampleDuration"
            ) != null
        ) {
            return mccServiceRemoteSettings.getSettingLongValue(
                simMccMnc,
                "Speedtest/DownloadSampleDuration"
            )
        }
        return DOWNLOAD_MINIMUM_SAMPLE_DURATION
    }

    @JvmStatic
    fun getUploadMinimumSampleDuration(context: Context, simMccMnc: String): Long {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "Speedtest/UploadSampleDuration"
            ) != null
        ) {
            return mccServiceRemoteSettings.getSettingLongValue(
                simMccMnc,
                "Speedtest/UploadSampleDuration"
            )
        }
        return UPLOAD_MINIMUM_SAMPLE_DURATION
    }

    @JvmStatic
    fun getLowRamDeviceThreshold(context: Context, simMccMnc: String): Long {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "LowRamDeviceThreshold"
            ) != null
        ) {
            return mccServiceRemoteSettings.getSettingLongValue(
                simMccMnc,
                "LowRamDeviceThreshold"
            )
        }
        return LOW_RAM_DEVICE_THRESHOLD
    }

    /**
     * Returns null when the key is absent, so callers can tell "no list" apart from an empty list.
     */
    @JvmStatic
    fun getRequestCellInfoBlocklistModels(context: Context, simMccMnc: String): ArrayList<String>? {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "RequestCellInfoBlocklistModels"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingStringArrayListValue(
                simMccMnc,
                "RequestCellInfoBlocklistModels",
                true
            )
        } else {
            null
        }
    }

    @JvmStatic
    fun getSnrConfig(context: Context, simMccMnc: String): String? {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "SnrConfig"
            ) != null
        ) {
            mccServiceRemoteSettings.getStringSetting(simMccMnc, "SnrConfig", null)
        } else {
            null
        }
    }

    fun getMaxWifiHotspots(context: Context, simMccMnc: String): Int {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "MaxWifiHotspots"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingIntValue(simMccMnc, "MaxWifiHotspots")
        } else {
            MAX_WIFI_HOTSPOTS
        }
    }

    @JvmStatic
    fun getCollectAutoAlerts(context: Context, simMccMnc: String): Boolean {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "AutoAlertsEnabled"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingBooleanValue(
                simMccMnc,
                "AutoAlertsEnabled"
            )
        } else {
            COLLECT_AUTO_ALERTS
        }
    }

    @JvmStatic
    fun getCollectCallEvents(context: Context, simMccMnc: String): Boolean {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "CallEventsEnabled"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingBooleanValue(
                simMccMnc,
                "CallEventsEnabled"
            )
        } else {
            COLLECT_CALL_EVENTS
        }
    }

    @JvmStatic
    fun getCollectCellChanges(context: Context, simMccMnc: String): Boolean {
        // Reads the boolean from the Setting it already fetched, so only one remote lookup is
        // made.
        val setting: Setting? = MccServiceRemoteSettings.getInstance(context)
            .getSetting(simMccMnc, "CollectCellChanges")
        return if (setting != null) {
            setting.booleanValue
        } else {
            COLLECT_CELL_CHANGES
        }
    }

    /**
     * Derived rather than stored: true when the effective maximum is above 0. For example, a
     * remote MaxCellNeighbours of 0 turns neighbour collection off.
     */
    fun getCollectCellNeighbours(context: Context, simMccMnc: String): Boolean {
        return getMaxCellNeighbours(context, simMccMnc) > 0
    }

    fun getMaxCellNeighbours(context: Context, simMccMnc: String): Int {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "MaxCellNeighbours"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingIntValue(simMccMnc, "MaxCellNeighbours")
        } else {
            MAX_CELL_NEIGHBOURS
        }
    }

    @JvmStatic
    fun getCollectWifiEvents(context: Context, simMccMnc: String): Boolean {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "WifiEvent/Enabled"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingBooleanValue(
                simMccMnc,
                "WifiEvent/Enabled"
            )
        } else {
            COLLECT_WIFI_EVENTS
        }
    }

    /**
     * True only when the effective MaxWifiHotspots is above 0. The local default is 0, so without
     * a remote entry this is false.
     */
    @JvmStatic
    fun getCollectWifiHotspots(context: Context, simMccMnc: String): Boolean {
        return getMaxWifiHotspots(context, simMccMnc) > 0
    }

    @JvmStatic
    fun getHeartbeatSchedulerEnabled(context: Context, simMccMnc: String): Boolean {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "Heartbeat/Enabled"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingBooleanValue(
                simMccMnc,
                "Heartbeat/Enabled"
            )
        } else {
            ENABLE_HEARTBEAT_SCHEDULER
        }
    }

    fun getHeartbeatExcludeScreenOff(context: Context, simMccMnc: String): Boolean {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "Heartbeat/ExcludeScreenOff"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingBooleanValue(
                simMccMnc,
                "Heartbeat/ExcludeScreenOff"
            )
        } else {
            HEARTBEAT_EXCLUDE_SCREEN_OFF
        }
    }

    @JvmStatic
    fun getHeartbeatInterval(context: Context, simMccMnc: String): Long {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "Heartbeat/Interval"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingLongValue(
                simMccMnc,
                "Heartbeat/Interval"
            )
        } else {
            HEARTBEAT_INTERVAL
        }
    }

    fun getHeartbeatLocationAccuracyThreshold(context: Context, simMccMnc: String): Long {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "Heartbeat/LocationAccuracyThreshold"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingLongValue(
                simMccMnc,
                "Heartbeat/LocationAccuracyThreshold"
            )
        } else {
            HEARTBEAT_LOCATION_ACCURACY_THRESHOLD
        }
    }

    fun getHeartbeatLocationAgeThreshold(context: Context, simMccMnc: String): Long {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "Heartbeat/LocationAgeThreshold"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingLongValue(
                simMccMnc,
                "Heartbeat/LocationAgeThreshold"
            )
        } else {
            HEARTBEAT_LOCATION_AGE_THRESHOLD
        }
    }

    /**
     * No field backs this getter, so without a remote entry it always returns false.
     */
    fun getHeartbeatPassiveGpsEnabled(context: Context, simMccMnc: String): Boolean {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "Heartbeat/PassiveGpsEnabled"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingBooleanValue(
                simMccMnc,
                "Heartbeat/PassiveGpsEnabled"
            )
        } else {
            false
        }
    }

    fun getPassiveGpsAccuracyThreshold(context: Context, simMccMnc: String): Long {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "Heartbeat/PassiveGpsAccuracyThreshold"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingLongValue(
                simMccMnc,
                "Heartbeat/PassiveGpsAccuracyThreshold"
            )
        } else {
            HEARTBEAT_PASSIVE_GPS_ACCURACY_THRESHOLD
        }
    }

    /**
     * Both conditions must hold: the device info must report Lollipop or higher, and the
     * fused-location setting for this SIM must be on.
     */
    fun shouldFusedLocationProviderBeUsed(
        context: Context,
        networkStateRepository: NetworkStateRepository,
        simMccMnc: String
    ): Boolean {
        val isAndroidLollipopOrHigher = networkStateRepository.deviceInfo.isLollipopOrHigher
        val mccServiceFlpEnabled = getUseFusedLocationProvider(context, simMccMnc)
        return isAndroidLollipopOrHigher && mccServiceFlpEnabled
    }

    fun getPassiveGpsMinimumDistanceM(context: Context, simMccMnc: String): Long {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "Heartbeat/PassiveGpsMinimumDistanceM"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingLongValue(
                simMccMnc,
                "Heartbeat/PassiveGpsMinimumDistanceM"
            )
        } else {
            HEARTBEAT_PASSIVE_GPS_MINIMUM_DISTANCE_M
        }
    }

    /**
     * Falls back to the heartbeat interval, which can itself come from remote Heartbeat/Interval
     * or the one-hour default.
     */
    fun getPassiveGpsInterval(context: Context, simMccMnc: String): Long {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "Heartbeat/PassiveGpsInterval"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingLongValue(
                simMccMnc,
                "Heartbeat/PassiveGpsInterval"
            )
        } else {
            getHeartbeatInterval(
                context,
                simMccMnc
            )
        }
    }

    fun getDatTestLocationAccuracyThreshold(context: Context, simMccMnc: String): Long {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "DataTest/LocationAccuracyThreshold"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingLongValue(
                simMccMnc,
                "DataTest/LocationAccuracyThreshold"
            )
        } else {
            DATA_TEST_LOCATION_ACCURACY_THRESHOLD
        }
    }

    fun getDataTestLocationAgeThreshold(context: Context, simMccMnc: String): Long {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "DataTest/LocationAgeThreshold"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingLongValue(
                simMccMnc,
                "DataTest/LocationAgeThreshold"
            )
        } else {
            DATA_TEST_LOCATION_AGE_THRESHOLD
        }
    }

    @JvmStatic
    fun getClassifyCallSetupFailure(context: Context, simMccMnc: String): Boolean {
        val setting: Setting? = MccServiceRemoteSettings.getInstance(context)
            .getSetting(simMccMnc, "ClassifyCallSetupFailure")
        return if (setting != null) {
            setting.booleanValue
        } else {
            CLASSIFY_CALL_SETUP_FAILURE
        }
    }

    @JvmStatic
    fun getPerformTestOnStart(context: Context, simMccMnc: String): Boolean {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "DataTest/PerformTestOnStart"
            ) != null
        ) {
            mccServiceRemoteSettings
                .getSettingBooleanValue(
                    simMccMnc,
                    "DataTest/PerformTestOnStart"
                )
        } else {
            PERFORM_TEST_ON_START
        }
    }

    fun getDataSendingIntervalDefault(context: Context, simMccMnc: String): Long {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "DataSendingInterval"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingLongValue(
                simMccMnc,
                "DataSendingInterval"
            )
        } else {
            SEND_DATA_INTERVAL
        }
    }

    fun getSettingsCheckDefault(context: Context, simMccMnc: String): Long {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "SettingsCheckInterval"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingLongValue(
                simMccMnc,
                "SettingsCheckInterval"
            )
        } else {
            CHECK_SETTINGS_INTERVAL
        }
    }

    @JvmStatic
    fun getOperatorSupportsVolte(context: Context, simMccMnc: String): Boolean {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "Operator/SupportsVolte"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingBooleanValue(
                simMccMnc,
                "Operator/SupportsVolte"
            )
        } else {
            OPERATOR_SUPPORTS_VOLTE
        }
    }

    /**
     * Int.MIN_VALUE is passed as the default so a value that cannot be read can be detected. That
     * sentinel and a missing key both return null.
     */
    fun getProfileId(context: Context, simMccMnc: String): Int? {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        if (mccServiceRemoteSettings.getSetting(simMccMnc, "ProfileId") != null) {
            val profileId = mccServiceRemoteSettings.getSettingIntValue(
                simMccMnc,
                "ProfileId",
                Int.MIN_VALUE
            )
            if (profileId != Int.MIN_VALUE) {
                return profileId
            }
        }
        return null
    }

    @JvmStatic
    fun getUseFusedLocationProvider(context: Context, simMccMnc: String): Boolean {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "UseFusedLocationProvider"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingBooleanValue(
                simMccMnc,
                "UseFusedLocationProvider"
            )
        } else {
            ENABLE_FUSED_LOCATION_PROVIDER
        }
    }

    fun getVideoStreamSessionSequenceDuration(context: Context, simMccMnc: String): Long {
        val mccServiceRemoteSettings = MccServiceRemoteSettings.getInstance(context)
        return if (mccServiceRemoteSettings.getSetting(
                simMccMnc,
                "VideoStreamSession/SequenceDuration"
            ) != null
        ) {
            mccServiceRemoteSettings.getSettingLongValue(
                simMccMnc,
                "VideoStreamSession/SequenceDuration"
            )
        } else {
            VIDEOSTREAM_SEQUENCE_DURATION
        }
    }

    /**
     * With a specific MCC/MNC, returns that SIM's remote value or the manifest value. With none,
     * it starts from the manifest value and becomes true if any SIM's remote entry is true; a
     * remote false never turns a manifest true off. For example, manifest false, SIM A remote true
     * and SIM B remote false gives true.
     */
    fun getSendDataOnWifiOnly(
        context: Context,
        simMccMnc: String? = null
    ): Boolean {
        val mccServiceRemoteSettings =
            MccServiceRemoteSettings.getInstance(context)

        // If we didn't pass in a MccMnc, iterate all Sims
        if (simMccMnc == null) {
            var sendDataOverWifiOnly =
                SEND_DATA_OVER_WIFI_ONLY

            // Iterate all the available sim cards and the global default
            for (sim: SimCard in SimCard.getSims(context)) {
                val simMccMnc1: String =
                    BralatroTools.getSimMccMnc(context, sim.simIdentifier).toString()
                if (mccServiceRemoteSettings.getSetting(
                        simMccMnc1,
                        "SendDataOverWifiOnly"
                    ) != null
                ) {
                    if (mccServiceRemoteSettings.getSettingBooleanValue(
                            simMccMnc1,
                            "SendDataOverWifiOnly"
                        )
                    ) {
                        sendDataOverWifiOnly = true
                    }
                }
            }
            return sendDataOverWifiOnly
        } else {
            return if (mccServiceRemoteSettings.getSetting(
                    simMccMnc,
                    "SendDataOverWifiOnly"
                ) != null
            ) {
                mccServiceRemoteSettings.getSettingBooleanValue(
                    simMccMnc,
                    "SendDataOverWifiOnly"
                )
            } else {
                SEND_DATA_OVER_WIFI_ONLY
            }
        }
    }

    /**
     * Fixed version text followed by operatorCode, so the result changes after updateSettings.
     */
    @JvmStatic
    fun getAptusVersion(): String {
        return "4.6.2-" + operatorCode
    }

    fun getAppOperator(): Int {
        return appOperator
    }

    /**
     * Splits on bare commas without trimming, so "a, b" gives "a" and " b". Only trailing empty
     * items are dropped, so "a,b," gives [a, b]. An empty setting returns null rather than an
     * empty list.
     */
    fun getExternalSettingsKeys(): ArrayList<String>? {
        try {
            if (EXTERNAL_SETTINGS_KEYS.isNotEmpty()) {
                val settings = EXTERNAL_SETTINGS_KEYS.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                val keys = ArrayList<String>()
                for (setting in settings) {
                    keys.add(setting)
                }
                return keys
            }
        } catch (_: Exception) {
        }
        return null
    }

    /**
     * Exact, case-sensitive token match against the allow_roaming_data_transfer list. With that
     * key absent the list is empty, and all four checks return false.
     */
    fun isDataTestingAllowedWhileRoaming(): Boolean {
        return enabledDataTransfersWhileRoaming.contains(
            ENABLE_DATA_TESTS_WHILE_ROAMING
        )
    }

    fun isTimeSyncingAllowedWhileRoaming(): Boolean {
        return enabledDataTransfersWhileRoaming.contains(
            ENABLE_NETWORK_TIME_SYNC_WHILE_ROAMING
        )
    }

    fun isDataFlushingAllowedWhileRoaming(): Boolean {
        return enabledDataTransfersWhileRoaming.contains(
            ENABLE_DATA_FLUSHING_WHILE_ROAMING
        )
    }

    fun isSettingsCheckingAllowedWhileRoaming(): Boolean {
        return enabledDataTransfersWhileRoaming.contains(
            ENABLE_SETTINGS_CHECK_WHILE_ROAMING
        )
    }

    /**
     * Checks every active SIM, not only the data SIM, and returns true at the first one that looks
     * roaming. A SIM counts as roaming if the OS flags it, if the MCCs (first three digits) of its
     * SIM and network MCC/MNC differ, or if the live cell MCC differs from the network MCC. For
     * example, SIM 310260 against network 311480 compares 310 with 311 and returns true.
     */
    @JvmStatic
    fun isUserRoamingOnDataSim(context: Context): Boolean {
        val sims = SimCard.getSims(context)
        for (sim in sims) {
            if (sim.isActive) {

                if (sim.isRoaming) {
                    return true
                }

                // If Android OS doesn't detect Sim is Roaming, Look at Sim Operator and Registered Network Operator
                val simMcc = sim.getSimMccMnc()
                val networkMcc = sim.getNetworkMccMnc()

                // Strings shorter than three characters or not numeric become null and skip the
                // comparison. Only MCCs above 99 are compared, so "001" parses to 1 and is
                // ignored.
                val simMccInt = simMcc?.takeIf { it.length >= 3 }?.take(3)?.toIntOrNull()
                val networkMccInt = networkMcc?.takeIf { it.length >= 3 }?.take(3)?.toIntOrNull()

                if (simMccInt != null && networkMccInt != null && simMccInt > 99 && networkMccInt > 99 && simMccInt != networkMccInt) { return true }

                // Otherwise compare against the MCC of the cell info held by the network state repository
                val liveCellInfo = NetworkStateRepository.getInstance(context, sim.simIdentifier).cellInfo
                val liveNetworkMccInt = liveCellInfo?.mcc

                // Perform the comparison on the extracted integer values
                if (liveNetworkMccInt != null && networkMccInt != null && liveNetworkMccInt > 99 && networkMccInt > 99 && liveNetworkMccInt != networkMccInt) { return true }
            }
        }
        return false
    }

    /**
     * True only for the exact lowercase text. updateSettings lowercases the manifest value, but a
     * remote CollectionType is stored exactly as returned.
     */
    fun isBigData(): Boolean {
        return COLLECTION_TYPE == "bigdata"
    }

    /**
     * The context is not used. This only changes the in-memory flag, and nothing here persists it.
     */
    fun setIncognitoMode(context: Context, incognitoModeEnabled: Boolean) {
        this.incognitoModeEnabled = incognitoModeEnabled
    }

    /**
     * Operators above 100000, such as the default 100535, default to "api"; all others default to
     * "mcc". A non-empty app_type from the manifest wins in both cases.
     */
    @JvmStatic
    val appType: String?
        get() {
            // If it's an API the appOperator will be > 100000
            if (appOperator > 100000) {
                return if (CUSTOM_APP_TYPE == null || CUSTOM_APP_TYPE?.length!! <= 0) "api" else CUSTOM_APP_TYPE
            } else {
                // Otherwise the appOperator is the actual operator
                return if (CUSTOM_APP_TYPE == null || CUSTOM_APP_TYPE?.length!! <= 0) "mcc" else CUSTOM_APP_TYPE
            }
        }

    /**
     * Does nothing unless debug mode is on and the URL is not blank. It builds a text block of
     * URL, body and response, where null parts appear as the text "null". It saves the block
     * through SdCardTools under the logger directory or a fixed fallback folder, then registers
     * the returned path. Any failure is ignored.
     */
    @JvmStatic
    fun logRequest(
        context: Context,
        fn: String?,
        url: String?,
        body: String?,
        response: String?
    ) {
        // Only in debug mode
        if (DEBUG_MODE_ENABLED) {
            // Check if anything was set in the request
            if (url != null && url.isNotBlank()) {
                try {
                    // Work out where we're going to save the log
                    var logDir: String? = BralatroLogger.getInstance().logDirectory
                    if (logDir == null || logDir.isBlank()) logDir = "aptus"

                    // Build the log contents
                    val requestString =
                        "Request:\n" + url + "\n\nBody:\n" + body + "\n\nResponse:\n" + response

                    val fileContents = requestString.toByteArray()

                    // Create the respective log file
                    val path = SdCardTools.savesBytesToFile(logDir, fn, fileContents)

                    SdCardTools.registerFile(context, path)
                } catch (_: Exception) {
                }
            }
        }
    }
}
