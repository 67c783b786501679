/*
 * Kinds of result from duplicate detection; AfterDuplicates carries the repeat count and the
 * repeated message.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

sealed class LogMessageStatus {
    object Unique : LogMessageStatus()
    object Duplicate : LogMessageStatus()
    data class AfterDuplicates(
        val duplicateCount: Int,
        val previousMessage: LogMessageDeduplicator.MessageData
    ) : LogMessageStatus()
}
