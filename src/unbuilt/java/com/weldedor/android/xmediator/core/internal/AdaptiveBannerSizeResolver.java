/*
 * Picks a banner size from the screen width and an adaptive height calculator, and falls back to
 * another resolver when no height is available. The screen width is converted from pixels to
 * density-independent units first. Both outcomes are logged at info level under the banner debug
 * tag.
 */
package com.weldedor.android.xmediator.core.internal;

import android.content.Context;

import com.drabenex.xmediator.core.api.Banner;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.math.MathKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdaptiveBannerSizeResolver implements BannerSizeResolver {
    @NotNull
    public final Context context;
    @NotNull
    public final AdaptiveHeightCalculator heightCalculator;
    @NotNull
    public final BannerSizeResolver fallbackResolver;

    public AdaptiveBannerSizeResolver(@NotNull Context context, @NotNull AdaptiveHeightCalculator heightCalculator, @NotNull BannerSizeResolver fallbackResolver) {
        super();
        this.context = context;
        this.heightCalculator = heightCalculator;
        this.fallbackResolver = fallbackResolver;
    }

    public static final String willReturnMessage(Banner.Size.Adaptive adaptive) {
        return "Adapter Banner Service will return " + adaptive;
    }

    public static final String nullHeightMessage(Integer maxWidth) {
        return "Adapter Banner Service returned null height for maxWidth " + maxWidth + ". Using fallback resolver";
    }

    @Override  // com.weldedor.android.xmediator.core.internal.BannerSizeResolver
    @NotNull
    public final Banner.Size resolveSize(@Nullable Integer maxWidth) {
        float density = this.context.getResources().getDisplayMetrics().density;
        // The pixel width is divided by density and rounded: 1080 pixels at density 2.625 is
        // 411.43, so screenWidth is 411.
        int screenWidth = MathKt.roundToInt(((float)this.context.getResources().getDisplayMetrics().widthPixels) / density);
        Integer height = this.heightCalculator.calculateAdaptiveHeight(this.context, screenWidth, maxWidth);
        // A null height hands the same maxWidth, null included, to the fallback resolver
        // unchanged.
        if(height == null) {
            XMediatorLogger logger = XMediatorLogger.INSTANCE;
            logger.info(BannerDebugLogCategory.tag, () -> AdaptiveBannerSizeResolver.nullHeightMessage(maxWidth));
            return this.fallbackResolver.resolveSize(maxWidth);
        }
        // The width is maxWidth when one is given and the screen width otherwise. With maxWidth
        // null and height 60 the result is Adaptive(411, 60, null), and the third argument keeps
        // the caller's maxWidth as passed.
        Banner.Size.Adaptive adaptive = new Banner.Size.Adaptive((maxWidth == null ? screenWidth : ((int)maxWidth)), ((int)height), maxWidth);
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        logger.info(BannerDebugLogCategory.tag, () -> AdaptiveBannerSizeResolver.willReturnMessage(adaptive));
        return adaptive;
    }
}
