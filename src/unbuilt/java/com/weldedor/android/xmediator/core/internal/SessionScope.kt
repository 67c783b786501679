/*
 * Data class that carries one ExpirationListenerHolder under the name adRepositoryReport.
 */
package com.weldedor.android.xmediator.core.internal

data class SessionScope(
    val adRepositoryReport: ExpirationListenerHolder,
)
