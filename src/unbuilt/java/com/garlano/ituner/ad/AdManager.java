/*
 * Coordinates ads for the app as one shared instance driven by activity lifecycle calls.
 * onCreate/onDestroy and onStart/onStop are counted in pairs, so wrapper teardown and stop happen
 * only when the last activity leaves. mState moves from NotInitialized to Initialized in onCreate,
 * to Running in onStart, back to Initialized on the last onStop, and to NotInitialized on the last
 * onDestroy. Ads work only while the app settings report the free version. Firebase Remote Config,
 * fetched at most every 15 minutes, supplies interstitial timing, with hard-coded defaults until
 * it exists.
 */
package com.garlano.ituner.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.ad.banners.BannerWrapper;
import com.garlano.ituner.ad.interstitials.InterstitialWrapper;
import com.garlano.ituner.analytics.AnalyticsManager;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.preference.Preferences;
import com.garlano.ituner.utils.Utils;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressWarnings("WeakerAccess")
public class AdManager implements AdKeywordsProvider {

    private static final String TAG = AdManager.class.toString();

    public static final String NETWORK_ADMOB_PREMIUM = "admob";
    public static final String NETWORK_ADMOB = "admob_5";

    /**
     * The same network keys, in order, are handed to the wrappers in both setup and onStart.
     */
    private static final String[] INTERSTITIAL_PRIORITIES = {NETWORK_ADMOB_PREMIUM, NETWORK_ADMOB};

    private static final String[] BANNER_PRIORITIES = {NETWORK_ADMOB_PREMIUM, NETWORK_ADMOB};

    private static final String[] TV_ADS_PRIORITIES = {};

    private static AdManager sInstance;
    private List<String> latestAdKeywords;
    private Context applicationContext;

    private String mAdMobAppID;

    private OnCompleteListener<Void> mFirebaseOnCompleteListener;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private long mFirebaseLastFetchStarted;

    /**
     * Together with AppSettingsManager.isFree(), this decides whether the wrappers are set up
     * (Initialized) and started (Running).
     */
    private State mState = State.NotInitialized;
    /**
     * Reference counts of onCreate/onStart calls not yet matched by onDestroy/onStop, so several
     * activities can share this manager.
     */
    private int mCreatedCount = 0;
    private int mStartedCount = 0;

    private InterstitialWrapper mInterstitialWrapper;
    private BannerWrapper mBannerWrapper;

    private final List<APIResponse.AppBanner> mAppBanners = new ArrayList<>();

