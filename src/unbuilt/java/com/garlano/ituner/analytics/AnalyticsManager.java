/*
 * Fans analytics calls out to one adapter per network, held in a map, and keeps app session
 * statistics in preferences. A single lazily created instance must receive init with a context and
 * a metadata bundle; init builds the adapters, creates the media browser connection and registers
 * a process lifecycle observer. On process start it records the foreground time, counts a new
 * session when the app was away longer than the threshold, and connects to the media service to
 * report playback that continued in the background. On process stop it records the leave time,
 * reports the foreground duration, and reports background playback before disconnecting. Activity
 * observers forward each activity's start, resume, pause and stop to every adapter.
 */
package com.garlano.ituner.analytics;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.analytics.adapters.AnalyticsNetworkAdapter;
import com.garlano.ituner.analytics.adapters.FirebaseAdapter;
import com.garlano.ituner.analytics.adapters.GoogleAnalyticsAdapter;
import com.garlano.ituner.media.service2.MediaService2;
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection;
import com.garlano.ituner.media.service2.session.PlaybackStateUtils;
import com.garlano.ituner.preference.Preferences;
import com.garlano.ituner.utils.Utils;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent;
import com.mopub.mobileads.MoPubConversionTracker;

import java.util.Date;
import java.util.HashMap;

public class AnalyticsManager {

    private final static String TAG = "AnalyticsManager";

    /**
     * Seconds between leaving and re-entering the app above which a re-entry starts a new session.
     * For example, left at 1000 and back at 9300 gives 8300, a new session; back at 8000 gives
     * 7000, the same session.
     */
    private static final int SESSION_THRESHOLD = 7200;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AnalyticsManager sInstance;

    // VARIABLES

    private MyMediaBrowserConnection mediaBrowserConnection;

    /**
     * Firebase is always added by init, and Google Analytics only when the metadata holds a
     * non-empty tracking id; Amazon is never added here, so calls for it find no adapter.
     */
    private HashMap<Network, AnalyticsNetworkAdapter> analyticsAdapters = new HashMap<>();
    /**
     * Set only at the end of a full init; a null bundle returns before it, so a later init call
     * can still complete setup.
     */
    private boolean isInitialized = false;

    private Context applicationContext;

    /**
     * Set on each process start and subtracted on stop to get the foreground duration.
     */
    private long appEnteredForegroundTimestamp;

    // PUBLIC

    public enum Network {
        GoogleAnalytics,
        Amazon,
        Firebase
    }

