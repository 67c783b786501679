/*
 * Wires ad behaviour into application startup. initAdManager adds an observer that calls AdManager
 * on app start, then installs activity callbacks. These callbacks finish interstitial ad
 * activities after a delay read from remote config and log whether each one ended by the timer or
 * otherwise. One consent listener passes new consent to AdManager and AdsConsentHolder. The other
 * initializes Amazon ads or updates their consent through CoroutineExecutor.
 */
package com.garlano.ituner

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.garlano.coreprovider.ads.AdsConsentHolder
import com.garlano.coreprovider.ads.networks.amazon.AmazonAds
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentResult
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.application.ActivityLifecycleListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import timber.log.Timber

open class MyApplication : TunerApplication() {

    // Finishes interstitial ad activities automatically once the configured number of seconds has passed.
    private fun enableAutoCloseInterstitials() {
        // A single listener object serves every activity, so its job and flags are shared by all
        // interstitials.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleListener {

            // Holds the pending timer coroutine, or null when none is running.
            @Volatile private var autoCloseJob: Job? = null
            private val autoCloseEnabled = AtomicBoolean(false)
            // Set only when the timer itself finishes the activity, so onActivityDestroyed can
            // tell a timed close from any other close.
            val finishRequested = AtomicBoolean(false)

            private fun cancelJob() {
                if (autoCloseJob == null) return
                autoCloseJob?.cancel()
                autoCloseJob = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (!AdManager.isInterstitialActivity(activity)) return

                val seconds = readAutoCloseSeconds()
                // Values under 5 turn the feature off, including the -1 returned on a parse
                // failure. For example, 3 disables it, while 8 finishes the ad after 8000 ms.
                if (seconds < 5) {
                    autoCloseEnabled.set(false)
                    return
                }

                autoCloseEnabled.set(true)
                // Cleared for each new interstitial, so a flag left by an earlier ad does not
                // carry over.
                finishRequested.set(false)
                analyticsManager.logAutoClosePlayAdLoaded()

                autoCloseJob = GlobalScope.launch(Dispatchers.Main) {
                    delay(seconds * 1000L)
                    // Throws CancellationException if cancelJob ran during the delay, for example
                    // because the activity was destroyed first, so finish is skipped.
                    ensureActive()
                    CoroutineExecutor.execute {
                        // Skips activities that are already closing.
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            finishRequested.set(true)
                            activity.finish()
                        }
                    }
                    // Clears the stored reference once the timer has done its work.
                    cancelJob()
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Only logs interstitials whose timer was enabled. autoCloseEnabled is false when
                // the configured seconds were under 5.
                if (!AdManager.isInterstitialActivity(activity) || !autoCloseEnabled.get()) return
                cancelJob()

                if (finishRequested.get())
                    analyticsManager.logAutoClosePlayAdFinished()
                else
                    analyticsManager.logAutoClosePlayAdDestroyed()
            }
        })
    }

    override fun initConsentListener(): ConsentListener? {
        return object : ConsentListener {
            /**
             * No action on load or change; only a final consent result is acted on.
             */
            override fun onConsentLoaded(currentConsentStatus: Boolean) {}

            override fun onConsentChanged(currentConsentStatus: Boolean) {}

            override fun onConsentResult(
                currentConsentStatus: Boolean,
                newConsent: ConsentResult
            ) {
                // Notifies AdManager first, then stores the ads consent from the new result in the
                // holder.
                AdManager.onConsentUpdated()
                AdsConsentHolder.setConsent(newConsent.adsConsent)
            }
        }
    }

    override fun initAmazonConsentListener(): ConsentListener {
        return AmazonConsentListener()
    }

    private class AmazonConsentListener : ConsentListener {

        override fun onConsentResult(
            currentConsentStatus: Boolean,
            newConsent: ConsentResult
        ) {
            // The first consent result triggers Amazon initialization, while later changes only
            // pass the new consent status.
            CoroutineExecutor.execute { AmazonAds.initialize() }
        }

        override fun onConsentChanged(currentConsentStatus: Boolean) {
            CoroutineExecutor.execute { AmazonAds.setConsent(currentConsentStatus) }
        }
    }

    override fun initOnAppStartListener(): DefaultLifecycleObserver {
        return object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                AdManager.onAppStart()
            }
        }
    }

    override fun initAdManager() {
        // Registers the app-start observer before installing the auto-close callbacks.
        lifecycle.addObserver(initOnAppStartListener())
        enableAutoCloseInterstitials()
    }

    private fun readAutoCloseSeconds(): Int {
        return try {
            // Reads the write field of the play_ad_addon action as text. "10" gives 10, while text
            // that is not a number gives -1.
            RemoteConfigService.getAutoAction("play_ad_addon")
                .write.toString()
                .toIntOrNull() ?: -1
        } catch (ignore: Exception) {
            // Any exception is logged and turned into -1, which disables auto-close.
            Timber.e(ignore, "Auto close ads feature parse error")
            -1
        }
    }
}
