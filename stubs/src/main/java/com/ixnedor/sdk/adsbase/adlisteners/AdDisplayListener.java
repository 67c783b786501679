// Stand-in for the Ixnedor ads SDK (a network of the CloudX adapters; its public API "adsbase" is not in the first commit and not served): called members only; every load answers no fill.
package com.ixnedor.sdk.adsbase.adlisteners;

import com.ixnedor.sdk.adsbase.Ad;

public interface AdDisplayListener {
    void adDisplayed(Ad ad);
    void adHidden(Ad ad);
    void adClicked(Ad ad);
    void adNotDisplayed(Ad ad);
}
