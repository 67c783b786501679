/*
 * When run, suspends on the application's gamesRepository refresh call.
 */
package com.garlano.ituner

class RepositoryRefreshTask(private val app: AppApplication) {
    suspend fun run() {
        app.gamesRepository.refresh()
    }
}
