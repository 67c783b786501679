/*
 * Picks at most one remotely configured tooltip for the current session count and shows it on the
 * main activity. checkTooltips reads the count from the app usage tracker and takes the first
 * tooltip whose showOnSessions contains it. It filters that tooltip through checkEligibility on
 * Dispatchers.Default, then hands an eligible one to showTooltipFor on Dispatchers.Main, which
 * routes it by screenType to a MainActivity show method.
 */
package com.tordato.countryradios.screens.common.tooltips

import com.garlano.ituner.AppApplication
import com.tordato.countryradios.remoteconfig.RemoteConfigManager
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData
import com.tordato.countryradios.screens.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

object TooltipManager {
    /**
     * True only when the tooltip is enabled, its preference allows showing it, and its feature has
     * not been used yet.
     */
    private fun checkEligibility(activity: MainActivity, tooltip: TooltipData): Boolean {
        if (!tooltip.enabled) return false

        val tooltipPref = tooltip.getTooltipPrefKey()
        val featurePref = tooltip.getFeatureUsedKey()

        if (!TooltipController.shouldShowTooltip(activity, tooltipPref)) {
            return false
        }

        val featureUsed = TooltipController.isFeatureUsed(activity, featurePref)
        if (featureUsed) {
            return false
        }

        return true
    }

    private fun readDisplayLimit(): Int {
        return AppApplication.sharedInstance.appUsageTrackerModule.skipCount
    }

    private fun showTooltipFor(mainActivity: MainActivity, tooltipData: TooltipData) {
        val tooltipPref = tooltipData.getTooltipPrefKey()
        // The preference is checked again on the main thread, right before display.
        if (!TooltipController.shouldShowTooltip(mainActivity, tooltipPref)) {
            return
        }

        when (tooltipData.screenType) {
            is TooltipData.HighlightHomeTab -> {
                // Only this branch passes the screen type along, because HighlightHomeTab is
                // matched by type rather than as a single object.
                mainActivity.showHomeTabTooltip(
                    tooltipData.message,
                    tooltipData.screenType as TooltipData.HighlightHomeTab,
                    tooltipPref
                )
            }

            TooltipData.HighlightMenuFavorites -> {
                mainActivity.showFavoritesMenuTooltip(tooltipData.message, tooltipPref)
            }

            TooltipData.HighlightMenuPodcasts -> {
                mainActivity.showPodcastsMenuTooltip(tooltipData.message, tooltipPref)
            }

            TooltipData.HighlightMenuWorld -> {
                mainActivity.showWorldMenuTooltip(tooltipData.message, tooltipPref)
            }

            TooltipData.HighlightPreferences -> {
                mainActivity.showPreferencesTooltip(tooltipData.message, tooltipPref)
            }

            TooltipData.Unknown -> {
                // Nothing to show for this screen type
            }
        }
    }

    private fun describeState(tooltip: TooltipData): String {
        // Duplicates are dropped and the rest sorted for logging, so [3, 1, 3] becomes [1, 3].
        val sessions: List<Int> = tooltip.showOnSessions.toSet().sorted()
        val screenType: Any = tooltip.screenType
        val pref: String? = tooltip.getTooltipPrefKey()
        return "screenType=$screenType,sessions=$sessions,preference=$pref"
    }

    /**
     * Looks for a tooltip on [Dispatchers.Default] and shows it on [Dispatchers.Main]
     */
    suspend fun checkTooltips(
        activity: MainActivity,
        remoteConfig: RemoteConfigManager,
    ): Job = coroutineScope {
        // Since this launch runs inside coroutineScope, checkTooltips returns only after this job
        // and its nested main-thread launch complete.
        launch(Dispatchers.Default) {
            val displayLimit: Int = readDisplayLimit()
            // Only the first match counts, so if two tooltips both list session 3, the later one
            // is never considered.
            val tooltip: TooltipData? = remoteConfig.tooltips.find {
                displayLimit in it.showOnSessions
            }
            val eligible: Boolean = (tooltip != null) && checkEligibility(activity, tooltip)
            Timber.d("Eligible ${tooltip?.let { describeState(it) }} ? $eligible")

            if (eligible) {
                // Eligible implies non-null, so this check restores the non-null type for the
                // nested launch.
                check(tooltip != null)
                launch(Dispatchers.Main) {
                    showTooltipFor(activity, tooltip)
                }
            }
        }
    }
}
