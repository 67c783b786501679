package com.weldedor.android.xmediator.core.internal

/**
 * One ad network of the SDK's init response: its id and name, the adapter class the SDK loads for
 * it, and the settings the response gives it (also read as the adapter's init params). Written
 * from its callers.
 */
data class NetworkPartner(
    val id: String,
    val name: String,
    val className: String,
    val settings: Map<String, Any?> = emptyMap(),
) {
    val params: Map<String, Any?> get() = settings
}
