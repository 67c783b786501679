/*
 * Shows an alarm screen that can appear over the lock screen and describes whatever the media
 * service is currently playing. onStart connects a MyMediaBrowserConnection to MediaService2 and
 * onStop disconnects it. On the first connection of this instance, a one-time play-alarm command
 * is sent. Views are redrawn from the controller's metadata at start, on connection, and on each
 * metadata or playback-state change. The three buttons stop playback, snooze the alarm, or just
 * close the screen.
 */
package com.garlano.ituner.application.activities;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.media.service2.MediaService2;
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection;
import com.garlano.ituner.media.service2.session.MusicMetadata;
import com.garlano.ituner.media.service2.session.mapping.MapServiceToActivity;
import com.garlano.ituner.utils.AlarmScheduler;
import com.garlano.ituner.utils.picasso.transformations.BlurTransformation;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.mobfox.MobfoxLifecycleObserver;
import com.squareup.picasso.Picasso;

/**
 * Activity shown when an alarm is started. It shows information about the current playing playable
 * and allows to keep playing it, or to dismiss/snooze the alarm.
 */
public class AlarmActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = AlarmActivity.class.getSimpleName();

    private TextView mTvTitle;
    private TextView mTvSubtitle;
    private ImageView mIvIcon;
    private ImageView mIvBlurredBg;
    private MyMediaBrowserConnection mediaBrowserConnection;
    /**
     * Guards the play command so reconnections after onStop/onStart don't restart the alarm. It is
     * not saved to the Bundle, so each new instance of the activity starts at false.
     */
    private boolean alarmWasActivated = false;

    /** Activate the alarm when the media service is connected. **/
    private void activateMediaService(){
        if (!alarmWasActivated) {
            // Passes no extras and no result receiver, so nothing reports whether the service
            // handled the command.
            mediaBrowserConnection.getMediaController().sendCommand("COMMAND_PLAY_ALARM", null, null);
            alarmWasActivated = true;
        }
    }

    /** Update the views to reflect the playing playable. **/
    private class DataListener implements MyMediaBrowserConnection.DataListener {

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            updateViews();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            updateViews();
        }
    }

    private class ConnectionListener implements MyMediaBrowserConnection.ConnectionListener {

        @Override
        public void onConnected() {
            logD("onConnected()");
            activateMediaService();
            // Update the views based on the media service's data
            updateViews();
        }

        @Override
        public void onDisconnected() {
            logD("onDisconnected()");
        }
    }

    private void showEmptyPlaceholder(){
        // Used when there is no controller or the metadata maps to no Playable.
        mTvTitle.setText(String.format("Welcome to %s!", getString(R.string.app_name)));
        mTvSubtitle.setText("");
        mIvIcon.setImageResource(R.drawable.mytuner_vec_placeholder_stations);
    }

    /** Update the views with Playable data, or set the placeholder icon if no image url
     * is provided.
     */
    private void showPlayableData(CharSequence title, CharSequence subtitle, String imageUrl){
        if (imageUrl != null && !imageUrl.isEmpty()){
            Picasso.get().load(imageUrl).into(mIvIcon);
            // The blur is given the background view's pixel size at this moment.
            Picasso.get().load(imageUrl)
                    .transform(new BlurTransformation(mIvBlurredBg.getWidth(),mIvBlurredBg.getHeight(),10))
                    .into(mIvBlurredBg);
        } else {
            // Only the icon gets the placeholder; the blurred background keeps whatever image it
            // last had.
            mIvIcon.setImageResource(R.drawable.mytuner_vec_placeholder_stations);
        }

        if (mTvTitle != null)
            mTvTitle.setText(title);

        if (mTvSubtitle != null)
            mTvSubtitle.setText(subtitle);
    }

    /**
     * Resolves the image with a fallback chain. If the metadata's album cover is null or empty,
     * the Playable's image URL is used. If both are empty, null is passed, which shows the
     * placeholder icon. For example, a blank cover with a playable URL "u" loads "u" into both
     * image views.
     */
    private void updateViews(){
        MediaControllerCompat controller = mediaBrowserConnection.getMediaController();

        if (controller == null){
            showEmptyPlaceholder();
            return;
        }

        // A null controller and a null Playable both end in the placeholder, so the lines below
        // can assume both exist.
        Playable playable = MapServiceToActivity.toPlayable(controller.getMetadata(), MyApplication.getInstance().getDaoSession());
        if (playable == null) {
            showEmptyPlaceholder();
            return;
        }

        MusicMetadata metadata = MapServiceToActivity.toMusicMetadata(controller.getMetadata());
        String metadataAlbumCover = metadata.getAlbumCoverUrl();
        String playableUrl = playable.getImageURL(true);

        if (metadataAlbumCover == null || metadataAlbumCover.isEmpty()) {
            if (playableUrl == null || playableUrl.isEmpty()) {
                metadataAlbumCover = null;
            }
            else {
                metadataAlbumCover = playableUrl;
            }
        }

        CharSequence title = playable.getTitle(this);
        CharSequence subtitle = metadata.getDisplayString();
        // The metadata's display string wins; the Playable's own subtitle is only a fallback when
        // it is null or empty.
        if (subtitle == null || subtitle.length() == 0)
            subtitle = playable.getSubTitle(this);

        // Update related views with the found data. Note that showPlayableData accepts null urls and
        // falls back to the placeholder icon.
        showPlayableData(title, subtitle, metadataAlbumCover);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until the service is connected, because every branch below uses the
        // controller.
        if (mediaBrowserConnection.getMediaController() == null) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.btn_dismiss_alarm) {
            mediaBrowserConnection.getMediaController().getTransportControls().stop();
            finish();
        }
        else if (viewId == R.id.btn_keep_playing) {
            finish();
        }
        else { //R.id.btn_snooze_alarm
            mediaBrowserConnection.getMediaController().getTransportControls().stop();
            AlarmScheduler.snoozeAlarm(this);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        getLifecycle().addObserver(new MobfoxLifecycleObserver(this));

        // These flags let the alarm wake the device, show over the keyguard, and keep the screen
        // on while it is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        mTvTitle = findViewById(R.id.tv_title);
        mTvSubtitle = findViewById(R.id.tv_subtitle);
        mIvIcon = findViewById(R.id.iv_icon);
        mIvBlurredBg = findViewById(R.id.iv_sp_blurred_bg);

        findViewById(R.id.btn_dismiss_alarm).setOnClickListener(this);
        findViewById(R.id.btn_snooze_alarm).setOnClickListener(this);
        findViewById(R.id.btn_keep_playing).setOnClickListener(this);

        // The connection and its listeners are set up once here, before onStart first calls
        // connect(), so the first callbacks are not missed.
        mediaBrowserConnection = new MyMediaBrowserConnection(this, MediaService2.class);
        mediaBrowserConnection.setConnectionListener(new ConnectionListener());
        mediaBrowserConnection.addMediaControllerListener(new DataListener());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs before connect(), so if no controller exists yet the placeholder is shown until
        // onConnected redraws.
        updateViews();
        mediaBrowserConnection.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with connect() in onStart; returning to the activity reconnects and fires
        // onConnected again.
        mediaBrowserConnection.disconnect();
    }

    private void logD(String msg) { Log.d(TAG, msg); }
}
