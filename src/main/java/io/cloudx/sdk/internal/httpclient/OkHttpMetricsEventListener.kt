package io.cloudx.sdk.internal.httpclient

import android.os.SystemClock
import io.cloudx.sdk.internal.CXLogger
import java.io.IOException
import okhttp3.Call
import okhttp3.EventListener

/** Times each call of the SDK's client and logs its duration and outcome. */
internal class OkHttpMetricsEventListener : EventListener() {
    private var startMs = 0L

    override fun callStart(call: Call) {
        startMs = SystemClock.elapsedRealtime()
    }

    override fun callEnd(call: Call) {
        CXLogger.d(TAG, "${call.request().url.encodedPath} done in ${SystemClock.elapsedRealtime() - startMs}ms")
    }

    override fun callFailed(call: Call, ioe: IOException) {
        CXLogger.d(TAG, "${call.request().url.encodedPath} failed after ${SystemClock.elapsedRealtime() - startMs}ms: ${ioe.message}")
    }

    companion object {
        private const val TAG = "OkHttpMetrics"

        /** One listener per call, as each holds its call's start time. */
        fun factory(): EventListener.Factory = EventListener.Factory { OkHttpMetricsEventListener() }
    }
}
