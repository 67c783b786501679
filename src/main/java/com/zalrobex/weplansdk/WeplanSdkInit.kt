/*
 * Turns a client id and secret into a running background SDK and reports its state to the host
 * app. A staged builder (withContext, withClientId, withClientSecret, start) validates the
 * credentials through the repository. On success it stores the enabled flag under "sdk_enabled",
 * sends a throttled heartbeat and checks the OS version, the country and then the permissions. It
 * then either starts SdkReceiver or reports an SdkInitError. Callbacks in sdkInitListeners get
 * onSdkInit or onSdkError on the main thread. isEnabled and canInitSdk read the flag, and disable
 * clears it and stops the receiver if the SDK process is running.
 */
package com.zalrobex.weplansdk

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.telephony.TelephonyManager
import com.zalrobex.sdk.core.R
import com.zalrobex.sdk.core.broadcast.receiver.HeartbeatReceiver
import com.zalrobex.sdk.core.broadcast.receiver.SdkReceiver
import com.zalrobex.sdk.core.domain.notification.controller.SdkNotificationKind
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.sdk.profile.PartnerNotification
import com.zalrobex.sdk.profile.SdkPartnerProfile
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.date.WeplanDateUtils

/**
 * WePlan SDK Client.
 * Call for initialize WePlan SDK.
 */
object WeplanSdkInit {

    /**
     * Resolves the preference store again on every call instead of holding one, so each read or
     * write of "sdk_enabled" goes through RepositoryProvider with the caller's context.
     */
    private val preferencesProvider: (Context) -> PreferenceStore = { context ->
        RepositoryProvider.get(context).getPreferenceStore()
    }

    /**
     * Only isSdkProcess sets this, when called with internalUse false. Once true it stays true for
     * the process and lets isSdkInitAllowed pass even for apps with a custom Application class.
     */
    private var externalUseDetected = false
    /**
     * The add and remove methods and withCallback all share this plain list. Notification iterates
     * over a copy, so callbacks may register or unregister while being notified.
     */
    private val sdkInitListeners = ArrayList<WeplanSdkCallback>()

    /**
     * The body is empty, so calling this has no effect; initialization happens only through
     * withContext and the builder chain.
     */
    @Deprecated("Use withContext to initialize the SDK")
    fun init(context: Context) {
    }

    /**
     * Returns the SDK user id
     * - context: Application context
     */
    fun getUserId(context: Context): String {
        return UserIdProvider.getUserId(context)
    }

    /**
     * Disable WePlan SDK service.
     */
    fun disable(context: Context) {
        // The preference write runs off the main thread, and the receiver stop is then posted to
        // the UI thread, so the flag is already cleared when the stop happens.
        doAsync {
            // Skips the write when the SDK is already disabled, which is the case when
            // notifySdkInitOk calls this.
            if (isEnabled(context)) {
                saveSdkEnabled(context, false)
            }

            uiThread {
                // Stops SdkReceiver only if some app process whose name contains the service name
                // is running; otherwise nothing is stopped.
                if (isSdkProcessActive(context)) {
                    SdkReceiver.stop(context)
                }
            }
        }
    }

    /**
     * Check if WePlan SDK service is enabled.
     */
    fun isEnabled(context: Context): Boolean {
        // Defaults to false, so until a successful validation writes the flag the SDK counts as
        // disabled.
        return preferencesProvider(context)
            .getBooleanPreference("sdk_enabled", false)
    }

    /**
     * Checks if the SDK is enabled and the device, country and permissions allow it to start.
     */
    fun canInitSdk(context: Context): Boolean {
        // The checks short-circuit left to right, so the permission checker is consulted only
        // after the flag, the OS version and the country all pass.
        return isEnabled(context) && isValidOsVersion(context) &&
                isValidCountry(context) && PermissionHelper.getChecker(context).hasRequiredPermissions()
    }

