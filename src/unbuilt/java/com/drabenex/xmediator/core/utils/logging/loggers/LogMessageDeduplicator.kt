package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Utility class to detect and handle consecutive duplicate log messages.
 */
internal class LogMessageDeduplicator {

    private var lastMessage: MessageData? = null
    private var duplicateCount = 0

    data class MessageData(
        val category: Category,
        val message: String
    )

    /**
     * Checks if the provided category and message is a duplicate of the last logged message.
     * Updates the internal state accordingly.
     *
     * @param category The log category
     * @param message The log message
     * @return true if this is a duplicate of the immediately preceding message, false otherwise
     */
    fun isDuplicate(category: Category, message: String): Boolean {
        /**
         * Unlike getStatus, this never touches duplicateCount, but both share lastMessage on the
         * same instance.
         */
        val current = MessageData(category, message)
        val isDup = current == lastMessage

        if (!isDup) {
            lastMessage = current
        }

        return isDup
    }

    /**
     * Returns the next status according to the last message and the provided values
     *
     * @param category The log category
     * @param message The log message
     * @return [LogMessageStatus] according to the previous state
     */
    fun getStatus(category: Category, message: String): LogMessageStatus {
        val current = MessageData(category, message)
        val last = lastMessage

        return when {
            // Repeats only bump the counter; lastMessage stays the same.
            last != null && last == current -> {
                duplicateCount++
                LogMessageStatus.Duplicate
            }

            else -> {
                // Example: A, A, A, B gives Unique, Duplicate, Duplicate, then AfterDuplicates(2,
                // A) for B.
                val duplicateCount = this.duplicateCount
                this.duplicateCount = 0
                lastMessage = current

                if (duplicateCount > 0 && last != null) {
                    LogMessageStatus.AfterDuplicates(duplicateCount, last)
                } else {
                    LogMessageStatus.Unique
                }
            }
        }
    }

    /**
     * Resets the internal state.
     */
    fun reset() {
        // After reset the next message is Unique, and any pending duplicate count is dropped
        // unreported.
        lastMessage = null
        duplicateCount = 0
    }
}
