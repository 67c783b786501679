package com.tordato.cyvonex

import android.Manifest
import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.garlano.iabtcf.utils.IabTcfConsentReader
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.cyvonex.geolocation.CyvonexLocation
import java.util.concurrent.atomic.AtomicBoolean

/**
 * CyvoNex integration in form of singleton.
 */
object CyvoNexSdk {
    /**
     * Whether [startWithAppId] has been called and the SDK not stopped since.
     */
    private val initializing = AtomicBoolean(false)

    /**
     * Every public method except setup reads these, so setup must run first or
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var application: Application
    private lateinit var CYVONEX_APP_ID: String

    fun setup(application: Application, cyvoNexAppID: String) {
        this.application = application
        this.CYVONEX_APP_ID = cyvoNexAppID

        // Here a disabled flag only stops the SDK; an enabled flag does not start it.
        val doesNeedStopping = !isEnabledRemotely()
        if (doesNeedStopping) {
            stopSdk(application, ::onFailure)
        }
    }

    /**
     * Start SDK only in case Remote Config has a corresponding flag enabled.
     * Otherwise [stopSdk] the SDK.
     */
    fun startIfEnabled() {
        val doesNeedStopping = !isEnabledRemotely()
        if (doesNeedStopping) {
            stopSdk(application, ::onFailure)
        } else {
            startWithAppId(application = application, appId = CYVONEX_APP_ID, ::onFailure)
        }
    }

    /**
     * Stops the SDK if it is disabled remotely, otherwise starts it
     * directly when location permission is granted.
     */
    fun startIfLocationPermitted() {
        val doesNeedStopping = !isEnabledRemotely()
        if (doesNeedStopping) {
            stopSdk(application, ::onFailure)
            return
        }

        if (hasLocationPermission(application)) {
            startSdk(::onFailure)
        }
    }

    /**
     * Checks if CyvoNex should be running and starts if that's the case
     * (consent is given, permissions granted, etc.)
     */
    fun syncState() {
        val doesNeedStopping = !isEnabledRemotely()
        if (doesNeedStopping) {
            stopSdk(application, ::onFailure)
            return
        }

        if (!hasConsent()) {
            return
        }

        val gdprApplies = IabTcfConsentReader.getGdprApplies(application)
        when (gdprApplies) {
            true -> {
                startWithAppId(application = application, appId = CYVONEX_APP_ID, ::onFailure)
            }
            false, null -> {
                stopSdk(application, ::onFailure)
            }
        }
    }

    /**
     * Returns true if GDPR applies and a non-blank TC string is stored.
     */
    private fun hasConsent(): Boolean {
        return IabTcfConsentReader.getGdprApplies(application) == true &&
            !IabTcfConsentReader.getTcString(application).isNullOrBlank()
    }

    /**
     * Starts the SDK right away if location permission is granted, otherwise
     * waits until the app resumes with the permission granted.
     * Does nothing for a blank [appId] or when already started.
     */
    private fun startWithAppId(
        application: Application,
        appId: String,
        l: (t: Throwable) -> Unit,
    ) {
        // A blank appId returns without touching the flag. Otherwise getAndSet makes the start
        // one-shot until stopSdk clears the flag. The flag is set before the permission check, so
        // a deferred start also counts and a later stopSdk still calls stop.
        l.takeIf { appId.isNotBlank() && !initializing.getAndSet(true) } ?: return

        when {
            hasLocationPermission(application) -> {
                startSdk(l)
            }

            else -> {
                postStartOnMainThread(application, appId, l)
            }
        }
    }

    /**
     * Check if the app has location permission granted or not.
     * @return true if coarse or fine location permission is granted, false otherwise.
     */
    private fun hasLocationPermission(application: Application): Boolean {
        val permissions =
            @Suppress("DEPRECATION") listOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
            )
        // Either coarse or fine location is enough.
        return permissions.any {
            ContextCompat.checkSelfPermission(application, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Stops the SDK if it was started.
     */
    private fun stopSdk(
        application: Application,
        l: (t: Throwable) -> Unit,
    ) {
        try {
            // The flag is cleared before stop runs, so a later startWithAppId can start again even
            // if stop throws.
            if (initializing.getAndSet(false)) {
                CyvonexLocation.stop(application.applicationContext)
            }
        } catch (t: Throwable) {
            // Failures are reported through l and never rethrown.
            l(t)
        }
    }

    private fun startSdk(l: (t: Throwable) -> Unit) {
        try {
            // The manifest's debuggable flag chooses "dev" or "prod".
            val appMode = if (isDebugBuild(application)) "dev" else "prod"

            // Exceptions from configure or start go to l, so callers never see them.
            CyvonexLocation.configure(
                application,
                CYVONEX_APP_ID,
                2,
                appMode,
                true,
            ).apply { setDebugModeEnabled(false) }.start()
        } catch (t: Throwable) {
            l(t)
        }
    }

    /**
     * Checks whether the application is debuggable.
     */
    private fun isDebugBuild(application: Application): Boolean =
        (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /**
     * On the main thread, observes the process lifecycle and starts the SDK
     * on the first resume with location permission granted.
     */
    private fun postStartOnMainThread(
        application: Application,
        appId: String,
        l: (t: Throwable) -> Unit,
    ) {
        val alreadyResumed = AtomicBoolean(false)
        // Lifecycle observers must be added on the main thread, and posting also allows calls from
        // background threads.
        Handler(Looper.getMainLooper()).post {
            val lifecycle = ProcessLifecycleOwner.get().lifecycle
            lifecycle.addObserver(
                object : DefaultLifecycleObserver {
                    override fun onResume(owner: LifecycleOwner) {
                        // The observer stays registered across resumes until permission is
                        // granted. It then starts the SDK once and unregisters.
                        if (!alreadyResumed.get() && hasLocationPermission(application)) {
                            alreadyResumed.set(true)
                            startSdk(l)
                            lifecycle.removeObserver(this)
                        }
                    }
                },
            )
        }
    }

    /**
     * Whether CyvoNex initialization is even enabled.
     *
     * Reads the remote config value.
     */
    private fun isEnabledRemotely(): Boolean {
        return FirebaseRemoteConfig.getInstance()
            .getValue("ENABLE_CYVONEX")
            .run {
                // Only a default or remote value is read. Any other source, such as a key defined
                // nowhere, means disabled.
                when (source) {
                    FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT,
                    FirebaseRemoteConfig.VALUE_SOURCE_REMOTE,
                    -> asBoolean()

                    else -> false
                }
            }
    }

    private fun onFailure(t: Throwable) {
        // Failures are recorded as non-fatal Crashlytics exceptions.
        FirebaseCrashlytics.getInstance().recordException(t)
    }
}
