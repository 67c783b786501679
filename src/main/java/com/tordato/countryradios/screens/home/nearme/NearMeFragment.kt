/*
 * Shows radios near the user, driven by the view model's LocationState, and asks for coarse
 * location permission when it is missing. onViewCreated builds the adapter, observes the state and
 * creates a media browser connection. The connection's callbacks keep isPlaying and mediaItem
 * current and push them into the adapter. onStart connects and registers the broadcast receiver
 * and billing listener, and onStop undoes all three. The list is reloaded by the retry button,
 * location broadcasts, purchase updates and permission results, and a permission prompt can be
 * made on the first onResume after each onStop.
 */
package com.tordato.countryradios.screens.home.nearme

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.garlano.android.fragment.observeViewLifecycle
import com.garlano.android.weak
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.SkuPrice
import com.garlano.ituner.AppApplication
import com.garlano.ituner.location.LocationHelper
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataMapper
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.base.ui.SnackbarHelper
import com.tordato.countryradios.databinding.CoordinatorScreenBinding
import com.tordato.countryradios.remoteconfig.RemoteConfigManager
import com.tordato.countryradios.remoteconfig.nearme.NearMePopupLocation
import com.tordato.countryradios.remoteconfig.nearme.shouldShowPopup
import com.tordato.countryradios.remoteconfig.nearme.toAnalyticsEvent
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainViewModel
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference

class NearMeFragment : Fragment() {

    private lateinit var binding: CoordinatorScreenBinding
    /**
     * Created in setupRecyclerView and set to null when the view lifecycle ends, so every use goes
     * through ?. and callbacks that arrive without a view do nothing.
     */
    private var tabAdapter : TabItemAdapter? = null
    private var snackbar: Snackbar? = null
    private var mediaConnection: MediaBrowserConnection? = null
    /**
     * isPlaying and mediaItem hold the last known playback state, written by the two callback
     * classes and reapplied whenever Success replaces the list items.
     */
    private var isPlaying: Boolean = false
    private var mediaItem : MediaId? = null

    private val viewModel: NearMeViewModel by viewModels { NearMeViewModel.Factory() }
    private val mainViewModel : MainViewModel by activityViewModels()

    /**
     * Set to false once onResume has prompted, and set back to true in onStop, so at most one
     * prompt is made per start-stop cycle.
     */
    private var locationPromptPending = true

    /**
     * Lazy, so the application-level instances are looked up on first use rather than at
     * construction.
     */
    private val billing: BillingManager by lazy { createBilling() }
    private val remoteConfig: RemoteConfigManager by lazy { createRemoteConfig() }

    private val billingListener = object:BillingManager.PurchaseListener{
        override fun onPurchaseUpdated(sku: SkuPrice?, b: Boolean) {
            // Posting to the main looper runs the reload and the permission check on the main
            // thread, whichever thread delivers the purchase update.
            val handler = Handler(Looper.getMainLooper())
            handler.post { viewModel.loadNearby(hasLocationPermission()) }
        }
    }

