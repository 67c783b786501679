// Stand-in for the Ixnedor ads SDK (a network of the CloudX adapters; its public API "adsbase" is not in the first commit and not served): called members only; every load answers no fill.
package com.ixnedor.sdk.adsbase.model;

import com.ixnedor.sdk.adsbase.Ad;

public class AdPreferences {
    private String placementId;
    private Ad.AdType type;

    public AdPreferences setPlacementId(String placementId) { this.placementId = placementId; return this; }
    public String getPlacementId() { return placementId; }
    public Ad.AdType getType() { return type; }
    public void setType(Ad.AdType type) { this.type = type; }
}
