// Stand-in for the MobileFuse SDK (not served): called members only; records the privacy settings, shows no ads.
package com.mobilefuse.sdk.privacy;

public class MobileFusePrivacyPreferences {
    private final boolean doNotTrack;
    MobileFusePrivacyPreferences(boolean doNotTrack) { this.doNotTrack = doNotTrack; }
    public boolean isDoNotTrack() { return doNotTrack; }

    public static class Builder {
        private boolean doNotTrack;
        public Builder setDoNotTrack(boolean doNotTrack) { this.doNotTrack = doNotTrack; return this; }
        public MobileFusePrivacyPreferences build() { return new MobileFusePrivacyPreferences(doNotTrack); }
    }
}
