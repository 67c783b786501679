/*
 * Gson fills this list of upload links and exposes it as UploadLinks. The host is taken from the
 * first link, and each link is returned with that host removed.
 */
package com.zalrobex.sdk.core.repository.kpi.throughput.speedtest

import androidx.annotation.Keep
import com.zalrobex.weplansdk.UploadLinks
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.net.URL

@Keep
internal class UploadLinksResponse: UploadLinks {

    @Expose
    @SerializedName(value = "id")
    val id: String = ""

    @Expose
    @SerializedName(value = "provider")
    val providerRaw: String = ""

    @Expose
    @SerializedName(value = "links")
    val linksRaw: List<String> = listOf()

    // Scheme and host of the first link
    private val hostProcessed: String by lazy {
        // An empty list gives an empty host. Only the scheme and host name are kept, so the port
        // and path are dropped.
        val url = linksRaw.firstOrNull()?.let { URL(it) }
        url?.let { it.protocol + "://" + it.host } ?: ""
    }

    override val provider: String
        get() = providerRaw

    override val host: String
        get() = hostProcessed

    // Links with the host part removed
    private val hostRemovedLinkList: List<String> by lazy {
        linksRaw.map {
            it.removePrefix(hostProcessed)
        }
    }

    override val links: List<String>
        get() = hostRemovedLinkList

}
