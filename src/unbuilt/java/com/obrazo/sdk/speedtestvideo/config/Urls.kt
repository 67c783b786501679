/*
 * Sealed choice between two rendition lists: public Prod and module-internal Debug.
 */
package com.obrazo.sdk.speedtestvideo.config

sealed class Urls(val urls: List<Rendition>) {
    object Prod : Urls(prodUrls)

    internal object Debug : Urls(debugUrls)
}
