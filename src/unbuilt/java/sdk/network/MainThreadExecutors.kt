/*
 * Gives a main-thread Executor: the Context's own from API 28, otherwise one wrapping a
 * main-looper Handler.
 */
package sdk.network

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

fun Context.mainThreadExecutor(): Executor {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        mainExecutor
    } else {
        HandlerExecutor(Handler(Looper.getMainLooper()))
    }
}
