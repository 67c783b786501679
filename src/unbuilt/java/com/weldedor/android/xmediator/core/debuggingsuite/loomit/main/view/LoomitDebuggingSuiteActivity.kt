package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.StringRes

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.HealthCheckActivity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.HealthCheckContract
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.HealthCheckNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.HealthCheckViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckSummaryUi
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view.ABTestActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view.ABTestDialogHelper
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.view.AdQualityActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view.UserInfoActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.domain.GetABTestWithForcedGroupsAction
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerState
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.view.IntegrationReportActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.TestModeConfigActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.xmediator.core.internal.ServiceLocator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The nullable fields stay null when onCreate returns early, so every later use goes through safe
 * calls or early returns.
 */
internal class LoomitDebuggingSuiteActivity : Activity() {

    private var mainMenuContract: LoomitMainMenuContract? = null
    private var appInfoContract: AppInfoContract? = null
    private var healthCheckContract: HealthCheckContract? = null
    private var scope: CoroutineScope? = null

    /**
     * Last forced A/B test emitted by the main menu contract; showForcedABTestGroup reads it on
     * every trigger, not only when it changes.
     */
    private var forcedAbTest: ForcedABTestUI? = null
    /**
     * View references cached by initViews; showForcedABTestGroup does nothing while any of them is
     * still null.
     */
    private var selectedPartnerContainer: View? = null
    private var forcedMessageView: TextView? = null
    private var forcedGroupView: TextView? = null
    private var resetButton: Button? = null
    private var mediatorIconsContainer: LinearLayout? = null
    /**
     * Visibility the banner should have once loading ends; written by every banner redraw and read
     * by showLoadingIndicator. Starts as GONE, so the banner stays hidden until a redraw decides
     * otherwise.
     */
    private var forcedContainerVisibility: Int = View.GONE

