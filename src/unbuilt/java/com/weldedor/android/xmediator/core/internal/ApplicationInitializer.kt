/*
 * Gives the Application to every module in ModuleRegistry.activeModules when initialize runs.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application

internal class ApplicationInitializer(private val application: Application) {

    fun initialize() {
        ModuleRegistry.activeModules.forEach { module ->
            module.setApplication(application)
        }
    }
}
