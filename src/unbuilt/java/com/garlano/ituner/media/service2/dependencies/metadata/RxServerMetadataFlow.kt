/*
 * Wraps one radio metadata request in a cold Flow: getFlow emits the single MasterResponse that
 * executeApiCall builds on the IO dispatcher. A blank device token or a failed request gives null
 * metadata, so collectors get a value rather than an error.
 */
package com.garlano.ituner.media.service2.dependencies.metadata

import com.garlano.ituner.utils.Clock
import com.garlano.mytuner.dataprovider.api.APIResponse.RadioMetadata
import com.garlano.mytuner.dataprovider.api.RadioMetadataApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import timber.log.Timber

object RxServerMetadataFlow {


    private suspend fun executeApiCall(radioId: Long, deviceToken: String, appCodename: String): MasterResponse =
        withContext(Dispatchers.IO) {
            // Read before the request, so this marks when the call began, not when data arrived.
            val receivedAt = Clock.now()
            if (deviceToken.isBlank()) {
                return@withContext MasterResponse(
                    metadata = null,
                    receivedAt = receivedAt
                )
            }
            var response: RadioMetadata? = null
            try {
                // The third argument is the current epoch time in whole seconds.
                response = RadioMetadataApi.fetchMetadata(appCodename, radioId, System.currentTimeMillis() / 1000, deviceToken)
            } catch (e: Throwable) {
                // Any Throwable is logged and swallowed, leaving response null.
                Timber.e(e, "Unable to execute API request")
            }
            MasterResponse(
                metadata = response,
                receivedAt = receivedAt
            )
        }

    fun getFlow(radioId: Long, deviceToken: String, appCodename: String): Flow<MasterResponse> {
        return flow {
            // Each collection runs a fresh request, and nothing is cached between collectors.
            emit(executeApiCall(radioId, deviceToken, appCodename))
        }.flowOn(Dispatchers.IO)
    }
}
