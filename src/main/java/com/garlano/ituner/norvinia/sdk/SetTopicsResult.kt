/*
 * Saves the preferences through the library, logs success or the error under setTopics(Set), and
 * returns the library's result as is.
 */
package com.garlano.ituner.norvinia.sdk

import com.norvinia.library.models.Result
import com.norvinia.library.models.UserPreferences

import timber.log.Timber

suspend fun NorviniaDataSource.setTopicsResult(preferences: UserPreferences): Result<UserPreferences> {
    val result = library.setUserPreferences(preferences)

    // The trailing .let {} forces this when to cover each Result case.
    when (result) {
        is Result.Data -> {
            Timber.d("setTopics(Set) success")
        }
        is Result.Error -> {
            Timber.e("setTopics(Set) error: ${result.error}")
        }
    }.let {}

    return result
}
