/*
 * Keeps a media service's playback notification in step with playback state and decides when the
 * service runs in the foreground. Loading and playing build a notification through
 * MediaServiceNotificationManager and post it with startForeground. Before that, if the foreground
 * flag is clear, they start the service through an intent for its own class. Pausing drops
 * foreground status but keeps the notification and refreshes it, while destroying removes the
 * notification and stops the service.
 */
package com.garlano.ituner.media.service2.notification;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.content.ContextCompat;

import com.garlano.ituner.media.service2.session.mapping.MediaServiceDisplayPlayable;

/**
 * Manages {@link Service#startForeground(int, Notification)} and
 * {@link Service#stopForeground(boolean)} calls.
 */
public class ForegroundNotificationHelper {

    private static final String TAG = ForegroundNotificationHelper.class.getSimpleName();

    /**
     * The service is {@link Service#startForeground(int, Notification) foreground service} state.
     */
    private boolean isInForegroundState;

    /**
     * startForeground and notify both use this ID, so each update replaces the one notification
     * instead of adding another.
     */
    private static final int SERVICE_NOTIFICATION_ID = 34;

    private MediaServiceNotificationManager notificationManager;

    private Service service;

    public ForegroundNotificationHelper(Service service,
            MediaServiceNotificationManager notificationManager) {
        this.service = service;
        this.notificationManager = notificationManager;

        isInForegroundState = false;
    }

    /**
     * The flag makes startForegroundService run once per foreground period; each show still calls
     * startForeground right after it.
     */
    private void moveToForegroundIfNecessary() {
        if (!isInForegroundState) {
            ContextCompat.startForegroundService(service, new Intent(service, service.getClass()));
            isInForegroundState = true;
        }
    }

    public void destroyNotification() {
        service.stopForeground(true);
        service.stopSelf();

        // Cleared so the next loading or playing call starts the service again.
        isInForegroundState = false;
    }

    public void showLoadingNotification(PlaybackStateCompat state, MediaServiceDisplayPlayable display) {
        Notification notification = notificationManager.getNotification(state, display);

        moveToForegroundIfNecessary();
        service.startForeground(SERVICE_NOTIFICATION_ID, notification);
    }

    public void showPausedNotification(PlaybackStateCompat state, MediaServiceDisplayPlayable display) {
        // Passing false keeps the notification on screen. The flag stays set, so a later playing
        // call only calls startForeground.
        service.stopForeground(false);
        Notification notification = notificationManager.getNotification(state, display);
        notificationManager.getNotificationManager().notify(SERVICE_NOTIFICATION_ID, notification);
    }

    public void showPlayingNotification(PlaybackStateCompat state, MediaServiceDisplayPlayable display) {
        Notification notification = notificationManager.getNotification(state, display);
        moveToForegroundIfNecessary();
        service.startForeground(SERVICE_NOTIFICATION_ID, notification);
    }
}
