/*
 * Holds the outcome of an attempt to automate consent gathering: a fixed status with its message
 * and numeric code, plus a provider name, a provider version and an ads-allowed flag, any of which
 * may be null.
 */
package com.weldedor.android.xmediator.core.internal

internal data class CMPAutomationResult(
    val status: CmpAutomationStatus,
    val cmpProviderName: String?,
    val cmpProviderVersion: String?,
    val canRequestAds: Boolean?,
) {
    /**
     * Each status has its own code from 1 to 5; by their messages, codes 1 and 2 report consent in
     * hand, and 3 to 5 report failures.
     */
    sealed class CmpAutomationStatus(val message: String, val code: Int) {
        object ConsentGathered : CmpAutomationStatus("Consent gathered successfully.", 1)
        object ConsentAlreadyGathered : CmpAutomationStatus("Consent already gathered on a previous session.", 2)
        object InvalidClassName : CmpAutomationStatus("Invalid classname.", 3)
        object ConsentRequirementsUpdateFailed : CmpAutomationStatus("Failed to update consent requirements.", 4)
        object ConsentGatherFailed : CmpAutomationStatus("Failed to gather user consent.", 5)
    }
}
