/*
 * Wraps a MediaBrowserCompat connection to the given browser service and, once connected, a
 * MediaControllerCompat built from its session token. connect() creates and connects the browser;
 * ConnectionCallback.onConnected then creates the controller and registers MediaEventsCallback,
 * which fans playback-state and metadata changes out to every registered DataListener.
 * disconnect() unregisters and drops the controller before disconnecting the browser, so a later
 * connect() builds a fresh pair. An optional ConnectionListener hears onConnected and, when the
 * session is destroyed, onDisconnected, after the data listeners have received a null playback
 * state.
 */
package com.garlano.ituner.media.service2.connection;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MyMediaBrowserConnection {
    /**
     * Both callbacks are created once and reused across reconnects, so unregisterCallback in
     * releaseMediaController removes the same instance that createMediaController registered.
     */
    private final ConnectionCallback connectionCallback;
    private final MediaEventsCallback mediaEventsCallback;
    private final List<DataListener> dataListeners;
    private final Context context;
    private final Class<? extends MediaBrowserServiceCompat> serviceClass;
    /**
     * A single slot: setConnectionListener replaces any earlier listener, and it may stay null,
     * which every caller checks.
     */
    private ConnectionListener externalListener;
    /**
     * Null until connect() and again after disconnect(); a non-null value does not mean the
     * service accepted the connection.
     */
    private MediaBrowserCompat mediaBrowser;
    /**
     * Non-null only from onConnected until disconnect(); onSessionDestroyed does not clear it.
     */
    private MediaControllerCompat mediaController;

    public MyMediaBrowserConnection(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
        this.connectionCallback = new ConnectionCallback();
        this.mediaEventsCallback = new MediaEventsCallback();
        this.dataListeners = new ArrayList<>();
    }

    public void connect() {
        Timber.d("connect()");
        // Repeated connect() calls reuse the existing browser instead of opening a second
        // connection; to reconnect, call disconnect() first.
        if (mediaBrowser == null) {
            mediaBrowser = new MediaBrowserCompat(context,
                    new ComponentName(context, serviceClass),
                    connectionCallback,
                    null);
            mediaBrowser.connect();
        }
    }

    public void disconnect() {
        Timber.d("disconnect()");
        // The controller is released first so no further media events reach the data listeners
        // after disconnecting.
        releaseMediaController();
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
            mediaBrowser = null;
        }
    }

    public boolean isConnected() {
        // Requires both a browser and a completed connection, since the browser exists as soon as
        // connect() is called.
        return mediaBrowser != null && mediaBrowser.isConnected();
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.externalListener = connectionListener;
    }

    public void addMediaControllerListener(DataListener dataListener) {
        // Listeners are never removed, and a listener added twice receives every event twice.
        this.dataListeners.add(dataListener);

        // When already connected, the new listener is primed with the current state and metadata;
        // otherwise it waits for the first controller callback.
        if (mediaController != null) {
            // Send an initial listener update for initialization
            dataListener.onPlaybackStateChanged(this.mediaController.getPlaybackState());
            dataListener.onMetadataChanged(this.mediaController.getMetadata());
        }
    }

    public MediaControllerCompat getMediaController() {
        return mediaController;
    }

    private void createMediaController() {
        // Precondition: the browser is connected, because the session token is only available
        // then; it is called only from onConnected.
        mediaController = new MediaControllerCompat(this.context, mediaBrowser.getSessionToken());
        mediaController.registerCallback(mediaEventsCallback);
    }

    private void releaseMediaController() {
        if (mediaController == null) return;

        mediaController.unregisterCallback(mediaEventsCallback);
        mediaController = null;
    }

    private void resetPlayerState() {
        // A null state tells every data listener that there is no player state any more.
        notifyDataListeners(dataListener -> dataListener.onPlaybackStateChanged(null));
    }

    private void notifyDataListeners(ListenerCommand command) {
        for (DataListener dataListener : dataListeners) {
            command.execute(dataListener);
        }
    }

    /**
     * Lets each event type be written as a lambda and dispatched through the single loop in
     * notifyDataListeners.
     */
    public interface ListenerCommand {
        void execute(DataListener dataListener);
    }

    public interface DataListener {
        void onPlaybackStateChanged(PlaybackStateCompat state);

        void onMetadataChanged(MediaMetadataCompat metadata);
    }

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }


    public final class MediaEventsCallback extends MediaControllerCompat.Callback {
        private MediaEventsCallback() {
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            notifyDataListeners(dataListener -> dataListener.onPlaybackStateChanged(state));
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            notifyDataListeners(dataListener -> dataListener.onMetadataChanged(metadata));
        }

        @Override
        public void onSessionDestroyed() {
            // Data listeners are reset before the external listener hears onDisconnected.
            resetPlayerState();
            if (externalListener != null) {
                externalListener.onDisconnected();
            }
        }
    }

    public final class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        private ConnectionCallback() {
        }

        /**
         * Suspension and failure are ignored: no listener is told, and the browser stays assigned,
         * so connect() does nothing until disconnect() is called.
         */
        @Override
        public void onConnectionSuspended() {
        }

        @Override
        public void onConnected() {
            // The controller is created before the external listener is notified, so its
            // onConnected can already use getMediaController().
            createMediaController();

            if (externalListener != null) {
                externalListener.onConnected();
            }
        }

        @Override
        public void onConnectionFailed() {
        }
    }
}
