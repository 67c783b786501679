/*
 * A Timber tree that sends every log call into the XLogger repository. Exceptions at or above
 * saveCaughtMinPriority are first recorded as failed transactions, without saving or flushing.
 * Short messages then go to log in one call, while long ones are printed in pieces through
 * printLn, without the exception.
 */
package io.vallelin.xlog

import timber.log.Timber as XLog

class XLogTree : XLog.DebugTree() {


    override fun log(priority: Int, tag: String?, message: String, exception: Throwable?) {

        exception?.apply {

            if (priority >= XLogger.get().configSettings.saveCaughtMinPriority) {
                XLogger.get().logRepository.endFailedTransaction(this, false, false, priority)
            }
        }

        if (message.length < MAX_LOG_LENGTH) {
            XLogger.get().logRepository.log(priority, tag ?: "", message, exception)
            return
        }

        // Long messages are split at line breaks, and lines into chunks of at most MAX_LOG_LENGTH
        var i = 0
        val length = message.length
        // Example: a 9000-character message with no newlines gives the chunks 0–4000, 4000–8000
        // and 8000–9000. The final i++ steps over each newline, or past the end of the message.
        while (i < length) {
            var newline = message.indexOf('\n', i)
            newline = if (newline != -1) newline else length
            do {
                val end = Math.min(newline, i + MAX_LOG_LENGTH)
                val part = message.substring(i, end)
                XLogger.get().logRepository.printLn(priority, tag, part)
                i = end
            } while (i < newline)
            i++
        }
    }


    companion object {

        private const val MAX_LOG_LENGTH = 4000
    }
}
