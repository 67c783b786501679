/*
 * Builds an uncaught-exception handler that swallows one kind of Play services error and passes
 * every other exception on. The handler is built once and cached in a volatile field under
 * double-checked locking.
 */
package io.vallelin.locs.common.utils

object GmsExceptionUtils {

    /**
     * Volatile, so a handler published inside the synchronized block is seen by threads that read
     * the field outside it.
     */
    @Volatile private var cachedHandler: Thread.UncaughtExceptionHandler? = null

    private fun getInstance(handleOnAnyThread: Boolean): Thread.UncaughtExceptionHandler {
        // Double check the non-null case outside the sync block
        val localInstance = cachedHandler ?: return synchronized(this) {
            cachedHandler ?: getUncaughtExceptionHandler(handleOnAnyThread = handleOnAnyThread).also { cachedHandler = it }
        }

        return localInstance
    }

    /**
     * rootHandler is captured when the handler is created, so the wrapper passes exceptions to
     * whichever default handler existed at that moment.
     */
    private fun getUncaughtExceptionHandler(rootHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler(), handleOnAnyThread: Boolean = false)
            : Thread.UncaughtExceptionHandler {
        return object : Thread.UncaughtExceptionHandler {

            override fun uncaughtException(thread: Thread, exception: Throwable) {
                if (isGMSException(exception)) {
                    // With handleOnAnyThread, a matching exception is dropped on any thread;
                    // otherwise it is dropped only where isMainThread holds and goes to
                    // rootHandler elsewhere.
                    if (handleOnAnyThread) {
                        return
                    } else if (isMainThread(thread)) {
                        return
                    }
                }
                rootHandler?.apply { uncaughtException(thread, exception) }
            }
        }
    }

    fun handleGMSException(handleOnAnyThread: Boolean = false): Unit = try {
        cachedHandler?.apply {
            Thread.setDefaultUncaughtExceptionHandler(getInstance(handleOnAnyThread))
        }
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
    }

    fun isGMSException(exception: Throwable?): Boolean {
        val str: String? = exception?.stackTrace?.firstOrNull().toString()
        val firstPart = str?.contains("com.google.android.com.google.android.gms") ?: false
        val secondPart = exception?.message?.contains("Results have already been set") ?: false

        // Both the top stack frame text and the message must match; a null exception yields false.
        return firstPart and secondPart
    }
}
