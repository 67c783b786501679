/*
 * Turns incoming URIs into NavigationTarget values and builds the countryradios URIs that the
 * suggestion notifier puts into its intents. parseAppLink dispatches on the scheme: custom-scheme
 * links use the host as the kind and the path segments as arguments, while http and https links
 * use the first path segment as either the kind or a station id. Any exception while parsing, such
 * as a missing host or a non-numeric id, is logged and turned into null, so callers get either a
 * target or null.
 */
package com.tordato.countryradios.parsers.applinks

import android.net.Uri
import androidx.core.net.toUri
import com.tordato.countryradios.parsers.model.NavigationTarget
import timber.log.Timber

/**
 * Parse les deep links et les liens applicatifs pour extraire la cible de navigation.
 * Convertit les URIs en objets NavigationTarget typés.
 *
 * Formats supportés:
 * - countryradios://radio/{stationId}?add_favorite=1
 * - countryradios://tab/{tabName}/{subTab}
 * - countryradios://podcasts/{podcastId}?add_favorite=1
 * - http(s)://domain/{stationId}
 * - http(s)://domain/podcasts/{podcastId}?add_favorite=1
 */
object AppLinkParser {
    fun parseAppLink(action: Uri): NavigationTarget? {
        return runCatching {
            when (action.scheme) {
                "countryradios" -> parseCountryRadiosLink(
                    action.host!!,
                    action.pathSegments,
                    action
                )

                "http", "https" -> {
                    val pathSegments = action.pathSegments
                    parseHttpLink(pathSegments.firstOrNull().orEmpty(), pathSegments.drop(1), action)
                }

                else -> null
            }
        }
            .getOrElse {
                Timber.e(it, "Could not parse $action")

                null
            }
    }

    private fun parseCountryRadiosLink(
        host: String,
        segments: List<String>,
        uri: Uri
    ): NavigationTarget? {
        // Lazy so the query is only read for radio and podcast links; tab links never read it.
        val addFavorite = lazy { uri.hasAddFavorite() }

        // A missing first segment makes first() throw, which parseAppLink catches and turns into
        // null.
        return when (host) {
            "radio" -> NavigationTarget.PlayRadio(
                radioId = segments.first().toLong(),
                addFavorite = addFavorite.unwrap()
            )

            "tab" -> parseTab(
                tab = segments.first(),
                subTab = segments.getOrNull(1)
            )

            "podcasts" -> {
                NavigationTarget.ShowPodcastEpisodes(
                    podcastId = segments.first().toLong(),
                    addFavorite = addFavorite.unwrap()
                )
            }

            else -> null
        }
    }

    /**
     * home and nationals both open the home tab and pass subTab on, which may be null; podcasts
     * and stations ignore subTab.
     */
    private fun parseTab(tab: String, subTab: String?): NavigationTarget? {
        return when (tab) {
            "home", "nationals" -> NavigationTarget.OpenHomeTab(subTab)
            "podcasts" -> NavigationTarget.MenuPodcasts
            "stations" -> NavigationTarget.MenuStationsOrLocals
            else -> null
        }
    }

    private fun Uri.hasAddFavorite() = getQueryParameter("add_favorite") == "1"
    private fun Lazy<Boolean>.unwrap() = value

    private fun parseHttpLink(firstSegment: String, otherSegments: List<String>, uri: Uri):
            NavigationTarget? {
        val addFavorite = uri.getQueryParameter("add_favorite") == "1"
        return when {
            // podcasts/{id}
            firstSegment == "podcasts" ->
            {
                val podcastId = otherSegments.first()
                NavigationTarget.ShowPodcastEpisodes(podcastId, addFavorite)
            }

            // stationId
            firstSegment.isNotEmpty() -> NavigationTarget.PlayRadio(firstSegment, addFavorite)
            else -> null
        }
    }

    /**
     * Construit l'URI countryradios:// d'une radio.
     */
    fun buildRadioUri(radioId: Long) = "countryradios://radio/$radioId".toUri()
    /**
     * Podcast counterpart of buildRadioUri; the URI parses back to ShowPodcastEpisodes(podcastId,
     * false), because it carries no add_favorite query.
     */
    fun buildPodcastUri(podcastId: Long): Uri = "countryradios://podcasts/$podcastId".toUri()
}
