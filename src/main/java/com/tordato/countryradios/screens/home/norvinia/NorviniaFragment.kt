/*
 * Shows the Norvinia playlists in a grid or list and marks the item that is currently playing. In
 * onViewCreated it builds the adapter and grid layout, observes the view model's items state
 * (Loading, Success, Failed) to switch between progress bar, empty or error text and list, and
 * creates the media browser connection. The connection's listeners write isPlaying and
 * currentPlayable into the fragment and push them to the adapter. The Success branch reads the
 * same two fields, so a list that loads after the connection keeps its selection. onStart and
 * onStop pair up connecting, the broadcast receiver and the billing listener.
 */
package com.tordato.countryradios.screens.home.norvinia

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.getWeak
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.NorviniaPlaylistInfo
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.databinding.CrFragmentHomeTabItemBinding
import com.tordato.countryradios.screens.main.MainViewModel
import com.tordato.radios.gb.R
import java.lang.ref.WeakReference

class NorviniaFragment: Fragment() {

    /**
     * Assigned in onCreateView; reading it earlier throws because it is lateinit.
     */
    lateinit var binding: CrFragmentHomeTabItemBinding

    val activityViewModel: MainViewModel by activityViewModels()
    /**
     * The factory hands the view model the repository held by the application singleton.
     */
    val viewModel: NorviniaViewModel by viewModels {
        NorviniaViewModel.Factory(MyApplication.getInstance().norviniaRepository)
    }

    private val billingModule: BillingManager by lazy { MyApplication.getInstance().billingModule }

    /**
     * Set to null when the view is destroyed, which is why every use goes through a safe call.
     */
    private var itemsAdapter: NorviniaPlaylistsAdapter? = null

    private var mediaBrowserConnection: MyMediaBrowserConnection? = null
    /**
     * Playback flag and item id, shared by both media listeners and the Success branch; both stay
     * at their defaults until the connection reports.
     */
    private var isPlaying = false
    private var currentPlayable: MediaServiceMediaId? = null

    private val purchaseListener = object : BillingManager.PurchaseListener {
        override fun onPurchaseUpdated(skuPrice: SkuPrice?, alreadyOwned: Boolean) {
            // Posting to the main looper keeps the adapter refresh on the UI thread whatever
            // thread reports the purchase.
            Handler(Looper.getMainLooper()).post { updateAdapterLayout() }
        }
    }