    /**
     * Return default NotificationKind depending on PartnerProfile definition.
     */
    fun getDefaultNotificationKind(): SdkNotificationKind {
        // There is one branch per PartnerNotification value. Because the when is used as an
        // expression, it must stay exhaustive, so a new partner value needs its own mapping here.
        return when (SdkPartnerProfile.defaultNotification) {
            PartnerNotification.Background -> SdkNotificationKind.Background
            PartnerNotification.Coverage -> SdkNotificationKind.CoverageInfo
            PartnerNotification.Throughput -> SdkNotificationKind.Throughput
            PartnerNotification.Start -> SdkNotificationKind.Start
            PartnerNotification.None -> SdkNotificationKind.None
        }
    }

    /**
     * Checks if SDK is running in a custom foreground mode (Foreground service).
     */
    fun isCustomForeground(context: Context): Boolean {
        return SdkNotificationProvider.get(context).getNotificationType() == NotificationType.CustomForeground
    }

    /**
     * Checks if SDK is allowed to show notifications depending on the current OS version and permissions.
     */
    fun isNotificationAvailable(context: Context): Boolean {
        val notificationUtils = SdkNotificationProvider.get(context)
        // None and Start never allow notifications, and CustomForeground depends only on its own
        // enabled flag.
        return when(notificationUtils.getNotificationType()) {
            NotificationType.None,
            NotificationType.Start -> false
            NotificationType.CustomForeground -> {
                notificationUtils.isCustomForegroundEnabled()
            }
            // True when isGreaterOrEqualThanT holds or isGreaterOrEqualThanS does not. Only
            // between those two does the result depend on the permission, and it is true only when
            // background location is not granted.
            NotificationType.Background -> {
                OSVersionUtils.isGreaterOrEqualThanT()
                        || (
                            !OSVersionUtils.isGreaterOrEqualThanS() ||
                            !PermissionHelper.getChecker(context).hasBackgroundLocation()
                        )
            }
            // These types follow the same rule as Background.
            NotificationType.Custom,
            NotificationType.CoverageDefault,
            NotificationType.CoverageInfo,
            NotificationType.CoverageAdvanced,
            NotificationType.CoverageCustom,
            NotificationType.Throughput -> {
                OSVersionUtils.isGreaterOrEqualThanT()
                    || (
                        !OSVersionUtils.isGreaterOrEqualThanS() ||
                        !PermissionHelper.getChecker(context).hasBackgroundLocation()
                    )
            }
        }
    }

    /**
     * Return current notification kind.
     */
    fun getCurrenNotificationKind(context: Context): SdkNotificationKind {
        return SdkNotificationProvider.get(context).getCurrentKind()
    }

    /**
     * Checks if current process in running in WePlan Sdk process.
     */
    fun isSdkProcess(context: Context, internalUse: Boolean = true): Boolean {
        // Calling with internalUse false records external use permanently for isSdkInitAllowed,
        // even if this call then returns false.
        if (!internalUse) {
            externalUseDetected = true
        }

        val am = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        // Returns false when the system gives no process list, when the current pid is not in it,
        // or when that process has no name.
        val processes = am.runningAppProcesses ?: return false

        val myPid = Process.myPid()
        val info = processes.firstOrNull { it.pid == myPid } ?: return false
        val processInfoName = info.processName ?: return false

        // Matching uses contains, so any process whose name includes either resource string counts
        // as an SDK process.
        return (processInfoName.contains(context.getString(R.string.service_name)) ||
                processInfoName.contains(context.getString(R.string.heartbeat_name)))
    }

    /**
     * Checks if WePlan Sdk is running in a separted process.
     */
    internal fun isSdkProcessActive(context: Context): Boolean {
        val am = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        val processes = am.runningAppProcesses ?: return false

        val serviceName = context.getString(R.string.service_name)
        // Unlike isSdkProcess, this scans every listed process, not just the current one, and
        // checks only the service name, not the heartbeat name.
        return processes.any { it.processName.contains(serviceName) }
    }

