package com.calbevan.background_service_plugin.util

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Lightweight bridge to Firebase Crashlytics that calls it through reflection.
 * Failures (including a missing Firebase class) are swallowed.
 */
object CrashlyticsBridge {
    /**
     * The class is referenced directly, so if Firebase is absent the NoClassDefFoundError appears
     * on first access, inside the catch around getInstance.
     */
    private val crashlyticsClass: Class<*>? by lazy {
        FirebaseCrashlytics::class.java
    }
    
    /**
     * Resolved once: the initializer returns null instead of throwing, so a failure stays cached
     * and every later call skips Crashlytics.
     */
    private val crashlyticsInstance: Any? by lazy {
        try {
            crashlyticsClass?.getMethod("getInstance")?.invoke(null)
        } catch (e: Exception) {
            null
        } catch (e: NoClassDefFoundError) {
            null
        }
    }
    
    fun log(message: String, priority: Int = Log.INFO) {
        try {
            val instance = crashlyticsInstance ?: return
            val clazz = crashlyticsClass ?: return
            clazz.getMethod("log", String::class.java).invoke(instance, message)
        } catch (e: Exception) {
            // Be silent; cannot log to Crashlytics if not available
        } catch (e: NoClassDefFoundError) {
            // Be silent; cannot log to Crashlytics if not available
        }
    }
    
    fun recordException(
        throwable: Throwable,
        errorContext: String? = null,
        customKeys: Map<String, String> = emptyMap()
    ) {
        try {
            val instance = crashlyticsInstance ?: return
            val clazz = crashlyticsClass ?: return
            // Custom keys are set before recordException so they go with this report;
            // error_context is written last and overrides a customKeys entry with that name.
            val setCustomKey = clazz.getMethod("setCustomKey", String::class.java, String::class.java)
            for ((k, v) in customKeys) {
                setCustomKey.invoke(instance, k, v)
            }
            if (errorContext != null) {
                setCustomKey.invoke(instance, "error_context", errorContext)
            }
            clazz.getMethod("recordException", Throwable::class.java).invoke(instance, throwable)
        } catch (e: Exception) {
            // Be silent; cannot log to Crashlytics if not available
        } catch (e: NoClassDefFoundError) {
            // Be silent; cannot log to Crashlytics if not available
        }
    }
    
    /**
     * The method is looked up through reflection on every call; any failure is ignored.
     */
    fun setCustomKey(key: String, value: String) {
        try {
            val instance = crashlyticsInstance ?: return
            val clazz = crashlyticsClass ?: return
            clazz.getMethod("setCustomKey", String::class.java, String::class.java).invoke(instance, key, value)
        } catch (e: Exception) {
            // Be silent
        } catch (e: NoClassDefFoundError) {
            // Be silent
        }
    }
}
