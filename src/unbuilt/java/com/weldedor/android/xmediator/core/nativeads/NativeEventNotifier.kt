/*
 * Forwards native ad events from one source to a set of registered listeners. Every add, remove
 * and event is launched as its own coroutine on mainContext, which defaults to Dispatchers.Main,
 * so the listener set is only read or changed inside those launched blocks.
 */
package com.weldedor.android.xmediator.core.nativeads

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.NativeAds
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Listener notifier that keeps its registered listeners for the whole instance lifetime.
 * All events are forwarded on [mainContext] (the main thread by default).
 */
internal class NativeEventNotifier(
    mainContext: CoroutineContext = Dispatchers.Main,
) : NativeAds.Listener {

    /**
     * CoroutineScope adds a Job when mainContext has none, and nothing here cancels the scope.
     */
    private val scope = CoroutineScope(mainContext)
    /**
     * Because this is a set, adding the same listener twice keeps one entry and each event reaches
     * it once, in insertion order.
     */
    private val listeners = mutableSetOf<NativeAds.Listener>()

    fun addListener(listener: NativeAds.Listener) = runOnMainThread {
        listeners.add(listener)
    }

    override fun onClicked(placementId: String) = runOnMainThread {
        listeners.forEach { it.onClicked(placementId) }
    }

    override fun onFailedToShow(placementId: String, showError: ShowError) = runOnMainThread {
        listeners.forEach { it.onFailedToShow(placementId, showError) }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) = runOnMainThread {
        listeners.forEach { it.onImpression(placementId, impressionData) }
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) = runOnMainThread {
        listeners.forEach { it.onLoaded(placementId, loadResult) }
    }

    override fun onShowed(placementId: String) = runOnMainThread {
        listeners.forEach { it.onShowed(placementId) }
    }

    fun removeListener(listener: NativeAds.Listener) = runOnMainThread {
        listeners.remove(listener)
    }

    /**
     * Returns as soon as the block is launched, so callers never wait for listeners to run.
     */
    private fun runOnMainThread(block: () -> Unit) {
        scope.launch { block() }
    }
}
