// Stand-in for Google Mobile Ads (play-services-ads; its public API artifact play-services-ads-api is not served): called members only; every load answers no fill.
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    public String getAdSourceName() { return ""; }
    public String getAdSourceInstanceName() { return ""; }
    public String getAdapterClassName() { return ""; }
}
