/*
 * Runs the app's playback as a media browser service that owns a media session, a foreground
 * notification helper and a presenter, and serves as that presenter's view. Control comes in
 * through the session callback, which forwards transport controls and custom commands to the
 * presenter. The presenter reports back through updateView, which maps the player state to a
 * session playback state and its allowed actions, then refreshes the session metadata, the
 * notification and the ad keywords. onCreate builds the session first, because the notification
 * manager needs its token, and builds the presenter last. onDestroy tears these down. Browsing
 * offers only an empty root.
 */
package com.garlano.ituner.media.service2;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.ad.AdManager;
import com.garlano.ituner.analytics.AnalyticsManager;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.media.player.LocalRemotePlayerImpl;
import com.garlano.ituner.media.service2.dependencies.android.DeviceLocksImpl;
import com.garlano.ituner.media.service2.dependencies.audiofocus.AudioFocusManagerImpl;
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporterImpl;
import com.garlano.ituner.media.service2.dependencies.database.RecentFavoritesDatabaseImpl;
import com.garlano.ituner.media.service2.dependencies.database.SongEventsDatabaseImpl;
import com.garlano.ituner.media.service2.dependencies.equalizer.EqualizerPreferencesListenerImpl;
import com.garlano.ituner.media.service2.dependencies.preferences.PreferencesModuleImpl;
import com.garlano.ituner.media.service2.dependencies.quality.StreamQualityReporterImpl;
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityVerifierImpl;
import com.garlano.ituner.media.service2.dependencies.streams.MyTunerStreamSelector;
import com.garlano.ituner.media.service2.dependencies.streams.parser.MyTunerPlaylistParser;
import com.garlano.ituner.media.service2.dependencies.timestatistics.PlayTimeStatisticsImpl;
import com.garlano.ituner.media.service2.dependencies.unavailable.UnavailableSoundImpl;
import com.garlano.ituner.media.service2.notification.ForegroundNotificationHelper;
import com.garlano.ituner.media.service2.notification.MediaServiceNotificationManager;
import com.garlano.ituner.media.service2.notification.NotificationPlayableMetadata;
import com.garlano.ituner.media.service2.session.MusicMetadata;
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService;
import com.garlano.ituner.media.service2.session.mapping.MapServiceToActivity;
import com.garlano.ituner.preference.Preferences;
import com.garlano.ituner.utils.Utils;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Country;
import com.garlano.mytuner.dataprovider.db.objects.Genre;
import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;

/**
 * Implements the presenter's view contract, so the presenter never touches the session or
 * notification directly.
 */
public class MediaService2 extends MediaBrowserServiceCompat implements MediaService2View {

    public static final String COMMAND_VALUE_TOGGLE_FAVORITE = "COMMAND_VALUE_TOGGLE_FAVORITE";

    /**
     * Clients must send this string value, not the field name, and pass a ResultReceiver so the
     * presenter can answer.
     */
    public static final String COMMAND_TOOGLE_FAVORITE = "COMMAND_TOGGLE_FAVORITE";
    public static final String COMMAND_PLAY_NEW_ITEM = "COMMAND_PLAY_NEW_ITEM";
    public static final String COMMAND_PLAY_ALARM = "COMMAND_PLAY_ALARM";

    public static final int COMMAND_RESULT_TOGGLE_FAVORITE_OK = 0;

    private static final String TAG = "MediaService2";

    private MediaService2Presenter presenter;
    private ForegroundNotificationHelper notificationHelper;

    private MediaSessionCompat mediaSessionCompat;

