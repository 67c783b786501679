/*
 * Runs the search screen: it reads the query from the header's text field, sends it to a view
 * model shared across the search navigation graph, and reacts to the loading and result states and
 * UI actions that view model emits. Text changes, billing updates and two app broadcasts all lead
 * back into the view model, which also receives the current playback state from a media browser
 * connection. The view model observers are attached by scheduleInitialLoad, and only once the
 * activity has reached CREATED and this fragment has a view. Receivers, the billing listener and
 * the media connection are registered in onStart and released in reverse order in onStop.
 */
package com.tordato.countryradios.screens.search

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.garlano.android.hideKeyboard
import com.garlano.android.showKeyboard
import com.garlano.android.fragment.observeViewLifecycle
import com.garlano.android.fragment.viewBinding
import com.garlano.android.weak
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.ituner.AppApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataMapper
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.repositories.CatalogRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.ui.view.listeners.textChanges
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.commontoolbars.bindSearchHeader
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.common.usecases.StartupTasks
import com.tordato.countryradios.databinding.CrFragmentSearchBinding
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class SearchFragment : Fragment() {

  private val analytics by lazy { AppApplication.getInstance().analyticsManager }
  private val games by lazy { AppApplication.getInstance().gamesRepository }
  var binding: CrFragmentSearchBinding by viewBinding()

  private var isRefreshPending = false
  /**
   * Scoped to the search_navigation graph, so the destinations reached from this screen inside
   * that graph share the same view model instance and its last results.
   */
  private val viewModel: SearchViewModel by navGraphViewModels(R.id.search_navigation) { createViewModelFactory() }
  /**
   * Assigned in onViewCreated, which the fragment lifecycle runs before onStart and onStop use
   * this connection.
   */
  private lateinit var mediaBrowserConnection: MediaBrowserConnection
  /**
   * This flag and mediaMetadata are overwritten by the media callbacks below, and each change is
   * passed to the view model through updateMediaState.
   */
  private var isPlaying = false
  private var mediaMetadata: MediaId? = null
  private val billing by lazy { AppApplication.getInstance().billingModule }

  /**
   * When a purchase changes, the current query is run again as a user query. The search is posted
   * to the main looper so that performSearch reads the view binding and calls the view model on
   * the main thread.
   */
  private val billingListener = object : BillingManager.PurchaseListener {
    override fun onPurchaseUpdated(sku: SkuPrice?, purchased: Boolean) {
      Handler(Looper.getMainLooper()).post { performSearch() }
    }
  }

  /**
   * Maps the two broadcast actions registered in onStart onto view model calls. Any other action
   * is ignored.
   */
  private val listChangeReceiver =
    object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
          "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> viewModel.clearMessage()
          "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" ->
            viewModel.showNoResults()
        }
      }
    }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Wait until the activity has started before attaching the observers.
    val lifecycle = requireActivity().lifecycle
    // This one-shot observer removes itself on the first onStart it receives, so
    // scheduleInitialLoad runs from here at most once per attach.
    lifecycle.addObserver(object : DefaultLifecycleObserver {
      override fun onStart(owner: LifecycleOwner) {
        lifecycle.removeObserver(this)
        scheduleInitialLoad()
      }
    })
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    binding = CrFragmentSearchBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onStart() {
    super.onStart()
    mediaBrowserConnection.connect()
    BroadcastHelper.registerReceiver2(
      requireContext(),
      listChangeReceiver,
      "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
      "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED",
    )
    billing.addListener(billingListener)
  }

  override fun onStop() {
    super.onStop()
    billing.removeListener(billingListener)
    BroadcastHelper.unregisterReceiver2(requireContext(), listChangeReceiver)
    mediaBrowserConnection.disconnect()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Both callbacks hold the fragment only through a weak reference, so the connection does not
    // keep a destroyed fragment alive.
    mediaBrowserConnection = MediaBrowserConnection(requireContext(), MediaService2::class.java)
    mediaBrowserConnection.setConnectedListener(MediaConnectionListener(weak()))
    mediaBrowserConnection.addListener(MediaSessionCallback(weak()))

    bindSearchInput()

    setupDynamicHeader()
    setupTabs()
    // This is the second call path into scheduleInitialLoad, alongside the activity observer set
    // up in onAttach. The isRefreshPending guard stops the view model observers from being added
    // twice.
    scheduleInitialLoad()
  }

  fun bindSearchInput() {
    val searchEditText = binding.dynamicHeader.editText
    // Typed text waits for 400 ms without further changes and is then trimmed. It is searched only
    // if at least three characters remain, so " abc " is searched as "abc" and "ab" is dropped.
    // These searches are marked as not user queries, unlike performSearch.
    searchEditText.textChanges()
      .debounce(400)
      .map { it?.toString()?.trim().orEmpty() }
      .filter { it.length > 2 }
      .onEach { query -> viewModel.search(query, isUserQuery = false) }
      .launchIn(lifecycleScope)

    // Both the IME search action and a hardware Enter key, which arrives as IME_NULL, only close
    // the keyboard and consume the event. The search itself comes from the debounced flow.
    searchEditText.setOnEditorActionListener { _, actionId, event ->
      when {
        actionId == EditorInfo.IME_ACTION_SEARCH -> {
          searchEditText.hideKeyboard()
          true
        }
        actionId == EditorInfo.IME_NULL &&
          event.keyCode == KeyEvent.KEYCODE_ENTER -> {
          searchEditText.hideKeyboard()
          true
        }
        else -> false
      }
    }
    viewLifecycleOwner.lifecycleScope.launch {
      searchEditText.showKeyboard()
    }
  }

  private fun setupTabs() {
    val adapter = TabsPagerAdapter(childFragmentManager, lifecycle)
    binding.viewPager.adapter = adapter
    // With autoRefresh set to true, the mediator rebuilds the tabs whenever the adapter's data
    // changes. Titles come from the adapter for each position.
    TabLayoutMediator(
      binding.tabLayout,
      binding.viewPager,
      true
    ) { tab, position ->
      configureTab(adapter, tab, position)
    }.attach()
  }

  private fun configureTab(adapter: TabsPagerAdapter, tab: TabLayout.Tab, position: Int) {
    tab.setText(adapter.getTabTitle(position))
  }

  private fun setupDynamicHeader() {
    val navController = findNavController()
    binding.dynamicHeader.bindSearchHeader(
      requireActivity().application,
      navController,
      games,
      analytics,
    )
  }

  /**
   * Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
   * must be attached again for a new view.
   */
  private fun observeViewModel() {
    viewModel.results.observe(viewLifecycleOwner) { requestState ->
      handleRequestState(requestState)
    }

    viewModel.itemView.observe(viewLifecycleOwner) { uiAction ->
      handleUiAction(uiAction)
    }
  }

  /**
   * Builds the factory that navGraphViewModels uses only when the graph-scoped view model does not
   * exist yet.
   */
  private fun createViewModelFactory(): ViewModelProvider.Factory = SearchViewModelFactory(
    SearchRepositoryImpl,
    CatalogRepository(GetLocationUseCase),
    UserContentUseCase(UserDataRepository(), PodcastRepository, analytics),
    AppApplication.getInstance().gamesRepository,
  )

  /**
   * Loading shows the progress bar. Content and error states are handled the same way: they log a
   * search analytics event, hide the progress bar and call setLoading(true).
   */
  private fun handleRequestState(requestState: ViewState<*>) {
    when (requestState) {
      is ViewState.LoadingState -> binding.progressBar.visibility = View.VISIBLE
      is ViewState.ContentState -> {
        analytics.logEvent(AnalyticsEvent.UsedSearch)
        binding.progressBar.visibility = View.GONE
        setLoading(true)
      }
      is ViewState.ErrorState -> {
        analytics.logEvent(AnalyticsEvent.UsedSearch)
        binding.progressBar.visibility = View.GONE
        setLoading(true)
      }
    }
  }

  /** Shows or hides the search contents and the tab pages. */
  fun setLoading(isVisible: Boolean) {
    // Passing false removes the content frame from the layout, but only makes the pager INVISIBLE,
    // so the pager keeps its layout space.
    binding.contentFrame.visibility = if (isVisible) View.VISIBLE else View.GONE
    binding.viewPager.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
  }

  /**
   * Content navigation opens the full results list for the given content type. A podcast opens its
   * detail page, and any other Playable item is played.
   */
  private fun handleUiAction(uiAction: SearchUiAction) {
    when (uiAction) {
      is SearchUiAction.NavigateToContent -> navigateToContent(uiAction.contentType)

      is SearchUiAction.PlayItem -> {
        binding.root.hideKeyboard()

        val item = uiAction.item
        when (item) {
          is Podcast -> navigateToPodcast(item)
          is Playable -> mediaBrowserConnection.currentMediaController()?.apply {
            // The extras tag this play request with a "SEARCH" statistics value. If the connection
            // has no current controller, nothing is played and the startup tasks are not run.
            val b = Bundle(1)
            b.putString("tordato.STATISTICS", "SEARCH")
            transportControls?.playFromMediaId(item.mediaID, b)
            StartupTasks.runStartupTasks(true, true, true)
          }
        }
      }
    }
  }

  /**
   * Reads the header text directly instead of the debounced flow, with the same rule that at least
   * three trimmed characters are needed, and marks the search as a user query.
   */
  fun performSearch() {
    val query = binding.dynamicHeader.editText.text?.toString()?.trim()
    if (query != null && query.length > 2) {
      viewModel.search(query, isUserQuery = true)
    }
  }

  fun navigateToContent(contentType: Int) {
    findNavController().navigate(
      SearchFragmentDirections.toSearchResultsFull(contentType)
    )
  }

  private fun navigateToPodcast(podcast: Podcast) {
    findNavController().navigate(
      SearchFragmentDirections.toPodcastDetail(podcast)
    )
  }

  private fun updateMediaState() {
    viewModel.postNavigation(isPlaying, mediaMetadata)
  }

  /**
   * All three conditions must hold: the activity is at least CREATED, the view exists, and no load
   * is pending. The flag is set before the view lifecycle block is registered, and the block
   * clears it again, which allows a later view to attach its own observers.
   */
  private fun scheduleInitialLoad() {
    if (requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) &&
      view != null &&
      !isRefreshPending
    ) {
      observeViewModel()

      isRefreshPending = true
      observeViewLifecycle { isRefreshPending = false }
    }
  }

  companion object

  private class MediaConnectionListener(
    private val owner: WeakReference<SearchFragment>
  ) : MediaBrowserConnection.ConnectedListener {
    /**
     * On connect, the controller's current playback state and metadata are copied into the
     * fragment before the view model is told, so the screen reflects playback that was already
     * running.
     */
    override fun onConnected(controller: MediaControllerCompat) {
      val f = owner.get() ?: return

      f.isPlaying = PlaybackStateUtils.isPlaying(controller.playbackState)
      f.mediaMetadata = MediaMetadataMapper.toMediaId(controller.metadata)
      f.updateMediaState()
    }

    /**
     * A lost connection is reported to the view model as "not playing" with no media item.
     */
    override fun onDisconnected() {
      val f = owner.get() ?: return

      f.isPlaying = false
      f.mediaMetadata = null
      f.updateMediaState()
    }
  }

  /**
   * Each session update changes only its own field, metadata or playing state, and then sends both
   * current values to the view model. If the fragment has already been collected, the update is
   * dropped.
   */
  private class MediaSessionCallback(
    private val owner: WeakReference<SearchFragment>
  ) : MediaBrowserConnection.ConnectionCallbacks {
    override fun onMetadataChanged(compat: MediaMetadataCompat?) {
      val f = owner.get() ?: return

      f.mediaMetadata = MediaMetadataMapper.toMediaId(compat)
      f.updateMediaState()
    }

    override fun onPlaybackStateChanged(compat: PlaybackStateCompat?) {
      val f = owner.get() ?: return

      f.isPlaying = PlaybackStateUtils.isPlaying(compat)
      f.updateMediaState()
    }
  }
}
