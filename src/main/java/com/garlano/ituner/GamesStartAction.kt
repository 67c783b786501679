/*
 * Forwards the app-start event to the games repository from a suspend context.
 */
package com.garlano.ituner

class GamesStartAction(private val application: MyApplication) {
    suspend fun run() {
        application.gamesRepository.onAppStarted()
    }
}
