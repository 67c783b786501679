/*
 * Reports the mobile network operator name as a one-entry map for connection info collection.
 * setApplication must run first to obtain the TelephonyManager, and it does so only while the
 * carrier-info toggle is on; close drops the reference again. collectInfo checks the toggle a
 * second time, so turning it off after setup yields an empty value even while a manager is held.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CarrierInfoProvider implements WebViewInfoSource {

    /**
     * Null until setApplication succeeds with the toggle on, and null again after close.
     */
    @Nullable
    public TelephonyManager telephonyManager;

    @Override
    @NotNull
    public final Map<String, Object> collectInfo(@NotNull ConnectionInfoRequest connectionInfoRequest) {
        ConnectionInfoKey connectionInfoKey = ConnectionInfoKey.CONNECTION_TYPE;
        Locale US = Locale.US;
        String lowerCase = LocaleStrings.lowercase(US, "CARRIER", US);
        TelephonyManager telephonyManager;
        String carrierName;
        // Both the toggle and a held manager are required; otherwise the name stays null.
        if (XMediatorToggles.INSTANCE.getCarrierInfoEnabled() && (telephonyManager = this.telephonyManager) != null) {
            carrierName = telephonyManager.getNetworkOperatorName();
        } else {
            carrierName = null;
        }
        // A null operator name is stored as an empty string, so the map always has exactly one
        // non-null value.
        return kotlin.collections.w0.g(kotlin.x.a(lowerCase, carrierName == null ? "" : carrierName));
    }

    @Override
    public final void setApplication(@NotNull Application application) {
        if (XMediatorToggles.INSTANCE.getCarrierInfoEnabled()) {
            // "phone" is the standard telephony service name; the instanceof check leaves the
            // field null if the service is missing or of another type.
            Object systemService = application.getSystemService("phone");
            this.telephonyManager = systemService instanceof TelephonyManager ? (TelephonyManager) systemService : null;
        }
    }

    @Override
    public final void close() {
        this.telephonyManager = null;
    }
}
