// Stand-in for the Adjust SDK's AdjustAdRevenue (com.adjust.sdk:adjust-android, not served by the registry): an ad
// revenue source with its amount.
package com.adjust.sdk;

public class AdjustAdRevenue {
    private final String source;
    private Double revenue;
    private String currency;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
