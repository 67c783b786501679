// Stand-in for the Ixnedor ads SDK (a network of the CloudX adapters; its public API "adsbase" is not in the first commit and not served): called members only; every load answers no fill.
package com.ixnedor.sdk.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner view of the network; it never loads, so it holds the no-fill message. */
public class BannerBase extends FrameLayout {
    public BannerBase(Context context) { super(context); }

    public String getErrorMessage() { return "No fill"; }
}
