package io.cloudx.sdk.internal.testing

import android.content.Context
import androidx.preference.PreferenceManager
import com.tordato.radios.gb.R

/**
 * Where the SDK sends its init (config) request: a server chosen at run time or by the system
 * property `cloudx.init.url`, else the setting: the default-preferences key [PREF_KEY_INIT_URL],
 * else the resource cloudx_init_url (a server on this machine, e.g. the local replacement in stubs/).
 */
internal object CXDebugConfig {

    const val PREF_KEY_INIT_URL = "pref_key_cloudx_init_url"

    data class Server(val url: String)

    @Volatile
    private var chosen: Server? = System.getProperty("cloudx.init.url")?.let(::Server)

    /** The server chosen at run time (or by the system property); none when the setting decides. */
    var initServer: Server
        get() = chosen ?: Server("")
        set(value) {
            chosen = value
        }

    /** The init server this run uses. */
    fun initServer(context: Context): Server = chosen ?: Server(
        PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_INIT_URL, null)
            ?: context.getString(R.string.cloudx_init_url)
    )
}
