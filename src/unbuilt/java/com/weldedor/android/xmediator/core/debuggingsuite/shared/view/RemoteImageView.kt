/*
 * An ImageView that fills itself from an ImageDownloader flow for a given URL. It keeps at most
 * one load job at a time and cancels it when the view leaves the window or is recycled.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class RemoteImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ImageView(context, attrs, defStyleAttr, defStyleRes) {
    private val imageDownloader: ImageDownloader = ServiceLocator.imageDownloader.value
    private val scope = CoroutineScope(DispatcherProvider().defaultDispatcher.value)

    /**
     * Only the latest load may update the image; each new URL or teardown cancels the previous
     * job.
     */
    private var imageJob: Job? = null

    init {
        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                imageJob?.cancel()
                imageJob = null
            }
        })
    }

    /**
     * Stops a pending load when the view is reused for other content, leaving the current image as
     * it is.
     */
    fun onViewRecycled() {
        imageJob?.cancel()
        imageJob = null
    }

    fun setImageUrl(url: String) {
        imageJob?.cancel()
        imageJob = null

        // Clears the previous picture so stale content is not shown while the new URL loads.
        setImageDrawable(null)

        imageJob = scope.launch {
            // Each emitted value replaces the image; a null bitmap shows the not-supported
            // placeholder instead.
            imageDownloader.getImage(url).collect { bitmap: Bitmap? ->
                if (bitmap != null) {
                    setImageBitmap(bitmap)
                } else {
                    setImageResource(R.drawable.com_weldedor_drawable_baseline_image_not_supported)
                }
            }
        }
    }
}
