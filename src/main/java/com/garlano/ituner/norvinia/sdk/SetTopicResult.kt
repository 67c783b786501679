/*
 * Saves the preferences through the library, logs the outcome, and returns the library's result
 * unchanged.
 */
package com.garlano.ituner.norvinia.sdk

import com.norvinia.library.models.Result
import com.norvinia.library.models.UserPreferences

import timber.log.Timber

suspend fun NorviniaDataSource.setTopicResult(preferences: UserPreferences): Result<UserPreferences> {
    val result = library.setUserPreferences(preferences)

    // Ending with .let {} makes this when an expression, so every Result subtype must be handled.
    when (result) {
        is Result.Data -> {
            Timber.d("setTopic() success")
        }
        is Result.Error -> {
            Timber.e("setTopic() error: ${result.error}")
        }
    }.let {}

    return result
}
