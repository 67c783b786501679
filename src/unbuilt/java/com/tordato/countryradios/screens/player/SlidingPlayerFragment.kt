/*
 * Shows the expanded player panel for the current media session. It connects to MediaService2
 * through MyMediaBrowserConnection, and each metadata or playback-state callback flows into
 * updateUI, refreshTotalDuration and the cover/native-ad flip cycle. The connection is built in
 * onViewCreated, connected in onStart and disconnected in onStop, so mediaController is non-null
 * only between onConnected and onDisconnected, and the UI methods return early without it. A
 * main-looper ProgressHandler ticks every 100 ms while playing: it extrapolates elapsed time from
 * lastPlaybackState and shares playableElapsed, isSeeking and touchingProgressSeekbar with the
 * progress SeekBar listener. A ContentObserver keeps the volume SeekBar in step with the system
 * music volume.
 */
package com.tordato.countryradios.screens.player

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.provider.Settings
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.SeekBar

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.garlano.android.fragment.viewBinding
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.cast.GoogleCastMediaButton
import com.garlano.coreprovider.consent.AdsConsentModule
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.PlayableContentRepository
import com.garlano.ituner.utils.Utils
import com.garlano.ituner.utils.picasso.transformations.BlurTransformation
import com.garlano.itunerlib.databinding.FragmentSlidingPlayerSimplifiedBinding
import com.tordato.countryradios.screens.preferences.SettingsDialogActivity
import com.tordato.radios.gb.R
import com.squareup.picasso.Picasso

import java.lang.ref.WeakReference

class SlidingPlayerFragment : Fragment() {

    private var binding: FragmentSlidingPlayerSimplifiedBinding by viewBinding()

    /**
     * Set in onAttach only when the hosting context implements SlidingPanelActionListener, and
     * cleared in onDetach. While it is null the close button does nothing.
     */
    private var listener: SlidingPanelActionListener? = null

    /**
     * Taken from the binding in onCreateView, then destroyed and cleared in onDestroyView, so it
     * lives only as long as the view.
     */
    private var nativeAd: AdvancedNativeAd? = null

    private val mainContentRepository: PlayableContentRepository by lazy {
        PlayableContentRepository()
    }
    private val adsConsentModule: AdsConsentModule by lazy {
        MyApplication.instance.adsConsentModule
    }
    private val billingModule: BillingModule by lazy {
        MyApplication.instance.billingModule
    }
    /**
     * Initialised in onCreate, before any listener or observer here that reads it can run.
     */
    private lateinit var audioManager: AudioManager
    private lateinit var contentResolver: ContentResolver
    /**
     * URL last sent to the blurred background. updateUI reloads and blurs only when the new URL
     * differs, so repeated updates for the same image don't redo the blur. Empty means nothing has
     * been loaded yet.
     */
    private var backgroundImageUrl: String = ""

