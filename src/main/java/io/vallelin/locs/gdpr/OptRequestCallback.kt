/*
 * Adapts a Kotlin lambda into an OptRequestCallback whose onResult forwards each result to it.
 */
package io.vallelin.locs.gdpr

fun OptRequestCallback(onResult: (OptRequestResult) -> Unit): OptRequestCallback {
    return object : OptRequestCallback {
        override fun onResult(optRequestResult: OptRequestResult) {
            onResult.invoke(optRequestResult)
        }
    }
}
