/*
 * Gives Android helpers for inflating layouts, naming the running process and posting toasts.
 * currentProcessName uses the framework getter on API 28 and up, and reflection on older releases;
 * isMainProcess builds on it. showToast can be called from any thread: it posts a centred toast to
 * the main looper, and the Fragment helper forwards its possibly null context to it.
 */
package com.garlano.android

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.lang.reflect.InvocationTargetException

fun Context.inflaterFrom(): LayoutInflater = LayoutInflater.from(this)

fun Application.currentProcessName(): String {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // The !! throws NullPointerException if the framework returns a null name.
        return Application.getProcessName()!!
    }

    try {
        val clazz = Class.forName("android.app.ActivityThread")
        // invoke(null) works because the method is static; each reflective failure below is
        // rethrown wrapped in RuntimeException, so callers see only unchecked exceptions.
        return clazz.getDeclaredMethod("currentProcessName").invoke(null) as String
    } catch (e: ClassNotFoundException) {
        throw RuntimeException(e)
    } catch (e: NoSuchMethodException) {
        throw RuntimeException(e)
    } catch (e: IllegalAccessException) {
        throw RuntimeException(e)
    } catch (e: InvocationTargetException) {
        throw RuntimeException(e)
    }
}

fun Application.isMainProcess(): Boolean {
    // Only an exact match counts, so a secondary process named with a suffix after the package
    // name gives false.
    return this.currentProcessName() == this.packageName
}

fun Fragment.showFragmentToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    // A detached fragment has a null context, so nothing is shown.
    showToast(context, message, duration)
}

fun showToast(context: Context?, message: String, duration: Int) {
    // A null context, or a message that is empty or only whitespace, is silently dropped.
    if (context != null && !message.isBlank()) {
        val mainHandler = Handler(Looper.getMainLooper())
        val myRunnable = Runnable { showCenteredToast(context, message, duration) }
        // The toast appears on a later main-loop turn, never synchronously, even when called on
        // the main thread.
        mainHandler.post(myRunnable)
    }
}

private fun showCenteredToast(context: Context, message: String, duration: Int) {
    val toast = Toast.makeText(context, message, duration)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
}
