/*
 * Fetches a URL through a transport chosen by its protocol and turns the response into a playlist.
 * Redirects are followed recursively. When the content is not a playlist, the redirect limit is
 * hit, or any step throws, the current URL is wrapped with PlaylistLoader.createUrlPlaylist
 * instead. The finally block closes the transport on every path.
 */
package com.garlano.ituner.media.service2.dependencies.streams.parser

import com.garlano.player.playlist.Playlist
import com.garlano.player.transport.Transport
import com.garlano.player.transport.TransportFactory
import com.garlano.player.utils.PlaylistLoader
import java.net.URL

object PlaylistResolver {
    private val TAG: String = PlaylistResolver::class.java.simpleName

    fun resolveDepth(contentUrl: String, depth: Int): Playlist? {
        var fileTransport: Transport? = null

        try {
            val url = URL(contentUrl)

            fileTransport = TransportFactory.create(url.protocol)
            fileTransport!!.url = url
            fileTransport!!.connect()

            val redirectUrl: String? = fileTransport!!.redirectUrl
            if (!redirectUrl.isNullOrEmpty()) {
                // Transport has redirection and redirectUrl contains the new URL
                if (depth < 5) {
                    return resolveDepth(redirectUrl, depth + 1)
                } else {
                    // Redirection limit reached
                    return PlaylistLoader.createUrlPlaylist(contentUrl)
                }
            } else {
                if (fileTransport!!.isPlaylistContent) {
                    return PlaylistLoader.parsePlaylist(contentUrl, fileTransport!!.getContentStream())
                } else {
                    return PlaylistLoader.createUrlPlaylist(contentUrl)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return PlaylistLoader.createUrlPlaylist(contentUrl)
        } finally {
            Transport.close(fileTransport)
        }
    }

    fun resolve(url: String): Playlist? {
        return resolveDepth(url, 0)
    }


}
