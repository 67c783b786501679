/*
 * Logs the outcome of an opt request by its response status: a debug line for SUCCESS, and error
 * logs for ERROR and FAILED. The error logs run inside SafeActionUtils.tryCatchThrowable.
 */
package io.vallelin.locs.utils

import io.vallelin.locs.common.utils.SafeActionUtils
import io.vallelin.locs.gdpr.OptRequestCallback
import io.vallelin.locs.gdpr.OptRequestResult
import io.vallelin.locs.gdpr.ResponseStatus
import timber.log.Timber as XLog

class GdprStatusCallback : OptRequestCallback {
    override fun onResult(optRequestResult: OptRequestResult) {
        when (optRequestResult.responseStatus) {
            ResponseStatus.SUCCESS -> {
                XLog.Forest.d("Successfully Opted in")
            }
            ResponseStatus.ERROR -> {
                SafeActionUtils.tryCatchThrowable {
                    // Logs the throwable carried by the result rather than a fixed message.
                    XLog.Forest.e(optRequestResult.throwable)
                }
            }
            ResponseStatus.FAILED -> {
                SafeActionUtils.tryCatchThrowable {
                    // FAILED carries no throwable here, so only a fixed message is logged.
                    XLog.Forest.e("Could not send result")
                }
            }
        }
    }
}
