/*
 * Collects banner listeners and passes each click, load and impression on to every one of them,
 * tagged with its placement id. Adding, removing and dispatching are all launched as coroutines on
 * mainContext, so each call returns before its work runs and the set is only touched from that
 * context. Every listener call is guarded: a listener that throws is logged under the
 * BANNER-EXCEPTION category, and the remaining listeners still get the event.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.BannerAds
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BannerEventNotifier(
    private val mainContext: CoroutineContext = Dispatchers.Main,
) : BannerAds.Listener {
    private val bannerExceptionTag = Category("BANNER-EXCEPTION")

    /**
     * A plain mutable set that is safe only because every access goes through runOnMainThread;
     * adding the same listener twice keeps a single entry.
     */
    internal val listeners: MutableSet<BannerAds.Listener> = mutableSetOf()

    /**
     * A member extension, so the name Category.BannerException resolves to this instance's tag
     * only inside this class.
     */
    internal val Category.Companion.BannerException: Category
        get() = bannerExceptionTag

    fun addListener(listener: BannerAds.Listener) = runOnMainThread {
        listeners.add(listener)
    }

    fun removeListener(listener: BannerAds.Listener) = runOnMainThread {
        listeners.remove(listener)
    }

    override fun onClicked(placementId: String) = runOnMainThread {
        listeners.forEach { listener ->
            val category = Category.BannerException
            try {
                listener.onClicked(placementId)
            } catch (e: Throwable) {
                XMediatorLogger.warning(category) { e.toString() }
                XMediatorLogger.debug(category) { e.stackTraceToString() }
            }
        }
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) = runOnMainThread {
        listeners.forEach { listener ->
            val category = Category.BannerException
            try {
                listener.onLoaded(placementId, loadResult)
            } catch (e: Throwable) {
                XMediatorLogger.warning(category) { e.toString() }
                XMediatorLogger.debug(category) { e.stackTraceToString() }
            }
        }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) = runOnMainThread {
        listeners.forEach { listener ->
            val category = Category.BannerException
            try {
                listener.onImpression(placementId, impressionData)
            } catch (e: Throwable) {
                XMediatorLogger.warning(category) { e.toString() }
                XMediatorLogger.debug(category) { e.stackTraceToString() }
            }
        }
    }

    private fun runOnMainThread(action: () -> Unit) {
        // A fresh scope is created on each call and no Job is kept, so the launched work cannot be
        // cancelled from here.
        CoroutineScope(mainContext).launch {
            action()
        }
    }
}
