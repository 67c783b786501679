/*
 * Turns an incoming Uri into an AppProxyAction, or null when the link is not understood. Web links
 * (http, https) are routed by their first path segment. countryradios deep links are routed by
 * host, and the path segments are the parameters. Any exception is caught in parse, logged and
 * turned into null; this covers an empty path, a non-numeric id or a missing host. playRadioUri
 * and openPodcastUri build deep links in the form that parseDeeplink reads back.
 */
package com.tordato.countryradios.parsers.applinks

import android.net.Uri

import com.tordato.countryradios.parsers.model.AppProxyAction

import timber.log.Timber

object AppLinksParser {
    fun parse(action: Uri): AppProxyAction? = runCatching<AppProxyAction?> {
        // runCatching is inline, so this return leaves parse with null when there is no scheme,
        // and nothing is logged.
        when (action.scheme ?: return null) {
            "http", "https" -> parseWebLink(action.pathSegments.first(), action.pathSegments.drop(1), action)
            "countryradios" -> parseDeeplink(action.host!!, action.pathSegments, action)
            else -> null
        }
    }.onFailure {
        Timber.e("Could not parse link: $action")
    }.getOrNull()

    fun playRadioUri(radioId: Long) = Uri.parse("countryradios://radio/$radioId")
    fun openPodcastUri(podcastId: Long) = Uri.parse("countryradios://podcasts/$podcastId")

    // The id is parsed before the kind is checked, so a malformed id fails even for unknown kinds
    fun parseWebLink(kind: String, params: List<String>, uri: Uri): AppProxyAction? {
        // Only the exact value "1" counts; "true" or a missing parameter gives false.
        val addFavorite = uri.getQueryParameter("add_favorite") == "1"
        val id = params.first().toLong()
        return when (kind) {
            "radio" -> AppProxyAction.PlayRadio(id, addFavorite)
            "podcasts" -> AppProxyAction.ShowPodcastEpisodes(id, addFavorite)
            else -> null
        }
    }

    fun parseDeeplink(kind: String, params: List<String>, uri: Uri) = when (kind) {
        "radio" -> AppProxyAction.PlayRadio(params.first().toLong(), uri.getQueryParameter("add_favorite") == "1")
        "podcasts" -> AppProxyAction.ShowPodcastEpisodes(params.first().toLong(), uri.getQueryParameter("add_favorite") == "1")
        "tab" -> parseBottomTab(params.first(), params.getOrNull(1))
        else -> null
    }

    fun parseBottomTab(tab: String, tabKey: String?) = when (tab) {
        "home", "nationals" -> AppProxyAction.OpenHomeTab(tabKey)
        "stations" -> AppProxyAction.MenuStationsOrLocals
        "podcasts" -> AppProxyAction.MenuPodcasts
        else -> null
    }
}
