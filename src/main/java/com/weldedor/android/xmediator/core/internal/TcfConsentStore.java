/*
 * Keeps a decoded IAB TCF consent string and answers per-vendor consent queries from it.
 * setIdentifier decodes the raw string into the shared tcString field, and getFlag reads that
 * field later, so getFlag gives an answer only after setIdentifier has decoded a string.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;
import com.iabtcf.decoder.TCString;
import com.iabtcf.exceptions.TCStringDecodeException;
import com.iabtcf.utils.IntIterable;

import org.jetbrains.annotations.Nullable;

public final class TcfConsentStore implements FlagStore {

    @Nullable
    public TCString tcString;

    @Override
    public final void setIdentifier(@Nullable String consent) {
        // A null consent clears the stored string, so later vendor queries return null.
        if (consent == null) {
            this.tcString = null;
            return;
        }
        try {
            this.tcString = TCString.decode(consent);
        } catch (Throwable error) {
            XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
            String TAG = ConsentLogTag.TAG;
            Category.Companion.getClass();
            xMediatorLogger.error(ConsentLogTag.TAG, () -> "Error decoding TCF consent with error " + error.getMessage() + " and consent " + consent);
        }
    }

    @Override
    @Nullable
    public final Boolean getFlag(int vendorId) {
        try {
            TCString decoded = this.tcString;
            // Null means no consent string is held, which differs from false, meaning the vendor
            // is absent from the consent list.
            if (decoded == null) {
                return null;
            }
            IntIterable vendorConsent = decoded.getVendorConsent();
            if (vendorConsent != null) {
                return Boolean.valueOf(vendorConsent.contains(vendorId));
            }
            return null;
        } catch (TCStringDecodeException e) {
            XMediatorLogger.INSTANCE.error(ConsentLogTag.TAG, () -> "Error getting vendor id consent status " + e.getMessage());
            return null;
        }
    }
}
