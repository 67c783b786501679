/*
 * Decides when to show an interstitial and keeps one preloaded, driven by the owning activity's
 * lifecycle calls. onStart stores the activity and the priority list of network types, then
 * fetches the first type. onLoadError rotates through the list, and a repeating ten-second retry
 * timer forces a fresh fetch from the first type whenever nothing is loaded. forceShowInterstitial
 * applies persisted gates: a first-launch delay, a two-minute gap after any dismissal, a click
 * count and a timer interval. It then calls PinkiePie.DianePie() on a loaded instance, queues an
 * origin for when loading finishes, or reports that nothing was available. onDismiss stores the
 * timestamps those gates read and forces a new fetch.
 */
package com.garlano.ituner.ad.interstitials;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.PinkiePie;
import com.garlano.ituner.MyApplication;
import com.garlano.ituner.ad.AdKeywordsProvider;
import com.garlano.ituner.ad.AdManager;
import com.garlano.ituner.analytics.AnalyticsManager;
import com.garlano.ituner.preference.Preferences;
import com.garlano.ituner.utils.Utils;
import com.garlano.itunerlib.R;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/***
 * This class is to be managed by an Activity. By calling onStart() and onStop()
 * it is possible to show the Activity's bounded interstitials.
 */
public class InterstitialWrapper implements InterstitialListener {

    private static final String TAG = "InterstitialWrapper";

    /**
     * Delay in milliseconds between retry timer runs, 10 seconds.
     */
    private static final long RETRY_TIME = 10000;
    private final AdKeywordsProvider mAdKeywordsProvider;
    /**
     * Working copy of mPriorities, refilled on each fetch; mCurrentTypeIndex points into it at the
     * type being loaded.
     */
    private final List<String> mCurrentPrioritiesList = new ArrayList<>();
    private Activity mActivity;
    private InterstitialBase mInterstitial;
    private String[] mPriorities;
    private int mCurrentTypeIndex = 0;

    private boolean mIsRunning = false;

    private LoadingState mLoadingState = LoadingState.NotLoaded;
    /**
     * Origin remembered when a show is requested during loading, applied by onLoadSuccess.
     */
    private InterstitialBase.Origin mNextToShowOrigin = InterstitialBase.Origin.None;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the wrapper.
     */
    private final Handler mRetryHandler = new Handler();

    public InterstitialWrapper(AdKeywordsProvider adKeywordsProvider) {
        mAdKeywordsProvider = adKeywordsProvider;
    }

    /**
     * Stores the zapping click count plus one and returns it, so a stored 2 becomes and returns 3.
     */
    private static int incrementAndGetClickCount() {
        int clickCount = Preferences.getIntSetting(R.string.pref_key_other_zapping_click_count, 0);
        Preferences.setIntSetting(R.string.pref_key_other_zapping_click_count, ++clickCount);
        return clickCount;
    }

    private static void resetClickCount() {
        Preferences.setIntSetting(R.string.pref_key_other_zapping_click_count, 0);
    }

    public void setup(Activity activity, String[] priorities) {
        mActivity = activity;
        mPriorities = priorities;
    }

    private void resetState(boolean clearCache) {
        if (clearCache) {
            destroyInterstitial();
            mLoadingState = LoadingState.NotLoaded;
        }
        mCurrentTypeIndex = 0;
        mNextToShowOrigin = InterstitialBase.Origin.None;
    }

