/*
 * Shows the health-check report as three collapsible sections of issue rows and opens a detail
 * screen for a tapped issue. onCreate picks the state holder (a HealthCheckViewModel when the
 * ServiceLocator is initialized, otherwise HealthCheckNotInitialized), inflates the layout, then
 * starts two collectors on a main-thread scope. Each uiState emission redraws the screen through
 * renderSections, and each shareInfo emission is shared as JSON. Section header taps and the share
 * menu item call back into the contract, and onDestroy releases the state holder and cancels the
 * scope.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.DocumentationLinkUI
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckUiState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.IssueSection
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.SdkIssue
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.toEvidenceItemUI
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

internal class HealthCheckActivity : Activity() {

    private lateinit var healthCheckViewModel: HealthCheckContract
    /**
     * Read from the launching intent, then forwarded to the action bar and to the issue detail
     * screen.
     */
    private var isLoomit: Boolean = false
    /**
     * Created in onCreate and cancelled in onDestroy, so it bounds the lifetime of both flow
     * collectors.
     */
    private lateinit var mainScope: CoroutineScope

    /**
     * Picks one of three screen states in priority order: init failure wins over an empty report,
     * which wins over showing the sections. Views are looked up on every call, so this must run
     * only after setContentView.
     */
    private fun renderSections(
        state: HealthCheckUiState,
    ) {
        val emptyContainer = findViewById<View>(R.id.emptyStateContainer)
        val initFailedContainer = findViewById<View>(R.id.initFailedStateContainer)
        val loader = findViewById<View>(R.id.progressBarLoading)
        val contentView = findViewById<View>(R.id.scrollViewContent)

        when {
            state.initFailed -> {
                loader.visibility = View.GONE
                contentView.visibility = View.GONE
                emptyContainer.visibility = View.GONE
                initFailedContainer.visibility = View.VISIBLE
            }

            state.isEmpty() -> {
                contentView.visibility = View.GONE
                initFailedContainer.visibility = View.GONE
                emptyContainer.visibility = View.VISIBLE
                findViewById<View>(R.id.scrollViewContent).visibility = View.GONE
            }
            else -> {
                loader.visibility = View.GONE
                initFailedContainer.visibility = View.GONE
                emptyContainer.visibility = View.GONE
                contentView.visibility = View.VISIBLE

                // Each section is paired with its own header, container and indicator views from
                // the layout.
                renderSection(
                    section = state.criticalSection,
                    header = findViewById(R.id.headerBlockingSection),
                    container = findViewById(R.id.blockingIssuesContainer),
                    indicator = findViewById(R.id.blockingIndicator)
                )

                renderSection(
                    section = state.warningSection,
                    header = findViewById(R.id.headerRecommendedSection),
                    container = findViewById(R.id.recommendedIssuesContainer),
                    indicator = findViewById(R.id.recommendedIndicator)
                )

                renderSection(
                    section = state.informativeSection,
                    header = findViewById(R.id.headerInformativeSection),
                    container = findViewById(R.id.informativeIssuesContainer),
                    indicator = findViewById(R.id.informativeIndicator)
                )
            }
        }
    }

    private fun renderSection(
        section: IssueSection,
        header: View,
        container: ViewGroup,
        indicator: View
    ) {
        if(!section.isVisible){
            header.visibility = View.GONE
            container.visibility = View.GONE
        }

        // Clearing first keeps repeated uiState emissions from stacking duplicate rows in the
        // container.
        container.removeAllViews()

        for (issue in section.issues) {
            container.addView(createIssueRow(section, issue))
        }

        // The listener does not change any view itself; the expansion shown here comes only from
        // section.expanded.
        header.setOnClickListener {
            onSectionClicked(section, it)
        }
        container.visibility = if (section.expanded) View.VISIBLE else View.GONE
        // Set to an absolute angle rather than rotated by an amount, so repeated renders never
        // accumulate rotation.
        indicator.rotation = if (section.expanded) 180f else 0f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the check fails, onCreate stops here without creating the scope, the state holder or
        // the layout.
        if (!checkSdkInitializedOrFinish()) return

        isLoomit = intent.getBooleanExtra(EXTRA_IS_LOOMIT, false)

        // Dispatchers.Main keeps both collectors on the UI thread, where renderSections and share
        // touch views.
        mainScope = CoroutineScope(Dispatchers.Main)
        healthCheckViewModel =
            if (ServiceLocator.isInitialized) {
                HealthCheckViewModel(ServiceLocator.retryPolicy.value,
                    ServiceLocator.eventStore.value)
            } else HealthCheckNotInitialized()

        // The layout must be set before the collectors start, because renderSections looks its
        // views up in it.
        setContentView(R.layout.com_weldedor_layout_activity_sdk_integration)

        configureActionBar(
            titleRes = R.string.com_weldedor_string_loomit_health_check_label,
            isLoomit = isLoomit
        )

        // collect suspends until the flow completes, so each flow gets its own launch; in a single
        // coroutine, shareInfo would wait behind uiState.
        mainScope.launch {
            healthCheckViewModel.uiState.collect { data ->
                renderSections(data)
            }
        }

        mainScope.launch {
            healthCheckViewModel.shareInfo.collect { data ->
                share(this@HealthCheckActivity, "Health Check", data.toJsonString())
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        // Returning true makes the inflated share item visible.
        return true
    }

    override fun onDestroy() {
        // Clears the state holder, then cancels mainScope so no collector redraws views of the
        // destroyed activity.
        healthCheckViewModel.onCleared()
        mainScope.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                // Only requests sharing; the share itself happens when shareInfo emits into the
                // collector started in onCreate.
                healthCheckViewModel.onShareClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onSectionClicked(section: IssueSection, view: View) {
        healthCheckViewModel.onClicked(section.type)
    }

    /**
     * Builds one clickable card row: a text column holding the issue title and a detail clipped to
     * two lines, next to a fixed 24dp chevron. Tapping anywhere on the row opens the issue's
     * detail screen.
     */
    private fun createIssueRow(section: IssueSection, issue: SdkIssue): LinearLayout {
        val row = LinearLayout(this)
        row.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = dp(10)
        }
        row.setBackgroundResource(R.drawable.com_weldedor_drawable_background_rounded_white)
        row.isClickable = true
        row.isFocusable = true
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(dp(16), dp(16), dp(16), dp(16))

        val textContainer = LinearLayout(this)
        // Width 0 with weight 1 lets the text column take whatever horizontal space the chevron
        // leaves.
        textContainer.layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1f
        )
        textContainer.orientation = LinearLayout.VERTICAL

        val title = TextView(this)
        title.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        title.text = issue.title
        title.setTextColor(getColor(R.color.com_weldedor_color_on_background))
        title.textSize = 16f
        title.setTypeface(null, Typeface.BOLD)

        val detail = TextView(this)
        detail.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = dp(4)
        }
        detail.text = issue.detail
        detail.setTextColor(getColor(R.color.com_weldedor_color_light_gray))
        detail.textSize = 13f
        detail.maxLines = 2
        // Detail text longer than two lines ends with an ellipsis instead of making the row
        // taller.
        detail.ellipsize = TextUtils.TruncateAt.END

        textContainer.addView(title)
        textContainer.addView(detail)

        val chevron = ImageView(this)
        chevron.layoutParams = LinearLayout.LayoutParams(
            dp(24),
            dp(24)
        ).apply {
            marginStart = dp(16)
        }
        chevron.setImageResource(R.drawable.com_weldedor_drawable_chevron_right)

        row.addView(textContainer)
        row.addView(chevron)

        row.setOnClickListener {
            openIssueDetail(issue, section, it)
        }

        return row
    }

    /**
     * Passes everything the detail screen shows as plain values: the section type's drawableId as
     * its color, plus evidence items and documentation links converted to their UI models.
     */
    private fun openIssueDetail(issue: SdkIssue, section: IssueSection, view: View) {
        HealthCheckIssueDetailActivity.launch(
            context = this,
            title = issue.title,
            detail = issue.detail,
            sectionColor = section.type.drawableId,
            evidenceItems = issue.evidenceItems.map { it.toEvidenceItemUI() },
            documentationLinks = issue.documentationLinks.map { (title, url) -> DocumentationLinkUI(title, url) },
            isLoomit = isLoomit,
            severity = issue.severity
        )
    }

    /**
     * Converts density-independent pixels to pixels and truncates; at density 2.75, dp(10) is 27.5
     * and becomes 27.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    companion object {
        // Shared by launch and onCreate; both must use this key for the flag to arrive.
        private const val EXTRA_IS_LOOMIT = "isLoomit"

        internal fun launch(context: Context, isLoomit: Boolean) {
            XMediatorLogger.info(Category.debuggingSuite) {
                describeCreation(isLoomit)
            }
            val intent = Intent(context, HealthCheckActivity::class.java).apply {
                putExtra(EXTRA_IS_LOOMIT, isLoomit)
            }
            context.startActivity(intent)
        }

        private fun describeCreation(isLoomit: Boolean) =
            "Creating SdkIntegrationActivity... isLoomit: ${isLoomit}"
    }
}
