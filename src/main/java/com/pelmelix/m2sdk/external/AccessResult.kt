/*
 * Pairs a nullable payload with the Access.Status describing how the request ended.
 */
package com.pelmelix.m2sdk.external

data class AccessResult<T>(
    val data: T?,
    val status: Access.Status
)
