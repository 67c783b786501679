/*
 * Singleton, reached through INSTANCE, that passes the GDPR flag to Vungle's privacy settings
 * together with a fixed version string.
 */
package com.garlano.coreprovider.ads.networks.vungle;

import com.vungle.ads.VunglePrivacySettings;

public final class VunglePrivacy {
    public static final VunglePrivacy INSTANCE = new VunglePrivacy();

    public final void reset() {}

    public final void setGdprStatus(boolean isGdprApplies) {
        VunglePrivacySettings.setGDPRStatus(isGdprApplies, "1.0.0");
    }

    public final void setCcpaStatus(boolean status) {}

}
