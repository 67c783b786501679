/*
 * For each uncaught exception, decides whether it belongs to the configured crash package, records
 * it in the repository, and either swallows it or hands it to the wrapped default handler. One
 * instance is kept in the companion: getInstance creates it on the first call only, and
 * reinitialize later replaces its handler, repository and settings in place. shouldSuppress
 * matches package names against the rendered stack-trace text, so a name anywhere in that text
 * counts as a match.
 */
package io.vallelin.xlog

import android.util.Log
import io.vallelin.xlog.data.ConfigSettings
import io.vallelin.xlog.data.LogRepository

open class XLogExceptionHandler(var defaultExceptionHandler: Thread.UncaughtExceptionHandler?,
                                @Volatile var logRepository: LogRepository?,
                                private var configSettings: ConfigSettings): Thread.UncaughtExceptionHandler {

    /**
     * With a null repository nothing is recorded. save and flush are passed to
     * endFailedTransaction unchanged.
     */
    fun logAndFlushException(exception: Throwable, save: Boolean, flush: Boolean) {

        logRepository?.apply {
            endFailedTransaction(exception, save, flush)
        }
    }

    @Synchronized
    fun reinitialize(exceptionHandler: Thread.UncaughtExceptionHandler?, logRepository: LogRepository?, configSettings: ConfigSettings) {

        this.defaultExceptionHandler = exceptionHandler
        this.logRepository = logRepository
        this.configSettings = configSettings
    }


    fun resetForTesting() {

        // Restores the wrapped handler as the process default unless it is itself an
        // XLogExceptionHandler. It then drops the singleton so the next getInstance builds a fresh
        // one.
        if (defaultExceptionHandler !is XLogExceptionHandler)
            Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler)
        instance = null
    }

    // True when the stack trace mentions the target package, or any of a comma-separated list of them
    fun shouldSuppress(throwable: Throwable, targetPackage: String): Boolean {

        // An empty setting matches nothing. For example, "com.a,com.b" splits into "com.a" and
        // "com.b", and a trace containing "com.b.Foo" matches. Entries are not trimmed, so "com.a,
        // com.b" searches for " com.b" with its leading space.
        if (targetPackage.isNotEmpty()) {

            return Log.getStackTraceString(throwable).run {

                if (targetPackage.contains(",")) {
                    targetPackage
                            .split(",")
                            .any { suppressedPackage ->
                                contains(suppressedPackage)
                            }
                } else {
                    contains(targetPackage)
                }
            }

        } else {
            return false
        }
    }

    override fun uncaughtException(thread: Thread, exception: Throwable?) {

        exception?.apply {

            Log.i("XLogExceptionHandler", "defaultHandler = $defaultExceptionHandler")
            Log.i("XLogExceptionHandler", "thread = $thread, exception = $exception")

            // Traces that match crashPackage are always recorded. If they also match
            // suppressedPackages, they are flushed without saving and not forwarded, so the
            // default handler never sees them. Otherwise they are saved, flushed and forwarded.
            // Traces outside crashPackage go straight to the default handler without being
            // recorded.
            if (shouldSuppress(this, configSettings.crashPackage)) {

                if (shouldSuppress(this, configSettings.suppressedPackages)) {
                    logAndFlushException(exception, false, true)
                } else {

                    logAndFlushException(exception, true, true)

                    defaultExceptionHandler?.uncaughtException(thread, exception)
                }

            } else {

                defaultExceptionHandler?.uncaughtException(thread, exception)
            }
        }
    }


    companion object {

        @Volatile
        private var instance: XLogExceptionHandler? = null

        /**
         * Returns the current process default only when it is already this type. Any other handler
         * yields null.
         */
        fun getDefaultExceptionHandler(): XLogExceptionHandler? {

            val handler = Thread.getDefaultUncaughtExceptionHandler()

            return if (handler is XLogExceptionHandler) {
                handler
            } else {
                null
            }
        }

        @JvmStatic
        fun getInstance(exceptionHandler: Thread.UncaughtExceptionHandler?,
                        logRepository: LogRepository?,
                        configSettings: ConfigSettings): XLogExceptionHandler {
            // The unlocked read of the volatile field is the fast path. The second read inside
            // synchronized stops two threads from each creating an instance. Once an instance
            // exists, the arguments are ignored.
            return instance ?: synchronized(this){
                instance ?: XLogExceptionHandler(exceptionHandler, logRepository, configSettings)
                        .also { instance = it }
            }
        }

        fun isInitialized(): Boolean {
            return instance != null
        }

        fun isNotInitialized(): Boolean {
            return !isInitialized()
        }
    }
}