    companion object {
        private const val CREATING_DEBUGGING_SUITE_MESSAGE = "Creating DebuggingSuiteActivity..."

        /**
         * Entry point usable from any Context; FLAG_ACTIVITY_NEW_TASK is required by Android when
         * the caller is not an Activity.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { CREATING_DEBUGGING_SUITE_MESSAGE }

            val intent = Intent(context, LoomitDebuggingSuiteActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this check fails, nothing below runs: there is no layout, no scope and no
        // contracts, and onDestroy copes through its null-safe calls.
        if (!checkSdkInitializedOrFinish(this)) {
            return
        }
        setContentView(R.layout.com_weldedor_layout_activity_debugging_suite_loomit)
        configureActionBar(
            this,
            R.string.com_weldedor_string_title_debugging_suite,
            true,
            true
        )

        // Main dispatcher, so every collector below can touch views directly; cancelled in
        // onDestroy.
        scope = CoroutineScope(Dispatchers.Main)

        // Each contract checks initialization on its own. When the locator is not ready, a
        // NotInitialized variant of the same contract is used, so the collectors and clicks below
        // need no extra branching.
        mainMenuContract = if (ServiceLocator.isInitialized()) {
            LoomitMainMenuViewModel(
                GetABTestWithForcedGroupsAction(
                    ServiceLocator.abTestService.value
                ),
                ResetABTestGroup(ServiceLocator.abTestService.value)
            )
        } else {
            LoomitMainMenuNotInitialized()
        }

        appInfoContract = if (ServiceLocator.isInitialized()) {
            AppInfoViewModel(
                GetAppInfo(
                    ServiceLocator.requireApplication().applicationContext,
                    ServiceLocator.debuggingSuiteRepository.value
                )
            )
        } else {
            AppInfoNotInitialized()
        }

        healthCheckContract = if (ServiceLocator.isInitialized()) {
            HealthCheckViewModel(
                ServiceLocator.retryPolicy.value,
                ServiceLocator.eventStore.value
            )
        } else {
            HealthCheckNotInitialized()
        }

        // Views must be found and bound before the collectors start, because showForcedABTestGroup
        // returns early until the cached view fields are set.
        initViews()

        // One coroutine per stream, so a slow or silent stream never blocks the others.
        scope?.launch {
            appInfoContract?.appInfoUI?.collect { bindAppInfo(it) }
        }
        scope?.launch {
            // Each emitted value is serialized to JSON and handed to the share helper, so a share
            // sheet opens once per emission, not once per click.
            appInfoContract?.shareAppInfo?.collect { json ->
                share(this@LoomitDebuggingSuiteActivity, "App Info", json.toJsonString())
            }
        }
        scope?.launch {
            // The value is cached before the redraw so that later redraws caused by the banner
            // state or loading use the same test.
            mainMenuContract?.forcedAbTest?.collect {
                forcedAbTest = it
                showForcedABTestGroup()
            }
        }
        scope?.launch {
            // The emitted state is ignored; showForcedABTestGroup reads the store's current value
            // itself.
            RestartBannerStateStore.state.collect { showForcedABTestGroup() }
        }
        scope?.launch {
            // While loading, the banner is hidden. When loading ends, the banner is redrawn, and
            // showLoadingIndicator restores the remembered visibility.
            mainMenuContract?.isLoading?.collect {
                showLoadingIndicator(it)
                if (!it) {
                    showForcedABTestGroup()
                }
            }
        }
        scope?.launch {
            // Health check title and section are shown or hidden together.
            healthCheckContract?.isHealthCheckEnabled?.collect { enabled ->
                findViewById<View>(R.id.healthCheckTitle).visibility =
                    if (enabled) View.VISIBLE else View.GONE
                findViewById<View>(R.id.healthCheckSection).visibility =
                    if (enabled) View.VISIBLE else View.GONE
            }
        }
        scope?.launch {
            healthCheckContract?.healthCheckSummary?.collect { bindHealthCheckSummary(it) }
        }
    }

    /**
     * Inflates the close menu; its close item is handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_close, menu)
        return true
    }

    /**
     * Contracts are cleared before the scope is cancelled. Any member may be null here if onCreate
     * returned early.
     */
    override fun onDestroy() {
        mainMenuContract?.onCleared()
        appInfoContract?.onCleared()
        healthCheckContract?.onCleared()
        scope?.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Finishes the screen on close; any other item goes to the default handling.
        if (item.itemId == R.id.action_close) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Adds nothing to the default behaviour; the main menu refresh lives in onStart.
     */
    override fun onResume() {
        super.onResume()
    }

    /**
     * Runs each time the screen becomes visible again, for example after returning from the A/B
     * test screen, so the forced group is refetched.
     */
    override fun onStart() {
        super.onStart()
        mainMenuContract?.onResume()
    }

    /**
     * Caches the banner views, draws placeholder content and wires every navigation button.
     */
    private fun initViews() {
        selectedPartnerContainer = findViewById(R.id.containerSelectedPartner)
        // The force message is looked up inside the banner container, not across the whole layout.
        forcedMessageView = selectedPartnerContainer?.findViewById(R.id.ab_test_force_message)
        forcedGroupView = findViewById(R.id.forcedGroup)
        resetButton = findViewById(R.id.buttonResetABTest)
        mediatorIconsContainer = findViewById(R.id.mediatorIconsContainer)

        // Placeholder app info and a zero health summary give the cards content before the first
        // emissions arrive.
        bindAppInfo(AppInfoUI.noData())
        bindHealthCheckSummary(HealthCheckSummaryUi.Success(0, 0, 0))

        findViewById<View>(R.id.buttonShareAppInfo).setOnClickListener(::onShareAppInfoClick)
        findViewById<View>(R.id.healthCheckSection).setOnClickListener(::onHealthCheckClick)
        findViewById<View>(R.id.buttonAppInfo).setOnClickListener(::onAppInfoClick)
        findViewById<View>(R.id.buttonIntegrationReport)
            .setOnClickListener(::onIntegrationReportClick)
        findViewById<View>(R.id.buttonABTesting).setOnClickListener(::onAbTestingClick)
        // The event viewer button is shown only when its toggle is on; otherwise it keeps the
        // visibility set in the layout. The buttons below are always made visible.
        if (XMediatorToggles.isDebuggingSuiteEventViewerEnabled) {
            findViewById<View>(R.id.buttonEventViewer).let { view ->
                view.visibility = View.VISIBLE
                view.setOnClickListener(::onEventViewerClick)
            }
        }
        findViewById<View>(R.id.buttonPrivacySettings).let { view ->
            view.visibility = View.VISIBLE
            view.setOnClickListener(::onPrivacyClick)
        }
        findViewById<View>(R.id.buttonAdQuality).let { view ->
            view.visibility = View.VISIBLE
            view.setOnClickListener(::onAdQualityClick)
        }
        findViewById<View>(R.id.buttonTestModeConfig).let { view ->
            view.visibility = View.VISIBLE
            view.setOnClickListener(::onTestModeClick)
        }
        setupDeveloperSettings()
    }

    /**
     * Only forwards the click. The share itself happens when the contract emits on shareAppInfo,
     * which onCreate collects.
     */
    private fun onShareAppInfoClick(@Suppress("UNUSED_PARAMETER") view: View) {
        appInfoContract?.onShareClicked()
    }

    /**
     * With the toggle off, the text view is left exactly as the layout defines it. With a custom
     * country code set, the label shows that code in the accent colour; either way a click opens
     * the developer settings screen.
     */
    private fun setupDeveloperSettings() {
        if (!XMediatorToggles.debuggingSuiteDeveloperSettings) return

        val developerSettingsText = findViewById<TextView>(R.id.developerSettingsText)
        developerSettingsText.visibility = View.VISIBLE

        val customCountry = DeveloperSettingsHelper.customCountryCode
        if (customCountry != null) {
            developerSettingsText.text =
                getString(R.string.developer_settings_label_country, customCountry)
            developerSettingsText.setTextColor(resources.getColor(R.color.com_weldedor_color_accent))
        }

        developerSettingsText.setOnClickListener { DeveloperSettingsScreen.showIn(this, true) }
    }

    private fun onHealthCheckClick(@Suppress("UNUSED_PARAMETER") view: View) {
        HealthCheckActivity.launch(this, true)
    }

    private fun onAppInfoClick(@Suppress("UNUSED_PARAMETER") view: View) {
        UserInfoActivity.launch(this, true)
    }

    private fun onIntegrationReportClick(@Suppress("UNUSED_PARAMETER") view: View) {
        IntegrationReportActivity.launch(this)
    }

    private fun onAbTestingClick(@Suppress("UNUSED_PARAMETER") view: View) {
        ABTestActivity.launch(this)
    }

    private fun onEventViewerClick(@Suppress("UNUSED_PARAMETER") view: View) {
        EventViewerActivity.launch(this, true)
    }

    private fun onPrivacyClick(@Suppress("UNUSED_PARAMETER") view: View) {
        PrivacySettingsActivity.launch(this, true)
    }

    private fun onAdQualityClick(@Suppress("UNUSED_PARAMETER") view: View) {
        AdQualityActivity.launch(this, true)
    }

    private fun onTestModeClick(@Suppress("UNUSED_PARAMETER") view: View) {
        TestModeConfigActivity.launch(this)
    }

    /**
     * Name and icon come from PackageManager for this app's own package on every call. Only the
     * key, bundle id and version rows come from the emitted UI model.
     */
    private fun bindAppInfo(ui: AppInfoUI) {
        val packageInfo = packageManager.getApplicationInfo(packageName, 0)
        val appName = packageManager.getApplicationLabel(packageInfo).toString()
        val appIcon = packageManager.getApplicationIcon(packageInfo)

        findViewById<ImageView>(R.id.imageAppIcon).setImageDrawable(appIcon)
        findViewById<TextView>(R.id.textAppName).text = appName
        findViewById<TextView>(R.id.textAppKey).text =
            buildLabel(R.string.com_weldedor_string_app_key_label, ui.appKey)
        findViewById<TextView>(R.id.textBundleId).text =
            buildLabel(R.string.com_weldedor_string_bundle_id_label, ui.bundleId)
        findViewById<TextView>(R.id.textAppVersion).text =
            buildLabel(R.string.com_weldedor_string_app_version_label, ui.appVersion)
        findViewById<TextView>(R.id.textSdkVersion).text =
            buildLabel(R.string.com_weldedor_string_sdk_version_text, ui.sdkVersion)

        val unityPackageVersionTextView = findViewById<TextView>(R.id.unityPackageVersion)
        // The Unity package row is shown only when the model has a version, and is hidden again if
        // a later emission lacks one.
        if (ui.unityPackageVersion != null) {
            unityPackageVersionTextView.visibility = View.VISIBLE
            unityPackageVersionTextView.text = buildLabel(
                R.string.com_weldedor_string_unity_package_version_label,
                ui.unityPackageVersion
            )
        } else {
            unityPackageVersionTextView.visibility = View.GONE
        }
    }

    /**
     * Makes a rich text "label: value". Only the label and its ": " suffix are bold and scaled to
     * 85%, because both spans stop at label.length. For example, a label reading "Key" becomes
     * "Key: " (5 chars), the spans cover 0..5, and the value appended after them stays plain.
     */
    private fun buildLabel(@StringRes labelRes: Int, value: String): SpannableStringBuilder {
        val label = "${getString(labelRes)}: "
        val spannable = SpannableStringBuilder()

        spannable.append(label)
        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, label.length, 0)
        spannable.setSpan(RelativeSizeSpan(0.85f), 0, label.length, 0)

        spannable.append(value)
        return spannable
    }

    /**
     * An init failure swaps the count columns for a failure container. A success shows the columns
     * and lays out three priority cells.
     */
    private fun bindHealthCheckSummary(ui: HealthCheckSummaryUi) {
        when (ui) {
            is HealthCheckSummaryUi.InitFailed -> {
                findViewById<View>(R.id.healthCheckColumnsContainer).visibility = View.GONE
                findViewById<View>(R.id.healthCheckInitFailedContainer).visibility = View.VISIBLE
            }
            is HealthCheckSummaryUi.Success -> {
                findViewById<View>(R.id.healthCheckColumnsContainer).visibility = View.VISIBLE
                findViewById<View>(R.id.healthCheckInitFailedContainer).visibility = View.GONE

                // Compact layout applies only when high and mid are both zero and low is positive.
                // For example, counts 0/0/3 give true, so labels hide and cells turn horizontal.
                // Counts 0/0/0 give false, so everything keeps the full layout.
                val isSingleLine =
                    ui.highPriorityCount == 0 && ui.midPriorityCount == 0 && ui.lowPriorityCount > 0

                // Priority labels: hidden when everything is in the low row
                val labelVis = if (isSingleLine) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.textHighPriorityLabel).visibility = labelVis
                findViewById<TextView>(R.id.textMidPriorityLabel).visibility = labelVis
                findViewById<TextView>(R.id.textLowPriorityLabel).visibility = labelVis

                // Views named Icon are used as ImageViews and views named Count as TextViews, so
                // each icon-count pair sits in one cell.
                val iconHigh   = findViewById<ImageView>(R.id.textHighPriorityIcon)
                val iconMid    = findViewById<ImageView>(R.id.textMidPriorityIcon)
                val iconLow    = findViewById<ImageView>(R.id.textLowPriorityIcon)
                val countHigh  = findViewById<TextView>(R.id.textHighPriorityCount)
                val countMid   = findViewById<TextView>(R.id.textMidPriorityCount)
                val countLow   = findViewById<TextView>(R.id.textLowPriorityCount)

                // Applied to all three cells, so they keep the same orientation and icon size.
                applyPriorityLayout(iconHigh,  countHigh,  isSingleLine)
                applyPriorityLayout(iconMid,   countMid,   isSingleLine)
                applyPriorityLayout(iconLow,   countLow,   isSingleLine)

                // High priority
                iconHigh.alpha = if (ui.highPriorityCount == 0) 0.35f else 1f
                // Zero counts dim the icon to 35% opacity. The plural form is picked by the count,
                // which is also passed as the format argument.
                countHigh.text = resources.getQuantityString(
                    R.plurals.com_weldedor_string_loomit_main_health_check_issues_count,
                    ui.highPriorityCount,
                    ui.highPriorityCount
                )

                // Mid priority
                iconMid.alpha = if (ui.midPriorityCount == 0) 0.35f else 1f
                countMid.text = resources.getQuantityString(
                    R.plurals.com_weldedor_string_loomit_main_health_check_issues_count,
                    ui.midPriorityCount,
                    ui.midPriorityCount
                )

                // Low priority
                iconLow.alpha = if (ui.lowPriorityCount == 0) 0.35f else 1f
                countLow.text = resources.getQuantityString(
                    R.plurals.com_weldedor_string_loomit_main_health_check_issues_count,
                    ui.lowPriorityCount,
                    ui.lowPriorityCount
                )
            }
        }
    }

