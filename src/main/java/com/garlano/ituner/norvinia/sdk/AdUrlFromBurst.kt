/*
 * Passes the burst id to loadAdUrlFromBurst and returns its result unchanged.
 */
package com.garlano.ituner.norvinia.sdk

import com.norvinia.library.models.Result

suspend fun NorviniaDataSource.fetchAdUrlFromBurst(burstId: String): Result<String> {
    return loadAdUrlFromBurst(burstId)
}
