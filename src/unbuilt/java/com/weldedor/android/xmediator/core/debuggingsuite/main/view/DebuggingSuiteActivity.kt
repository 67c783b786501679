/*
 * Shows the debugging suite's main menu: the host app's name, icon and identifiers, buttons that
 * open the other debugging screens, and the network chosen for in-app testing. onCreate first
 * checks that the SDK is initialized. It then picks real view models or not-initialized
 * placeholders depending on ServiceLocator, binds the buttons, and starts coroutines on the main
 * dispatcher that collect the view models' flows and update views. onCreate creates mainScope,
 * viewModel and appInfoContract, and onDestroy releases them. Flags in XMediatorToggles decide
 * which optional buttons appear.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.view.InAppNetworkTestingActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view.UserInfoActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view.TestingToolsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.view.IntegrationReportActivity
import com.weldedor.android.xmediator.core.internal.ServiceLocator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class DebuggingSuiteActivity : Activity() {
    /**
     * Runs on Dispatchers.Main so collectors can touch views directly. Cancelling it in onDestroy
     * stops every collector launched in onCreate.
     */
    private lateinit var mainScope: CoroutineScope
    /**
     * Holds either MainMenuViewModel or MainMenuNotInitialized. Both implement MainMenuContract,
     * so the rest of the activity never checks which one it has.
     */
    lateinit var viewModel: MainMenuContract
    /**
     * Nullable, so every use goes through a safe call, and a null value makes those calls do
     * nothing.
     */
    var appInfoContract: AppInfoContract? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the check fails, onCreate returns before the layout is set, and none of the view
        // models, listeners or collectors below are created.
        if (!checkSdkInitializedOrFinish()) {
            return
        }
        setContentView(R.layout.com_weldedor_layout_activity_debugging_suite)
        actionBar?.hide()
        mainScope = CoroutineScope(Dispatchers.Main)

        // The same ServiceLocator.isInitialized test decides both contracts, so they are either
        // both real or both placeholders.
        viewModel =
            if (ServiceLocator.isInitialized) {
                MainMenuViewModel(
                    ServiceLocator.getSelectedNetwork,
                    GetAvailableTools(ServiceLocator.testingToolsService),
                    ClearSelectedNetwork(ServiceLocator.selectedNetworkRepository),
                )
            } else {
                MainMenuNotInitialized()
            }

        appInfoContract =
            if (ServiceLocator.isInitialized) {
                AppInfoViewModel(
                    GetAppInfo(
                        ServiceLocator.requireApplication().applicationContext,
                        ServiceLocator.debuggingSuiteRepository,
                    ),
                )
            } else {
                AppInfoNotInitialized()
            }
        // Runs before any collector is launched, so the placeholder app info and the click
        // listeners are in place before the first flow value arrives. launch on Dispatchers.Main
        // posts its body, so those bodies start only after onCreate returns.
        bindClickListeners()
        mainScope.launch {
            // Each emitted AppInfoUI overwrites the placeholder that bindClickListeners drew.
            appInfoContract?.appInfoUI?.collect { showAppInfo(it) }
        }
        mainScope.launch {
            // Each share event is turned into JSON and passed to share under the title "App Info".
            appInfoContract?.shareAppInfo?.collect { share("App Info", it.toJsonString()) }
        }
        mainScope.launch {
            // The live-testing toggle is read again on every emission, so the in-app testing
            // button follows the toggle's current value, not its value at creation.
            viewModel.selectedNetwork.collect {
                if (XMediatorToggles.liveTestingEnabled) {
                    findViewById<View>(R.id.buttonInAppTesting).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.buttonInAppTesting).visibility = View.GONE
                }

                // For example, an emission of a network name with live testing on fills the name
                // text, shows the card and loads that network's image. An emission of null, or any
                // emission while the toggle is off, hides the card.
                if (it != null && XMediatorToggles.liveTestingEnabled) {
                    findViewById<TextView>(R.id.containerSelectedPartnerPartnerName).text = it
                    findViewById<View>(R.id.containerSelectedPartner).visibility = View.VISIBLE
                    val networkImageView: RemoteImageView = findViewById(R.id.networkImage)
                    networkImageView.setNetworkImageUrlByName(it)
                } else {
                    findViewById<View>(R.id.containerSelectedPartner).visibility = View.GONE
                }
            }
        }

        mainScope.launch {
            viewModel.showTestingTools.collect {
                findViewById<View>(R.id.buttonTestingTools).apply {
                    // The click listener is attached only when the flow emits true. A later false
                    // hides the button but leaves the listener in place.
                    if (it) {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            TestingToolsActivity.launch(this@DebuggingSuiteActivity)
                        }
                    } else {
                        visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Both contracts are cleared before the scope is cancelled, and super.onDestroy runs last.
        viewModel.onCleared()
        appInfoContract?.onCleared()
        mainScope.cancel()
        super.onDestroy()
    }

    private fun bindClickListeners() {
        findViewById<View>(R.id.iconToolbarClose).setOnClickListener { finish() }
        // Draws AppInfoUI.noData() so the header is filled before appInfoUI emits anything.
        showAppInfo(AppInfoUI.noData())
        findViewById<View>(R.id.buttonShareAppInfo).setOnClickListener { appInfoContract?.onShareClicked() }
        findViewById<View>(R.id.buttonAppInfo).setOnClickListener { UserInfoActivity.launch(this, false) }
        findViewById<View>(R.id.buttonIntegrationReport).setOnClickListener { IntegrationReportActivity.launch(this) }
        // The listener is bound even when live testing is off. The button is then hidden below, so
        // it cannot be tapped.
        findViewById<View>(R.id.buttonInAppTesting).setOnClickListener { InAppNetworkTestingActivity.launch(this) }
        findViewById<View>(R.id.buttonFinishTest).setOnClickListener { showStopTestDialog() }
        // Sets the same hidden state that the selectedNetwork collector later enforces, so nothing
        // flashes before the first emission.
        if (!XMediatorToggles.liveTestingEnabled) {
            findViewById<View>(R.id.buttonInAppTesting).visibility = View.GONE
            findViewById<View>(R.id.containerSelectedPartner).visibility = View.GONE
        }
        // Only this branch makes the event viewer visible. When the flag is off, the button keeps
        // whatever visibility the layout gives it.
        if (XMediatorToggles.isDebuggingSuiteEventViewerEnabled) {
            findViewById<View>(R.id.buttonEventViewer).apply {
                visibility = View.VISIBLE
                setOnClickListener { EventViewerActivity.launch(this@DebuggingSuiteActivity, false) }
            }
        }
        // The privacy settings button is always forced visible, with no toggle check.
        findViewById<View>(R.id.buttonPrivacySettings).apply {
            visibility = View.VISIBLE
            setOnClickListener { PrivacySettingsActivity.launch(this@DebuggingSuiteActivity, false) }
        }
        addDeveloperSettingsButton()
    }

    private fun addDeveloperSettingsButton() {
        // Returns without adding any view, so the screen has no developer-settings entry unless
        // the flag is set.
        if (!XMediatorToggles.debuggingSuiteDeveloperSettings) return

        val developerSettings = TextView(this).apply {
            text = "Developer settings"
            setTextColor(ContextCompat.getColor(this@DebuggingSuiteActivity, R.color.com_weldedor_color_on_background))
            setOnClickListener { DeveloperSettingsScreen.showIn(this@DebuggingSuiteActivity, false) }

            // Converts 8dp to pixels with the system display metrics. For example, a density of
            // 2.0 gives 16px.
            val paddingPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8f,
                Resources.getSystem().displayMetrics,
            ).toInt()

            // On API 35 and above the bottom padding is six times the base. At density 2.0 that is
            // 96px instead of 16px, while the other three sides stay at 16px.
            setPadding(paddingPx, paddingPx, paddingPx, paddingPx * if (Build.VERSION.SDK_INT >= 35) 6 else 1)
        }

        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply {
            // Places the text at the bottom centre of the window, over the inflated layout.
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        }

        // addContentView adds this view alongside the existing content instead of replacing it, so
        // the rest of the menu stays in place.
        addContentView(developerSettings, layoutParams)
    }

    private fun showStopTestDialog() {
        // Only the positive button acts, by calling onFinishTestClicked. Cancel has an empty
        // handler, so it just dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_stop_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_stop_test) { _, _ ->
                viewModel.onFinishTestClicked()
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    private fun showAppInfo(appInfo: AppInfoUI) {
        // The package manager is queried on every call, so the name and icon come from the
        // installed package and not from appInfo. Flags 0 request no extra metadata.
        val applicationInfo: ApplicationInfo = packageManager.getApplicationInfo(packageName, 0)
        val appName = packageManager.getApplicationLabel(applicationInfo).toString()
        val appIcon = packageManager.getApplicationIcon(applicationInfo)

        findViewById<ImageView>(R.id.imageAppIcon).setImageDrawable(appIcon)
        findViewById<TextView>(R.id.textAppName).text = appName
        findViewById<TextView>(R.id.textAppKey).text =
            buildLabel(R.string.com_weldedor_string_app_key_label, appInfo.appKey)
        findViewById<TextView>(R.id.textBundleId).text =
            buildLabel(R.string.com_weldedor_string_bundle_id_label, appInfo.bundleId)
        findViewById<TextView>(R.id.textAppVersion).text =
            buildLabel(R.string.com_weldedor_string_app_version_label, appInfo.appVersion)
        findViewById<TextView>(R.id.textSdkVersion).text =
            buildLabel(R.string.com_weldedor_string_sdk_version_text, appInfo.sdkVersion)
    }

    private fun buildLabel(
        @StringRes labelRes: Int,
        value: String,
    ): SpannableStringBuilder {
        // If the resource reads "App Key" and the value is "abc", the result is "App Key: abc",
        // with only "App Key: " styled.
        val label = "${getString(labelRes)}: "
        return SpannableStringBuilder().apply {
            append(label)
            // Both spans cover only indices 0 to label.length, so the bold and the 0.85 relative
            // size apply to the label and the separator but not to the value appended after them.
            setSpan(StyleSpan(Typeface.BOLD), 0, label.length, 0)
            setSpan(
                RelativeSizeSpan(0.85f),
                0,
                label.length,
                0,
            )
            append(value)
        }
    }

    companion object {
        /**
         * Callable from any Context, not only an Activity.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating DebuggingSuiteActivity..." }
            val intent = Intent(context, DebuggingSuiteActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity, for example the
            // application context, because startActivity fails from such a context without it. It
            // also replaces any flags already on the intent.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
