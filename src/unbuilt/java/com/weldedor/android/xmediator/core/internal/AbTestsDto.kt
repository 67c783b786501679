/*
 * Turns Gson-parsed A/B test entries, grouped under three format keys, into an IafConfig of rule
 * lists. Each entry's string codes are mapped to ad formats, an entry with any unknown code yields
 * no rule, and a group with no surviving rules becomes null.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class AbTestsDto {

    @SerializedName("itt")
    private var ittEntries: List<AbTestEntryDto>? = null

    @SerializedName("rew")
    private var rewEntries: List<AbTestEntryDto>? = null

    @SerializedName("apo")
    private var apoEntries: List<AbTestEntryDto>? = null

    /**
     * A group is null both when its key is absent and when every entry in it was dropped, so
     * IafConfig never gets an empty list.
     */
    internal fun toConfig(): IafConfig = IafConfig(
        ittEntries?.mapNotNull { it.toRule() }?.takeIf { it.isNotEmpty() },
        rewEntries?.mapNotNull { it.toRule() }?.takeIf { it.isNotEmpty() },
        apoEntries?.mapNotNull { it.toRule() }?.takeIf { it.isNotEmpty() }
    )

    internal class AbTestEntryDto {

        @SerializedName("sequence")
        private lateinit var sequence: List<String>

        @SerializedName("min_value_ratio")
        private var minValueRatio: Float = 0f

        @SerializedName("require_target_value")
        private var requireTargetValue: Boolean? = null

        internal fun toRule(): IafConfig.RuleConfig? {
            val sequencedFormats = sequence
                .mapNotNull {
                    when (it) {
                        "itt" -> AdFormat.interstitial
                        "rew" -> AdFormat.rewarded
                        "ban_a" -> AdFormat.bannerAdaptive
                        "ban_m" -> AdFormat.bannerMrec
                        "ban_p" -> AdFormat.bannerPhone
                        "ban_t" -> AdFormat.bannerTablet
                        "nat_c" -> AdFormat.nativeCompact
                        "nat_s" -> AdFormat.nativeStandard
                        "apo" -> AdFormat.appOpen
                        else -> null
                    }
                }

            // Drops the whole entry if the sequence is empty or any code went unmapped:
            // ["itt","xyz"] gives one format for two codes, so null.
            if (sequencedFormats.isEmpty() || sequencedFormats.size != sequence.size) return null

            // A missing require_target_value becomes false, and a missing min_value_ratio stays at
            // its 0f default.
            return IafConfig.RuleConfig(sequencedFormats, minValueRatio, requireTargetValue ?: false)
        }
    }
}
