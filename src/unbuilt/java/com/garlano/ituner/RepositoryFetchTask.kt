/*
 * When run, suspends on the application's gamesRepository fetch call.
 */
package com.garlano.ituner

class RepositoryFetchTask(private val app: AppApplication) {
    suspend fun run() {
        app.gamesRepository.fetch()
    }
}
