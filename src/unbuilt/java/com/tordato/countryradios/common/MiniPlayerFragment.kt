/*
 * Shows a compact player bar with a title, subtitle, play/pause, favorite and pro/equalizer
 * buttons, driven by a MediaControllerCompat obtained through a media browser connection to
 * MediaService2. onViewCreated builds the connection and attaches a weakly held session listener.
 * onStart connects and registers a broadcast receiver and a purchase listener, and onStop undoes
 * all three. Connection, metadata, playback, location and purchase callbacks call refreshUI, which
 * reads the controller's current state and redraws the views. Until onConnected assigns the
 * controller, it is null, and playback controls and text updates do nothing.
 */
package com.tordato.countryradios.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import com.garlano.android.fragment.viewBinding
import com.garlano.android.getWeak
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.billing.BillingUseCase
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.repositories.PlayableContentRepository
import com.garlano.ituner.utils.Utils
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.databinding.CrFragmentMiniplayerBinding
import com.tordato.countryradios.screens.player.PlayerActivity
import com.tordato.radios.gb.R
import java.lang.ref.WeakReference

class MiniPlayerFragment : Fragment() {

    private var binding: CrFragmentMiniplayerBinding by viewBinding()

    /**
     * Assigned in onViewCreated, which runs before onStart and onStop use it. Touching it earlier
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var mediaBrowserConnection: MyMediaBrowserConnection
    /**
     * Set in onConnected and cleared in onDisconnected. While it is null, refreshUI hides the bar
     * and the play and favorite buttons have no effect.
     */
    internal var mediaController: MediaControllerCompat? = null

