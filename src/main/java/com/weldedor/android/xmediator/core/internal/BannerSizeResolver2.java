/*
 * Chooses between the tablet and phone banner sizes from the physical screen diagonal and keeps
 * the choice in cachedSize. Only the first call to getBannerSize reads the application's display
 * metrics, and later calls return the cached size. A change in screen metrics after that first
 * call is therefore never seen.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;
import android.util.DisplayMetrics;

import com.drabenex.xmediator.core.api.Banner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BannerSizeResolver2 {
    @NotNull
    public final Application application;
    @Nullable
    public Banner.Size cachedSize;

    public BannerSizeResolver2(@NotNull Application application) {
        this.application = application;
    }

    @NotNull
    public final Banner.Size getBannerSize() {
        Banner.Size cached = this.cachedSize;
        if (cached != null) {
            return cached;
        } else {
            final DisplayMetrics displayMetrics = this.application.getResources().getDisplayMetrics();
            // Pixels divided by dots per inch gives inches per axis; for example, 1080 px at 420
            // dpi is about 2.57 in.
            final float widthInches = ((float) displayMetrics.widthPixels) / displayMetrics.xdpi;
            final float heightInches = ((float) displayMetrics.heightPixels) / displayMetrics.ydpi;
            // With 2.57 in wide and 2400 px at 420 dpi, about 5.71 in, high, the diagonal is about
            // 6.26 in, which selects Phone.
            final double diagonalInches = Math.sqrt(heightInches * heightInches + widthInches * widthInches);
            final Banner.Size bannerSize;
            // Exactly 7.0 inches already counts as Tablet.
            if (diagonalInches >= 7.0) {
                bannerSize = Banner.Size.Tablet.INSTANCE;
            } else {
                bannerSize = Banner.Size.Phone.INSTANCE;
            }
            this.cachedSize = bannerSize;
            return bannerSize;
        }
    }
}
