package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONException;
import org.json.JSONObject;

// The payload of a mediation revenue event.
public final class RevenueJsonBuilder {
    private boolean custom;
    private double revenue;
    private String mediationNetwork;
    private String placement;

    public final void setCustom(boolean custom) {
        this.custom = custom;
    }

    public final void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public final void setMediationNetwork(String mediationNetwork) {
        this.mediationNetwork = mediationNetwork;
    }

    public final void setPlacement(String placement) {
        this.placement = placement;
    }

    public final JSONObject build() {
        JSONObject json = new JSONObject();
        try {
            json.put("custom", custom);
            json.put("revenue", revenue);
            json.putOpt("mediationNetwork", mediationNetwork);
            json.putOpt("placement", placement);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
