package io.cloudx.adapter.mintegral

import com.mbridge.msdk.MBridgeSDK

import java.lang.reflect.Field
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Production [MintegralForeignInitProbe] that reads Mintegral SDK state via reflection.
 *
 * - `isInitStarted` — a private `MBridgeSDK` field read as a boolean.
 * - `sdkInited` — an internal `AtomicBoolean` field.
 *
 * ## Threading / caching
 *
 * Resolved fields are cached; resolution happens under a lock, and the cached values are
 * volatile so lock-free readers see them.
 *
 * ## Failure modes
 *
 * Every reflection step is wrapped in `runCatching`. Any failure, missing field, or
 * value of an unexpected type returns null.
 */
internal class DefaultMintegralForeignInitProbe : MintegralForeignInitProbe {

    // Cached resolved fields. A null value means "not resolved yet", so resolution is
    // retried on the next call. Written under [fieldResolveLock]; @Volatile keeps the
    // cached value visible to the lock-free fast-path readers in resolveField.
    @Volatile private var initStartedField: Field? = null
    @Volatile private var sdkInitedField: Field? = null

    private val fieldResolveLock = Any()

    override fun isInitInFlight(sdk: MBridgeSDK): Boolean? {
        val field = resolveInitStarted(sdk) ?: return null
        // Returns null, meaning unknown rather than false, when the field is missing or is not a
        // primitive boolean, since getBoolean throws in that case.
        return runCatching { field.getBoolean(sdk) }.getOrNull()
    }

    override fun isSdkInited(sdk: MBridgeSDK): Boolean? {
        val field = resolveSdkInited(sdk) ?: return null
        // A value that is not an AtomicBoolean becomes null through the safe cast, not false.
        return runCatching { (field.get(sdk) as? AtomicBoolean)?.get() }.getOrNull()
    }

    /**
     * Walks the class hierarchy from `sdk.javaClass` through its superclasses and returns the
     * first declared field named [fieldName], made accessible. The result is passed to
     * [onResolved] so the caller can cache it.
     */
    private inline fun resolveField(
        sdk: MBridgeSDK,
        fieldName: String,
        crossinline cache: () -> Field?,
        crossinline onResolved: (Field?) -> Unit,
    ): Field? {
        // This is the lock-free fast path. The cache is checked again under the lock, so
        // concurrent first calls resolve the field only once.
        cache()?.let { return it }
        return synchronized(fieldResolveLock) {
            cache()?.let { return@synchronized it }
            // The walk starts at the runtime class and ends when superclass is null. The
            // most-derived declaration of the field wins.
            val resolved = generateSequence<Class<*>>(sdk.javaClass) { it.superclass }
                .mapNotNull { cls ->
                    runCatching {
                        cls.getDeclaredField(fieldName).apply { isAccessible = true }
                    }.getOrNull()
                }
                .firstOrNull()
            // A failed lookup stores null, so every later call takes the lock and walks the
            // hierarchy again.
            onResolved(resolved)
            resolved
        }
    }

    private fun resolveInitStarted(sdk: MBridgeSDK): Field? = resolveField(
        sdk = sdk,
        fieldName = "isInitStarted",
        cache = { initStartedField },
        onResolved = { initStartedField = it },
    )

    private fun resolveSdkInited(sdk: MBridgeSDK): Field? = resolveField(
        sdk = sdk,
        fieldName = "sdkInited",
        cache = { sdkInitedField },
        onResolved = { sdkInitedField = it },
    )
}
