/*
 * Immutable record of one application exit, with a derived key that folds the exit reason and
 * process importance into a single lowercase string.
 */
package com.weldedor.android.xmediator.core.internal

internal data class ApplicationExitInfo2(
    val reason: ExitReason,
    val timestamp: Long,
    val description: String?,
    val importance: ProcessImportance,
    val status: Int,
    val trace: String?
) {
    /**
     * Built as type_cause_importance. Each reason maps to a type (anr, crash or exit) and a cause,
     * joined with an underscore. The importance enum name is then appended and the whole string is
     * lowercased. For example, CRASH_NATIVE gives "crash_native_" followed by the lowercased
     * importance name, and UNSPECIFIED gives "exit_empty_" followed by it.
     */
    val reasonKey: String
        get() =
            "${
                when (reason) {
                    ExitReason.ANR -> "anr" to "system"
                    ExitReason.CRASH -> "crash" to "jvm"
                    ExitReason.CRASH_NATIVE -> "crash" to "native"
                    ExitReason.LOW_MEMORY -> "crash" to "low_memory"
                    ExitReason.EXCESSIVE_RESOURCE_USAGE -> "crash" to "excessive_resource"
                    ExitReason.USER_REQUESTED -> "exit" to "user_requested"
                    ExitReason.USER_STOPPED -> "exit" to "user_stopped"
                    ExitReason.DEPENDENCY_DIED -> "crash" to "dependency_died"
                    ExitReason.OTHER -> "exit" to "other"
                    ExitReason.SIGNALED -> "crash" to "signaled"
                    ExitReason.PERMISSION_CHANGE -> "exit" to "permission_change"
                    ExitReason.INITIALIZATION_FAILURE -> "crash" to "initialization_failure"
                    ExitReason.UNKNOWN -> "exit" to "unknown"
                    ExitReason.UNSPECIFIED -> "exit" to "empty"
                }.let { (type, cause) -> "${type}_${cause}" }
            }_${importance.name}".lowercase()

    /**
     * Replaces the generated toString so that the printed name differs from the class name; all
     * six fields are printed, trace in full.
     */
    override fun toString(): String = "XMediatorApplicationExitInfo(reason=$reason, timestamp=$timestamp, description=$description, importance=$importance, status=$status, trace=$trace)"
}
