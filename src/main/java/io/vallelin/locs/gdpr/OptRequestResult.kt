/*
 * Pairs a response status with an optional failure; conversion maps the status through asResult
 * and keeps the failure.
 */
package io.vallelin.locs.gdpr

data class OptRequestResult(public val responseStatus: ResponseStatus,
                                              public val throwable: Throwable? = null) {

    internal fun asRequestResult(): RequestResult {
        val r = RequestResult(responseStatus.asResult())
        r.throwable = throwable
        return r
    }
}
