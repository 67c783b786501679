package com.garlano.gamesapi.repository

interface GamesRepository {
    val enabled: Boolean

    fun decrement() {}

    suspend fun onSessionStarted(sessionCount: Int) {}
}
