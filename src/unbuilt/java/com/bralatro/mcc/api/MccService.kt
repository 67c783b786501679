/*
 * Runs a long-lived Android service that keeps per-SIM collectors of cell-change, Wi-Fi, call and
 * alert data running in the background while it shows a foreground notification. Clients start it
 * with an intent whose extras describe that notification. onStartCommand stores those values,
 * shows the notification and calls reinitialise, which either builds the collectors for each SIM
 * whose settings enable monitoring or tears them all down. Local broadcasts for reinitialisation
 * and for remote-settings updates re-run the same decision, while a device shutdown broadcast or
 * onDestroy runs shutdown. Finished alert and call events come back through the listener callbacks
 * and are appended to the persisted event queue.
 */
package com.bralatro.mcc.api

import android.Manifest
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder

import androidx.annotation.Keep
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bralatro.datacollectorlib.SimIdentifier
import com.bralatro.datacollectorlib.telephony.SimCard
import com.bralatro.mcc.api.MccServiceSettings.appOperator
import com.bralatro.mcc.api.MccServiceSettings.getCollectAutoAlerts
import com.bralatro.mcc.api.MccServiceSettings.getCollectCallEvents
import com.bralatro.mcc.api.MccServiceSettings.getCollectCellChanges
import com.bralatro.mcc.api.MccServiceSettings.getCollectWifiEvents
import com.bralatro.mcc.api.MccServiceSettings.getHeartbeatInterval
import com.bralatro.mcc.api.MccServiceSettings.getHeartbeatSchedulerEnabled
import com.bralatro.mcc.api.MccServiceSettings.getLowRamDeviceThreshold
import com.bralatro.mcc.api.MccServiceSettings.getPerformTestOnStart
import com.bralatro.mcc.api.MccServiceSettings.isTimeSyncingAllowedWhileRoaming
import com.bralatro.mcc.api.MccServiceSettings.isUserRoamingOnDataSim
import com.bralatro.mcc.api.MccServiceSettings.operatorName
import com.bralatro.mcc.api.MccServiceSettings.updateSettings
import com.bralatro.mcc.api.http.DataFlushingThread
import com.bralatro.mcc.api.queue.EventQueue
import com.bralatro.mcc.api.remotesettings.RemoteSettingsCheckThread
import com.bralatro.mcc.api.scriptprocessor.ScriptProcessorManager
import com.bralatro.mcc.api.tools.BralatroNetworkTools
import com.bralatro.mcc.api.tools.BralatroTools
import com.bralatro.mcc.api.tools.BralatroTools.getSimMccMnc
import com.bralatro.mcc.api.tools.BralatroTools.inAirplaneMode
import com.bralatro.mcc.api.tools.BralatroTools.isAnyLocationProviderEnabled
import com.bralatro.mcc.api.tools.BralatroTools.logException
import com.bralatro.mcc.api.tools.BralatroUncaughtExceptionHandler
import com.bralatro.mcc.api.types.AlertEvent
import com.bralatro.mcc.api.workers.TimeStampChecker
import com.bralatro.mcc.api.workers.WorkScheduler
import com.bralatro.timesyncapi.TimeSync

/**
 * Acts both as the service and as the listener that each AlertCollector and CallCollector reports
 * to, through setListener(this) in turnOnBackgroundMonitoring.
 */
@Keep
class MccService : Service(), AlertCollectorListener, CallCollectorListener {

