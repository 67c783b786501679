/*
 * Models the content API's JSON answers as Moshi classes. Top-level answers extend BaseResponse.
 * ApiClient2.await and API.results use a payload only when its errorCode is 0, and otherwise treat
 * the answer as failed. Item classes such as SearchResult, HomeTab and APIPodcastEpisode are
 * nested in those answers' lists. Absent lists default to null in some classes and to empty in
 * others (Home.tabs, HomeTab.tabItems, Geolocation.codes), so callers must check which one
 * applies.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonClass

/**
 * Answers of the content API. Every class is read by its generated adapter (APIResponse_<Name>JsonAdapter);
 * fields absent from an answer keep the defaults here.
 */
class APIResponse {

    @JsonClass(generateAdapter = true)
    class APIChapter {
        var title: String = ""
        var timestamp: String = ""
    }

    @JsonClass(generateAdapter = true)
    class APIExtendedInfo {
        /**
         * These lists are null, not empty, when the answer leaves them out.
         */
        var chapterBreakdown: List<APIChapter>? = null
        var contentHighlights: List<APIHighlight>? = null
        var transcriptSegments: List<APITranscriptSegment>? = null
    }

    @JsonClass(generateAdapter = true)
    class APIHighlight {
        var quote: String = ""
        var context: String = ""
        var timestamp: String = ""
    }

    @JsonClass(generateAdapter = true)
    class APIPodcastEpisode {
        var id: Long = 0L
        var ranking: Long = 0L
        var title: String? = null
        var parsedDateSeconds: Long = 0L
        var mediaUrl: String? = null
        var duration: Long = 0L
        var synopsis: String? = null
        var hasExtendedInfo: Boolean = false
    }

    @JsonClass(generateAdapter = true)
    class APIPodcastInfo {
        var id: Long = 0L
        var name: String = ""
        var description: String? = null
        var artistName: String = ""
        var artworkUrl: String = ""
        var position: Int = 0
    }

    /**
     * API.search2 builds these from SearchResult fields by hand, so those instances always have
     * position 0.
     */
    @JsonClass(generateAdapter = true)
    class APIPodcast {
        var id: Long = 0L
        var name: String = ""
        var artistName: String = ""
        var artworkUrl: String = ""
        var position: Int = 0
    }

    @JsonClass(generateAdapter = true)
    class APITranscriptSegment {
        var speaker: String = ""
        var text: String = ""
        var start: Double = 0.0
        var end: Double = 0.0
    }

    /**
     * Open so that every top-level answer inherits errorCode and errorMessage. A parsed answer
     * with a non-zero code becomes null in ApiClient2.await.
     */
    @JsonClass(generateAdapter = true)
    open class BaseResponse {
        var errorCode: Int = 0
        var errorMessage: String = ""
    }

    @JsonClass(generateAdapter = true)
    class Geolocation : BaseResponse() {
        /**
         * An Array, not a List: a data class comparing these would compare by reference, though
         * this is a plain class.
         */
        var codes: Array<String> = emptyArray()
        var countryCode: String? = null
        var latitude: Double = 0.0
        var longitude: Double = 0.0
    }

    @JsonClass(generateAdapter = true)
    class Home : BaseResponse() {
        var tabs: List<HomeTab> = emptyList()
    }

    @JsonClass(generateAdapter = true)
    class HomeTabItem {
        /**
         * Both fields are nullable, and nothing here says that exactly one of them is set.
         */
        var radioId: Long? = null
        var podcast: APIPodcast? = null
    }

    @JsonClass(generateAdapter = true)
    class HomeTab {
        var key: String = ""
        var name: String = ""
        var tabItems: List<HomeTabItem> = emptyList()
    }

    @JsonClass(generateAdapter = true)
    class Metadata : BaseResponse() {
        var radiosMetadata: List<RadioMetadata>? = null
    }

    @JsonClass(generateAdapter = true)
    class PodcastEpisodeExtendedInfo : BaseResponse() {
        var extendedInfo: APIExtendedInfo? = null
    }

    @JsonClass(generateAdapter = true)
    class PodcastEpisodes : BaseResponse() {
        var episodes: List<APIPodcastEpisode>? = null
    }

    @JsonClass(generateAdapter = true)
    class PodcastInfo : BaseResponse() {
        var podcast: APIPodcastInfo? = null
    }

    @JsonClass(generateAdapter = true)
    class PodcastTops : BaseResponse() {
        var podcasts: List<APIPodcast>? = null
    }

    /**
     * Unlike the other answers, this is an immutable data class with constructor defaults, so
     * equality and copy work field by field.
     */
    @JsonClass(generateAdapter = true)
    data class RadioMetadata(
        val radioId: Long = 0L,
        val noMetadataAvailable: Boolean = false,
        val itunesSongId: Long = 0L,
        val artworkUrlSmall: String = "",
        val artworkUrlLarge: String = "",
        val artistName: String = "",
        val previewUrl: String = "",
        val trackName: String = "",
        val metadata: String = ""
    )

    @JsonClass(generateAdapter = true)
    class RegisterDevice : BaseResponse() {
        var deviceToken: String? = null
    }

    @JsonClass(generateAdapter = true)
    class Search : BaseResponse() {
        /**
         * Null when absent. API.results turns null, a non-zero errorCode or a failed request into
         * an empty list.
         */
        var searchResults: List<SearchResult>? = null
        var searchUuid: String? = null
    }

    @JsonClass(generateAdapter = true)
    class SearchResult {
        var artistName: String = ""
        /**
         * For "radio" results, this id is looked up in the local database through Radio.getById or
         * Radio.mapByIds. For "podcast" results, it becomes the podcast's id.
         */
        var id: Long = 0L
        var artworkUrl: String = ""
        var name: String = ""
        /**
         * API.search2 and API.searchSingle act only on "radio" and "podcast". Any other value is
         * dropped.
         */
        var type: String = ""
    }
}
