package com.garlano.gamesapi.model

/**
 * A game played, as the games SDK reports it; the app reads nothing from it.
 */
class GameSession
