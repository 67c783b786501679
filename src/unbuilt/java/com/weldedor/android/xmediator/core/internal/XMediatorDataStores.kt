/*
 * Declares three Preferences DataStores, each bound to its own file name, and wraps the main one
 * in a PreferencesStore for callers. When a file cannot be read, its handler logs the error and
 * resets that store to empty preferences, which drops every saved key.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import android.content.ContextWrapper
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.properties.ReadOnlyProperty

/**
 * The delegates are top-level so that each file gets one DataStore per process; DataStore rejects
 * two active instances on the same file.
 */
private val cdnFallbackDataStoreDelegate: ReadOnlyProperty<Context, DataStore<Preferences>> =
    preferencesDataStore(
        name = "xmediator_cdn_fallback_datastore",
        corruptionHandler = ReplaceFileCorruptionHandler {
            XMediatorLogger.error(Category.storage) {
                "Preference xmediator_cdn_fallback_datastore corrupted, replace with empty preferences. Error: ${it.message}"
            }
            emptyPreferences()
        }
    )

private val waterfallDataStoreDelegate: ReadOnlyProperty<Context, DataStore<Preferences>> =
    preferencesDataStore(
        name = "xmediator_waterfall_datastore",
        corruptionHandler = ReplaceFileCorruptionHandler {
            XMediatorLogger.error(Category.storage) {
                "Preference xmediator_waterfall_datastore corrupted, replace with empty preferences. Error: ${it.message}"
            }
            emptyPreferences()
        }
    )

private val xMediatorDataStoreDelegate: ReadOnlyProperty<Context, DataStore<Preferences>> =
    preferencesDataStore(
        name = "xmediator_datastore",
        corruptionHandler = ReplaceFileCorruptionHandler {
            XMediatorLogger.error(Category.storage) {
                "Preference xmediator_datastore corrupted, replace with empty preferences. Error: ${it.message}"
            }
            emptyPreferences()
        }
    )

/**
 * The delegate ties the store to the application context, so every Context returns the same
 * instance.
 */
private val Context.rawXMediatorDataStore by xMediatorDataStoreDelegate

private val Context.rawWaterfallDataStore by waterfallDataStoreDelegate

private val Context.rawCdnFallbackDataStore by cdnFallbackDataStoreDelegate

/**
 * Each call builds a new PreferencesStore around that single shared DataStore.
 */
internal fun getXMediatorDataStore(context: ContextWrapper): PreferencesStore =
    PreferencesStore(context.rawXMediatorDataStore)