    public static AdManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdManager();
        }

        return sInstance;
    }

    private void adMobInitFinished(Activity context, int viewContainerID) {
        mState = State.Initialized;
        // The state was just set to Initialized, so this check only tests the free-version flag:
        // for paid users, remote config and wrapper setup are skipped.
        if (!isInitialized()) {
            return;
        }

        initRemoteConfig();
        setupWrappers(context, viewContainerID);
    }

    private void firebaseRemoteConfigFetch() {
        boolean shouldFetch = true;

        // Zero means no fetch has started yet, so the first call always fetches.
        if (mFirebaseLastFetchStarted != 0) { // at least one fetch was done
            long diff = System.currentTimeMillis() - mFirebaseLastFetchStarted; // time since last fetch in ms: 15min => 15 * 60 * 1000 = 900000
            if (diff <= 15 * 60 * 1000) {
                shouldFetch = false;

                Log.d(TAG, String.format("FirebaseRemoteConfig last fetch call was %d seconds ago, ignoring fetch", diff / 1000));
            }
        }

        if (shouldFetch) {
            boolean isDeveloperMode = mFirebaseRemoteConfig.zzji.getInfo().getConfigSettings().zzjq;
            // With the developer-mode flag set, cached values expire at once (0 s); otherwise
            // fetched values are reused for up to 3600 s.
            long cacheExpiration = isDeveloperMode ? 0 : 3600;

            // Recorded before the fetch result arrives, so the 15-minute throttle counts from when
            // the fetch started, whether or not it succeeds.
            mFirebaseLastFetchStarted = System.currentTimeMillis();
            Log.d(TAG, "Firebase starting fetch");
            mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(mFirebaseOnCompleteListener);
        }
    }

    private String getAdMobID() {
        // The ID is cached only once found. If the metadata or the key is missing, null is
        // returned and the lookup is repeated on the next call.
        if (mAdMobAppID != null) {
            return mAdMobAppID;
        }

        Bundle metaData = MyApplication.getInstance().getMetadataBundle();
        if (metaData == null) {
            return null;
        }

        mAdMobAppID = metaData.getString(MyApplication.getInstance().getString(R.string.manifest_key_pub_admob_ad_id));
        return mAdMobAppID;
    }

    @Override
    public List<String> getAdKeywords() {
        return latestAdKeywords;
    }

    public int getClicksNeededForZappingIntersitial() {
        // Falls back to 3 interactions until initRemoteConfig has run; afterwards the remote long
        // value is cast to int.
        return mFirebaseRemoteConfig != null ? (int) mFirebaseRemoteConfig.getLong("interactions_between_interstitials") : 3;
    }

    public APIResponse.AppBanner getRandomAppBanner() {
        // Locked on the list so a read never sees it while it is being changed under the same
        // lock; returns null when no app banners are held.
        synchronized (mAppBanners) {
            if (mAppBanners.isEmpty()) {
                return null;
            }

            Random random = new Random();
            int randomIndex = random.nextInt(mAppBanners.size());

            return mAppBanners.get(randomIndex);
        }
    }

    public long getTimeBetweenInterstitials() {
        long baseInterstitialInterval = mFirebaseRemoteConfig != null ? mFirebaseRemoteConfig.getLong("constant_time_between_interstitial") : 90;
        int sessionsCount = AnalyticsManager.getInstance().getSessionsCount();
        // The base interval in seconds shrinks as the session count grows, by dividing by
        // log10(sessions + 1). Example with base 90: 1 session gives 90 / 0.301 ≈ 299. With 0
        // sessions log10(1) is 0, so the division yields Infinity, which Math.round turns into
        // Long.MAX_VALUE.
        long timeBetweenInterstitials = Math.round(baseInterstitialInterval / Math.log10((double) sessionsCount + 1));
        // Clamped to 120..300 seconds. Example: base 90 with 9 sessions gives 90 / 1 = 90, raised
        // to 120, so 120000 ms is returned; 0 sessions gives 300000 ms.
        timeBetweenInterstitials = Math.max(Math.min(timeBetweenInterstitials, 5 * 60), 2 * 60);

        return timeBetweenInterstitials * 1000;
    }

    public long getTimeToFirstInterstitial() {
        long timeToFirstInterstitial = mFirebaseRemoteConfig != null ? mFirebaseRemoteConfig.getLong("time_to_first_interstitial") : 10 * 60; // starts with 10 min

        // The config value is in seconds, so the default 600 becomes 600000 ms.
        return timeToFirstInterstitial * 1000;
    }

    private void initRemoteConfig() {
        // Runs once per process; later calls keep the same instance and listener.
        if (mFirebaseRemoteConfig != null) {
            return;
        }

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        mFirebaseOnCompleteListener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                boolean success = task.isSuccessful();
                if (success) {
                    // Fetched values become visible to getLong only after activation, so a failed
                    // fetch leaves the previously active or default values in place.
                    mFirebaseRemoteConfig.activateFetched();
                }
                Log.d(TAG, "Firebase finished fetching -> SUCCESS=" + success);
            }
        };

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Defaults from XML answer getLong calls before any fetch has been activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        Log.d(TAG, "Firebase RemoteConfig initialized successfully");
    }

    private boolean isInitialized() {
        return mState == State.Initialized && AppSettingsManager.getInstance().isFree();
    }

    private boolean isRunning() {
        return mState == State.Running && AppSettingsManager.getInstance().isFree();
    }

    public synchronized void onCreate(Activity context, int viewContainerID) {
        mCreatedCount++;

        // Only the first activity's application context is kept, so no Activity is held here.
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
        }

        Utils.reportAdblockerPresence();

        // AdMob init
        MobileAds.initialize(context.getApplicationContext(), getAdMobID());
        // Ad audio is muted by setting the app volume to zero.
        MobileAds.setAppVolume(0f);

        // On TV no interstitial or banner wrappers are created, so later lifecycle calls find them
        // null and skip them.
        if (!MyApplication.getInstance().isTV()) {
            if (mInterstitialWrapper == null) {
                mInterstitialWrapper = new InterstitialWrapper(this);
            }
            // Wrappers are reused across activities and receive onCreate on every call, paired
            // with their single onDestroy when the last activity goes.
            mInterstitialWrapper.onCreate();

            if (mBannerWrapper == null) {
                mBannerWrapper = new BannerWrapper(this);
            }
            mBannerWrapper.onCreate();
        }

        adMobInitFinished(context, viewContainerID);
    }

    public synchronized void onDestroy() {
        mCreatedCount--;
        if (mCreatedCount > 0) {
            // we are waiting for all instances of this activity to be destroyed
            return;
        }

        // Reached only when the count falls to zero or below, after the last paired onDestroy.
        // Wrappers are destroyed and set to null so the next onCreate builds new ones.
        latestAdKeywords = null;
        mState = State.NotInitialized;

        if (mInterstitialWrapper != null) {
            mInterstitialWrapper.onDestroy();
            mInterstitialWrapper = null;
        }

        if (mBannerWrapper != null) {
            mBannerWrapper.onDestroy();
            mBannerWrapper = null;
        }
    }

    public synchronized void onStart(Activity context, int viewContainerID) {
        mStartedCount++;
        // Set before the check, so isRunning() below depends only on the free-version flag.
        mState = State.Running;

        ViewGroup viewGroup = (ViewGroup) context.findViewById(viewContainerID);

        if (!isRunning()) {
            if (viewGroup != null) {
                // For paid users the banner container is hidden and nothing is started.
                viewGroup.setVisibility(View.GONE);
            }

            return;
        }

        if (mInterstitialWrapper != null) {
            mInterstitialWrapper.onStart(context, INTERSTITIAL_PRIORITIES);
        }

        if (mBannerWrapper != null && viewGroup != null) {
            viewGroup.setVisibility(View.VISIBLE);
            mBannerWrapper.onStart(context, viewGroup, BANNER_PRIORITIES);
        }

        if (mFirebaseRemoteConfig != null) {
            // Each start of an activity may trigger a fetch, subject to the 15-minute throttle.
            firebaseRemoteConfigFetch();
        }
    }

    public synchronized void onStop() {
        mStartedCount--;
        if (mStartedCount > 0) {
            // we are waiting for all instances of this activity to be stopped
            return;
        }

        // Wrappers are stopped but kept, so the next onStart can restart them without another
        // onCreate.
        mState = State.Initialized;

        if (mInterstitialWrapper != null) {
            mInterstitialWrapper.onStop();
        }

        if (mBannerWrapper != null) {
            mBannerWrapper.onStop();
        }
    }

    private synchronized void setupWrappers(Activity context, int viewContainerID) {
        if (mInterstitialWrapper != null) {
            mInterstitialWrapper.setup(context, INTERSTITIAL_PRIORITIES);
        }

        ViewGroup viewGroup = (ViewGroup) context.findViewById(viewContainerID);
        // The container may be absent from the activity's layout, in which case no banner is set
        // up.
        if (mBannerWrapper != null && viewGroup != null) {
            mBannerWrapper.setup(context, viewGroup, BANNER_PRIORITIES);
        }
    }

    public void showInterstitialForZapping() {
        boolean buyInApp = Preferences.getBooleanSetting(R.string.pref_key_other_did_buy_inapp, false);
        String variation = buyInApp ? "INAPP" : "NO INAPP";
        // The play interaction is reported to analytics every time, even when no interstitial can
        // be shown.
        AnalyticsManager.getInstance().reportEvent("USER_INTERACTION", "PLAY", variation, 0);

        if (!isRunning() || mInterstitialWrapper == null) {
            return;
        }

        mInterstitialWrapper.forceShowInterstitial();
    }

    public void showTvPreroll(final TVPrerollHandler prerollHandler) {
        /* No preroll is shown, finish immediately */
        prerollHandler.onFinished();
    }

    public void updateAdKeywords(List<String> keywords) {
        Log.d(TAG, "updating ad keywords => " + keywords);
        // Stores the list reference as given; getAdKeywords returns it until the last onDestroy
        // clears it to null.
        latestAdKeywords = keywords;
    }

    public interface TVPrerollHandler {
        void onFinished();
    }

    public enum State {
        NotInitialized,
        Initialized,
        Running
    }
}
