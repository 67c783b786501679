/*
 * Keeps the remote settings the server sends, per SIM, in one shared object that persists them to
 * a private file. The shared instance first moves any settings stored in the older single-SIM
 * format into the current format, then loads the saved map. parseSettingsXml merges a server reply
 * into the map and drops null or out-of-range values. It then calls notifySettingChanged for each
 * changed key, which reschedules work or updates matching SIM cards, and then it broadcasts an
 * update and saves. The typed getters read values back and fall back to a caller default when a
 * setting is absent.
 */
package com.bralatro.mcc.api.remotesettings

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.common.collect.Lists
import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.tools.FileTools
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.workers.WorkScheduler
import java.io.Serializable
import java.util.Hashtable
import java.util.Locale

/**
 * The private constructor forces callers through getInstance, so every caller shares one settings
 * map for the whole process.
 */
class MccServiceRemoteSettings private constructor() : Serializable {

    companion object {

        private const val serialVersionUID = 8368525626146122630L

        private const val TAG = "MccServiceRemoteSettings"

        /**
         * Holds the shared object. getInstance and reset change it, and both are synchronized on
         * the companion.
         */
        private var instance: MccServiceRemoteSettings? = null

        /**
         * Creates the object lazily on first use. Migration must run before loading, because
         * migrateLegacySettings writes the converted entries into the current file through
         * saveSettings, and loadSettings then replaces the whole map with that file's contents, so
         * the migrated entries survive the reload.
         */
        @Keep
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MccServiceRemoteSettings {
            // Later calls skip migration and loading entirely, so files are read at most once per
            // instance.
            if (instance == null) {
                instance = MccServiceRemoteSettings()
                instance?.apply {
                    migrateLegacySettings(context)
                    loadSettings(context)
                }
            }
            return instance!!
        }

        /**
         * Replaces the shared object with an empty one without reading storage. Because instance
         * is then non-null, later getInstance calls return this empty object and never load the
         * saved file.
         */
        @Synchronized
        fun reset() {
            instance = MccServiceRemoteSettings()
        }

        /**
         * Prefix of every stored key and of every key requested from the server, so
         * "Heartbeat/Interval" is stored and requested as "mccapi/heartbeat/interval".
         */
        var domain = "MccApi"
            private set

        /**
         * With the default domain this returns a one-element list holding
         * "MccApi/RequestCellInfoBlocklistModels", the domain-qualified name of the list-valued
         * setting.
         */
        @JvmStatic
        fun getSettingsOfListType(): ArrayList<String> {
            return Lists.newArrayList(domain + "/RequestCellInfoBlocklistModels")
        }

        /**
         * Names requested by default in xmlRequestString. Each one is lowercased and prefixed with
         * the domain there, so the casing here does not reach the request.
         */
        val settingKeys = arrayOf(
            "AutoAlertsEnabled",
            "CollectionType",
            "DataSendingInterval",
            "SettingsCheckInterval",
            "WifiEvent/Enabled",
            "CollectCellChanges",
            "SendDataOverWifiOnly",
            "MaxWifiHotspots",
            "MaxCellNeighbours",
            "RequestCellInfoBlocklistModels",
            "SnrConfig",
            "CallEventsEnabled",
            "ClassifyCallSetupFailure",
            "TestScript",
            "OnDemandTestScript",
            "DataTest/PerformTestOnStart",
            "DataTest/LocationAccuracyThreshold",
            "DataTest/LocationAgeThreshold",
            "Heartbeat/Enabled",
            "Heartbeat/Interval",
            "Heartbeat/LocationAccuracyThreshold",
            "Heartbeat/LocationAgeThreshold",
            "Heartbeat/ExcludeScreenOff",
            "Heartbeat/PassiveGpsEnabled",
            "Heartbeat/PassiveGpsInterval",
            "Heartbeat/PassiveGpsAccuracyThreshold",
            "Heartbeat/PassiveGpsMinimumDistanceM",
            "AutoAlert/MinimumDuration",
            "Speedtest/DownloadSampleDuration",
            "Speedtest/UploadSampleDuration",
            "Operator/SupportsVolte",
            "VideoStreamSession/SequenceDuration",
            "LowRamDeviceThreshold",
            "UseFusedLocationProvider"
        )

    }

