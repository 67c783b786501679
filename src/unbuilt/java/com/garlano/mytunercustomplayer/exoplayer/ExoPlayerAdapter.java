/*
 * Adapts an ExoPlayer SimpleExoPlayer to the AbstractMediaPlayer interface. The constructor builds
 * the player, and setDataSource only stores a URL. prepareAsync turns that URL into a media source
 * chosen by the inferred content type, registers three nested listeners, seeks and applies
 * playWhenReady. The nested listeners hold a back-reference to the adapter and turn ExoPlayer
 * callbacks into OnStateListener and OnMetadataListener calls. The isPreparing flag is set in
 * prepareAsync and cleared on READY, ENDED or IDLE. It lets the first READY be reported as
 * onPrepared and keeps the initial seek from being reported as onSeekComplete.
 */
package com.garlano.mytunercustomplayer.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.garlano.mytunercustomplayer.AbstractMediaPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;

public class ExoPlayerAdapter implements AbstractMediaPlayer {

    /**
     * Used by the metadata listener's log output; the event listener declares its own TAG that
     * hides this one.
     */
    private static final String TAG = ExoPlayerAdapter.class.getSimpleName();

    private Context context;
    private SimpleExoPlayer exoPlayer;
    /**
     * Only stored by setDataSource and parsed in prepareAsync, so it must be set before
     * prepareAsync is called.
     */
    private String dataSource;

    private ExoPlayerEventListener playerListener;
    private AbstractMediaPlayer.OnStateListener onState;
    /**
     * True from prepareAsync until the first READY, ENDED or IDLE state; read by the event
     * listener to choose between onPrepared and onSeekComplete.
     */
    private boolean isPreparing;

    private ExoPlayerMetadataListener metadataListener;
    private AbstractMediaPlayer.OnMetadataListener onMetadata;
    /**
     * Last ICY stream title, or "" when none has arrived; cleared on prepare, on reset and
     * whenever the state is neither READY nor BUFFERING.
     */
    private String icyMetadata = "";

    private ExoPlayerAudioListener audioListener;

    /**
     * Sent as the user agent on every HTTP request made by the data source factory.
     */
    private static final String USER_AGENT = "MyTuner-ExoPlayerAdapter";

    @Override
    public void setOnStateListener(AbstractMediaPlayer.OnStateListener onStateListener) {
        this.onState = onStateListener;
    }

    @Override
    public void setOnMetadataListener(AbstractMediaPlayer.OnMetadataListener onMetadataListener) {
        this.onMetadata = onMetadataListener;
    }

    // Creates an ExoPlayerAdapter
    public ExoPlayerAdapter(Context context) {
        this.context = context;
        isPreparing = false;

        // Builds the player and creates the listeners but does not attach them; attaching happens
        // in prepareAsync.
        initializePlayer();
    }

    private void initializePlayer() {
        // a factory to create an AdaptiveTrackSelection
        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory();

        // create a DefaultTrackSelector
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();

        AnalyticsCollector.Factory analyticsCollector = new AnalyticsCollector.Factory();

        // No DRM session manager is passed; Util.getLooper gives the calling thread's looper if it
        // has one, otherwise the main looper.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl,
                null, ExoPlayerFactory.getDefaultBandwidthMeter(context), analyticsCollector, Util.getLooper());

