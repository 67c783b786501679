/*
 * Runs as a foreground service that shows an indeterminate progress notification while it
 * refreshes radio data and uploads statistics, then stops itself. The first start command launches
 * one coroutine in the shared scope. That coroutine starts both jobs concurrently, waits for both,
 * and calls stopSelf. The started flag keeps later start commands from starting a second sync.
 * onDestroy cancels the scope. Radio updates are throttled by timestamps stored in the database
 * unless the app language has changed since the last stored locale.
 */
package com.garlano.ituner.data

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import broadcast.BroadcastHelper
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.utils.NotificationChannelUtils
import com.garlano.mytuner.dataprovider.api.API
import compat.ConfigurationLocales
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.P0_2
import kotlinx.coroutines.a0_2
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import localization.AppLocaleHelper
import logging.Logger
import resources.Drawables
import resources.Strings
import settings.getSetting
import settings.getStringSetting
import statistics.StatisticsIds

class APISyncService : Service() {

    /**
     * Set on the first onStartCommand and never reset, so one service instance runs the sync at
     * most once.
     */
    private var started = false
    private var scope: CoroutineScope = CoroutineScope(a0_2.c().plus(P0_2.b()))


    /**
     * Built once in onCreate and reused by both startForeground calls.
     */
    private var notification: Notification? = null

    private fun createNotification(): Notification {
        return NotificationCompat.Builder(baseContext, "DEFAULT_NOTIFICATION_CHANNEL")
            .l(getString(Strings.sync_notification_text))
            .A(Drawables.ic_notification)
            .setProgress(
                0, 0, true
            )
            .build()
    }


    private fun syncWithApi() {
        API.syncStatistics(
            MyApplication.getInstance().getDatabase(),
            AppSettingsManager.getAppSettings(),
            MyApplication.getInstance().getDeviceId(),
            StatisticsIds.getStatisticsId(),
            ""
        )
    }


    override fun onBind(intent: Intent): IBinder? {
        return null
    }


    override fun onCreate() {
        super.onCreate()
        NotificationChannelUtils.setupChannels(this)
        this.notification = createNotification()
        // onStartCommand uses the same id, 128, so it updates this notification instead of posting
        // a second one.
        this.startForeground(128, notification)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops any sync coroutine that is still running when the service is
        // destroyed.
        this.scope.cancel()
    }


    private suspend fun sync(scope: CoroutineScope) {

        val radiosTask = scope.async {
            Logger.log("updating radios")
            updateRadios()
        }

        val statisticsTask = scope.async {
            Logger.log("updating statistics")
            syncWithApi()
        }

        // join waits for each task to finish and does not read a result, so stopSelf runs only
        // after both jobs are done.
        radiosTask.join()
        statisticsTask.join()

        Logger.log("stopping service")

        stopSelf()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        this.startForeground(128, notification)
        if (!this.started) {
            this.started = true
            // The launched coroutine passes its own scope to sync, so both async tasks become its
            // children and are cancelled along with the service scope.
            this.scope.launch(a0_2.b()) {
                sync(this)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }


    private suspend fun updateRadios() {
        try {
            // All stored timestamps are compared in seconds. The limit of 120 is two minutes, and
            // the default interval of 28800 is eight hours.
            val currentTs = System.currentTimeMillis() / 1000

            val realm = MyApplication.getInstance().getDatabase()
            val serverTs = realm.getSetting(
                "setting_key.server_timestamp",
                defaultValue = 0L
            )

            val lastRequestedTimestamp = realm.getSetting(
                "setting_key.network_requests.last_requested",
                defaultValue = 0L
            )

            val lastReceivedTimestamp = realm.getSetting(
                "setting_key.network_requests.last_received",
                defaultValue = 0L
            )

            val minUpdateInterval = realm.getSetting(
                "setting_key.network_requests.updated_data.time_interval",
                28800L
            )

            val appLocaleHelper = AppLocaleHelper
            val appLocale: Locale = ConfigurationLocales.getLocales(resources.configuration).get(0)!!
            val appLang: String = appLocaleHelper.getLanguageCode(appLocale)
            val lastLocale: String? =
                realm.getStringSetting("setting_key.current_locale", null)

            // The request limits only apply while the locale is unchanged
            val skipRequest = lastLocale == appLang


            // Example: a request at 1000 and now 1100 gives 100 < 120, so the update is skipped.
            // Because abs is used, a stored time in the future also counts as recent.
            if (skipRequest && kotlin.math.abs(currentTs - lastRequestedTimestamp!!) < 120L) {
                Logger.log("Less then 2 minutes since last request!")
                return
            }

            // With the default interval, data received five hours ago (18000 s) is skipped, and
            // the log prints 28800 / 3600 = 8 hours.
            if (skipRequest && kotlin.math.abs(currentTs - lastReceivedTimestamp!!) < minUpdateInterval) {
                Logger.log(
                    "Less then %d hours since last request!",
                    minUpdateInterval / 3600
                )
                return
            }


            try {
                delay(10000)
            } catch (e: InterruptedException) {
            }

            // The server timestamp read earlier is sent with the request, and it defaults to 0
            // when none is stored.
            API.updateData(
                realm = realm,
                timeStampServer = serverTs!!,
                appSettings = AppSettingsManager.getAppSettings(),
                deviceId = MyApplication.getInstance().getDeviceId(),
                lang = appLang
            )

            // Reached only when updateData returns without throwing.
            BroadcastHelper.sendBroadcast(applicationContext, "com.garlano.mytuner.events.FINISH_UPDATE_DB")

        } catch (e: Exception) {
            // Every exception is printed and swallowed, including cancellation thrown from delay,
            // so radiosTask still completes normally.
            e.printStackTrace()
        }
    }


    companion object

}
