// Stand-in for the Amazon Publisher Services SDK (not served): called members only; registers the
// slot groups locally and shows no ads.
package com.amazon.device.ads;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public final class AdRegistration {
    public enum ConsentStatus { UNKNOWN, EXPLICIT_YES, EXPLICIT_NO, CONSENT_NOT_DEFINED }
    public enum CMPFlavor { CMP_NOT_DEFINED, GOOGLE_CMP, MOPUB_CMP }

    public static final class SlotGroup {
        private final String name;
        private final List<DTBAdSize> slots = new ArrayList<>();
        public SlotGroup(String name) { this.name = name; }
        public void addSlot(DTBAdSize size) { slots.add(size); }
        public String getName() { return name; }
        public List<DTBAdSize> getSlots() { return slots; }
    }

    private static final AdRegistration INSTANCE = new AdRegistration();
    private static final List<SlotGroup> slotGroups = new ArrayList<>();
    private static volatile boolean initialized;
    private static ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    /**
     * Unlike the APS SDK, getInstance ignores the app key and context and only sets the flag; the
     * logging, testing, geolocation and CMP setters do nothing.
     */
    public static AdRegistration getInstance(String appKey, Context context) { initialized = true; return INSTANCE; }
    public static boolean isInitialized() { return initialized; }
    public static void enableLogging(boolean enable) {}
    public static void enableTesting(boolean enable) {}
    public static void useGeoLocation(boolean enable) {}
    public static void addSlotGroup(SlotGroup group) { slotGroups.add(group); }
    public static SlotGroup getSlotGroup(String name) {
        for (SlotGroup g : slotGroups) if (g.getName().equals(name)) return g;
        return null;
    }
    public static void setCMPFlavor(CMPFlavor flavor) {}
    public static void setConsentStatus(ConsentStatus status) { consentStatus = status; }
}
