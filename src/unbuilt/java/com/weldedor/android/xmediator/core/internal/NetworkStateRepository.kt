/*
 * Gson-mapped rule that holds an id, its conditions and a target under snake-case JSON names.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

class NetworkStateRepository {
    @SerializedName("rule_id")
    val ruleId: String = ""

    @field:SerializedName("conditions")
    val conditions: List<RuleCondition> = emptyList()

    /**
     * Reading target before it is set throws.
     */
    @field:SerializedName("target")
    lateinit var target: RuleTarget
        private set
}
