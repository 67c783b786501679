/*
 * Shows the A/B tests in a list and lets the user force or reset a test's group. onCreate builds
 * the views through initViews, then collects the contract's abTests flow into the adapter,
 * swapping subtitles and hiding the spinner on each emission. Tapping a group goes through
 * showConfirmationDialog, which sets the restart banner state and launches forceGroup or
 * resetABTest on the activity's own scope. onDestroy cancels that scope before clearing the
 * contract, so no collection or pending action continues after the screen is torn down.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ForceABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.GetABTests
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABGroupUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.adapter.ABTestAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerState
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.getDebuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.internal.CoroutineScopeProvider
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class ABTestActivity : Activity() {

    /**
     * Null until initViews runs, and stays null when checkSdkInitializedOrFinish fails, which is
     * why every use is null-safe.
     */
    private var contract: ABTestContract? = null
    private var scope: CoroutineScope? = null

    private var adapter: ABTestAdapter? = null
    private var progressBar: ProgressBar? = null

    private fun initViews() {
        scope = CoroutineScope(CoroutineScopeProvider().defaultDispatcher)

        val abTestService = ServiceLocator.abTestService

        // When ServiceLocator is not initialized, ABTestNotInitialized is used instead, so the
        // rest of the screen can call the contract in the same way.
        contract = if (ServiceLocator.isInitialized()) {
            ABTestViewModel(
                GetInitializationStatus(ServiceLocator.placementRepositoryImpl),
                GetABTests(abTestService),
                ForceABTestGroup(abTestService),
                ResetABTestGroup(abTestService)
            )
        } else {
            ABTestNotInitialized()
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        adapter = ABTestAdapter().apply {
            // Passes the tapped item's position and group to showConfirmationDialog, which chooses
            // between forcing and resetting.
            setOnGroupClickListener { position, group ->
                showConfirmationDialog(position, group)
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        progressBar = findViewById(R.id.loadingSpinner)
        // The spinner stays visible until the collector in onCreate receives the first abTests
        // emission.
        progressBar?.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Layout, views and collection are set up only when this returns true; otherwise scope and
        // contract stay null and onDestroy does nothing with them.
        if (checkSdkInitializedOrFinish()) {
            setContentView(R.layout.com_weldedor_layout_activity_ab_test)
            configureActionBar(title = R.string.com_weldedor_string_ab_testing_label, true)

            initViews()

            // collect suspends for as long as the flow keeps emitting, so this coroutine runs
            // until onDestroy cancels the scope.
            scope?.launch {
                contract?.abTests?.collect {
                    adapter?.updateData(it)

                    // An empty list shows subtitleDefault and hides subtitleSuccess, and any
                    // non-empty list swaps the two.
                    if (it.isEmpty()) {
                        findViewById<View>(R.id.subtitleDefault).visibility = View.VISIBLE
                        findViewById<View>(R.id.subtitleSuccess).visibility = View.GONE
                    } else {
                        findViewById<View>(R.id.subtitleDefault).visibility = View.GONE
                        findViewById<View>(R.id.subtitleSuccess).visibility = View.VISIBLE
                    }

                    // Hidden on every emission, including an empty one.
                    progressBar?.visibility = View.GONE
                }
            }
        }
    }

    override fun onDestroy() {
        // Cancelling first stops the collector and any force or reset still running before the
        // contract is cleared.
        scope?.cancel()
        contract?.onCleared()
        super.onDestroy()
    }

    /**
     * A forced group tapped while the banner is AFTER_FORCE_SET is reset at once, with no dialog,
     * and the banner is cleared. Any other forced group asks before resetting. A group that is not
     * forced asks before forcing it.
     */
    private fun showConfirmationDialog(position: Int, group: ABGroupUI) {
        if (group.isForced) {
            if (RestartBannerStateStore.state.value == RestartBannerState.AFTER_FORCE_SET) {
                RestartBannerStateStore.clear()
                scope?.launch {
                    contract?.resetABTest(position)
                }
            } else {
                ABTestDialogHelper.showResetGroupDialog(this@ABTestActivity) {
                    confirmResetGroup(position)
                }
            }
        } else {
            ABTestDialogHelper.showForceGroupDialog(this@ABTestActivity) {
                confirmForceGroup(position, group)
            }
        }
    }

    private fun confirmResetGroup(position: Int) {
        // The banner state is set before the reset is launched, so it changes even if the
        // coroutine has not run yet.
        RestartBannerStateStore.setState(RestartBannerState.AFTER_RESET)
        scope?.launch {
            contract?.resetABTest(position)
        }
    }

    private fun confirmForceGroup(
        position: Int,
        group: ABGroupUI
    ) {
        // Setting AFTER_FORCE_SET here is what lets a later tap on this forced group reset it
        // without a dialog.
        RestartBannerStateStore.setState(RestartBannerState.AFTER_FORCE_SET)
        scope?.launch {
            contract?.forceGroup(position, group.name)
        }
    }

    companion object {
        private const val CREATION_LOG = "Creating ABTestActivity..."
        fun launch(context: Context) {
            XMediatorLogger.info(Category.getDebuggingSuite()) { CREATION_LOG }
            val intent = Intent(context, ABTestActivity::class.java)
            context.startActivity(intent)
        }
    }
}
