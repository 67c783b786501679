// Stand-in for Google Mobile Ads (play-services-ads; its public API artifact play-services-ads-api is not served): called members only; every load answers no fill.
package com.google.android.gms.ads;

import android.os.Bundle;

public class ResponseInfo {
    public String getResponseId() { return null; }
    public String getMediationAdapterClassName() { return null; }
    public Bundle getResponseExtras() { return new Bundle(); }
    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return null; }
}
