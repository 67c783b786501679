/*
 * Installs one process-wide uncaught-exception handler and keeps its repository and settings in
 * step with later configuration. ensureInitialization either builds the single CrashManager, whose
 * init registers the handler at once, or passes new settings to the existing one through
 * reinitialize. reinitialize then pushes them into the shared XLogExceptionHandler singleton. Both
 * classes keep their own singleton, so resetForTesting clears both.
 */
package io.vallelin.xlog

import io.vallelin.xlog.data.ConfigSettings
import io.vallelin.xlog.data.LogRepository

/**
 * currentExceptionHandler comes from getDefaultExceptionHandler at construction. It is either an
 * XLogExceptionHandler that is already installed, or null.
 */
class CrashManager private constructor(var logRepository: LogRepository?,
                                       var configSettings: ConfigSettings,
                                       val currentExceptionHandler: Thread.UncaughtExceptionHandler?) {

    init {
        register()
    }

    fun register() {
        // A non-null current handler that is already an XLogExceptionHandler is left in place, so
        // registering again does not wrap the handler in itself.
        if (currentExceptionHandler != null) {
            if (currentExceptionHandler !is XLogExceptionHandler) {
                Thread.setDefaultUncaughtExceptionHandler(
                        XLogExceptionHandler.getInstance(currentExceptionHandler, logRepository, configSettings))
            }
        } else {
            // With no current handler, the new handler has nothing to forward unmatched exceptions
            // to.
            Thread.setDefaultUncaughtExceptionHandler(XLogExceptionHandler
                    .getInstance(currentExceptionHandler, logRepository, configSettings))
        }
    }

    @Synchronized
    fun reinitialize(configSettings: ConfigSettings, logRepository: LogRepository?): CrashManager {

        this.configSettings = configSettings
        this.logRepository = logRepository

        // getInstance returns the existing singleton when there is one, so its arguments only
        // count on first use. The reinitialize call is what overwrites its fields.
        XLogExceptionHandler.getInstance(currentExceptionHandler, logRepository, configSettings)
                .reinitialize(currentExceptionHandler, logRepository, configSettings)

        return this
    }

    fun resetForTesting() {
        XLogExceptionHandler.getInstance(currentExceptionHandler, logRepository, configSettings).resetForTesting()
        instance = null
    }

    companion object {

        @Volatile
        private var instance: CrashManager? = null


        /**
         * The first call constructs and registers. Later calls return the same instance after
         * reinitialize, so the arguments of the latest call win.
         */
        @Synchronized
        fun ensureInitialization(configSettings: ConfigSettings,
                                 repository: LogRepository?) = instance?.reinitialize(configSettings, repository) ?: run {

            instance = CrashManager(repository, configSettings,
                    XLogExceptionHandler.getDefaultExceptionHandler())

            instance!!
        }

        fun isInitialized() = instance != null

        fun isNotInitialized() = !isInitialized()
    }
}
