/*
 * Performs app start-up work on the IntentService worker thread in a fixed order: initialize the
 * database, load the home tabs, configure remote config, register the device if no token is
 * stored, then schedule a finished broadcast. Because registration blocks on its future for up to
 * REGISTER_DEVICE_TIMEOUT, the finished event is scheduled only after registration has returned,
 * failed or timed out. The event is posted to the main looper with a delay and sent through
 * EventsHelper under BROADCAST_INIT_FINISHED.
 */
package com.garlano.ituner.application;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.preference.Preferences;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.garlano.mytuner.dataprovider.db.DatabaseManager;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AppInitService extends IntentService {

    // =====================================================
    // Public Constants
    // =====================================================

    public final static String BROADCAST_INIT_FINISHED = "com.garlano.ituner.application.AppInitService.BROADCAST_INIT_FINISHED";

    // =====================================================
    // Private Constants
    // =====================================================

    private static final int REGISTER_DEVICE_TIMEOUT = 5000;

    // =====================================================
    // Public Constructors
    // =====================================================

    public AppInitService() {
        super("AppInitService");
    }

    // =====================================================
    // Private Methods
    // =====================================================

    private void initRemoteConfig() {
        // Do the setup when the app is initialized.
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder();
        // Fetched remote values are refreshed at most once per 3600 seconds (one hour). Both
        // setters are asynchronous, so they may complete after this method returns.
        firebaseRemoteConfigSettings.setMinimumFetchIntervalInSeconds(3600L);
        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings.build());
        // Defaults from this XML resource apply until fetched values are activated.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    private void sendInitFinishedEvent() {
        // An empty bundle is passed, so the broadcast carries only the action name and no extras.
        EventsHelper.sendEvent(
                this,
                BROADCAST_INIT_FINISHED,
                new Bundle());
    }

    private void registerDevice() {
        // 1. Check if device is registered
        String deviceToken = Preferences.getDeviceToken();
        // Runs only when no token is stored, treating null and empty alike, so a successful
        // registration is not repeated on later starts.
        if(deviceToken == null || deviceToken.isEmpty()) {
            // 2. API - registerDevice (async)
            Future<APIResponse.RegisterDevice> future = API.registerDevice(AppSettingsManager.getInstance().getAppCodename(), MyApplication.getInstance().getVersionName());

            // 3. Store device token
            try {
                APIResponse.RegisterDevice response = null;
                // A null future leaves response null, so nothing is stored.
                if (future != null) {
                    // Blocks the worker thread; if no result arrives within 5000 ms, a
                    // TimeoutException skips storing.
                    response = future.get(REGISTER_DEVICE_TIMEOUT, TimeUnit.MILLISECONDS);
                }
                if (response != null && response.mDeviceToken != null)
                    Preferences.setDeviceToken(response.mDeviceToken);

            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                // For any caught failure the token stays unset, so registration is attempted again
                // on the next run.
                e.printStackTrace();
            }
        }
    }

    /**
     * Send the init-finished event on the main thread after a small delay.
     */
    private void reportInitFinished() {
        // The Handler is bound to the main looper, so the event is sent on the main thread 1300 ms
        // later, possibly after this service's worker thread has finished.
        new Handler(Looper.getMainLooper()).postDelayed(() -> sendInitFinishedEvent(), 1300);
    }

    // =====================================================
    // Override Methods
    // =====================================================

    @Override
    public void onHandleIntent(Intent intent) {
        // firstInit is only logged, to logcat and to the crash-reporting log; it does not change
        // the steps that follow.
        final boolean firstInit = DatabaseManager.initializeDatabase2(AppInitService.this);
        Log.d("AppInitService", "Database init => " + firstInit);
        FirebaseCrashlytics.getInstance().log("Database init => " + firstInit);

        MyApplication.getInstance().getHomeTabsRepository().loadTabs();

        initRemoteConfig();

        registerDevice();

        reportInitFinished();
    }
}
