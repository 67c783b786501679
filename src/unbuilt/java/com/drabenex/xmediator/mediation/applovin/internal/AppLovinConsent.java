/*
 * Reads the vendor id stored under "ac_vendor_id", applies that vendor's AC consent to AppLovin
 * when it is known, and logs one debug line showing how far it got.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.content.Context;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;
import com.weldedor.android.xmediator.core.api.ConsentUtils;

import java.util.Map;

import kotlin.text.StringsKt;

/**
 * Applies the AC consent of the vendor given under "ac_vendor_id" to AppLovin.
 */
public abstract class AppLovinConsent {
    public static void applyAcConsent(Map map, Context context, String logTag) {
        final StringBuilder sb = new StringBuilder("Setting setHasUserConsent of vendorId:");
        Object obj = map.get("ac_vendor_id");
        Integer vendorId = null;
        String str2 = obj instanceof String ? (String) obj : null;
        // A non-String value, or text such as "12a", leaves vendorId null, so no consent is
        // applied and the log holds only the prefix.
        if (str2 != null) {
            vendorId = StringsKt.toIntOrNull(str2);
        }
        if (vendorId != null) {
            int intValue = vendorId.intValue();
            sb.append(" " + intValue);
            Boolean hasAcConsent = ConsentUtils.hasAcConsent(intValue);
            // Null means no decision is known for the vendor, so AppLovin's setting is left as is;
            // for "7" with true the log ends "vendorId: 7 with value: true".
            if (hasAcConsent != null) {
                boolean booleanValue = hasAcConsent.booleanValue();
                sb.append(" with value: " + booleanValue);
                AppLovinPrivacySettings.setHasUserConsent(booleanValue, context);
            }
        }
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        xMediatorLogger.debug(logTag, () -> AppLovinConsent.builderToString(sb));
    }

    public static final String builderToString(StringBuilder this_apply) {
        return this_apply.toString();
    }
}
