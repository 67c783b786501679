package com.garlano.gamesapi

import android.app.Application
import com.garlano.gamesapi.repository.GamesRepository

class GamesSdk(
    application: Application,
    applicationId: String,
    appVersionName: String,
    debug: Boolean
) {
    fun getRepository(): GamesRepository = object : GamesRepository {
        override val enabled: Boolean = true
    }
}
