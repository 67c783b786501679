/*
 * Gets a location from ssdpDiscoveryLambda and fetches XML from it with socketHttpFetchLambda,
 * both on the IO dispatcher. It then fills a RouterInfo from four device tags in that XML,
 * stopping with null as soon as a step yields nothing.
 */
package sdk.network

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import sdk.data.model.wifi.RouterInfo

class RouterInfoFetcher(appContext: Context) {

    val appContext: Context = appContext

    /**
     * Returns null when there is no location, no XML, or none of the four tags. When only some
     * tags are found, the missing RouterInfo fields are null.
     */
    suspend fun fetchRouterInfo(): RouterInfo? {
        val location = withContext(Dispatchers.IO) {
            ssdpDiscoveryLambda()
        }

        if (location == null) return null
        var xml = withContext(Dispatchers.IO) {
            socketHttpFetchLambda(location)
        }
        if (xml == null) return null

        var map = parseRouterXml(xml)
        if (map.isEmpty()) return null

        return RouterInfo().apply {
            this.modelName = map["modelName"]
            this.manufacturer = map["manufacturer"]
            this.modelNumber = map["modelNumber"]
            this.friendlyName = map["friendlyName"]
        }.also { info -> info.toString() }
    }

    companion object {
        /**
         * Keeps only the first text of each wanted tag, so a later repeat of modelName or another
         * tag does not override it. Namespace awareness makes parser.name the local name without a
         * prefix. A parse error stops the loop and returns whatever was gathered before it.
         */
        private fun parseRouterXml(xmlString: String): Map<String, String> {
            val tags = setOf("modelName", "manufacturer", "modelNumber", "friendlyName")
            val result = LinkedHashMap<String, String>()
            try {
                val factory = XmlPullParserFactory.newInstance()
                factory.isNamespaceAware = true
                val parser = factory.newPullParser()
                parser.setInput(StringReader(xmlString))
                var eventType = parser.eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        val tag = parser.name
                        if (tag != null && tag in tags && !result.containsKey(tag)) {
                            result[tag] = parser.nextText()
                        }
                    }
                    eventType = parser.next()
                }
            } catch (e: Exception) {}
            return result
        }
    }
}
