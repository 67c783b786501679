/*
 * Picks a banner height for a given ad width when the adaptive-banner toggle is on, and returns 0
 * otherwise.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import kotlin.math.MathKt;

public final class AdaptiveBannerHeightProvider implements BannerHeightProvider {

    @Override
    public int heightFor(int adWidth) {
        if (!XMediatorToggles.INSTANCE.isAdMobAdaptiveBannerEnabled()) {
            return 0;
        }
        // Width 728 scales as 90/728, giving 90; width 640 gives the fixed 81; width 600 gives
        // round(600/468*60)=77; width 500 gives the fixed 68; width 320 gives 50.
        return adWidth > 655 ? MathKt.roundToInt((adWidth / 728.0f) * ((float) 90)) :
            adWidth > 632 ? 81 :
                adWidth > 526 ? MathKt.roundToInt((adWidth / 468.0f) * ((float) 60)) :
                    adWidth > 432 ? 68 :
                        MathKt.roundToInt((adWidth / 320.0f) * ((float) 50));
    }
}
