/*
 * A Koin start-up block that applies an M2KoinConfig. config.context must already be set, for
 * example by M2KoinConfigurer, because the !! throws on null.
 */
package com.pelmelix.m2sdk.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication

internal class StartKoinAction(private val config: M2KoinConfig) : (KoinApplication) -> Unit {

    override fun invoke(app: KoinApplication) {
        app.androidContext(config.context!!)
        app.modules(config.modules)
    }

}
