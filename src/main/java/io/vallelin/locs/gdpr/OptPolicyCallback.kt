/*
 * Adapts a Kotlin lambda into an OptPolicyCallback whose onResult forwards each result to it.
 */
package io.vallelin.locs.gdpr

fun OptPolicyCallback(onResult: (OptPolicyResult) -> Unit): OptPolicyCallback {
    return object : OptPolicyCallback {
        override fun onResult(optPolicyResult: OptPolicyResult) {
            onResult.invoke(optPolicyResult)
        }
    }
}