    public static AnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsManager();
        }
        return sInstance;
    }

    private AnalyticsManager() {
    }

    private void initMediaServiceConnection() {
        mediaBrowserConnection = new MyMediaBrowserConnection(applicationContext, MediaService2.class);
    }

    /**
     * Returns at once after a completed init, so the lifecycle observer is registered only once.
     * The application context is stored even when the bundle is null.
     */
    public void init(Context context, Bundle metadataBundle) {

        if (isInitialized) {
            return;
        }

        applicationContext = context.getApplicationContext();

        if (metadataBundle == null) {
            return;
        }

        if (!analyticsAdapters.containsKey(Network.GoogleAnalytics)) {
            String trackingIdGoogleAnalytics = metadataBundle.getString(
                    context.getString(R.string.manifest_key_analytics_google_analytics),
                    ""
            );
            // A missing key yields the empty default, so no Google Analytics adapter is created.
            if (trackingIdGoogleAnalytics != null && !trackingIdGoogleAnalytics.isEmpty()) {
                AnalyticsNetworkAdapter googleAnalyticsAdapter = new GoogleAnalyticsAdapter(context, trackingIdGoogleAnalytics);
                analyticsAdapters.put(Network.GoogleAnalytics, googleAnalyticsAdapter);
            }
        }

        if (!analyticsAdapters.containsKey(Network.Firebase)) {
            AnalyticsNetworkAdapter firebaseAdapter = new FirebaseAdapter(context);
            analyticsAdapters.put(Network.Firebase, firebaseAdapter);
        }

        // Must come before observer registration, because adding the observer can deliver ON_START
        // immediately, which calls connectToMediaService on this connection.
        initMediaServiceConnection();

        // Lifecycle
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationLifecycleObserver());

        isInitialized = true;
    }

    /**
     * Each call adds a new observer, so subscribing the same lifecycle twice forwards every event
     * twice.
     */
    public void subscribeToActivity(Activity activity, Lifecycle lifecycle) {
        lifecycle.addObserver(new ActivityLifecycleObserver(this, activity));
    }

    public void reportEvent(String category, String action, String label, final long value) {
        for (final AnalyticsNetworkAdapter adapter : analyticsAdapters.values()) {
            adapter.reportEvent(category, action, label, value);
        }
    }

    /**
     * Does nothing when the network has no adapter, such as Amazon, or Google Analytics without a
     * tracking id.
     */
    public void reportEvent(Network network, String category, String action, String label, final long value) {
        final AnalyticsNetworkAdapter adapter = analyticsAdapters.get(network);
        if (adapter != null) {
            adapter.reportEvent(category, action, label, value);
        }
    }

    public void reportScreenView(String screenName) {
        for (AnalyticsNetworkAdapter adapter : analyticsAdapters.values()) {
            adapter.reportScreenView(screenName);
        }
    }

    public void reportEcommerceTransaction(String id, String affiliation, String sku, double priceVal, String currencyCode) {
        for (AnalyticsNetworkAdapter adapter : analyticsAdapters.values()) {
            adapter.reportEcommerceTransaction(id, affiliation, sku, priceVal, currencyCode);
        }
    }

    /**
     * Skips reporting when the preference under prefKeyToSave is already true; this method only
     * reads that preference and never writes it.
     */
    public void reportGoalReached(String tipId, int number, int prefKeyToSave) {

        boolean goalWasAlreadyReached = Preferences.getBooleanSetting(prefKeyToSave, false);
        if (goalWasAlreadyReached) {
            return;
        }

        for (AnalyticsNetworkAdapter adapter : analyticsAdapters.values()) {
            adapter.reportGoal(tipId, number);
        }
    }

    public void reportEcommerceCheckoutStep(int step) {

        for (AnalyticsNetworkAdapter adapter : analyticsAdapters.values()) {
            adapter.reportEcommerceCheckoutStep(step);
        }

    }

    /**
     * Each adapter receives both a timed event and a plain event with the same value, so the plain
     * event also carries milliseconds.
     */
    private void reportTimedEvent(String category, String action, String label, final long miliseconds) {

        for (AnalyticsNetworkAdapter adapter : analyticsAdapters.values()) {
            adapter.reportTimedEvent(category, action, label, miliseconds);

            // Fallback to normal event
            adapter.reportEvent(category, action, label, miliseconds);
        }
    }

    public void setProperty(int id, String name, String value) {
        for (AnalyticsNetworkAdapter adapter : analyticsAdapters.values()) {
            adapter.setProperty(id, name, value);
        }
    }

    public void adClicked() {
        // The stored count is incremented and saved before reporting, so the first click reports
        // 1, the second 2.
        int clickCount = Preferences.getIntSetting(R.string.pref_key_ad_click_count, 0);
        clickCount++;

        Preferences.setIntSetting(R.string.pref_key_ad_click_count, clickCount);

        for (AnalyticsNetworkAdapter adapter : analyticsAdapters.values()) {
            adapter.reportAdClicked(clickCount);
        }
    }

    public int getSessionsCount() {
        return Preferences.getIntSetting(R.string.pref_key_other_sessions_count, 0);
    }

    // PRIVATE

    private void updateStatisticsOnEnteredApp() {

        // Runs on every process start and decides whether the re-entry begins a new session.
        int sessionsCount = Preferences.getIntSetting(R.string.pref_key_other_sessions_count, 0);
        long lastLeftAppTimestamp = Preferences.getLongSetting(R.string.pref_key_other_last_left_app_at, 0);

        long nowTimestamp = Utils.getCurrentTimeInSeconds();

        // After a fresh install the last leave time is 0, so the difference equals the current
        // time and always exceeds the threshold, which starts session 1.
        long diff = nowTimestamp - lastLeftAppTimestamp;

        if (diff > SESSION_THRESHOLD) {

            // End last session in DB only if not a fresh install
            if (sessionsCount > 1) {
                // Runs before the count is incremented, so the stored count still names the
                // session that just ended. With count 1, nothing is saved. A constraint error from
                // the database insert is ignored so session counting still proceeds.
                try {
                    saveLastSession();
                }
                catch (SQLiteConstraintException e) {
                }
            }

            sessionsCount++;
            Preferences.setIntSetting(R.string.pref_key_other_sessions_count, sessionsCount);
            Preferences.setLongSetting(R.string.pref_key_other_started_last_session_at, nowTimestamp);

            // Resets
            Preferences.setLongSetting(R.string.pref_key_other_last_left_app_at, 0);
            // These resets, together with zeroing the leave time, start each session with clean
            // per-session counters and rater flags.
            Preferences.setLongSetting(R.string.pref_key_other_session_played_time, 0);
            Preferences.setLongSetting(R.string.pref_key_other_last_audio_ad_time, 0);
            Preferences.setIntSetting(R.string.pref_key_other_rater_successfull_plays, 0);
            Preferences.setBooleanSetting(R.string.pref_key_other_rater_errors, false);
            Preferences.setBooleanSetting(R.string.pref_key_other_rater_interstitials, false);

            // Callback setting property
            AnalyticsNetworkAdapter firebaseAnalyticsAdapter = analyticsAdapters.get(Network.Firebase);
            // The session count property goes only to Firebase, not to the other adapters.
            if (firebaseAnalyticsAdapter != null) {
                firebaseAnalyticsAdapter.setProperty(0, "SessionsCount", String.valueOf(sessionsCount));
            }
        }

        // Written on every entry, whether or not a new session began.
        long timeInSeconds = Utils.getCurrentTimeInSeconds();
        Preferences.setLongSetting(R.string.pref_key_other_last_started_app_at, timeInSeconds);

    }

    private void updateStatisticsOnLeftApp() {
        long timeInSeconds = Utils.getCurrentTimeInSeconds();
        // This is the value the next entry compares against the threshold and the end time
        // saveLastSession stores.
        Preferences.setLongSetting(R.string.pref_key_other_last_left_app_at, timeInSeconds);
    }

    private void saveLastSession() {

        // Preference timestamps are in seconds; multiplying by 1000 gives the milliseconds Date
        // expects. For example, 1700 becomes 1700000.
        int sessionsCount = getSessionsCount();

        long lastSessionStartTimestamp = Preferences.getLongSetting(R.string.pref_key_other_started_last_session_at, 0);
        long lastSessionEndTimestamp = Preferences.getLongSetting(R.string.pref_key_other_last_left_app_at, 0);

        AppUsageEvent.createSessionStartupEvent(
                MyApplication.getInstance().getDaoSession(),
                String.valueOf(sessionsCount),
                new Date(lastSessionStartTimestamp * 1000)
        );

        AppUsageEvent.createSessionEndEvent(
                MyApplication.getInstance().getDaoSession(),
                String.valueOf(sessionsCount),
                new Date(lastSessionEndTimestamp * 1000)
        );
    }

    private boolean isMediaServicePlayingContent() {
        // Returns false while no controller exists, for example before the connection has
        // finished.
        return mediaBrowserConnection.getMediaController() != null
                && PlaybackStateUtils.isLoadingOrPlaying(mediaBrowserConnection.getMediaController().getPlaybackState());
    }

    private void connectToMediaService() {
        // The listener is replaced on each connect. Playback is checked only after the
        // asynchronous connection succeeds; content already playing then means it kept running
        // while the app was in the background.
        mediaBrowserConnection.setConnectionListener(new MyMediaBrowserConnection.ConnectionListener() {
            @Override
            public void onConnected() {
                Log.d(TAG, "onEnterForeground() isPlaying => " + isMediaServicePlayingContent());
                if (isMediaServicePlayingContent()) {
                    reportEvent("BACKGROUND_STATE", "CAME_FROM_BACKGROUND", "", 0);
                }
            }

            @Override
            public void onDisconnected() {

            }
        });
        mediaBrowserConnection.connect();
    }

    private void disconnectFromMediaService() {
        // Playback is checked before disconnecting, because the check needs the connected
        // controller.
        Log.d(TAG, "onEnterBackground() isPlaying => " + isMediaServicePlayingContent());
        if (isMediaServicePlayingContent()) {
            reportEvent("BACKGROUND_STATE", "PLAYING_IN_BACKGROUND", "", 0);
        }
        mediaBrowserConnection.disconnect();
    }

    // ####### LIFECYCLE EVENTS #######

    private void onEnterForeground() {
        appEnteredForegroundTimestamp = Utils.getCurrentTimeInSeconds();

        // Reported on every process start, not only the first.
        new MoPubConversionTracker(applicationContext).reportAppOpen();

        updateStatisticsOnEnteredApp();

        connectToMediaService();
    }

    private void onEnterBackground() {
        updateStatisticsOnLeftApp();

        // For example, entering at 100 and leaving at 160 reports 60000 milliseconds.
        reportTimedEvent("TIME_ON_FOREGROUND", "TIME_ON_FOREGROUND",
                "", (Utils.getCurrentTimeInSeconds() - appEnteredForegroundTimestamp) * 1000);

        disconnectFromMediaService();
    }

    // ####### LIFE CYCLE OBSERVERS #######

    class ApplicationLifecycleObserver implements LifecycleObserver {

        private ApplicationLifecycleObserver() {
        }

        // Application

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private void onEnterBackground() {
            // The process lifecycle reports ON_STOP only when no activity remains started, so this
            // marks the app leaving the foreground, not a single activity stopping.
            AnalyticsManager.this.onEnterBackground();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private void onEnterForeground() {
            AnalyticsManager.this.onEnterForeground();
        }

    }

    /**
     * Static, so it holds the manager through an explicit field that is cleared on destroy
     * together with the activity.
     */
    static class ActivityLifecycleObserver implements LifecycleObserver {

        private Activity activity;
        private AnalyticsManager analyticsManager;

        private ActivityLifecycleObserver(AnalyticsManager analyticsManager, Activity activity) {
            this.analyticsManager = analyticsManager;
            this.activity = activity;
        }

        // Activity

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private void onActivityDestroy() {
            // Dropping both references lets the destroyed activity be released while the lifecycle
            // may still hold this observer.
            this.analyticsManager = null;
            this.activity = null;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private void onActivityPause() {
            // Reads the manager's adapter map directly, so adapters added after subscribing also
            // receive activity events.
            for (AnalyticsNetworkAdapter adapter : analyticsManager.analyticsAdapters.values()) {
                adapter.onActivityPause(activity);
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private void onActivityResume() {
            for (AnalyticsNetworkAdapter adapter : analyticsManager.analyticsAdapters.values()) {
                adapter.onActivityResume(activity);
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private void onActivityStart() {
            for (AnalyticsNetworkAdapter adapter : analyticsManager.analyticsAdapters.values()) {
                adapter.onActivityStart(activity);
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private void onActivityStop() {
            for (AnalyticsNetworkAdapter adapter : analyticsManager.analyticsAdapters.values()) {
                adapter.onActivityStop(activity);
            }
        }

    }

}
