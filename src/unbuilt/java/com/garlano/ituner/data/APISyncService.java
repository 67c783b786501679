/*
 * Runs a one-time background content refresh as a foreground service. On creation it builds a
 * progress notification and promotes itself to the foreground. The first start command, unless the
 * app is the internal testing version, launches two jobs on a two-thread pool. One job refreshes
 * radio data from the API when the locale changed or the throttling windows have passed; the other
 * syncs favorites and then uploads playback statistics. Each job sets its own finished flag and
 * calls verifyServiceFinished, which stops the service once both flags are set, and onDestroy
 * shuts the pool down.
 */
package com.garlano.ituner.data;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.preference.Preferences;
import com.garlano.ituner.utils.NotificationChannelsHelper;
import com.garlano.ituner.utils.Utils;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Setting;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class APISyncService extends Service {

    private static final String TAG = "APISyncService";

    /**
     * Used as both core and maximum pool size, so the radio job and the other-updates job can each
     * run on their own thread at the same time.
     */
    private static final int PARALLEL_TASKS = 2;

    /**
     * Milliseconds the radio job sleeps before calling the API, and only after the throttling
     * checks have passed.
     */
    private static final int START_DELAY_TIME = 10000;

    /**
     * Minimum gap in seconds since the last recorded request; a request 90 s ago, for example,
     * makes updateRadios return early.
     */
    private static final int NEW_UPDATE_DELAY = 120; // seconds
    /**
     * Default refresh interval of 8 × 3600 = 28800 seconds, used only when no interval setting is
     * stored.
     */
    private static final long UPDATE_INTERVAL = 8 * 3600; // seconds
    private static final int NOTIFICATION_ID = 128;

    // Members
    private ThreadPoolExecutor mTaskExecutor;
    /**
     * mIntentHandled makes onStartCommand launch the jobs at most once per service instance; the
     * background tasks set the two finished flags and verifyServiceFinished reads them.
     */
    private boolean mIntentHandled = false, mRadiosUpdateFinished = false, mOtherUpdatesFinished = false;
    private Handler mUpdateHandler;
    private AsyncTask<Void, Void, Void> mRadiosUpdateAsyncTask, mOtherUpdatesAsyncTask;
    /**
     * Built once in onCreate and reused by every startForeground call.
     */
    private Notification notification;

    /**
     * Constructs a notification that is promoted to a foreground service.
     */
    private Notification createNotification() {

        String title = getString(R.string.TRANS_UPDATING_CONTENT);

        // We build the notification displayed in the status bar.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), "DEFAULT_NOTIFICATION_CHANNEL")
                .setContentTitle(title).setSmallIcon(R.drawable.ic_status);

        // Indeterminate progress bar
        builder.setProgress(0, 0, true);
        return builder.build();
    }

    /**
     * Called from onCreate and again on every onStartCommand, so the service is in the foreground
     * before any job begins and stays there on repeated starts.
     */
    private void moveServiceToForeground() {
        // Ask to be promoted to foreground service. From the system's perspective, the service is
        // using battery life even when nothing really visible is happening. The user is more likely
        // to intentionally leave this service running if it's presented as a notification.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Background job that runs the radio refresh and then marks its half of the work done; the
     * service is reached through a WeakReference, so the task does not keep it from being
     * collected.
     */
    static class UpdateRadiosTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<APISyncService> weakReference;

        UpdateRadiosTask(APISyncService service) {
            weakReference = new WeakReference<>(service);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            APISyncService service = weakReference.get();
            // If the service was already collected, the task returns without setting a flag or
            // stopping anything.
            if (service == null) {
                return null;
            }
            Log.e(TAG, "radiosAsyncTask doInBackground()");

            service.updateRadios();

            // Set whether or not updateRadios actually refreshed, since updateRadios catches its
            // own exceptions and always returns normally.
            service.mRadiosUpdateFinished = true;
            service.verifyServiceFinished();
            return null;
        }
    }

    /**
     * Second background job: favorites sync, then statistics upload, in that order, before it sets
     * its flag and checks whether both jobs are done.
     */
    static class OtherUpdatesTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<APISyncService> weakReference;

        OtherUpdatesTask(APISyncService service) {
            weakReference = new WeakReference<>(service);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            APISyncService service = weakReference.get();
            if (service == null) {
                return null;
            }
            service.syncFavorites();
            service.sendPlaybackStatistics();

            service.mOtherUpdatesFinished = true;
            service.verifyServiceFinished();
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Core and maximum sizes are equal, so the pool holds two threads and extra tasks wait in
        // the unbounded queue.
        mTaskExecutor = new ThreadPoolExecutor(PARALLEL_TASKS, PARALLEL_TASKS, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Channel setup runs before the notification is built and posted to the foreground.
        NotificationChannelsHelper.initializeNotificationChannels(this);
        notification = createNotification();
        moveServiceToForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        moveServiceToForeground();

        // Later start commands only re-promote the service to the foreground; in the internal
        // testing version no job starts and mIntentHandled stays false.
        if (!mIntentHandled) {
            if (!AppSettingsManager.getInstance().isInternalTestingVersion()) {
                mIntentHandled = true;
                taskUpdateRadios();
                taskOtherUpdates();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // shutdown lets queued and running tasks finish but accepts no new ones.
        mTaskExecutor.shutdown();
    }

    private void updateRadios() {

        // Skips the refresh entirely in screenshot mode, but the caller still marks the job
        // finished.
        if (Utils.isTakingScreenshots()) {
            return;
        }

        try {
            // Check if countdown's passed
            long currentSeconds = System.currentTimeMillis() / 1000;
            DaoSession daoSession = MyApplication.getInstance().getDaoSession();
            long serverTimestamp = Setting.getLongSetting(daoSession, "setting_key.server_timestamp", 0);
            long lastRequestedSeconds = Setting.getLongSetting(daoSession, "setting_key.network_requests.last_requested", 0);
            long lastReceivedSeconds = Setting.getLongSetting(daoSession, "setting_key.network_requests.last_received", 0);
            long updateInterval = Setting.getLongSetting(daoSession, "setting_key.network_requests.updated_data.time_interval", UPDATE_INTERVAL);

            String currentLocale = getResources().getConfiguration().locale.toString();
            String localeInDatabase = Setting.getStringSetting(daoSession, "setting_key.current_locale", null);
            // A missing stored locale counts as a change, so a first run bypasses both throttling
            // checks.
            boolean localeChanged = (localeInDatabase == null) || !localeInDatabase.equals(currentLocale);

            if (!localeChanged) {
                // Math.abs treats a stored time in the future like one in the past; e.g. now 10000
                // and last requested 9950 gives 50 < 120, so the method returns.
                long timeDiffFromLastRequest = Math.abs(currentSeconds - lastRequestedSeconds);
                if (timeDiffFromLastRequest < NEW_UPDATE_DELAY) {
                    Log.d(TAG, "Less then 2 minutes since last request!");
                    return;
                }

                long timeDiffFromLastReceived = Math.abs(currentSeconds - lastReceivedSeconds);
                // With the default 28800-second interval and data last received 20000 s ago, the
                // check returns early; the log shows 28800 / 3600 = 8 hours by integer division.
                if (timeDiffFromLastReceived < updateInterval) {
                    Log.d(TAG, "Less then " + updateInterval / 3600 + " hours since last request!");
                    return;
                }
            }

            try {
                // An interrupt is ignored and the refresh proceeds at once.
                Thread.sleep(START_DELAY_TIME);
            } catch (InterruptedException ignore) {
            }

            // Passes the stored server timestamp, which is 0 when never set, together with the
            // current locale string.
            API.updateRadios(daoSession, serverTimestamp, AppSettingsManager.getInstance().getAppCodename(), MyApplication.getInstance().getVersionName(), currentLocale);

            // Sending event to refresh views
            EventsHelper.sendEvent(getApplicationContext(), "com.garlano.mytuner.events.FINISH_UPDATE_DB");

        } catch (Exception e) {
            // Any failure is only printed, so the task still sets its flag and the service can
            // stop.
            e.printStackTrace();
        }
    }

    /**
     * Posts the radio task launch through a Handler bound to the calling thread's Looper;
     * removeCallbacksAndMessages(null) first drops any earlier pending launch.
     */
    private void taskUpdateRadios() {
        mRadiosUpdateAsyncTask = new UpdateRadiosTask(this);

        if (mUpdateHandler == null) {
            mUpdateHandler = new Handler();
        }

        mUpdateHandler.removeCallbacksAndMessages(null);
        mUpdateHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "mUpdateHandler.post()");
                mRadiosUpdateAsyncTask.executeOnExecutor(mTaskExecutor);
            }
        });
    }

    private void syncFavorites() {
        API.syncAndImportFavorites(MyApplication.getInstance().getDaoSession(), AppSettingsManager.getInstance().getAppCodename());
    }

    private void sendPlaybackStatistics() {
        API.sendStatistics(
                MyApplication.getInstance().getDaoSession(),
                AppSettingsManager.getInstance().getAppCodename(),
                MyApplication.getInstance().getVersionName(),
                Preferences.getDeviceToken(),
                ""
        );
    }

    private void taskOtherUpdates() {
        mOtherUpdatesAsyncTask = new OtherUpdatesTask(this);
        // Started directly rather than through the handler, so it may begin before the radio task.
        mOtherUpdatesAsyncTask.executeOnExecutor(mTaskExecutor);
    }

    /**
     * Called from both pool threads; stopSelf runs only after whichever job finishes second has
     * set its flag.
     */
    private void verifyServiceFinished() {
        if (mRadiosUpdateFinished && mOtherUpdatesFinished) {
            stopSelf();
        }
    }
}
