// Stand-in for Google Mobile Ads (play-services-ads; its public API artifact play-services-ads-api is not served): called members only; every load answers no fill.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) { super(code, message, domain); }
    public ResponseInfo getResponseInfo() { return null; }

    static LoadAdError noFill() { return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"); }
}
