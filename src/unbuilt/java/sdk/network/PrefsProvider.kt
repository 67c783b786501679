package sdk.network

import android.content.Context

/**
 * Provides access to [CrowdDatabaseHelper], the central preference storage.
 *
 * This provider ensures that only one shared instance of [CrowdDatabaseHelper] is
 * created across the application lifecycle using a thread-safe
 * double-checked locking pattern.
 */
internal object PrefsProvider {

    /**
     * Returns the singleton [CrowdDatabaseHelper] instance.
     *
     * If the instance has already been constructed, it is returned immediately
     * to avoid unnecessary synchronization. If not, creation is guarded by a
     * synchronized block to ensure thread safety.
     *
     * @param context Any context; the application context is extracted internally
     * to avoid leaking Activity or Service contexts.
     * @return The singleton instance of [CrowdDatabaseHelper].
     */
    fun getPrefs(context: Context): CrowdDatabaseHelper {
        // The first check skips locking. The second check inside synchronized keeps two threads
        // that both saw null from each creating a helper.
        return CrowdDatabaseHelper.instance ?: synchronized(this) {
            // Once an instance exists, the context of later calls is ignored.
            CrowdDatabaseHelper.instance ?: CrowdDatabaseHelper(context.applicationContext).also {
                CrowdDatabaseHelper.instance = it
            }
        }
    }
}
