/*
 * Maps a request type string, ignoring case, to a ResourceType or a MIME string. Most types map
 * directly. For xmlhttprequest and fetch, the resource type is guessed from the URL's extension
 * instead.
 */
package sdk.network

import sdk.data.model.webbrowsing.ResourceType

object ResourceTypeMapper {

    fun toResourceType(type: String, url: String): ResourceType =
        when (type.lowercase()) {
            "xmlhttprequest", "fetch" -> when (url.substringAfterLast('.').lowercase().substringBefore('?').substringBefore('#')) {
                "avif", "gif", "ico", "jpeg", "jpg", "png", "svg", "webp" -> ResourceType.IMAGE
                "css" -> ResourceType.CSS
                "htm", "html" -> ResourceType.HTML
                "js", "mjs" -> ResourceType.JAVASCRIPT
                "json" -> ResourceType.JSON
                "eot", "otf", "ttf", "woff", "woff2" -> ResourceType.FONT
                "xml" -> ResourceType.XML
                else -> ResourceType.JSON
            }

            "img" -> ResourceType.IMAGE
            "script" -> ResourceType.JAVASCRIPT
            "link" -> ResourceType.CSS
            "font" -> ResourceType.FONT
            "audio", "video" -> ResourceType.MEDIA
            "iframe", "navigation" -> ResourceType.HTML
            else -> ResourceType.OTHER
        }

    /**
     * Gives one fixed MIME type per request type and never looks at the URL. So every fetch is
     * application/json and every img is image/jpeg, even when toResourceType would say otherwise.
     * audio, video and unknown types get application/octet-stream.
     */
    fun toMimeType(type: String): String =
        when (type.lowercase()) {
            "xmlhttprequest", "fetch" -> "application/json"
            "img" -> "image/jpeg"
            "script" -> "application/javascript"
            "link" -> "text/css"
            "font" -> "font/woff2"
            "iframe", "navigation" -> "text/html"
            else -> "application/octet-stream"
        }
}
