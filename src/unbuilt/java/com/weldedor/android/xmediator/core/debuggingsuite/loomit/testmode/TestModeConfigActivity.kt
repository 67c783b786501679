/*
 * Screen for switching SDK Test Mode on or off and choosing simulated timings and injected errors,
 * backed by the stored values in DeveloperSettingsHelper. onCreate binds the views and wires their
 * listeners before loading the stored values, so the restored checked states run the same
 * show/hide and exclusion logic as user taps. testModeEnabled keeps the stored switch state from
 * load time, and both the restart banner and the pause toast compare the live switch against it.
 * onPause writes everything back on every pause, so leaving the screen in any way saves the
 * current form.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar

/**
 * SDK Test Mode configuration screen.
 *
 * Allows enabling SDK Test Mode and configuring optional simulated load/present delays
 * and error codes. Values are persisted when the screen is paused; a change of the
 * Test Mode switch requires an app restart.
 */
internal class TestModeConfigActivity : Activity() {

    private lateinit var switchTestMode: Switch
    private lateinit var containerParameters: LinearLayout
    private lateinit var textRestartRequired: TextView

    /**
     * Test Mode state as stored when the screen was created; only loadSavedValues assigns it, so
     * it stays the baseline for detecting an unsaved change even after onPause stores a new value.
     */
    private var testModeEnabled = false

    private lateinit var editLoadTime: EditText
    private lateinit var editExpirationTime: EditText
    private lateinit var editOpenTime: EditText
    private lateinit var editShowTime: EditText
    private lateinit var editImpressionTime: EditText
    private lateinit var editClickTime: EditText
    private lateinit var editCloseTime: EditText
    private lateinit var editRewardTime: EditText
    private lateinit var editExceptionTime: EditText
    private lateinit var switchLoadError: Switch
    private lateinit var checkDevelopMode: CheckBox
    private lateinit var headerPresentError: LinearLayout
    private lateinit var arrowPresentError: ImageView
    private lateinit var containerAdFormat: LinearLayout
    private lateinit var checkInterstitial: CheckBox
    private lateinit var checkRewarded: CheckBox
    private lateinit var checkAppOpen: CheckBox

