/*
 * Splash screen that moves on to MainActivity only after two things are true: the activity is
 * resumed and AppInitService has broadcast that init finished. openMainActivity is called from
 * onResume, from the broadcast receiver and from the app-open ad's dismissal callback. Each call
 * checks three flags and navigates only when all of them allow it. onStart registers the receiver,
 * starts a remote config fetch and launches the init service, and onStop unregisters the receiver.
 * A lifecycle observer ties AdManager to the activity and may show an app-open ad.
 */
package com.tordato.countryradios.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.application.AppInitService
import com.garlano.ituner.preference.Preferences
import com.garlano.ituner.utils.NotificationChannelsHelper
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.radios.gb.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import timber.log.Timber

import java.util.concurrent.TimeUnit

class SplashActivity : AppCompatActivity() {

    private var mInitTaskFinished = false
    /**
     * Set in onResume and cleared in onPause, so navigation never starts while the activity is in
     * the background.
     */
    private var mShouldOpenMainActivity = false
    /**
     * Holds navigation back while an app-open ad is on screen.
     */
    private var mIsShowingAd = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash_cr)

        NotificationChannelsHelper.initializeNotificationChannels(this)

        // Ties the AdManager to this activity's lifecycle
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                AdManager.getInstance().onCreate(this@SplashActivity)
                // App open
                val firstLaunchTime = Preferences.getLongSetting(
                    R.string.pref_key_first_launch_time,
                    System.currentTimeMillis()
                )
                // toMinutes truncates, so 150000 ms elapsed gives 2 minutes, which still fails the
                // check below.
                val minutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - firstLaunchTime)
                if (minutes > 2) {
                    AdManager.getInstance().preloadAppOpen { loaded ->
                        if (loaded) {
                            // Waits until the activity is resumed before showing, so the ad never
                            // appears over a paused screen.
                            lifecycleScope.launchWhenResumed {
                                // Set before showing so that a broadcast or onResume arriving
                                // during the ad cannot navigate away.
                                mIsShowingAd = true
                                AdManager.getInstance().showAppOpen(this@SplashActivity) {
                                    // Ad is gone, navigation may continue
                                    mIsShowingAd = false
                                    openMainActivity()
                                }
                            }
                        }
                    }
                }
            }

            override fun onDestroy(owner: LifecycleOwner) {
                AdManager.getInstance().onDestroy()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        mShouldOpenMainActivity = false
    }

    override fun onResume() {
        super.onResume()
        mShouldOpenMainActivity = true
        // Retries here because init may have finished while the activity was paused.
        openMainActivity()
    }

    override fun onStart() {
        super.onStart()

        EventsHelper.registerReceiver(
            this,
            mEventReceiver,
            "com.garlano.ituner.application.AppInitService.BROADCAST_INIT_FINISHED"
        )

        // Its result is not awaited, so the splash does not wait for the remote config.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()

        // Started after the receiver is registered so the finish broadcast is not missed.
        startService(Intent(this, AppInitService::class.java))
    }

    override fun onStop() {
        super.onStop()
        EventsHelper.unregisterReceiver(this, mEventReceiver)
    }

    private fun openMainActivity() {
        var canOpenMainActivity = true
        if (!mShouldOpenMainActivity) {
            Timber.e("mShouldOpenMainActivity is false")
            canOpenMainActivity = false
        } else if (!mInitTaskFinished) {
            Timber.e("task did not finish yet")
            canOpenMainActivity = false
        } else if (mIsShowingAd) {
            Timber.e("Showing ad, can't navigate yet")
            canOpenMainActivity = false
        }

        if (canOpenMainActivity) {
            startActivity(Intent(this, MainActivity::class.java))
            // Removes the splash screen from the back stack.
            this.finish()
        }
    }

    private val mEventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("com.garlano.ituner.application.AppInitService.BROADCAST_INIT_FINISHED" == intent?.action) {
                mInitTaskFinished = true
                openMainActivity()
            }
        }
    }
}
