/*
 * Sorts cache instances so higher priority comes first and, within equal priority, lower ecpm
 * comes first.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Orders by priority descending, then by ecpm ascending.
 */
@ConsistentCopyVisibility
private data class InstanceValue internal constructor(
    val ecpm: Float,
    val priority: Int,
) : Comparable<InstanceValue> {
    override fun compareTo(other: InstanceValue): Int {
        val priorityComparison = -priority.compareTo(other.priority)
        val ecpmComparison = ecpm.compareTo(other.ecpm)

        // Example: priority 3 against 1 gives -1, so 3 sorts earlier; at equal priority, ecpm 0.5
        // against 2.0 gives -1.
        return if (priorityComparison != 0) priorityComparison else ecpmComparison
    }
}
