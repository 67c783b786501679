/*
 * Shows the recorded events for one placement as a list and lets the user share them from the
 * action bar. The companion's launch puts the placement id and the loomit flag into the intent;
 * onCreate reads them back to configure the action bar and build the view model. Coroutine
 * collectors started in onCreate push event lists into the adapter, forward share messages to the
 * share helper and react to app visibility changes. onDestroy clears the view model and cancels
 * both scopes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.ViewerEventView
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter.EventViewerDetailAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.tickerFlow
import com.weldedor.android.xmediator.core.internal.AppVisibility
import com.weldedor.android.xmediator.core.internal.AppVisibilityMonitor
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.DebugConfig
import com.weldedor.android.xmediator.core.internal.ServiceLocator

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class EventViewerDetailActivity : Activity() {

    private var viewModel: EventViewerDetailViewModel? = null
    private var scope: CoroutineScope? = null
    private var binding: EventViewerDetailActivityBinding? = null
    private var adapter: EventViewerDetailAdapter? = null
    /**
     * Cancelled when app visibility turns Foreground and again in onDestroy.
     */
    private var observeScope: CoroutineScope? = null
    private var visibilityFlow: AppVisibilityMonitor? = null
    private var isLoomit: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the check returns false no field is assigned, and later code reaches the fields
        // only through safe calls, so the menu and destroy handling do nothing.
        if (checkSdkInitializedOrFinish(this)) {
            // A missing extra defaults to false.
            isLoomit = intent.getBooleanExtra(EXTRA_IS_LOOMIT, false)

            setContentView(R.layout.com_weldedor_layout_activity_event_viewer_detail)
            configureActionBar(this, R.string.com_weldedor_string_event_viewer, isLoomit)

            // Both scopes use the default dispatcher; scope hosts all three collectors below, so
            // cancelling it in onDestroy stops them together.
            scope = CoroutineScope(DispatcherProvider().defaultDispatcher.value)
            observeScope = CoroutineScope(DispatcherProvider().defaultDispatcher.value)
            visibilityFlow = AppVisibilityMonitor()

            // placementID is null when the intent lacks the extra; each dependency comes from
            // ServiceLocator through an as cast, which throws ClassCastException if the located
            // object is not of that type.
            viewModel = EventViewerDetailViewModel(
                placementID = intent.getStringExtra(EXTRA_PLACEMENT_ID),
                getPlacementDetails = GetPlacementDetails(
                    eventViewerRepository = ServiceLocator.eventViewerRepository.value as InMemoryEventViewerRepository,
                    placementRepository = ServiceLocator.mediationServiceRetrofit.value as PlacementRepository,
                ),
                mapper = ViewerEventMapper(
                    eventStore = ServiceLocator.eventStore.value as DebugConfig
                )
            )
            // Created before setupEventsList, which attaches it to the list view.
            adapter = EventViewerDetailAdapter()

            scope?.launch {
                visibilityFlow?.visibility?.collect { visibility ->
                    when (visibility) {
                        AppVisibility.Foreground -> {
                            observeScope?.coroutineContext?.cancel()
                        }

                        AppVisibility.Background -> {
                            tickerFlow(500.milliseconds)
                            adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }

            // Must run after setContentView, because the binding looks up the list view in the
            // inflated layout, and after the adapter exists.
            setupEventsList()

            // Each emission replaces the adapter's rows with that model's detailEvents.
            scope?.launch {
                viewModel?.events?.collect { ui ->
                    adapter?.updateData(ui.detailEvents)
                }
            }

            // Each share message goes to the share helper with the title "Event Viewer" and its
            // toString text.
            scope?.launch {
                viewModel?.shareInfo?.collect { message ->
                    share(this@EventViewerDetailActivity, "Event Viewer", message.toString())
                }
            }
        }
    }

    /**
     * Attaches the adapter and, whenever the ListView recycles a row, calls onViewRecycled on rows
     * that are ViewerEventView; other row types are left alone.
     */
    private fun setupEventsList() {
        binding = EventViewerDetailActivityBinding.bind(this)
        binding?.eventsList?.adapter = adapter
        binding?.eventsList?.setRecyclerListener { view ->
            if (view is ViewerEventView) {
                view.onViewRecycled()
            }
        }
    }

    /**
     * Returning true makes the inflated share menu show.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        return true
    }

    /**
     * Clears the view model before cancelling the scopes, and calls super last.
     */
    override fun onDestroy() {
        viewModel?.onCleared()
        scope?.cancel()
        observeScope?.cancel()

        super.onDestroy()
    }

    /**
     * Only the share item is handled here, returning true after notifying the view model; any
     * other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == R.id.action_share) {
            viewModel?.onShareClicked()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    /**
     * The private constructor means instances come only from bind.
     */
    private class EventViewerDetailActivityBinding private constructor(
        val eventsList: ListView
    ) {
        companion object {
            fun bind(activity: EventViewerDetailActivity): EventViewerDetailActivityBinding {
                val eventsList = activity.findViewById<ListView>(R.id.eventsList)
                return EventViewerDetailActivityBinding(
                    eventsList = eventsList,
                )
            }
        }
    }

    companion object {

        /**
         * These keys are shared by launch and onCreate; changing one side alone breaks the
         * hand-off.
         */
        const val EXTRA_PLACEMENT_ID = "weldedor-param-placement-id"
        const val EXTRA_IS_LOOMIT = "isLoomit"

        /**
         * Logs at info level, then starts the activity with both extras set.
         */
        fun launch(context: Context, placementId: String, isLoomit: Boolean) {
            XMediatorLogger.info(Category.debuggingSuite) { creationMessage(isLoomit) }
            val intent = Intent(context, EventViewerDetailActivity::class.java).apply {
                putExtra(EXTRA_PLACEMENT_ID, placementId)
                putExtra(EXTRA_IS_LOOMIT, isLoomit)
            }

            context.startActivity(intent)
        }

        private fun creationMessage(isLoomit: Boolean): String {
            return "Creating EventViewerDetailActivity... isLoomit: $isLoomit"
        }
    }
}
