// Stand-in for the public face of the bundled CloudX ads SDK that the first commit lacks (ad views, listeners, errors): called members only; ad-view loads answer no fill.
package io.cloudx.sdk;

/** Revenue of an impression the publisher reports from another platform. */
public class CloudXRevenueData {
    public enum Platform { LEVEL_PLAY, MAX, ADMOB, OTHER }
    public enum Precision { UNKNOWN, ESTIMATED, PUBLISHER_PROVIDED, PRECISE }

    private final Platform platform;
    private final Double revenue;
    private final String currencyCode;
    private final Precision precision;
    private final String countryCode, networkName, adUnitId, thirdPartyAdPlacementId, adFormat, creativeId, networkPlacement, userSegment;

    public CloudXRevenueData(Platform platform, Double revenue, String currencyCode, Precision precision, String countryCode,
                             String networkName, String adUnitId, String thirdPartyAdPlacementId, String adFormat,
                             String creativeId, String networkPlacement, String userSegment) {
        this.platform = platform; this.revenue = revenue; this.currencyCode = currencyCode; this.precision = precision;
        this.countryCode = countryCode; this.networkName = networkName; this.adUnitId = adUnitId;
        this.thirdPartyAdPlacementId = thirdPartyAdPlacementId; this.adFormat = adFormat; this.creativeId = creativeId;
        this.networkPlacement = networkPlacement; this.userSegment = userSegment;
    }
    public Platform getPlatform() { return platform; }
    public Double getRevenue() { return revenue; }
    public String getCurrencyCode() { return currencyCode; }
    public Precision getPrecision() { return precision; }
    public String getCountryCode() { return countryCode; }
    public String getNetworkName() { return networkName; }
    public String getAdUnitId() { return adUnitId; }
    public String getThirdPartyAdPlacementId() { return thirdPartyAdPlacementId; }
    public String getAdFormat() { return adFormat; }
    public String getCreativeId() { return creativeId; }
    public String getNetworkPlacement() { return networkPlacement; }
    public String getUserSegment() { return userSegment; }
}
