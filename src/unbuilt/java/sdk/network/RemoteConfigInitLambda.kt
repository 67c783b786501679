/*
 * Sets up remote config with the SDK's collection manager and fetches it if none is stored. When a
 * connectivity collector exists, it waits for the deferred repository to start. It then reports
 * the instance ID.
 */
package sdk.network

import android.content.Context
import sdk.network.data.remote.config.RemoteConfig

/** Async init of remote config. */
private class RemoteConfigInitLambda(
    private val context: Context,
    private val onFailure: ((Exception) -> Unit)?,
    private val onSuccess: ((Any) -> Unit)?
) {
    suspend fun invoke() {
        with(CrowdSdk) {
            collectionManager?.let {
                // ✅ Initialize remote config
                RemoteConfig.init(
                    context,
                    IdentityManager(context),
                    it
                )
            }
            if (RemoteConfig.getConfig() == null) {
                //  Fetch and persist remote config
                RemoteConfig.fetchAndPersistConfig(context)
            }
            // A start failure goes only to onFailure. onSuccess below still runs afterwards with
            // the instance ID.
            try {
                if (connectivityCollector != null) {
                    DeferredRepositoryStarter.awaitStart()
                }
            } catch (t: Exception) {
                onFailure?.invoke(t)
            }
            onSuccess?.invoke(IdentityManager(context).getInstanceId())
        }
    }
}