    /**
     * Switches a cell between a horizontal icon-then-count row and a vertical icon-above-count
     * stack. If the icon's parent is not a LinearLayout, it returns without changing anything.
     */
    private fun applyPriorityLayout(icon: ImageView, count: TextView, isSingleLine: Boolean) {
        val cell = icon.parent as? LinearLayout ?: return
        cell.orientation = if (isSingleLine) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        cell.gravity = if (isSingleLine) android.view.Gravity.CENTER else android.view.Gravity.CENTER_HORIZONTAL

        // dp to px conversion. At density 2.0 the icon is 40px in compact layout and 56px
        // otherwise.
        val iconSizePx = ((if (isSingleLine) 20 else 28) * resources.displayMetrics.density).toInt()
        icon.layoutParams.width = iconSizePx
        icon.layoutParams.height = iconSizePx

        (count.layoutParams as? LinearLayout.LayoutParams)?.apply {
            if (isSingleLine) {
                topMargin = 0
                marginStart = (6 * resources.displayMetrics.density).toInt()
            } else {
                topMargin = (2 * resources.displayMetrics.density).toInt()
                marginStart = 0
            }
            count.layoutParams = this
        }
    }

    /**
     * Fills the banner for a forced test. The container arrives twice, as a LinearLayout for
     * background changes and as a plain View for visibility.
     */
    private fun bindForcedABTestGroup(
        forcedGroupContainer: LinearLayout,
        forceMessageView: TextView,
        forcedGroupView: TextView,
        resetButton: Button,
        mediatorIconsContainer: LinearLayout,
        containerSelectedPartner: View,
        forcedAbTest: ForcedABTestUI,
        state: RestartBannerState?
    ) {
        val groupName = forcedAbTest.group.uppercase()
        // Only the just-forced state changes the message, the yellow background and the undo text.
        // In every other state, those views keep whatever they last showed.
        if (state == RestartBannerState.AFTER_FORCE_SET) {
            forceMessageView.setText(R.string.com_weldedor_string_ab_testing_banner_restart_to_force)
            forcedGroupContainer.setBackgroundResource(R.drawable.com_weldedor_drawable_container_selected_partner_yellow)
            resetButton.text = getString(R.string.com_weldedor_string_ab_testing_undo_force_group, groupName)
        }
        // The listener is replaced on each bind, so it always resets the test that was bound most
        // recently.
        resetButton.setOnClickListener { showResetABTestDialog(forcedAbTest) }

        forcedGroupView.text = groupName
        // Each mediator's resourceName is passed to setImageResource as the drawable id.
        val iconResources = forcedAbTest.mediators.map { it.resourceName }
        val density = resources.displayMetrics.density
        val orientation = resources.configuration.orientation
        // Icons are 24dp in landscape and 40dp otherwise. At density 3.0 that is 72px in portrait,
        // with a 24px gap between icons.
        val iconSizeDp = if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) 24 else 40
        val iconSize = (iconSizeDp * density).toInt()
        val iconMargin = (8 * density).toInt()

