/*
 * Turns the WeplanSDK on only when credentials, user consent and fine location permission are all
 * present. syncSdkState reads consent on an IO thread inside a global coroutine; if permission is
 * already granted it enables the SDK at once, otherwise it registers a process-lifecycle observer
 * from the main thread. That observer rechecks consent and permission on each resume and, the
 * first time both hold, enables the SDK and removes itself. enableSdk logs any failure instead of
 * throwing, and SdkCallbackLogger reports SDK init and error events to Timber.
 */
package com.tordato.weplan.data

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zalrobex.weplansdk.WeplanSdk
import com.zalrobex.weplansdk.WeplanSdkCallback
import com.zalrobex.weplansdk.init.WeplanSdkException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * [WeplanSdkGateway] that enables the WeplanSDK only when:
 * 1. The deployment has WeplanSDK credentials (non-blank [clientId] and [clientSecret])
 * 2. The user has granted consent via [getUserConsent]
 * 3. ACCESS_FINE_LOCATION permission has been granted at runtime
 *
 * If consent is granted but the location permission is missing, it checks again each time
 * the app resumes and enables the SDK once consent and permission are both present.
 */
class ConsentDataSource(
    private val application: Application,
    private val clientId: String,
    private val clientSecret: String,
    private val getUserConsent: () -> Boolean,
) : WeplanSdkGateway {
    override fun syncSdkState() {
        // Blank credentials end the call before any coroutine starts, so consent is never read and
        // no observer is added.
        if (!hasCredentials()) return

        GlobalScope.launch {
            // The consent lambda runs on Dispatchers.IO; a false result ends the sync with nothing
            // enabled and no observer added.
            val hasConsent = withContext(Dispatchers.IO) { getUserConsent() }

            if (hasConsent == true) {
                if (hasLocationPermission()) {
                    enableSdk()
                } else {
                    // Lifecycle observers must be added on the main thread, hence the switch
                    // before observeLifecycle.
                    launch(Dispatchers.Main) {
                        observeLifecycle()
                    }
                }
            }
        }
    }

    private fun hasCredentials(): Boolean = clientId.isNotBlank() && clientSecret.isNotBlank()

    private fun enableSdk() {
        // Repeats the credential check so the method stays guarded when it is reached from the
        // resume observer.
        if (!hasCredentials()) return

        // A failure while building or enabling the SDK is logged and swallowed, so the calling
        // coroutine keeps running.
        runCatching {
            WeplanSdk
                .withContext(application)
                .withClientId(clientId)
                .withClientSecret(clientSecret)
                .listening(SdkCallbackLogger())
                .enable()
        }.onFailure { t ->
            Timber.e(t, "WeplanSdkGateway: enable failed")
        }
    }

    private fun observeLifecycle() {
        // This flag belongs to this one observer and stops a second enable if another resume
        // finishes its check before removal.
        val enableRequested = AtomicBoolean(false)
        val lifecycle = ProcessLifecycleOwner.get().lifecycle

        val observer =
            object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    // Captured so the coroutine below can remove this observer after it requests
                    // the enable.
                    val resumedObserver = this
                    owner.lifecycleScope.launch {
                        val hasConsent = withContext(Dispatchers.IO) { getUserConsent() }

                        if (!enableRequested.get()) {
                            if (hasConsent == true && hasLocationPermission()) {
                                enableRequested.set(true)
                                // Enabling is handed to an IO coroutine, and the observer is
                                // removed right after, so later resumes do nothing.
                                GlobalScope.launch(Dispatchers.IO) { enableSdk() }
                                lifecycle.removeObserver(resumedObserver)
                            }
                        }
                    }
                }
            }

        // Adding an observer while the process is already resumed delivers onResume at once, so
        // the first check can run immediately.
        lifecycle.addObserver(observer)
    }

    private class SdkCallbackLogger : WeplanSdkCallback {
        override fun onSdkInit() {
            Timber.d("WeplanSdkGateway: SDK initialized")
        }

        override fun onSdkError(ex: WeplanSdkException) {
            Timber.e("WeplanSdkGateway: SDK error - $ex")
        }
    }

    /**
     * Only fine location counts; coarse location alone leaves the SDK off.
     */
    private fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    override fun isSdkProcess(): Boolean {
        // Without credentials this class never enables the SDK, so false is returned without
        // asking WeplanSdk.
        if (!hasCredentials()) return false
        return WeplanSdk.isSdkProcess(application)
    }
}