        playerListener = new ExoPlayerEventListener(this);
        metadataListener = new ExoPlayerMetadataListener(this);
        audioListener = new ExoPlayerAudioListener(this);
        // Playback begins only when prepareAsync is called with true or start is called.
        exoPlayer.setPlayWhenReady(false);
    }

    private static MediaSource buildMediaSourceFromUri(Uri uri) {
        DataSource.Factory manifestDataSourceFactory =
                new DefaultHttpDataSourceFactory(USER_AGENT);

        // The type comes from the URI path's extension: a path ending in .m3u8 gives TYPE_HLS,
        // .mpd gives DASH, .ism gives SS and anything else gives TYPE_OTHER, which is played as a
        // progressive stream.
        int type = Util.inferContentType(uri);
        // Each call builds a fresh policy that retries a failed load once.
        LoadErrorHandlingPolicy loadErrorHandlingPolicy = getErrorHandlingPolicy();

        switch (type) {
            case C.TYPE_DASH:
                DashMediaSource.Factory dashMediaSourceFactory = new DashMediaSource.Factory(manifestDataSourceFactory);
                dashMediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);
                return dashMediaSourceFactory.createMediaSource(uri);
            case C.TYPE_SS:
                SsMediaSource.Factory smoothMediaSourceFactory = new SsMediaSource.Factory(manifestDataSourceFactory);
                smoothMediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);
                return smoothMediaSourceFactory.createMediaSource(uri);
            case C.TYPE_HLS:
                HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(manifestDataSourceFactory);
                hlsMediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);
                return hlsMediaSourceFactory.createMediaSource(uri);
            case C.TYPE_OTHER:
                ProgressiveMediaSource.Factory progressiveMediaSourceFactory = new ProgressiveMediaSource.Factory(manifestDataSourceFactory);
                progressiveMediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);
                return progressiveMediaSourceFactory.createMediaSource(uri);
            // Reached only if inferContentType returns a value outside the four handled types.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }

    }

    private void registerListeners() {
        exoPlayer.addListener(playerListener);
        exoPlayer.addMetadataOutput(metadataListener);
        exoPlayer.addAudioListener(audioListener);
    }

    /**
     * Also clears the stored title, so no stale title remains after reset.
     */
    private void unregisterListeners() {
        exoPlayer.removeListener(playerListener);
        exoPlayer.removeMetadataOutput(metadataListener);
        exoPlayer.removeAudioListener(audioListener);
        resetMetadata();
    }

    /**
     * Besides detaching each listener, it clears the listener's adapter reference, so any callback
     * still delivered afterwards returns early; the fields end up null.
     */
    private void destroyListeners() {
        exoPlayer.removeListener(playerListener);
        playerListener.onDestroy();
        playerListener = null;
        exoPlayer.removeMetadataOutput(metadataListener);
        metadataListener.onDestroy();
        metadataListener = null;
        exoPlayer.removeAudioListener(audioListener);
        audioListener.onDestroy();
        audioListener = null;
    }

    private void resetExternalListeners() {
        onState = null;
        onMetadata = null;
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return exoPlayer.getDuration();
    }

    @Override
    public String getIcyMetadata() {
        return icyMetadata;
    }

    @Override
    public boolean isPlaying() {
        int playbackState = exoPlayer.getPlaybackState();
        boolean playWhenReady = exoPlayer.getPlayWhenReady();
        // A paused player at READY, or a buffering one with playWhenReady set, both give false.
        return playbackState == Player.STATE_READY && playWhenReady;
    }

    private static LoadErrorHandlingPolicy getErrorHandlingPolicy() {
        // The argument is the minimum retry count for a failed load.
        return new DefaultLoadErrorHandlingPolicy(1); // Retry once
    }

    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void prepareAsync(boolean playWhenReady, long position) {
        // Steps run in this order: clear metadata, attach listeners before prepare so the first
        // state changes are heard, then set isPreparing so the first READY is reported as
        // onPrepared.
        resetMetadata();
        registerListeners();
        isPreparing = true;

        MediaSource mediaSource = buildMediaSourceFromUri(Uri.parse(dataSource));
        // The two false arguments keep the current position and state instead of resetting them.
        exoPlayer.prepare(mediaSource, false, false);
        // A negative position seeks to C.TIME_UNSET in the current window, which means the
        // window's default position, for example the live edge of a live stream; 0 or more seeks
        // to that many milliseconds.
        if (position < 0) {
            exoPlayer.seekTo(exoPlayer.getCurrentWindowIndex(), C.TIME_UNSET);
        } else {
            exoPlayer.seekTo(position);
        }
        // Applied last, so playback starts only after the source and seek are set.
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void release() {
        // Listeners are cut off from the adapter before the player is released, so callbacks fired
        // during release cannot reach the external listeners, which are cleared too.
        destroyListeners();
        resetExternalListeners();
        exoPlayer.release();
    }

    @Override
    public void reset() {
        // stop(true) also drops the media source and resets the position, so prepareAsync must run
        // again before playback.
        exoPlayer.stop(true);
        exoPlayer.setPlayWhenReady(false);
        resetMetadata();
        // Pairs with registerListeners in prepareAsync.
        unregisterListeners();
    }

    @Override
    public void seekTo(long msec) {
        exoPlayer.seekTo(msec);
    }

    @Override
    public void setDataSource(String url, String imageUrl, String stationName, String stationGenre) {
        // Only the URL is kept; the image URL, station name and genre are ignored here.
        dataSource = url;
    }

    @Override
    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    private void resetMetadata() {
        icyMetadata = "";
    }

    /** Metadata Listeners */

    static class ExoPlayerMetadataListener implements MetadataOutput {

        private ExoPlayerAdapter adapter;

        ExoPlayerMetadataListener(ExoPlayerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onMetadata(Metadata metadata) {
            String icyMseadata = getIcyMetadataString(metadata);

            // A null adapter means destroyListeners already ran, so the title is dropped.
            if (adapter == null) return;

            adapter.icyMetadata = icyMseadata;
            if (adapter.onMetadata != null) {
                adapter.onMetadata.onMetadataUpdate(icyMseadata);
            }
        }

        void onDestroy() {
            adapter = null;
        }

        /**
         * Scans every entry and the last IcyInfo title wins; for entries with titles A then B the
         * result is B. Other entry types are only logged, and no title gives "".
         */
        private static String getIcyMetadataString(Metadata metadata) {
            String result = null;
            for (int index = 0; index < metadata.length(); index++) {
                Metadata.Entry entry = metadata.get(index);
                if (entry instanceof IcyInfo) {
                    result = ((IcyInfo) entry).title;
                } else {
                    Log.w(TAG, "Unrecognized metadata format from ExoPlayer => " +  entry.getClass().getName());
                }
            }
            return (result == null) ? "" : result;
        }
    }

    /** Player event listeners */

    static class ExoPlayerEventListener implements Player.EventListener {

        /**
         * This TAG hides the outer one, so this class logs under its own simple name.
         */
        private final String TAG = ExoPlayerEventListener.class.getSimpleName();

        private ExoPlayerAdapter adapter;

        ExoPlayerEventListener(ExoPlayerAdapter adapter) {
            this.adapter = adapter;
        }

        public void onDestroy() {
            adapter = null;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (adapter == null) return;

            // Any state other than READY or BUFFERING, that is IDLE or ENDED, means the stream
            // title no longer applies.
            if (playbackState != Player.STATE_READY && playbackState != Player.STATE_BUFFERING) {
                adapter.resetMetadata();
            }

            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    // Buffering produces no callback, and isPreparing stays set until READY.
                    return;
                case Player.STATE_READY:
                    // On the first READY after prepareAsync, onPrepared fires and then
                    // onPlayPauseChanged. Later READY reports, such as after pause or start
                    // toggles playWhenReady, give only onPlayPauseChanged.
                    if (adapter.isPreparing) {
                        adapter.isPreparing = false;
                        if (adapter.onState != null) {
                            adapter.onState.onPrepared();
                        }
                    }
                    if (adapter.onState != null) {
                        adapter.onState.onPlayPauseChanged();
                    }
                    break;
                case Player.STATE_ENDED:
                    // Clearing the flag here means a later READY, such as after a seek, is not
                    // taken as a fresh preparation.
                    adapter.isPreparing = false;
                    if (adapter.onState != null) {
                        adapter.onState.onCompletion();
                    }
                    break;
                case Player.STATE_IDLE:
                    // IDLE follows a stop or a playback error; errors reach the external listener
                    // through onPlayerError.
                    adapter.isPreparing = false;
                    if (adapter.exoPlayer.getPlaybackError() != null) {
                        // the error is reported through onPlayerError
                    }
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Logs by error type; a type not listed is not logged but is still forwarded below.
            switch (error.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    Log.e(TAG, "TYPE_SOURCE", error);
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    Log.e(TAG, "TYPE_RENDERER", error);
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    Log.e(TAG, "TYPE_UNEXPECTED", error);
                    break;
                case ExoPlaybackException.TYPE_OUT_OF_MEMORY:
                    Log.e(TAG, "TYPE_OUT_OF_MEMORY", error);
                    break;
                case ExoPlaybackException.TYPE_REMOTE:
                    Log.e(TAG, "TYPE_REMOTE", error);
                    break;
            }

            if (adapter != null && adapter.onState != null) {
                // The third argument is always 0, and the ExoPlayer error type is passed as the
                // second.
                adapter.onState.onError(TAG, error.type, 0);
            }
        }

        @Override
        public void onSeekProcessed() {
            if (adapter == null) return;

            Log.d(TAG, "onSeekProcessed() isPreparing => "+String.valueOf(adapter.isPreparing));

            // Seeks made while preparing, including the one in prepareAsync, are not reported;
            // only seeks after the first READY give onSeekComplete.
            if (!adapter.isPreparing && adapter.onState != null) {
                adapter.onState.onSeekComplete();
            }
        }
    }

    static class ExoPlayerAudioListener implements AudioListener {

        private ExoPlayerAdapter adapter;
        ExoPlayerAudioListener(ExoPlayerAdapter adapter) {
            this.adapter = adapter;
        }

        void onDestroy() {
            adapter = null;
        }

        @Override
        public void onAudioSessionId(int audioSessionId) {
            // Forwards the player's audio session id, for example so audio effects can be attached
            // to it.
            if (adapter == null) return;

            if (adapter.onState != null) {
               adapter.onState.onAudioSessionId(audioSessionId);
            }
        }
    }
}
