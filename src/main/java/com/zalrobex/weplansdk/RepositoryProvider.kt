/*
 * Keeps one provider per application context and hands out the preference store plus the server
 * and consent repositories built over it.
 */
package com.zalrobex.weplansdk

import android.content.Context

/** The SDK's repositories for one application context. */
class RepositoryProvider private constructor(private val context: Context) {

    /**
     * Every repository handed out shares this one store, so they all read and write the same
     * preferences file.
     */
    private val preferenceStore = PreferenceStore(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE))

    fun getPreferenceStore(): PreferenceStore = preferenceStore

    /**
     * A new SdkRepository is built on each call, but all of them share the store above.
     */
    fun getSdkRepository(): SdkRepository = SdkRepository(context, preferenceStore)

    fun userConsent(): UserConsentRepository = UserConsentRepository(preferenceStore)

    companion object {
        const val PREFERENCES_NAME = "com.zalrobex.weplansdk"

        @Volatile
        private var instance: RepositoryProvider? = null

        // The volatile read skips the lock once an instance exists. The second check inside the
        // lock stops two threads from each building one. A different application context replaces
        // the instance.
        fun get(context: Context): RepositoryProvider =
            instance?.takeIf { it.context === context.applicationContext } ?: synchronized(this) {
                instance?.takeIf { it.context === context.applicationContext }
                    ?: RepositoryProvider(context.applicationContext).also { instance = it }
            }
    }
}

fun Context.repository(): RepositoryProvider = RepositoryProvider.get(this)

enum class ConsentEvent(val key: String) {
    UserConsentShow("user_consent_show"),
    UserConsentAllow("user_consent_allow")
}

class UserConsentRepository(private val preferenceStore: PreferenceStore) {
    /**
     * The value is stored under the event's key; for example, UserConsentShow uses
     * "user_consent_show".
     */
    fun save(event: ConsentEvent, value: Boolean) = preferenceStore.saveBooleanPreference(event.key, value)

    /**
     * An event that was never saved reads as false.
     */
    fun get(event: ConsentEvent): Boolean = preferenceStore.getBooleanPreference(event.key, false)
}