    /**
     * Binding must come before loading, otherwise the lateinit views would be unset when
     * loadSavedValues writes into them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.com_weldedor_layout_activity_test_mode_config)
        configureActionBar(
            this,
            R.string.com_weldedor_string_title_test_mode_config,
            true,
            false,
        )
        bindViews()
        loadSavedValues()
    }

    private fun bindViews() {
        switchTestMode = findViewById(R.id.switchTestMode)
        containerParameters = findViewById(R.id.containerParameters)
        textRestartRequired = findViewById(R.id.textRestartRequired)
        editLoadTime = findViewById(R.id.editLoadTime)
        editExpirationTime = findViewById(R.id.editExpirationTime)
        editOpenTime = findViewById(R.id.editOpenTime)
        editShowTime = findViewById(R.id.editShowTime)
        editImpressionTime = findViewById(R.id.editImpressionTime)
        editClickTime = findViewById(R.id.editClickTime)
        editCloseTime = findViewById(R.id.editCloseTime)
        editRewardTime = findViewById(R.id.editRewardTime)
        editExceptionTime = findViewById(R.id.editExceptionTime)
        switchLoadError = findViewById(R.id.switchLoadError)
        checkDevelopMode = findViewById(R.id.checkDevelopMode)
        headerPresentError = findViewById(R.id.headerPresentError)
        arrowPresentError = findViewById(R.id.arrowPresentError)
        containerAdFormat = findViewById(R.id.containerAdFormat)
        checkInterstitial = findViewById(R.id.checkInterstitial)
        checkRewarded = findViewById(R.id.checkRewarded)
        checkAppOpen = findViewById(R.id.checkAppOpen)

        // Fires only when the checked state actually changes, including the programmatic set in
        // loadSavedValues, and recomputes which sections are visible.
        switchTestMode.setOnCheckedChangeListener { _, isChecked ->
            val devSettingsEnabled = XMediatorToggles.debuggingSuiteDeveloperSettings
            headerPresentError.visibility = if (isChecked) View.VISIBLE else View.GONE
            // The format list opens automatically only when Test Mode is on and a format is
            // already ticked, for example one restored from storage; otherwise it collapses.
            if (isChecked && isAnyAdFormatChecked()) {
                setAdFormatExpanded(true)
            } else {
                setAdFormatExpanded(false)
            }
            // The develop-mode box and the timing fields appear only when both the global
            // developer-settings toggle and Test Mode are on, and the fields additionally need the
            // develop-mode box ticked.
            checkDevelopMode.visibility = if (devSettingsEnabled && isChecked) View.VISIBLE else View.GONE
            if (devSettingsEnabled && isChecked) {
                containerParameters.visibility = if (checkDevelopMode.isChecked) View.VISIBLE else View.GONE
            } else {
                containerParameters.visibility = View.GONE
            }
            // Keeps the load-error switch off whenever a present-error format is ticked, matching
            // the exclusion the format checkboxes enforce.
            if (isAnyAdFormatChecked()) {
                switchLoadError.isChecked = false
            }
            showRestartRequired(isChecked)
        }

        // Shows the timing fields directly from this box; it does not recheck the developer toggle
        // because the box itself is only visible when that toggle is on.
        checkDevelopMode.setOnCheckedChangeListener { _, isChecked ->
            containerParameters.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        // Toggles the format list by reading its current visibility, so the header acts as an
        // expand/collapse control.
        headerPresentError.setOnClickListener {
            val isCurrentlyVisible = containerAdFormat.visibility == View.VISIBLE
            setAdFormatExpanded(!isCurrentlyVisible)
        }

        // A present error and a load error are mutually exclusive
        val onAdFormatChanged = { _: View, _: Boolean ->
            if (isAnyAdFormatChecked()) {
                switchLoadError.isChecked = false
            }
        }
        // All three checkboxes share one listener, so ticking any format turns the load-error
        // switch off; unticking does not turn it back on.
        checkInterstitial.setOnCheckedChangeListener(onAdFormatChanged)
        checkRewarded.setOnCheckedChangeListener(onAdFormatChanged)
        checkAppOpen.setOnCheckedChangeListener(onAdFormatChanged)
    }

    private fun isAnyAdFormatChecked(): Boolean =
        checkInterstitial.isChecked || checkRewarded.isChecked || checkAppOpen.isChecked

    /**
     * Keeps the arrow icon in step with the list: up when expanded, down when collapsed.
     */
    private fun setAdFormatExpanded(expanded: Boolean) {
        containerAdFormat.visibility = if (expanded) View.VISIBLE else View.GONE
        arrowPresentError.setImageResource(
            if (expanded) R.drawable.com_weldedor_drawable_arrow_up
            else R.drawable.com_weldedor_drawable_arrow_down
        )
    }

    /**
     * Missing keys fall back to empty text or unchecked boxes, so a fresh install shows a blank
     * form.
     */
    private fun loadSavedValues() {
        val params = DeveloperSettingsHelper.testLoadParams
        testModeEnabled = DeveloperSettingsHelper.testModeEnabled
        editLoadTime.setText(params["load_time"] ?: "")
        editExpirationTime.setText(params["expiration_time"] ?: "")
        editOpenTime.setText(params["open_time"] ?: "")
        editShowTime.setText(params["show_time"] ?: "")
        editImpressionTime.setText(params["impression_time"] ?: "")
        editClickTime.setText(params["click_time"] ?: "")
        editCloseTime.setText(params["close_time"] ?: "")
        editRewardTime.setText(params["reward_time"] ?: "")
        editExceptionTime.setText(params["exception_time"] ?: "")
        // The switch counts as on if either the code or the name was stored.
        switchLoadError.isChecked =
            params["load_error_code"] != null ||
            params["load_error_name"] != null
        // Formats are stored as one comma-joined string; for example a stored value holding the
        // interstitial and app-open values ticks those two boxes and leaves rewarded unticked.
        // Ticking them here fires the shared listener, which clears the load-error switch set just
        // above.
        val savedFormats = params["present_error_ad_format"]?.split(",") ?: emptyList()
        checkInterstitial.isChecked = savedFormats.contains(AdType.INTERSTITIAL.value)
        checkRewarded.isChecked = savedFormats.contains(AdType.REWARDED.value)
        checkAppOpen.isChecked = savedFormats.contains(AdType.APP_OPEN.value)
        checkDevelopMode.isChecked =
            params["develop_mode"]?.toBoolean() ?: false

        // testModeEnabled is assigned before this line, so the listener's own showRestartRequired
        // call sees no difference and hides the banner; the explicit call below covers the case
        // where the switch did not change and the listener did not fire.
        switchTestMode.isChecked = testModeEnabled
        showRestartRequired(testModeEnabled)
    }

