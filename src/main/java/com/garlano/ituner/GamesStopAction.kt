/*
 * Forwards the app-stop event to the games repository from a suspend context.
 */
package com.garlano.ituner

class GamesStopAction(private val application: MyApplication) {
    suspend fun run() {
        application.gamesRepository.onAppStopped()
    }
}
