/*
 * Turns a bid's custom targeting map into a one-entry bid map. If the map has an "amzn_vid" key,
 * the entry is a VAST URL under "bid_adm_url"; otherwise it is HTML markup under "bid_adm". Both
 * outputs come from fixed templates whose {placeholders} are replaced by the matching targeting
 * values, and any absent key becomes an empty string.
 */
package com.drabenex.xmediator.mediation.aps.utils

import java.util.UUID

class AdmMaker(private val customTargeting: Map<String, String>) {

    /**
     * Evaluated once when the instance is built, so each instance always produces the same kind of
     * output.
     */
    private val hasVideoId = customTargeting.containsKey("amzn_vid")
    private val vastUrlTemplate = "https://aax.amazon-adsystem.com/e/msdk/vast?b={amzn_vid}&rnd={rnd}&ps={amznslots_vid}"
    private val htmlTemplate = """
            <div style="display:inline-block">
                <div id="__dtbAd__" style="overflow:hidden;">
                    <!--Placeholder for the Ad -->  
                </div>
                <script type="text/javascript" src="mraid.js"></script>
                 <script type="text/javascript" src="https://c.amazon-adsystem.com/dtb-m.js"> </script>
                <script type="text/javascript">
                    amzn.dtb.loadAd(
                        "{amznslots}",
                        "{amzn_b}",
                        "{amzn_h}",
                        false,
                        {
                            skadn: "{amzn_skadn}"
                        }
                    );
                </script>
            </div>
        """.trimIndent()

    // Video bids are delivered as a VAST url, everything else as HTML markup
    fun buildBidMap() = if (hasVideoId) {
        "bid_adm_url" to buildVastUrl()
    } else {
        "bid_adm" to buildHtml()
    }.let { mapOf(it) }

    /**
     * Missing keys map to an empty string, so the placeholder for an absent key is removed rather
     * than left in the output.
     */
    private fun getTargeting(key: String) = customTargeting[key] ?: ""

    private fun buildHtml(): String = htmlTemplate
        .replace("{amznslots}", getTargeting("amznslots"))
        .replace("{amzn_b}", getTargeting("amzn_b"))
        .replace("{amzn_h}", getTargeting("amzn_h"))
        .replace("{amzn_skadn}", getTargeting("amzn_skadn"))

    /**
     * Each call puts a fresh random UUID into {rnd}, so two calls on the same instance give
     * different URLs.
     */
    private fun buildVastUrl(): String = vastUrlTemplate
        .replace("{amzn_vid}", getTargeting("amzn_vid"))
        .replace("{amznslots_vid}", getTargeting("amznslots_vid"))
        .replace("{rnd}", UUID.randomUUID().toString())
}
