/*
 * Works out an adaptive banner size in dp for a given width, or for the screen width when none is
 * given. It asks each height provider for a height at that width and keeps the largest. It then
 * clamps that height between 50 dp and a cap derived from the screen height, and returns the
 * width, the height and the original requested width.
 */
package com.weldedor.android.xmediator.core.internal;

import android.content.Context;

import com.drabenex.xmediator.core.api.Banner;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdaptiveBannerSizeCalculator implements BannerSizeResolver {

    public final Context context;
    public final List<BannerHeightProvider> heightProviders;

    public AdaptiveBannerSizeCalculator(Context context) {
        List<BannerHeightProvider> providers = CollectionsKt.listOf(new BannerHeightProvider[]{new AdaptiveBannerHeightProvider(), new AdaptiveBannerHeightProvider2()});
        providers.getClass();
        this.context = context;
        this.heightProviders = providers;
    }

    @Override
    @NotNull
    public final Banner.Size resolveSize(@Nullable Integer width) {
        // A null width falls back to the screen width in dp, so 1080 px at density 2.625 gives
        // 411.
        int widthDp = width != null ? width.intValue() : MathKt.roundToInt(this.context.getResources().getDisplayMetrics().widthPixels / this.context.getResources().getDisplayMetrics().density);
        float density = this.context.getResources().getDisplayMetrics().density;
        // Upper bound: 15% of the screen height, kept between 50 and 90 dp
        int maxHeight = Math.max(50, Math.min(90, MathKt.roundToInt(MathKt.roundToInt(this.context.getResources().getDisplayMetrics().heightPixels / density) * 0.15f)));
        Iterator<BannerHeightProvider> it = this.heightProviders.iterator();
        Integer bestHeight = null;
        if (it.hasNext()) {
            bestHeight = it.next().heightFor(widthDp);
            while (it.hasNext()) {
                Integer candidate = it.next().heightFor(widthDp);
                if (((Comparable) bestHeight).compareTo((Object) candidate) < 0) {
                    bestHeight = candidate;
                }
            }
        }
        // With no provider heights the default is 50. With a cap of 90, a best height of 120 gives
        // 90 and a best height of 32 gives 50.
        int height = Math.max(50, Math.min(maxHeight, bestHeight != null ? bestHeight.intValue() : 50));
        // The raw width argument, which may be null, is passed alongside the resolved width.
        return new Banner.Size.Adaptive(widthDp, height, width);
    }
}
