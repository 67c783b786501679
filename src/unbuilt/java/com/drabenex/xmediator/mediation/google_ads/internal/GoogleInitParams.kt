/*
 * Turns a loose parameter map into typed Google init options: whether adapters are initialized,
 * whether ads are muted, and the user's consent signals.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

data class GoogleInitParams(
    val initializeAdapters: Boolean,
    val consent: GoogleConsent,
    val muteAds: Boolean
) {
    abstract class GoogleInitParamsParser {
        companion object {
            fun parse(params: Map<String, Any?>): GoogleInitParams {
                // Any value under adapter_mute_ads, even false, mutes ads. The adapter flags are
                // read from text, so only "true" in any case enables them, and a missing key reads
                // as "null", which is false. A consent value of the wrong type becomes null.
                return GoogleInitParams(
                    muteAds = params.containsKey("adapter_mute_ads"),
                    initializeAdapters = (params["initialize_adapters"].toString().toBoolean()
                        || params["enable_mediation_initialization"].toString().toBoolean()),
                    consent = GoogleConsent(
                        consentObtained = params["com_drabenex_xmediator_has_user_consent"] as? Boolean,
                        doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
                        underAgeOfConsent = params["com_weldedor_xmediator_is_child_directed"] as? Boolean,
                        economicAreaOfInfluence = params["com_drabenex_xmediator_economic_area"]?.toString(),
                        reset = params["reset_consent"] as? Boolean
                    )
                )
            }
        }
    }
}
