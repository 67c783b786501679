/*
 * Wires up logging at startup. The constructor calls init, which publishes the instance, replants
 * the Timber trees, builds the LibraryModule and repository, sets up CrashManager and installs the
 * RxJava error handler. The companion holds the single instance: initialize refuses a second one,
 * and get throws until one exists. reInitialize reruns the same steps with new settings on the
 * existing object.
 */
package io.vallelin.xlog

import android.content.Context
import android.util.Log
import timber.log.Timber as XLog
import io.vallelin.xlog.data.ConfigSettings
import io.vallelin.xlog.data.LogRepository
import io.vallelin.xlog.dependency.LibraryModule
import io.vallelin.xlog.utils.RxJavaPluginsHelper

class XLogger private constructor(context: Context,
                                  @Volatile var configSettings: ConfigSettings) {

    /**
     * These lateinit fields are assigned in inject. Reading them before inject has run throws.
     */
    lateinit var libraryModule: LibraryModule

    lateinit var logRepository: LogRepository

    lateinit var crashManager: CrashManager

    init {
        init(context, configSettings)
    }

    fun init(context: Context,
             configSettings: ConfigSettings) {

        // INSTANCE is set here, before the constructor returns, so code running during the rest of
        // init can already reach XLogger.get().
        INSTANCE = this
        setupXLogTrees(configSettings)
        inject(context, configSettings)
        RxJavaPluginsHelper.setupRxJavaErrorHandler(configSettings)
    }

    @Synchronized
    fun inject(context: Context,
               configSettings: ConfigSettings) {

        libraryModule = LibraryModule.instance(context, configSettings)

        logRepository = libraryModule.logRepository

        // ensureInitialization returns the existing CrashManager after reinitializing it, so
        // repeated calls update the crash handler rather than adding another.
        crashManager = CrashManager.ensureInitialization(configSettings, logRepository)
    }


    @Synchronized
    fun reInitialize(context: Context, configSettingsForReinit: ConfigSettings) {

        configSettings = configSettingsForReinit

        init(context, configSettings)
    }


    @Synchronized
    fun setupXLogTrees(configSettings: ConfigSettings) {

        // uprootAll removes every planted tree, so repeated setup does not stack trees. One
        // XLogTree is always planted, plus debugTree unless it is itself an XLogTree.
        XLog.Forest.uprootAll()

        XLog.Forest.plant(XLogTree())

        configSettings.debugTree?.apply {
            if (this !is XLogTree) {
                XLog.Forest.plant(this)
            }
        }
    }


    companion object {

        const val XLOGGER_NOT_INITIALIZED = "XLogger has not yet been initialized. Please call XLogger.init before using the library."

        const val XLOGGER_ALREADY_INITIALIZED = "XLogger has already been initialized."

        @Volatile
        internal var INSTANCE: XLogger? = null

        @JvmStatic
        @Synchronized
        fun get(): XLogger {
            return INSTANCE ?: throw IllegalStateException(XLOGGER_NOT_INITIALIZED)
        }

        @JvmStatic
        @Synchronized
        fun initialize(context: Context,
                       configSettings: ConfigSettings): XLogger {

            // A second initialize throws a plain Throwable, not an Exception subclass.
            // initializeIfNeeded avoids this by checking first.
            if (INSTANCE != null) {
                throw Throwable(XLOGGER_ALREADY_INITIALIZED)
            }

            return XLogger(context, configSettings).also {
                INSTANCE = it
            }
        }

        @JvmStatic
        @Synchronized
        fun initializeIfNeeded(context: Context,
                               configSettings: ConfigSettings) {

            if (isNotInitialized()) {
                initialize(context, configSettings)
            }
        }

        @JvmStatic
        @Synchronized
        fun isInitialized() = INSTANCE != null

        @JvmStatic
        @Synchronized
        fun isNotInitialized() = !isInitialized()

        @JvmStatic
        fun println(priority: Int,
                    tag: String? = "",
                    message: String?= "",
                    print: Boolean = false) {

            // Writes to logcat only when print is true, so with the default nothing is written.
            if (print) {
                Log.println(priority, tag, message)
            }
        }
    }
}
