package com.ixvoza.netperform.data;

/**
 * Types used by the data (usage history) requests of the NetPerform API.
 */
public final class NetPerformData {

    private NetPerformData() {
    }

    /** Which radio access technologies a usage request counts. */
    public enum RadioAccessTechnology {
        MOBILE_ONLY,
        MOBILE_AND_WIFI
    }
}