    /**
     * Inner keys are lowercased and domain-qualified, in the same form getSetting and the remove
     * helpers build. Only loadSettings replaces the whole map.
     */
    @get:Keep
    var settings: MutableMap<String, MutableMap<String, Setting>> = mutableMapOf()
        // key: SIM MCC+MNC, value: map of settings, where key: setting name, value: Setting object
        private set
    /**
     * Optional extra names appended to the request. It stays null until setExternalSettingsKeys
     * receives a non-null list.
     */
    private var externalSettingsKeys: ArrayList<String>? = null

    init {
        validateSettings()
    }

    @Keep
    override fun toString(): String {
        return toString(false)
    }

    /**
     * Writes one "MCC+MNC:" header per SIM followed by its settings. If an exception occurs, it is
     * logged and the text built so far is returned.
     */
    @Keep
    fun toString(newLineAfterEveryElement: Boolean): String {
        val sb = StringBuilder()

        try {
            for ((simMccMnc, simSpecificSettings) in settings) {
                sb.append("\nMCC+MNC: $simMccMnc\n\n")
                for (s in simSpecificSettings.entries) {
                    sb.append(s.value.toString())
                    // With false, entries are joined by "; " and one line separator closes each
                    // SIM block, so each SIM's settings sit on a single line.
                    sb.append(if (newLineAfterEveryElement) System.getProperty("line.separator") else "; ")
                }
                if (!newLineAfterEveryElement) {
                    sb.append(System.getProperty("line.separator"))
                }
            }

        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }

        return sb.toString()

    }

    /**
     * Runs after every server merge. Removal leaves a key absent, so the typed getters then return
     * the caller's default instead of a bad value. Missing keys and SIMs without a map are left
     * untouched, and the bounds are inclusive.
     */
    fun validateSettings() {
        for (simMccMnc in settings.keys) {
            removeNullSetting(simMccMnc, domain, "CollectionType")
            removeIntOutOfRange(
                simMccMnc,
                domain,
                "ProfileId",
                -1,
                Int.MAX_VALUE
            )
            // The bounds are 600,000 and 172,800,000 ms, that is 10 minutes and 2 days. For
            // example, a DataSendingInterval of 300000 is below the minimum and is removed, while
            // 600000 is kept.
            removeLongOutOfRange(
                simMccMnc,
                domain,
                "DataSendingInterval",
                10 * 60 * 1000L,
                (1000 * 60 * 60 * 24 * 2).toLong()
            )
            removeLongOutOfRange(
                simMccMnc,
                domain,
                "SettingsCheckInterval",
                10 * 60 * 1000L,
                (1000 * 60 * 60 * 24 * 2).toLong()
            )
            removeIntOutOfRange(simMccMnc, domain, "MaxWifiHotspots", 0, 1000)
            removeIntOutOfRange(simMccMnc, domain, "MaxCellNeighbours", 0, 1000)
            removeNullSetting(simMccMnc, domain, "RequestCellInfoBlocklistModels")
            removeNullSetting(simMccMnc, domain, "SnrConfig")
            removeNullSetting(simMccMnc, domain, "TestScript")
            removeNullSetting(simMccMnc, domain, "OnDemandTestScript")
            removeLongOutOfRange(
                simMccMnc,
                domain,
                "DataTest/LocationAccuracyThreshold",
                -1,
                Integer.MAX_VALUE.toLong()
            )
            removeLongOutOfRange(
                simMccMnc,
                domain,
                "DataTest/LocationAgeThreshold",
                -1,
                Integer.MAX_VALUE.toLong()
            )
            removeLongOutOfRange(
                simMccMnc,
                domain,
                "Heartbeat/Interval",
                15 * 60 * 1000L,
                (1000 * 60 * 60 * 24 * 2).toLong()
            )
            removeLongOutOfRange(
                simMccMnc,
                domain,
                "Heartbeat/LocationAccuracyThreshold",
                -1,
                Integer.MAX_VALUE.toLong()
            )
            removeLongOutOfRange(
                simMccMnc,
                domain,
                "Heartbeat/LocationAgeThreshold",
                -1,
                Integer.MAX_VALUE.toLong()
            )
            removeLongOutOfRange(
                simMccMnc,
                domain,
                "Heartbeat/PassiveGpsInterval",
                1000,
                (1000 * 60 * 60 * 24 * 2).toLong()
            )
            removeLongOutOfRange(
                simMccMnc,
                domain,
                "Heartbeat/PassiveGpsAccuracyThreshold",
                -1,
                Integer.MAX_VALUE.toLong()
            )
            removeLongOutOfRange(
                simMccMnc,
                domain,
                "Heartbeat/PassiveGpsMinimumDistanceM",
                0,
                10000
            )
            removeLongOutOfRange(
                simMccMnc,
                domain,
                "AutoAlert/MinimumDuration",
                0,
                30 * 60 * 1000L
            )
            removeLongOutOfRange(
                simMccMnc,
                domain,
                "Speedtest/DownloadSampleDuration",
                0,
                60 * 1000L
            )
            removeLongOutOfRange(
                simMccMnc,
                domain,
                "Speedtest/UploadSampleDuration",
                0,
                60 * 1000L
            )
            removeLongOutOfRange(
                simMccMnc,
                domain,
                "VideoStreamSession/SequenceDuration",
                10 * 1000L,
                120 * 1000L
            )
            // The upper bound evaluates in Long to 107,374,182,400, which would overflow if
            // computed as Int.
            removeLongOutOfRange(
                simMccMnc,
                domain,
                "LowRamDeviceThreshold",
                0,
                1024L * 1024 * 1024 * 100
            )
        }
    }

