/*
 * Shows one podcast's header (title, artist, description, cover image and favorite toggle) and a
 * grid of its episodes. A view model supplies the episodes, and its loading, content and error
 * states drive the loading bar, the empty text and the adapter's items. onViewCreated must read
 * the podcast from the navigation arguments first, because the view model factory and every
 * binding step read that field. A media browser connection, opened in onStart and closed in
 * onStop, passes the play flag and current media id to the adapter through two callbacks that hold
 * the fragment only weakly. While the fragment is started, it also listens for selection
 * broadcasts to refresh the favorite icon and for purchase updates to reload the data.
 */
package com.tordato.countryradios.screens.podcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.garlano.android.weak
import com.garlano.android.fragment.observeViewLifecycle
import com.garlano.android.fragment.viewBinding
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.ituner.AppApplication
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataMapper
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserDataDao
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.common.usecases.StartupTasks
import com.tordato.countryradios.databinding.CrFragmentPodcastDetailBinding
import com.tordato.countryradios.screens.common.adapters.SpacingItemDecoration
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference
import kotlin.math.abs
import timber.log.Timber

class PodcastDetailFragment : Fragment() {

    /**
     * Filled from the arguments in onViewCreated. It stays null when there are no arguments, and
     * then the header texts are left empty and the description block is hidden.
     */
    private var podcast: Podcast? = null

    private val analyticsManager: AnalyticsManager by lazy { AppApplication.currentInstance().analyticsManager }
    private val userContentUseCase: UserContentUseCase by lazy { UserContentUseCase(UserDataRepository(), PodcastRepository, analyticsManager) }
    /**
     * The view model is created lazily on first access and requires podcast to be non-null at that
     * moment, so it may only be touched after onViewCreated has read the arguments.
     */
    private val viewModel: PodcastDetailLoaderViewModel by viewModels { PodcastDetailLoaderViewModel.PodcastDetailViewModelFactory(requireNotNull(podcast)) }
    private var binding: CrFragmentPodcastDetailBinding by viewBinding()
    private lateinit var mediaBrowserConnection: MediaBrowserConnection
    private val billingManager: BillingManager by lazy { AppApplication.currentInstance().billingModule }
    private val billingListener: BillingManager.PurchaseListener = object : BillingManager.PurchaseListener {
        // Any purchase update restarts loading, whatever skuPrice and hasSubscription hold.
        override fun onPurchaseUpdated(skuPrice: SkuPrice?, hasSubscription: Boolean) {
            // ensure we are on the main thread
            Handler(Looper.getMainLooper()).post {
                viewModel.startLoading()
            }
        }
    }

    /**
     * The last known play flag and media id, written by the media callbacks. Both are kept so that
     * a metadata change can be sent to the adapter with the current play flag, and a playback
     * change with the current media id.
     */
    private var isPlaying: Boolean = false
    private var nowPlaying: MediaId? = null

    private var adapter: EpisodeAdapter? = null

    private val database: DaoSession
        get() = AppApplication.currentInstance().getDatabase()