    companion object {

        private const val TAG = "MccService"

        /**
         * Set to the application package name in onCreate, so it stays empty until the service has
         * been created at least once in this process.
         */
        private var PACKAGE_NAME = ""

        /**
         * Public id used when hideServiceNotification cancels the notification through
         * NotificationManagerCompat.
         */
        const val SERVICE_NOTIFICATION_ID = 1234

        /**
         * Handled by a receiver registered through LocalBroadcastManager, so only broadcasts sent
         * inside this process reach it; each one re-runs reinitialise.
         */
        const val REINITIALISE_SERVICE_ACTION = "com.bralatro.mcc.api.REINITIALISE_SERVICE_ACTION"
        /**
         * Start-intent extras read in onStartCommand; the intent, title and text must all arrive
         * for the foreground notification to be shown at all.
         */
        const val EXTRA_NOTIFICATION_INTENT =
            "com.bralatro.mcc.api.NOTIFICATION_INTENT_EXTRA"
        const val EXTRA_NOTIFICATION_TITLE =
            "com.bralatro.mcc.api.NOTIFICATION_TITLE_EXTRA"
        const val EXTRA_NOTIFICATION_TEXT =
            "com.bralatro.mcc.api.NOTIFICATION_TEXT_EXTRA"
        const val EXTRA_NOTIFICATION_ICON_RESOURCE =
            "com.bralatro.mcc.api.NOTIFICATION_ICON_RESOURCE_EXTRA"
        const val EXTRA_NOTIFICATION_IMPORTANCE =
            "com.bralatro.mcc.api.NOTIFICATION_IMPORTANCE_EXTRA"
        const val EXTRA_NOTIFICATION_CHANNEL_ID =
            "com.bralatro.mcc.api.NOTIFICATION_CHANNEL_ID_EXTRA"
        const val EXTRA_NOTIFICATION_CHANNEL_NAME =
            "com.bralatro.mcc.api.NOTIFICATION_CHANNEL_NAME_EXTRA"
        const val EXTRA_NOTIFICATION_FOREGROUND_SERVICE_TYPES =
            "com.bralatro.mcc.api.FOREGROUND_SERVICE_TYPES_EXTRA"

        /**
         * Never read by the service, so a value sent under this key has no effect on the
         * notification.
         */
        @Keep
        @Deprecated("NO-OP (do not use)")
        val EXTRA_NOTIFICATION_PRIORITY = "com.bralatro.mcc.api.NOTIFICATION_PRIORITY_EXTRA"

        /**
         * Writes null straight to settings, because setMsisdn below drops null and empty values
         * and so cannot clear a stored number.
         */
        @JvmStatic
        @Keep
        fun removeMsisdn(context: Context) {
            MccServiceSettings.setMsisdn(context, null)
        }

        @JvmStatic
        @Keep
        fun setMsisdn(context: Context, msisdn: String?) {
            storeMsisdn(context, msisdn)
        }

        /**
         * Ignores null and empty input, so passing "" leaves any earlier number in place;
         * setMsisdn and setRegistrationMsisdn both end here and behave the same.
         */
        private fun storeMsisdn(context: Context, msisdn: String?) {
            if (msisdn == null || msisdn.isEmpty()) {
                return
            }
            MccServiceSettings.setMsisdn(context, msisdn)
        }

        @Keep
        fun setRegistrationMsisdn(context: Context, msisdn: String?) {
            storeMsisdn(context, msisdn)
        }

        /**
         * Stop Aptus from monitoring
         *
         * @param context Application context
         */
        @JvmStatic
        @Keep
        fun stopAptus(context: Context) {
            // Cancels all scheduled work before stopping the service; stopService then leads to
            // onDestroy, which runs shutdown.
            WorkScheduler.cancelAllWork(context)
            context.stopService(Intent(context, MccService::class.java))
        }
    }

    /**
     * A plain binder with no methods of its own, so clients that bind gain no API through it.
     */
    private val mBinder: IBinder =
        ServiceBinder()

    /**
     * Per-SIM collector graph: a DataCollector, its system listener, and optional alert and call
     * collectors attached to it. Entries are added lazily in turnOnBackgroundMonitoring and
     * cleared in shutdownAllBackgroundMonitoring.
     */
    private val dataCollectors = mutableMapOf<SimIdentifier, DataCollector>()

    private val dataCollectorSystemListeners = mutableMapOf<SimIdentifier, DataCollectorSystemListener>()
    private val alertCollectors = mutableMapOf<SimIdentifier, AlertCollector>()
    private val callCollectors = mutableMapOf<SimIdentifier, CallCollector>()
    /**
     * Guards show and hide, so startForeground runs only while no notification is up and
     * stopForeground only while one is.
     */
    private var isServiceInForeground = false
    /**
     * Notification settings copied from the latest start intent that had extras; they are kept so
     * reinitialise can show the notification again without that intent.
     */
    private var mNotificationTitle: String? = null
    private var mNotificationText: String? = null
    private var mNotificationIcon = 0
    private var mImportance = 0
    private var mNotificationIntent: Intent? = null
    private var mChannelId: String? = null
    private var mChannelName: String? = null
    private var foregroundServiceTypes: Int? = null