    /**
     * Runs on every pause, not only when the user leaves for good, so values are saved each time.
     */
    override fun onPause() {
        super.onPause()
        val newEnabled = switchTestMode.isChecked
        // True when the switch differs from the state loaded at creation, whichever way it moved.
        val wasEnabled = testModeEnabled != newEnabled

        // Saved before the params below, so the new Test Mode state is stored even if it is off
        // and the params are then cleared.
        DeveloperSettingsHelper.testModeEnabled = newEnabled
        if (wasEnabled) {
            val msg = if (newEnabled)
                R.string.com_weldedor_string_test_mode_restart_required_enabled
            else
                R.string.com_weldedor_string_test_mode_restart_required_disabled
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        }

        // With Test Mode on, any ticked format produces a present error with fixed code 9999 and a
        // fixed name, plus the ticked formats joined by commas, for example the interstitial and
        // rewarded values separated by a comma.
        if (newEnabled) {
            val devSettingsEnabled = XMediatorToggles.debuggingSuiteDeveloperSettings
            val hasAnyError = isAnyAdFormatChecked()
            val loadErrorCode = if (hasAnyError) 9999 else null
            val loadErrorName = if (hasAnyError) "This is a test mode error" else null
            val presentErrorAdFormat = if (hasAnyError) {
                val formats = mutableListOf<String>()
                if (checkInterstitial.isChecked) formats.add(AdType.INTERSTITIAL.value)
                if (checkRewarded.isChecked) formats.add(AdType.REWARDED.value)
                if (checkAppOpen.isChecked) formats.add(AdType.APP_OPEN.value)
                formats.joinToString(",")
            } else null

            // Timing and load error params are saved only when the developer settings toggle is enabled
            if (devSettingsEnabled) {
                // Each timing field is parsed with toLongOrNull, so empty or non-numeric text is
                // saved as null rather than failing; the load error here follows the switch, while
                // the present error follows the ticked formats.
                DeveloperSettingsHelper.saveTestLoadParams(
                    loadTime = editLoadTime.text.toString().toLongOrNull(),
                    expirationTime = editExpirationTime.text.toString().toLongOrNull(),
                    openTime = editOpenTime.text.toString().toLongOrNull(),
                    showTime = editShowTime.text.toString().toLongOrNull(),
                    impressionTime = editImpressionTime.text.toString().toLongOrNull(),
                    clickTime = editClickTime.text.toString().toLongOrNull(),
                    closeTime = editCloseTime.text.toString().toLongOrNull(),
                    rewardTime = editRewardTime.text.toString().toLongOrNull(),
                    exceptionTime = editExceptionTime.text.toString().toLongOrNull(),
                    loadErrorCode = if (switchLoadError.isChecked) 9999 else null,
                    loadErrorName = if (switchLoadError.isChecked) "This is a test mode error" else null,
                    presentErrorCode = loadErrorCode,
                    presentErrorName = loadErrorName,
                    developMode = checkDevelopMode.isChecked,
                    presentErrorAdFormat = presentErrorAdFormat,
                )
            } else {
                // Developer settings not enabled: only the present error params are kept
                DeveloperSettingsHelper.saveTestLoadParams(
                    loadTime = null,
                    expirationTime = null,
                    openTime = null,
                    showTime = null,
                    impressionTime = null,
                    clickTime = null,
                    closeTime = null,
                    rewardTime = null,
                    exceptionTime = null,
                    loadErrorCode = null,
                    loadErrorName = null,
                    presentErrorCode = loadErrorCode,
                    presentErrorName = loadErrorName,
                    developMode = false,
                    presentErrorAdFormat = presentErrorAdFormat,
                )
            }
        } else {
            // Test mode is being disabled — clear all test params
            DeveloperSettingsHelper.clearTestLoadParams()
        }
    }

    /**
     * Shows the banner only when the requested state differs from the stored baseline; switching
     * back to the stored state hides it again.
     */
    private fun showRestartRequired(show: Boolean) {
        if (show != testModeEnabled) {
            textRestartRequired.visibility = View.VISIBLE
            textRestartRequired.text = getString(
                if (show) R.string.com_weldedor_string_test_mode_restart_required_message_enabled
                else R.string.com_weldedor_string_test_mode_restart_required_message_disabled
            )
        } else {
            textRestartRequired.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK allows the screen to start from a non-Activity context such as
         * the application context.
         */
        fun launch(context: Context) {
            val intent = Intent(context, TestModeConfigActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
