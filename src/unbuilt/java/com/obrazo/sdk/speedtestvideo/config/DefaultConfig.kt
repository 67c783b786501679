/*
 * The default url is the first entry of defaultUrls, and Urls exposes the debug and prod asset
 * lists.
 */
package com.obrazo.sdk.speedtestvideo.config

public class DefaultConfig(val url: String = defaultUrls.first().url) {
    public companion object

    public enum class Urls(public val urls: List<AssetUrl>) {
        Debug(debugUrls),
        Prod(prodUrls)
    }
}