    /**
     * Checks if the WePlan Sdk service is running.
     */
    internal fun isSdkServiceRunning(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Compares each returned running service's class name with the class supplied by
        // SdkServiceProvider.
        return (@Suppress("DEPRECATION") am.getRunningServices(1))
            .any { it.service.className == SdkServiceProvider.getServiceClass().name }
    }

    /**
     * Notifies a SDK init error to application
     */
    internal fun notifySdkInitError(context: Context, clientId: String, weplanSdkError: SdkInitError) {
        val packageName = context.applicationInfo.packageName
        val message = buildInitErrorMessage(weplanSdkError, context, clientId)

        // Listeners are invoked on the main looper, whichever thread called this.
        Handler(Looper.getMainLooper()).post {
            notifyErrorListeners(weplanSdkError)
        }
    }

    private fun buildInitErrorMessage(
        weplanSdkError: SdkInitError,
        context: Context,
        clientId: String
    ): String {
        // Only InvalidCredentials gets a custom text naming the app package and the client id
        // used. Other errors use their own message, or "Unknown" when it is null.
        return if (weplanSdkError == SdkInitError.InvalidCredentials) {
            "Credentials not valid. Please ensure " + context.applicationInfo.packageName +
                    " is registered in our portal, with its own clientId/clientSecret" +
                    "\n - ClientId used: $clientId"
        } else weplanSdkError.message ?: "Unknown"
    }

    /**
     * Notifies a SDK is correctly initialized
     */
    internal fun notifySdkInitOk(context: Context, clientId: String) {
        // When the flag is not set, listeners are not told of success. disable runs instead, which
        // stops the receiver if its process is active.
        if (isEnabled(context)) {
            val packageName = context.applicationInfo.packageName
            val userId = getUserId(context)
            Handler(Looper.getMainLooper()).post {
                notifyInitListeners()
            }
        } else {
            disable(context)
        }
    }

    /**
     * Registers a sdk callback [WeplanSdkCallback] on sdk initialization
     */
    fun addSdkInitListener(callback: WeplanSdkCallback) {
        // Duplicate registrations are ignored here. withCallback adds without this check, so a
        // callback passed to both is notified twice.
        if (!sdkInitListeners.contains(callback)) {
            sdkInitListeners.add(callback)
        }
    }

    /**
     * Removes a sdk callback [WeplanSdkCallback] on sdk initialization
     */
    fun removeSdkInitListener(callback: WeplanSdkCallback) {
        if (sdkInitListeners.contains(callback)) {
            sdkInitListeners.remove(callback)
        }
    }

    private fun notifyInitListeners() {
        // Iterating over a copy lets callbacks add or remove listeners during notification. Each
        // call is wrapped, so one throwing callback does not stop the rest from running.
        sdkInitListeners.toList().forEach { callback ->
            try {
                callback.onSdkInit()
            } catch (ignored: Exception) {
            }
        }
    }

    private fun notifyErrorListeners(error: SdkInitError) {
        sdkInitListeners.toList().forEach { callback ->
            try {
                // Listeners receive only the numeric code of the error, not its message.
                callback.onSdkError(error.code)
            } catch (ignored: Exception) {
            }
        }
    }

    internal fun getSdkNotificationUtils(context: Context): SdkNotificationUtils {
        return SdkNotificationProvider.get(context)
    }
    /**
     * Saves the current state of the SDK (enabled or not) in the preferences storage
     */
    internal fun saveSdkEnabled(context: Context, isEnabled: Boolean) {
        // Must use the same key and type as isEnabled, or the written flag would never be read
        // back.
        preferencesProvider(context).saveBooleanPreference("sdk_enabled", isEnabled)
    }

    // ******************************************** Check Context **************************************************** //

    /**
     * Checks if the current OS version is compatible
     */
    internal fun isValidOsVersion(context: Context): Boolean {
        // Only API levels 26 and 27 are checked against DeviceValidator. Any other level passes,
        // so SDK_INT 28, for example, returns true without a lookup.
        if (Build.VERSION.SDK_INT in 26..27) {
            return DeviceValidator(context).isOsVersionSupported()
        }
        return true
    }

