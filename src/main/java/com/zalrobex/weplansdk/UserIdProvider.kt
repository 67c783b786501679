package com.zalrobex.weplansdk

import android.content.Context
import java.util.UUID

/** The SDK user id: made once, then kept in the SDK's preferences. */
object UserIdProvider {
    private const val KEY_USER_ID = "sdk_user_id"

    @Synchronized
    fun getUserId(context: Context): String {
        val store = RepositoryProvider.get(context).getPreferenceStore()
        return store.getStringPreference(KEY_USER_ID, null)
            ?: UUID.randomUUID().toString().also { store.saveStringPreference(KEY_USER_ID, it) }
    }
}
