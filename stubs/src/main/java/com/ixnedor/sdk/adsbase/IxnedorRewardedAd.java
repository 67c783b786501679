// Stand-in for the Ixnedor ads SDK (a network of the CloudX adapters; its public API "adsbase" is not in the first commit and not served): called members only; every load answers no fill.
package com.ixnedor.sdk.adsbase;

import android.content.Context;

public class IxnedorRewardedAd extends IxnedorInterstitialAd {
    public IxnedorRewardedAd(Context context) { super(context); }
}
