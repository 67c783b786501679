package com.calbevan.speedtest.listener

import com.calbevan.speedtest.models.ProgressModel

/** Told of a speed test's aggregated progress, and of its end. */
interface ProgressListener {
    fun onProgress(progress: ProgressModel)

    fun onComplete()
}
