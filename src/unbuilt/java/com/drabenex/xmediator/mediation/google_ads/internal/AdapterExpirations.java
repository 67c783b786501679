/*
 * Builds the expiration that is sent when ad quality blocks an ad, carrying the block reason
 * inside a BlockedByAdQuality expiration reason.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason;

import java.util.Map;

public abstract class AdapterExpirations {
    public static final AdapterExpirationInfo fromBlockedInfo(AdQualityAdBlockedInfo adQualityAdBlockedInfo) {
        Map<String, Object> extras;
        // Extras go through x0.A when present, and an absent extras map stays null.
        return new AdapterExpirationInfo(new ExpirationReason.BlockedByAdQuality(adQualityAdBlockedInfo.getReason()),
                (extras = adQualityAdBlockedInfo.getExtras()) != null ? kotlin.collections.x0.A(extras) : null);
    }
}
