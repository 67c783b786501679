/*
 * Targets a marketing popup can open; MarketingPopupParser builds one from promoted_function and
 * drops any popup that maps to Unknown.
 */
package com.tordato.countryradios.remoteconfig.marketing

import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData.HighlightHomeTab

sealed interface MarketingAction {
    data object OpenLocals : MarketingAction
    data object OpenWorld : MarketingAction
    data object OpenNationals : MarketingAction
    data object OpenPodcasts : MarketingAction
    data class OpenHomeTab(val type: HighlightHomeTab) : MarketingAction
    data object Unknown : MarketingAction
}
