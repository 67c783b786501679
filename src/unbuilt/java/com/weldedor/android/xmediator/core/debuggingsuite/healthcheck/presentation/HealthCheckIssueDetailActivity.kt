/*
 * Shows one health-check issue on its own screen. The companion's launch packs a title, detail
 * text, icon resource, evidence items, documentation links, a flag and a severity into Intent
 * extras, and onCreate reads them back with fallbacks and binds them to the layout. Each shown
 * evidence item becomes a rounded card built in code, whose "label: value" rows come from
 * addEvidenceRow. Documentation links become clickable URL spans in one TextView. The cards
 * container and the documentation card are hidden when they have nothing to show.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.DocumentationLinkUI
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.EvidenceItemUI
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar

internal class HealthCheckIssueDetailActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the check returns false, onCreate returns before any extra is read or any layout is
        // set.
        if (!checkSdkInitializedOrFinish(this)) return

        // Missing extras fall back to defaults (empty strings, icon 0, empty lists, false and INFO
        // severity), so the screen still renders from an incomplete Intent.
        val issueTitle = intent.getStringExtra(EXTRA_ISSUE_TITLE).orEmpty()
        val issueDetail = intent.getStringExtra(EXTRA_ISSUE_DETAIL).orEmpty()
        val categoryIconResourceId = intent.getIntExtra(EXTRA_ISSUE_CATEGORY_ICON, 0)
        // Lists arrive as the Serializable ArrayLists that launch stores. The safe cast gives an
        // empty list when the extra is absent or is not an ArrayList, but it does not check the
        // element type.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val evidenceItems = intent.getSerializableExtra(EXTRA_EVIDENCE_ITEMS) as? ArrayList<EvidenceItemUI> ?: arrayListOf()
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val documentationLinks = intent.getSerializableExtra(EXTRA_DOCUMENTATION_LINKS) as? ArrayList<DocumentationLinkUI> ?: arrayListOf()
        val isLoomit = intent.getBooleanExtra(EXTRA_IS_LOOMIT, false)
        // An absent extra, or one of another type, is shown as INFO.
        @Suppress("DEPRECATION")
        val severity = intent.getSerializableExtra(EXTRA_ISSUE_SEVERITY) as? HealthCheckIssueSeverity ?: HealthCheckIssueSeverity.INFO

        setContentView(R.layout.com_weldedor_layout_activity_health_check_issue_detail)
        configureActionBar(this, R.string.com_weldedor_string_sdk_integration_issue_detail_label, isLoomit)

        findViewById<ImageView>(R.id.issueCategoryIcon).setImageResource(categoryIconResourceId)
        findViewById<TextView>(R.id.issueTitle).text = issueTitle
        findViewById<TextView>(R.id.issueDescription).text = issueDetail

        // Each severity maps to a label string and a text colour resource. The when has no else
        // branch, so any new severity value needs its own pair here before this compiles.
        val (severityLabel, severityColor) = when (severity) {
            HealthCheckIssueSeverity.CRITICAL ->
                R.string.com_weldedor_string_health_check_severity_critical to R.color.com_weldedor_color_integration_health_blocking_text
            HealthCheckIssueSeverity.WARNING ->
                R.string.com_weldedor_string_health_check_severity_warning to R.color.com_weldedor_color_integration_health_recommended_text
            HealthCheckIssueSeverity.INFO ->
                R.string.com_weldedor_string_health_check_severity_recommendation to R.color.com_weldedor_color_integration_health_info_text
        }
        findViewById<TextView>(R.id.issueSeverity).apply {
            text = getString(severityLabel)
            setTextColor(getColor(severityColor))
        }

        // Evidence cards
        val evidenceCardsContainer = findViewById<ViewGroup>(R.id.evidenceCardsContainer)
        // Generic items add no rows of their own, only the count row when count is above 1. A
        // generic item with count 1 or less would therefore give an empty card, so it is dropped.
        // For example, generic counts [1, 3] keep only the item with 3.
        val visibleEvidenceItems = evidenceItems.filter { item ->
            !(item is EvidenceItemUI.GenericEvidenceItemUI && item.count <= 1)
        }
        // Visibility is set in both branches, so the container's layout default has no effect on
        // the result.
        if (visibleEvidenceItems.isNotEmpty()) {
            evidenceCardsContainer.visibility = View.VISIBLE
            visibleEvidenceItems.forEach { item ->
                val card = LinearLayout(this).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // Sizes are in dp converted to pixels: 8 dp is 8 × density, e.g. 16 px at
                        // density 2.0, with any fraction dropped by toInt.
                        bottomMargin = (8 * resources.displayMetrics.density).toInt()
                    }
                    setBackgroundResource(R.drawable.com_weldedor_drawable_background_rounded_white)
                    orientation = LinearLayout.VERTICAL
                    // 12 dp of padding on every side, converted the same way as the margin.
                    setPadding(
                        (12 * resources.displayMetrics.density).toInt(),
                        (12 * resources.displayMetrics.density).toInt(),
                        (12 * resources.displayMetrics.density).toInt(),
                        (12 * resources.displayMetrics.density).toInt()
                    )

                    // Inside apply, this is the card being built, so every row lands in it.
                    // Adapter name, ad type, event name and purchase always get a row. Optional
                    // fields get one only when non-null and not blank.
                    when (item) {
                        is EvidenceItemUI.AdapterEvidenceItemUI -> {
                            addEvidenceRow(this, R.string.com_weldedor_string_sdk_integration_issue_context_adapter, item.adapterName)
                        }
                        is EvidenceItemUI.AdTypeEvidenceItemUI -> {
                            addEvidenceRow(this, R.string.com_weldedor_string_sdk_integration_issue_context_ad_type, item.adType)
                            item.placementId?.takeIf { it.isNotBlank() }?.let { placementId ->
                                addEvidenceRow(this, R.string.com_weldedor_string_sdk_integration_issue_context_placement_id, placementId)
                            }
                        }
                        is EvidenceItemUI.UserPropertiesEvidenceItemUI -> {
                            // A user-properties item with both fields blank and count 1 or less
                            // passes the filter but ends up as a card with no rows.
                            item.userId?.takeIf { it.isNotBlank() }?.let { userId ->
                                addEvidenceRow(this, R.string.com_weldedor_string_sdk_integration_issue_context_user_id, userId)
                            }
                            item.customProperties?.takeIf { it.isNotBlank() }?.let { customProps ->
                                addEvidenceRow(this, R.string.com_weldedor_string_sdk_integration_issue_context_custom_properties, customProps)
                            }
                        }
                        is EvidenceItemUI.EventEvidenceItemUI -> {
                            addEvidenceRow(this, R.string.com_weldedor_string_sdk_integration_issue_context_event_name, item.eventName)
                            item.eventProperties?.takeIf { it.isNotBlank() }?.let { eventProperties ->
                                addEvidenceRow(this, R.string.com_weldedor_string_sdk_integration_issue_context_event_properties, eventProperties)
                            }
                        }
                        is EvidenceItemUI.PurchaseEvidenceItemUI -> {
                            addEvidenceRow(this, R.string.com_weldedor_string_sdk_integration_issue_context_purchase, item.purchase)
                            item.price?.takeIf { it.isNotBlank() }?.let { price ->
                                addEvidenceRow(this, R.string.com_weldedor_string_sdk_integration_issue_context_price, price)
                            }
                        }
                        is EvidenceItemUI.GenericEvidenceItemUI -> {
                            // Shown only through the count row below
                        }
                    }

                    // The count row comes last in every card of any type, and only for counts
                    // above 1. For example, count 3 adds a row ending in ": 3".
                    item.count.takeIf { it > 1 }?.let { count ->
                        addEvidenceRow(this, R.string.com_weldedor_string_sdk_integration_issue_context_count, count.toString())
                    }
                }
                // Cards are added in the order the items arrived.
                evidenceCardsContainer.addView(card)
            }
        } else {
            evidenceCardsContainer.visibility = View.GONE
        }

        // Documentation links
        val documentationCard = findViewById<View>(R.id.documentationCard)
        val documentationLinksText = findViewById<TextView>(R.id.documentationLinks)

        if (documentationLinks.isNotEmpty()) {
            documentationCard.visibility = View.VISIBLE
            // All titles go into one text. Each title gets a URLSpan over exactly its own
            // characters, with a newline between entries and none after the last.
            val spanBuilder = SpannableStringBuilder()
            documentationLinks.forEachIndexed { index, link ->
                val start = spanBuilder.length
                spanBuilder.append(link.title)
                val end = spanBuilder.length
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text appended at its
                // end, such as the following newline.
                spanBuilder.setSpan(URLSpan(link.url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (index < documentationLinks.size - 1) {
                    spanBuilder.append("\n")
                }
            }
            documentationLinksText.text = spanBuilder
            // Without LinkMovementMethod the URL spans do not react to taps.
            documentationLinksText.movementMethod = LinkMovementMethod.getInstance()
        } else {
            documentationCard.visibility = View.GONE
        }
    }

    /**
     * Appends one "label: value" TextView to the given card. The first row of a card gets no top
     * margin and each later row gets 4 dp, so spacing is right only when rows are added in display
     * order to a layout that starts empty.
     */
    private fun addEvidenceRow(layout: LinearLayout, labelResId: Int, value: String) {
        val row = TextView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                if (layout.childCount > 0) {
                    topMargin = (4 * resources.displayMetrics.density).toInt()
                }
            }
            text = "${getString(labelResId)}: $value"
            setTextColor(getColor(R.color.com_weldedor_color_on_background))
            // Long values are cut to three lines, with an ellipsis at the end.
            maxLines = 3
            ellipsize = TextUtils.TruncateAt.END
        }
        layout.addView(row)
    }

    companion object {
        /**
         * onCreate reads the extras with these same constants, so a key changed here changes both
         * sides together.
         */
        private const val EXTRA_ISSUE_TITLE = "issueTitle"
        private const val EXTRA_ISSUE_DETAIL = "issueDetail"
        private const val EXTRA_ISSUE_CATEGORY_ICON = "issueCategoryIcon"
        private const val EXTRA_EVIDENCE_ITEMS = "evidenceItems"
        private const val EXTRA_DOCUMENTATION_LINKS = "documentationLinks"
        private const val EXTRA_IS_LOOMIT = "isLoomit"
        private const val EXTRA_ISSUE_SEVERITY = "issueSeverity"

        /**
         * Starts the detail screen from the given Context. The lists are copied into ArrayLists
         * because that is the Serializable type onCreate casts back to.
         */
        internal fun launch(
            context: Context,
            title: String,
            detail: String,
            categoryIconResourceId: Int,
            evidenceItems: List<EvidenceItemUI>,
            documentationLinks: List<DocumentationLinkUI>,
            isLoomit: Boolean,
            severity: HealthCheckIssueSeverity
        ) {
            val intent = Intent(context, HealthCheckIssueDetailActivity::class.java).apply {
                putExtra(EXTRA_ISSUE_TITLE, title)
                putExtra(EXTRA_ISSUE_DETAIL, detail)
                putExtra(EXTRA_ISSUE_CATEGORY_ICON, categoryIconResourceId)
                putExtra(EXTRA_EVIDENCE_ITEMS, ArrayList(evidenceItems))
                putExtra(EXTRA_DOCUMENTATION_LINKS, ArrayList(documentationLinks))
                putExtra(EXTRA_IS_LOOMIT, isLoomit)
                // The enum is stored as a Serializable extra, matching the getSerializableExtra
                // read in onCreate.
                putExtra(EXTRA_ISSUE_SEVERITY, severity)
            }
            context.startActivity(intent)
        }
    }
}
