/*
 * Shows at most one remotely configured tooltip per app session. The one picked is the first whose
 * session number equals the app's current session count. The lookup and the checks run on the IO
 * dispatcher, and only display work is sent to the main thread. showTooltip then calls the
 * MainActivity display method that matches the tooltip's target kind.
 */
package com.tordato.countryradios.screens.common.tooltips

import com.garlano.ituner.MyApplication
import com.tordato.countryradios.remoteconfig.ContentAdsRemoteConfig
import com.tordato.countryradios.screens.common.tooltips.parsing.Tooltip
import com.tordato.countryradios.screens.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object TooltipNavigation {

    /**
     * An invalid tooltip is rejected before its preference key is looked up.
     */
    private fun isTooltipAllowed(activity: MainActivity, tooltip: Tooltip): Boolean {
        if (!tooltip.isValid) {
            return false
        }
        val key = tooltip.key
        return TooltipPreferences.shouldShowTooltip(activity, key)
    }

    private fun getSessionCount(): Int {
        return MyApplication.getInstance().appUsageTracker.getSessionCount()
    }

    private fun showTooltip(activity: MainActivity, tooltip: Tooltip) {
        val tooltipKey = tooltip.key
        // The preference is checked again here, on the main thread, just before display.
        if (TooltipPreferences.shouldShowTooltip(activity, tooltipKey)) {
            // ViewTarget is matched by type and passed on as-is; the other targets are compared as
            // single objects. NoTarget shows nothing.
            when (tooltip.target) {
                is Tooltip.ViewTarget -> {
                    activity.showViewTooltip(tooltip.viewId, tooltip.target, tooltipKey)
                }
                Tooltip.MenuTarget -> activity.showMenuTooltip(tooltip.viewId, tooltipKey)
                Tooltip.ToolbarTarget -> activity.showToolbarTooltip(tooltip.viewId, tooltipKey)
                Tooltip.DrawerTarget -> activity.showDrawerTooltip(tooltip.viewId, tooltipKey)
                Tooltip.NoTarget -> {}
            }
        }
    }

    // Looks up the tooltip configured for the current session off the main thread
    // and shows it on the main thread.
    suspend fun verifySessionTooltip(activity: MainActivity, remoteConfig: ContentAdsRemoteConfig) =
        coroutineScope {
            // The Main launch is a child of this job, so coroutineScope returns only after both
            // finish.
            launch(Dispatchers.IO) {
                val sessions = getSessionCount()
                // Only an exact match counts. At session count 3, the first tooltip with
                // sessionNumber 3 is used; if none matches, nothing is shown.
                val currentTooltip = remoteConfig.getTooltips().firstOrNull { it.sessionNumber == sessions }
                currentTooltip
                    ?.takeIf { isTooltipAllowed(activity, it) }
                    ?.let { tooltip -> launch(Dispatchers.Main) { showTooltip(activity, tooltip) } }
            }
        }
}
