package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.badge

import android.app.Activity
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.badge.HealthCheckBadgeNotifier
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.FloatingButton
import com.weldedor.android.xmediator.core.domain.context.TopActivitiesLifecycleCallbacks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Default implementation of [HealthCheckBadgeNotifier].
 *
 * Detects **new** CRITICAL or WARNING issues by comparing their identifiers (id and severity)
 * against the previously notified set. When new issues appear, a floating badge button is shown
 * on the top Activity. If there are no new issues, nothing is shown.
 *
 * The badge icon reflects the highest severity present.
 * Clicking the badge navigates directly to the appropriate XMediator Debugging Suite:
 *
 * - **X3M Scope**: navigates to [DebuggingSuiteActivity].
 * - **Loomit Scope**: navigates to [LoomitDebuggingSuiteActivity].
 *
 * The [isLoomitScope] function is invoked each time the badge is shown, so the routing follows
 * the current scope.
 */
internal class DefaultHealthCheckBadgeNotifier(
    private val isLoomitScope: () -> Boolean,
    private val topActivityProvider: () -> Activity? = { TopActivitiesLifecycleCallbacks.topActivity },
    private val showFloatingButton: (
        activity: Activity,
        badgeButtonLayoutId: Int,
        isWarning: Boolean,
        iconRes: Int?,
        onClick: () -> Unit,
    ) -> Unit = { activity, layoutId, isWarning, iconRes, onClick ->
        FloatingButton().showIn(activity, layoutId, isWarning, iconRes, onClick)
    },
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : HealthCheckBadgeNotifier {

    // Keys are "id_severity" of the CRITICAL and WARNING issues seen on the previous call.
    private var reportedIssueKeys: Set<String> = emptySet()

    override fun notifyIfNeeded(state: HealthCheckState) {
        val actionableIssues = state.issues.values.filter {
            it.severity == HealthCheckIssueSeverity.CRITICAL ||
                it.severity == HealthCheckIssueSeverity.WARNING
        }
        val currentKeys = actionableIssues
            .map { "${it.id}_${it.severity}" }
            .toSet()
        // Example: previous {a_WARNING}, current {a_CRITICAL, b_WARNING} gives new {a_CRITICAL,
        // b_WARNING}, since a's key changed with its severity.
        val newIssueKeys = currentKeys - reportedIssueKeys
        // The set is replaced rather than merged, so an issue that disappears and later returns is
        // reported again. A severity change also produces a new key.
        reportedIssueKeys = currentKeys

        // An empty issue list also lands here, after clearing the recorded keys.
        if (newIssueKeys.isEmpty()) return

        // Icon and warning style reflect all current actionable issues, not only the new ones.
        val hasOnlyWarnings = actionableIssues.none {
            it.severity == HealthCheckIssueSeverity.CRITICAL
        }
        val badgeIcon = when {
            actionableIssues.any { it.severity == HealthCheckIssueSeverity.CRITICAL } ->
                R.drawable.com_weldedor_drawable_health_check_high
            else -> R.drawable.com_weldedor_drawable_health_check_mid
        }
        // The default scope runs on the main thread, which Android requires for adding views to an
        // Activity.
        coroutineScope.launch {
            showBadge(isWarning = hasOnlyWarnings, iconRes = badgeIcon)
        }
    }

    private fun showBadge(isWarning: Boolean, iconRes: Int) {
        // With no top Activity the badge is dropped, and because the keys were already recorded
        // above, it is not retried until a different new issue appears.
        val activity = topActivityProvider() ?: return
        if (isLoomitScope()) {
            showFloatingButton(
                activity,
                R.layout.com_weldedor_layout_button_debugger_loomit_launch,
                isWarning,
                iconRes,
            ) {
                XMediatorLogger.info(Category.healthCheck) {
                    "Health check badge clicked, opening Loomit Debugging Suite"
                }
                // Uses the Activity captured when the badge was shown.
                LoomitDebuggingSuiteActivity.launch(activity)
            }
        } else {
            showFloatingButton(
                activity,
                R.layout.com_weldedor_layout_button_debugger_x3m_launch,
                isWarning,
                iconRes,
            ) {
                XMediatorLogger.info(Category.healthCheck) {
                    "Health check badge clicked, opening X3M Debugging Suite"
                }
                DebuggingSuiteActivity.launch(activity)
            }
        }
    }
}
