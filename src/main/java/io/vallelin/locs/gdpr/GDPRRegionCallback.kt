/*
 * Adapts a Kotlin lambda into a GDPRRegionCallback whose onResult forwards each result to it.
 */
package io.vallelin.locs.gdpr

fun GDPRRegionCallback(onResult: (GDPRRegionResult) -> Unit): GDPRRegionCallback {
    return object : GDPRRegionCallback {
        override fun onResult(gdprRegionResult: GDPRRegionResult) {
            onResult.invoke(gdprRegionResult)
        }
    }
}
