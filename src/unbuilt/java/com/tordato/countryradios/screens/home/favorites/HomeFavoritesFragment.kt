/*
 * Shows the user's favorites on the home screen and keeps each row's playback marker in step with
 * the media service. The view model's LiveData drives the loading, empty, error and list states,
 * while a broadcast receiver and a billing listener ask it to reload and a receiver also reapplies
 * grid or list layout. A MediaServiceConnection built in onViewCreated connects in onStart and
 * disconnects in onStop. Its callbacks store isPlaying and episodeMapping on the fragment and push
 * them to the adapter whenever either changes or new items arrive, reaching the fragment only
 * through a weak reference.
 */
package com.tordato.countryradios.screens.home.favorites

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
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.garlano.android.createWeakReference
import com.garlano.android.fragment.FragmentHelper
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.PriceData
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaServiceConnection
import com.garlano.ituner.media.service2.session.MetadataMapping
import com.garlano.ituner.media.service2.session.PlaybackMapping
import com.garlano.ituner.media.service2.session.mapping.EpisodeMapping
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.DataHelper
import com.garlano.mytuner.dataprovider.helpers.ReceiverHelper
import com.tordato.countryradios.StringRes
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.databinding.FragmentHomeFavoritesBinding
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.favoritesrecents.FavoritesRecentsDirections
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainActivityViewModel
import java.lang.ref.WeakReference

class HomeFavoritesFragment : Fragment() {

    private lateinit var binding: FragmentHomeFavoritesBinding
    private val viewModel by viewModels<HomeFavoritesViewModel>()
    private val mainViewModel by activityViewModels<MainActivityViewModel>()

    /**
     * Nulled when the view is destroyed, so every use goes through a safe call and does nothing
     * while no view exists.
     */
    private var adapter: TabItemAdapter? = null

    private val billingManager by lazy {
        MyApplication.getInstance().billingModule
    }

    // Media session
    private var connection: MediaServiceConnection? = null
    /**
     * Last known playback state, cached so a freshly loaded item list can be marked at once
     * without waiting for the next media callback.
     */
    private var isPlaying: Boolean = false
    private var episodeMapping: EpisodeMapping? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHomeFavoritesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // onViewCreated runs before onStart, so the connection exists by the first start; the null
        // check covers a start with no view created.
        connection?.connect()

        // Registered here and unregistered in onStop, so broadcasts are handled only while the
        // fragment is started.
        ReceiverHelper.register(
            requireContext(),
            userSelectedReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
        billingManager.addListener(billingListener)
    }

    override fun onStop() {
        super.onStop()

        connection?.disconnect()

        ReceiverHelper.unregister(requireContext(), userSelectedReceiver)
        billingManager.removeListener(billingListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupList()
        updatePresentation()
        observeState()

        // Media session
        val weakRef = createWeakReference(this)
        connection = MediaServiceConnection(requireContext(), MediaService2::class.java)
            .apply {
                setConnectionCallback(SessionCallback(weakRef))
                setMetadataCallback(MetadataCallback(weakRef))
            }
    }

    private fun setupList() {
        binding.rvList.apply {
            setHasFixedSize(true)
            setItemViewCacheSize(30)
        }

        adapter = AdapterFactory.createAdapter(requireContext(), binding.rvList)
        // Detaches the listener and releases the adapter when the view is destroyed, so neither
        // outlives the RecyclerView it was built for.
        FragmentHelper.addOnDestroyViewListener(this) {
            adapter?.setListener(null)
            adapter?.release()
            adapter = null
        }

        adapter?.setListener(object : TabItemAdapter.ItemListener<UserSelectable> {
            override fun onAddClick() {
                findNavController()
                    .navigate(FavoritesRecentsDirections.actionToRecents())
            }

            // A plain click toggles the favorite flag through this fragment's view model.
            override fun onItemClicked(item: UserSelectable) {
                viewModel.toggleFavorite(item)
            }

            override fun onItemLongClicked(item: UserSelectable) {
                // Produces the tag "HOMETAB:FAVORITES", which identifies where the click came
                // from.
                val tagClick = String.format("HOMETAB:%s", "FAVORITES")
                mainViewModel.onItemClicked(item, tagClick)
            }
        })
    }

    private fun updatePresentation() {
        adapter?.apply {
            // Grid mode is the default when the preference has never been set.
            setGridMode(DataHelper.getBoolean(context, StringRes.prefKeyGridMode, true))
            refresh(requireContext())
        }
    }

    private fun observeState() {
        val context = requireContext()
        viewModel.getFavoritesLiveData().observe(viewLifecycleOwner) { state ->
            when (state) {
                // While loading, both the list and the empty text are hidden, so only the progress
                // view shows.
                ViewState.LoadingState -> {
                    binding.progress.visibility = View.VISIBLE
                    binding.emptyText.visibility = View.GONE
                    binding.rvList.visibility = View.GONE
                }
                is ViewState.Success -> {
                    binding.progress.visibility = View.GONE
                    binding.emptyText.apply {
                        text = getString(StringRes.noFavorites)
                        // The list is still made visible below, so an empty result shows the
                        // message over an empty list.
                        visibility = if (state.items.isEmpty()) View.VISIBLE else View.GONE
                    }

                    adapter?.setItems(context, state.items)
                    // New items carry no playback marker, so the cached state is reapplied after
                    // every load.
                    adapter?.updatePlayback(isPlaying, episodeMapping)

                    binding.rvList.visibility = View.VISIBLE
                }

                is ViewState.ErrorState -> {
                    binding.progress.visibility = View.GONE
                    binding.emptyText.apply {
                        text = getString(StringRes.loadError)
                        visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private val userSelectedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    viewModel.loadItems()
                }

                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    updatePresentation()
                }
            }
        }
    }


    private val billingListener = object : BillingManager.PurchaseListener {
        override fun onPurchase(priceData: PriceData?, success: Boolean) {
            // Posting to the main looper runs the reload on the main thread whatever thread
            // reports the purchase; it reloads whether or not the purchase succeeded.
            val handler = Handler(Looper.getMainLooper())
            handler.post(Runnable {
                viewModel.loadItems()
            })
        }
    }

    private class SessionCallback(
        private val owner: WeakReference<HomeFavoritesFragment>
    ) : MediaServiceConnection.ConnectionCallback {

        override fun onConnected(controller: MediaControllerCompat) {
            owner.get()?.apply {
                // Seeds the cached state from the controller's current playback state and metadata
                // as soon as the connection is made.
                isPlaying = PlaybackMapping.toPlaying(controller.playbackState)
                episodeMapping = MetadataMapping.toEpisodeMapping(controller.metadata)
                adapter?.updatePlayback(isPlaying, episodeMapping)
            }
        }

        override fun onDisconnected() {
            owner.get()?.apply {
                // Clears the cached state so no row stays marked as playing after the service
                // connection drops.
                isPlaying = false
                episodeMapping = null
                adapter?.updatePlayback(isPlaying, episodeMapping)
            }
        }
    }

    private class MetadataCallback(
        private val owner: WeakReference<HomeFavoritesFragment>
    ) : MediaServiceConnection.MetadataListener {

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.apply {
                // Only the episode changes here; the cached isPlaying is reused so the adapter
                // always gets both values together.
                episodeMapping = MetadataMapping.toEpisodeMapping(metadata)
                adapter?.updatePlayback(isPlaying, episodeMapping)
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.apply {
                // Only the playing flag changes here; the cached episodeMapping is kept.
                isPlaying = PlaybackMapping.toPlaying(state)
                adapter?.updatePlayback(isPlaying, episodeMapping)
            }
        }
    }
}
