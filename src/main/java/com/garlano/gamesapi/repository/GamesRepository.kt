package com.garlano.gamesapi.repository

import com.garlano.gamesapi.model.GameEventType
import com.garlano.gamesapi.model.GameSession
import com.garlano.gamesapi.model.GameTopTabType
import com.garlano.gamesapi.model.GameType

/**
 * The games SDK as the app uses it. The app's hooks (sessions, clicks, searches) do nothing unless
 * an implementation acts on them.
 */
interface GamesRepository {
    val enabled: Boolean

    suspend fun fetchData()
    fun setGameType(type: GameType)
    fun setReferral(referral: String)
    fun search(query: String)
    suspend fun syncData()
    suspend fun fetchGames(limit: Int)
    fun stop()
    fun reset()
    fun logEvent(type: GameEventType)
    suspend fun submitScore(score: Long, session: GameSession?, ignoreUser: Boolean, animateScene: Boolean): Any?
    fun onTimeout(timeoutId: Long)
    fun clear()

    fun fetch() {}
    fun refresh() {}
    fun onAppStarted() {}
    fun onAppStopped() {}
    fun onSessionStarted(sessionCount: Int) {}
    fun decrement() {}
    fun onFavoritesClicked() {}
    fun onSettingsClicked() {}
    fun onSettingsOpened() {}
    fun recordSearch(query: String) {}
    fun setTopTabType(type: GameTopTabType) {}
}
