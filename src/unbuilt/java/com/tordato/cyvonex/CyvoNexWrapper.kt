/*
 * Gates a location SDK behind a remote config flag, ad consent and location permission, and starts
 * or stops it from app and consent callbacks. onCreateApplication must run first, because it sets
 * the application and app ID that every other entry point reads. The consent callbacks call start,
 * which claims the shared started flag once. It then starts the SDK at once or hands off to a
 * process-resume observer until a location permission is granted. stopCyvoNex clears that same
 * flag, so a later consent change can start the SDK again.
 */
package com.tordato.cyvonex

import android.Manifest
import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import com.garlano.iabtcf.utils.TcfUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.cyvonex.geolocation.CyvonexLocation
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

object CyvoNexWrapper {

    private lateinit var application: Application
    private lateinit var CYVONEX_APP_ID: String
    /**
     * Set when a start is claimed and cleared by stopCyvoNex, so getAndSet lets only one caller
     * through in each direction.
     */
    private val started: AtomicBoolean = AtomicBoolean(false)

    fun onCreateApplication(application: Application, cyvoNexAppID: String) {
        this.application = application
        this.CYVONEX_APP_ID = cyvoNexAppID
        // On a fresh object started is false, so this stop does not call the SDK.
        if (isCyvoNexEnabled().not()) {
            stopCyvoNex(application, onFailure = ::onFailure)
        }
    }

    /**
     * Call this method every time new ads consent loading has started.
     */
    fun onConsentPreloadStarted() {
        when {
            isCyvoNexEnabled().not() -> stopCyvoNex(application, onFailure = ::onFailure)
            // Consent or advertising ID is missing, so the SDK is left as it is.
            isReadyToStart().not() -> Unit
            TcfUtils.isGdprConsentGranted(application) == true -> start(
                application,
                CYVONEX_APP_ID,
                onFailure = ::onFailure
            )

            else -> stopCyvoNex(application, onFailure = ::onFailure)
        }
    }

    /**
     * Call this method every time user gdpr decision changes.
     */
    fun onGdprConsentChanged() {
        if (isCyvoNexEnabled().not()) {
            stopCyvoNex(application, onFailure = ::onFailure)
            return
        }

        // Unlike onConsentPreloadStarted, this does not check consent or the advertising ID; start
        // only rejects a blank ID or an earlier claim.
        start(application, CYVONEX_APP_ID, onFailure = ::onFailure)
    }

    private fun isReadyToStart(): Boolean {
        val isGdprConsentGranted = TcfUtils.isGdprConsentGranted(application) == true
        // Consent must be exactly true, so null counts as not granted, and the advertising ID must
        // be non-blank.
        return isGdprConsentGranted && TcfUtils.getAdvertisingID(application).isNotBlank()
    }

    private fun onFailure(e: Throwable) {
        Timber.e(e)
        FirebaseCrashlytics.getInstance().recordException(e)
    }

    private fun start(
        application: Application,
        appId: String,
        onFailure: (Throwable) -> Unit,
    ) {
        // getAndSet runs only for a non-blank ID, so a blank ID leaves started false. Otherwise
        // the first caller sets it to true, and later calls return here until stopCyvoNex resets
        // it.
        if (appId.isBlank() || started.getAndSet(true)) {
            return
        }

        if (isLocationPermissionGranted(application)) {
            startCyvoNex(onFailure)
        } else {
            Timber.d("Waiting for location permission")
            // started is already true here, so further start requests are ignored while the
            // observer waits.
            waitForLocationPermission(application, appId, onFailure)
        }
    }

    /**
     * Checks if any location permission is granted.
     * @return true if ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION is granted, false otherwise.
     */
    fun isLocationPermissionGranted(application: Application): Boolean {
        return listOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
            .any {
                // Either permission is enough; fine location is not required.
                ContextCompat.checkSelfPermission(
                    application,
                    it
                ) == PackageManager.PERMISSION_GRANTED
            }
    }

    /**
     * Checks if corresponding build is debuggable.
     * @return true if debuggable, false otherwise.
     */
    private fun isDebuggable(application: Application): Boolean {
        return (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    private fun waitForLocationPermission(
        application: Application,
        appId: String,
        onFailure: (Throwable) -> Unit
    ) {
        // Shared with the observer so that repeated resume callbacks start CyvoNex only once.
        val resumed = AtomicBoolean(false)
        // Posting to the main looper makes the lifecycle observer registration run on the main
        // thread.
        Handler(Looper.getMainLooper()).post { registerResumeStart(resumed, application, onFailure) }
    }

    private fun registerResumeStart(
        resumed: AtomicBoolean,
        application: Application,
        onFailure: (Throwable) -> Unit
    ) {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(ResumeStartObserver(resumed, application, onFailure, lifecycle))
    }

    fun startCyvoNex(onFailure: (Throwable) -> Unit) {
        try {
            // A debuggable build reports dev and any other build reports prod.
            val buildEnv = if (isDebuggable(application)) "dev" else "prod"
            Timber.d("Starting CyvoNex... ($buildEnv)")
            val cyvonexLocation = CyvonexLocation.configure(
                application,
                CYVONEX_APP_ID,
                2,
                buildEnv,
                true
            )
            cyvonexLocation.setDebugModeEnabled(false)
            cyvonexLocation.start()
        } catch (e: Throwable) {
            // Any throwable, errors included, goes to onFailure for logging and Crashlytics
            // instead of reaching the caller.
            onFailure(e)
        }
    }

    private fun stopCyvoNex(application: Application, onFailure: (Throwable) -> Unit) {
        try {
            // The SDK is stopped only after a claimed start, so repeated stops do nothing.
            if (started.getAndSet(false)) {
                Timber.d("Stopping CyvoNex...")
                CyvonexLocation.stop(application.applicationContext)
            }
        } catch (e: Throwable) {
            onFailure(e)
        }
    }

    private fun isCyvoNexEnabled(): Boolean {
        Timber.d("checking cyvoNex remote config flag")
        val valueRemote =
            FirebaseRemoteConfig.getInstance().getValue("ENABLE_CYVONEX")
        // The value counts only when it comes from fetched remote config or in-app defaults. A key
        // missing from both has a static source and reads as disabled, while a remote true enables
        // the SDK.
        return (valueRemote.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE || valueRemote.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT) && valueRemote.asBoolean()
    }

    fun onApkUpdated() {
        if (isCyvoNexEnabled().not()) {
            stopCyvoNex(application, onFailure = ::onFailure)
            return
        }

        // Restart only when a location permission is already granted.
        if (isLocationPermissionGranted(application)) {
            // This calls startCyvoNex directly, so the started flag is neither checked nor set.
            startCyvoNex(onFailure = ::onFailure)
        }
    }
}
