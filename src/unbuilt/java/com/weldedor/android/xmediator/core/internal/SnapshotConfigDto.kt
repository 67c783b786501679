/*
 * Gson fills these fields, and toModel turns them into a CacheSnapshot. It parses the rules,
 * converts seconds to a Duration and maps the retention config to a retry policy.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class SnapshotConfigDto {
    @SerializedName("rules")
    private var rules: List<TargetingRule>? = null

    /**
     * Stays 0 when the JSON has no "snapshot_sec".
     */
    @SerializedName("snapshot_sec")
    private var snapshotSeconds: Long = 0L

    /**
     * If "imp_ret" is absent, reading it in toModel throws UninitializedPropertyAccessException.
     */
    @SerializedName("imp_ret")
    private lateinit var impressionRetention: RetryPolicyConfig

    fun toModel(): CacheSnapshot =
        CacheSnapshot(
            rules = rules.parseRules(),
            snapshotTime = snapshotSeconds.toDuration(DurationUnit.SECONDS),
            impressionsPoliciesConfig = impressionRetention.toRetryPolicy()
        )
}
