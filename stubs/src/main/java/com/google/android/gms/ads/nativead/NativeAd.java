// Stand-in for Google Mobile Ads (play-services-ads; its public API artifact play-services-ads-api is not served): called members only; every load answers no fill.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import java.util.List;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static abstract class Image {
        public abstract Drawable getDrawable();
        public abstract Uri getUri();
    }

    public abstract String getHeadline();
    public abstract String getBody();
    public abstract String getCallToAction();
    public abstract String getAdvertiser();
    public abstract String getPrice();
    public abstract String getStore();
    public abstract Double getStarRating();
    public abstract Image getIcon();
    public abstract List<Image> getImages();
    public abstract ResponseInfo getResponseInfo();
    public abstract com.google.android.gms.ads.MediaContent getMediaContent();
    public abstract void setOnPaidEventListener(OnPaidEventListener listener);
    public abstract void destroy();
}
