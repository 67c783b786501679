/*
 * Implements GamesRepository as one shared object with no effects: unit methods return at once,
 * suspend ones finish without suspending, and submitScore yields null.
 */
package com.garlano.gamesapi

import com.garlano.gamesapi.model.GameEventType
import com.garlano.gamesapi.model.GameSession
import com.garlano.gamesapi.model.GameType
import com.garlano.gamesapi.repository.GamesRepository

/**
 * No-op implementation of GamesRepository.
 */
object NoOpGamesRepository : GamesRepository {
    /**
     * Callers that check this flag go on to call the methods below, which do nothing.
     */
    override val enabled: Boolean = true

    override suspend fun fetchData() {}

    override fun setGameType(type: GameType) {}

    override fun setReferral(referral: String) {}

    override fun search(query: String) {}

    override suspend fun syncData() {}

    override suspend fun fetchGames(limit: Int) {}

    override fun stop() {}

    override fun reset() {}

    override fun logEvent(type: GameEventType) {}

    /**
     * Nothing? admits only null, so that is all callers get.
     */
    override suspend fun submitScore(
        score: Long,
        session: GameSession?,
        ignoreUser: Boolean,
        animateScene: Boolean
    ): Nothing? = null

    override fun onTimeout(timeoutId: Long) {}

    override fun clear() {}
}
