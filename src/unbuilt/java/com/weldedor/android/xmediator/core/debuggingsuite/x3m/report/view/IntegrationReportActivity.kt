/*
 * Shows which ad network adapters are integrated and which are missing, and lets the user share
 * the report. onCreate stops early if the SDK check fails. Otherwise it builds the view model when
 * ServiceLocator is initialized, or the not-initialized contract when it is not. It then launches
 * two collectors on one scope: one hands share events to the share helper as JSON, and the other
 * renders each network info value as an error message or as adapter rows. The menu's share item
 * calls onShareClicked, and onDestroy cancels the scope before clearing the contract.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action.GetNetworksInfo
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.IntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.X3MIntegrationReportNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.X3MIntegrationReportViewModel
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class IntegrationReportActivity : Activity() {

    /**
     * This stays null if onCreate returns at the SDK check, so the menu and destroy callbacks use
     * ?. and then do nothing.
     */
    private var contract: IntegrationReportContract? = null

    /**
     * Owned by this activity and cancelled in onDestroy; it is null on the same early-return path
     * as contract.
     */
    private var scope: CoroutineScope? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here skips the scope, the layout and the contract, so no collector is ever
        // started.
        if (checkSdkInitializedOrFinish(this).not()) return

        scope = CoroutineScope(DispatcherProvider().defaultDispatcher.value)

        // The layout must be set before the collectors start, because every render helper looks up
        // its views by id in it.
        setContentView(R.layout.com_weldedor_layout_activity_integration_report_x3m)

        // The view model needs the placement repository and metrics tracker from ServiceLocator,
        // so those are only read after isInitialized confirms it.
        contract = if (ServiceLocator.isInitialized()) {
            X3MIntegrationReportViewModel(
                getNetworksInfo = GetNetworksInfo(
                    ServiceLocator.placementRepositoryImpl.value,
                    ServiceLocator.adMetricsTracker.value
                )
            )
        } else {
            X3MIntegrationReportNotInitialized()
        }

        configureActionBar(R.string.com_weldedor_string_integration_report_label)

        // With the not-initialized contract, shareInfo is empty, so this coroutine ends at once
        // and the share item has no effect.
        scope?.launch {
            contract?.shareInfo?.collect {
                share(this@IntegrationReportActivity, "Integration report", it.toJsonString())
            }
        }

        // The view model's StateFlow delivers its current value first, so the screen shows the
        // not-initialized message until GetNetworksInfo emits. The collection only ends when the
        // scope is cancelled.
        scope?.launch {
            contract?.networkInfo?.collect { networkInfo ->
                when (networkInfo) {
                    NetworkInfo.Failed ->
                        setErrorMessage(R.string.com_weldedor_string_sdk_integrations_init_failed)

                    NetworkInfo.SdkNotInitialized ->
                        setErrorMessage(R.string.com_weldedor_string_sdk_integrations_missing_init)

                    is NetworkInfo.Success -> {
                        // When there are no adapters, one message replaces both sections instead
                        // of leaving them empty.
                        if (networkInfo.hasNoAdapters()) {
                            setErrorMessage(R.string.com_weldedor_string_sdk_integrations_empty)
                        } else {
                            // Successful rows are rendered before the missing section, which
                            // showMissingAdapters then shows or hides.
                            showSuccessAdapters(networkInfo.successAdapters)
                            showMissingAdapters(networkInfo.missingAdapters)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        return true
    }

    /**
     * The scope is cancelled before the contract is cleared, so neither collector reacts to
     * anything clearing the contract might cause.
     */
    override fun onDestroy() {
        scope?.cancel()
        contract?.onCleared()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every other item goes to the default Activity handling.
        if (item.itemId == R.id.action_share) {
            contract?.onShareClicked()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setErrorMessage(messageId: Int) {
        // Hides the missing-adapter section so the error text stands alone. Rows already added to
        // the success list are left in place.
        findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
        findViewById<TextView>(R.id.sdk_integrations_error_message).apply {
            visibility = View.VISIBLE
            text = getString(messageId)
        }
    }

    private fun showSuccessAdapters(networks: List<NetworkStatus.Successful>) {
        val mediationIntegrations = findViewById<LinearLayout>(R.id.sdk_integrations)
        // The report can have missing adapters but no successful ones. The empty message then
        // shows here, and the rows from showMissingAdapters still appear below it.
        if (networks.isEmpty()) {
            findViewById<TextView>(R.id.sdk_integrations_error_message).apply {
                visibility = View.VISIBLE
                text = resources.getText(R.string.com_weldedor_string_sdk_integrations_empty)
            }
            return
        } else {
            findViewById<TextView>(R.id.sdk_integrations_error_message).apply {
                visibility = View.GONE
            }
        }
        networks.forEach {
            XMediatorLogger.debug(Category.debuggingSuite) { "Found ${it.name} adapter version ${it.adapterVersion}" }
            // The item is inflated with attachToRoot false so the parent supplies its layout
            // params, and addView below does the actual attaching.
            val item = LayoutInflater.from(this).inflate(
                R.layout.com_weldedor_layout_list_item_success_partner, mediationIntegrations, false
            )
            item.findViewById<TextView>(R.id.tv_network_name).text = it.name
            item.findViewById<TextView>(R.id.tv_sdk_version).text = it.sdkVersion
            item.findViewById<TextView>(R.id.tv_adapter_version).text = it.adapterVersion

            val networkImageView = item.findViewById<RemoteImageView>(R.id.iv_network_image)
            // The logo is chosen by network name alone, so a name with no known image depends on
            // RemoteImageView's own fallback.
            networkImageView.setNetworkImageUrlByName(it.name)

            // Each call appends rows and never removes earlier ones.
            mediationIntegrations.addView(item)
        }
    }

    private fun showMissingAdapters(list: List<NetworkStatus.MissingAdapter>) {
        val mediationIntegrations =
            findViewById<LinearLayout>(R.id.adapter_missing_integrations)
        // An empty list hides the whole section, header included, instead of showing it with no
        // rows.
        if (list.isEmpty()) {
            findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
            return
        } else {
            findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.VISIBLE
        }
        list.forEach {
            XMediatorLogger.debug(Category.debuggingSuite) { "Missing adapter for ${it.name}" }
            val item = LayoutInflater.from(this).inflate(
                R.layout.com_weldedor_layout_list_item_missing_partner, mediationIntegrations, false
            )
            item.findViewById<TextView>(R.id.tv_network_name).text = it.name
            // Each row shows the adapter error text exactly as it came from the report.
            item.findViewById<TextView>(R.id.tv_adapter_error).text = it.error

            val networkImageView = item.findViewById<RemoteImageView>(R.id.iv_network_image)
            networkImageView.setNetworkImageUrlByName(it.name)

            mediationIntegrations.addView(item)
        }
    }

    companion object {
        /**
         * Starts the activity from the given context with no extras, because onCreate reads
         * everything it needs from ServiceLocator.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating IntegrationReportActivity..." }
            val intent = Intent(context, IntegrationReportActivity::class.java)
            context.startActivity(intent)
        }
    }
}