    /**
     * Looks for previously saved settings in previous format and migrate them to current format
     */
    @Synchronized
    fun migrateLegacySettings(context: Context) {
        // The old file held one flat table with no SIM key. All of its entries are filed under the
        // primary SIM's MCC+MNC.
        var legacySettings: Hashtable<*, *>? = null
        try {
            if (FileTools.privateFileExists(context, "remote_settings.ser")) {
                val loaded =
                    FileTools.loadObjectFromPrivateFile(context, "remote_settings.ser")
                if (loaded is Hashtable<*, *>) {
                    legacySettings = loaded
                }
            }
        } catch (ignored: ClassCastException) {
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }

        try {
            // Nothing happens when the old file is missing, unreadable, not a Hashtable, or empty.
            // In those cases the old file is not deleted.
            if (legacySettings != null && legacySettings.size > 0) {
                BralatroTools.log(TAG, "Converting legacy event queue")
                val simMccMnc = BralatroTools.getSimMccMnc(context, SimIdentifier.PRIMARY).toString()
                settings[simMccMnc] = legacySettings.toMap() as MutableMap<String, Setting>
                // The old file is deleted before the save, so conversion is attempted only once
                // even if saveSettings then fails and logs.
                FileTools.deletePrivateFile(context, "remote_settings.ser")
                saveSettings(context) // Save the loaded settings into the new format
            }
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }
    }

