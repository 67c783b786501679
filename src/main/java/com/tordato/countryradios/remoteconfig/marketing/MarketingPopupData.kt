/*
 * One popup accepted by MarketingPopupParser: popupId, title and actionButtonText are non-blank,
 * and sessionNums is non-empty with values of at least 1.
 */
package com.tordato.countryradios.remoteconfig.marketing

data class MarketingPopupData(
    val popupId: String,
    val promotedFunction: PromotedFunction,
    val actionTarget: MarketingAction,
    val sessionNums: Set<Int>, // Single session_num or comma-separated session_num_1,session_num_2
    val requireNeverClicked: Boolean,
    val title: String,
    val subtitle: String,
    val items: List<MarketingPopupItemData>,
    val actionButtonText: String,
    val enabled: Boolean,
)
