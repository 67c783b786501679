/*
 * Prefixes each message with the request uuid and placement id and sends it to XMediatorLogger
 * under the category for its ad type, so all lines from one ad request share a tag.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class AdTypeLogger(
    private val adType: AdType,
    private val uuid: String,
    private val placementId: String
) {

    /**
     * The prefix is joined inside a new lambda, so no string is built unless the service invokes
     * it; NONE returns Unit without ever calling message.
     */
    fun log(verbosity: Level, message: () -> String) = when(verbosity) {
        Level.DEBUG -> XMediatorLogger.debug(adType.category) { "uuid:($uuid) pid:($placementId) " + message() }
        Level.ERROR -> XMediatorLogger.error(adType.category) { "uuid:($uuid) pid:($placementId) " + message() }
        Level.INFO -> XMediatorLogger.info(adType.category) { "uuid:($uuid) pid:($placementId) " + message() }
        Level.NONE -> Unit
        Level.WARN -> XMediatorLogger.warning(adType.category) { "uuid:($uuid) pid:($placementId) " + message() }
    }

    /**
     * A when over AdType with no else branch must cover every value, so a new AdType stops
     * compiling until it is given a category here.
     */
    private val AdType.category: Category
        get() = when (this) {
            AdType.BANNER -> Category.banner
            AdType.INTERSTITIAL -> Category.interstitial
            AdType.REWARDED -> Category.rewarded
            AdType.APP_OPEN -> Category.appOpen
            AdType.NATIVE -> Category.native
        }
}
