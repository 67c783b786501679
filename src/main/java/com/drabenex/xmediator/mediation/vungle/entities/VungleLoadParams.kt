/*
 * Builds per-ad load settings for the Vungle adapters from a params map, and accepts only
 * configurations with a non-blank placement id. Ad markup, when present, is carried through
 * unchanged.
 */
package com.drabenex.xmediator.mediation.vungle.entities

internal class VungleLoadParams(
    val placementId: String,
    val adMarkup: String?,
    val test: Boolean,
    val verbose: Boolean,
    val consent: Consent,
    val useApplicationContextForBanner: Boolean,
    val useApplicationContextForFullscreen: Boolean,
) {
    companion object {

        fun fromParams(params: Map<String, Any>): VungleLoadParams? {
            val placementId = params["placement_id"] as? String
            val test = (params["test"] as? String)?.toBoolean() ?: false
            val verbose = (params["verbose"] as? String)?.toBoolean() ?: false
            val adMarkup = params["ad_markup"] as? String
            // This also sets Consent.vendorId on the first parse, even if this call then returns
            // null.
            val consent = Consent.fromParams(params)
            // Unlike test and verbose, any value type works here. A Boolean true or the string
            // "true" becomes "true" and gives true, while a missing key becomes "null" and gives
            // false.
            val useApplicationContextForBanner =
                params["adapter_vungle_use_application_context_for_banner"].toString().toBoolean()
            val useApplicationContextForFullscreen =
                params["adapter_vungle_use_application_context_for_fullscreen"].toString().toBoolean()

            return if (!placementId.isNullOrBlank()) {
                VungleLoadParams(
                    placementId = placementId,
                    adMarkup = adMarkup,
                    test = test,
                    verbose = verbose,
                    consent = consent,
                    useApplicationContextForBanner = useApplicationContextForBanner,
                    useApplicationContextForFullscreen = useApplicationContextForFullscreen,
                )
            } else null
        }
    }
}
