package com.garlano.gamesapi.model

/**
 * Home tab kinds the games SDK is told about.
 */
enum class GameTopTabType {
    TOP_STATIONS,
    NEAR_ME,
    FAVORITES,
    RECENTS,
    CUSTOM
}
