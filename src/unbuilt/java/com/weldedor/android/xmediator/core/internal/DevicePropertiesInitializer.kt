/*
 * Sets up device properties only when the toggle is on: it widens the active module set, runs
 * application initialization on the default dispatcher and waits for it, then starts the
 * advertising-ID fetch.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DevicePropertiesInitializer(
    private val activity: Activity,
    private val handler: AdvertisingManagerWrapper,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (!XMediatorToggles.devicePropertiesEnabled) return

        val application = activity.applicationContext as Application

        ModuleRegistry.activeModules = ModuleRegistry.allModules + ModuleRegistry.defaultRegistry

        withContext(Dispatchers.Default) {
            ApplicationInitializer(application).invoke()
        }

        // Launched in the caller's scope rather than awaited, so invoke returns while the fetch is
        // still running.
        scope.launch {
            handler.fetchAdvertisingId(activity)
        }
    }
}
