/*
 * Full-screen now-playing screen that connects to a media browser service and mirrors its playback
 * state and metadata into the views. It sends play/pause, seek and favorite commands back through
 * the media controller. The connection opens in onStart and closes in onStop. Once connected,
 * BrowserConnectionListener stores the controller, and BrowserDataListener re-runs updateUI,
 * refreshTotalDuration and the ad flip on every state or metadata change. While playing, a
 * ProgressHandler message loop ticks every 100 ms and moves the seek bar to a position
 * extrapolated from the last playback state. When AppState.isLocked, a second handler alternates
 * the cover artwork and an ad container every 8 s, and a settings content observer keeps the
 * volume slider in step with the music stream.
 */
package com.tordato.countryradios.screens.player

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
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
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.coreprovider.cast.GoogleCastMediaButton
import com.garlano.coreprovider.cast.GoogleCastVolumeHelper
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.utils.Utils
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.natives.NativeAdView2
import com.garlano.ituner.application.AppState
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.MusicMetadata
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.media.service2.session.mapping.MediaServicePlayable
import com.garlano.ituner.repositories.PlayableContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.databinding.ActivitySlidingPlayerSimplifiedBinding
import com.tordato.countryradios.screens.preferences.SettingsDialogActivity
import com.garlano.ituner.utils.picasso.transformations.BlurTransformation
import com.tordato.radios.gb.R
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

class SlidingPlayerActivity : AppCompatActivity() {

    companion object {
        /**
         * URI of a system settings entry that onStart observes, so volume changes made outside
         * this screen move the volume slider.
         */
        private val SYSTEM_MUSIC_VOLUME_URI = Settings.System.getUriFor("volume_music_speaker")

        /**
         * Builds an explicit intent with no extras.
         */
        fun startIntent(context: Context): Intent {
            return Intent(context, SlidingPlayerActivity::class.java)
        }
    }

    private lateinit var binding: ActivitySlidingPlayerSimplifiedBinding
    private lateinit var audioManager: AudioManager
    /**
     * Created in onViewCreated, connected in onStart, disconnected in onStop and nulled in
     * onDestroy; the !! uses in onStart and onStop depend on onCreate having created it first.
     */
    private var mediaBrowserConnection: MyMediaBrowserConnection? = null

    /**
     * Set only in BrowserConnectionListener.onConnected and cleared on disconnect; while it is
     * null, every UI method returns early or does nothing.
     */
    private var mediaController: MediaControllerCompat? = null

    /**
     * Snapshot that refreshCurrentPosition extrapolates from; it is replaced on connect and on
     * every playback state callback.
     */
    private var lastPlaybackState: PlaybackStateCompat? = null
    private lateinit var placeholderDrawable: Drawable

    /**
     * Read from remote config in initAds: true means the ad container hosts MREC banners started
     * lazily, false means it holds a NativeAdView2.
     */
    private var useMrecBanner = false
    /**
     * Ensures startMrecBanners runs at most once until the lifecycle onStop observer stops the
     * banners and clears it.
     */
    private var loadedMrecBanner = false
    private var playerNativeAd: NativeAdView2? = null

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; it and isSeeking stop
     * refreshCurrentPosition from overwriting the position the user is dragging to.
     */
    private var touchingProgressSeekbar = false
    /**
     * Set when a seek is sent and cleared by the next playback state callback, so the thumb does
     * not jump back to the stale pre-seek position.
     */
    private var isSeeking = false
    /**
     * Last URL loaded into the blurred background; updateMetadataUI compares against it so the
     * same image is not reloaded and re-blurred on every update.
     */
    private var backgroundImageUrl: String = ""
    /**
     * Drives the 8-second ad flip; all its callbacks are cleared before each reschedule and in
     * hideSpinningAd.
     */
    private val adsAnimationHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Holds this activity only weakly; its messages are cleared in onDestroy and in
     * refreshTotalDuration.
     */
    private val progressHandler = ProgressHandler(Looper.getMainLooper(), this)
    /**
     * Both values are in milliseconds, matching the progress seek bar range; -1 lasts only until
     * the first refreshTotalDuration resets them to 0.
     */
    private var playableElapsed: Long = -1
    private var playableDuration: Long = -1
    private val mainContentRepository: PlayableContentRepository by lazy { PlayableContentRepository() }

