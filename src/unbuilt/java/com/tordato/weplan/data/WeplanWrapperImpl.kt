/*
 * Starts a third-party SDK only when the client id and secret are non-blank, the user has
 * consented and fine location permission is granted. tryInit reads consent off the main thread.
 * With permission it initializes at once; without it, it registers a process-lifecycle observer
 * that retries on each resume. Init failures are logged and never thrown, and SdkListener logs the
 * SDK's own error and success callbacks.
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

class WeplanWrapperImpl(
    private val application: Application,
    private val clientId: String,
    private val clientSecret: String,
    private val getUserConsent: () -> Boolean
) : WeplanSdkWrapper {

    /**
     * True only with credentials and when WeplanSdk reports the current process as its own
     * process.
     */
    override val isSdkAvailable: Boolean get() = hasCredentials && WeplanSdk.isSdkProcess(application)

    override fun tryInit() {
        if (hasCredentials.not()) return

        // GlobalScope lets the work outlive any caller, and the consent lookup may block, so it
        // runs on IO.
        GlobalScope.launch {
            val hasUserConsent: Boolean = withContext(Dispatchers.IO) { getUserConsent() }

            if (hasUserConsent) {
                if (hasLocationPermission)
                    initSdk()
                else
                    launch(Dispatchers.Main) { observeLocationPermission() }
            }
        }
    }

    private fun initSdk() {
        // Checked again because initSdk is also reached from the resume observer.
        if (hasCredentials.not()) return

        try {
            WeplanSdk.withContext(application)
                .withClientId(clientId)
                .withClientSecret(clientSecret)
                .listening(SdkListener())
                .enable()
        } catch (t: Throwable) {
            // Any Throwable is caught so a failing SDK cannot crash the host app, and only a fixed
            // message is logged.
            Timber.e("Weplan init error")
        }
    }

    private val hasCredentials: Boolean
        get() = clientId.isNotBlank() && clientSecret.isNotBlank()

    private val hasLocationPermission: Boolean
        get() = ContextCompat.checkSelfPermission(
            application,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    // Re-checks consent and permission each time the app resumes; initializes the SDK once and stops observing.
    private fun observeLocationPermission() {
        val processLifecycle = ProcessLifecycleOwner.get().lifecycle
        // Set once init is scheduled, so another resume whose coroutine was still waiting on
        // consent does not initialize a second time.
        val isHandled = AtomicBoolean(false)

        processLifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                // The observer is captured here because inside the coroutine `this` refers to the
                // CoroutineScope.
                val observer = this
                owner.lifecycleScope.launch {
                    val hasUserConsent: Boolean = withContext(Dispatchers.IO) { getUserConsent() }

                    if (isHandled.get().not() && hasUserConsent) {
                        if (hasLocationPermission) {
                            isHandled.set(true)
                            GlobalScope.launch(Dispatchers.IO) { initSdk() }
                            processLifecycle.removeObserver(observer)
                        }
                    }
                }
            }
        })
    }

    class SdkListener : WeplanSdkCallback {
        override fun onSdkError(ex: WeplanSdkException) {
            Timber.e("Weplan init error => $ex")
        }

        override fun onSdkInit() {
            Timber.i("Weplan init success")
        }
    }
}
