/*
 * Declares callbacks for one app open ad's lifecycle, from load success or failure through events,
 * paid values, show failure and expiry to dismissal.
 */
package com.garlano.coreprovider.ads.appopen;

import com.garlano.coreprovider.ads.domain.AdEvent2;
import com.garlano.coreprovider.ads.domain.AdFailureReason;
import com.garlano.coreprovider.ads.domain.AdRequestLoadMetadata;
import com.garlano.coreprovider.ads.domain.AdValue2;

public interface AppOpenListener {
    void onAdLoaded();

    void onAdEvent(AdEvent2 event, AdRequestLoadMetadata metadata);

    void onPaidEvent(AdValue2 value);

    /**
     * The second argument tells the receiver whether the failed request should be tried again.
     */
    void onAdFailedToLoad(AdFailureReason reason, boolean shouldRetryRequest);

    void onAdFailedToShow(AdFailureReason reason);

    void onAdExpired();

    void onDismiss();
}