    private val lookup = object : GridLayoutManager.SpanSizeLookup() {

        override fun getSpanSize(position: Int): Int {
            // Asks the adapter how many of the grid's columns an item spans; if there is no
            // adapter, every position gets 0.
            return itemsAdapter?.getItemSpanSize(resources, position) ?: 0
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = CrFragmentHomeTabItemBinding.inflate(inflater, container)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The connection is created in onViewCreated, which runs before onStart, so it is normally
        // present here; the safe call covers a fragment that has no view.
        mediaBrowserConnection?.connect()
        EventsHelper.registerReceiver(
            context, eventsReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED",
            "com.garlano.mytuner.location.LOCATION_UPDATED"
        )

        // Registered only while the fragment is started and removed again in onStop, so a purchase
        // cannot refresh a stopped screen.
        billingModule.addListener(purchaseListener)
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection?.disconnect()
        EventsHelper.unregisterReceiver(context, eventsReceiver)

        billingModule.removeListener(purchaseListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The total column count comes from resources; the lookup splits those columns between
        // items.
        val columnsCount = resources.getInteger(R.integer.v_best_span_total)
        val layoutManager = WrapContentGridLayoutManager(requireContext(), columnsCount)
        layoutManager.spanSizeLookup = lookup

        with(binding.rvList) {
            setHasFixedSize(true)
            // Keeps up to 30 off-screen rows bound instead of rebinding them on scroll.
            setItemViewCacheSize(30)

            itemsAdapter = NorviniaPlaylistsAdapter(requireContext(), layoutManager.spanCount).apply {
                // On view destruction the listener is detached, the adapter destroyed and the
                // field cleared, so later callbacks become no-ops.
                observeOnDestroyView {
                    val currentAdapter = this@NorviniaFragment.itemsAdapter
                    currentAdapter?.onItemActionListener = null
                    currentAdapter?.destroy()
                    this@NorviniaFragment.itemsAdapter = null
                }
            }.also {
                this@with.layoutManager = layoutManager
                adapter = it
            }

            // Update initial state
            updateAdapterLayout()
        }

        val ctx = requireContext()

        // Each state sets visibility on its own; Failed leaves the list's visibility as it was
        // before.
        viewModel.items.observe(viewLifecycleOwner) { state ->
            when (state) {
                AppAsyncRequest.Loading -> {
                    binding.pbLoading.isVisible = true
                    binding.tvEmpty.isVisible = false
                    binding.rvList.isVisible = false
                }
                is AppAsyncRequest.Success -> {
                    // Reassigned on every Success so that clicks read the newest
                    // state.data.anyTopicsSelected.
                    itemsAdapter?.onItemActionListener = object : NorviniaPlaylistsAdapter.OnItemActionListener<Any?> {
                        override fun onFavoriteClicked(item: Any?) {
                            viewModel.addOrRemoveFavorite(item as NorviniaPlaylistInfo)
                        }

                        override fun onItemClicked(item: Any?) {
                            val playlist = item as NorviniaPlaylistInfo

                            // A personalized playlist while no topics are chosen opens the topic
                            // picker instead of passing the click on.
                            if (playlist.isPersonalizedForYou() && state.data.anyTopicsSelected.not()) {
                                findNavController().navigate(
                                    R.id.action_global_norviniaTopicsFragment,
                                    Bundle(),
                                    null
                                )
                            } else {
                                // Normal behavior
                                val value = "HOMETAB:%s".format("NEAR_ME")
                                activityViewModel.postItemClick(
                                    item = playlist,
                                    statisticsOpenSource = value
                                )
                            }
                        }
                    }

                    binding.pbLoading.isVisible = false

                    binding.tvEmpty.text = getString(R.string.TRANS_GENERAL_LIST_EMPTY)
                    binding.tvEmpty.isVisible = state.data.playlists.isEmpty()
                    itemsAdapter?.apply {
                        replaceItems(ctx, state.data.playlists)
                        // Replacing the items loses their highlight, so the stored playback state
                        // is applied again.
                        updateSelected(isPlaying = this@NorviniaFragment.isPlaying, id = currentPlayable)
                    }

                    binding.rvList.isVisible = true
                }
                is AppAsyncRequest.Failed -> {
                    binding.pbLoading.isVisible = false
                    binding.tvEmpty.text = getString(R.string.TRANS_NETWORK_ERROR)
                    binding.tvEmpty.isVisible = true
                }
            }
        }

        // The listeners hold only weak references, so the connection does not keep the fragment
        // reachable after it is gone.
        mediaBrowserConnection = MyMediaBrowserConnection(context, MediaService2::class.java).apply {
            val weak = this@NorviniaFragment.getWeak()
            setConnectionListener(ConnectionListener(weak))
            addMediaControllerListener(DataListener(weak))
        }
    }

    private fun updateAdapterLayout() {
        itemsAdapter?.apply {
            // When the preference is unset the default true selects grid mode; refresh then
            // redraws with the new mode.
            this.isGridModeEnabled = PreferencesHelpers.getBooleanSetting(
                this@NorviniaFragment.context,
                R.string.pref_key_best_list_is_grid,
                true
            )

            refresh(requireContext())
        }
    }

    // ================== BROADCAST RECEIVER ===================

    private val eventsReceiver = object : BroadcastReceiver() {

        // Each of the three actions registered in onStart is handled here; any other action is
        // ignored.
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // Only list mode reacts: every row is rebound with the payload true, while
                    // grid mode skips the update.
                    if (PreferencesHelpers.getBooleanSetting(
                            this@NorviniaFragment.context,
                            R.string.pref_key_best_list_is_grid,
                            true
                        ) == false
                    ) {
                        itemsAdapter?.notifyItemRangeChanged(0, itemsAdapter?.itemCount ?: 0, true)
                    }
                }
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    updateAdapterLayout()
                }
                "com.garlano.mytuner.location.LOCATION_UPDATED" -> viewModel.loadItems()
            }
        }
    }

    // ================ MEDIABROWSERCONNECTION ==================

    private class ConnectionListener(val owner: WeakReference<NorviniaFragment>) :
        MyMediaBrowserConnection.ConnectionListener {

        /**
         * Seeds the shared state from the controller's current playback state and metadata; with
         * no controller, the adapter gets the values already stored.
         */
        override fun onConnected() {
            owner.get()?.let { activity ->
                val mediaController = activity.mediaBrowserConnection?.mediaController
                if (mediaController != null) {
                    activity.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)
                    activity.currentPlayable = MediaMetadataUtils.fromMetadataToId(mediaController.metadata)
                }
                activity.itemsAdapter?.updateSelected(activity.isPlaying, activity.currentPlayable)
            }
        }

        /**
         * Losing the connection clears the highlight by resetting both fields to not playing and
         * no item.
         */
        override fun onDisconnected() {
            owner.get()?.let { activity ->
                activity.isPlaying = false
                activity.currentPlayable = null
                activity.itemsAdapter?.updateSelected(false, null)
            }
        }
    }

    private class DataListener(val owner: WeakReference<NorviniaFragment>) :
        MyMediaBrowserConnection.DataListener {

        /**
         * Updates only the playing flag and keeps the last known item id; loading counts as
         * playing.
         */
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.let { activity ->
                val isPlaying = PlaybackStateUtils.isLoadingOrPlaying(state)
                activity.isPlaying = isPlaying
                activity.itemsAdapter?.updateSelected(isPlaying, activity.currentPlayable)
            }
        }

        /**
         * Updates only the item id and reuses the last known playing flag, so each callback
         * changes one half of the selection.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.let { activity ->
                val currentPlayable = MediaMetadataUtils.fromMetadataToId(metadata)
                activity.currentPlayable = currentPlayable
                activity.itemsAdapter?.updateSelected(activity.isPlaying, currentPlayable)
            }
        }
    }
}