    private void destroyInterstitial() {
        if (mInterstitial != null) {
            mInterstitial.setManagerListener(null);
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }

    /**
     * Without force, a loaded interstitial is kept and nothing happens. Otherwise the current
     * instance is destroyed, the index and pending origin are reset, the loading state is cleared
     * only when forced, and loading restarts at the first priority.
     */
    private void fetchInterstitial(boolean force) {
        // reset if needed
        if (mLoadingState != LoadingState.Loaded || mInterstitial == null || force) {
            destroyInterstitial();
            resetState(force);

            mCurrentPrioritiesList.clear();
            Collections.addAll(mCurrentPrioritiesList, mPriorities);

            load();
        }
    }

    private void load() {
        // A load already in progress does not block this check, so a fetch started during Loading
        // replaces the in-flight instance.
        if (mActivity != null && !mCurrentPrioritiesList.isEmpty() && mLoadingState != LoadingState.Loaded) {
            destroyInterstitial();
            // The state becomes Loading before the instance loads because an AdMob instance with
            // no key calls onLoadError immediately, and onLoadError acts only while Loading.
            mLoadingState = LoadingState.Loading;

            String type = mCurrentPrioritiesList.get(mCurrentTypeIndex);

            try {
                Log.e(TAG, String.format(Locale.US, "Loading interstitial for \"%s\"", type));
                mInterstitial = InterstitialBase.Factory.createInstance(type, mActivity, mAdKeywordsProvider);

                mInterstitial.setManagerListener(InterstitialWrapper.this);
                mInterstitial.load();

                AnalyticsManager.getInstance().reportEvent("INTERSTITIAL_REQUESTS", type, "STARTED", 0);
            } catch (Exception e) {
                Log.e(TAG, String.format(Locale.US, "Error when loading interstitial for \"%s\"", type), e);
                onLoadError();
            }
        }
    }

    private void showInterstitial(InterstitialBase interstitialBase) {
        if (!mIsRunning) {
            return;
        }

        // On success the rater flag is set and the click count restarts at zero; on failure a log
        // dump goes to Crashlytics and a forced fetch replaces the instance.
        if (interstitialBase.show()) {
            Preferences.setBooleanSetting(R.string.pref_key_other_rater_interstitials, true);
            resetClickCount();

            AnalyticsManager.getInstance().reportEvent("VIEW_ADS", "INTERSTITIAL", interstitialBase.getType(), 0);
            AnalyticsManager.getInstance().reportEvent(AnalyticsManager.Network.Firebase, "SAW_INTERSTITIAL", null, null, 0);
            AnalyticsManager.getInstance().reportEvent("ZAPPING", "DID_SHOW", "", 0);
            Log.e(TAG, String.format(Locale.US, "Showing interstitial for origin %s!", interstitialBase.getOrigin()));
        } else {
            Crashlytics.log(Log.ERROR, TAG, Utils.getLogcatDump());
            Crashlytics.logException(new Exception("Failed to show interstitial for " + interstitialBase.getType()));

            AnalyticsManager.getInstance().reportEvent("ZAPPING", "DID_NOT_SHOW", "", 0);
            fetchInterstitial(true);
        }
    }

    public synchronized void forceShowInterstitial() {
        if (mActivity == null) {
            AnalyticsManager.getInstance().reportEvent("ZAPPING", "SHOULD_NOT_SHOW", "null activity", 0);
            return;
        }

        if (mCurrentPrioritiesList.isEmpty()) {
            AnalyticsManager.getInstance().reportEvent("ZAPPING", "SHOULD_NOT_SHOW", "empty priorities", 0);
            return;
        }

        if (!mIsRunning) {
            AnalyticsManager.getInstance().reportEvent("ZAPPING", "SHOULD_NOT_SHOW", "interstitial wrapper not running", 0);
            return;
        }

        // The click is counted before the later gates run, so requests that get turned away still
        // advance the zapping count.
        int clickCount = incrementAndGetClickCount();
        long albumStartTimestamp = System.currentTimeMillis();
        long playTimestamp = Preferences.getLongSetting(R.string.pref_key_first_launch_time, -1);
        // waited is false only when a first launch time is stored, is not in the future, and less
        // than the configured delay has passed. For example, with a 300000 ms delay, a request
        // 100000 ms after first launch is blocked; if no time is stored, the request passes.
        boolean waited = !(playTimestamp != -1 && playTimestamp <= albumStartTimestamp && albumStartTimestamp - playTimestamp < AdManager.getInstance().getTimeToFirstInterstitial());
        if (!waited) {
            AnalyticsManager.getInstance().reportEvent("ZAPPING", "SHOULD_NOT_SHOW", "did not play enough yet", 0);
            return;
        }

        long timeUntilDismiss = 1000 * 60 * 2; // 2 minutes
        long lastDismissTimestamp = Preferences.getLongSetting(R.string.pref_key_other_last_interstitial_dismissed, 0);
        long timeSinceLastDismiss = albumStartTimestamp - lastDismissTimestamp;
        // Within 120000 ms of the last dismissal the request is dropped and the stored time is
        // cleared, so the following request is not held back by this check.
        if (timeSinceLastDismiss <= timeUntilDismiss) {
            Preferences.setLongSetting(R.string.pref_key_other_last_interstitial_dismissed, 0);
            Log.w(TAG, "Next interstitial: 120 seconds haven't passed yet, ignoring request...");
            return;
        }

        int clicksNeededForInterstitial = AdManager.getInstance().getClicksNeededForZappingIntersitial();
        boolean canShowZappingInterstitial = clickCount >= clicksNeededForInterstitial;

        long millisecondsUntilNextTimedInterstitial = AdManager.getInstance().getTimeBetweenInterstitials();

        long lastTimedInterstitialDismissTimestamp = Preferences.getLongSetting(R.string.pref_key_other_last_timed_interstitial_dismissed, 0);
        // A timer that has never been set starts from this request, so the first timed ad waits a
        // full interval.
        if (lastTimedInterstitialDismissTimestamp == 0) {
            Preferences.setLongSetting(R.string.pref_key_other_last_timed_interstitial_dismissed, albumStartTimestamp);
            lastTimedInterstitialDismissTimestamp = albumStartTimestamp;
        }

        boolean canShowTimerInterstitial = (albumStartTimestamp - lastTimedInterstitialDismissTimestamp) >= millisecondsUntilNextTimedInterstitial;

        int clicksUntilNextInterstitial = Math.max(0, clicksNeededForInterstitial - clickCount);
        // With 5 clicks needed and a count of 3, 2 clicks remain; with a 600000 ms interval and
        // 400000 ms elapsed, 200 seconds remain.
        long secondsUntilNextTimedInterstitial = Math.max(0, millisecondsUntilNextTimedInterstitial - (albumStartTimestamp - lastTimedInterstitialDismissTimestamp)) / 1000;

        Log.w(TAG, String.format(Locale.US, "Next interstitial: %d clicks left OR %d seconds left", clicksUntilNextInterstitial, secondsUntilNextTimedInterstitial));

        if (!canShowZappingInterstitial && !canShowTimerInterstitial) {
            AnalyticsManager.getInstance().reportEvent("ZAPPING", "SHOULD_NOT_SHOW", "", 0);
            return;
        }

        // When both gates pass, Zapping wins.
        final InterstitialBase.Origin origin = canShowZappingInterstitial ? InterstitialBase.Origin.Zapping : InterstitialBase.Origin.Timer;

        // During loading, the origin waits for onLoadSuccess. When nothing is loaded, a missing ad
        // is reported only if the network is up. When an ad is loaded, the origin is set on the
        // instance before PinkiePie.DianePie() is called.
        if (mLoadingState == LoadingState.Loading) {
            mNextToShowOrigin = origin;
        } else if (mLoadingState == LoadingState.NotLoaded) {
            if (MyApplication.getInstance().isNetworkAvailable()) {
                AnalyticsManager.getInstance().reportEvent("ZAPPING", "DID_NOT_SHOW", "", 0);
                AnalyticsManager.getInstance().reportEvent("NO_AD_SERVED", "INTERSTITIAL", "", 0);

                AnalyticsManager.getInstance().reportEvent(AnalyticsManager.Network.Firebase, "NO_INTERSTITIAL_TO_SHOW", null, null, 0);
            }
            mNextToShowOrigin = InterstitialBase.Origin.None;
        } else {
            mNextToShowOrigin = InterstitialBase.Origin.None;
            mInterstitial.setOrigin(origin);
            PinkiePie.DianePie();
        }
    }

    private void startRetryTimer() {
        mRetryHandler.removeCallbacksAndMessages(null);
        // The runnable reschedules itself every 10 seconds while running and forces a refetch
        // whenever nothing is loaded; it stops once mIsRunning is false or its callbacks are
        // removed.
        mRetryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsRunning) {
                    if (mLoadingState != LoadingState.Loaded) {
                        fetchInterstitial(true);
                        Log.e(TAG, "Interstitial took to long to load. Retrying...");
                    }
                    startRetryTimer();
                }
            }
        }, RETRY_TIME);
    }

    public synchronized void onCreate() {
        AnalyticsManager.getInstance().reportEvent("INTERSTITIAL_WRAPPER", "ON_CREATE", "", 0);

        mIsRunning = false;
    }

    public synchronized void onStart(Activity activity, String[] priorities) {
        AnalyticsManager.getInstance().reportEvent("INTERSTITIAL_WRAPPER", "ON_START", "", 0);

        setup(activity, priorities);

        mIsRunning = true;

        // Seeds the timed-interstitial clock on the first start, so the timer gate measures from
        // here.
        if (Preferences.getLongSetting(R.string.pref_key_other_last_timed_interstitial_dismissed, 0) == 0) {
            Preferences.setLongSetting(R.string.pref_key_other_last_timed_interstitial_dismissed, System.currentTimeMillis());
        }

        // Not forced, so an interstitial loaded before onStop is kept and can be shown right away.
        fetchInterstitial(false); // create interstitial ASAP

        startRetryTimer();
    }

    public synchronized void onStop() {
        AnalyticsManager.getInstance().reportEvent("INTERSTITIAL_WRAPPER", "ON_STOP", "", 0);

        // Passing false keeps the loaded instance and its loading state for the next onStart,
        // while still clearing the index and pending origin.
        resetState(false); // keep the interstitial cache

        mRetryHandler.removeCallbacksAndMessages(null);

        mIsRunning = false;
    }

    public synchronized void onDestroy() {
        AnalyticsManager.getInstance().reportEvent("INTERSTITIAL_WRAPPER", "ON_DESTROY", "", 0);

        destroyInterstitial();
        // With clearCache true the loading state returns to NotLoaded, so the next onStart loads
        // from scratch.
        resetState(true);

        mRetryHandler.removeCallbacksAndMessages(null);

        mIsRunning = false;
    }

    @Override
    public void onDismiss() {
        long currentTimestamp = System.currentTimeMillis();
        Preferences.setLongSetting(R.string.pref_key_other_last_interstitial_dismissed, currentTimestamp);
        // Only dismissals of timer-origin ads restart the timer gate, while every dismissal
        // restarts the two-minute gap.
        if (mInterstitial != null && mInterstitial.getOrigin() == InterstitialBase.Origin.Timer) {
            Preferences.setLongSetting(R.string.pref_key_other_last_timed_interstitial_dismissed, currentTimestamp);
        }
        // Forced so that a new instance loads for the next show.
        fetchInterstitial(true);
    }

    @Override
    public void onAdClicked() {
        AnalyticsManager.getInstance().adClicked();
    }

    @Override
    public void onLoadSuccess() {
        // The guards skip success reports once the wrapper has no activity, no priorities or no
        // instance.
        if (mActivity != null && !mCurrentPrioritiesList.isEmpty() && mInterstitial != null) {
            mLoadingState = LoadingState.Loaded;
            AnalyticsManager.getInstance().reportEvent("INTERSTITIAL_REQUESTS", mCurrentPrioritiesList.get(mCurrentTypeIndex), "SUCCEEDED", 0);
            Log.e(TAG, String.format(Locale.US, "Interstitial for \"%s\" loaded", mCurrentPrioritiesList.get(mCurrentTypeIndex)));
            // A queued origin is applied only while running, then cleared so it is used once.
            if (mNextToShowOrigin != InterstitialBase.Origin.None && mIsRunning) {
                mInterstitial.setOrigin(mNextToShowOrigin);
                PinkiePie.DianePie();
                mNextToShowOrigin = InterstitialBase.Origin.None;
            }
        }
    }

    @Override
    public void onLoadError() {
        // Acting only while Loading ignores repeated failures and failures that arrive after a
        // successful load.
        if (mActivity != null && !mCurrentPrioritiesList.isEmpty() && mLoadingState == LoadingState.Loading) {
            AnalyticsManager.getInstance().reportEvent("INTERSTITIAL_REQUESTS", mCurrentPrioritiesList.get(mCurrentTypeIndex), "FAILED", 0);

            // rotate type
            mCurrentTypeIndex = mCurrentTypeIndex >= mCurrentPrioritiesList.size() - 1 ? 0 : mCurrentTypeIndex + 1;
            // A nonzero index loads the next type at once. Wrapping to 0 means every type failed,
            // so the state returns to NotLoaded and the retry timer later refetches from the first
            // type.
            if (mCurrentTypeIndex != 0) {
                startRetryTimer();
                load();
            } else {
                mLoadingState = LoadingState.NotLoaded;
                startRetryTimer();
            }
        }
    }

    enum LoadingState {
        NotLoaded,
        Loading,
        Loaded
    }
}
