/*
 * Shows the debugging suite's latest events in a ListView and refreshes the list from a view
 * model's latestEvents flow. In onCreate, once the SDK check passes, the activity reads the
 * isLoomit extra, sets the layout and calls setupFields. setupFields builds the view model, the
 * coroutine scopes, the app-visibility monitor and the adapter. onCreate then binds the list and
 * collects events into the adapter. The adapter gets periodic refreshes through collectAndInvoke,
 * which runs an action on each tickerFlow emission inside eventsScope. tickerFlow is only assigned
 * when the visibility flow reports Background, and onDestroy clears the view model and cancels
 * both scopes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.EventViewerAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.ViewerEventView
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventViewerDetailActivity
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventMapper
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.tickerFlow
import com.weldedor.android.xmediator.core.internal.AppVisibility
import com.weldedor.android.xmediator.core.internal.AppVisibilityMonitor
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

internal class EventViewerActivity : Activity() {

    companion object {

        const val EXTRA_IS_LOOMIT = "isLoomit"

        private fun creationLogMessage(isLoomit: Boolean) = "Creating EventViewerActivity... isLoomit: $isLoomit"

        /**
         * Starts the activity from any context, logging first. isLoomit travels as an intent extra
         * that onCreate reads back, with false when it is absent.
         */
        fun launch(
            context: Context,
            isLoomit: Boolean,
        ) {
            XMediatorLogger.info(Category.debuggingSuite) { creationLogMessage(isLoomit) }
            val intent =
                Intent(context, EventViewerActivity::class.java).also {
                    it.putExtra(EXTRA_IS_LOOMIT, isLoomit)
                }
            context.startActivity(intent)
        }
    }

    private var viewModel: EventViewerViewModel? = null
    private var scope: CoroutineScope? = null
    private var visibilityScope: CoroutineScope? = null
    private var adapter: EventViewerAdapter? = null
    private var binding: EventViewerActivityBinding? = null
    private var appVisibility: AppVisibilityMonitor? = null
    /**
     * Stays null until the first Background visibility event. A collectAndInvoke job launched
     * while it is null skips the collect and ends at once.
     */
    private var tickerFlow: Flow<*>? = null
    private var isLoomit: Boolean = false

    @Suppress("MagicNumber")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup runs only when checkSdkInitializedOrFinish returns true. Otherwise every field
        // stays null, and the safe calls in onDestroy do nothing.
        if (checkSdkInitializedOrFinish()) {
            isLoomit = intent.getBooleanExtra(EXTRA_IS_LOOMIT, false)
            setContentView(R.layout.com_weldedor_layout_activity_event_viewer)
            configureActionBar(
                titleRes = R.string.com_weldedor_string_event_viewer,
                isLoomit = isLoomit,
            )
            // setupFields must run before bindEventsList, because bindEventsList hands adapter to
            // the ListView and adapter is created in setupFields. In the reverse order the list
            // would get null.
            setupFields()
            bindEventsList()
            scope?.launch {
                viewModel?.latestEvents?.collect {
                    adapter?.updateData(it)
                }
            }
        }
    }

    private fun setupFields() {
        viewModel =
            EventViewerViewModel(
                getLatestEvents =
                    GetLatestEvents(
                        eventViewerRepository = ServiceLocator.inMemoryEventViewerRepository.value,
                        placementRepository = ServiceLocator.placementRepository.value,
                    ),
                viewerEventMapper =
                    ViewerEventMapper(
                        eventStore = ServiceLocator.adapterRegistry.value,
                    ),
            )
        // Both scopes run on the default dispatcher. scope carries the event and visibility
        // collection. eventsScope, also stored as visibilityScope, carries the ticker jobs, so it
        // can be cancelled on its own.
        scope = CoroutineScope(DispatcherProvider().defaultDispatcher.value)
        val eventsScope = CoroutineScope(DispatcherProvider().defaultDispatcher.value)
        visibilityScope = eventsScope
        appVisibility = AppVisibilityMonitor()
        scope?.launch {
            appVisibility?.visibility?.collect { visibility ->
                when (visibility) {
                    AppVisibility.Foreground -> {
                        // visibilityScope is the same object as eventsScope, so cancelling its
                        // context stops every job launched through collectAndInvoke.
                        this@EventViewerActivity.visibilityScope?.coroutineContext?.cancel()
                    }

                    AppVisibility.Background -> {
                        // Each Background event replaces the ticker with a new 500 ms flow.
                        // notifyDataSetChanged then asks the list to rebind its rows.
                        tickerFlow = tickerFlow(500.milliseconds)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
        adapter =
            EventViewerAdapter(
                setupEventsUpdate = { action -> collectAndInvoke(eventsScope, action) },
                onItemClick = { openEventDetail(it) },
            )
    }

    private fun openEventDetail(item: ViewerEventUI) {
        EventViewerDetailActivity.launch(this, item.placementId, isLoomit)
    }

    override fun onDestroy() {
        // The view model is cleared before the scopes are cancelled. Both scopes are cancelled so
        // no collection outlives the activity.
        viewModel?.onCleared()
        scope?.cancel()
        visibilityScope?.cancel()
        super.onDestroy()
    }

    /**
     * Launches one job in the given scope that calls action on every tickerFlow value. tickerFlow
     * is read when the job starts, so reassigning it later does not affect jobs already running.
     */
    private fun collectAndInvoke(
        scope: CoroutineScope,
        action: () -> Unit,
    ): Job =
        scope.launch {
            tickerFlow?.collect {
                action()
            }
        }

    private fun bindEventsList() {
        binding = EventViewerActivityBinding.bind(this)
        binding?.eventsList?.adapter = adapter
        // When the ListView recycles a row, rows that are ViewerEventView get onViewRecycled. The
        // safe cast skips other view types.
        binding?.eventsList?.setRecyclerListener {
            recycleEventView(it)
        }
    }

    private fun recycleEventView(view: View) {
        (view as? ViewerEventView)?.onViewRecycled()
    }

    /**
     * Holds only the events ListView. bind looks the view up by R.id.eventsList, so it must be
     * called after setContentView.
     */
    class EventViewerActivityBinding private constructor(
        val eventsList: ListView,
    ) {
        companion object {
            fun bind(activity: EventViewerActivity): EventViewerActivityBinding {
                val eventListView: ListView = activity.findViewById(R.id.eventsList)
                return EventViewerActivityBinding(
                    eventsList = eventListView,
                )
            }
        }
    }
}