    /**
     * Collects the ad-keyword subscriptions made on each view update; they are cleared only in
     * onDestroy.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public MediaService2() {
        super();
    }

    // ***********************************
    //
    // ANDROID LIFECYCLE
    //
    // ***********************************

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "Creating service...");

        // The order matters: the notification manager is built from this session's token, and the
        // presenter is built after both.
        this.createMediaSession();
        this.createNotificationManager(this.mediaSessionCompat.getSessionToken());
        this.createPresenter();

        // Publishes the token to connecting browser clients and activates the session only after
        // the presenter exists, so callbacks that dereference it find it set.
        this.setSessionToken(this.mediaSessionCompat.getSessionToken());
        this.mediaSessionCompat.setActive(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing pending keyword subscriptions first stops them from reaching AdManager once
        // teardown has begun.
        this.compositeDisposable.clear();
        this.presenter.onDestroy();
        this.notificationHelper.destroyNotification();
        // The session is deactivated before release so controllers see it end before its resources
        // go.
        this.mediaSessionCompat.setActive(false);
        this.mediaSessionCompat.release();

        Log.d(TAG, "onDestroy: Presenter stopped, and MediaSession released");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Stops the service when the user removes the app's task, which ends playback with it.
        this.stopSelf();
    }

    // ***********************************
    //
    // MEDIA BROWSER SERVICE IMPLEMENTATION
    //
    // ***********************************

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Accepts every client with the same "root" id and no extras, since no package or uid
        // check is made.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // No browsable children are offered
        result.sendResult(Collections.emptyList());
    }

    // ***********************************
    //
    // INITIALITATION AUXIL METHODS
    //
    // ***********************************

    private void createMediaSession() {
        this.mediaSessionCompat = new MediaSessionCompat(this, TAG);
        // Created inactive, and activated only at the end of onCreate once the presenter exists.
        this.mediaSessionCompat.setActive(false);
        this.mediaSessionCompat.setCallback(new MediaSessionCallback(), null);
        // These flags route transport controls and hardware media buttons to MediaSessionCallback.
        this.mediaSessionCompat.setFlags(
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
        );
    }

    private void createNotificationManager(MediaSessionCompat.Token mediaSessionToken) {
        MediaServiceNotificationManager notificationManager = new MediaServiceNotificationManager(this, mediaSessionToken);
        this.notificationHelper = new ForegroundNotificationHelper(this, notificationManager);
    }

    private void createPresenter() {
        // One preferences instance is passed both to the presenter and into
        // PlayTimeStatisticsImpl, so both read and write through the same object.
        final PreferencesModuleImpl preferencesModule = new PreferencesModuleImpl();

        // Each collaborator is built here for the service's lifetime; the player is created
        // through its companion factory with this service as context.
        this.presenter = new MediaService2Presenter(
                this,
                LocalRemotePlayerImpl.Companion.create(this),
                new MyTunerStreamSelector(new MyTunerPlaylistParser()),
                new ReachabilityVerifierImpl(this),
                new DeviceLocksImpl(this),
                CrashReporterImpl.INSTANCE,
                new EqualizerPreferencesListenerImpl(this),
                new AudioFocusManagerImpl(this),
                new RecentFavoritesDatabaseImpl(this, AppSettingsManager.getInstance().getAppCodename()),
                new SongEventsDatabaseImpl(),
                new UnavailableSoundImpl(this),
                preferencesModule,
                new PlayTimeStatisticsImpl(preferencesModule, this),
                new StreamQualityReporterImpl(this)
        );
    }

    // ***********************************
    //
    // IMPLEMENTATION OF PRESENTER VIEW
    //
    // ***********************************

    @Override
    public void updateView(@NonNull MediaServicePlayerState playerState, @NonNull Playable playable, long totalDurationMs, @Nullable MusicMetadata musicMetadata) {
        // Map the proper state for each state of media player
        float realSpeed = (playerState.getState() == MediaServicePlayerState.STATE_PAUSED) ? 0.0f : 1.0f;
        // Converts the service's own state code to the session's code, for example
        // STATE_CONNECTING to PlaybackStateCompat.STATE_CONNECTING.
        int playbackState = getPlaybackState(playerState.getState());

        // Playback state for media session compat
        PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
        // Allowed actions follow the mapped state, so STATE_PLAYING advertises pause, stop and
        // seek, while STATE_STOPPED advertises only play.
        playbackStateBuilder.setActions(getPlaybackStateActions(playbackState));
        // Speed is 0 only for PAUSED; every other state, including STOPPED and ERROR, reports 1.0
        // with the player's current position.
        PlaybackStateCompat playbackStateCompat = playbackStateBuilder.setState(
                playbackState,
                playerState.getCurrentPosition(),
                realSpeed
        ).build();

        NotificationPlayableMetadata notificationPlayableMetadata = new NotificationPlayableMetadata(
                playable.getTitle(this),
                playable.getSubTitle(this),
                playable.getImageURL(false)
        );

        // Session metadata is built from the playable, its total duration and any song metadata,
        // so controllers show the same item as the notification.
        this.updateMediaSession(
                playbackStateCompat,
                MapServiceToActivity.toMetadata(this, playable, totalDurationMs, musicMetadata)
        );

        // The raw service state, not the mapped session state, picks which notification to show.
        this.updateNotification(
                playerState.getState(),
                playbackStateCompat,
                notificationPlayableMetadata,
                musicMetadata
        );

        // Re-runs on every view update, so keywords follow the latest station and song.
        this.updateAdManager(playable, musicMetadata);

        if (playerState.getState() == MediaServicePlayerState.STATE_ERROR) {
            this.reportErrorToUser();
        }
    }

    @Override
    public void showNetworkReachability(boolean available) {
        // Only a lost connection shows a toast; when the network is available nothing is shown.
        if (!available) {
            Utils.showToast(this, this.getString(R.string.TRANS_NETWORK_ERROR));
        }
    }

    @Override
    public void showGeolocationError() {
        Utils.showToast(this, this.getString(R.string.TRANS_PLAYER_LOCATION_ERROR));
    }

    @Override
    public void showAppRater() {
        // Sends a named event through EventsHelper instead of showing a rater from the service.
        EventsHelper.sendEvent(this, "com.garlano.mytuner.events.SHOW_RATER");
    }

    // ***********************************
    //
    // DYNAMIC VIEW EVENT HANDLER
    //
    // ***********************************

    // Forwards transport controls and custom commands of the media session to the presenter
    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPause() {
            Log.d(TAG, ">>> onPause()");
            presenter.pause();
        }

        @Override
        public void onPlay() {
            Log.d(TAG, ">>> onPlay()");
            presenter.play();
        }

        @Override
        public void onSeekTo(long pos) {
            Log.d(TAG, ">>> onSeekTo()");
            // Position arrives in milliseconds from the controller; seek is only advertised while
            // playing.
            presenter.seekTo(pos);
        }

        @Override
        public void onStop() {
            Log.d(TAG, ">>> onStop()");
            presenter.stop();
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            // Unknown commands are ignored and their ResultReceiver is never called.
            switch (command) {
                case COMMAND_PLAY_NEW_ITEM:
                    // Extras must be non-null for this command, because getString is called on
                    // them directly.
                    String from = extras.getString("EXTRA_ANALYTICS_FROM");
                    // Analytics is reported before the presenter check, so an opening is counted
                    // even if no playback starts.
                    AnalyticsManager.getInstance().reportEvent("MEDIA", "OPENING", from != null ? from : "", 0);

                    if (presenter != null) {
                        // Rebuilds the playable from the extras using the app's database session.
                        Playable playable = MapActivityToService.toPlayable(extras, MyApplication.getInstance().getDaoSession());
                        presenter.prepareAndPlay(playable);
                    }
                    break;
                case COMMAND_TOOGLE_FAVORITE:
                    // The receiver is handed to the presenter, which replies with the toggle
                    // result.
                    presenter.toggleCurrentFavorite(cb);
                    break;
                case COMMAND_PLAY_ALARM:
                    processPlayAlarm();
                    break;
            }
        }
    }

    // ***********************************
    //
    // DYNAMIC VIEW EVENT HANDLER
    // (INTERNAL IMPLEMENTATION)
    //
    // ***********************************

    private static int getPlaybackState(int state) {
        // STATE_NONE is the default for IDLE and any unknown code.
        int playbackState = PlaybackStateCompat.STATE_NONE;

        if (state == MediaServicePlayerState.STATE_CONNECTING) {
            playbackState = PlaybackStateCompat.STATE_CONNECTING;
        } else if (state == MediaServicePlayerState.STATE_PLAYING) {
            playbackState = PlaybackStateCompat.STATE_PLAYING;
        } else if (state == MediaServicePlayerState.STATE_STOPPED) {
            playbackState = PlaybackStateCompat.STATE_STOPPED;
        } else if (state == MediaServicePlayerState.STATE_PAUSED) {
            playbackState = PlaybackStateCompat.STATE_PAUSED;
        } else if (state == MediaServicePlayerState.STATE_ERROR) {
            playbackState = PlaybackStateCompat.STATE_ERROR;
        }

        return playbackState;
    }

    private static long getPlaybackStateActions(int playbackState) {
        long mOfCapabilities;

        // Loading states offer stop and pause so the user can abandon a slow connection.
        if (playbackState == PlaybackStateCompat.STATE_BUFFERING || playbackState == PlaybackStateCompat.STATE_CONNECTING) {
            mOfCapabilities = PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE;
        } else if (playbackState == PlaybackStateCompat.STATE_STOPPED) {
            mOfCapabilities = PlaybackStateCompat.ACTION_PLAY;
        } else if (playbackState == PlaybackStateCompat.STATE_PAUSED) {
            mOfCapabilities = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_STOP;
        } else if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            mOfCapabilities = PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SEEK_TO;
        } else { // NONE, ERROR
            // Everything else, for example IDLE mapped to NONE, offers play, pause and stop
            // together.
            mOfCapabilities = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP;
        }

        return mOfCapabilities;
    }

    private void updateNotification(int state, @NonNull PlaybackStateCompat playbackState, @NonNull NotificationPlayableMetadata playableMetadata, @Nullable MusicMetadata musicMetadata) {
        // IDLE and ERROR share the paused notification; STOPPED removes the notification, and
        // unknown codes leave it unchanged.
        switch (state) {
            case MediaServicePlayerState.STATE_ERROR:
            case MediaServicePlayerState.STATE_PAUSED:
            case MediaServicePlayerState.STATE_IDLE:
                notificationHelper.showPausedNotification(playbackState, playableMetadata);
                break;
            case MediaServicePlayerState.STATE_CONNECTING:
                notificationHelper.showLoadingNotification(playbackState, playableMetadata);
                break;
            case MediaServicePlayerState.STATE_PLAYING:
                notificationHelper.showPlayingNotification(playbackState, playableMetadata, musicMetadata);
                break;
            case MediaServicePlayerState.STATE_STOPPED:
                notificationHelper.destroyNotification();
                break;
        }
    }

    private void updateMediaSession(@NonNull PlaybackStateCompat playbackStateCompat, @NonNull MediaMetadataCompat mediaMetadataCompat) {
        // Metadata is set before the playback state, so controllers that react to the state
        // already see the matching item.
        this.mediaSessionCompat.setMetadata(mediaMetadataCompat);
        this.mediaSessionCompat.setPlaybackState(playbackStateCompat);
    }

    private void reportErrorToUser() {
    }

    private void updateAdManager(@NonNull Playable playable, @Nullable MusicMetadata musicMetadata) {
        // Station title and subtitle come first in the keyword order; both are converted from
        // CharSequence to String.
        Observable<String> fromRadioTitle = Observable
                .just(playable.getTitle(this).toString(), playable.getSubTitle(this).toString());

        // Missing artist or song stays empty, so the filter below drops it rather than sending
        // blank keywords.
        String metadataArtist = "";
        String metadataTitle = "";

        if (musicMetadata != null) {
            if (musicMetadata.getArtist() != null) {
                metadataArtist = musicMetadata.getArtist();
            }

            if (musicMetadata.getSong() != null) {
                metadataTitle = musicMetadata.getSong();
            }
        }

        Observable<String> fromMetadata = Observable.just(metadataArtist, metadataTitle);

        // The genre lookup runs synchronously during this call, keyed by the playable's object id;
        // a null result just yields no genre keywords.
        final List<Genre> genresForRadio = Genre.getAllForRadio(MyApplication.getInstance().getDaoSession(), playable.getObjectId());
        Observable<String> fromGenres = (genresForRadio != null)
                ? Observable.fromIterable(genresForRadio).map(Genre::getName)
                : Observable.<String>empty();

        // concat keeps the order title, subtitle, artist, song, then genres, and empty strings are
        // dropped. For example, title "X", an empty subtitle, no metadata and genre "Jazz" give
        // ["X", "Jazz"]. An upstream failure becomes an empty list.
        Disposable disposable = Observable.concat(fromRadioTitle, fromMetadata, fromGenres)
                .filter(s -> !s.isEmpty())
                .toList()
                .onErrorReturnItem(Collections.emptyList())
                .subscribe(list -> AdManager.getInstance().updateAdKeywords(list), e -> AdManager.getInstance().updateAdKeywords(null));

        this.compositeDisposable.add(disposable);
    }

    // ***********************************
    //
    // COMMAND PROCESSING FUNCTIONS
    //
    // ***********************************

    private void processPlayAlarm() {
        // "0", also the default when nothing is stored, means play the last heard station; any
        // other value is taken as a radio id.
        final String alarmMode = Preferences.getStringSetting(R.string.pref_key_alarm_radio, "0");

        if(alarmMode.equals("0")) {
            Radio radioToPlay = getLastHeardStation();
            if (radioToPlay != null && this.presenter != null) {
                // Reported only when a station was actually found and the presenter exists.
                AnalyticsManager.getInstance().reportEvent("MEDIA", "OPENING", "LAST_RADIO", 0);
                this.presenter.prepareAndPlay(radioToPlay);
            }
        } else {
            AnalyticsManager.getInstance().reportEvent("MEDIA", "OPENING", "ALARM", 0);
            if (this.presenter != null) {
                // The setting must hold a numeric id, for example "1234" for radio 1234; otherwise
                // parseLong throws NumberFormatException.
                long radioId = Long.parseLong(alarmMode);
                Radio radio = Radio.get(MyApplication.getInstance().getDaoSession(), radioId);
                this.presenter.prepareAndPlay(radio);
            }
        }
    }

    private Radio getLastHeardStation() {
        Country defaultCountry = Preferences.getDefaultCountry();
        // -1 marks that no previous station id was stored.
        long prevRadioId = Preferences.getLongSetting(R.string.pref_key_other_previous_radio_id, -1L);
        DaoSession session = MyApplication.getInstance().getDaoSession();
        List<Radio> radios;
        Radio radioToPlay = null;

        // Falls back in order: the stored previous station, then the top station for the default
        // country, then the top station overall. With no stored id and no default country, it
        // returns null.
        if(prevRadioId != -1L) {
            radioToPlay = Radio.get(session, prevRadioId);
        } else if (defaultCountry != null) {
            // Only the first result is used, so a single station is requested.
            final int desiredCount = 1;

            radios = Radio.getTopForCountry(session, defaultCountry.getId(), desiredCount);
            if(radios == null || radios.isEmpty()) {
                radios = Radio.getTop(session, desiredCount);
            }

            if(radios != null && !radios.isEmpty()) {
                radioToPlay = radios.get(0);
            }
        }

        return radioToPlay;
    }
}
