// Stand-in for the IronSource Ad Quality SDK public API types (config, revenue, segment, enums, listeners; the entry IronSourceAdQuality is built and runs the bundled bridge): called members only.
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityCustomMediationRevenue {
    private final ISAdQualityMediationNetwork mediationNetwork;
    private final ISAdQualityAdType adType;
    private final String placement;
    private final double revenue;

    ISAdQualityCustomMediationRevenue(ISAdQualityMediationNetwork network, ISAdQualityAdType adType, String placement, double revenue) {
        this.mediationNetwork = network; this.adType = adType; this.placement = placement; this.revenue = revenue;
    }
    public ISAdQualityMediationNetwork getMediationNetwork() { return mediationNetwork; }
    public ISAdQualityAdType getAdType() { return adType; }
    public String getPlacement() { return placement; }
    public double getRevenue() { return revenue; }

    public static class Builder {
        private ISAdQualityMediationNetwork network = ISAdQualityMediationNetwork.UNKNOWN;
        private ISAdQualityAdType adType = ISAdQualityAdType.UNKNOWN;
        private String placement;
        private double revenue;
        public Builder setMediationNetwork(ISAdQualityMediationNetwork network) { this.network = network; return this; }
        public Builder setAdType(ISAdQualityAdType adType) { this.adType = adType; return this; }
        public Builder setPlacement(String placement) { this.placement = placement; return this; }
        public Builder setRevenue(double revenue) { this.revenue = revenue; return this; }
        public ISAdQualityCustomMediationRevenue build() { return new ISAdQualityCustomMediationRevenue(network, adType, placement, revenue); }
    }
}