    private val adsConsentModule: AdsConsent by lazy { MyApplication.instance.adsConsent }
    private val billingModule: BillingManager by lazy { MyApplication.instance.billingModule }

    /**
     * Posts updateUI to the main looper so view work runs on the UI thread whatever thread
     * delivers the callback; registered in onStart and removed in onStop.
     */
    private val purchaseListener = object : BillingManager.PurchaseListener {
        override fun onPurchaseUpdated(sku: SkuPrice?, successful: Boolean) {
            Handler(Looper.getMainLooper()).post { updateUI() }
        }
    }

    /**
     * The slider max is the stream's max volume, so progress is a volume index; each change is
     * written straight to STREAM_MUSIC with flags 0, so no system volume panel appears.
     */
    private val volumeChanged = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    /**
     * Only user drags change playableElapsed; the actual seek is sent once, on release, using the
     * bar's progress in ms.
     */
    private val progressChanged = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                playableElapsed = progress.toLong()
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            touchingProgressSeekbar = true
        }

        // isSeeking is set only when a controller exists; without one, releasing the thumb just
        // ends the touch.
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            mediaController?.let { controller ->
                isSeeking = true
                controller.transportControls?.seekTo(seekBar.progress.toLong())
            }
            touchingProgressSeekbar = false
        }
    }

    /**
     * The one-argument onChange forwards to the two-argument form, so either callback style
     * re-reads the current music volume into the slider.
     */
    private val systemVolumeObserver: ContentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            this.onChange(selfChange, null)
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            binding.playerDetail.sbVolume.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySlidingPlayerSimplifiedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Android TV is treated like a tablet: both rotate freely, and phones are locked to
        // portrait.
        val isTablet = MyApplication.instance.isTablet || MyApplication.instance.isAndroidTV
        requestedOrientation = if (!isTablet) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR

        initAds()

        // Assigned before onViewCreated because the volume slider setup there reads it.
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        onViewCreated()

        // Enter animation paired with the exit animation set in finish.
        overridePendingTransition(R.anim.activity_in, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending progress ticks so none run after the activity is destroyed.
        progressHandler.removeCallbacksAndMessages(null)
        mediaBrowserConnection = null
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.activity_out)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Volume keys go to the cast helper first; if it returns true the event is consumed and
        // the local stream is untouched.
        return GoogleCastVolumeHelper.processVolumeEvents(event) || super.dispatchKeyEvent(event)
    }

    private fun onViewCreated() {
        applyClockModeElements()
        // Creating the connection here guarantees it exists before onStart calls connect.
        initializeMediaBrowser()

        with(binding.playerDetail) {
            ivSpArtwork.setOnClickListener { artworkClicked() }
            ibSpDetailPlay.setOnClickListener { playPauseClicked() }
            ibSpStationShare.setOnClickListener { shareClicked() }
            ibSpStationFavs.setOnClickListener { toggleFavoriteClicked() }
            ibSpAlarm.setOnClickListener { alarmClicked() }
            GoogleCastMediaButton.setup(applicationContext, ibSpChromecast)

            sbVolume.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            sbVolume.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            sbVolume.setOnSeekBarChangeListener(volumeChanged)
        }

        binding.ibSpIconClose.setOnClickListener { finish() }
        // The !! fails immediately if the drawable cannot be loaded; it serves as both placeholder
        // and error image in updateMetadataUI.
        placeholderDrawable = AppCompatResources.getDrawable(this, R.drawable.mytuner_vec_placeholder_stations)!!
    }

    /**
     * invisibleClock is a hidden view whose text updates drive realClock: each change is copied
     * across with the AM/PM marker restyled. Clock mode also keeps the screen awake.
     */
    private fun applyClockModeElements() {
        val useClock = useClockMode()

        binding.invisibleClock.visibility = if (useClock) View.VISIBLE else View.GONE
        binding.realClock.visibility = if (useClock) View.VISIBLE else View.GONE

        if (useClock) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // The 0 size hides the single character before the marker, and 0.35 shrinks the marker
            // and the rest. For "10:45 PM", indexOfAny is 6, so character 5 is hidden and "PM" is
            // drawn at 35%.
            val amPmSizeStart = RelativeSizeSpan(0f)
            val amPmSizeEnd = RelativeSizeSpan(0.35f)
            val amPmStrings = listOf("AM", "PM")

            binding.invisibleClock.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    binding.realClock.text = s?.let {
                        val indexOfAny = it.indexOfAny(amPmStrings)
                        if (indexOfAny != -1) {
                            val formatted = SpannableString(it)
                            formatted.setSpan(amPmSizeStart, indexOfAny - 1, indexOfAny, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            formatted.setSpan(amPmSizeEnd, indexOfAny, formatted.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            formatted
                        }
                        else s
                    }
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // The !! relies on initializeMediaBrowser having run in onCreate.
        mediaBrowserConnection!!.connect()
        billingModule.addListener(purchaseListener)
        // Registered only while started, matching the unregister in onStop.
        contentResolver.registerContentObserver(SYSTEM_MUSIC_VOLUME_URI, true,
            systemVolumeObserver)

        binding.playerDetail.run {
            // Restarts the ad flip only when the artwork, station image and ad container are all
            // visible on screen.
            if (ivSpArtwork.isShown && ivSpStation.isShown && spinningAdContainer.isShown) {
                showCoverAndReloadSpinningAd()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        contentResolver.unregisterContentObserver(systemVolumeObserver)
        billingModule.removeListener(purchaseListener)
        mediaBrowserConnection!!.disconnect()
        // Cancels pending flips and returns to the cover view, so a stopped screen keeps no ad
        // cycle running.
        hideSpinningAd()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the controller state on resume; this does nothing until the service has
        // connected.
        updateUI()
        refreshTotalDuration()
    }

    /**
     * Clock mode needs both the remote flag and the user preference, which defaults to on.
     */
    private fun useClockMode(): Boolean {
        val uiRemoteConfig =
            CountryRadiosApplication.instance.uiRemoteConfig
        return uiRemoteConfig.enableClockMode
            && PreferencesHelpers.getBooleanSetting(this, R.string.pref_key_clock_mode, true)
    }

    private fun initAds() {
        val uiRemoteConfig =
            CountryRadiosApplication.instance.uiRemoteConfig

        useMrecBanner = uiRemoteConfig.enablePlayerDetailMrec

        // Native path: a NativeAdView2 fills the container width. MREC path: the container wraps
        // its content with a minimum of 300x250 dp, the MREC banner size.
        if (!useMrecBanner) {
            val nativeAd = NativeAdView2(this)
            nativeAd.layoutResource = R.layout.native_ad
            binding.playerDetail.spinningAdContainer.addView(nativeAd, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            playerNativeAd = nativeAd
        }
        else {
            binding.playerDetail.spinningAdContainer.run {
                (layoutParams as RelativeLayout.LayoutParams).apply {
                    width = RelativeLayout.LayoutParams.WRAP_CONTENT
                    leftMargin = 0
                    rightMargin = 0
                }.let { layoutParams = it }
                minimumWidth = Utils.dpToPx(this@SlidingPlayerActivity, 300)
                minimumHeight = Utils.dpToPx(this@SlidingPlayerActivity, 250)
            }
        }

        // Forwards the activity lifecycle to AdManager; on stop it also stops MREC banners if one
        // was started, and on destroy it releases the native ad first.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                com.garlano.ituner.ad.AdManager.onCreate(this@SlidingPlayerActivity)
            }

            override fun onStart(owner: LifecycleOwner) {
                com.garlano.ituner.ad.AdManager.onStart(this@SlidingPlayerActivity, null)
            }

            override fun onStop(owner: LifecycleOwner) {
                if (loadedMrecBanner) {
                    loadedMrecBanner = false
                    com.garlano.ituner.ad.AdManager.stopMrecBanners()
                }

                com.garlano.ituner.ad.AdManager.onStop()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                destroyNativeAd()
                com.garlano.ituner.ad.AdManager.onDestroy()
            }
        })
    }

    /**
     * Loads only when AppState.isLocked and nothing is loaded yet; the flag is reset on stop, so a
     * restarted screen loads banners again.
     */
    private fun lazyLoadMrecBanner() {
        if (AppState.isLocked && !loadedMrecBanner) {
            loadedMrecBanner = true
            com.garlano.ituner.ad.AdManager.startMrecBanners(this, binding.playerDetail.spinningAdContainer)
        }
    }

    private fun destroyNativeAd() {
        playerNativeAd?.destroy()
        playerNativeAd = null
    }

    /**
     * The connection listener captures the controller, and the data listener receives playback
     * state and metadata changes.
     */
    private fun initializeMediaBrowser() {
        mediaBrowserConnection = MyMediaBrowserConnection(this, MediaService2::class.java).apply {
            setConnectionListener(BrowserConnectionListener())
            addMediaControllerListener(BrowserDataListener())
        }
    }

    // --- UI Updates ---
    private fun updateUI() {
        // Does nothing before the service connects.
        val mediaController = mediaController ?: return

        val playbackState: PlaybackStateCompat = mediaController.playbackState
        val metadata: MediaMetadataCompat? = mediaController.metadata
        val isPlaying: Boolean = PlaybackStateUtils.isPlaying(playbackState)
        val currentPlayable = MediaMetadataUtils.fromMetadataToPlayable(metadata)
        // Track metadata is used only while playing; when it is null the song line clears and the
        // station image returns to full size.
        val currentMetadata: MusicMetadata? = if (isPlaying) currentPlayable?.metadata else null
        // Favorite state is looked up in the repository by media id; it is false when metadata
        // yields no id.
        val isFavorite = MediaMetadataUtils.fromMetadataToId(metadata)?.let { mainContentRepository.isFavorite(it) } ?: false
        updateMetadataUI(currentPlayable, currentMetadata, isFavorite)
        updatePlayerButtons(playbackState)
    }

    private fun updateMetadataUI(playable: MediaServicePlayable?, metadata: MusicMetadata?, isFavorite: Boolean) {
        val albumCover = playable?.artworkUrl
        val hasAlbumCover = !albumCover.isNullOrEmpty()
        val artist = metadata?.artist
        val song = metadata?.song
        val albumCoverUrl = metadata?.albumCoverUrl
        val hasMetadata = !artist.isNullOrEmpty()
        val hasTrackInfo = !song.isNullOrEmpty()
        val hasMetadataAlbumCover = !albumCoverUrl.isNullOrEmpty()

        with (binding.playerDetail) {
            // Resets to the placeholder before loading, so a station without artwork does not keep
            // the previous station's image.
            ivSpStation.setImageDrawable(placeholderDrawable)

            if (hasAlbumCover) {
                Picasso.get()
                    .load(albumCover)
                    .placeholder(placeholderDrawable)
                    .into(ivSpStation)
            }
        }

        updateFavoriteButton(isFavorite)

        // With no playable, the title falls back to the welcome string formatted with the app
        // name.
        val title = playable?.title ?: getString(R.string.TRANS_WELCOME_COUNTRY_RADIOS,
            getString(R.string.app_name))
        val subtitle = playable?.subtitle ?: ""
        with (binding.playerDetail) {
            tvSpDetailTitle.text = title
            tvSpDetailSubtitle.text = subtitle
        }

        // The song artwork is replaced only when song, artist and cover URL are all present;
        // otherwise ivSpArtwork keeps its last image.
        if (hasTrackInfo && hasMetadata && hasMetadataAlbumCover) {
            Picasso.get()
                .load(albumCoverUrl)
                .placeholder(placeholderDrawable)
                .error(placeholderDrawable)
                .into(binding.playerDetail.ivSpArtwork)
        }

        // Song "Blue" by "Ann" gives "Blue — Ann"; a song without an artist shows alone; an artist
        // without a song shows nothing.
        binding.playerDetail.tvSpDetailSongTitle.text =
            when {
                hasTrackInfo && hasMetadata -> String.format("%s — %s", song, artist)
                hasTrackInfo -> song
                else -> ""
            }

        // A radio with song and artist shrinks the station image to 40% and shows song info;
        // anything else returns it to full size, and seekable content shows the progress bar
        // instead.
        if (playable?.mediaId is MediaId.RadioId && hasMetadata && hasTrackInfo)
            closeRadioImage()
        else
            openRadioImage(playable?.isSeekable == true)

        // Priority is the song cover when full track info exists, then the station artwork; an
        // empty result leaves the current background unchanged.
        val backgroundImage = when {
            hasMetadata && hasTrackInfo && hasMetadataAlbumCover -> albumCoverUrl
            hasAlbumCover -> albumCover
            else -> ""
        }

        if (!backgroundImage.isNullOrEmpty() && backgroundImage != backgroundImageUrl) {
            backgroundImageUrl = backgroundImage
            // BlurTransformation receives the view's current width, height and 10.
            binding.ivSpBlurredBg.let { imageView ->
                Picasso.get()
                    .load(backgroundImageUrl)
                    .transform(BlurTransformation(imageView.width, imageView.height, 10))
                    .into(imageView)
            }
        }
    }

    private fun updateFavoriteButton(isFavorite: Boolean) {
        val btnStarImageRes =
                if (isFavorite) R.drawable.mytuner_vec_star_filled else R.drawable.mytuner_vec_star
        binding.playerDetail.ibSpStationFavs.setImageResource(btnStarImageRes)
    }

    /**
     * isLoading spins the wrapper; the button shows pause while loading or playing, so a press
     * during connection pauses it.
     */
    private fun updatePlayerButtons(compat: PlaybackStateCompat) {
        val isLoading = PlaybackStateUtils.isLoading(compat)
        val isPlaying = PlaybackStateUtils.isLoadingOrPlaying(compat)

        // UI
        // -- Play/Pause button.
        if (isLoading) startConnectingAnimation() else stopConnectingAnimation()
        binding.playerDetail.ibSpDetailPlay.setImageResource(
            if (isPlaying) R.drawable.mytuner_vec_pause else R.drawable.mytuner_vec_play)
    }

    /**
     * Passes the current track's raw metadata, song and artist to buySong whatever the play state;
     * nothing happens when there is no playable or no metadata.
     */
    private fun artworkClicked() {
        val mediaController = mediaController
        val metadata = MediaMetadataUtils.fromMetadataToPlayable(mediaController?.metadata)?.metadata
        metadata?.let {
            com.garlano.ituner.utils.Utils.buySong(this, it.rawMetadata, it.song, it.artist)
        }
    }

    private fun playPauseClicked() {
        val mediaController = mediaController ?: return
        // The decision uses isLoadingOrPlaying, so a press while loading pauses.
        if (PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)) {
            mediaController.transportControls?.pause()
        } else {
            mediaController.transportControls?.play()
            // Only play presses reach the zapping event check.
            CountryRadiosApplication.instance.facebookGoalEvents.checkReachedFourZappings()
        }

        // Every press, whether play or pause, requests an interstitial.
        com.garlano.ituner.ad.AdManager.showInterstitial()
    }

    private fun shareClicked() {
        // Podcast episodes share the podcast title from the local repository and return silently
        // if it is not stored; everything else shares the playable title.
        val playable = MediaMetadataUtils.fromMetadataToPlayable(mediaController?.metadata) ?: return
        val name = when (val mediaId = playable.mediaId) {
            is MediaId.PodcastEpisodeId -> {
                val podcastsRepository = PodcastsRepository.getInstance()
                podcastsRepository.getLocalPodcast(mediaId.podcastId)?.title ?: return
            }
            else -> playable.title
        }
        name?.let { com.garlano.ituner.utils.Utils.share(this, it) }
    }

    private fun toggleFavoriteClicked() {
        val mediaController = mediaController
        val mediaId = MediaMetadataUtils.fromMetadataToId(mediaController?.metadata) ?: return
        val transportControls = this.mediaController?.transportControls ?: return

        // Read before sending, so the action requests the opposite of the current state; the star
        // updates immediately, without waiting for the service.
        val willBeAFavorite = !mainContentRepository.isFavorite(mediaId)
        transportControls.sendCustomAction(
            MediaService2.customActionFavorite(willBeAFavorite), null)
        updateFavoriteButton(willBeAFavorite)
    }

    private fun alarmClicked() {
        // The extra limits the settings dialog to the alarm preferences resource.
        startActivity(Intent(this, SettingsDialogActivity::class.java)
            .putExtra("SettingsDialogActivity.EXTRA_PREFERENCES_RES", R.xml.preferences_alarm_only))
    }

    /**
     * Loads a fresh rotation each call; starting it replaces any animation already on the wrapper.
     */
    private fun startConnectingAnimation() {
        AnimationUtils.loadAnimation(this, R.anim.infinite_rotation).also { rotation ->
            binding.playerDetail.ibSpDetailPlayWrapper.startAnimation(rotation)
        }
    }

    private fun stopConnectingAnimation() {
        binding.playerDetail.ibSpDetailPlayWrapper.clearAnimation()
    }

    /**
     * Seekable content hides song info (GONE) and shows progress; non-seekable content keeps the
     * song info space (INVISIBLE) and hides progress.
     */
    private fun openRadioImage(isSeekable: Boolean) {
        with(binding.playerDetail) {
            if (isSeekable) {
                songInfoWrapper.visibility = View.GONE
                spRlProgressContainer.visibility = View.VISIBLE
            } else {
                songInfoWrapper.visibility = View.INVISIBLE
                spRlProgressContainer.visibility = View.GONE
            }

            // Grows only when currently shrunk; the bottom-center pivot keeps the image anchored
            // to its lower edge as it scales back to 1 over 500 ms after a 100 ms delay.
            if (ivSpStation.scaleY < 1f) {
                ivSpStation.postDelayed({
                    ivSpStation.pivotX = ivSpStation.width * 0.5f
                    ivSpStation.pivotY = ivSpStation.height.toFloat()
                    ivSpStation.animate().scaleX(1f).scaleY(1f).setDuration(500).start()
                }, 100)
            }
        }
    }

    private fun closeRadioImage() {
        with(binding.playerDetail) {
            songInfoWrapper.visibility = View.VISIBLE
            spRlProgressContainer.visibility = View.GONE

            with(ivSpStation) {
                // Shrinks only when above 0.4, so repeated updates for the same track do not
                // restart it; pivot and timing match openRadioImage.
                if (scaleY > 0.4f) {
                    postDelayed({
                        pivotX = width * 0.5f
                        pivotY = height.toFloat()
                        animate().scaleX(0.4f).scaleY(0.4f).setDuration(500).start()
                    }, 100)
                }
            }
        }
    }

    // region PROGRESS & CURRENT TIME AMOUNT
    private fun refreshTotalDuration() {
        // Resets elapsed and duration to zero, zeroes both labels and the seek bar, and cancels
        // ticks, so non-seekable or unknown content leaves a cleared bar.
        playableElapsed = 0L
        playableDuration = 0L

        val elapsedText = com.garlano.ituner.utils.Utils.makeTimeString(this, playableElapsed)

        binding.playerDetail.run {
            tvElapsed.text = elapsedText
            tvDuration.text = elapsedText
        }

        progressHandler.removeCallbacksAndMessages(null)
        binding.playerDetail.sbPlayableProgress.run {
            // The listener is detached while max and progress are reset.
            setOnSeekBarChangeListener(null)
            max = 0
            progress = 0
            secondaryProgress = 0
        }

        // Returns after the reset when not connected.
        val mediaController = mediaController ?: return
        val playable = MediaMetadataUtils.fromMetadataToPlayable(mediaController.metadata)

        if (playable?.isSeekable == true) {
            // Position and duration are taken only when paused or playing; in other states the
            // duration stays 0 and the block below is skipped.
            when (mediaController.playbackState.state) {
                PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_PLAYING -> {
                    playableElapsed = mediaController.playbackState.position
                    playableDuration = playable.durationMs
                }
            }

            if (playableDuration > 0) {
                // Labels take seconds and the bar takes ms: position 95000 with duration 300000
                // formats 95 and 300, with bar max 300000 and progress 95000.
                val elapsedSecondsText = com.garlano.ituner.utils.Utils.makeTimeString(this, playableElapsed / 1000)
                val durationText = com.garlano.ituner.utils.Utils.makeTimeString(this, playableDuration / 1000)

                binding.playerDetail.run {
                    tvElapsed.text = elapsedSecondsText
                    tvDuration.text = durationText
                }

                binding.playerDetail.sbPlayableProgress.run {
                    setOnSeekBarChangeListener(null)
                    max = playableDuration.toInt()
                    progress = playableElapsed.toInt()
                    // Reattached only after max and progress are set for the new item.
                    setOnSeekBarChangeListener(progressChanged)
                }
                // Starts the tick loop; queueNextRefresh schedules nothing unless playing.
                queueNextRefresh(100)
            }
        }
    }

    /**
     * Extrapolates the position as position + speed × time since the last update. Position 60000,
     * speed 1.0 and 2500 ms elapsed give 62500. The buffered position becomes the secondary
     * progress.
     */
    private fun refreshCurrentPosition() {
        val lastPlaybackState = lastPlaybackState ?: return
        val timeDelta: Long = SystemClock.elapsedRealtime() - lastPlaybackState.lastPositionUpdateTime
        val currentPosition = lastPlaybackState.position + (lastPlaybackState.playbackSpeed * timeDelta).toLong()
        val playableBuffered = lastPlaybackState.bufferedPosition

        if (!touchingProgressSeekbar && !isSeeking) {
            this.playableElapsed = currentPosition
        }

        // Draws only when elapsed is strictly between 0 and the duration; at 0, at or past the
        // end, or with duration 0, only the buffered bar is cleared.
        if (playableElapsed in 1 until playableDuration) {
            val secondsText = com.garlano.ituner.utils.Utils.makeTimeString(this, playableElapsed / 1000)
            binding.playerDetail.run {
                tvElapsed.text = secondsText
                sbPlayableProgress.progress = playableElapsed.toInt()
                sbPlayableProgress.secondaryProgress = playableBuffered.toInt()
            }
        } else {
            binding.playerDetail.sbPlayableProgress.secondaryProgress = 0
        }
    }

    private fun queueNextRefresh(delayMs: Long) {
        val mediaController = mediaController
        // Checking the play state on every call lets the loop stop by itself once paused.
        if (mediaController != null && PlaybackStateUtils.isPlaying(mediaController.playbackState)) {
            // 1 is the refresh message
            val message = progressHandler.obtainMessage(1)
            // Removing any pending message 1 before sending keeps at most one tick queued.
            progressHandler.removeMessages(1)
            progressHandler.sendMessageDelayed(message, delayMs)
        }
    }

    /**
     * The weak reference lets the activity be collected while a message is queued; if it is gone,
     * the tick is ignored and, with no re-queue, the loop ends.
     */
    class ProgressHandler(looper: Looper, activity: SlidingPlayerActivity) : Handler(looper) {

        private val owner: WeakReference<SlidingPlayerActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val what = msg.what

            val owner = owner.get()
            when(what) {
                1 -> {
                    owner?.refreshCurrentPosition()
                    owner?.queueNextRefresh(100)
                }
            }
        }
    }
    // endregion

    // region SPINNING ADS
    private fun scheduleChangeSpinningAdsVisibility(showAds: Boolean) {
        // Does nothing unless AppState.isLocked. Each run clears pending callbacks, then after 8 s
        // applies the state and schedules the opposite one, so cover and ad alternate until
        // hideSpinningAd cancels them.
        if (!AppState.isLocked) return

        adsAnimationHandler.removeCallbacksAndMessages(null)
        adsAnimationHandler.postDelayed({
            setSpinningAdsVisibilityState(showAds)
            scheduleChangeSpinningAdsVisibility(!showAds)
        }, 8000)
    }

    /**
     * Flips the ad container and both images about the Y axis over 500 ms. Showing puts the ad at
     * 0° opaque and the cover views at 180° transparent; hiding reverses this.
     */
    private fun setSpinningAdsVisibilityState(showAds: Boolean) {
        binding.playerDetail.run {
            spinningAdContainer.animate()
                .rotationY((if (showAds) 0 else -180).toFloat())
                .alpha((if (showAds) 1 else 0).toFloat())
                .setDuration(500)
                .start()
            ivSpArtwork.animate()
                .rotationY((if (showAds) 180 else 0).toFloat())
                .alpha((if (showAds) 0 else 1).toFloat())
                .setDuration(500)
                .start()
            ivSpStation.animate()
                .rotationY((if (showAds) 180 else 0).toFloat())
                .alpha((if (!showAds) 1 else 0).toFloat())
                .setDuration(500)
                .start()
        }

        // Ad content is requested only when flipping to the ad: MREC lazily, native through load5.
        if (showAds) {
            if (useMrecBanner) {
                lazyLoadMrecBanner()
            }
            else {
                playerNativeAd?.load5()
            }
        }
    }

    private fun hideSpinningAd() {
        adsAnimationHandler.removeCallbacksAndMessages(null)
        setSpinningAdsVisibilityState(false)
    }

    /**
     * Always returns to the cover first, then, when locked, schedules the ad to appear in 8 s.
     */
    private fun showCoverAndReloadSpinningAd() {
        hideSpinningAd()
        if (AppState.isLocked) scheduleChangeSpinningAdsVisibility(true)
    }
    // endregion

    // region MEDIA BROWSER CONNECTION & CONTROLLER
    inner class BrowserConnectionListener : MyMediaBrowserConnection.ConnectionListener {
        override fun onConnected() {
            // The !! relies on the connection object existing whenever it reports connected.
            val connection = mediaBrowserConnection!!

            mediaController = connection.mediaController
            // Stores the controller and snapshots its state before the full refresh, so progress
            // extrapolation has a base from the start.
            lastPlaybackState = mediaController!!.playbackState
            updateUI()
            refreshTotalDuration()
            showCoverAndReloadSpinningAd()
        }

        override fun onDisconnected() {
            mediaController = null
        }
    }

    inner class BrowserDataListener : MyMediaBrowserConnection.DataListener {
        override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
            // A new state clears isSeeking, so extrapolation resumes from the post-seek position;
            // each state change also restarts the ad cycle.
            lastPlaybackState = playbackState
            isSeeking = false
            updateUI()
            showCoverAndReloadSpinningAd()
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            updateUI()
            // A metadata change may mean a new item, so duration and progress are rebuilt from
            // scratch.
            refreshTotalDuration()
            showCoverAndReloadSpinningAd()
        }
    }
    // endregion
}
