/*
 * Maps an optional custom banner size, or else the screen width in density-independent pixels,
 * onto one of the mediation SDK's fixed banner sizes.
 */
package com.garlano.coreprovider.ads.banners;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration;
import com.drabenex.xmediator.core.api.Banner;

public abstract class BannerSizes {
    public static final Banner.Size resolveSize(Activity activity, BannerAdsConfiguration.CustomSize customSize) {
        if (customSize != null) {
            // A medium rectangle flag wins, and the activity is not touched on this path.
            // Otherwise both dimensions must reach 728x90 for Tablet, so 728x50 gives Phone.
            return customSize.isMediumRectangle()
                    ? Banner.Size.Mrec.INSTANCE
                    : ((customSize.getWidth() >= 728 && customSize.getHeight() >= 90)
                            ? Banner.Size.Tablet.INSTANCE
                            : Banner.Size.Phone.INSTANCE);
        }

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // For example, 1080 px at density 2.625 is about 411 dp, which gives Phone, while 1600 px
        // at density 2.0 is 800 dp, which gives Tablet.
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        return screenWidthDp >= 728 ? Banner.Size.Tablet.INSTANCE : Banner.Size.Phone.INSTANCE;
    }

    public static final Banner.Size getSize(Activity activity, BannerAdsConfiguration.CustomSize custom) {
        return resolveSize(activity, custom);
    }
}
