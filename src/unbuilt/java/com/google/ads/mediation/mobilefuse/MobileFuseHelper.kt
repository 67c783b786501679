/*
 * Tracks MobileFuse SDK initialization per app key so that ad loads for the same key share one
 * init call. initSdk adds each caller's completion action to a waiting list for that key and
 * starts MobileFuse.init only when the key is idle or its last init failed. The SDK listener then
 * sets the final state and removes and drains that list, calling each action once. Later calls for
 * a key that is already initialized complete at once. initSdkWithMultipleAppKeys chains initSdk
 * over a set of keys, one key at a time.
 */
package com.google.ads.mediation.mobilefuse

import android.content.Context
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseSettings
import com.mobilefuse.sdk.SdkInitListener

class MobileFuseHelper {
    companion object {
        internal const val PARAM_NAME_APP_KEY = "appKey"
        internal const val PARAM_NAME_PLACEMENT_ID = "placementId"
        internal const val PARAM_NAME_INITIALLY_MUTED = "initiallyMuted"
        /**
         * Holds the state of each app key, and a key with no entry counts as IDLE. A key moves to
         * INITIALIZING when its init starts and to INITIALIZED or FAILED from the SDK listener.
         */
        private val sdkStates = mutableMapOf<String, InitState>()
        /**
         * Holds the completion actions waiting on each key's init. The listener removes a key's
         * whole list before running it, so an action cannot be called a second time by a later
         * outcome.
         */
        private val awaitingInitListeners = mutableMapOf<String, MutableList<(success: Boolean) -> Unit>>()

        private fun getInitState(appKey: String): InitState = sdkStates[appKey] ?: InitState.IDLE

        private fun setInitState(appKey: String, state: InitState): InitState {
            sdkStates[appKey] = state
            return state
        }

        @JvmStatic
        fun initSdk(
            context: Context,
            appKey: String,
            completeAction: (success: Boolean) -> Unit
        ) {
            val initState = getInitState(appKey)

            if (initState == InitState.INITIALIZED) {
                completeAction.invoke(true)
                return
            }

            // The action is queued even while the key is INITIALIZING, so a second caller joins
            // the running init instead of starting another.
            awaitingInitListeners.getOrPut(appKey) { mutableListOf() }.add(completeAction)

            // FAILED is treated like IDLE, so the next request after a failed init tries again.
            if (initState == InitState.IDLE || initState == InitState.FAILED) {
                setInitState(appKey, InitState.INITIALIZING)

                MobileFuseSettings.setSdkAdapter(
                    "admob_custom",
                    "1.11.0.0"
                )

                MobileFuse.init(
                    context,
                    appKey,
                    object : SdkInitListener {
                        override fun onInitError() {
                            setInitState(appKey, InitState.FAILED)
                            synchronized(this@Companion) {
                                awaitingInitListeners
                                    .remove(appKey)
                                    ?.forEach { complete -> complete.invoke(false) }
                            }
                        }

                        override fun onInitSuccess() {
                            setInitState(appKey, InitState.INITIALIZED)
                            synchronized(this@Companion) {
                                awaitingInitListeners
                                    .remove(appKey)
                                    ?.forEach { complete -> complete.invoke(true) }
                            }
                        }
                    }
                )
            }
        }

        /**
         * Reports true if at least one key initialized, and false if none did or the set is empty.
         * A key that is already initialized completes synchronously inside initSdk, so the next
         * key starts from within that call.
         */
        fun initSdkWithMultipleAppKeys(
            context: Context,
            appKeys: Set<String>,
            completeAction: (success: Boolean) -> Unit
        ) {
            if (appKeys.isEmpty()) {
                completeAction.invoke(false)
                return
            }

            // counter counts finished keys. For example, with {A, B} where A fails and B succeeds,
            // counter reaches 2 and isAnyCompleted is true, so completeAction is called once with
            // true.
            var counter = 0
            var isAnyCompleted = false
            val appKeysIterator = appKeys.iterator()
            // Declared lateinit so that initNextKey can refer to a callback that is only assigned
            // below. initNextKey must not run before that assignment.
            lateinit var onAppKeyInitFinished: (success: Boolean) -> Unit

            fun initNextKey() {
                initSdk(context, appKeysIterator.next(), onAppKeyInitFinished)
            }

            // Initializes the keys one after another and reports whether any of them succeeded
            onAppKeyInitFinished = { success ->
                counter += 1
                if (success) isAnyCompleted = true
                if (counter >= appKeys.size || !appKeysIterator.hasNext()) {
                    completeAction.invoke(isAnyCompleted)
                } else {
                    initNextKey()
                }
            }

            initNextKey()
        }
    }
}
