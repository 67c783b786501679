// Stand-in for Google Mobile Ads (play-services-ads; its public API artifact play-services-ads-api is not served): called members only; every load answers no fill.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    private final List<String> testDeviceIds;

    RequestConfiguration(List<String> testDeviceIds) { this.testDeviceIds = testDeviceIds; }
    public List<String> getTestDeviceIds() { return testDeviceIds; }
    public Builder toBuilder() { return new Builder().setTestDeviceIds(testDeviceIds); }

    public static class Builder {
        private List<String> ids = new ArrayList<>();
        public Builder setTestDeviceIds(List<String> testDeviceIds) { ids = testDeviceIds == null ? new ArrayList<>() : new ArrayList<>(testDeviceIds); return this; }
        public RequestConfiguration build() { return new RequestConfiguration(ids); }
    }
}