    /**
     * Each key is compared in fully lowercased form, the same form parseSettingsXml passes in. A
     * key matching none of the branches does nothing, although a WorkScheduler is still
     * constructed.
     */
    fun notifySettingChanged(context: Context, settingKey: String, simMccMnc: String) {
        val keySettingsCheckInterval =
            (domain.lowercase(Locale.ROOT) + "/SettingsCheckInterval").lowercase(Locale.ROOT)
        val keyDataSendingInterval =
            (domain.lowercase(Locale.ROOT) + "/DataSendingInterval").lowercase(Locale.ROOT)
        val keySendDatabOverWifiOnly =
            (domain.lowercase(Locale.ROOT) + "/SendDataOverWifiOnly").lowercase(Locale.ROOT)
        val keyScheduledScript =
            (domain.lowercase(Locale.ROOT) + "/TestScript").lowercase(Locale.ROOT)
        val keyHeartbeatInterval =
            (domain.lowercase(Locale.ROOT) + "/Heartbeat/Interval").lowercase(Locale.ROOT)
        val keyHeartbeatEnabled =
            (domain.lowercase(Locale.ROOT) + "/Heartbeat/Enabled").lowercase(Locale.ROOT)
        val keyHeartbeatPassiveGpsEnabled =
            (domain.lowercase(Locale.ROOT) + "/Heartbeat/PassiveGpsEnabled").lowercase(Locale.ROOT)
        val keyHeartbeatPassiveGpsInterval =
            (domain.lowercase(Locale.ROOT) + "/Heartbeat/PassiveGpsInterval").lowercase(Locale.ROOT)
        val keyHeartbeatPassiveGpsMinimumDistanceM =
            (domain.lowercase(Locale.ROOT) + "/Heartbeat/PassiveGpsMinimumDistanceM").lowercase(Locale.ROOT)
        val keyRequestCellInfoBlacklistModels =
            (domain.lowercase(Locale.ROOT) + "/RequestCellInfoBlocklistModels").lowercase(Locale.ROOT)
        val keySnrConfig =
            (domain.lowercase(Locale.ROOT) + "/SnrConfig").lowercase(Locale.ROOT)


        val workScheduler = WorkScheduler(context)

        // Several keys share one rescheduling call. SendDataOverWifiOnly triggers both data
        // flushing and settings-check work, and any of the three passive-GPS keys triggers
        // passive-GPS monitoring.
        when (settingKey) {
            keySettingsCheckInterval -> {
                BralatroTools.log(TAG, "KEY_SETTINGS_CHECK_INTERVAL changed")
                workScheduler.scheduleSettingsCheckWork()
            }
            keyDataSendingInterval -> {
                BralatroTools.log(TAG, "KEY_DATA_SENDING_INTERVAL changed")
                workScheduler.scheduleDataFlushingWork()
            }
            keySendDatabOverWifiOnly -> {
                BralatroTools.log(TAG, "KEY_SEND_DATA_OVER_WIFI_ONLY changed")
                workScheduler.scheduleDataFlushingWork()
                workScheduler.scheduleSettingsCheckWork()
            }
            keyScheduledScript -> {
                BralatroTools.log(TAG, "KEY_SCHEDULED_TEST_SCRIPT changed")
                workScheduler.scheduleScriptWork()
            }
            keyHeartbeatInterval,
            keyHeartbeatEnabled -> {
                BralatroTools.log(TAG, "KEY_HEARTBEAT_INTERVAL or KEY_HEARTBEAT_ENABLED changed")
                workScheduler.scheduleHeartbeatWork()
            }
            keyHeartbeatPassiveGpsEnabled,
            keyHeartbeatPassiveGpsInterval,
            keyHeartbeatPassiveGpsMinimumDistanceM-> {
                BralatroTools.log(TAG, "KEY_HEARTBEAT_PASSIVE_GPS_* changed")
                workScheduler.schedulePassiveGpsMonitoring()
            }
            keyRequestCellInfoBlacklistModels -> {
                BralatroTools.log(TAG, "KEY_REQUEST_CELL_INFO_BLOCKLIST_MODELS changed")

                // The request-cell-info blocklist is only applied on Android Q (API 29)
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    val subsInInfo: List<SimCard> =
                        SimCard.getSimCards(context)
                    // Only SIM cards whose MCC+MNC equals the changed SIM's value are updated. If
                    // two inserted SIMs share one MCC+MNC, both receive the new list.
                    for (subscriptionInformation in subsInInfo) {
                        //Check if this is the correct SIM
                        val simInfo = BralatroTools.getSimMccMnc(context, subscriptionInformation.getSimIdentifier()).toString()
                        if (simInfo == simMccMnc) {
                            subscriptionInformation.setRequestCellInfoBlocklistModels(
                                MccServiceSettings.getRequestCellInfoBlocklistModels(context, simMccMnc),
                                context
                            )
                        }
                    }
                }
            }
            keySnrConfig -> {
                BralatroTools.log(TAG, "KEY_SNR_CONFIG changed")
                // Unlike the blocklist branch, the SNR config is pushed to matching SIM cards on
                // every Android version.
                val subsInInfo: List<SimCard> = SimCard.getSimCards(context)
                for (subscriptionInformation in subsInInfo) {
                    //Check if this is the correct SIM
                    val simInfo = BralatroTools.getSimMccMnc(
                        context,
                        subscriptionInformation.getSimIdentifier()
                    ).toString()
                    if (simInfo == simMccMnc) {
                        subscriptionInformation.setSnrConfig(
                            MccServiceSettings.getSnrConfig(context, simMccMnc),
                            context
                        )
                    }
                }
            }
        }
    }

    /**
     * Removes the entry when it is present but its value is null. Calling remove on an absent key,
     * or on a SIM with no map, changes nothing.
     */
    fun removeNullSetting(simMccMnc: String, domain: String?, key: String) {
        val lookupKey = "$domain/$key"
            .lowercase(Locale.getDefault())
        val simSettings = settings[simMccMnc]
        val setting = simSettings?.get(lookupKey)
        if (setting?.value == null) simSettings?.remove(lookupKey)
    }

    /**
     * Only acts when intValue yields a number, so a setting whose value gives no int is kept.
     * Unlike the Long variant, a removal here is not logged.
     */
    fun removeIntOutOfRange(
        simMccMnc: String,
        domain: String?,
        key: String,
        minimumValue: Int,
        maximumValue: Int
    ) {
        val lookupKey = "$domain/$key"
            .lowercase(Locale.getDefault())
        val simSettings = settings[simMccMnc]
        val setting = simSettings?.get(lookupKey)
        val value = setting?.intValue
        // The range is inclusive. For ProfileId with bounds -1 and Int.MAX_VALUE, a value of -2 is
        // removed and a value of -1 is kept.
        if (value != null && (value < minimumValue || value > maximumValue)) {
            simSettings?.remove(lookupKey)
        }
    }

    /**
     * Works like removeIntOutOfRange but reads longValue, which allows bounds beyond the Int
     * range. Each removal is logged as a warning naming the key, the bounds and the bad value.
     */
    fun removeLongOutOfRange(
        simMccMnc: String,
        domain: String?,
        key: String,
        minimumValue: Long,
        maximumValue: Long
    ) {
        val lookupKey = "$domain/$key"
            .lowercase(Locale.getDefault())
        val simSettings = settings[simMccMnc]
        val setting = simSettings?.get(lookupKey)
        val value = setting?.longValue
        if (value != null && (value < minimumValue || value > maximumValue)) {
            simSettings?.remove(lookupKey)
            BralatroTools.logWarning(
                MccServiceRemoteSettings::class.java.name,
                "Removed setting ($domain/$key) out of range (min: $minimumValue max: $maximumValue), invalid value: $value"
            )
        }
    }

    /**
     * Load settings from persistent storage
     */
    @Synchronized
    fun loadSettings(context: Context) {
        // The current map is replaced only when the file exists and holds a map. Otherwise the
        // in-memory settings are kept, and a ClassCastException is ignored without logging.
        try {
            if (FileTools.privateFileExists(context, "remote_settings_v2.ser")) {
                val loadedSettings =
                    FileTools.loadObjectFromPrivateFile(context, "remote_settings_v2.ser")
                if (loadedSettings != null) {
                    if (loadedSettings is MutableMap<*, *>) {
                        settings = loadedSettings as MutableMap<String, MutableMap<String, Setting>>
                    }
                }
            }
        } catch (ignored: ClassCastException) {
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }
    }

    /**
     * Retrieve a setting by its name/key
     */
    fun getSetting(simMccMnc: String, name: String?): Setting? {
        var setting: Setting? = null

        // Returns null for a null name, an empty map, an unknown SIM or an unknown key. Callers
        // pass the name without the domain, which is added here.
        if (name != null && !settings.isEmpty()) {
            val key = "$domain/$name".lowercase(Locale.getDefault())
            val simSettings = settings[simMccMnc]
            setting = simSettings?.get(key)
        }

        return setting
    }

    /**
     * Convenience method to retrieve a boolean setting, availability if not vital and default
     * value should be used
     */
    fun getSettingBooleanValue(
        simMccMnc: String,
        name: String?,
        defaultValue: Boolean = false
    ): Boolean {
        val setting = getSetting(simMccMnc, name)
        // Falls back to defaultValue both when the setting is absent and when booleanValue gives
        // null.
        return setting?.booleanValue ?: defaultValue
    }

    /**
     * Convenience method to retrieve an integer setting, availability if not vital and default
     * value should be used
     */
    fun getSettingIntValue(simMccMnc: String, name: String?, defaultValue: Int = Int.MAX_VALUE): Int {
        val setting = getSetting(simMccMnc, name)
        // The default is Int.MAX_VALUE when the caller gives none, so callers that rely on the
        // default must treat that value as unset.
        return setting?.intValue ?: defaultValue
    }

    /**
     * Convenience method to retrieve a long setting, availability if not vital and default
     * value should be used
     */
    fun getSettingLongValue(
        simMccMnc: String,
        name: String?,
        defaultValue: Long = Long.MAX_VALUE
    ): Long {
        val setting = getSetting(simMccMnc, name)
        return setting?.longValue ?: defaultValue
    }


    /**
     * Convenience method to retrieve an ArrayList of strings setting, availability if not vital
     * and default value should be used. Returns null rather than a default value
     *
     * @param simMccMnc          SIM MCC/MNC
     * @param name               Setting name
     * @param lowercaseElements  Whether to return all strings lowercased, this parameter should not
     *                           be used when the elements may contain case-sensitive values
     * @return                   Array list or null
     */
    fun getSettingStringArrayListValue(
        simMccMnc: String,
        name: String?,
        lowercaseElements: Boolean
    ): ArrayList<String>? {
        var arrayList: ArrayList<String>? = null

        try {
            // Errors from the list conversion are logged and null is returned, so callers cannot
            // tell a failed conversion from a missing setting.
            val setting = getSetting(simMccMnc, name)
            if (setting != null) {
                arrayList = setting.getStringArrayListValue(lowercaseElements)
            }

        } catch (e: Exception) {
            BralatroTools.logException(MccServiceRemoteSettings::class.java.name, e)
        }

        return arrayList
    }

    /**
     * Convenience method to retrieve a string setting, availability if not vital and default
     * value should be used
     */
    fun getStringSetting(simMccMnc: String, name: String?, defaultValue: String? = null): String {
        val setting = getSetting(simMccMnc, name)
        // The fallback is force-unwrapped. Callers that may meet a missing setting must pass a
        // non-null defaultValue, or this throws NullPointerException.
        return setting?.value ?: defaultValue!!
    }

    /**
     * Save settings to persistent storage
     */
    @Synchronized
    fun saveSettings(context: Context) {
        try {
            // Writes the whole two-level map to the current file. A failure is logged and not
            // rethrown, so the in-memory settings remain changed even when they were not stored.
            FileTools.saveObjectToPrivateFile(
                context,
                "remote_settings_v2.ser",
                settings,
                true
            )
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }
    }

    /**
     * Parse settings XML returned from the server and save them into local storage
     */
    fun parseSettingsXml(context: Context, simMccMnc: String, xml: String): Boolean {
        var settingsReceived = false
        try {
            // The parser's result is iterated as pairs of a setting name and a Setting. Any
            // exception from parsing or merging is logged below and makes the method return
            // whatever settingsReceived had reached by then.
            val settingsFromServer = SettingsXmlParser().parse(xml)
            val keysUpdated = ArrayList<String>()

            // Merge new settings from server
            for ((key, value) in settingsFromServer) {
                val settingKey = key.lowercase(Locale.US)
                val newSetting = value

                // A SIM with no map yet gets a fresh one, which is written back into settings
                // after each entry.
                val settingsForCurrentSim = settings[simMccMnc] ?: mutableMapOf()


                if (settingsForCurrentSim.containsKey(settingKey)) {
                    val existingSetting = settingsForCurrentSim[settingKey]

                    // Save the new setting only when its value is different than the previously existing one
                    if (existingSetting?.value != newSetting.value) {
                        // An entry counts as updated only when its value differs. For example, if
                        // the stored value is "50" and the server sends "50", nothing is recorded,
                        // but "60" replaces the entry and queues its key for notification.
                        settingsForCurrentSim[settingKey] = newSetting
                        settingsReceived = true
                        keysUpdated.add(settingKey)
                    }

                } else {
                    settingsForCurrentSim[settingKey] = newSetting
                    settingsReceived = true
                    keysUpdated.add(settingKey)
                }

                settings[simMccMnc] = settingsForCurrentSim

            }

            // Settings received
            if (settingsReceived) {
                // Validate settings before sending any notifications
                validateSettings()

                // Send notification in case anything is listening for these updates
                for (key in keysUpdated) {
                    // Validation runs first, so an out-of-range value is already removed from the
                    // map when these handlers run. Its key is still notified, because keysUpdated
                    // was filled before validation.
                    notifySettingChanged(context, key, simMccMnc)
                }

                // One local broadcast goes out per merge that changed anything, however many keys
                // were updated.
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("MccServiceRemoteSettings.ACTION_REMOTE_SETTINGS_UPDATED")
                )
            }
        } catch (e: Exception) {
            BralatroTools.logException(MccServiceRemoteSettings::class.java.name, e)
        }

        // Saving sits outside the try block, so changes merged before a later exception are still
        // written to storage.
        if (settingsReceived) {
            saveSettings(context)
        }

        return settingsReceived
    }

    /**
     * Set external settings keys. These keys are used to specifically request settings from the
     * server that are not include in our default list of keys
     *
     * @param settingsKeys Key list.
     */
    fun setExternalSettingsKeys(settingsKeys: ArrayList<String>?) {
        // A null argument leaves any previously set list in place. The list is copied, so later
        // changes to the caller's list do not alter the request.
        if (settingsKeys != null) {
            externalSettingsKeys = settingsKeys.clone() as ArrayList<String>
        }
    }

    /**
     * Requests for remote settings. Theses should include config for the SDK and other
     * components.
     */
    @Keep
    fun xmlRequestString(): String {
        val xmlString = StringBuffer()
        xmlString.append("<keys>")

        // Builds, for example, "<key>mccapi/autoalertsenabled</key>" for each default name, all
        // inside one "<keys>" element.
        for (key in settingKeys) {
            val domain = domain.lowercase(Locale.ROOT)
            val setting = key.lowercase(Locale.ROOT)

            xmlString.append("<key>").append("$domain/$setting").append("</key>")
        }

        try {
            // External names follow the defaults and get the same lowercased domain prefix. Empty
            // names are skipped, and a duplicate of a default name is sent twice.
            externalSettingsKeys?.let { externalKeys ->
                for (key in externalKeys) {
                    val setting = key.lowercase(Locale.getDefault())
                    if (setting.isNotEmpty()) {
                        val domain = domain.lowercase(Locale.ROOT)
                        xmlString.append("<key>").append("$domain/$setting").append("</key>")
                    }
                }
            }

        } catch (e: Exception) {
            BralatroTools.logException(MccServiceRemoteSettings::class.java.name, e)
        }

        // The closing tag is appended after the try block, so the request stays well-formed even
        // when adding the external keys fails partway.
        xmlString.append("</keys>")

        return xmlString.toString()
    }

}
