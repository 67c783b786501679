// Stand-in for the public face of the bundled CloudX ads SDK that the first commit lacks (ad views, listeners, errors): called members only; ad-view loads answer no fill.
package io.cloudx.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class CloudXAdView extends FrameLayout {
    private final String adUnitId;
    private CloudXAdViewListener listener;
    private CloudXAdRevenueListener revenueListener;

    public CloudXAdView(Context context, String adUnitId) { super(context); this.adUnitId = adUnitId; }

    /** The view loads as soon as it has a listener; here every load ends in no fill. */
    public void setListener(CloudXAdViewListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> { if (this.listener != null) this.listener.onAdLoadFailed(adUnitId, CloudXError.noFill()); });
    }
    public void setRevenueListener(CloudXAdRevenueListener listener) { revenueListener = listener; }
    public void destroy() { listener = null; revenueListener = null; }
}
