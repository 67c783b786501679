// Stand-in for the Ixnedor ads SDK (a network of the CloudX adapters; its public API "adsbase" is not in the first commit and not served): called members only; every load answers no fill.
package com.ixnedor.sdk.adsbase;

/** One ad of the network and what is known of its load and show. */
public abstract class Ad {
    public enum AdType { REWARDED_VIDEO }

    public enum State { UNPROCESSED, PROCESSING, READY }

    String errorMessage;
    String notDisplayedReason;
    State state = State.UNPROCESSED;
    AdType type;
    boolean tiedToAdm;

    public String getErrorMessage() { return errorMessage; }
    public String getNotDisplayedReason() { return notDisplayedReason; }
    public State getState() { return state; }
    public AdType getType() { return type; }
    public boolean isReady() { return state == State.READY; }
    public boolean isTiedToAdm() { return tiedToAdm; }
}