        // Old icons are removed first, because this method runs again on every banner trigger and
        // would otherwise stack duplicates.
        mediatorIconsContainer.removeAllViews()
        iconResources.forEachIndexed { index, resId ->
            val iconView = ImageView(this).apply {
                setImageResource(resId)
                layoutParams = LinearLayout.LayoutParams(iconSize, iconSize).apply {
                    // Only icons after the first get a start margin, so the row begins flush with
                    // the container.
                    if (index > 0) marginStart = iconMargin
                }
            }
            mediatorIconsContainer.addView(iconView)
        }
        containerSelectedPartner.visibility = View.VISIBLE
        // Recorded so that the end of loading re-shows the banner.
        forcedContainerVisibility = View.VISIBLE
    }

    /**
     * Right after a force, the reset runs at once with no dialog and the banner state is cleared.
     * In any other state, the user must confirm first, and the state moves to AFTER_RESET before
     * the reset starts. Either state change reaches the store collector, which redraws the banner.
     */
    private fun showResetABTestDialog(forcedAbTest: ForcedABTestUI) {
        if (RestartBannerStateStore.state.value == RestartBannerState.AFTER_FORCE_SET) {
            RestartBannerStateStore.clear()
            // Launched in the activity scope, so the reset is cancelled if the screen is destroyed
            // first.
            scope?.launch {
                mainMenuContract?.resetABTest(forcedAbTest.abTestId)
            }
        } else {
            ABTestDialogHelper.showResetGroupDialog(this) {
                RestartBannerStateStore.setState(RestartBannerState.AFTER_RESET)
                scope?.launch {
                    mainMenuContract?.resetABTest(forcedAbTest.abTestId)
                }
            }
        }
    }

    /**
     * Chooses among three banner shapes: a forced test is bound; no test after a reset shows the
     * restart-to-original message; anything else hides the banner. The fallback remembers its
     * visibility for showLoadingIndicator.
     */
    private fun showForcedABTestGroup() {
        val state = RestartBannerStateStore.state.value
        val abTest = forcedAbTest
        // Returns without drawing when called before initViews has cached the views.
        val containerSelectedPartnerView = selectedPartnerContainer ?: return
        val containerSelectedPartner = containerSelectedPartnerView as LinearLayout
        val currentForcedMessageView = forcedMessageView ?: return
        val currentForcedGroupView = forcedGroupView ?: return
        val currentResetButton = resetButton ?: return
        val currentMediatorIconsContainer = mediatorIconsContainer ?: return

        if (abTest != null) {
            bindForcedABTestGroup(
                containerSelectedPartner, currentForcedMessageView,
                currentForcedGroupView, currentResetButton, currentMediatorIconsContainer, containerSelectedPartnerView, abTest, state
            )
        } else if (state == RestartBannerState.AFTER_RESET) {
            // With the test already reset, the group name, mediator icons and reset button are
            // removed, leaving only the restart message on the yellow background.
            containerSelectedPartner.setBackgroundResource(R.drawable.com_weldedor_drawable_container_selected_partner_yellow)
            currentForcedMessageView.setText(R.string.com_weldedor_string_ab_testing_banner_restart_to_original)
            currentForcedGroupView.visibility = View.GONE
            currentMediatorIconsContainer.removeAllViews()
            currentResetButton.visibility = View.GONE
            containerSelectedPartner.visibility = View.VISIBLE
            forcedContainerVisibility = View.VISIBLE
        } else {
            containerSelectedPartner.visibility = View.GONE
            forcedContainerVisibility = View.GONE
        }
    }

    /**
     * While loading, the spinner shows and the banner is hidden. Afterwards, the banner takes the
     * visibility last chosen by a redraw, or GONE if none has run.
     */
    private fun showLoadingIndicator(isLoading: Boolean) {
        val progressBar = findViewById<ProgressBar>(R.id.progressBarLoading)
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE

        val containerSelectedPartner = selectedPartnerContainer
        if (isLoading) {
            containerSelectedPartner?.visibility = View.GONE
        } else {
            containerSelectedPartner?.visibility = forcedContainerVisibility
        }
    }
}
