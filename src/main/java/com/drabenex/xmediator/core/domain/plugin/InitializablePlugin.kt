/*
 * Suspending setup contract for plugins, returning the outcome wrapped in a Result.
 */
package com.drabenex.xmediator.core.domain.plugin

import android.content.Context

interface InitializablePlugin {
    suspend fun initialize(context: Context, config: PluginInitConfig): Result<Unit>
}
