/*
 * Hands out a GamesRepository that does nothing: getRepository returns the shared
 * NoOpGamesRepository object on every call.
 */
package com.garlano.gamesapi

import android.app.Application
import com.garlano.gamesapi.repository.GamesRepository

/**
 * No-op implementation of GamesSdk.
 */
class GamesSdk(
    application: Application,
    applicationId: String,
    appVersionName: String,
    debug: Boolean
) {
    fun getRepository(): GamesRepository = NoOpGamesRepository
}