    private val billingModule: BillingModule by lazy {
        MyApplication.getInstance().billingModule
    }
    private val purchaseListener = object : BillingModule.PurchaseListener{
        override fun onAppPurchased() {
            // Posting to the main looper makes sure refreshUI touches views on the UI thread,
            // whatever thread delivers the purchase callback.
            Handler(Looper.getMainLooper()).post { refreshUI() }
        }
    }
    private val playableContentRepository: PlayableContentRepository by lazy {
        PlayableContentRepository()
    }
    /**
     * Only active between onStart and onStop. A selection update redraws only the favorite icon,
     * while a location update redraws everything.
     */
    private val eventsReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // Refresh the favorite state of the current playable
                    val id = MediaMetadataUtils.fromMetadataToId(mediaController?.metadata)
                    // With no metadata or no id, the favorite icon is left as it is.
                    id?.let {
                        updateFavoriteButton(playableContentRepository.isFavorite(it))
                    }
                }
                "com.garlano.mytuner.location.LOCATION_UPDATED" -> refreshUI()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshUI()
    }

    override fun onStart() {
        super.onStart()

        mediaBrowserConnection.connect()
        // This runs before the new connection completes, so it draws from whatever controller is
        // already set. onConnected redraws once the session is available.
        refreshUI()

        // Free users get the no-ads icon, and paid users get the equalizer icon made visible. The
        // free branch leaves visibility as the layout defines it.
        if (AppSettingsManager.getInstance().isFree) {
            binding.ibIconPro.setImageResource(R.drawable.mytuner_vec_no_ads)
        } else {
            binding.ibIconPro.setImageResource(R.drawable.mytuner_vec_equalizer)
            binding.ibIconPro.visibility = View.VISIBLE
        }

        EventsHelper.registerReceiver(requireActivity(),
                eventsReceiver,
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
                "com.garlano.mytuner.location.LOCATION_UPDATED")

        // Paired with the removal in onStop, so purchases only trigger redraws while the fragment
        // is started.
        billingModule.addPurchaseListener(purchaseListener)
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
        EventsHelper.unregisterReceiver(activity, eventsReceiver)
        billingModule.removePurchaseListener(purchaseListener)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentMiniplayerBinding.inflate(inflater, container, false)
        return binding.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A TextView must be selected for marquee scrolling to run when its layout uses marquee
        // ellipsizing.
        binding.tvTitle.isSelected = true
        binding.tvSubtitle.isSelected = true

        mediaBrowserConnection = MyMediaBrowserConnection(context, MediaService2::class.java)
        // The weak reference keeps the connection from holding the fragment alive. Callbacks that
        // arrive after the fragment is collected are dropped because get() returns null.
        val listener = MediaSessionListener(this.getWeak())
        mediaBrowserConnection.run {
            setConnectionListener(listener)
            addMediaControllerListener(listener)
        }

        binding.crPlayer.setOnClickListener {
            showPlayerScreen()
        }

        binding.ibIconMore.setOnClickListener {
            showPlayerScreen()
        }

        // This toggles on isPlaying, while refreshUI shows the pause icon for loading too, so a
        // tap during loading calls play(). The interstitial is requested on every tap, even
        // without a controller.
        binding.ibIconPlay.setOnClickListener {
            mediaController?.run {
                if (PlaybackStateUtils.isPlaying(playbackState)) {
                    transportControls.pause()
                } else {
                    transportControls.play()
                }
            }
            AdManager.showInterstitial()
        }

        binding.ibIconFav.setOnClickListener {
            val transportControls = mediaController?.transportControls
            val displayInfo = mediaController?.let { MediaMetadataUtils.fromMetadataToPlayable(it.metadata) }
            if (transportControls != null && displayInfo != null) {
                // The new state is the inverse of the repository's current one. For example, if
                // the item is already a favorite, isFavoring is false, removal is requested, and
                // the outline icon is drawn immediately without waiting for the service.
                val isFavoring = !playableContentRepository.isFavorite(displayInfo.mediaId)
                transportControls.sendCustomAction(MediaService2.customActionFavorite(isFavoring), null)

                updateFavoriteButton(isFavoring)
            }
        }

        binding.ibIconPro.setOnClickListener {
            // Paid users open the equalizer, and free users start the purchase flow tagged
            // "pro_upgrade". A completed purchase reaches purchaseListener, which redraws.
            if (!AppSettingsManager.getInstance().isFree) {
                Utils.showEqualizerDialog(requireActivity())
            } else {
                BillingUseCase.triggerAppPurchase(
                    billingModule,
                    requireActivity(),
                    AppSettingsManager.getInstance().proUrl,
                    "pro_upgrade"
                )
            }
        }
    }

    /**
     * Icons and text change only when a controller exists. Title, subtitle and favorite state also
     * need display info derived from metadata.
     */
    fun refreshUI() {
        mediaController?.run {
            val playPause = if (PlaybackStateUtils.isLoadingOrPlaying(playbackState)) {
                R.drawable.mytuner_vec_pause
            } else {
                R.drawable.mytuner_vec_play
            }
            binding.ibIconPlay.setImageResource(playPause)
            val metadata: MediaMetadataCompat? = metadata

            val displayInfo = MediaMetadataUtils.fromMetadataToDisplayInfo(metadata)
            displayInfo?.run {
                updateFavoriteButton(playableContentRepository.isFavorite(mediaId))
                binding.tvTitle.text = title
                binding.tvSubtitle.text = subtitle
            }
        }

        // False when there is no controller, so the bar is hidden both before connection and when
        // the session has no metadata.
        val hasMetadata: Boolean = mediaController?.let {
            it.metadata != null
        } ?: false
        binding.crPlayer.visibility = if (hasMetadata) View.VISIBLE else View.GONE

        if (PlaybackStateUtils.isLoading(mediaController?.playbackState)) {
            // A fresh rotation is loaded and started on each refresh while loading. Any other
            // state clears it.
            val anim = AnimationUtils.loadAnimation(activity, R.anim.infinite_rotation)
            binding.ibIconPlayWrapper.startAnimation(anim)
        } else {
            binding.ibIconPlayWrapper.clearAnimation()
        }
    }

    fun showPlayerScreen() {
        startActivity(Intent(requireActivity(), PlayerActivity::class.java))
    }

    /**
     * The argument is the favorite state to display, either the stored one or the one just
     * requested.
     */
    fun updateFavoriteButton(isFavoring: Boolean) {
        val id = if (isFavoring) {
            R.drawable.cr_grid_action_favorite_filled
        } else {
            R.drawable.cr_grid_action_favorite
        }
        binding.ibIconFav.setImageResource(id)
    }

    /**
     * A plain nested class, so it carries no implicit reference to the fragment. The same instance
     * serves as both the connection listener and the data listener.
     */
    class MediaSessionListener(private val owner: WeakReference<MiniPlayerFragment>) :
            MyMediaBrowserConnection.ConnectionListener,
            MyMediaBrowserConnection.DataListener {

        override fun onConnected() {
            owner.get()?.run {
                mediaController = mediaBrowserConnection.mediaController
                refreshUI()
            }
        }

        override fun onDisconnected() {
            // Only the controller is cleared, with no redraw, so the views keep their last state
            // until something calls refreshUI.
            owner.get()?.mediaController = null
        }

        /**
         * The argument is ignored. refreshUI reads metadata from the controller instead.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.run {
                refreshUI()
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // The state argument is ignored as well, and the controller's playbackState is read in
            // refreshUI.
            owner.get()?.run {
                refreshUI()
            }
        }
    }
}
