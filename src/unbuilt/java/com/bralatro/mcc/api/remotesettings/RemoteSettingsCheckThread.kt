/*
 * Runs the remote settings check on a background thread and reports outcomes through a shared
 * PublishSubject. run refreshes settings, then calls checkSettings, which calls
 * performSettingsCheck and sends the reinitialise local broadcast only when that returns true.
 * performSettingsCheck walks the SIM cards, applies the Wi-Fi and roaming rules, fetches and
 * parses the settings XML, logs each exchange per subscription and emits a result per SIM. The
 * companion flags are shared by every instance: run reads isRunning to decide whether to start,
 * and settingsCheckPerformed tells the end of the check whether any SIM was handled.
 */
package com.bralatro.mcc.api.remotesettings

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.MccServiceSettings
import com.bralatro.mcc.api.MccServiceSettings.DEBUG_MODE_ENABLED
import com.bralatro.mcc.api.MccServiceSettings.externalSettingsKeys
import com.bralatro.mcc.api.MccServiceSettings.getSendDataOnWifiOnly
import com.bralatro.mcc.api.MccServiceSettings.isSettingsCheckingAllowedWhileRoaming
import com.bralatro.mcc.api.MccServiceSettings.isUserRoamingOnDataSim
import com.bralatro.mcc.api.MccServiceSettings.logRequest
import com.bralatro.mcc.api.MccServiceSettings.remoteSettingsUrl
import com.bralatro.mcc.api.MccServiceSettings.updateSettings
import com.bralatro.mcc.api.tools.HttpResponseException
import com.bralatro.mcc.api.tools.HttpTools.getData
import com.bralatro.mcc.api.tools.BralatroMobileCountryNetworkCodeString
import com.bralatro.mcc.api.tools.BralatroNetworkTools.isWifiConnected
import com.bralatro.mcc.api.tools.BralatroTools.getSimMccMnc
import com.bralatro.mcc.api.tools.BralatroTools.log
import com.bralatro.mcc.api.tools.BralatroTools.logException
import com.bralatro.timesyncapi.TimeSync
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Queries the server for new settings. When the check succeeds, it sends the action
 * "com.bralatro.mcc.api.REINITIALISE_SERVICE_ACTION" as a local broadcast.
 */