    /**
     * Drives the cover/ad flip cycle. Clearing all its callbacks cancels the cycle, which onStop
     * and showCoverAndReloadNativeAd rely on.
     */
    private val adsAnimationHandler = Handler(Looper.getMainLooper())

    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased() {
            // Posting to the main looper makes the view animations run on the main thread,
            // whatever thread the purchase callback arrives on.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                showCoverAndReloadNativeAd()
            }
        }
    }

    private val volumeChanged = object : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
            // Progress maps one-to-one to the music stream's volume index, because onViewCreated
            // set max to the stream maximum. Flags of 0 request no system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {

        }
    }

    private val progressChanged = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Only user drags move playableElapsed. Progress set by ProgressHandler also arrives
            // here, but with fromUser false, so it is ignored.
            if (fromUser) {
                playableElapsed = progress.toLong()
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            // While this is true, ProgressHandler stops overwriting playableElapsed, so the thumb
            // doesn't jump under the finger.
            touchingProgressSeekbar = true
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            mediaController?.apply {
                // isSeeking stays true until the next onPlaybackStateChanged clears it, so ticks
                // in between don't pull the bar back to the old position. The seek target is in
                // milliseconds, because max was set to playableDuration.
                isSeeking = true
                transportControls.seekTo(seekBar.progress.toLong())
            }
            touchingProgressSeekbar = false
        }
    }

    /**
     * Newest state from the session, seeded in onConnected and replaced on each state change.
     * ProgressHandler extrapolates the position from it.
     */
    private var lastPlaybackState: PlaybackStateCompat? = null

    private var isSeeking = false
    private var touchingProgressSeekbar = false

    /**
     * Bound to the main looper, so ticks run on the UI thread and may touch the binding.
     */
    private val progressHandler = ProgressHandler(Looper.getMainLooper(), this)

    /**
     * Both values are in milliseconds and stay at -1 until refreshTotalDuration first resets them
     * to 0. A duration above 0 means the current item is seekable and paused or playing.
     */
    private var playableElapsed = -1L
    private var playableDuration = -1L

    private var mediaBrowserConnection: MyMediaBrowserConnection? = null

    private var mediaController: MediaControllerCompat? = null

    /**
     * Callbacks are delivered on the main looper, so the binding can be written directly.
     */
    private val systemVolumeObserver = object: ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            // The one-argument form forwards here, so both callback forms end in the same volume
            // re-read.
            this.onChange(selfChange, null)
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            binding.playerDetail.sbVolume.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        }
    }

    /**
     * Loaded in onViewCreated and reused as every Picasso placeholder and error image.
     */
    private lateinit var placeholderDrawable: Drawable

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? SlidingPanelActionListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        audioManager = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        contentResolver = requireContext().contentResolver
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSlidingPlayerSimplifiedBinding.inflate(inflater, container, false)

        nativeAd = binding.playerDetail.playerNativeAd

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // ProgressHandler writes to the binding, so pending ticks are dropped before the view goes
        // away.
        progressHandler.removeCallbacksAndMessages(null)

        nativeAd?.onDestroy()
        nativeAd = null

        // A new connection is built by the next onViewCreated.
        mediaBrowserConnection = null
    }

    // region lifecycle
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        // Both return early while the controller isn't connected yet, and onConnected repeats them
        // once it is.
        updateUI()
        refreshTotalDuration()
    }

    override fun onStart() {
        super.onStart()

        // The connection is created in onViewCreated, which precedes onStart, so it is non-null
        // here. Connecting leads to BrowserConnectionListener.onConnected, which sets
        // mediaController.
        mediaBrowserConnection!!.connect()

        billingModule.addPurchaseListener(purchaseListener)

        // Watches the URI and its descendants only while the fragment is started. The matching
        // unregister is in onStop.
        contentResolver.registerContentObserver(SYSTEM_MUSIC_VOLUME_URI, true, systemVolumeObserver)

        // When all three flip views are showing, the cycle restarts from the cover with a fresh
        // ad.
        if (binding.playerDetail.let { playerDetail ->
                playerDetail.ivSpArtwork.isShown
                    && playerDetail.ivSpStation.isShown
                    && playerDetail.playerNativeAd.isShown
            }
        ) {
            showCoverAndReloadNativeAd()
        }
    }

    override fun onStop() {
        super.onStop()

        contentResolver.unregisterContentObserver(systemVolumeObserver)

        billingModule.removePurchaseListener(purchaseListener)
        // After the session callbacks stop, the flip handler is cleared and the cover face is
        // forced, so the panel shows the artwork when it comes back.
        mediaBrowserConnection!!.disconnect()
        adsAnimationHandler.removeCallbacksAndMessages(null)
        setNativeAdVisibilityState(false)
    }
    // endregion

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Connect to the media service and start listening for events from it.
        mediaBrowserConnection = MyMediaBrowserConnection(context, MediaService2::class.java).apply {
            // The connection listener captures the controller. The data listener forwards metadata
            // and playback-state changes to the UI refresh methods.
            setConnectionListener(BrowserConnectionListener())
            addMediaControllerListener(BrowserDataListener())
        }

        binding.playerDetail.apply {
            ivSpArtwork.setOnClickListener {
                // Does something only when the current metadata maps to a playable that carries
                // song metadata.
                MediaMetadataUtils.fromMetadataToPlayable(mediaController?.metadata)
                    ?.metadata
                    ?.let {
                        Utils.buySong(requireContext(), it.rawMetadata, it.song, it.artist)
                    }
            }

            ibSpDetailPlay.setOnClickListener {
                mainActivity?.togglePlay()
            }
            ibSpStationShare.setOnClickListener {
                mainActivity?.shareCurrent()
            }
            ibSpStationFavs.setOnClickListener {
                mainActivity?.toggleFavorite()
            }

            ibSpAlarm.setOnClickListener {
                Intent(context, SettingsDialogActivity::class.java).apply {
                    // Passes the alarm-only preferences resource to the settings dialog under this
                    // extra key.
                    putExtra("SettingsDialogActivity.EXTRA_PREFERENCES_RES", R.xml.preferences_alarm_only)
                }.also { startActivity(it) }
            }

            GoogleCastMediaButton.setup(requireContext().applicationContext, ibSpChromecast)

            // Max is set before progress, so the current volume is clamped against the stream's
            // real range and not against the SeekBar default.
            sbVolume.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            sbVolume.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            sbVolume.setOnSeekBarChangeListener(volumeChanged)
        }
        binding.ibSpIconClose.setOnClickListener { listener?.closePanel() }

        placeholderDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.mytuner_vec_placeholder_stations)!!

    }

    /**
     * Keeps at most one pending tick, because the earlier message is removed before the new one is
     * sent. Nothing is queued when the session is not playing, which is how the tick loop stops on
     * pause or disconnect.
     */
    private fun queueNextRefresh() {
        val mediaController = mediaController
        if (mediaController != null
            && PlaybackStateUtils.isPlaying(mediaController.playbackState)) {
            val msg = progressHandler.obtainMessage(1)
            progressHandler.removeMessages(1)
            progressHandler.sendMessageDelayed(msg, PROGRESS_UPDATE_INTERNAL)
        }
    }

    private fun refreshTotalDuration() {
        // Nothing can be drawn once the fragment is detached.
        val aContext = context ?: return

        // Resetting first means a missing or non-seekable item leaves both labels at the zero time
        // string and an empty bar.
        playableElapsed = 0
        playableDuration = 0

        val zeroTimestamp = Utils.makeTimeString(aContext, playableDuration / 1000)

        binding.playerDetail.apply {
            tvElapsed.text = zeroTimestamp
            tvDuration.text = zeroTimestamp
        }
        // remove all pending time callbacks (and seekbar progress updates)
        progressHandler.removeCallbacksAndMessages(null)

        binding.playerDetail.sbPlayableProgress.apply {
            // The listener is detached while the values change, so these writes can't reach
            // progressChanged.
            setOnSeekBarChangeListener(null)
            max = 0
            progress = 0
            secondaryProgress = 0
        }

        val mediaController = mediaController
        if (mediaController == null) {
            return
        }

        val playable = MediaMetadataUtils.fromMetadataToPlayable(mediaController.metadata)
        if (playable == null || !playable.isSeekable) {
            return
        }

        // Only paused or playing states supply a position and duration; other states keep both at
        // 0 and stop here. Example: a 3-minute item paused at 45 s gives elapsed 45000 and
        // duration 180000, and the labels are built from 45 and 180 seconds.
        val playbackState = mediaController.playbackState.state
        if (playbackState == PlaybackStateCompat.STATE_PAUSED
            || playbackState == PlaybackStateCompat.STATE_PLAYING) {
            playableElapsed = mediaController.playbackState.position
            playableDuration = playable.durationMs
        }
        if (playableDuration > 0) {
            val time1 = Utils.makeTimeString(aContext, playableElapsed / 1000)
            val time2 = Utils.makeTimeString(aContext, playableDuration / 1000)

            binding.playerDetail.apply {
                tvElapsed.text = time1
                tvDuration.text = time2
            }

            binding.playerDetail.sbPlayableProgress.apply {
                setOnSeekBarChangeListener(null)
                // Converting to Int holds for durations up to about 24 days in milliseconds.
                max = playableDuration.toInt()
                progress = playableElapsed.toInt()
                setOnSeekBarChangeListener(progressChanged)
            }

            // Starts the tick loop, which queues only while the session is playing.
            queueNextRefresh()
        }
    }

    private fun scheduleChangeNativeAdsVisibility(nextVisibility: Boolean, delayMillis: Long) {
        // Only free users get the cycle.
        if (!AppSettingsManager.getInstance().isFree) return

        // Clearing first keeps a single cycle alive even when this is called repeatedly.
        adsAnimationHandler.removeCallbacksAndMessages(null)
        adsAnimationHandler.postDelayed({
            this.setNativeAdVisibilityState(nextVisibility)
            // Each run flips the face and schedules the opposite one after the same delay. With
            // 8000 ms the ad shows at 8 s, the cover at 16 s and the ad again at 24 s, until the
            // callbacks are cleared.
            this.scheduleChangeNativeAdsVisibility(!nextVisibility, delayMillis)
        }, delayMillis)
    }

    private fun setNativeAdVisibilityState(nextVisibility: Boolean) {
        binding.playerDetail.apply {
            // The ad and the two cover views rotate in opposite phases over 500 ms. Showing the ad
            // brings it to 0° and full alpha while the artwork and station turn to 180° and go
            // transparent; hiding the ad reverses this.
            playerNativeAd.animate()
                .rotationY(if (nextVisibility) 0f else -180f)
                .alpha(if (nextVisibility) 1f else 0f)
                .setDuration(500)
                .start()

            ivSpArtwork.animate()
                .rotationY(if (nextVisibility) 180f else 0f)
                .alpha(if (nextVisibility) 0f else 1f)
                .setDuration(500)
                .start()
            ivSpStation.animate()
                .rotationY(if (!nextVisibility) 0f else 180f)
                .alpha(if (!nextVisibility) 1f else 0f)
                .setDuration(500)
                .start()

            // Reload native ads
            if (nextVisibility) {
                // A fresh ad is requested each time the ad face turns to the front, honouring the
                // personalized-ads consent flag.
                playerNativeAd.startLoading(adsConsentModule.arePersonalizedAdsDisabled())
            }
        }
    }

    private fun showCoverAndReloadNativeAd() {
        // Cancels any running cycle and snaps back to the cover before deciding whether to start a
        // new cycle.
        adsAnimationHandler.removeCallbacksAndMessages(null)
        setNativeAdVisibilityState(false)

        // The check comes after the reset, so paid users still end on the cover.
        if (!AppSettingsManager.getInstance().isFree) return

        // alternate between cover and native ad every 8 seconds
        scheduleChangeNativeAdsVisibility(true, 8 * 1000)
    }

    private fun updateUI() {
        if (context == null) {
            return // the controller and UI can receive events even when we're already disposed
        }

        val mediaController = mediaController
        if (mediaController == null) {
            return
        }

        val playbackState: PlaybackStateCompat = mediaController.playbackState
        val metadata: MediaMetadataCompat? = mediaController.metadata
        val isPlaying = PlaybackStateUtils.isPlaying(playbackState)
        val playable = MediaMetadataUtils.fromMetadataToPlayable(metadata)
        // Song data is used only while playing; a paused or stopped item shows station information
        // alone.
        val metadataForCurrent = if (isPlaying && playable != null) playable.metadata else null
        val isFavorite = playable != null && mainContentRepository.isFavorite(playable.mediaId)

        val currentStationDrawable: String? = playable?.run { this.artworkUrl }
        // True when the playable has a non-empty artwork URL.
        val placeHolderIsDefined = !currentStationDrawable.isNullOrEmpty()

        val artist = metadataForCurrent?.artist ?: ""
        val song = metadataForCurrent?.song ?: ""
        val coverUrl = metadataForCurrent?.albumCoverUrl ?: ""
        val artistIsDefined = artist.isNotEmpty()
        val songIsDefined = song.isNotEmpty()
        val coverUrlIsDefined = coverUrl.isNotEmpty()

        // update favorite UI
        updateFavoriteButton(isFavorite)

        binding.playerDetail.ivSpStation.apply {
            // First always set the placeholder to ensure we can cancel all
            // Picasso loading operations for station/cover/logo
            setImageDrawable(placeholderDrawable)

            if (placeHolderIsDefined) {
                Picasso.get()
                    .load(currentStationDrawable)
                    .placeholder(placeholderDrawable)
                    .into(binding.playerDetail.ivSpStation)
            }
        }

        // update metadata UI
        val radioTitle = playable?.title ?: getString(R.string.TRANS_WELCOME_COUNTRY_RADIOS, getString(R.string.app_name))
        val radioSubtitle = playable?.subtitle ?: ""

        binding.playerDetail.tvSpDetailTitle.text = radioTitle
        binding.playerDetail.tvSpDetailSubtitle.text = radioSubtitle

        // Cover art is loaded only when song, artist and cover URL are all present. Otherwise
        // ivSpArtwork keeps whatever image it already had.
        if (songIsDefined && artistIsDefined && coverUrlIsDefined) {
            Picasso.get().load(coverUrl)
                .placeholder(placeholderDrawable)
                .error(placeholderDrawable)
                .into(binding.playerDetail.ivSpArtwork)
        }

        binding.playerDetail.tvSpDetailSongTitle.text = when {
            // Example: song "Intro" and artist "Band" give "Intro — Band". An artist with no song
            // gives empty text.
            songIsDefined && artistIsDefined -> "$song — $artist"
            songIsDefined -> song
            else -> ""
        }

        // Switch to a radio-specific view in case there is some ICY data
        if (playable?.mediaId is MediaServiceMediaId.RadioId && artistIsDefined && songIsDefined) {
            binding.playerDetail.apply {
                songInfoWrapper.visibility = View.VISIBLE
                spaceTop.visibility = View.GONE
                spaceBottom.visibility = View.GONE

                spRlProgressContainer.visibility = View.GONE

                // The guard skips the shrink once the logo is at 0.4 or smaller. The pivot at the
                // bottom centre keeps the logo anchored to its bottom edge while it scales.
                if (ivSpStation.scaleY > 0.4f) {
                    ivSpStation.postDelayed({
                        ivSpStation.apply {
                            pivotX = width * 0.5f
                            pivotY = height.toFloat()
                        }.animate()
                            .scaleX(0.4f)
                            .scaleY(0.4f)
                            .setDuration(500)
                            .start()
                    }, 100)
                }
            }
        } else {
            // Other items show the progress row only when seekable and use the spacers otherwise.
            // They also grow the logo back to full size if it was shrunk.
            val isSeekable = playable?.isSeekable ?: false

            binding.playerDetail.apply {
                songInfoWrapper.visibility = View.GONE
                spaceTop.visibility = if (isSeekable) View.GONE else View.VISIBLE
                spaceBottom.visibility = if (isSeekable) View.GONE else View.VISIBLE

                spRlProgressContainer.visibility = if (isSeekable) View.VISIBLE else View.GONE

                if (ivSpStation.scaleY < 1.0f) {
                    ivSpStation.postDelayed({
                        ivSpStation.apply {
                            pivotX = width * 0.5f
                            pivotY = height.toFloat()
                        }.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(500)
                            .start()
                    }, 100)
                }
            }
        }

        // The background uses the cover when song, artist and cover all exist, otherwise the
        // station artwork, otherwise nothing. An empty or null result leaves the current
        // background in place.
        val backgroundImageUrl = when {
            songIsDefined && artistIsDefined && coverUrlIsDefined -> coverUrl
            !placeHolderIsDefined -> ""
            else -> currentStationDrawable
        }

        if (!backgroundImageUrl.isNullOrEmpty() && backgroundImageUrl != this.backgroundImageUrl) {
            this.backgroundImageUrl = backgroundImageUrl

            val ivSpBlurredBg = binding.ivSpBlurredBg
            Picasso.get()
                .load(this.backgroundImageUrl)
                .transform(
                    BlurTransformation(
                        ivSpBlurredBg.width,
                        ivSpBlurredBg.height,
                        BLUR_RADIUS
                    )
                ).into(ivSpBlurredBg)
        }

        // Runs on every update, so each update that is still loading restarts the rotation from
        // its beginning.
        if (PlaybackStateUtils.isLoading(playbackState)) {
            // Loading -> spin the play button
            val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.infinite_rotation)
            binding.playerDetail.ibSpDetailPlayWrapper.startAnimation(animation)
        } else {
            // Not loading -> stop spinning
            binding.playerDetail.ibSpDetailPlayWrapper.clearAnimation()
        }

        // The pause icon is shown while loading as well as while playing.
        val playImgRes =
            if (PlaybackStateUtils.isLoadingOrPlaying(playbackState)) R.drawable.mytuner_vec_pause
            else R.drawable.mytuner_vec_play
        binding.playerDetail.ibSpDetailPlay.setImageResource(playImgRes)
    }

    private fun updateFavoriteButton(favorite: Boolean) {
        val favoriteDrawableRes = if (favorite) {
            R.drawable.mytuner_vec_star_filled // the radio is in fav list.
        } else {
            R.drawable.mytuner_vec_star // the radio is not in fav list.
        }
        binding.playerDetail.ibSpStationFavs.setImageResource(favoriteDrawableRes)
    }

    /**
     * Holds the fragment only weakly, so a queued message doesn't keep a discarded fragment
     * reachable.
     */
    private class ProgressHandler(
        looper: Looper,
        fragment: SlidingPlayerFragment
        ) : Handler(looper) {

        private val owner = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            if (msg.what != 1) {
                return
            }

            val c = owner.get() ?: return // owner lost by GC - abandon ship

            val state: PlaybackStateCompat? = c.lastPlaybackState
            if (state != null) {
                val timeDiff = (SystemClock.elapsedRealtime() - state.lastPositionUpdateTime)

                // The position is extrapolated from the last reported state. Example: position
                // 30000, reported 2000 ms ago at speed 1.0, gives 32000 ms.
                val _elapsedTime = state.position + (timeDiff * state.playbackSpeed).toLong()
                val _bufferedPosition = state.bufferedPosition

                if (!c.touchingProgressSeekbar && !c.isSeeking) {
                    c.playableElapsed = _elapsedTime
                }

                val _playableDuration = c.playableDuration
                // An elapsed value below 1 ms, or at or past the end, only clears the buffer bar;
                // the label and the progress keep their last values.
                if (1 > c.playableElapsed || c.playableElapsed >= _playableDuration) {
                    c.binding.playerDetail.sbPlayableProgress.secondaryProgress = 0
                } else {
                    val elapsedTimeStr = Utils.makeTimeString(c.activity, c.playableElapsed / 1000)

                    c.binding.playerDetail.apply {
                        tvElapsed.text = elapsedTimeStr
                        sbPlayableProgress.progress = c.playableElapsed.toInt()
                        sbPlayableProgress.secondaryProgress = _bufferedPosition.toInt()
                    }
                }
            }

            // Rescheduling runs even without a state, because queueNextRefresh itself ends the
            // loop when the session is not playing.
            c.queueNextRefresh()
        }
    }

    // region listeners

    inner class BrowserConnectionListener: MyMediaBrowserConnection.ConnectionListener {
        override fun onConnected() {
            // Set in onViewCreated, before connect is called in onStart.
            val mediaBrowserConnection = mediaBrowserConnection!!

            mediaController = mediaBrowserConnection.getMediaController()

            // Seeded here so ProgressHandler has a state before the first change callback arrives.
            lastPlaybackState = mediaController!!.playbackState

            updateUI()
            refreshTotalDuration()
            showCoverAndReloadNativeAd()
        }

        override fun onDisconnected() {
            // With no controller, the UI methods return early and queueNextRefresh stops queueing,
            // which ends the tick loop.
            mediaController = null
        }
    }

    inner class BrowserDataListener: MyMediaBrowserConnection.DataListener {

        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            updateUI()
            // A metadata change can switch the item and its duration, so the seek bar is rebuilt
            // as well.
            refreshTotalDuration()
            showCoverAndReloadNativeAd()
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            lastPlaybackState = state

            // Any new state ends the seeking hold, letting ticks drive the bar again.
            isSeeking = false
            updateUI()
            // Every state change restarts the flip cycle from the cover.
            showCoverAndReloadNativeAd()
        }
    }

    // endregion

    interface SlidingPanelActionListener {
        fun closePanel()
    }

    companion object {
        /**
         * Observed, with descendants, between onStart and onStop. Each change re-reads the music
         * stream volume into the SeekBar.
         */
        private val SYSTEM_MUSIC_VOLUME_URI: Uri = Settings.System.getUriFor("volume_music_speaker")

        /**
         * Tick period in milliseconds, used by queueNextRefresh.
         */
        private const val PROGRESS_UPDATE_INTERNAL = 100L

        /**
         * Passed to BlurTransformation together with the background view's current width and
         * height.
         */
        private const val BLUR_RADIUS = 10
    }

}
