package sdk.network

import android.os.Handler
import java.util.concurrent.Executor

/**
 * An [Executor] that posts tasks to a [Handler].
 */
private class HandlerExecutor(
    private val handler: Handler
) : Executor {
    /**
     * Each task runs on the handler's looper thread. The Boolean returned by post is ignored.
     */
    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
