/*
 * A function object that fills an M2KoinConfig with the wrapped context and the module list from
 * KoinModules.
 */
package com.pelmelix.m2sdk.di

import android.content.ContextWrapper

internal class M2KoinConfigurer(private val context: ContextWrapper) : (M2KoinConfig) -> Unit {

    override fun invoke(config: M2KoinConfig) {
        config.context = context
        config.modules = KoinModules.modules
    }
}
