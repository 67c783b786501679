// Stand-in for the Verve HyBid SDK (a network of the CloudX adapters; not served): called members only; every load answers no fill.
package net.pubnative.lite.sdk.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/** A native ad's assets; the stand-in never delivers one, so all are empty. */
public class NativeAd {
    public interface Listener {
        void onAdImpression(NativeAd ad, View view);
        void onAdClick(NativeAd ad, View view);
    }

    public String getTitle() { return null; }
    public String getCallToActionText() { return null; }
    public String getDescription() { return null; }
    public int getRating() { return 0; }
    public Bitmap getIconBitmap() { return null; }
    public String getIconUrl() { return null; }
    public Bitmap getBannerBitmap() { return null; }
    public String getBannerUrl() { return null; }
    public View getContentInfo(Context context) { return null; }
    public void startTracking(View container, View clickable, Listener listener) {}
    public void stopTracking() {}
}
