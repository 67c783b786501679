/*
 * Keeps one observer per expirable adapter and routes that adapter's expiration events to the
 * dispatcher and to a per-registration callback. register stores or updates the observer under a
 * lock. When reported expiration is enabled, register also installs an ExpirationForwarder as the
 * adapter's listener, and the forwarder calls handleExpired. handleExpired finds the observer,
 * notifies the dispatcher from observationProvider, and then runs the callback unless the
 * reload-check toggle and the extras suppress it. Depending on a toggle, release either clears
 * only the callback or disposes fully; dispose removes the observer and detaches the forwarder.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * Tracks expirable adapters and forwards their expiration events to the dispatcher
 * and to the registered callback.
 */
internal class ExpirationService(private val observationProvider: () -> ExpirationDispatcher) : ExpirationTracker {
    /**
     * Keyed by adapter instance, so the equality and hashCode of Loadable decide whether two
     * registrations share one observer.
     */
    private val observers = ConcurrentHashMap<Loadable, Observer2>()

    override fun register(
        loadable: Loadable,
        listener: AdRequest2,
        callback: (AdapterExpirationInfo) -> Unit
    ) {
        // Adapters that are not Expirable are ignored entirely: no observer is stored, so
        // handleExpired later finds nothing for them.
        if (loadable is Expirable) {
            // The lock keeps the lookup and the insert together across concurrent register calls.
            // Registering the same adapter again reuses its observer and replaces its listener and
            // callback in place.
            synchronized(observers) {
                val observer = observers[loadable]
                if (observer != null) {
                    observer.listener = listener
                    observer.callback = callback
                } else {
                    observers[loadable] = Observer2(listener, callback)
                }
            }
            val reportedExpirationEnabled = XMediatorToggles.isAdReportedExpirationEnabled

            // The instance check stops a second wrap on repeated registration. Any other listener
            // the adapter already had is replaced. With the toggle off, nothing is installed here.
            if (reportedExpirationEnabled && loadable.expirationListener !is ExpirationForwarder) {
                loadable.expirationListener = ExpirationForwarder(loadable)
            }
        }
    }

    override fun release(loadable: Loadable) {
        val useDisposeBehavior = XMediatorToggles.isAdExpirationReleaseDisposeBehaviorEnabled
        XMediatorLogger.debug(Category.expirationService) { releaseMessage(loadable, useDisposeBehavior) }
        // With the dispose toggle off, release keeps the observer and the forwarder, so later
        // expirations still reach the dispatcher; only the callback is dropped.
        if (useDisposeBehavior) {
            dispose(loadable)
        } else {
            observers[loadable]?.callback = null
        }
    }

    override fun dispose(loadable: Loadable) {
        XMediatorLogger.debug(Category.expirationService) { disposeMessage(loadable) }
        // The callback is cleared before the entry is removed, so a handleExpired that already
        // fetched this observer skips the callback.
        observers[loadable]?.callback = null
        observers.remove(loadable)
        // Only a forwarder installed by this service is cleared; any other listener on the adapter
        // is left untouched.
        if ((loadable is Expirable) && loadable.expirationListener is ExpirationForwarder) {
            loadable.expirationListener = null
        }
    }

    internal fun handleExpired(
        loadable: Loadable,
        info: AdapterExpirationInfo
    ) {
        XMediatorLogger.debug(Category.expirationService) { handleExpiredMessage(info) }

        // A missing observer means the adapter was never registered as Expirable or was disposed.
        // The event is then dropped before it reaches the dispatcher.
        val observer = observers[loadable]
        if (observer == null) {
            XMediatorLogger.debug(Category.expirationService) { observationMissingMessage() }
            return
        }
        // The dispatcher is fetched through the provider on every event. It is notified even when
        // the callback is skipped below or was already cleared by release.
        observationProvider().onExpired(observer.listener, info)

        // With the toggle on, expiration info carrying should_load_new_ad=false
        // skips the callback; with the toggle off the callback always fires.
        if (XMediatorToggles.isAdExpirationReloadCheckFlagEnabled &&
            info.extras?.get("should_load_new_ad") == false
        ) {
            XMediatorLogger.debug(Category.expirationService) { skipCallbackMessage() }
            return
        }

        // A null callback, left by release or dispose, ends handling without logging.
        val callback = observer.callback ?: return
        // Exceptions from the callback are logged and swallowed, so they never propagate to
        // whoever called handleExpired.
        try {
            callback(info)
        } catch (error: Throwable) {
            XMediatorLogger.error(Category.expirationService) { callbackErrorMessage(error) }
        }
    }

    /**
     * The fields are mutable so register can swap them in place. The callback is nullable because
     * release clears it while the entry stays in the map.
     */
    private class Observer2(
        var listener: AdRequest2,
        var callback: ((AdapterExpirationInfo) -> Unit)?
    )

    /**
     * It is an inner class so it can call handleExpired on its owning service. It captures the
     * adapter so each event is matched to that adapter's observer.
     */
    private inner class ExpirationForwarder(
        private val loadable: Loadable
    ) : AdapterExpirationListener {
        override fun onExpired(info: AdapterExpirationInfo) {
            handleExpired(loadable, info)
        }
    }
}

/**
 * Adapters are identified by simple class name plus hash code; anonymous classes have no simple
 * name, so the fallback label is used.
 */
private fun releaseMessage(loadable: Loadable, disposeBehaviorEnabled: Boolean) =
    "Release called for adapter=${loadable::class.simpleName ?: "UnknownAdapter"}@${loadable.hashCode()}, disposeBehaviorEnabled=$disposeBehaviorEnabled"

private fun disposeMessage(loadable: Loadable) =
    "Dispose called for adapter=${loadable::class.simpleName ?: "UnknownAdapter"}@${loadable.hashCode()}"

private fun handleExpiredMessage(info: AdapterExpirationInfo) =
    "Handle expired: $info"

private fun observationMissingMessage() =
    "Skipping callback because observation is null"

private fun skipCallbackMessage() =
    "Skipping callback because should_load_new_ad is false"

private fun callbackErrorMessage(error: Throwable) =
    "ExpirationService callback threw: ${error.message}"