    /**
     * Checks if the current network country is allowed
     */
    internal fun isValidCountry(context: Context): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // An empty list means no country restriction, so every device passes.
        val validCountries = DeviceValidator(context).getCountries()

        // If reading the network country throws, an empty code is used. The check then passes only
        // when the list is empty or contains that code.
        val isoCountryCode = try {
            telephonyManager.networkCountryIso
        } catch (e: Exception) { "" }

        return validCountries.isEmpty() || validCountries.contains(isoCountryCode)
    }

    /**
     * Checks the device security patch date against the reference date
     */
    fun isValidSecurityPatch(context: Context): Boolean {
        // Initializes WeplanDateUtils before any WeplanDate is built inside the check.
        WeplanDateUtils.init(context)
        return isSecurityPatchValid()
    }

    /**
     * Null until the first check, then holds the result for the life of the process.
     */
    private var securityPatchValid: Boolean? = null

    /**
     * Checks if the latest security patch applied is dated before May 31, 2021 (UTC).
     * The result is cached after the first call.
     */
    private fun isSecurityPatchValid(): Boolean {
        // The elvis keeps an existing result, so the patch date is parsed at most once per
        // process. Devices where isGreaterOrEqualThanOreo is false always pass.
        securityPatchValid = securityPatchValid
            ?: if (OSVersionUtils.isGreaterOrEqualThanOreo()) {
                // The cutoff is a fixed epoch-millisecond instant in UTC moved back one day. The
                // patch date must fall strictly before it to count as valid.
                val latestAllowedDate = WeplanDate(1622505600000, "UTC").minusDays(1)

                val securityPatchDate = WeplanDate(Build.VERSION.SECURITY_PATCH)

                securityPatchDate.isBefore(latestAllowedDate)
            }
            else true

        return securityPatchValid ?: true
    }

    private fun hasCustomApplication(context: Context): Boolean {
        // Compares the runtime class of the application context with the framework's default class
        // name, so any subclass counts as custom.
        return context.applicationContext.javaClass.name != "android.app.Application"
    }

    private fun isSdkInitAllowed(context: Context): Boolean {
        // Allowed when the app uses the plain Application class or when isSdkProcess has recorded
        // external use.
        return !hasCustomApplication(context) || externalUseDetected
    }

    // ******************************************** InitSdk builder  **************************************************** //
    // - WeplanSdkInit.withContext(ctx).withClientId(clientId).withClientSecret(clientSecret).start();
    // ***************************************************************************************************** //
    fun withContext(context: Context) = ContextStep(context)

    /**
     * Each step carries the earlier values forward, so start is reachable only after a context, a
     * client id and a client secret have been supplied in that order.
     */
    class ContextStep(private val context: Context) {
        fun withClientId(clientId: String) = ClientIdStep(context, clientId)
    }

    class ClientIdStep(private val context: Context, private val clientId: String) {
        fun withClientSecret(clientSecret: String) = SdkInitializer(context, clientId, clientSecret)
    }

    class SdkInitializer(private val context: Context, private val clientId: String, private val clientSecret: String) {

        companion object {}

        fun withCallback(callback: WeplanSdkCallback): SdkInitializer {
            // Adds to the shared listener list, so the callback stays registered after start and
            // keeps receiving later notifications until removeSdkInitListener removes it.
            sdkInitListeners.add(callback)
            return this
        }

        fun start() {
            try {
                // When init is not allowed, the application info is only logged; credential
                // validation runs in both cases.
                if (!isSdkInitAllowed(context)) {
                    logApplicationInfo(context)
                }

                validateCredentials()

            } catch (e: Exception) {
                // Only exceptions thrown while start itself runs land here. They are logged and
                // not reported to listeners.
                Logger.error("Error initializing Sdk", e)
            }
        }

        private fun validateCredentials() {
            // On any response that reaches onSuccess, the SDK is first marked enabled and a
            // heartbeat is attempted. The boolean then separates valid from invalid credentials,
            // and onError reports ValidationFailed.
            RepositoryProvider.get(context).getSdkRepository().validate(
                clientId,
                clientSecret,
                onSuccess = {
                    saveSdkEnabled(context, true)
                    sendHeartbeat()
                    if (it) {
                        // The checks run in the order OS version, country, permissions. The first
                        // failed check is reported and ends the callback.
                        if (!isValidOsVersion(context)) {
                            notifySdkInitError(context, clientId, SdkInitError.UnsupportedOs)
                            return@validate
                        }
                        if (!isValidCountry(context)) {
                            notifySdkInitError(context, clientId, SdkInitError.UnsupportedCountry)
                            return@validate
                        }
                        // SdkReceiver starts only when background location is usable. Otherwise a
                        // missing secondary permission is reported before a missing primary one,
                        // so with both missing the error is SecondaryPermissionMissing.
                        if (isBackgroundLocationAllowed()) {
                            SdkReceiver.start(context)
                        } else if (!isSecondaryPermissionGranted()) {
                            notifySdkInitError(
                                context,
                                clientId,
                                SdkInitError.SecondaryPermissionMissing
                            )
                        } else if (!isPrimaryPermissionGranted()) {
                            notifySdkInitError(
                                context,
                                clientId,
                                SdkInitError.PrimaryPermissionMissing
                            )
                        }
                    } else {
                        notifySdkInitError(context, clientId, SdkInitError.InvalidCredentials)
                    }
                },
                onError = {
                    notifySdkInitError(context, clientId, SdkInitError.ValidationFailed)
                }
            )
        }

        private fun isPrimaryPermissionGranted(): Boolean {
            return PermissionHelper.getChecker(context).hasPrimaryPermission()
        }

        private fun isSecondaryPermissionGranted(): Boolean {
            return PermissionHelper.getChecker(context).hasSecondaryPermission()
        }

        private fun isBackgroundLocationAllowed(): Boolean {
            // Needs at least one of the two permissions plus the OS-level background location
            // conditions.
            return (isPrimaryPermissionGranted() || isSecondaryPermissionGranted()) &&
                areBackgroundLocationConditionsAvailable(context)
        }

        private fun sendHeartbeat() {
            // Runs in the background and is throttled by a stored timestamp. A stored 0 means the
            // first call always sends, and a heartbeat last sent at 08:00 suppresses every call
            // until just after 20:00.
            doAsync {
                try {
                    val preferenceStore = RepositoryProvider.get(context).getPreferenceStore()
                    val lastHeartbeat = WeplanDate(
                        preferenceStore.getLongPreference("sdk_activate_heartbeat_last_timestamp", 0L)
                    )
                    if (!lastHeartbeat.plusHours(12).isBeforeNow()) {
                        return@doAsync
                    }
                    // The timestamp is saved before sending, so a failing send still blocks the
                    // next attempt for twelve hours. Any exception while reading or writing the
                    // store skips the heartbeat entirely.
                    preferenceStore.saveLongPreference(
                        "sdk_activate_heartbeat_last_timestamp",
                        WeplanDateUtils.nowMillis()
                    )
                } catch (e: Exception) {
                    return@doAsync
                }
                HeartbeatReceiver.sendHeartbeat(context)
            }
        }
    }

    internal fun areBackgroundLocationConditionsAvailable(context: Context): Boolean {
        // True when isGreaterOrEqualThanR is false or the app targets below Q. Otherwise it needs
        // the background location permission on Q or later, or BackgroundLocationHelper reporting
        // availability.
        return !OSVersionUtils.isGreaterOrEqualThanR() ||
                PermissionHelper.getTargetSdkVersion(context) < Build.VERSION_CODES.Q ||
                ((OSVersionUtils.isGreaterOrEqualThanQ() &&
                        PermissionHelper.getChecker(context).hasBackgroundLocation()) ||
                        BackgroundLocationHelper.get().isAvailable())
    }

    private fun logApplicationInfo(context: Context) {
        val applicationName = context.applicationContext.javaClass.simpleName
        val packageName = context.applicationInfo.packageName
    }

}
