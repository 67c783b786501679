/*
 * Turns one metadata API request for a radio into a cold flow that emits a single MetadataResult
 * each time it is collected, running on the IO dispatcher. A blank device id, or any error thrown
 * by the client call, gives a result with null metadata instead of failing the flow.
 */
package com.garlano.ituner.media.service2.dependencies.metadata

import com.garlano.ituner.utils.AppUtils
import com.garlano.mytuner.dataprovider.api.APIResponse.RadioMetadata
import com.garlano.mytuner.dataprovider.api.MetadataClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import timber.log.Timber

object RemoteMetadataSource {
    fun metadataFlow(radioId: Long, deviceToken: String): Flow<MetadataResult> = flow { emit(fetchMetadata(radioId, deviceToken)) }
        .flowOn(Dispatchers.IO)

    /**
     * Queries the API server for the metadata info of a radio
     *
     * @param id Id of the radio to fetch its metadata info
     */
    private suspend fun fetchMetadata(id: Long, deviceUuid: String): MetadataResult = withContext(Dispatchers.IO) {
        // Taken before the request, so the result records when it was asked for rather than when
        // the answer arrived.
        val requestDate = AppUtils.getCurrentDate()

        if (deviceUuid.isBlank()) return@withContext MetadataResult(null, requestDate)

        var metadataAPIResponse: RadioMetadata? = null

        try {
            // The second argument is the current Unix time in seconds.
            metadataAPIResponse = MetadataClient
                .fetchRadioMetadata(id, System.currentTimeMillis() / 1000, deviceUuid)
        } catch (t: Throwable) {
            Timber.e(t)
        }

        MetadataResult(metadataAPIResponse, requestDate)
    }
}
