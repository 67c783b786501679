/*
 * Shows a full-screen alarm over the lock screen. While the activity is started it stays connected
 * to MediaService2 and displays the current item's title, subtitle and artwork.
 * AlarmConnectionCallbacks holds the activity weakly: it stops AlarmService once connected and
 * redraws on each playback or metadata change. The buttons either stop playback and remove the
 * task, stop playback, schedule a snooze and remove the task, or close this screen and open the
 * app with playback left running. updateDisplay falls back to default text and artwork when there
 * is no controller or no playable.
 */
package com.garlano.ituner.application.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.garlano.ituner.media.service2.AlarmService
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.utils.AlarmScheduler
import com.garlano.itunerlib.R
import com.garlano.itunerlib.databinding.ActivityAlarmBinding
import com.tordato.picasso.transformations.CropTransformation
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference
import timber.log.Timber

class AlarmActivity : AppCompatActivity() {

    private lateinit var mediaBrowserConnection: MediaBrowserConnection
    private lateinit var binding: ActivityAlarmBinding

    /**
     * Holds the activity through a WeakReference so the connection keeping these callbacks cannot
     * keep a destroyed activity alive; every callback does nothing once it is cleared.
     */
    class AlarmConnectionCallbacks(
        private val owner: WeakReference<AlarmActivity>
    ):MediaBrowserConnection.ConnectedListener, MediaBrowserConnection.ConnectionCallbacks {

        override fun onConnected(controller: MediaControllerCompat) {
            owner.get()?.let { activity ->
                Timber.d("Alarm: Connected to media service")
                // AlarmService is stopped only after the media connection is up; the screen is
                // then redrawn from the new controller.
                activity.stopService(Intent(activity, AlarmService::class.java))
                activity.updateDisplay()

            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.updateDisplay()
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.updateDisplay()

        }

        /**
         * Only logs; the display keeps whatever it last showed.
         */
        override fun onDisconnected() {
            owner.get()?.let {
                Timber.d("Alarm: onCreate->MediaBrowserConnection disconnected")
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        try { window.decorView } catch (_: Throwable) {}
        super.onCreate(savedInstanceState)

        binding = ActivityAlarmBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        // Show over the lock screen and wake the display
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        setupClickListeners()

        // The connection is opened in onStart() and closed in onStop()
        val connection = MediaBrowserConnection(this, MediaService2::class.java)
        // One object serves as both the connected listener and the state/metadata listener.
        val callbacks = AlarmConnectionCallbacks(WeakReference(this))
        connection.setConnectedListener(callbacks)
        connection.addListener(callbacks)
        mediaBrowserConnection = connection
    }

    override fun onStart() {
        super.onStart()
        // Draws the screen before connecting; with no current controller this shows the default
        // state, and onConnected redraws it afterwards.
        updateDisplay()
        mediaBrowserConnection.connect()
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
    }

    private fun setupClickListeners() {
        // The dismiss button runs onStopClicked and the snooze button runs onDismissClicked, which
        // is the handler that schedules a snooze.
        binding.btnDismissAlarm.setOnClickListener(View.OnClickListener { view: View ->
            onStopClicked(
                view
            )
        })
        binding.btnSnoozeAlarm.setOnClickListener(View.OnClickListener { view: View ->
            onDismissClicked(
                view
            )
        })
        binding.btnKeepPlaying.setOnClickListener(View.OnClickListener { view: View ->
            onOpenAppClicked(
                view
            )
        })
    }

    private fun onStopClicked(v: View) {
        val controller = mediaBrowserConnection.currentMediaController()
        // Without a connected controller nothing is stopped, but the task is still finished.
        controller?.transportControls?.stop()
        finishTask()
    }

    private fun onDismissClicked(v: View) {
        val controller = mediaBrowserConnection.currentMediaController()
        controller?.transportControls?.stop()
        // The snooze is scheduled only after playback is told to stop.
        AlarmScheduler.scheduleSnooze(this)
        finishTask()
    }

    private fun onOpenAppClicked(v: View) {
        // Playback is left running; if the launch intent cannot be started, the failure is only
        // logged and this screen is already closed.
        finish()
        try {
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                applicationContext.startActivity(launchIntent)
            }
        } catch (e: Throwable) {
            Timber.w("Alarm: Failed to open app: ${e.message}")
        }
    }

    private fun finishTask() {
        // Unlike the finish call in onOpenAppClicked, this also removes the task from the recents
        // list.
        finishAndRemoveTask()
    }

    /**
     * Refresh the display from current MediaController state.
     */
    private fun updateDisplay() {
        val controller = mediaBrowserConnection.currentMediaController()
        if (controller == null) {
            showDefaultState()
            return
        }

        val metadata = controller.metadata
        val info = MediaMetadataUtils.fromMetadataToPlayable(metadata)
        if (info == null) {
            showDefaultState()
            return
        }

        val playableMetadata = info.metadata
        val albumArt = playableMetadata?.albumCoverUrl ?: ""
        val imageUrl = info.artworkUrl
        // The album cover is preferred, then the playable's artwork; with an empty cover and a
        // non-empty artwork URL the artwork is used, and with both empty null selects the default
        // drawable.
        val artwork = if (albumArt.length > 0) albumArt else if (imageUrl.length > 0) imageUrl else null
        val title = info.title
        val subtitle: CharSequence = playableMetadata?.displayString ?: ""
        // Falls back to the playable's own subtitle when the metadata's display string is missing
        // or empty.
        bindMetadata(
            title,
            if (subtitle.length <= 0) info.subtitle else subtitle,
            artwork
        )
    }

    /**
     * The title is written to tvSubtitle and the subtitle to tvTitle, the same placement
     * showDefaultState uses.
     */
    private fun bindMetadata(title: CharSequence?, subtitle: CharSequence?, imageUrl: String?) {
        if (imageUrl != null && imageUrl.length > 0) {
            Picasso.get().load(imageUrl).into(binding.ivSpBlurredBg)
            // The icon is cropped to ivIcon's current width and height in pixels.
            Picasso.get().load(imageUrl).transform(CropTransformation(binding.ivIcon.width, binding.ivIcon.height, 10))
                .into(binding.ivIcon)
        } else {
            // Only the background gets the default artwork; ivIcon keeps whatever image it had.
            binding.ivSpBlurredBg.setImageResource(R.drawable.default_artwork)
        }

        binding.tvSubtitle.text = title ?: ""
        binding.tvTitle.text = subtitle ?: ""
    }

    private fun showDefaultState() {
        // The app name is formatted into the default title string.
        binding.tvSubtitle.text = getString(R.string.alarm_default_title, getString(R.string.app_name))
        binding.tvTitle.text = ""
        binding.ivSpBlurredBg.setImageResource(R.drawable.default_artwork)
    }

}