    private val userUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The intent carries no data used here; the selected state is read again from the
            // database, so the icon follows what is stored.
            if (intent.action == "com.garlano.mytuner.events.USER_SELECTED_UPDATE") {
                updateFavoriteIcon(UserDataDao.isSelected(database, podcast))
            }
        }
    }

    private fun onBackClicked(view: View) {
        Navigation.findNavController(view).navigateUp()
    }

    private fun onFavoriteClicked(view: View) {
        // Does nothing when no podcast is set. toggle returns the new state, and only a change to
        // favorite is reported to analytics, not a removal.
        podcast?.let { target ->
            val newFavState = userContentUseCase.toggle(target)
            updateFavoriteIcon(newFavState)
            if (newFavState) CountryRadiosApplication.instance.facebookAnalytics.reportAddedToFavorites()
        }
    }

    private fun updateFavoriteIcon(isPodcastFavorite: Boolean) {
        val drawableId = if (isPodcastFavorite) R.drawable.ic_favorite_selected else R.drawable.ic_favorite_unselected
        // The favorite state is shown as the image of shareButton.
        binding.shareButton.setImageResource(drawableId)
    }

    private fun styleToolbarTitle() {
        // Takes the first TextView child of the toolbar. A marquee needs single-line text and the
        // selected state to scroll, and a repeat limit of -1 makes it scroll forever.
        val tv = binding.toolbar.children.filterIsInstance<TextView>().firstOrNull()
        tv?.apply {
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.MARQUEE
            isSelected = true
            marqueeRepeatLimit = -1
        }
    }

    private fun populateViews() {
        binding.backButton.setOnClickListener { onBackClicked(it) }
        binding.titleText.text = podcast?.title
        binding.locationText.text = podcast?.title
        binding.genreText.text = podcast?.artist
        binding.shareButton.setOnClickListener { onFavoriteClicked(it) }

        // Sets the initial icon from the database; later changes come through onFavoriteClicked or
        // the broadcast receiver.
        updateFavoriteIcon(UserDataDao.isSelected(database, podcast))
        styleToolbarTitle()
    }

    private fun setupAppBarListener() {
        // Show the scroll-to-top button once the app bar is more than half collapsed
        binding.appBar.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val totalScrollRange = appBarLayout.totalScrollRange
            // A range of zero means the app bar cannot collapse, and then the listener leaves the
            // button as it is. Halving uses integer division: with a range of 300, an offset of
            // -151 gives 151 > 150 and shows the button, while -150 hides it.
            if (totalScrollRange != 0) {
                val percentage = abs(verticalOffset) > (totalScrollRange / 2)
                val desiredVisibility = if (percentage) View.VISIBLE else View.GONE
                // The listener fires on every offset change, so visibility is written only when it
                // actually changes.
                if (percentage && (binding.fabScrollToTop.visibility != desiredVisibility)) {
                    binding.fabScrollToTop.visibility = View.VISIBLE
                } else if (!percentage && (binding.fabScrollToTop.visibility == View.VISIBLE)) {
                    binding.fabScrollToTop.visibility = View.GONE
                }
            }
        }
    }

    private fun bindPodcastDetails() {
        // The description set here may later be replaced by the view model's description in
        // renderRequestState.
        if (podcast != null) {
            if (!podcast!!.description.isNullOrBlank()) {
                binding.subtitleText.text = podcast!!.description
                binding.subtitleText.visibility = View.VISIBLE
                applyEllipsisCheck()
            }
            Picasso.get()
                .load(podcast!!.imageURL)
                .fit()
                .centerCrop()
                .into(binding.logoImage)
        } else {
            binding.subtitleText.visibility = View.GONE
            binding.infoLayout.visibility = View.GONE
        }
    }

    private fun applyEllipsisCheck() {
        // Posted so the check runs on the view's queue rather than at once, because the text
        // layout can still be null right after the text is set.
        binding.subtitleText.post(Runnable { this.updateEllipsize() })
    }

    private fun updateEllipsize() {
        // The posted runnable can run after the view is gone, so it returns before touching the
        // binding.
        if (view == null) {
            return
        }
        val layout = binding.subtitleText.layout
        if (layout != null) {
            // An ellipsis count above zero on the last line means the text was cut off, and only
            // then is the more/less toggle shown.
            if (layout.getEllipsisCount(layout.lineCount - 1) > 0) {
                binding.detailText.visibility = View.VISIBLE

                binding.detailText.setOnClickListener { v ->
                    if (binding.subtitleText.maxLines == 4) {
                        binding.subtitleText.maxLines = Integer.MAX_VALUE
                        binding.subtitleText.ellipsize = null
                        binding.detailText.setText(R.string.show_less)
                    } else {
                        binding.subtitleText.maxLines = 4
                        binding.subtitleText.ellipsize = TextUtils.TruncateAt.END
                        binding.detailText.setText(R.string.show_more)
                    }
                }
            }
        }
    }

    private fun setupRecyclerView() {
        // The span count comes from resources. The lookup asks the adapter for each position's
        // span and returns 0 while the adapter is null.
        val layoutManager = WrapContentGridLayoutManager(requireContext(), resources.getInteger(R.integer.grid_span_count))
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return adapter?.getItemSpanSize(requireContext().resources, position) ?: 0
            }
        }
        adapter = EpisodeAdapter().also { newAdapter ->
            observeViewLifecycle {
                // The adapter is destroyed and cleared inside this observeViewLifecycle block, so
                // later uses of adapter?. find null and do nothing.
                adapter?.destroy()
                adapter = null
            }
            newAdapter.listener = (object : EpisodeAdapter.OnEpisodeClickListener {
                override fun onEpisodeClick(item: PodcastEpisode) {
                    // An available episode opens the episode detail screen with its episode and
                    // podcast ids; an unavailable one is played directly instead.
                    if (item.isAvailable) {
                        findNavController().navigate(
                            R.id.action_podcast_detail_to_episode_detail,
                            Bundle().apply {
                                putLong("argEpisodeId", item.objectId)
                                putLong("argPodcastId", item.getPodcastId())
                            }
                        )
                    } else {
                        playEpisode(item)
                    }
                }
            })
        }
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(SpacingItemDecoration(R.dimen.grid_item_spacing, binding.recyclerView.context))
    }

    private fun playEpisode(profile: PodcastEpisode) {
        // If no controller is connected yet, the tap is ignored. The extras tag this screen as the
        // source for statistics.
        val mediaController = mediaBrowserConnection.currentMediaController() ?: return
        val extras = bundleOf("tordato.STATISTICS" to "PODCAST_DETAIL")
        mediaController.transportControls.playFromMediaId(profile.mediaID, extras)
        StartupTasks.runStartupTasks(true, true, false)
    }

    private fun setupScrollToTopButton() {
        binding.fabScrollToTop.setOnClickListener { v ->
            binding.appBar.setExpanded(true, true)
            binding.recyclerView.scrollToPosition(0)
        }
    }

    private fun renderRequestState(requestState: ViewState<PodcastDetailData>) {
        val context = requireContext()
        when (requestState) {
            is ViewState.LoadingState -> {
                binding.loadingBar.visibility = View.VISIBLE
                binding.emptyText.visibility = View.GONE
            }
            is ViewState.ContentState -> {
                val episodes = requestState.data.episodes
                val description = requestState.data.description
                // A non-blank description from the loaded data replaces the one taken from the
                // podcast argument.
                if (description != null && description.isNotBlank()) {
                    binding.subtitleText.text = description
                    binding.subtitleText.visibility = View.VISIBLE
                    applyEllipsisCheck()
                }

                // Null episodes reach the adapter as an empty list, but the empty text still tells
                // the cases apart. Null shows load_error, an empty list shows no_episodes, and
                // three episodes hide the text.
                adapter?.run { replaceItems(context, episodes ?: emptyList()) }
                binding.loadingBar.visibility = View.GONE
                binding.emptyText.text = if (episodes == null) getString(R.string.load_error) else getString(R.string.no_episodes)
                binding.emptyText.visibility = if (episodes.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
            is ViewState.ErrorState -> {
                binding.loadingBar.visibility = View.GONE
                binding.emptyText.text = getString(R.string.load_error)
                binding.emptyText.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Stored through the viewBinding delegate, which the other methods read through binding.
        binding = CrFragmentPodcastDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            podcast = PodcastDetailFragmentArgs.fromBundle(it).argPodcast
        }
        podcast?.run {
            Timber.d("Loading podcast $id : $title with image $imageURL")
        }
        populateViews()
        bindPodcastDetails()
        setupRecyclerView()
        setupAppBarListener()
        setupScrollToTopButton()

        // Observing with viewLifecycleOwner ties updates to the view, so renderRequestState only
        // runs while the binding's views exist.
        viewModel.state.observe(viewLifecycleOwner) { renderRequestState(it) }

        // Created here and connected only in onStart, which follows onViewCreated, so the lateinit
        // field is set before it is used.
        mediaBrowserConnection = MediaBrowserConnection(requireContext(), MediaService2::class.java)
        mediaBrowserConnection.setConnectedListener(MediaConnectionCallback(this.weak()))
        mediaBrowserConnection.addListener(MediaSessionCallback(this.weak()))
    }

    /**
     * The callback holds the fragment through a WeakReference, so it does not keep the fragment
     * reachable and does nothing once the fragment is collected.
     */
    class MediaConnectionCallback constructor(private val ownerRef: WeakReference<PodcastDetailFragment>) : MediaBrowserConnection.ConnectedListener {
        /**
         * Reads the play flag and media id from the fresh controller, so the adapter is right even
         * when playback started before this screen opened.
         */
        override fun onConnected(mediaController: MediaControllerCompat) {
            ownerRef.get()?.also { owner ->
                owner.isPlaying = PlaybackStateUtils.isPlaying(mediaController.playbackState)
                owner.nowPlaying = MediaMetadataMapper.toMediaId(mediaController.metadata)
                owner.adapter?.updatePlaybackState(owner.isPlaying, owner.nowPlaying)
            }
        }

        /**
         * Reads the state again from the connection's current controller and sends it to the
         * adapter in the same way as onConnected.
         */
        override fun onDisconnected() {
            ownerRef.get()?.also { owner ->
                val controller = owner.mediaBrowserConnection.currentMediaController()!!
                owner.isPlaying = PlaybackStateUtils.isPlaying(controller.playbackState)
                owner.nowPlaying = MediaMetadataMapper.toMediaId(controller.metadata)
                owner.adapter?.updatePlaybackState(owner.isPlaying, owner.nowPlaying)
            }
        }
    }

    class MediaSessionCallback constructor(private val ownerRef: WeakReference<PodcastDetailFragment>) : MediaBrowserConnection.ConnectionCallbacks {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            ownerRef.get()?.also { owner ->
                owner.nowPlaying = MediaMetadataMapper.toMediaId(metadata)
                owner.adapter?.updatePlaybackState(owner.isPlaying, owner.nowPlaying)
            }
        }

        override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
            ownerRef.get()?.also { owner ->
                owner.isPlaying = PlaybackStateUtils.isPlaying(playbackState)
                owner.adapter?.updatePlaybackState(owner.isPlaying, owner.nowPlaying)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Connection, receiver and billing listener are registered here and removed in onStop, so
        // none of them fire while the fragment is stopped.
        mediaBrowserConnection.connect()

        BroadcastHelper.registerReceiver2(requireContext(), userUpdateReceiver, "com.garlano.mytuner.events.USER_SELECTED_UPDATE")
        billingManager.addListener(billingListener)
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()

        BroadcastHelper.unregisterReceiver2(requireContext(), userUpdateReceiver)
        billingManager.removeListener(billingListener)
    }

    companion object
}