    /**
     * Both reinitialise receivers are registered with LocalBroadcastManager in onCreate and
     * removed in shutdown.
     */
    private val mReinitialiseServiceBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            BralatroTools.logInfo(TAG, "Received the Intent to reinitialize the service")
            reinitialise()
        }
    }

    private val mRemoteSettingsUpdatedBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            reinitialise()
        }
    }

    /**
     * Registered with the system for the device shutdown broadcast, so collectors are stopped and
     * send timestamps are reset on power-off.
     */
    private val mShutdownBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            BralatroTools.logInfo(TAG, "onReceive: " + intent.action)
            shutdown()
        }
    }

    inner class ServiceBinder : Binder()

    val instance: MccService
        get() = this

    /**
     * Returns true as soon as one SIM's MCC/MNC settings enable any kind of collection; with no
     * SIMs the loop never runs and the result is false.
     */
    private fun isAnyBackgroundMonitoringEnabled(): Boolean {
        for (simCard in SimCard.getAll(this)) {
            if (isAnyBackgroundMonitoringEnabled(
                    getSimMccMnc(this, simCard.simIdentifier).toString()
                )
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Alerts and calls count only when their runtime permissions are also held, while Wi-Fi and
     * cell changes count on their settings alone. For example, with calls enabled, the call
     * permission refused and everything else disabled, the result is false.
     */
    private fun isAnyBackgroundMonitoringEnabled(simMccMnc: String): Boolean {
        return (getCollectAutoAlerts(
            this,
            simMccMnc
        ) && AlertCollector.hasRequiredPermissions(this)
                || getCollectCallEvents(
            this,
            simMccMnc
        ) && CallCollector.hasRequiredPermissions(this)
                || getCollectWifiEvents(
            this,
            simMccMnc
        )
                || getCollectCellChanges(
            this,
            simMccMnc
        ))
    }

    /**
     * Only with fine location granted: for each SIM whose settings ask for a test on start, it
     * posts a ScriptProcessorManager run to a new HandlerThread with a 5000 ms delay, so
     * onStartCommand does not wait on it. When no location provider is on, the return leaves the
     * whole method, so later SIMs are skipped too. Exceptions from starting the thread are
     * swallowed.
     */
    private fun checkIfDataTestShouldHappen() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            for (simCard in SimCard.getAll(this)) {
                if (getPerformTestOnStart(
                        this, getSimMccMnc(
                            this, simCard.simIdentifier
                        ).toString()
                    )
                ) {
                    if (!isAnyLocationProviderEnabled(this)) {
                        BralatroTools.log(
                            TAG,
                            "Skipping an on-start data test execution, no location provider is enabled"
                        )
                        return
                    }
                    try {
                        val handlerThread = HandlerThread("HandlerThread")
                        handlerThread.start()
                        Handler(handlerThread.looper)
                            .postDelayed(
                                {
                                    val scriptProcessorManager = ScriptProcessorManager(
                                        this@MccService,
                                        true
                                    )
                                    scriptProcessorManager.start(true, null)
                                }, 5000L
                            )
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * For each SIM with the heartbeat scheduler enabled, it asks TimeStampChecker whether that
     * SIM's heartbeat interval has passed under the "heartbeat" key and, if so, schedules
     * heartbeat work. Two SIMs that both qualify each schedule it. Nothing happens without fine
     * location.
     */
    private fun checkIfHeartbeatShouldHappen() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            for (simCard in SimCard.getAll(this)) {
                val simMccMnc = getSimMccMnc(this, simCard.simIdentifier).toString()
                if (getHeartbeatSchedulerEnabled(
                        this,
                        simMccMnc
                    )
                ) {
                    val timeStampChecker = TimeStampChecker()
                    if (timeStampChecker.hasEnoughTimePassed(
                            this, "heartbeat",
                            getHeartbeatInterval(
                                this,
                                simMccMnc
                            ), simMccMnc
                        )
                    ) {
                        val workScheduler = WorkScheduler(this)
                        workScheduler.scheduleHeartbeatWork(true, true)
                    }
                }
            }
        }
    }

    /**
     * The !! makes a null context throw; every caller in this class passes the service itself.
     */
    private fun hasRequiredLocationPermissions(context: Context?): Boolean {
        return ContextCompat.checkSelfPermission(
            context!!,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Both network state and internet are required; onCreate stops the service when either one is
     * missing.
     */
    private fun hasRequiredPermissions(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_NETWORK_STATE
        ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.INTERNET
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun onBind(intent: Intent): IBinder {
        BralatroTools.log(TAG, "MccService received binding.")
        return mBinder
    }

    override fun onCreate() {
        // Filled first, so the companion value is set before anything else in creation runs.
        PACKAGE_NAME = applicationContext.packageName
        BralatroTools.log(TAG, "Starting v4.6.2 of Aptus")
        // Settings are refreshed before the logging and permission steps below read operator data
        // and roaming flags.
        updateSettings(this)
        try {
            //setup uncaught exception handler
            if (Thread.getDefaultUncaughtExceptionHandler() !is BralatroUncaughtExceptionHandler) {
                // Installed only when the current default is not already this handler type, and it
                // wraps the previous default, so repeated creates do not stack handlers.
                Thread.setDefaultUncaughtExceptionHandler(
                    BralatroUncaughtExceptionHandler(
                        Thread.getDefaultUncaughtExceptionHandler(),
                        "aptus",
                        "MCC_UncaughtExceptions.log",
                        applicationContext
                    )
                )
            }
        } catch (e: Exception) {
        }
        BralatroTools.log(
            TAG,
            "MccService 4.6.2 (2022050) started ..."
        )
        BralatroTools.log(
            TAG,
            "Operator: $operatorName ($appOperator)"
        )
        BralatroTools.log(
            TAG,
            "Device: " + BralatroTools.getDeviceInfo()
        )
        BralatroTools.log(
            TAG,
            "Memory: total=" + Runtime.getRuntime().totalMemory() + " free=" + Runtime.getRuntime()
                .freeMemory() + " max=" + Runtime.getRuntime().maxMemory()
        )
        // Stops before any receiver is registered or work is scheduled; shutdown still runs later
        // from onDestroy, and an exception from its unregister calls is caught and logged there.
        if (!hasRequiredPermissions(this)) {
            BralatroTools.logError(TAG, "Unable to start MccService, insufficient permissions!")
            stopSelf()
            return
        }
        // Unregistering first keeps a repeated onCreate in the same process from registering the
        // same receiver twice; LocalBroadcastManager ignores a receiver it does not know.
        try {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mReinitialiseServiceBroadcastReceiver)
        } catch (e: Exception) {
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mReinitialiseServiceBroadcastReceiver,
            IntentFilter(REINITIALISE_SERVICE_ACTION)
        )
        registerReceiver(mShutdownBroadcastReceiver, IntentFilter(Intent.ACTION_SHUTDOWN))
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                mRemoteSettingsUpdatedBroadcastReceiver,
                IntentFilter("com.bralatro.mcc.api.REMOTE_SETTINGS_UPDATED_ACTION")
            )
        } catch (ignored: Exception) {
        }
        // Time sync is on unless the user roams on the data SIM while roaming sync is disallowed,
        // and a Wi-Fi connection turns it on regardless. For example, roaming with sync disallowed
        // and no Wi-Fi gives false, and the same case on Wi-Fi gives true.
        TimeSync.getInstance()
            .setSyncEnabled(
                this,
                (!(!isTimeSyncingAllowedWhileRoaming && isUserRoamingOnDataSim(this))
                        || BralatroNetworkTools.isWifiConnected(this))
            )
        // Runs on every successful create, even before any start intent arrives, so scheduled work
        // exists from creation on.
        startWorkers()
    }

    override fun onDestroy() {
        super.onDestroy()
        BralatroTools.log(TAG, "Shutting down MccService")
        shutdown()
    }

    /**
     * Each start refreshes settings and runs the heartbeat and data-test checks; only an intent
     * that carries extras updates the notification and reinitialises monitoring. The result
     * depends on fine location: START_STICKY asks the system to recreate the service after it is
     * killed, while START_NOT_STICKY does not.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        BralatroTools.log(TAG, "onStartCommand startId=$startId flags=$flags")
        try {
            updateSettings(this)
            checkIfHeartbeatShouldHappen()
            checkIfDataTestShouldHappen()
            if (intent?.extras != null) {
                val bundle = intent.extras
                // Missing keys fall back to defaults: icon 0, so no small icon is set later;
                // default importance; a fixed channel id and name; and null service types, which
                // later select the two-argument startForeground.
                val notificationIntent: Intent? = bundle!!.get(
                    EXTRA_NOTIFICATION_INTENT
                ) as Intent?
                val title = bundle.getString(EXTRA_NOTIFICATION_TITLE)
                val text = bundle.getString(EXTRA_NOTIFICATION_TEXT)
                val iconResource = bundle.getInt(EXTRA_NOTIFICATION_ICON_RESOURCE)
                val importance: Int = if (bundle.containsKey(EXTRA_NOTIFICATION_IMPORTANCE)) {
                    bundle.getInt(EXTRA_NOTIFICATION_IMPORTANCE)
                } else {
                    NotificationManager.IMPORTANCE_DEFAULT
                }
                val channelId: String? = if (bundle.containsKey(
                        EXTRA_NOTIFICATION_CHANNEL_ID
                    )
                ) {
                    bundle.getString(EXTRA_NOTIFICATION_CHANNEL_ID)
                } else {
                    "aptus"
                }
                val channelName: String? = if (bundle.containsKey(
                        EXTRA_NOTIFICATION_CHANNEL_NAME
                    )
                ) {
                    bundle.getString(EXTRA_NOTIFICATION_CHANNEL_NAME)
                } else {
                    "COLLECTION"
                }
                val foregroundServiceTypes: Int? =
                    if (bundle.containsKey(EXTRA_NOTIFICATION_FOREGROUND_SERVICE_TYPES)) {
                        bundle.getInt(EXTRA_NOTIFICATION_FOREGROUND_SERVICE_TYPES)
                    } else {
                        null
                    }
                setupServiceNotification(
                    notificationIntent,
                    title,
                    text,
                    iconResource,
                    importance,
                    channelId,
                    channelName,
                    foregroundServiceTypes
                )
                // Not forced, so a notification that is already visible is left as it was, and the
                // new values only take effect after it has been hidden.
                refreshServiceNotification(false)

                // make sure we have the service running
                BralatroTools.log(
                    TAG,
                    "onStartCommand intent.getExtras()=" + intent.extras
                )
                reinitialise()
            }
        } catch (e: InvalidAptusServiceTagException) {
            throw e
        } catch (e: Exception) {
            BralatroTools.logException(TAG, e)
        }

        //if we don't have the required location permission
        if (!hasRequiredLocationPermissions(this)) {
            // Only the foreground state is dropped here, and with START_NOT_STICKY the system will
            // not recreate the service if it is later killed.
            BralatroTools.logWarning(
                TAG,
                "Location permission has not been granted, shutting down the service / removing notification."
            )

            //remove the notification
            isServiceInForeground = try {
                // The flag ends false either way, so a later showServiceNotification will try to
                // start the foreground again.
                stopForeground(STOP_FOREGROUND_REMOVE)
                false
            } catch (e: Exception) {
                BralatroTools.logException(TAG, e)
                false
            }

            return START_NOT_STICKY
        }
        return START_STICKY
    }

    /**
     * True when the device's total RAM is at or below the threshold configured for any SIM's
     * MCC/MNC. For example, 2 GB of total memory against thresholds of 1.5 GB and 3 GB returns
     * true at the second SIM. No SIMs, or any exception, yields false.
     */
    private val isLowRamDevice: Boolean
        private get() {
            try {
                for (simCard in SimCard.getAll(this)) {
                    val simMccMnc = getSimMccMnc(this, simCard.simIdentifier).toString()
                    val ar = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                    val mi = ActivityManager.MemoryInfo()
                    ar.getMemoryInfo(mi)
                    val isLowRam = mi.totalMem <= getLowRamDeviceThreshold(this, simMccMnc)
                    BralatroTools.log(
                        TAG,
                        "MCCMNC" + simMccMnc + " isLowRamDevice (<= " + getLowRamDeviceThreshold(
                            this,
                            simMccMnc
                        ) + "): " + isLowRam
                    )
                    if (isLowRam) {
                        return true
                    }
                }
            } catch (e: Exception) {
                // do nothing
            }
            return false
        }

    /**
     * A forced refresh hides first, so the next show rebuilds the notification from the current
     * fields; unforced, show does nothing while the service is already in the foreground.
     */
    private fun refreshServiceNotification(forceFullRefresh: Boolean) {
        if (forceFullRefresh) {
            hideServiceNotification()
        }
        showServiceNotification()
    }

    /**
     * Runs for start intents with extras and for both local broadcasts. Collectors run only when
     * the device is not low on RAM, fine location is granted and at least one SIM enables
     * monitoring. Otherwise every collector is torn down, so losing a permission or a setting
     * stops collection on the next call.
     */
    private fun reinitialise() {
        refreshServiceNotification(false)

        //cant do anything until Location perms are granted
        val hasRequiredLocationPermissions = hasRequiredLocationPermissions(this)
        if (!hasRequiredLocationPermissions) {
            BralatroTools.logWarning(
                TAG,
                "Location permission have not been granted, background monitoring disabled"
            )
        }
        if (!isLowRamDevice && hasRequiredLocationPermissions && isAnyBackgroundMonitoringEnabled()) {
            BralatroTools.log(TAG, "Enabling Background Monitoring if not enabled already")
            turnOnBackgroundMonitoring()
        } else {
            BralatroTools.log(TAG, "Shutting down Background Monitoring if not shut already")
            shutdownAllBackgroundMonitoring()
        }
    }

    /**
     * Stores the values only; nothing is shown until showServiceNotification runs.
     */
    private fun setupServiceNotification(
        notificationIntent: Intent?, notificationTitle: String?,
        notificationText: String?, notificationIcon: Int,
        importance: Int, channelId: String?,
        channelName: String?, foregroundServiceTypes: Int?
    ) {
        mNotificationIntent = notificationIntent
        mNotificationTitle = notificationTitle
        mNotificationText = notificationText
        mNotificationIcon = notificationIcon
        mImportance = importance
        mChannelId = channelId
        mChannelName = channelName
        this.foregroundServiceTypes = foregroundServiceTypes
    }

    /**
     * Does nothing when no notification is up, so shutdown can call it more than once.
     */
    private fun hideServiceNotification() {
        if (isServiceInForeground) {
            val manager = NotificationManagerCompat.from(this)
            manager.cancel(SERVICE_NOTIFICATION_ID)
            stopForeground(true)
            isServiceInForeground = false
        }
    }

    /**
     * Needs a title, a text and an intent; if any is missing the method returns quietly and the
     * service stays out of the foreground.
     */
    private fun showServiceNotification() {
        if (isServiceInForeground) {
            return
        }
        try {
            if (mNotificationTitle != null && mNotificationText != null && mNotificationIntent != null) {
                // From API 26 on, the channel must exist before the builder uses its id, so it is
                // created with the stored name and importance each time a notification is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(mChannelId, mChannelName, mImportance)
                    channel.lightColor = Color.BLUE
                    channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
                    channel.setShowBadge(false)
                    val notificationManager =
                        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.createNotificationChannel(channel)
                }
                // The shown time comes from TimeSync rather than the device clock.
                val builder = NotificationCompat.Builder(this, mChannelId!!)
                    .setContentTitle(mNotificationTitle)
                    .setContentText(mNotificationText)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setTicker(mNotificationText)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(mNotificationText))
                    .setWhen(TimeSync.currentTimeMillis())
                // An icon of 0 means no value came in the start intent, so the small icon stays
                // unset.
                if (mNotificationIcon != 0) {
                    builder.setSmallIcon(mNotificationIcon)
                }
                // FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with
                // request code 0. FLAG_IMMUTABLE is added above API 30 because from Android 12 on,
                // a pending intent must state whether it is mutable.
                var flags = 0
                if (mNotificationIntent != null) {
                    flags = flags or PendingIntent.FLAG_UPDATE_CURRENT
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                        flags = flags or PendingIntent.FLAG_IMMUTABLE
                    }
                    builder.setContentIntent(
                        PendingIntent.getActivity(
                            this,
                            0,
                            mNotificationIntent,
                            flags
                        )
                    )
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                        flags = flags or PendingIntent.FLAG_IMMUTABLE
                    }
                    builder.setContentIntent(
                        PendingIntent.getActivity(
                            this,
                            0,
                            Intent(),
                            flags
                        )
                    )
                }
                val notification = builder.build()
                // Copied to a local so the null check can smart-cast it. Service types are passed
                // only from API 30 on, and only when a start intent supplied them.
                val foregroundServiceTypes = this.foregroundServiceTypes
                // the foreground notification is posted under its own id
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && foregroundServiceTypes != null) {
                    startForeground(27882, notification, foregroundServiceTypes)
                } else {
                    startForeground(27882, notification)
                }
                isServiceInForeground = true
            }
        } catch (e: Exception) {
            // Any failure, including the system refusing startForeground, leaves the flag false so
            // the next refresh tries again.
            e.printStackTrace()
            isServiceInForeground = false
        }
    }

    /**
     * Runs from onDestroy and on device shutdown. It stops the collectors, removes the receivers
     * and resets the last-send timestamps of the data-flushing and remote-settings threads. A
     * single try covers all these steps, so the first failure skips the rest and is only logged.
     */
    private fun shutdown() {
        hideServiceNotification()
        try {
            hideServiceNotification()
            shutdownAllBackgroundMonitoring()
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mReinitialiseServiceBroadcastReceiver)
            unregisterReceiver(mShutdownBroadcastReceiver)
            DataFlushingThread.resetLastSendingTimestamp(this)
            RemoteSettingsCheckThread.resetLastSendingTimestamp(this)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mRemoteSettingsUpdatedBroadcastReceiver
            )
        } catch (e: Exception) {
            logException(TAG, e)
        }
    }

    /**
     * System listeners and alert collectors get shutdown(), and alert and call collectors are
     * detached from their DataCollector before the maps are cleared. The dataCollectors map itself
     * is kept, so turnOnBackgroundMonitoring reuses those instances.
     */
    private fun shutdownAllBackgroundMonitoring() {
        for ((simIdentifier, dataCollectorSystemListener) in dataCollectorSystemListeners) {
            if (dataCollectorSystemListener != null) {
                dataCollectorSystemListener.shutdown()
            }
        }
        dataCollectorSystemListeners.clear()
        for ((simIdentifier, alertCollector) in alertCollectors) {
            if (alertCollector != null) {
                alertCollector.shutdown()
            }
            BralatroTools.log(
                TAG, "Disabled/Sleeping/Not registered, turning OFF alert " +
                        "collector for " + simIdentifier
            )
            val dataCollector = dataCollectors[simIdentifier]
            dataCollector?.setAlertCollector(null)
        }
        alertCollectors.clear()
        for ((simIdentifier) in callCollectors) {
            BralatroTools.log(
                TAG, "Disabled/Sleeping/Not registered, turning OFF call " +
                        "collector for " + simIdentifier
            )
            val dataCollector = dataCollectors[simIdentifier]
            dataCollector?.setCallCollector(null)
        }
        callCollectors.clear()
    }

    /**
     * Start up all the Aptus WorkManger workers
     */
    private fun startWorkers() {
        // The stored workers version works as a one-time migration: a missing key reads as 0, so
        // the first start cancels all earlier work and records 1, and later starts skip the
        // cancel. scheduleAllWork runs on every call.
        val prefs = getSharedPreferences("com.bralatro.mcc.sdk.SHARED_PREFERNCES", MODE_PRIVATE)
        if (prefs.getInt(getString(R.string.SHARED_PREF_KEY_WORKERS_VERSION), 0) < 1) {
            // delete old workers
            WorkScheduler.cancelAllWork(this)
            val editor = prefs.edit()
            editor.putInt(getString(R.string.SHARED_PREF_KEY_WORKERS_VERSION), 1)
            editor.apply()
        }

        // start our scheduler
        val scheduler = WorkScheduler(this)
        scheduler.scheduleAllWork()
    }

    /**
     * Brings each SIM in line with its settings. The DataCollector and its system listener are
     * created on first need, with init running once per listener, and phone-state listeners are
     * re-registered on every call. A SIM with nothing enabled loses its entries. Alert and call
     * collectors are created once and attached to the SIM's DataCollector, or detached and removed
     * when their setting or permission lapses.
     */
    private fun turnOnBackgroundMonitoring() {
        for (simCard in SimCard.getAll(this)) {
            val simMccMnc = getSimMccMnc(this, simCard.simIdentifier).toString()
            if (isAnyBackgroundMonitoringEnabled(simMccMnc)) {
                if (dataCollectors[simCard.simIdentifier] == null) {
                    dataCollectors[simCard.simIdentifier] =
                        DataCollector(this, simCard.simIdentifier)
                }
                var dataCollectorSystemListener = dataCollectorSystemListeners[simCard.simIdentifier]
                if (dataCollectorSystemListener == null) {
                    dataCollectorSystemListener = DataCollectorSystemListener(
                        this,
                        dataCollectors[simCard.simIdentifier]!!,
                        simCard.simIdentifier
                    )
                    dataCollectorSystemListener.init()
                    dataCollectorSystemListeners[simCard.simIdentifier] = dataCollectorSystemListener
                }
                dataCollectorSystemListener.reinitialisePhoneStateListeners()
            } else {
                dataCollectors.remove(simCard.simIdentifier)
                dataCollectorSystemListeners.remove(simCard.simIdentifier)
            }
            // Alerts that are enabled with their permissions already make
            // isAnyBackgroundMonitoringEnabled true for this SIM, so the DataCollector above
            // exists when the new collector is attached.
            if (getCollectAutoAlerts(this, simMccMnc)
                && AlertCollector.hasRequiredPermissions(this)
            ) {
                if (alertCollectors[simCard.simIdentifier] == null) {
                    BralatroTools.log(TAG, "Turning ON alert collector")
                    val alertCollector = AlertCollector(this, simCard.simIdentifier)
                    alertCollector.setListener(this)
                    val dataCollector = dataCollectors[simCard.simIdentifier]
                    dataCollector?.setAlertCollector(alertCollector)
                    alertCollectors[simCard.simIdentifier] = alertCollector
                }
            } else if (alertCollectors[simCard.simIdentifier] != null) {
                BralatroTools.log(TAG, "Turning OFF alert collector")
                val dataCollector = dataCollectors[simCard.simIdentifier]
                dataCollector?.setAlertCollector(null)
                alertCollectors.remove(simCard.simIdentifier)
            }
            // Besides the setting and the permission, the SIM must report call monitoring as
            // available; a SIM without it gets no call collector even when calls are enabled.
            if (getCollectCallEvents(this, simMccMnc)
                && CallCollector.hasRequiredPermissions(this)
                && simCard.isCallMonitoringAvailable
            ) {
                if (callCollectors[simCard.simIdentifier] == null) {
                    BralatroTools.log(TAG, "Turning ON call collector")
                    val callCollector = CallCollector(this, simCard.simIdentifier)
                    callCollector.setListener(this)
                    val dataCollector = dataCollectors[simCard.simIdentifier]
                    dataCollector?.setCallCollector(callCollector)
                    callCollectors[simCard.simIdentifier] = callCollector
                }
            } else if (callCollectors[simCard.simIdentifier] != null) {
                BralatroTools.log(TAG, "Turning OFF call collector")
                val dataCollector = dataCollectors[simCard.simIdentifier]
                dataCollector?.setCallCollector(null)
                callCollectors.remove(simCard.simIdentifier)
            }
        }
    }

    // for alert services and asynctask
    override fun alertEventStarted(alertEvent: AlertEvent?, alertType: Int) {
        // Only logs; nothing is queued until the event ends.
        BralatroTools.log(
            TAG,
            "alertEventStarted: " + alertEvent?.typeString
        )
    }

    override fun alertEventEnded(alertEvent: AlertEvent?, alertType: Int, enqueue: Boolean) {
        BralatroTools.log(
            TAG,
            "alertEventEnded: " + alertEvent?.typeString
        )
        // Events that end while airplane mode is on are dropped, not queued.
        if (inAirplaneMode(this)) {
            BralatroTools.log(TAG, "Airplane mode active, ignoring alert start")
            return
        }
        // Only events that report themselves valid are queued. They go under the primary SIM
        // identifier and are saved at once, so the queue on disk includes them.
        if (alertEvent != null && alertEvent.isValidToEnqueue) {
            val eventQueue =
                EventQueue.getInstance(this)
            eventQueue.add(this, alertEvent, SimIdentifier.PRIMARY)
            eventQueue.saveQueue(this)
        }
    }

    override fun callEventStarted(alertEvent: AlertEvent, alertType: Int) {
        // Call events go through the alert path, so they get the same logging, the airplane-mode
        // check and the queueing.
        alertEventStarted(alertEvent, alertType)
    }

    override fun callEventEnded(alertEvent: AlertEvent, alertType: Int) {
        alertEventEnded(
            alertEvent,
            alertType,
            false
        )
    }
}
