/*
 * Holds IAF rule lists for three ad formats: interstitial, rewarded and app open. Each list holds
 * RuleConfig entries, and any list may be null. The class has no behaviour beyond storing the
 * lists and printing them.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IafConfig {

    /**
     * Takes raw ArrayList arguments and stores them as List<RuleConfig>, so their elements are not
     * type-checked here; a wrong element type only fails when it is read as a RuleConfig.
     */
    public IafConfig(
            @Nullable ArrayList interstitial,
            @Nullable ArrayList rewarded,
            @Nullable ArrayList appOpen
    ) {
        this.interstitial = interstitial;
        this.rewarded = rewarded;
        this.appOpen = appOpen;
    }

    /**
     * Kept exactly as given, so null stays null, and readers of any of the three lists must check
     * for it.
     */
    @Nullable
    public final List<RuleConfig> interstitial;

    @Nullable
    public final List<RuleConfig> rewarded;

    @Nullable
    public final List<RuleConfig> appOpen;

    @NotNull
    @Override
    public String toString() {
        return "IAFConfig(interstitial=" + this.interstitial + ", rewarded=" + this.rewarded + ", appOpen=" + this.appOpen + ')';
    }

    /**
     * One rule, made of an ordered sequence of strings, a float ratio and a boolean flag, all
     * fixed at construction.
     */
    public static final class RuleConfig {

        public RuleConfig(@NotNull ArrayList sequence, float minValueRatio, boolean requireTargetValue) {
            this.sequence = sequence;
            this.minValueRatio = minValueRatio;
            this.requireTargetValue = requireTargetValue;
        }

        public final float minValueRatio;

        public final boolean requireTargetValue;

        @NotNull
        public final ArrayList<String> sequence;

        @NotNull
        @Override
        public String toString() {
            return "RuleConfig(sequence=" + this.sequence + ", minValueRatio=" + this.minValueRatio + ", requireTargetValue=" + this.requireTargetValue + ')';
        }
    }
}
