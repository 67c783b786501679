/*
 * Shows a splash screen that waits for two conditions, the activity being resumed and the
 * presenter reporting its startup work finished, then forwards the launching intent's data and
 * extras to MainActivity and finishes. Both onResume and onSplashFinished call openMainActivity,
 * so whichever comes last does the hand-off. Each call first tries to show an app open ad, and a
 * shown ad stops that hand-off. A lifecycle observer relays lifecycle events to AdManager and may
 * preload the app open ad once the session count reaches a threshold. A performance trace started
 * in onCreate is stopped only on a successful hand-off and is dropped on stop or when an ad shows.
 */
package com.tordato.countryradios.screens.splash

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.utils.NotificationChannelsHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.notifications.recentcontent.RecentContentNotifier
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.radios.gb.R
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import timber.log.Timber
import java.util.concurrent.atomic.AtomicReference

class SplashActivity : AppCompatActivity(), SplashPresenter.SplashView {

    /**
     * Set in onResume and cleared in onPause, so a late onSplashFinished does not open
     * MainActivity while the screen is in the background.
     */
    private var mShouldOpenMainActivity = false
    /**
     * Set only by onSplashFinished and never reset.
     */
    private var mInitTaskFinished = false
    private var ignoreAppOpen = false
    private var presenter: SplashPresenter? = null
    /**
     * Cleared without calling stop when the screen stops or an ad shows, so only a direct hand-off
     * to MainActivity stops the trace.
     */
    private val screenTrace = AtomicReference<Trace?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash_cr)

        processRecentContentLogic()

        // A restored activity does not load the app open ad
        ignoreAppOpen = savedInstanceState != null

        presenter = SplashPresenter(
            this,
            MyApplication.getInstance(),
            CountryRadiosApplication.getInstance().uiRemoteConfig,
        )

        // If the performance SDK throws, startup continues and the trace stays null.
        runCatching {
            val trace = FirebasePerformance.startTrace("SPLASH_DURATION_NO_ADS")
            screenTrace.set(trace)
        }

        NotificationChannelsHelper.initializeNotificationChannels(this)

        initAds()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter = null
    }

    fun initAds() {
        // Because it is added inside onCreate, the observer still receives its own onCreate
        // callback, where the preload runs.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                AdManager.onCreate(this@SplashActivity)

                if (!ignoreAppOpen) {
                    loadAppOpenAd()
                }
            }

            override fun onStart(owner: LifecycleOwner) {
                AdManager.onStart(this@SplashActivity, null)
            }

            override fun onStop(owner: LifecycleOwner) {
                AdManager.onStop()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                AdManager.onDestroy()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including a return after onStop cancelled the earlier requests; the
        // result arrives through onSplashFinished.
        presenter!!.runSplash()
    }

    override fun onResume() {
        super.onResume()
        mShouldOpenMainActivity = true
        // Covers the case where the startup work finished while the activity was paused.
        openMainActivity()
    }

    override fun onPause() {
        super.onPause()
        mShouldOpenMainActivity = false
    }

    override fun onStop() {
        super.onStop()
        presenter!!.cancelRequests()
        screenTrace.set(null) // prevent recording when closing
    }

    /**
     * Both flags are required: resumed with the task still pending returns false, and the later
     * onSplashFinished call retries.
     */
    fun canOpenMainActivity(): Boolean {
        if (!mShouldOpenMainActivity) {
            Timber.d("mShouldOpenMainActivity is false")
            return false
        }
        if (!mInitTaskFinished) {
            Timber.d("task did not finish yet")
            return false
        }
        return true
    }

    fun openMainActivity() {
        // If an ad was shown, clear the trace
        val adShown = showAppOpen()
        if (adShown) {
            screenTrace.set(null) // prevent recording when closing
            return
        }

        if (canOpenMainActivity()) {
            // Copying data and extras keeps deep links and notification extras available to
            // MainActivity.
            val data = this.intent?.data
            val extras = this.intent?.extras
            val newIntent = Intent(this, MainActivity::class.java)
            if (data != null) {
                newIntent.data = data
            }

            if (extras != null) {
                newIntent.putExtras(extras)
            }

            runCatching {
                // getAndSet(null) ensures the trace is stopped at most once.
                screenTrace.getAndSet(null)?.stop()
            }

            this.startActivity(newIntent)
            this.finish()
        }
    }

    fun processRecentContentLogic() {
        // click from suggestion playable notification
        val itemPosition = intent?.getIntExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 0) ?: 0
        if (itemPosition != 0) {
            RecentContentNotifier.cancelNotification(this)
            val application = MyApplication.getInstance()

            application.analyticsManager.logEvent(AnalyticsEvent.NotifSuggestedPlay(itemPosition))
            // Returning here means one launch logs at most one of the two notification events.
            return
        }

        // click from suggestion listen notification
        val clickedListenNotif = intent?.getBooleanExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", false) == true
        if (clickedListenNotif) {
            MyApplication.getInstance().analyticsManager.logEvent(AnalyticsEvent.NotifSuggestedListen)
        }
    }

    override fun onSplashFinished() {
        mInitTaskFinished = true
        openMainActivity()
    }

    fun loadAppOpenAd() {
        if (!AdManager.isAppOpenEnabled()) {
            return
        }

        val application = MyApplication.getInstance()
        val sessionIndex = application.appUsageTrackerModule.skipCount

        val params = AdManager.appOpenParameters ?: return

        // Either threshold triggers a preload. For example, with a splash threshold of 3, a resume
        // threshold of 1 and skipCount 1, the ad is preloaded even though showAppOpen will not
        // show it on this splash.
        if (sessionIndex >= params.showOnSplashAfterSession ||
            sessionIndex >= params.showOnResumeAfterSession
        ) {
            AdManager.preloadAppOpen()
        }
    }

    fun showAppOpen(): Boolean {
        val application = MyApplication.getInstance()
        val sessionIndex = application.appUsageTrackerModule.skipCount

        val params = AdManager.appOpenParameters
        // Only the splash threshold applies here; missing parameters mean no ad and false.
        if (params != null && sessionIndex >= params.showOnSplashAfterSession) {
            return AdManager.showAppOpen(this)
        }

        return false
    }

    companion object {

        /**
         * The extra keys must match the ones processRecentContentLogic reads.
         */
        fun launchIntentFromSuggestionsListen(context: Context): Intent {
            val splashIntent = Intent(context, SplashActivity::class.java)
            splashIntent.putExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", true)
            return splashIntent
        }

        fun launchIntentFromSuggestionsPlayable(context: Context, deeplinkUri: Uri, itemPosition: Int): Intent {
            val splashIntent = Intent(context, SplashActivity::class.java)
            splashIntent.putExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", itemPosition)
            // This URI becomes the intent data that openMainActivity forwards to MainActivity.
            splashIntent.data = deeplinkUri
            return splashIntent
        }
    }
}
