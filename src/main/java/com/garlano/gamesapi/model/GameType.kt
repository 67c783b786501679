package com.garlano.gamesapi.model

/**
 * Kind of game offered by the games SDK; the app names none.
 */
enum class GameType
