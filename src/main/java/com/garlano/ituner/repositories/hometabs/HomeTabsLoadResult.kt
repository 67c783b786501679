package com.garlano.ituner.repositories.hometabs

/**
 * Tabs loaded by [HomeTabsRepository], with where they came from.
 */
data class HomeTabsLoadResult(val tabs: List<HomeTab>, val source: Source) {

    enum class Source { REMOTE, FALLBACK_CACHED, FALLBACK_STATIC }
}