class RemoteSettingsCheckThread(
    private val context: Context) : Thread() {

    override fun run() {
        try {
            // When the flag is already set, this run reports failure and returns before the reset
            // at the end, leaving the flag as the other caller set it.
            if (isRunning) {
                notifySettingResult(false)
                return
            }
            isRunning = true
            updateSettings(context)
            checkSettings(context)
        } catch (e: Exception) {
            logException(TAG, e)
        }
        // Exceptions from the refresh or the check are logged and swallowed above, so this reset
        // still runs after a failure.
        isRunning = false
    }

    companion object {
        private val TAG = RemoteSettingsCheckThread::class.java.name
        /**
         * Subscribers only receive values emitted after they subscribe, since a PublishSubject
         * keeps no last value; one check can emit several values, one per SIM plus an extra false
         * when no SIM was handled.
         */
        val settingResultObservable: PublishSubject<Boolean> = PublishSubject.create()

        /**
         * Set and cleared by both run and checkSettings.
         */
        var isRunning = false

        /**
         * Set once a SIM has gone through the loop; the check at the end of performSettingsCheck
         * reads it to emit false when no SIM was handled.
         */
        var settingsCheckPerformed: Boolean = false

        fun notifySettingResult(successful: Boolean) {
            settingResultObservable.onNext(successful)
        }

        fun sendReinitialiseBroadcast(context: Context?) {
            // context must not be null; the !! throws NullPointerException otherwise.
            LocalBroadcastManager.getInstance(context!!)
                .sendBroadcast(Intent("com.bralatro.mcc.api.REINITIALISE_SERVICE_ACTION"))
        }

        /**
         * Returns true when at least one SIM's settings were fetched and parsed and the time sync
         * attempt ran without an exception reaching the outer catches.
         */
        fun performSettingsCheck(context: Context): Boolean {
            val prefs =
                context.getSharedPreferences("com.bralatro.mcc.sdk.SHARED_PREFERNCES", 0)
            // With no stored forbidden time the default is now, so the sum lands one day ahead and
            // the check runs; for example, a stored 1,000,000 ms gives 87,400,000 ms, and the
            // check runs while the current time is at or below that.
            val nextForbiddenResponseTime = (
                    prefs.getLong("last_forbidden_request_time", TimeSync.currentTimeMillis())
                            + TimeUnit.DAYS.toMillis(1L))

            return if (nextForbiddenResponseTime >= TimeSync.currentTimeMillis()) {
                log(TAG, "Performing Settings check")
                var successful = false
                // An empty SIM list skips the loop and leaves successful false, so the method
                // returns false.
                val simCards = SimCard.getSimCards(context)
                for (simCard in simCards) {
                    // requestUrl stays empty when an exception comes before it is assigned; every
                    // catch replaces response with the exception text.
                    var requestUrl = ""
                    var response = ""
                    // Result reported for this SIM; only an IOException counts as a failed check
                    var resultSuccessful: Boolean
                    try {
                        val mccMnc: BralatroMobileCountryNetworkCodeString = getSimMccMnc(
                            context,
                            simCard.getSubscriptionId()
                        )
                        // These network rules apply only off Wi-Fi; each rejection emits false and
                        // returns from the whole method, so later SIMs are not checked and nothing
                        // is logged for this one.
                        if (!isWifiConnected(context)) {
                            if (isUserRoamingOnDataSim(context)) {
                                if (!isSettingsCheckingAllowedWhileRoaming) {
                                    log(
                                        TAG,
                                        "User is roaming and not on Wi-Fi, aborting settings HTTP manager"
                                    )
                                    notifySettingResult(false)
                                    return false
                                }
                            }
                            if (getSendDataOnWifiOnly(context, mccMnc.toString())) {
                                log(TAG, "User is not on Wi-Fi, only Wi-Fi connection are allowed in the configuration (getSendDataOnWifiOnly)")
                                notifySettingResult(false)
                                return false
                            }
                        }
                        log(TAG, "Starting MccServiceRemoteSettingsHttpThread")

                        // The external keys are set on the shared instance before the request XML
                        // is built from it.
                        val remoteSettings = MccServiceRemoteSettings.getInstance(context)
                        remoteSettings.externalSettingsKeys = externalSettingsKeys
                        val xmlSettingsString = remoteSettings.xmlRequestString()
                        log(
                            TAG,
                            ("Settings XML Request: "
                                    + xmlSettingsString)
                        )
                        requestUrl = remoteSettingsUrl

                        //getData gets the XML settings back as a string
                        response = getData(
                            context,
                            remoteSettingsUrl,
                            mccMnc
                        )
                        // In debug mode with non-empty debug settings, the server is still queried
                        // but DEBUG_SETTINGS is parsed in place of the response; in either branch
                        // a false parse result still lets the SIM count as successful.
                        if (DEBUG_MODE_ENABLED
                            && MccServiceSettings.DEBUG_SETTINGS.isNotEmpty()
                        ) {
                            val parseResult =
                                remoteSettings.parseSettingsXml(
                                    context,
                                    mccMnc.toString(),
                                    MccServiceSettings.DEBUG_SETTINGS
                                )
                            if (parseResult) {
                                log(
                                    TAG,
                                    "Settings updated:$remoteSettings"
                                )
                            }
                        } else {
                            val parseResult =
                                remoteSettings.parseSettingsXml(
                                    context,
                                    mccMnc.toString(),
                                    response
                                )
                            if (parseResult) {
                                log(
                                    TAG,
                                    "Settings updated:$remoteSettings"
                                )
                            }
                        }
                        // Time sync failures are caught here so they do not turn a fetched and
                        // parsed response into a failed result.
                        try {
                            log(
                                TAG,
                                "Doing time sync with TimeSync"
                            )
                            TimeSync.getInstance().updateUtcRealtimeOffset(context, 1)
                        } catch (e: Exception) {
                            logException(
                                "updateUtcRealtimeOffset in MccServiceRemoteSettingsHttpThread",
                                e
                            )
                        }
                        // successful is never reset inside the loop, so one good SIM makes the
                        // method return true even when later SIMs fail.
                        successful = true
                        resultSuccessful = true
                    } catch (e: HttpResponseException) {
                        logException(TAG, e)
                        response = e.toString()
                        resultSuccessful = true
                    } catch (e: IOException) {
                        logException(TAG, e)
                        response = e.toString()
                        resultSuccessful = false
                    } catch (e: Exception) {
                        logException(TAG, e)
                        response = e.toString()
                        resultSuccessful = true
                    }
                    settingsCheckPerformed = true
                    // Written for each SIM not stopped by the network rules, to a file named by
                    // subscription id, for example settings_request_3.txt for subscription 3.
                    logRequest(
                        context,
                        "settings_request_${simCard.getSubscriptionId()}.txt",
                        requestUrl,
                        null, //We are not writing in headers
                        response
                    )
                    notifySettingResult(resultSuccessful)
                }
                if (!settingsCheckPerformed) {
                    log(TAG, "Settings check not performed, collection not allowed in the current configuration")
                    notifySettingResult(false)
                }
                successful
            } else {
                log(TAG, "HTTP 403 Forbidden response was less than 24 hours ago. Not doing settings check ($nextForbiddenResponseTime)")
                notifySettingResult(false)
                false
            }
        }

        /**
         * Perform a settings check immediately and send the reinitialise broadcast if it succeeded.
         */
        fun checkSettings(c: Context) {
            // The shared flag is set and cleared around the check, so run sees it set when
            // checkSettings is called directly from elsewhere.
            isRunning = true
            // The broadcast goes out only when at least one SIM succeeded.
            if (performSettingsCheck(c)) {
                sendReinitialiseBroadcast(c)
            }
            isRunning = false
        }

        /**
         * Removes the stored timestamp of the last settings check.
         */
        fun resetLastSendingTimestamp(c: Context) {
            try {
                val prefs = c.getSharedPreferences(
                    "com.bralatro.mcc.sdk.SHARED_PREFERNCES",
                    0
                )
                // apply writes in the background, and any exception while opening or editing the
                // preferences is discarded.
                prefs.edit().remove("last_settings_check_timestamp").apply()
            } catch (e: Exception) {
            }
        }
    }
}
