/*
 * Runs SdkInitializer.ensureReady with the stored application context when invoked.
 */
package sdk.network

import android.content.Context

class ContextStartLambda (private val appContext: Context) {

    suspend fun run() {
        SdkInitializer.ensureReady(appContext)
    }
}
