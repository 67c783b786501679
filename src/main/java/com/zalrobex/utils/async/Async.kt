package com.zalrobex.utils.async

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AsyncContext<T>(val weakRef: WeakReference<T>)

private val executor: ExecutorService = Executors.newCachedThreadPool { r -> Thread(r, "zalrobex-async").apply { isDaemon = true } }

/** Runs [task] on a background thread; its exceptions are dropped. */
fun <T> T.doAsync(task: AsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (ignored: Throwable) {
        }
    }
}

/** Runs [f] on the main thread while the receiver is still reachable. */
fun <T> AsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) f(ref) else Handler(Looper.getMainLooper()).post { f(ref) }
    return true
}
