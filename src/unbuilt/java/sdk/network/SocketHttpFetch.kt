/*
 * Fetches a URL with a hand-written HTTP/1.1 GET over a plain socket and returns the response text
 * from the first XML marker onward. URL parsing and socket work each have their own catch, which
 * logs through fetcher.interfaceLog and returns null.
 */
package sdk.network

import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL

class HttpFetch(private val fetcher: RouterInfoFetcher) {
    suspend operator fun invoke(
        url: String
    ): String? {
        val urlTarget : URL
        val host : String
        val port : Int
        val path : String
        try {
            urlTarget = URL(url.trim())
            host=urlTarget.host
            // Uses port 80 when the URL gives no port; the scheme is not consulted.
            port=if(urlTarget.port!=-1) urlTarget.port else 80
            // Only the path is sent, so any query string is left out of the request line.
            path=if(urlTarget.path.isEmpty()) "/" else urlTarget.path
        }
        catch (e: Exception){
            fetcher.interfaceLog(e.message ?: "no message from fetching url")
            return null
        }
        return try {
            // use closes the socket when the block ends, and the block's value becomes the result.
            val socket = Socket().use { socket ->
                socket.connect(InetSocketAddress(host,port), 5000)
                // Both connecting and each read give up after 5000 ms, and the resulting exception
                // is logged as null below.
                socket.soTimeout = 5000
                val writer = socket.getOutputStream().bufferedWriter()
                writer.write("GET $path HTTP/1.1\r\n")
                writer.write("Host: $host\r\n")
                // Connection: close makes the server end the stream after one response, so
                // readText can finish.
                writer.write("Connection: close\r\n\r\n")
                writer.flush()
                socket.getInputStream().bufferedReader().use { reader ->
                    val fullResponse = reader.readText()
                    // Skip the HTTP headers and keep the XML document only
                    var xmlStartIndex = fullResponse.indexOf("<?xml")
                    if (xmlStartIndex == -1) {
                        xmlStartIndex = fullResponse.indexOf("<root")
                    }
                    if (xmlStartIndex == -1) {
                        xmlStartIndex = fullResponse.indexOf("<device")
                    }
                    if (xmlStartIndex != -1) {
                        fullResponse.substring(xmlStartIndex)
                    } else {
                        null
                    }
                }
            }
            socket
        }
        catch (e : Exception){
            fetcher.interfaceLog(e.message ?: "no message from fetching url")
            null
        }
    }
}
