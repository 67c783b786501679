package com.ixdatra

import android.content.Context
import androidx.core.content.edit

/**
 * The remote config last fetched, kept in memory and in the SDK's preferences.
 */
internal object ConfigStore {
    private const val KEY_CONFIG = "config"

    @Volatile
    private var config: Config? = null

    fun current(): Config? = config
        ?: runCatching { Ixdatra.context.getSharedPreferences("com.ixdatra", Context.MODE_PRIVATE) }
            .getOrNull()?.getJson<Config>(KEY_CONFIG, Config::class.java)?.also { config = it }

    fun save(context: Context, value: Config) {
        config = value
        context.getSharedPreferences("com.ixdatra", Context.MODE_PRIVATE).edit {
            putJson(KEY_CONFIG, value, Config::class.java)
        }
    }
}