    private val eventReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            when (intent.action){
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // Only list mode refreshes on this event; the preference defaults to grid mode
                    // (true) when unset, in which case the event is ignored.
                    if (!PrefsHelper.getBoolean(this@NearMeFragment.requireContext(), R.string.pref_key_grid_mode, true)) {
                        tabAdapter?.refreshAll()
                    }
                }
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    // refreshTabAdapter rereads the grid-mode preference before refreshing.
                    refreshTabAdapter()
                }
                "com.garlano.mytuner.location.LOCATION_UPDATED" -> {
                    // Reloads with whatever the permission is at the moment the broadcast arrives.
                    viewModel.loadNearby(hasLocationPermission())
                }
            }
        }
    }

    private fun createBilling(): BillingManager {
        return AppApplication.getInstance().billingModule
    }

    private fun createRemoteConfig(): RemoteConfigManager {
        return CountryRadiosApplication.getInstance().uiRemoteConfig
    }

    /**
     * Holds the fragment weakly, so the connection does not keep it alive. On connect it reads
     * both playback state and metadata from the controller; on disconnect it clears both, so no
     * item stays marked as playing.
     */
    class MediaConnectionCallback(owner: WeakReference<NearMeFragment>) : MediaBrowserConnection.ConnectedListener {

        private val ownerRef : WeakReference<NearMeFragment> = owner

        override fun onConnected(controller: MediaControllerCompat) {
            ownerRef.get()?.let {
                it.isPlaying = PlaybackStateUtils.isPlaying(controller.playbackState)
                it.mediaItem = MediaMetadataMapper.toMediaId(controller.metadata)
                it.tabAdapter?.updateNowPlaying(it.isPlaying, it.mediaItem)
            }
        }

        override fun onDisconnected() {
            ownerRef.get()?.let {
                it.isPlaying = false
                it.mediaItem = null
                it.tabAdapter?.updateNowPlaying(it.isPlaying, it.mediaItem)
            }
        }
    }

    /**
     * Each change updates only its own field (metadata sets mediaItem, playback state sets
     * isPlaying) and then pushes both fields to the adapter. The other field keeps its last value.
     */
    class MediaMetadataCallback(owner: WeakReference<NearMeFragment>) : MediaBrowserConnection.ConnectionCallbacks {

        private val ownerRef : WeakReference<NearMeFragment> = owner

        override fun onMetadataChanged(compat: MediaMetadataCompat?) {
            ownerRef.get()?.let {
                it.mediaItem = MediaMetadataMapper.toMediaId(compat)
                it.tabAdapter?.updateNowPlaying(it.isPlaying, it.mediaItem)
            }
        }

        override fun onPlaybackStateChanged(compat: PlaybackStateCompat?) {
            ownerRef.get()?.let {
                it.isPlaying = PlaybackStateUtils.isPlaying(compat)
                it.tabAdapter?.updateNowPlaying(it.isPlaying, it.mediaItem)
            }
        }
    }

    private fun setupViewModelObserver() {
        // Bound to viewLifecycleOwner, so state updates are delivered only while the view exists.
        viewModel.state.observe(viewLifecycleOwner) {
            showState(it)
        }
    }

    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    private fun isNearMeEnabled(): Boolean {
        return remoteConfig.currentLocationPopupSettings.isDoNotShow
    }

    /**
     * Each state sets the visibility of the button/message group, the progress bar and the list.
     * For example, Loading shows only the progress bar and empties the list, while Success hides
     * the group and shows the list.
     */
    private fun showState(state:LocationState){
        val appContext = requireContext()

        when(state) {
            is LocationState.RequestPermissionFirstTime -> {
                binding.progressBar.visibility = View.GONE
                binding.recyclerView.visibility = View.GONE
                binding.group.visibility = View.VISIBLE

                val buttonText = R.string.near_me_request_permission_button
                binding.button.setText(buttonText)

                val text = R.string.near_me_request_permission_message
                binding.textView.setText(text)
            }

            is LocationState.FailedUnknown -> {
                // No button text here; the failure message is shown in textView, which is made
                // visible explicitly.
                binding.group.visibility = View.GONE
                binding.progressBar.visibility = View.GONE
                binding.recyclerView.visibility = View.GONE

                val buttonText = ""
                binding.button.setText(buttonText)

                val text = R.string.near_me_failed_message
                binding.textView.setVisibility(View.VISIBLE)
                binding.textView.setText(text)
            }

            is LocationState.FailedLocation -> {
                binding.progressBar.visibility = View.GONE
                binding.recyclerView.visibility = View.GONE
                binding.group.visibility = View.VISIBLE

                val buttonText = R.string.near_me_location_failed_button
                binding.button.setText(buttonText)

                val text = R.string.near_me_location_failed_message
                binding.textView.setText(text)
            }

            is LocationState.Success -> {
                binding.group.visibility = View.GONE
                binding.textView.setText("")
                binding.progressBar.visibility = View.GONE
                tabAdapter?.let {
                    // Items are replaced first and the now-playing state is applied afterwards, so
                    // the new rows reflect the current item.
                    it.replaceItems(appContext, state.data)
                    it.updateNowPlaying(isPlaying, mediaItem)
                }
                binding.recyclerView.visibility = View.VISIBLE

                // Success can also follow loadNearby(false); without the permission, an indefinite
                // snackbar offers to request it.
                if (!hasLocationPermission()) showPermissionSnackbar()
                else dismissSnackbar()
            }

            is LocationState.Loading -> {
                binding.group.visibility = View.GONE
                binding.progressBar.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE

                val text = ""
                binding.textView.setText(text)
                tabAdapter?.let {
                    // Clears the rows and the now-playing highlight, so nothing from the previous
                    // result shows while loading.
                    it.replaceItems(appContext, emptyList<Radio>())
                    it.updateNowPlaying(false, null)
                }
            }
        }
    }

    private fun requestLocationPermission() {
        // 30583 is the request code checked in onRequestPermissionsResult
        LocationHelper.requestLocationPermission(this, 30583)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // Results with any other request code are ignored entirely.
        if (requestCode == 30583) {
            // The permissions are spread into an Array<String?>, the type the helper takes.
            LocationHelper.onRequestPermissionsResult(requireActivity(), arrayOf<String?>(*permissions), grantResults)

            val analytics = CountryRadiosApplication.getInstance().analyticsManager

            val activity = requireActivity()
            val locationPopupSettings = remoteConfig.currentLocationPopupSettings

            // A grant is always tracked. A denial is tracked only when a rationale should still be
            // shown, so a denial where the helper reports no rationale sends no event.
            if (LocationHelper.hasLocationPermission(activity)) {
                analytics.track(
                    AnalyticsEvent.LocationGranted(
                        popupMode = locationPopupSettings.popupLocation.toAnalyticsEvent(),
                    )
                )
            } else {
                if (LocationHelper.shouldShowPermissionRationale(activity)) {
                    analytics.track(
                        AnalyticsEvent.LocationRejected(
                            popupMode = locationPopupSettings.popupLocation.toAnalyticsEvent(),
                        )
                    )
                }
            }
            // Permission is checked again after the helper has processed the result.
            if (hasLocationPermission()) dismissSnackbar()
            // If permission is still missing and isNearMeEnabled returns true, the list is loaded
            // without location and the app's settings screen is opened.
            if (!hasLocationPermission() && isNearMeEnabled()) {
                viewModel.loadNearby(false)
                openAppSettings()
            }
        }
    }

    /**
     * Opens the system details screen for this app, identified by a package-scheme URI built from
     * its package name.
     */
    private fun openAppSettings() {
        val packageName = requireContext().packageName
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CoordinatorScreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The prompt is made only while locationPromptPending is true and the remote popup
        // settings allow it for the near-me tab location.
        if (isNearMeTabEnabled() && locationPromptPending) {
            requestLocationPermission()
            locationPromptPending = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With permission the button retries loading; without it, the button asks for permission.
        binding.button.setOnClickListener {
            if (hasLocationPermission()) viewModel.loadNearby(true)
            else requestLocationPermission()
        }

        setupRecyclerView()
        refreshTabAdapter()
        setupViewModelObserver()

        // Both callbacks share this one weak reference to the fragment.
        val ownerRef = this.weak()
        mediaConnection = MediaBrowserConnection(requireContext(), MediaService2::class.java)
        mediaConnection!!.setConnectedListener(MediaConnectionCallback(ownerRef))
        mediaConnection!!.addListener(MediaMetadataCallback(ownerRef))

        // First load, made with the permission status as it stands when the view is created.
        viewModel.loadNearby(hasLocationPermission())
    }


    private fun showPermissionSnackbar() {
        var text = getString(R.string.near_me_permission_snackbar_message)
        // A fixed name in the message is replaced, ignoring case, by the app_name string.
        text = text.replace("myTuner", getString(R.string.app_name), true)
        // Any earlier snackbar is dismissed first, so only one indefinite snackbar is on screen.
        snackbar?.dismiss()
        snackbar = SnackbarHelper.showSnackbar(binding.coordinatorLayout, text, Snackbar.LENGTH_INDEFINITE, getString(R.string.near_me_permission_snackbar_action), {
            requestLocationPermission()
        })
        // Dismissal is tied to the end of the view lifecycle. dismissSnackbar only clears the
        // field when nothing is shown, so repeated registrations do no harm.
        observeViewLifecycle {
            dismissSnackbar()
        }
    }

    private fun dismissSnackbar() {
        snackbar?.dismiss()
        snackbar = null
    }

    private fun refreshTabAdapter() {
        tabAdapter?.let {
            // Grid mode defaults to true when the preference is unset.
            it.gridMode = PrefsHelper.getBoolean(requireContext(), R.string.pref_key_grid_mode, true)
            it.refresh(requireContext())
        }
    }

    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            setHasFixedSize(true)
            // Keeps up to 30 off-screen item views cached.
            setItemViewCacheSize(30)
        }
        val tabAdapter = AdapterFactory.createHomeAdapter(requireContext(), binding.recyclerView)
        // The teardown reads this.tabAdapter when the view lifecycle ends, not the local value. It
        // detaches the listener before destroying the adapter.
        observeViewLifecycle {
            this.tabAdapter?.setListener(null)
            this.tabAdapter?.destroy()
            this.tabAdapter = null
        }
        tabAdapter.setListener(object :
            TabItemAdapter.Listener {
            override fun onMoreAction() { }
            override fun onSelectItem(item: Any) {
                // The cast requires the selected item to be a Radio.
                viewModel.toggleFavorite(item as Radio)
            }

            override fun onPlayItem(item: Any) {
                // The source tag is formatted to "HOMETAB:NEAR_ME".
                mainViewModel.postItemClick(item as Radio, "HOMETAB:%s"
                    .format("NEAR_ME"))
            }
        })
        this.tabAdapter = tabAdapter
    }

    override fun onStart() {
        super.onStart()
        // Connecting here pairs with the disconnect in onStop; the connection exists only after
        // onViewCreated.
        mediaConnection?.connect()

        // Listens for the same three actions that eventReceiver handles.
        BroadcastHelper.registerReceiver2(
            requireContext(), eventReceiver, "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED", "com.garlano.mytuner.location.LOCATION_UPDATED"
        )
        billing.addListener(billingListener)
    }

    override fun onStop() {
        super.onStop()
        // Lets the next onResume prompt again.
        locationPromptPending = true
        mediaConnection?.disconnect()
        BroadcastHelper.unregisterReceiver2(requireContext(), eventReceiver)
        billing.removeListener(billingListener)
    }

    /**
     * Delegates to shouldShowPopup with the near-me tab location and the app usage tracker.
     */
    private fun isNearMeTabEnabled(): Boolean {
        val settings = remoteConfig.currentLocationPopupSettings
        val tracker = CountryRadiosApplication.getInstance().appUsageTracker
        return settings.shouldShowPopup(
            location = NearMePopupLocation.SHOW_AT_TAB_NEAR_ME,
            usageTracker = tracker,
        )
    }
}
