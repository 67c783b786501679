// Stand-in for the public face of the bundled X3M mediation SDK (its engine does not compile: its domain contracts and many internal classes are missing): called members only; initialises and answers every load with no fill.
package com.drabenex.xmediator.core.api.entities;

/** What one impression earned: the network that filled it, its eCPM and its revenue (USD). */
public final class ImpressionData {
    private final String adNetwork;
    private final double ecpm;
    private final double revenue;

    public ImpressionData(String adNetwork, double ecpm, double revenue) {
        this.adNetwork = adNetwork;
        this.ecpm = ecpm;
        this.revenue = revenue;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public double getEcpm() {
        return ecpm;
    }

    public double getRevenue() {
        return revenue;
    }
}
