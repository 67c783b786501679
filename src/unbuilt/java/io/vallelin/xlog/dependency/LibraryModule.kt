package io.vallelin.xlog.dependency

import android.content.Context
import android.content.SharedPreferences
import io.vallelin.xlog.config.RemoteConfig
import io.vallelin.xlog.data.ConfigSettings
import io.vallelin.xlog.data.Device
import io.vallelin.xlog.data.LogRepository
import io.vallelin.xlog.network.exception.GsonObjectEncoder
import io.vallelin.xlog.persistence.XLogDb
import okhttp3.Interceptor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Holds creation of all classes used internally within Library
 *
 * @param[context] Application Context
 * @param[remoteConfig] RemoteConfig use to configure all services used within the library
 * @property[exceptionModule] NetworkModule for ExceptionApi
 * @param[configSettings] Options to Customize sharedPreferences key, header interceptor, and more
 */
internal class LibraryModule(private val context: Context,
                             private val configSettings: ConfigSettings,
                             private val remoteConfig: RemoteConfig = RemoteConfig(context, configSettings),
                             private val exceptionModule: ExceptionNetworkModule = ExceptionNetworkModule(context, remoteConfig)) {

    /**
     * Single threaded executor
     */
    val singleExecutor: ExecutorService by lazy {

        // One worker thread, so submitted tasks run one at a time in submission order.
        Executors.newSingleThreadExecutor()
    }

    /**
     * All information stored here which are key,value pairs including information like last upload
     */
    val sharedPreferences: SharedPreferences by lazy {

        // Fixed file name; changing it would lose previously stored values such as the last
        // upload.
        context.getSharedPreferences("key:xlog_preferences", Context.MODE_PRIVATE)
    }

    /**
     * Collection of device related info data class
     */
    val device: Device by lazy {

        Device(
                apiLevel = android.os.Build.VERSION.SDK_INT,
                deviceName = android.os.Build.DEVICE,
                model = android.os.Build.MODEL,
                brand = android.os.Build.MANUFACTURER,
                androidVersion = android.os.Build.VERSION.RELEASE ?: "None Available"
        )
    }

    /**
     * Access for provided gzip interceptor
     */
    val gzipInterceptor: Interceptor by lazy {

        configSettings.gzipInterceptor
    }

    /**
     * All repository related data goes into this or is transferred using this
     */
    val logRepository: LogRepository by lazy {

        // First access opens the database and builds the network client and Retrofit, so avoid it
        // on a time-sensitive thread.
        LogRepository(provideExceptionHelper(),
                GsonObjectEncoder, remoteConfig, XLogDb.instance(context).exceptionLogDao(),
                exceptionModule.exceptionApi, singleExecutor, sharedPreferences,
                provideTimeHelper(),
                device = device)
    }

    companion object {

        /**
         * Singleton Declaration
         */
        @Volatile
        private var moduleInstance: LibraryModule? = null

        /**
         * Multi-threaded creation
         *
         * @param[context] Application Context
         * @param[configSettings] Options to Customize sharedPreferences key, header interceptor, and more
         * return LibraryModule instance
         */
        @JvmStatic
        @Synchronized
        fun instance(context: Context, configSettings: ConfigSettings): LibraryModule {

            // Only the first call's context and settings are used; later calls return the existing
            // module and ignore their arguments.
            if (moduleInstance == null) {
                synchronized(LibraryModule::class.java) {
                    if (moduleInstance == null) {
                        moduleInstance = LibraryModule(context, configSettings)
                    }
                }
            }
            // Non-null here, because the block above assigns it when it was null.
            return moduleInstance as LibraryModule
        }
    }
}
